/*
 * Plain holder for one detail line with four string fields. The no-argument constructor leaves all
 * of them null, so the object is filled one setter at a time and any field not set stays null.
 */
package com.rensatec.netcashar.model;

public class Bt19MovementDetail {
    private String bancoOrigen;
    private String cuentaDestino;
    private String denominacion;
    private String numeroDocumento;

    public Bt19MovementDetail() {
    }

    public String getBancoOrigen() {
        return bancoOrigen;
    }

    public String getCuentaDestino() {
        return cuentaDestino;
    }

    public String getDenominacion() {
        return denominacion;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setBancoOrigen(String bancoOrigen) {
        this.bancoOrigen = bancoOrigen;
    }

    public void setCuentaDestino(String cuentaDestino) {
        this.cuentaDestino = cuentaDestino;
    }

    public void setDenominacion(String denominacion) {
        this.denominacion = denominacion;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }
}
