package com.zenbetra.vinaccess.vintoken.sdk;

import java.text.ParseException;
import java.util.Hashtable;

/**
 * X.509 Distinguished Name (DN).
 * A Distinguished Name is the complete name of an entry that consists of all of the parent nodes below the top-most root
 * 
 *
 */
public class DistinguishedName {
	private static final String SEPARATOR = ",";
	private static final String KEY_VALUE_SEPARATOR = "=";

	/**
	 * Keyed by attribute type, so a repeated type keeps only the last RDN; for example, two OU
	 * parts leave only the second.
	 */
	Hashtable rdns = new Hashtable();
	String name;

	/**
	 * Creates a new, empty instance of a DistinguishedName.
	 */
	public DistinguishedName() {
		super();
	}

	public DistinguishedName(String name) {
		this();
		this.name = name;
	}

	/**
	 * @return the rdns (Name/Value pairs)
	 */
	public Hashtable getRdns() {
		return this.rdns;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param rdns
	 *            the parsed rdns to set
	 */
	public void setRdns(Hashtable rdns) {
		this.rdns = rdns;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	public String getValue(String attribute) {
		// Returns null when the attribute is absent or parse() has not been called.
		RelativeDistinguishedName rdnTemp = (RelativeDistinguishedName) rdns.get(attribute);
		if (rdnTemp != null)
			return rdnTemp.getValue();
		return null;
	}

	/**
	 * Populate the rdns Hashtable from a String such as "CN=host,O=organization,C=country"
	 * 
	 * @throws ParseException
	 */
	public void parse() throws ParseException {
		// parse() adds to the existing table without clearing it. Calling it again after setName
		// merges the old and new entries.
		if (name == null || name.isEmpty()) {
			throw new ParseException("Null or invalid Distinguished Name", 0);
		}
		// A comma escaped as "\," stays in its value. Empty tokens are skipped, so "CN=a,,O=b"
		// yields two entries. Nothing is trimmed, so in "CN=a, O=b" the second key is " O".
		for (String keyValue : this.name.split("(?<!\\\\)" + SEPARATOR)) {
			if (keyValue.isEmpty()) {
				continue;
			}
			int seperatorIndex = keyValue.indexOf(KEY_VALUE_SEPARATOR);
			// A token with no "=" gives index -1 and is rejected with a ParseException.
			if (seperatorIndex < 0) {
				throw new ParseException("Invalid Distinguished Name component: " + keyValue, 0);
			}
			String key = keyValue.substring(0, seperatorIndex);
			String value = keyValue.substring(seperatorIndex + 1, keyValue.length());
			RelativeDistinguishedName rdn = new RelativeDistinguishedName(key, value);
			this.rdns.put(key, rdn);
		}
	}

	public String getCommonName() {
		return getValue(RelativeDistinguishedName.COMMON_NAME);
	}
}
