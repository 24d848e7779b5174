/*
 * Immutable pair of the cif and client code passed to the constructor, readable through getters.
 */
package com.rensatec.netcashar.model;

public class InternalTransferPayer {

  private String cif;
  private String clientCode;

  public InternalTransferPayer(String cif, String clientCode) {
    this.cif = cif;
    this.clientCode = clientCode;
  }

  public String getCif() {
    return cif;
  }

  public String getClientCode() {
    return clientCode;
  }
}
