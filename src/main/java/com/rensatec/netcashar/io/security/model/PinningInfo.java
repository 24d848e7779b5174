/*
 * Gson-mapped wrapper holding the single pinning node under the key "pinningNode".
 * ServersPinningInfo goes through this wrapper to reach the key fingerprints.
 */
package com.rensatec.netcashar.io.security.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PinningInfo implements Serializable {

	private static final long serialVersionUID = 1277094295626148416L;
	@SerializedName("pinningNode")
	private PinningNode pinningNode;

	public PinningNode getPinningNode() {
		return pinningNode;
	}

	public void setPinningNode(PinningNode pinningNode) {
		this.pinningNode = pinningNode;
	}

}
