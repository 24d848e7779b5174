/*
 * Mutable description of an order type with an optional cut-off type and hour, service code,
 * advice message and code, paid type and disclaimer flag. Its toString supplies a display label
 * that prefers the description and falls back to the order type.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import java.util.Date;

public class InfoComponent {

  private String orderType;
  private String description;
  private String cuttingType;
  private Date cuttingHour;
  private String serviceCode;
  private String adviceMessage;
  private String adviceMessageCode;
  private String paidType;
  /**
   * Boxed Boolean, so besides true and false it can be null, which is what the two-argument
   * constructor leaves it as.
   */
  private Boolean hasDisclaimers;

  public InfoComponent(String orderType, String description, String cuttingType, Date cuttingHour, String serviceCode, String adviceMessage,
      String adviceMessageCode, String paidType, Boolean hasDisclaimers) {
    this.orderType = orderType;
    this.description = description;
    this.cuttingType = cuttingType;
    this.cuttingHour = cuttingHour;
    this.serviceCode = serviceCode;
    this.adviceMessage = adviceMessage;
    this.adviceMessageCode = adviceMessageCode;
    this.paidType = paidType;
    this.hasDisclaimers = hasDisclaimers;
  }

  /**
   * Sets only the order type and description; the seven other fields become null.
   */
  public InfoComponent(String orderType, String description) {
    this(orderType, description, null, null, null, null, null, null, null);
  }

  public String getAdviceMessage() {
    return adviceMessage;
  }

  public String getAdviceMessageCode() {
    return adviceMessageCode;
  }

  public Date getCuttingHour() {
    return cuttingHour;
  }

  public String getCuttingType() {
    return cuttingType;
  }

  public String getDescription() {
    return description;
  }

  public Boolean getHasDisclaimers() {
    return hasDisclaimers;
  }

  public String getOrderType() {
    return orderType;
  }

  public String getPaidType() {
    return paidType;
  }

  public String getServiceCode() {
    return serviceCode;
  }

  public void setAdviceMessage(String adviceMessage) {
    this.adviceMessage = adviceMessage;
  }

  public void setAdviceMessageCode(String adviceMessageCode) {
    this.adviceMessageCode = adviceMessageCode;
  }

  public void setCuttingHour(Date cuttingHour) {
    this.cuttingHour = cuttingHour;
  }

  public void setCuttingType(String cuttingType) {
    this.cuttingType = cuttingType;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setHasDisclaimers(Boolean hasDisclaimers) {
    this.hasDisclaimers = hasDisclaimers;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setPaidType(String paidType) {
    this.paidType = paidType;
  }

  public void setServiceCode(String serviceCode) {
    this.serviceCode = serviceCode;
  }

  @Override
  public String toString() {
    // The local variable shadows the field, so the fallback never changes the stored description.
    String description = this.description;
    // TextUtils.isEmpty is true for both null and "", so a description of "" with an order type of
    // "T1" gives "T1".
    if (TextUtils.isEmpty(description)) {
      description = this.orderType;
    }
    // Can still be null or empty when the order type is also null or empty.
    return description;
  }
}
