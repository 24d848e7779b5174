/*
 * Generic per-platform value, with separate android and iOS values plus two optional string lists.
 * Either constructor can be used, and any field may stay null except where a getter substitutes a
 * default.
 */
package com.rensatec.netcashar.model.database;

import java.util.ArrayList;
import java.util.List;

public class PlatformEntry<T> {
    T android;
    T ios;
    List<String> codes;
    List<String> lista_dni;

    public PlatformEntry(T android, T ios) {
        this.android = android;
        this.ios = ios;
    }

    public PlatformEntry() {
    }

    public T getAndroid() {
        return android;
    }

    public List<String> getCodes() {
        // Lazily creates and stores an empty list, so callers can add to the returned list;
        // getLista_dni has no such default and may return null.
        if(codes == null) {
            codes = new ArrayList<>();
        }
        return codes;
    }

    public T getIos() {
        return ios;
    }

    public List<String> getLista_dni() {
        return lista_dni;
    }

    public void setAndroid(T android) {
        this.android = android;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    public void setIos(T ios) {
        this.ios = ios;
    }

    public void setLista_dni(List<String> lista_dni) {
        this.lista_dni = lista_dni;
    }
}
