/*
 * Holds the profile of one signed-in user and their company as a mutable bean, plus the static
 * lookups that turn server codes into app values. Data comes in through the 39-argument
 * constructor or the setters and goes out through the getters. Two derived reads sit on top of the
 * plain fields. getFullUserIdentifier builds a composite key from the company id and
 * identification, and getTokenStatusTextResource maps the numeric token status to a string
 * resource through a static table. getSignModFromString turns a one-letter code into a SignMod,
 * and clearFields wipes the identity and contact fields when the profile is reset.
 */
package com.rensatec.netcashar.model;

import android.annotation.SuppressLint;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.io.utils.IoUtils;

import java.util.Date;
import java.util.HashMap;

public class UserConfiguration {
    public enum ValidationCapability {Joint_Administration, Co_Administration_2, Co_Administration_3, Co_Administration_4}

    /**
     * UNKNOWN has no letter code of its own; it is what getSignModFromString returns for any code
     * missing from signModList.
     */
    public enum SignMod {UNKNOWN, PENDING, OPERATIONS, FORMULA}

    public enum UserStatus {Activation_Pending, Active, Blocked, Deleted, Blocked_by_Helpdesk}

    public enum UserType {Administrator, User}

    public enum PendingOperationType {
        Active,
        Unblock_With_Operations_Key,
        Change_Password,
        Block,
        Unblock,
        Block_With_Token,
        Unblock_With_Token,
        User_Registration,
        User_Unregistration,
        Profile_Update,
        Token_Assignment,
        Token_Unassignment,
        Basic_Data_Update,
        Profile_Data_Update
    }

    /**
     * Plain int status codes, kept apart from the UserStatus enum; nothing in this class converts
     * between them. Each of these values is also a key in tokenStatusTexts, so a tokenStatus equal
     * to any of them resolves to a text resource.
     */
    public static final int ACTIVATION_PENDING_STATUS = 5;
    public static final int ACTIVE_STATUS = 1;
    public static final int BLOCKED_RETRIES_STATUS = 6;
    public static final int BLOCKED_STATUS = -1;
    public static final int DELETED_STATUS = 4;
    /**
     * Silences the Android lint hint to use SparseArray for Integer keys, so this map stays a
     * HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, Integer> tokenStatusTexts;
    static {
        // Filled once at class load and only read afterwards. Codes with no entry here, such as 3,
        // 7 or 8, make getTokenStatusTextResource fall back to 0.
        tokenStatusTexts = new HashMap<>();
        tokenStatusTexts.put(0, R.string.token_status_available);
        tokenStatusTexts.put(1, R.string.token_status_active);
        tokenStatusTexts.put(2, R.string.token_status_preasigned);
        tokenStatusTexts.put(4, R.string.token_status_unsubscribed);
        tokenStatusTexts.put(5, R.string.token_status_pending_activation);
        tokenStatusTexts.put(6, R.string.token_status_attemps_block);
        tokenStatusTexts.put(9, R.string.token_status_unsubscribed_not_asigned);
        tokenStatusTexts.put(-1, R.string.token_status_block);
        tokenStatusTexts.put(99, R.string.token_status_pending_ack);
    }
    private static HashMap<String, SignMod> signModList;

    static {
        // The keys are case-sensitive single letters, so "p" or "PENDING" will not match and
        // resolve to UNKNOWN.
        signModList = new HashMap<>();
        signModList.put("P", SignMod.PENDING);
        signModList.put("O", SignMod.OPERATIONS);
        signModList.put("F", SignMod.FORMULA);
    }

    private String avatar;
    /**
     * Boxed Integer and Boolean fields can be null when the source gives no value, while the
     * primitive fields (documentType, isManager, isSigner, validationPercentage) default to 0 or
     * false.
     */
    private Integer bankCode;
    private Integer channelCode;
    private Integer companyStatus;
    private Integer tokenStatus;
    private Boolean hostSignature;
    private String tokenType;
    private int documentType;
    private String companyDocumentId;
    private String companyName;
    private String documentNumber;
    private String email;
    private String fullName;
    private String companyId;
    private String identification;
    private Date lastAccessDate;
    private boolean isManager;
    private PendingOperationType pendingOperationType;
    private String phone;
    private String securityDeviceId;
    private String signerType;
    private SignMod signMod;
    private boolean isSigner;
    private UserStatus status;
    private Boolean tokenAvailable;
    private String tokenSerialNumber;
    private UserType userType;
    private ValidationCapability validationCapability;
    private int validationPercentage;
    private Integer bankCodeCSB;
    private Integer bankCodeProd;
    private String contractCode;
    private String dependenceCode;
    private Integer officeCode;
    private Integer productCode;
    private Integer subproductCode;
    private Boolean monoUserRef;
    private String pushId;
    private String showLastConnectionDate;

