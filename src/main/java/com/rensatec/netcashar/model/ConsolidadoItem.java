package com.rensatec.netcashar.model;

/**
 * One line of a consolidated listing. All three values are kept as String exactly as given.
 */
public class ConsolidadoItem {

    //region members

    /**
     * Field for the number of the consolidated/line
     */
    private String nroConsolidado;

    /**
     * Field for the social name of the consolidated/line
     */
    private String razonSocialConsolidado;

    /**
     * Field for the total amount of the consolidated/line
     */
    private String totalConsolidado;

    //endregion

    //region constructor

    /**
     * Full-args constructor.
     */
    public ConsolidadoItem(String nroConsolidado,
                           String razonSocialConsolidado,
                           String totalConsolidado) {
        // totalConsolidado is neither parsed nor formatted here, so a caller that adds totals must
        // parse it itself. Nulls are stored as they come.
        this.nroConsolidado = nroConsolidado;
        this.razonSocialConsolidado = razonSocialConsolidado;
        this.totalConsolidado = totalConsolidado;
    }

    //endregion

    //region getters and setters

    public String getNroConsolidado() {
        return this.nroConsolidado;
    }

    public String getRazonSocialConsolidado() {
        return this.razonSocialConsolidado;
    }

    public String getTotalConsolidado() {
        return totalConsolidado;
    }

    public void setNroConsolidado(String nroConsolidado) {
        this.nroConsolidado = nroConsolidado;
    }

    public void setRazonSocialConsolidado(String razonSocialConsolidado) {
        this.razonSocialConsolidado = razonSocialConsolidado;
    }

    public void setTotalConsolidado(String totalConsolidado) {
        this.totalConsolidado = totalConsolidado;
    }

    //endregion
}
