package com.zenbetra.vinaccess.vintoken.sdk.result;

/**
 * Código de retorno de las operaciones del SDK.
 */
public interface VTReturnCode {

	int getExtRc();

	int getRc();

	String getRcDesc();

	boolean isOk();
}
