package com.rensatec.netcashar.model;

/**
 * Maintenance status with one message per language. Choosing between mensaje_en and mensaje_es is
 * left to the caller.
 */
public class DataStatusMaintenanceDetail {

    /**
     * Attribute for the mode of the operation to maintenance.
     */
    private String modo;

    /**
     * Attribute for the end time of the operation to the maintenance.
     */
    private String horaFin;

    /**
     * Attribute for the message in english of the operation for the maintenance.
     */
    private String mensaje_en;

    /**
     * Attribute for the message in spanish of the operation for the maintenance.
     */
    private String mensaje_es;

    /**
     * All values are stored as given. horaFin stays a String and is not parsed, and modo is not
     * checked against any list.
     */
    public DataStatusMaintenanceDetail(String modo, String horaFin, String mensaje_en, String mensaje_es) {
        this.modo = modo;
        this.horaFin = horaFin;
        this.mensaje_en = mensaje_en;
        this.mensaje_es = mensaje_es;
    }

    //region getters and setters


    public String getHoraFin() {
        return this.horaFin;
    }

    public String getMensaje_en() {
        return this.mensaje_en;
    }

    public String getMensaje_es() {
        return this.mensaje_es;
    }

    public String getModo() {
        return this.modo;
    }

    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    public void setMensaje_en(String mensaje_en) {
        this.mensaje_en = mensaje_en;
    }

    public void setMensaje_es(String mensaje_es) {
        this.mensaje_es = mensaje_es;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    //endregion
}
