/*
 * Holds the title, subtitle, amount, color resource and icon string for one amount row, set once
 * in the constructor and read through getters. It implements Serializable, which allows it to be
 * stored in Bundles and Intents.
 */
package com.rensatec.netcashar.commons.ui.components;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Represents the data to build an item with an amount and two secondary descriptors
 * (to represent <i>Title</i>, <i>Subtitle</i> and <i>Amount</i>)
 */
public class AmountItem implements Serializable {

    private String title;

    private BigDecimal amount;

    private String subtitle;

    /**
     * The black default is replaced in every instance, since the only constructor always assigns
     * colorRes.
     */
    private int colorRes = android.R.color.black;

    private String icon;

    public AmountItem(String title,
                      BigDecimal amount,
                      String subtitle,
                      int colorRes,
                      String icon) {
        this.title = title;
        // A null amount becomes zero, so getAmount never returns null.
        this.amount = (amount == null)? new BigDecimal(0): amount;
        this.subtitle = subtitle;
        this.colorRes = colorRes;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
