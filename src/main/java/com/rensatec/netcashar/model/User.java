/*
 * Represents a user with identity, contact, access and signing data, plus a status, validation,
 * signer type and user type resolved from codes. The constructor turns each raw code into a value
 * through static lookup maps held in BaseUserAdminObject. The static setters replace those maps
 * for every User, so they must be set before users are built. getUserImage completes a relative
 * image path with a base URL picked by bank variant and session mode, and compareTo orders users
 * by username, ignoring case and accents.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Contiene la información de un usuario Netcash.
 */
public class User extends BaseUserAdminObject implements Comparable<User> {

	private String documentID;
	private String documentType;
	private String email;
	private String id;
	private boolean isSigner;
	private Date lastAccess;
	private PendingOperationDetail pendingOpDetail;
	private String phone;
	private String securityDevice;
	private String userImage;
	private String username;
	private Double validationPercentage;

	public User(
			AppComponents toolbox,
			String documentID,
			String id,
			String email,
			String securityDevice,
			String enterpriseRootFlag,
			String userStatusCode,
			Date lastAccess,
			String userImage,
			String username,
			String validationCode,
			Double validationPercentage,
			String phone,
			String documentType,
			String signerTypeCode,
			String pendingOpType,
			String userTypeCode) {

		this.toolbox = toolbox;

		this.documentID = documentID;
		this.id = id;
		this.email = email;
		this.securityDevice = securityDevice;
		// Only a non-empty flag equal to "S", in either case, makes the user a signer; null, empty
		// or any other value gives false.
		this.isSigner = !TextUtils.isEmpty(enterpriseRootFlag) && enterpriseRootFlag.equalsIgnoreCase("S");
		// A null or empty code falls back to UNKNOWN, while a code missing from userStatuses gives
		// null from the HashMap lookup.
		this.userStatus = TextUtils.isEmpty(userStatusCode) ?
				UserStatus.UNKNOWN :
				userStatuses.get(userStatusCode);
		this.lastAccess = lastAccess;
		this.userImage = userImage;
		this.username = username;
		// Same pattern: no code means NO_POWERS, and an unlisted code yields null.
		this.validation = TextUtils.isEmpty(validationCode) ?
				Validation.NO_POWERS :
				validations.get(validationCode);
		this.validationPercentage = validationPercentage;
		this.phone = phone;
		this.documentType = documentType;
		// No code means NO_SIGNER, and an unlisted code again gives null.
		this.signerType = TextUtils.isEmpty(signerTypeCode) ?
				SignerType.NO_SIGNER :
				signerTypes.get(signerTypeCode);
		this.pendingOpType = pendingOpType;
		this.userType = TextUtils.isEmpty(userTypeCode) ?
				UserType.UNKNOWN :
				userTypes.get(userTypeCode);
	}

	////// GETTERS && SETTERS

	public static HashMap<String, SignerType> getSignerTypes() {
		return signerTypes;
	}

	public static HashMap<String, UserStatus> getUserStatuses() {
		return userStatuses;
	}

	public static HashMap<String, Validation> getValidations() {
		return validations;
	}

	/**
	 * Replaces the map for all users; User objects already built keep the values they resolved
	 * earlier.
	 */
	public static void setSignerTypes(HashMap<String, SignerType> signerTypes) {
		BaseUserAdminObject.signerTypes = signerTypes;
	}

	public static void setUserStatuses(HashMap<String, UserStatus> userStatuses) {
		BaseUserAdminObject.userStatuses = userStatuses;
	}

	public static void setValidations(HashMap<String, Validation> validations) {
		BaseUserAdminObject.validations = validations;
	}

	public String getDocumentID() {
		return documentID;
	}

	public String getDocumentType() {
		return documentType;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	public Date getLastAccess() {
		return lastAccess;
	}

	public PendingOperationDetail getPendingOpDetail() {
		return pendingOpDetail;
	}

	public String getPhone() {
		return phone;
	}

	public String getSecurityDevice() {
		return securityDevice;
	}

	public SignerType getSignerType() {
		return signerType;
	}

	public String getUserImage() {

		// Any non-null value not starting with "http" is taken as a relative path and prefixed
		// with the base URL. The result is stored back in the field, so later calls see a value
		// starting with "http" and do not prefix it again. For example, "img/u1.png" becomes the
		// selected base URL followed by "img/u1.png".
		if(this.userImage != null && !this.userImage.startsWith("http")) {
			this.userImage = NetcashConfig.baseUrls[NetcashConfig.bankVariant][AppConfig.sessionMode] + this.userImage;
		}

		return this.userImage;
	}

	public UserStatus getUserStatus() {
		return userStatus;
	}

	public UserType getUserType() {
		return userType;
	}

	public String getUsername() {
		return username;
	}

	public Validation getValidation() {
		return validation;
	}

	public Double getValidationPercentage() {
		// A null percentage is reported as 0.0, so callers never get null from this getter.
		return validationPercentage == null ? 0.0 : validationPercentage;
	}

	public boolean isSigner() {
		return isSigner;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setPendingOpDetail(PendingOperationDetail pendingOpDetail) {
		this.pendingOpDetail = pendingOpDetail;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSecurityDevice(String securityDevice) {
		this.securityDevice = securityDevice;
	}

	public void setSigner(boolean signer) {
		isSigner = signer;
	}

	public void setSignerType(SignerType signerType) {
		this.signerType = signerType;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public void setUserStatus(UserStatus userStatus) {
		this.userStatus = userStatus;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setValidation(Validation validation) {
		this.validation = validation;
	}

	public void setValidationPercentage(Double validationPercentage) {
		this.validationPercentage = validationPercentage;
	}

	////// IMPLEMENTATIONS

	/** Used to compare users by "username". */
	@Override
	public int compareTo(User user) {
		// A null argument returns -1, so this user sorts before it.
		if (user == null) {
			return -1;
		}

		// Fetch the username.
		String username = user.getUsername();

		// Users without a username sort after users that have one, and two null usernames compare
		// as equal.
		if (this.username == null) {
			return username == null ? 0 : 1;
		}
		if (username == null) {
			return -1;
		}

		// Fetch the default UI language.
		Locale locale = Locale.getDefault();

		// Set a collator for the default UI language.
		Collator collator = Collator.getInstance(locale);
		// PRIMARY strength ignores differences of case and accents, so "José" and "jose" compare
		// as equal.
		collator.setStrength(Collator.PRIMARY);

		// Decompose accented characters and lowercase both usernames.
		String ownNameWithoutAccents = Normalizer.normalize(this.username, Normalizer.Form.NFKD).toLowerCase(locale);
		String otherNameWithoutAccents = Normalizer.normalize(username, Normalizer.Form.NFKD).toLowerCase(locale);

		// Compare both usernames using the previous collator.
		return collator.compare(ownNameWithoutAccents, otherNameWithoutAccents);
	}
}
