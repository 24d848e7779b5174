package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents a pending order.
 * 
 */
public class PendingOrder extends Order {

    /**
     * Gets the signatureCapabilit flag
     * 
     * @return the signatureCapabilit flag
     */
    public String getSignatureCapability() {
        return this.signatureCapability;
    }

    /**
     * Gets the SWIFT code
     * 
     * @return the SWIFT code
     */
    public String getSwiftCode() {
        return this.swiftCode;
    }

    /**
     * Gets the hasUrgentFlag
     * 
     * @return the hasUrgentFlag, true if Urgent
     */
    public Boolean getUrgent() {
        return this.urgent;
    }

    /**
     * Gets the list of acceptance codes
     * 
     * @return the list of acceptance codes
     */
    public ArrayList<String> getAcceptanceCodeList() {
        // Returns the list passed to the constructor, not a copy, so changes made through it alter
        // this order.
        return this.acceptanceCodeList;
    }

    /**
     * Gets the random number of this order
     * 
     * @return the random number
     */
    public Integer getRandomNumber() {
        return this.randomNumber;
    }

    /**
     * Gets the mifid flag.
     * 
     * @return the mifid flag
     */
    public Boolean isMifid() {
        // The value is boxed and may be null. Unboxing it in a condition such as if
        // (order.isMifid()) throws NullPointerException when no value was given. The same applies
        // to getUrgent, hasDynamicDisclaimers and getRandomNumber.
        return this.mifid;
    }

    /**
     * Gets the dynamicDisclaimers flag
     * 
     * @return the dynamicDisclaimers flag
     */
    public Boolean hasDynamicDisclaimers() {
        return this.dynamicDisclaimers;
    }

    private String signatureCapability;
    private ArrayList<String> acceptanceCodeList;
    private Boolean urgent;
    private Boolean mifid;
    private Integer randomNumber;
    private Boolean dynamicDisclaimers;
    private String swiftCode;

    /**
     * Constructor
     * 
     */
    public PendingOrder(String orderId, Date orderIssueDate, Date orderExpirationDate, Integer itemsQuantity,
            BigDecimal orderAmount, String orderCurrency, String accountId, String orderStatus, String branch,
            String product, String swiftCode, String signatureCapability, Boolean mifid, Integer randomNumber,
            ArrayList<String> acceptanceCodeList, Boolean dynamicDisclaimers, Boolean urgent) {
        // The first ten arguments are the data common to every Order. The rest apply only to
        // pending orders.
        super(orderId, orderIssueDate, orderExpirationDate, itemsQuantity, orderAmount, orderCurrency, accountId,
                orderStatus, branch, product);
        this.signatureCapability = signatureCapability;
        this.swiftCode = swiftCode;
        this.mifid = mifid;
        this.randomNumber = randomNumber;
        this.acceptanceCodeList = acceptanceCodeList;
        this.dynamicDisclaimers = dynamicDisclaimers;
        this.urgent = urgent;
    }
}
