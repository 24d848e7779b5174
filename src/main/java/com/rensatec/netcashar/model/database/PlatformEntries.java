/*
 * Wraps a single per-platform string setting whose android and iOS values both start from the same
 * built-in default until a setter replaces it.
 */
package com.rensatec.netcashar.model.database;

public class PlatformEntries {
    private PlatformEntry<String> dominio = new PlatformEntry<String>("https://www.bank.example", "https://www.bank.example");

    public PlatformEntries() {
    }

    public PlatformEntry<String> getDominio() {
        return dominio;
    }

    public void setDominio(PlatformEntry<String> dominio) {
        this.dominio = dominio;
    }
}
