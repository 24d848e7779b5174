/*
 * Mutable description of a file with an id, an order type, a sign type and disclaimer codes. The
 * sign type is turned into a short code through a static lookup table.
 */
package com.rensatec.netcashar.model;

import java.util.HashMap;

public class File {

  public enum SignType{
    Solidary,
    Joint2,
    Joint3,
    Joint4
  }

  /**
   * Filled once in the static block with one entry per SignType constant, and shared by every
   * instance.
   */
  private static HashMap<SignType, String> SIGN_TYPE_MAP = new HashMap<SignType, String>();

  static {
    SIGN_TYPE_MAP.put(SignType.Solidary, "S");
    SIGN_TYPE_MAP.put(SignType.Joint2, "M2");
    SIGN_TYPE_MAP.put(SignType.Joint3, "M3");
    SIGN_TYPE_MAP.put(SignType.Joint4, "M4");
  }

  private String id;
  private String orderType;
  private SignType signType;
  private String[] disclaimerCodes;

  /**
   * Varargs: calling with no codes gives an empty array, while passing null explicitly stores
   * null.
   */
  public File(String id, String orderType, SignType signType, String...disclaimerCodes) {
    this.id = id;
    this.orderType = orderType;
    this.signType = signType;
    this.disclaimerCodes = disclaimerCodes;
  }

  public String[] getDisclaimerCodes() {
    return disclaimerCodes;
  }

  public String getId() {
    return id;
  }

  public String getOrderType() {
    return orderType;
  }

  public SignType getSignType() {
    return signType;
  }

  /**
   * Looks the current sign type up in the table, so Joint3 gives "M3" and a null sign type yields
   * null.
   */
  public String getSignTypeAsString() {
    return SIGN_TYPE_MAP.get(this.signType);
  }

  public void setDisclaimerCodes(String[] disclaimerCodes) {
    this.disclaimerCodes = disclaimerCodes;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setSign(SignType signType) {
    this.signType = signType;
  }
}
