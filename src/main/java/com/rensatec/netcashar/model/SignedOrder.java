/*
 * Extends Order with a payment mode and two trace values: the first ten constructor arguments go
 * unchanged to the Order constructor in the same order, and the last three are kept in final
 * fields with getters only, so they cannot change after construction.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.Date;

public class SignedOrder extends Order {

    private final String paymentMode;
    /**
     * Boxed and stored as given, so it may be null, and using getTraceable() directly in an if
     * unboxes it and throws a NullPointerException then.
     */
    private final Boolean traceable;
    private final String traceId;

    public SignedOrder(String accountCurrency,
                       Date accountingDate,
                       Date activationDate,
                       Integer amountOfSignature,
                       BigDecimal balance,
                       String code,
                       String currency,
                       String externalIdentifier,
                       String serviceDescription,
                       String orderState,
                       String paymentMode,
                       Boolean traceable,
                       String traceId) {

        super(accountCurrency,
                accountingDate,
                activationDate,
                amountOfSignature,
                balance,
                code,
                currency,
                externalIdentifier,
                serviceDescription,
                orderState);

        this.paymentMode = paymentMode;
        this.traceable = traceable;
        this.traceId = traceId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getTraceId() {
        return traceId;
    }

    public Boolean getTraceable() {
        return traceable;
    }

}
