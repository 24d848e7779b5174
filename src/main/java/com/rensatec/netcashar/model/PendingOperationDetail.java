package com.rensatec.netcashar.model;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pending Operation Details class
 * <p>
 * In this class are all the details of a specific pending operation
 */
public class PendingOperationDetail extends BaseUserAdminObject {

    /** This HashMap stores usual status for Security Devices */
    private static HashMap<String, SecurityDeviceStatus> secDevStatuses = new HashMap<String, SecurityDeviceStatus>();

    /** A user document ID, used to logically identify an user */
    private String documentID;

    /** The user ID, used to identify an user in BD */
    private String id;

    /**
     * The username of this user, its purpose is to provide a friendly name for
     * the user
     */
    private String username;

    /** Whether the user is an administrator */
    private boolean isAdmin;

    /** The document type */
    private String documentType;

    /** User's email’s */
    private String email;

    /** User's Security Device */
    private String securityDevice;

    /** The Security Device status; active, disabled, etc */
    private SecurityDeviceStatus securityDeviceStatus;

    /**
     * Indicates whether this user needs the Change Password service
     **/
    private boolean changePasswordReq;

    /**
     * Indicates whether this user needs the Change Security Device service
     **/
    private boolean changeSignReq;

    /** User's services */
    private ArrayList<Service> services;

    /**
     * This enum class stores different SecurityDeviceStatus for logic handling
     */
    public static enum SecurityDeviceStatus {
        /**
         * UNKNOWN is set only for an empty or null status string. No service code maps to it.
         */
        UNKNOWN, AVAILABLE, ACTIVE, PREASIGNED, UNSUBSCRIBED, PENDING_ACTIVATION, BLOCKED_ATTEMPS, UNSUBSCRIBED_NOT_ASIGNED, BLOCKED, PENDING;
    }

    static {
        // Keys are the service's status codes as text, so a lookup must match exactly: "01" or "
        // 1" finds nothing. Codes 3, 7 and 8 have no entry.
        secDevStatuses.put("0", SecurityDeviceStatus.AVAILABLE);
        secDevStatuses.put("1", SecurityDeviceStatus.ACTIVE);
        secDevStatuses.put("2", SecurityDeviceStatus.PREASIGNED);
        secDevStatuses.put("4", SecurityDeviceStatus.UNSUBSCRIBED);
        secDevStatuses.put("5", SecurityDeviceStatus.PENDING_ACTIVATION);
        secDevStatuses.put("6", SecurityDeviceStatus.BLOCKED_ATTEMPS);
        secDevStatuses.put("9", SecurityDeviceStatus.UNSUBSCRIBED_NOT_ASIGNED);
        secDevStatuses.put("-1", SecurityDeviceStatus.BLOCKED);
        secDevStatuses.put("99", SecurityDeviceStatus.PENDING);
    }

    /**
     * Constructor
     * 
     * @param toolbox
     * @param documentID
     * @param id
     * @param username
     * @param status
     * @param isAdmin
     * @param documentType
     * @param validation
     * @param email
     * @param signerType
     * @param securityDevice
     * @param securityDeviceStatus
     * @param changeSignReq
     * @param changePasswordReq
     */
    public PendingOperationDetail(AppComponents toolbox, String documentID, String id, String username, String status,
            String isAdmin, String documentType, String validation, String email, String signerType,
            String securityDevice, String securityDeviceStatus, String changeSignReq, String changePasswordReq) {

        // toolbox, userStatus, isAdmin, validation and signerType belong to BaseUserAdminObject
        // and are filled in here.
        this.toolbox = toolbox;
        this.documentID = documentID;
        this.id = id;
        this.username = username;

        // An empty or null status gives UNKNOWN. A non-empty status missing from userStatuses
        // gives null, so callers of getUserStatus must allow for null. The validation, signer type
        // and security device lookups below follow the same pattern.
        this.userStatus = TextUtils.isEmpty(status) ? BaseUserAdminObject.UserStatus.UNKNOWN : BaseUserAdminObject.userStatuses
                .get(status);
        // Only "1" means admin. "0", "true" and an empty value all give false.
        this.isAdmin = TextUtils.isEmpty(isAdmin) ? false : isAdmin.equalsIgnoreCase("1");

        this.documentType = documentType;

        // An empty validation means NO_POWERS, not null.
        this.validation = TextUtils.isEmpty(validation) ? BaseUserAdminObject.Validation.NO_POWERS
                : BaseUserAdminObject.validations.get(validation);
        this.email = email;

        // An empty signer type means NO_SIGNER.
        this.signerType = TextUtils.isEmpty(signerType) ? BaseUserAdminObject.SignerType.NO_SIGNER
                : BaseUserAdminObject.signerTypes.get(signerType);
        this.securityDevice = securityDevice;
        // The lookup uses the static map as it stands at construction. A map replaced through
        // setSecDevStatuses changes how later objects read the same code, while objects already
        // built keep their enum.
        this.securityDeviceStatus = TextUtils.isEmpty(securityDeviceStatus) ? SecurityDeviceStatus.UNKNOWN
                : secDevStatuses.get(securityDeviceStatus);
        // Both come as S/N flags (xsnCambioCOper, xsnCambioPassword): only "S" means the change is required.
        this.changeSignReq = TextUtils.isEmpty(changeSignReq) ? false : changeSignReq.equalsIgnoreCase("S");
        this.changePasswordReq = TextUtils.isEmpty(changePasswordReq) ? false : changePasswordReq.equalsIgnoreCase("S");
    }

