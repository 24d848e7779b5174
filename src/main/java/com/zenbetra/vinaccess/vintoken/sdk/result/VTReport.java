package com.zenbetra.vinaccess.vintoken.sdk.result;

import unnamed.Report;

/**
 * Resultado que contiene un {@link Report} e implementa {@link VTReturnCode}.
 * 
 * @see Report
 * @see VTReturnCode
 */
public class VTReport implements VTReturnCode {

	private VTRC rc;
	private Report report;

	public VTReport(VTRC rc, Report report) {

		this.rc = rc;
		this.report = report;
	}

	public String getContent() {

		return report.getContent();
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
