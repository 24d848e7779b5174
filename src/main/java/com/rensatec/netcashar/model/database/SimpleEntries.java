/*
 * Flat settings with a string value and a boxed flag. Both start null, so isCensoBCRAEnabled can
 * return null and callers must handle that before unboxing.
 */
package com.rensatec.netcashar.model.database;

public class SimpleEntries {
    private String dominio = null;
    private Boolean censoBCRAEnabled;

    public String getDominio() {
        return dominio;
    }

    public Boolean isCensoBCRAEnabled() {
        return censoBCRAEnabled;
    }

    public void setCensoBCRAEnabled(Boolean censoBCRAEnabled) {
        this.censoBCRAEnabled = censoBCRAEnabled;
    }

    public void setDominio(String dominio) {
        this.dominio = dominio;
    }
}
