package com.zenbetra.vinaccess.vintoken.sdk.result;

/**
 * Resultado que contiene un código OTP e implementa {@link VTReturnCode}.
 * 
 * @see VTReturnCode
 */
public class VTOtp implements VTReturnCode {

	private VTRC rc;
	private String otp;

	public VTOtp(VTRC rc, String otp) {

		this.rc = rc;
		this.otp = otp;
	}

	public String getOtp() {

		return otp;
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
