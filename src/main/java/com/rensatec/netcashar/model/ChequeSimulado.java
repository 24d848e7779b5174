package com.rensatec.netcashar.model;

import java.math.BigDecimal;

import n.e.c.v.c;
import app.xml.g;

import org.json.JSONObject;

/**
 * Simulated cheque data read from JSON. found is not a JSON field; it is held only for the caller
 * and is reset on every load.
 */
public class ChequeSimulado {

    private boolean found;

    @c("importeCheque")
    private BigDecimal importeCheque;

    @c("conciliadoDisponible")
    private BigDecimal conciliadoDisponible;

    @c("vencimientoCheque")
    private String vencimientoCheque;

    @c("cuitLibrador")
    private String cuitLibrador;

    @c("simulacionSecPropuesta")
    private String simulacionSecPropuesta;

    @c("simulacionSecEfecto")
    private String simulacionSecEfecto;

    @c("motivoObservacion")
    private String motivoObservacion;

    @c("chequeValido")
    private boolean chequeValido;

    @c("cedente")
    private String cedente;

    @c("tasa")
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
     * Overwrites every field from json. The three amounts are then rounded to two decimals,
     * half-even: 10.125 becomes 10.12 and 10.135 becomes 10.14.
     */
    public void loadFromJson(JSONObject json) {
        importeCheque = g.optBigDecimal(json, "importeCheque");
        conciliadoDisponible = g.optBigDecimal(json, "conciliadoDisponible");
        vencimientoCheque = g.optString(json, "vencimientoCheque");
        cuitLibrador = g.optString(json, "cuitLibrador");
        simulacionSecPropuesta = g.optString(json, "simulacionSecPropuesta");
        simulacionSecEfecto = g.optString(json, "simulacionSecEfecto");
        motivoObservacion = g.optString(json, "motivoObservacion");
        chequeValido = g.optBoolean(json, "chequeValido");
        cedente = g.optString(json, "cedente");
        tasa = g.optBigDecimal(json, "tasa");

        tasa = tasa.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        // Reloading clears found, so a caller that marks a cheque as found must call
        // setFound(true) after loadFromJson, not before.
        found = false;


        importeCheque = importeCheque.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        conciliadoDisponible = conciliadoDisponible.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    public void setFound(boolean found) {
        this.found = found;
    }
}
