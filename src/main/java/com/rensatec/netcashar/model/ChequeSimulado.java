/*
 * Holds the outcome of a cheque simulation as read from a JSON response. The annotations name the
 * fields for Gson, while loadFromJson fills them by hand from an org.json object and rounds the
 * three BigDecimal values to two decimals. The found flag is not read from JSON: loadFromJson
 * clears it, and the caller sets it afterwards through setFound.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

import app.xml.JsonResponseBase;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ChequeSimulado {

    private boolean found;

    @SerializedName("importeCheque")
    private BigDecimal importeCheque;

    @SerializedName("conciliadoDisponible")
    private BigDecimal conciliadoDisponible;

    @SerializedName("vencimientoCheque")
    private String vencimientoCheque;

    @SerializedName("cuitLibrador")
    private String cuitLibrador;

    @SerializedName("simulacionSecPropuesta")
    private String simulacionSecPropuesta;

    @SerializedName("simulacionSecEfecto")
    private String simulacionSecEfecto;

    @SerializedName("motivoObservacion")
    private String motivoObservacion;

    @SerializedName("chequeValido")
    private boolean chequeValido;

    @SerializedName("cedente")
    private String cedente;

    @SerializedName("tasa")
    private BigDecimal tasa;

    public String getCedente() {
        return cedente;
    }

    public BigDecimal getConciliadoDisponible() {
        return conciliadoDisponible;
    }

    public String getCuitLibrador() {
        return cuitLibrador;
    }

    public BigDecimal getImporteCheque() {
        return importeCheque;
    }

    public String getMotivoObservacion() {
        return motivoObservacion;
    }

    public String getSimulacionSecEfecto() {
        return simulacionSecEfecto;
    }

    public String getSimulacionSecPropuesta() {
        return simulacionSecPropuesta;
    }

    public BigDecimal getTasa() {
        return tasa;
    }

    public String getVencimientoCheque() {
        return vencimientoCheque;
    }

    public boolean isChequeValido() {
        return chequeValido;
    }

    public boolean isFound() {
        return found;
    }

    /**
     * Reads each field by its JSON key through the JsonResponseBase helpers, overwriting every
     * value held before, then normalises the numbers.
     */
    public void loadFromJson(JSONObject json) {
        importeCheque = JsonResponseBase.optBigDecimal(json, "importeCheque");
        conciliadoDisponible = JsonResponseBase.optBigDecimal(json, "conciliadoDisponible");
        vencimientoCheque = JsonResponseBase.optString(json, "vencimientoCheque");
        cuitLibrador = JsonResponseBase.optString(json, "cuitLibrador");
        simulacionSecPropuesta = JsonResponseBase.optString(json, "simulacionSecPropuesta");
        simulacionSecEfecto = JsonResponseBase.optString(json, "simulacionSecEfecto");
        motivoObservacion = JsonResponseBase.optString(json, "motivoObservacion");
        chequeValido = JsonResponseBase.optBoolean(json, "chequeValido");
        cedente = JsonResponseBase.optString(json, "cedente");
        tasa = JsonResponseBase.optBigDecimal(json, "tasa");

        // HALF_EVEN keeps two decimals and sends an exact half to the even neighbour, so a rate of
        // 1.235 becomes 1.24 and 1.225 becomes 1.22.
        tasa = tasa.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        // Cleared on every load, so a reused instance does not keep an earlier found mark; call
        // setFound after loading to set it.
        found = false;


        // Both amounts get the same two-decimal rounding; for example, 1500.005 becomes 1500.00
        // because the kept digit 0 is already even.
        importeCheque = importeCheque.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        conciliadoDisponible = conciliadoDisponible.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    public void setFound(boolean found) {
        this.found = found;
    }
}
