package com.rensatec.netcashar.model;

/**
 * A text the user must read before an operation: a title and text, or a document URL, plus the
 * title of its row in lists.
 */
public class Disclaimer {

    protected String listItemTitle;
    protected String title;
    protected String description;
    protected String url;

    public String getDescription() {
        return description;
    }

    public String getListItemTitle() {
        return listItemTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
