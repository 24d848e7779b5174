package com.rensatec.netcashar.model;

import java.math.BigDecimal;

/**
 * Class for saving data resulting from presimulation response.
 */
public class PresimulacionCheque {

    /** Propuesta value. */
    private final BigDecimal sSecPropuesta;

    /** Efecto value. */
    private final BigDecimal sSecEfecto;

    /**
     * Constructor
     * 
     * @param sSecPropuesta
     * @param sSecEfecto
     */
    public PresimulacionCheque(final BigDecimal sSecPropuesta, final BigDecimal sSecEfecto) {

        // Both values are stored as passed, null included. With final fields and immutable
        // BigDecimal, the object cannot change after construction.
        this.sSecPropuesta = sSecPropuesta;
        this.sSecEfecto = sSecEfecto;

    }

    /**
     * Gest the sSecEfecto
     * 
     * @return sSecEfecto
     */
    public BigDecimal getSSecEfecto() {

        return sSecEfecto;
    }

    /**
     * Gest the sSecPropuesta
     * 
     * @return sSecPropuesta
     */
    public BigDecimal getSSecPropuesta() {

        return sSecPropuesta;
    }
}