    /**
     * Leaves every reference field null and every primitive at 0 or false; the getters then return
     * those defaults until setters run.
     */
    public UserConfiguration(){
    }

    /**
     * Arguments are positional and their order differs from the field order. Many neighbouring
     * parameters share a type (String, Integer, Boolean), so swapping two of them still compiles
     * and silently stores values in the wrong fields. Every field, including tokenType, is
     * assigned here.
     */
    public UserConfiguration(String identification, String fullName, int documentType, String documentNumber, UserType
            userType, UserStatus status, String email, ValidationCapability validationCapability, String signerType,
                             PendingOperationType pendingOperationType, boolean isSigner, String securityDeviceId, String
                                     phone, String avatar, int validationPercentage, Date lastAccessDate, String companyId, String
                                     companyName, Integer bankCode, Integer channelCode, String companyDocumentId, Integer companyStatus,
                             Integer tokenStatus, Boolean tokenAvailable, Boolean hostSignature, String tokenSerialNumber, boolean isManager,
                             SignMod signMod, Integer bankCodeCSB, Integer bankCodeProd, String contractCode, String dependenceCode, Integer
                                     officeCode, Integer productCode, Integer subproductCode, Boolean monoUserRef, String tokenType, String
                                     pushId, String showLastConnectionDate){
        this.identification = identification;
        this.fullName = fullName;
        this.documentType = documentType;
        this.documentNumber = documentNumber;
        this.userType = userType;
        this.status = status;
        this.email = email;
        this.validationCapability = validationCapability;
        this.signerType = signerType;
        this.pendingOperationType = pendingOperationType;
        this.isSigner = isSigner;
        this.securityDeviceId = securityDeviceId;
        this.phone = phone;
        this.avatar = avatar;
        this.validationPercentage = validationPercentage;
        this.lastAccessDate = lastAccessDate;
        this.companyId = companyId;
        this.companyName = companyName;
        this.bankCode = bankCode;
        this.channelCode = channelCode;
        this.companyDocumentId = companyDocumentId;
        this.companyStatus = companyStatus;
        this.tokenStatus = tokenStatus;
        this.tokenAvailable = tokenAvailable;
        this.hostSignature = hostSignature;
        this.tokenSerialNumber = tokenSerialNumber;
        this.isManager = isManager;
        this.signMod = signMod;
        this.bankCodeCSB = bankCodeCSB;
        this.bankCodeProd = bankCodeProd;
        this.contractCode = contractCode;
        this.dependenceCode = dependenceCode;
        this.officeCode = officeCode;
        this.productCode = productCode;
        this.subproductCode = subproductCode;
        this.monoUserRef = monoUserRef;
        this.tokenType = tokenType;
        this.pushId = pushId;
        this.showLastConnectionDate = showLastConnectionDate;
    }

    /**
     * Ignores the instance and always returns the same literal, whatever identification holds.
     */
    public String getMockIdentification() {
        //TODO eliminar datos duros
        return "DEMOUSER";
    }

