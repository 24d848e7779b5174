/*
 * Holds one pinning node, as mapped by Gson: a type string and the list of public key fingerprints
 * that ServersPinningInfo turns into the hex pins of a server.
 */
package com.rensatec.netcashar.io.security.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PinningNode implements Serializable {

	private static final long serialVersionUID = -421551116688140957L;
	@SerializedName("type")
	private String type;
	/**
	 * Starts as an empty list, so when the key is missing from the JSON, iterating over it yields
	 * nothing instead of throwing.
	 */
	@SerializedName("publicKeyFingerprint")
	private List<PublicKeyFingerprint> publicKeyFingerprint = new ArrayList<PublicKeyFingerprint>();

	public List<PublicKeyFingerprint> getPublicKeyFingerprint() {
		return publicKeyFingerprint;
	}

	public String getType() {
		return type;
	}

	public void setPublicKeyFingerprint(List<PublicKeyFingerprint> publicKeyFingerprint) {
		this.publicKeyFingerprint = publicKeyFingerprint;
	}

	public void setType(String type) {
		this.type = type;
	}

}
