/*
 * Carries the result values of a simulation as received through the constructor: two text fields,
 * two BigDecimal amounts and a list of ChequeSimulado entries. There are no setters and the
 * getters return the stored references, so the object is read-only through its own methods.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SimulacionDescuento {

    private String regSimulados;
    private String divisionSimulacion;
    private BigDecimal importeSimulado;
    private BigDecimal importeCalifDisponible;
    private ArrayList<ChequeSimulado> chequesSimulados;

    public SimulacionDescuento(String regSimulados,
                               String divisionSimulacion,
                               BigDecimal importeSimulado,
                               BigDecimal importeCalifDisponible,
                               ArrayList<ChequeSimulado> chequesSimulados) {

        this.regSimulados = regSimulados;
        this.divisionSimulacion = divisionSimulacion;
        this.importeSimulado = importeSimulado;
        this.importeCalifDisponible = importeCalifDisponible;
        // The list is kept by reference, not copied, so later changes by the caller or by a
        // getChequesSimulados user show up in this object.
        this.chequesSimulados = chequesSimulados;

    }

    public String getRegSimulados() {
        return regSimulados;
    }

    public String getDivisionSimulacion() {
        return divisionSimulacion;
    }

    public BigDecimal getImporteSimulado() { return importeSimulado; }

    public BigDecimal getImporteCalifDisponible() {
        return importeCalifDisponible;
    }

    public ArrayList<ChequeSimulado> getChequesSimulados() { return chequesSimulados; }

}
