/*
 * Holds one movement detail row: four text fields and an amount. All of them are null until their
 * setters run, since no constructor takes values.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class Omf3MovementDetail {

    private String nombrEmisor;
    private String nombreOriginante;
    private String numeroDocumento;
    private String numeroFactura;
    /**
     * BigDecimal keeps the amount exact; no scale or currency is attached to it here.
     */
    private BigDecimal importe;

    public BigDecimal getImporte() {
        return importe;
    }

    public String getNombrEmisor() {
        return nombrEmisor;
    }

    public String getNombreOriginante() {
        return nombreOriginante;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public String getNumeroFactura() {
        return numeroFactura;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    public void setNombrEmisor(String nombrEmisor) {
        this.nombrEmisor = nombrEmisor;
    }

    public void setNombreOriginante(String nombreOriginante) {
        this.nombreOriginante = nombreOriginante;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setNumeroFactura(String numeroFactura) {
        this.numeroFactura = numeroFactura;
    }

}
