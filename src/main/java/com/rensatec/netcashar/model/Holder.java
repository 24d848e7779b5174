/*
 * Holds a name with a holding code and its description, all set once in the constructor and
 * exposed only through getters.
 */
package com.rensatec.netcashar.model;

public class Holder {

  protected String name;
  protected String holdingCode;
  protected String holdingDescription;

  public Holder(String name, String holdingCode, String holdingDescription) {
    this.name = name;
    this.holdingCode = holdingCode;
    this.holdingDescription = holdingDescription;
  }

  public String getHoldingCode() {
    return holdingCode;
  }

  public String getHoldingDescription() {
    return holdingDescription;
  }

  public String getName() {
    return name;
  }
}
