package com.rensatec.netcashar.model;

/**
 * A software token installed on the device: serial number, the name shown for it, its type and
 * the app version that lists it.
 */
public class TokenSw {

	private String serialNumber;
	private String name;
	private String type;
	private String version;

	public TokenSw(String serialNumber, String name, String type, String version) {
		this.serialNumber = serialNumber;
		this.name = name;
		this.type = type;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}
}
