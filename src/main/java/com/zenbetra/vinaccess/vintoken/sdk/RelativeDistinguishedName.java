package com.zenbetra.vinaccess.vintoken.sdk;

/**
 * Relative Distinguished Name (RDN).
 * 
 *
 */
public class RelativeDistinguishedName {
	/** Common Name */
	protected static final String COMMON_NAME = "CN";
	/** Locality */
	protected static final String LOCALITY = "L";
	/** State */
	protected static final String STATE = "ST";
	/** Organization */
	protected static final String ORGANIZATION = "O";
	/** Organization Unit */
	protected static final String ORGANIZATIONAL_UNIT = "OU";
	/** Country */
	protected static final String COUNTRY = "C";
	/** Street Address */
	protected static final String STREET = "STREET";
	/** Domain Component */
	protected static final String DOMAIN_COMPONENT = "DC";
	/** User ID */
	protected static final String USER_ID = "UID";
	/**
	 * Attribute type
	 */
	private String attribute;
	/**
	 * Raw text after the first "=", as given to the constructor; nothing is trimmed or unescaped.
	 */
	private String value;

	/**
	 * Creates a new instance of a Relative Distinguished Name.
	 */
	public RelativeDistinguishedName() {
		super();
	}

	/**
	 * Nothing is checked for null here. A null attribute makes matches() and the is* methods throw
	 * NullPointerException.
	 */
	public RelativeDistinguishedName(String attribute, String value) {
		this();
		this.attribute = attribute;
		this.value = value;
	}

	/**
	 * @return the attribute
	 */
	public String getAttribute() {
		return this.attribute;
	}

	/**
	 * @param attribute
	 *            the attribute to set
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public boolean matches(RelativeDistinguishedName givenRdn) {
		// Both the attribute and the value must match exactly and case-sensitively, so "cn=a" does
		// not match "CN=a". A null givenRdn throws.
		return this.attribute.equals(givenRdn.getAttribute()) && this.value.equals(givenRdn.getValue());
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public boolean isCommonName() {
		// The constants are uppercase, so a lowercase type such as "cn" is not recognised.
		return this.attribute.equals(COMMON_NAME);
	}

	public boolean isLocality() {
		return this.attribute.equals(LOCALITY);
	}

	public boolean isState() {
		return this.attribute.equals(STATE);
	}

	public boolean isOrganization() {
		return this.attribute.equals(ORGANIZATION);
	}

	public boolean isOrganizationalUnit() {
		return this.attribute.equals(ORGANIZATIONAL_UNIT);
	}

	public boolean isCountry() {
		return this.attribute.equals(COUNTRY);
	}

	public boolean isStreet() {
		return this.attribute.equals(STREET);
	}

	public boolean isDomainComponent() {
		return this.attribute.equals(DOMAIN_COMPONENT);
	}

	public boolean isUserId() {
		return this.attribute.equals(USER_ID);
	}

	@Override
	public String toString() {
		return "VinRDN [atribute=" + this.attribute + ", value=" + this.value + "]";
	}

}
