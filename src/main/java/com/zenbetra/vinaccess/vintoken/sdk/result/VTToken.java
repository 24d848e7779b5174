package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;

/**
 * Resultado que contiene los datos públicos de un Token e implementa {@link VTReturnCode}. Sin
 * Token, sus campos quedan nulos.
 * 
 * @see TokenPub
 * @see VTReturnCode
 */
public class VTToken extends TokenPub implements VTReturnCode {

	private VTRC rc;

	public VTToken(VTRC rc, TokenPub token) {

		super(token);
		this.rc = rc;
	}

	@Override
	public int getExtRc() {

		return rc.getExtRc();
	}

	@Override
	public int getRc() {

		return rc.getRc();
	}

	@Override
	public String getRcDesc() {

		return rc.getRcDesc();
	}

	@Override
	public boolean isOk() {

		return rc.isOk();
	}
}
