package com.rensatec.netcashar.model;

import java.io.Serializable;

/**
 * A movement concept to filter by: its code (null for all movements) and its description.
 */
public class FilteringConcept implements Serializable {
    private final String code;
    private final String description;

    public FilteringConcept(String code, String description) {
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
