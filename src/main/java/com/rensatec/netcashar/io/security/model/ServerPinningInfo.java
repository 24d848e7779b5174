/*
 * Holds the Gson-mapped pinning settings for one server environment: the environment code, two
 * flags, the host wildcards to pin, the nested pinning info with the key fingerprints, and a
 * redirect string. CertificatePinningFactory selects one of these objects through
 * SSLPinningUtils.findServerByEnvironment and pins its wildcards. ServersPinningInfo maps each of
 * its wildcards to its fingerprints.
 */
package com.rensatec.netcashar.io.security.model;

import com.rensatec.netcashar.io.security.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ServerPinningInfo implements Serializable {
	
	private static final long serialVersionUID = 5645181140600361793L;
	
	@SerializedName("environment")
	private String environment;
	/**
	 * Both flags are kept as the raw JSON strings; nothing in this class parses them.
	 */
	@SerializedName("allowUntrusted")
	private String allowUntrusted;
	@SerializedName("checkPinning")
	private String checkPinning;
	/**
	 * Starts empty, so a missing key gives no pin rules for this server, both in the pinner and in
	 * the map built by getPinnedCertificates.
	 */
	@SerializedName("urlWildcards")
	private List<String> urlWildcards = new ArrayList<String>();
	@SerializedName("pinningInfo")
	private PinningInfo pinningInfo;
	@SerializedName("urlsRedirect")
	private String urlsRedirect;
	

	public String getAllowUntrusted() {
		return allowUntrusted;
	}

	public String getCheckPinning() {
		return checkPinning;
	}

	public String getEnvironment() {
		return environment;
	}

	public PinningInfo getPinningInfo() {
		return pinningInfo;
	}

	public List<String> getUrlWildcards() {
		return urlWildcards;
	}

	public String getUrlsRedirect() {
		return urlsRedirect;
	}

	public void setAllowUntrusted(String allowUntrusted) {
		this.allowUntrusted = allowUntrusted;
	}

	public void setCheckPinning(String checkPinning) {
		this.checkPinning = checkPinning;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setPinningInfo(PinningInfo pinningInfo) {
		this.pinningInfo = pinningInfo;
	}

	public void setUrlWildcards(List<String> urlWildcards) {
		this.urlWildcards = urlWildcards;
	}

	public void setUrlsRedirect(String urlsRedirect) {
		this.urlsRedirect = urlsRedirect;
	}
	
	/**
	 * Delegates to Utils.writeAsString. ServersPinningInfo.toString relies on this method when it
	 * prints its server list.
	 */
	@Override
	public String toString() {
		return Utils.writeAsString(this);
	}
}
