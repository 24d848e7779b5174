/*
 * Narrows success for token validation so that an "OK" status alone is not enough.
 */
package com.rensatec.netcashar.model;

public class DebinValidateTokenOperationResult extends DebinOperationResult{

	private static final String DEBIN_VALIDAR_OK="DEBIN_VALIDAR_TOKEN_000";
	
	public DebinValidateTokenOperationResult() {
		super();
	}
	
	@Override
	public boolean isOK() {
		// Both tests must pass: status "OK" with codError "DEBIN_VALIDAR_TOKEN_001" gives false.
		return super.isOK() && DEBIN_VALIDAR_OK.equals(this.codError);
	}
	
	public DebinValidateTokenOperationResult(String status, String descripcion, String codError) {
		super(status, descripcion, codError);
    }
   
}
