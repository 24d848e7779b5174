/*
 * Describes one pinned public key as mapped by Gson: an algorithm name, an alias and a fingerprint
 * string stored as hex. getFingerprintBase64 converts that hex value to Base64 through Utils for
 * callers that need the encoded form.
 */
package com.rensatec.netcashar.io.security.model;

import com.rensatec.netcashar.io.security.util.Utils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PublicKeyFingerprint implements Serializable {
	
	private static final long serialVersionUID = 2045041698250799096L;

	@SerializedName("algorithm")
	private String algorithm;
	@SerializedName("alias")
	private String alias;
	@SerializedName("fingerprint")
	private String fingerprint;

	public String getAlgorithm() {
		return algorithm;
	}

	public String getAlias() {
		return alias;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	/**
	 * Any exception from the conversion is swallowed and yields null, so callers must handle a
	 * null result.
	 */
	public String getFingerprintBase64() {
		try {
			return Utils.getBase64FromHexString(getFingerprint());
		} catch (Exception e) {
			return null;
		}
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

}
