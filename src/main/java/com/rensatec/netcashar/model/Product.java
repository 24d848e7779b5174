package com.rensatec.netcashar.model;

/**
 * A customer's product: its id, the name shown for it, the alias the customer gave it and
 * whether it is marked as favourite.
 */
public class Product {
    private String      productId;
    private String      name;
    protected String    alias;
    private Boolean     favorite;

    public Product(String productId, String name, String alias, Boolean favorite) {
        this.productId = productId;
        this.name      = name;
        this.alias     = alias;
        this.favorite  = favorite;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * False when the flag was not sent.
     */
    public boolean isFavorite() {
        return Boolean.TRUE.equals(favorite);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
