/*
 * Holds a list of results together with a VTRC, and every return-code method forwards to that
 * VTRC.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import java.util.ArrayList;

/**
 * Extensión de {@link ArrayList}que implementa {@link VTReturnCode}.

 * @see java.util.ArrayList
 * @see VTReturnCode
 */
public class VTArray extends ArrayList implements VTReturnCode {

	private static final long serialVersionUID = 367242726266471185L;

	private VTRC rc;

	public VTArray(VTRC rc, ArrayList array) {

		this.rc = rc;
		// A null array leaves the list empty.
		if (array != null) {

			super.addAll(array);
		}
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
