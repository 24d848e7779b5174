package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Propuesta data.
 * 
 */
public class Propuesta {

    /**
     * Each JSON key equals its field name. The annotation keeps the key fixed if a field is
     * renamed.
     */
    @SerializedName("bancoPropuesta")
    private final String bancoPropuesta;
    @SerializedName("agenciasPropuesta")
    private final String agenciasPropuesta;
    @SerializedName("productoPropuesta")
    private final String productoPropuesta;
    @SerializedName("secuenciaPropuesta")
    private final String secuenciaPropuesta;
    @SerializedName("digitoVerifPropuesta")
    private final String digitoVerifPropuesta;
    @SerializedName("nroBoleta")
    private final String nroBoleta;
    /**
     * cantidadCheques is a count but typed BigDecimal, so compare it with compareTo, not equals.
     * Under equals, 2 and 2.0 are not equal.
     */
    @SerializedName("cantidadCheques")
    private final BigDecimal cantidadCheques;
    @SerializedName("importeTotal")
    private final BigDecimal importeTotal;
    @SerializedName("sSecPropuesta")
    private final BigDecimal sSecPropuesta;
    /**
     * final fixes only the reference. The list itself stays mutable and is shared with whoever
     * built this object.
     */
    @SerializedName("chequesSimulados")
    private final ArrayList<ChequeSimulado> chequesSimulados;
    @SerializedName("cedente")
    private final Cedente cedente;

    /**
     * Constructor
     * 
     * @param bancoPropuesta
     *            bancoPropuesta
     * @param agenciasPropuesta
     *            agenciasPropuesta
     * @param productoPropuesta
     *            productoPropuesta
     * @param secuenciaPropuesta
     *            secuenciaPropuesta
     * @param digitoVerifPropuesta
     *            digitoVerifPropuesta
     * @param nroBoleta
     *            nroBoleta
     * @param cantidadCheques
     *            cantidadCheques
     * @param importeTotal
     *            importeTotal
     * @param sSecPropuesta
     *            sSecPropuesta
     * @param chequesSimulados
     *            chequesSimulados
     * @param cedente
     *            Cedente
     */
    public Propuesta(final String bancoPropuesta, final String agenciasPropuesta, final String productoPropuesta,
            final String secuenciaPropuesta, final String digitoVerifPropuesta, final String nroBoleta,
            final BigDecimal cantidadCheques, final BigDecimal importeTotal, final BigDecimal sSecPropuesta,
            final ArrayList<ChequeSimulado> chequesSimulados, final Cedente cedente) {

        // Gson fills final fields by reflection and can create objects without calling this
        // constructor, so a check added here would not run for objects parsed from JSON.
        this.bancoPropuesta = bancoPropuesta;
        this.agenciasPropuesta = agenciasPropuesta;
        this.productoPropuesta = productoPropuesta;
        this.secuenciaPropuesta = secuenciaPropuesta;
        this.digitoVerifPropuesta = digitoVerifPropuesta;
        this.nroBoleta = nroBoleta;
        this.cantidadCheques = cantidadCheques;
        this.importeTotal = importeTotal;
        this.sSecPropuesta = sSecPropuesta;
        this.chequesSimulados = chequesSimulados;
        this.cedente = cedente;
    }

    /**
     * Gets the agenciasPropuesta
     * 
     * @return the agenciasPropuesta
     */
    public String getAgenciasPropuesta() {

        return agenciasPropuesta;
    }

    /**
     * Gets the bancoPropuesta
     * 
     * @return the bancoPropuesta
     */
    public String getBancoPropuesta() {

        return bancoPropuesta;
    }

    /**
     * Gets the cantidadCheques
     * 
     * @return the cantidadCheques
     */
    public BigDecimal getCantidadCheques() {

        return cantidadCheques;
    }

    /**
     * Gets the cedente
     * 
     * @return the cedente
     */
    public Cedente getCedente() {

        return cedente;
    }

    /**
     * Gets the chequesDePropuesta
     * 
     * @return the chequesDePropuesta
     */
    public ArrayList<ChequeSimulado> getChequesDePropuesta() {

        // Returns the same list as getChequesSimulados. Both names read the one field.
        return chequesSimulados;
    }

    /**
     * Gets the chequesSimulados
     * 
     * @return the chequesSimulados
     */
    public ArrayList<ChequeSimulado> getChequesSimulados() {

        return chequesSimulados;
    }

    /**
     * Gets the digitoVerifPropuesta
     * 
     * @return the digitoVerifPropuesta
     */
    public String getDigitoVerifPropuesta() {

        return digitoVerifPropuesta;
    }

    /**
     * Gets the importeTotal
     * 
     * @return the importeTotal
     */
    public BigDecimal getImporteTotal() {

        return importeTotal;
    }

    /**
     * Gets the nroBoleta
     * 
     * @return the nroBoleta
     */
    public String getNroBoleta() {

        return nroBoleta;
    }

    /**
     * Gets the productoPropuesta
     * 
     * @return the productoPropuesta
     */
    public String getProductoPropuesta() {

        return productoPropuesta;
    }

    /**
     * Gets the secuenciaPropuesta
     * 
     * @return the secuenciaPropuesta
     */
    public String getSecuenciaPropuesta() {

        return secuenciaPropuesta;
    }

    /**
     * Gets the sSecPropuesta
     * 
     * @return the sSecPropuesta
     */
    public BigDecimal getsSecPropuesta() {

        return sSecPropuesta;
    }
}
