package com.rensatec.netcashar.model;

import java.io.Serializable;

/**
 * A currency of the user's catalogue: its code (e.g. "ARS") and its description.
 */
public class Currency implements Serializable {
    private final String code;
    private final String description;

    public Currency(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