    /**
     * Gets the secDevStatuses
     * 
     * @return the secDevStatuses
     */
    public static HashMap<String, SecurityDeviceStatus> getSecDevStatuses() {
        // Returns the shared map itself, so changes made through it affect every instance built
        // afterwards.
        return secDevStatuses;
    }

    /**
     * Sets the secDevStatuses
     * 
     * @param secDevStatuses
     *            secDevStatuses
     */
    public static void setSecDevStatuses(HashMap<String, SecurityDeviceStatus> secDevStatuses) {
        // Replaces the mapping for the whole class, not for one object.
        PendingOperationDetail.secDevStatuses = secDevStatuses;
    }

    /**
     * Gets user's document ID
     * 
     * @return The documentID
     */
    public String getDocumentID() {
        return documentID;
    }

    /**
     * Gets the document type
     * 
     * @return the documentType
     */
    public String getDocumentType() {
        return documentType;
    }

    /**
     * Gets email’s
     * 
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Gets user ID
     * 
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets Security device
     * 
     * @return The securityDevice
     */
    public String getSecurityDevice() {
        return securityDevice;
    }

    /**
     * Get Security Device status
     * 
     * @return The securityDeviceStatus
     */
    public SecurityDeviceStatus getSecurityDeviceStatus() {
        return securityDeviceStatus;
    }

    /**
     * Gets user’s services
     * 
     * @return The services
     */
    public ArrayList<Service> getServices() {
        // Null until setServices is called.
        return services;
    }

    /**
     * Gets the signerType
     * 
     * @return the signerType
     */
    public SignerType getSignerType() {
        return signerType;
    }

    /**
     * Get user status
     * 
     * @return the status
     */
    public UserStatus getUserStatus() {
        return userStatus;
    }

    /**
     * Get username
     * 
     * @return The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the validation
     */
    public Validation getValidation() {
        return validation;
    }

    /**
     * Gets isAdmin
     * 
     * @return true if is admin, false otherwise.
     */
    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Get changePassword status
     * 
     * @return the changePasswordReq
     */
    public boolean isChangePasswordReq() {
        // Taken from the constructor argument, and later changed only by setChangePasswordReq.
        return changePasswordReq;
    }

    /**
     * Get changeSign status
     * 
     * @return the changeSignReq
     */
    public boolean isChangeSignReq() {
        // Taken from the constructor argument, and later changed only by setChangeSignReq.
        return changeSignReq;
    }

    /**
     * Sets isAdmin
     * 
     * @param isAdmin
     */
    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Set change password
     * 
     * @param changePasswordReq
     *            the changePasswordReq to set
     */
    public void setChangePasswordReq(boolean changePasswordReq) {
        this.changePasswordReq = changePasswordReq;
    }

    /**
     * Set change sign
     * 
     * @param changeSignReq
     *            the changeSignReq to set
     */
    public void setChangeSignReq(boolean changeSignReq) {
        this.changeSignReq = changeSignReq;
    }

    /**
     * Sets documentID
     * 
     * @param documentID
     *            The documentID
     */
    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    /**
     * Sets document type
     * 
     * @param documentType
     *            The documentType
     */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Sets email
     * 
     * @param email
     *            the email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets Id
     * 
     * @param id
     *            the Id of this user
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets Security device
     * 
     * @param securityDevice
     *            the securityDevice to set
     */
    public void setSecurityDevice(String securityDevice) {
        this.securityDevice = securityDevice;
    }

    /**
     * Sets Security device status
     * 
     * @param securityDeviceStatus
     *            The securityDeviceStatus
     */
    public void setSecurityDeviceStatus(SecurityDeviceStatus securityDeviceStatus) {
        this.securityDeviceStatus = securityDeviceStatus;
    }

    /**
     * Sets the services
     * 
     * @param services
     *            the services to set
     */
    public void setServices(ArrayList<Service> services) {
        // Stores the caller's list by reference, so later changes to that list show up here.
        this.services = services;
    }

    /**
     * Sets the signerType
     * 
     * @param signerType
     *            the signerType to set
     */
    public void setSignerType(SignerType signerType) {
        this.signerType = signerType;
    }

    /**
     * Sets user status
     * 
     * @param userStatus
     *            The UserStatus
     */
    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Sets username
     * 
     * @param username
     *            the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Sets validation
     * 
     * @param validation
     *            the validation
     */
    public void setValidation(Validation validation) {
        this.validation = validation;
    }
}