    /**
     * Ignores the instance and always returns the same literal, whatever companyId holds.
     */
    public String getMockCompanyId() {
        //TODO eliminar datos duros
        return "00016716";
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getBankCode() {
        return bankCode;
    }

    public Integer getBankCodeCSB() {
        return bankCodeCSB;
    }

    public Integer getBankCodeProd() {
        return bankCodeProd;
    }

    public Integer getChannelCode() {
        return channelCode;
    }

    public String getCompanyDocumentId() {
        return companyDocumentId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Integer getCompanyStatus() {
        return companyStatus;
    }

    public String getContractCode() {
        return contractCode;
    }

    public String getDependenceCode() {
        return dependenceCode;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public int getDocumentType() {
        return documentType;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * A null part becomes an empty string instead of throwing. For example, companyId "ab12" and
     * identification " user1 " give the fixed prefix followed by "AB12USER1".
     */
    public String getFullUserIdentifier(){
        String identificationStr = "";
        if(identification != null){
            // Identification is trimmed as well as upper-cased, using the locale from IoUtils.
            identificationStr = identification.trim().toUpperCase(IoUtils.getStringCaseComparisonLocale());
        }

        String companyIdStr = "";
        if(companyId != null){
            // Unlike identification, companyId is upper-cased but not trimmed, so surrounding
            // spaces stay in the key.
            companyIdStr = companyId.toUpperCase(IoUtils.getStringCaseComparisonLocale());
        }

        // The order is fixed prefix, then company, then identification. Changing it changes every
        // key built from it.
        return "00260085" + companyIdStr + identificationStr;
    }

    public Boolean getHostSignature() {
        return hostSignature;
    }

    public String getIdentification() {
        return identification;
    }

    public Date getLastAccessDate() {
        return lastAccessDate;
    }

    public Boolean getMonoUserRef() {
        return monoUserRef;
    }

    public Integer getOfficeCode() {
        return officeCode;
    }

    public PendingOperationType getPendingOperationType() {
        return pendingOperationType;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getProductCode() {
        return productCode;
    }

    public String getPushId() {
        return pushId;
    }

    public String getSecurityDeviceId() {
        return securityDeviceId;
    }

    public String getShowLastConnectionDate() {
        return showLastConnectionDate;
    }

    public SignMod getSignMod() {
        return signMod;
    }

    /**
     * A null argument is also safe: HashMap reports no null key here, so the result is UNKNOWN.
     * For example, "O" gives OPERATIONS and "X" gives UNKNOWN.
     */
    public static SignMod getSignModFromString(String signMod) {
        if (signModList.containsKey(signMod)) {
            return signModList.get(signMod);
        }
        return SignMod.UNKNOWN;
    }

    public String getSignerType() {
        return signerType;
    }

    public UserStatus getStatus() {
        return this.status;
    }

    public Integer getSubproductCode() {
        return subproductCode;
    }

    public Boolean getTokenAvailable() {
        return tokenAvailable;
    }

    public String getTokenSerialNumber() {
        return tokenSerialNumber;
    }

    public Integer getTokenStatus() {
        return tokenStatus;
    }

    /**
     * Returns 0 both when tokenStatus is null and when the code has no entry in tokenStatusTexts.
     * 0 is never a valid Android resource id, so callers must check for it before loading a
     * string. For example, tokenStatus 6 yields the attempts-block text, while 3 yields 0.
     */
    public int getTokenStatusTextResource() {
        if (tokenStatus != null) {
            Integer tokenStatusTextResource = tokenStatusTexts.get(tokenStatus);
            if (tokenStatusTextResource != null) {
                return tokenStatusTextResource;
            }
        }
        return 0;
    }

    public UserType getUserType() {
        return userType;
    }

    public ValidationCapability getValidationCapability() {
        return validationCapability;
    }

    //region Getters y Setters
    public int getValidationPercentage() {
        return validationPercentage;
    }

    /**
     * Backed by primitives, so an instance built with the no-arg constructor reports false for
     * both.
     */
    public boolean isManager() {
        return isManager;
    }

    public boolean isSigner() {
        return isSigner;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setLastAccessDate(Date lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public void setMonoUserRef(Boolean monoUserRef) {
        this.monoUserRef = monoUserRef;
    }

    public void setPendingOperationType(PendingOperationType pendingOperationType) {
        this.pendingOperationType = pendingOperationType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSecurityDeviceId(String securityDeviceId) {
        this.securityDeviceId = securityDeviceId;
    }

    public void setSignMod(SignMod signMod) {
        this.signMod = signMod;
    }

    /**
     * The setter name drops the "is" prefix, but it writes the same isSigner field that isSigner()
     * reads.
     */
    public void setSigner(boolean signer) {
        this.isSigner = signer;
    }

    public void setSignerType(String signerType) {
        this.signerType = signerType;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setValidationCapability(ValidationCapability validationCapability) {
        this.validationCapability = validationCapability;
    }

    public void setValidationPercentage(int validationPercentage) {
        this.validationPercentage = validationPercentage;
    }

    //endregion

    public void clearFields() {
        // Resets only the identity and contact fields. Bank, product, contract, status, token,
        // role and sign-mode data all keep their values, so a cleared instance still carries
        // those.
        this.setIdentification(null);
        this.setCompanyName(null);
        this.setAvatar(null);
        this.setCompanyId(null);
        this.setCompanyName(null);
        this.setEmail(null);
        this.setLastAccessDate(null);
        this.setPhone(null);
        this.setFullName(null);
    }
}
