/*
 * Adds a code and a checked state to Disclaimer, filling inherited title, description and other
 * fields directly from its constructors.
 */
package com.rensatec.netcashar.model;

public class StaticDisclaimer extends Disclaimer {

    private String disclaimerCode;
    private Boolean isChecked;

    /**
     * All six values are stored without checks; isChecked is boxed and may be null.
     */
    public StaticDisclaimer(String disclaimerCode, String listItemTitle, String title, String description, Boolean isChecked, String url) {
        this.disclaimerCode = disclaimerCode;
        this.listItemTitle = listItemTitle;
        this.title = title;
        this.description = description;
        this.isChecked = isChecked;
        this.url = url;
    }

    /**
     * Leaves disclaimerCode and isChecked null, so getIsChecked must be null-checked before
     * unboxing.
     */
    public StaticDisclaimer(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getDisclaimerCode() {
        return disclaimerCode;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setDisclaimerCode(String disclaimerCode) {
        this.disclaimerCode = disclaimerCode;
    }

    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

}
