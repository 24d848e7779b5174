/*
 * Holds the version action and update URL read from the version-check response; the action starts
 * as ACTION_NONE and the URL as an empty string, so an instance whose setters never run reports
 * that no action is required.
 */
package com.rensatec.netcashar.modules.startup.operations;

import java.io.Serializable;

import xml.handler.LexicalXmlHandler;

public class StartupConfigData extends LexicalXmlHandler implements Serializable {
    /**
     * The four action codes that callers compare against getAction(); setAction stores any value
     * given, with no range check.
     */
    public static final Integer ACTION_NONE = 0;
    public static final Integer ACTION_OPTIONAL_UPDATE = 1;
    public static final Integer ACTION_MANDATORY_UPDATE = 2;
    public static final Integer ACTION_INCOMPATIBLE = 3;

    private String url = "";
    private Integer action = ACTION_NONE;

    public StartupConfigData() {
    }

    public void setCode(Integer code) {

    }

    public void setInfo(String text) {

    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setUrl(String aUrl) {
        url = aUrl;
    }

    public String getUrl() {
        return url;
    }
}
