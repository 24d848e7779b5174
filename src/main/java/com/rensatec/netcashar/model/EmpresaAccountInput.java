/*
 * Immutable value that carries a company's name, document number, document type and client number,
 * all fixed at construction and read back through getters.
 */
package com.rensatec.netcashar.model;

public class EmpresaAccountInput {

  private final String razonSocial;
  private final String nroDocumento;
  private final String nroCliente;
  private final String tipoDoc;

  /**
   * Stores the arguments as given, so nulls are accepted and the getters return them unchanged.
   */
  public EmpresaAccountInput(String razonSocial, String nroDocumento, String nroCliente, String tipoDoc) {
    this.razonSocial = razonSocial;
    this.nroDocumento = nroDocumento;
    this.nroCliente = nroCliente;
    this.tipoDoc = tipoDoc;
  }

  public String getNroCliente() {
    return this.nroCliente;
  }

  public String getNroDocumento() {
    return this.nroDocumento;
  }

  public String getRazonSocial() {
    return this.razonSocial;
  }

  public String getTipoDoc() {
    return this.tipoDoc;
  }
}
