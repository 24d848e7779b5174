/*
 * Runs the user administration flow for a company: it loads and caches the user list, keeps one
 * selected user, and applies block, unblock, remove, pending-operation lookup and
 * pending-operation validation or rejection to that user. Each request follows the same path. A
 * public method sets a numeric status, calls startWork with a work name and hands an operation to
 * invokeOperation. The reply arrives in onNotificationPosted, which matches the operation name,
 * checks it with processResponse and calls notifyWorkCompleted or notifyWorkError under the same
 * work name; workCompleted then passes results to the attached UserAdminListener. The fields
 * users, selectedUser, pendingUsername, service and serviceCodes carry state between these steps.
 * A child RequestOtpProcess, created on first use, supplies OTP request ids, the sign mode and the
 * phone text.
 */
package com.rensatec.netcashar.modules.users_admin.credentials;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BaseUserAdminObject;
import com.rensatec.netcashar.model.BaseUserAdminObject.PendingOperationType;
import com.rensatec.netcashar.model.BaseUserAdminObject.SignerType;
import com.rensatec.netcashar.model.BaseUserAdminObject.UserStatus;
import com.rensatec.netcashar.model.BaseUserAdminObject.UserType;
import com.rensatec.netcashar.model.PendingOperationDetail;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.ServiceDetail;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.UserConfiguration.SignMod;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.users_admin.operations.BlockUserOperation;
import com.rensatec.netcashar.modules.users_admin.operations.PendingOpValidationBaseOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RejectPendingOpOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RemoveUserOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RetrievePendingOperationDetailOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RetrieveServiceCodesOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RetrieveServiceDetailOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RetrieveServicesOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RetrieveUsersListOperation;
import com.rensatec.netcashar.modules.users_admin.operations.UnblockUserOperation;
import com.rensatec.netcashar.modules.users_admin.operations.ValidatePendingOpOperation;
import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Status handling, work notification, operation invocation, the company code and the session come
 * from UserConfigProcess. This class adds the user list state and the dispatch of replies and
 * completions by name.
 */
public class UsersAdminProcess extends UserConfigProcess{

    /**
     * Cached result of the last successful user list request. Null means the list is not loaded,
     * and loadUsers treats null as the signal to request it again. That is why refreshUsers and
     * the block, unblock and remove completions set it to null before reloading.
     */
    private ArrayList<User> users;
    /**
     * User that block, unblock, remove and the pending-operation methods act on. After a refresh
     * it is replaced by the same-id instance from the new list, or marked UNSUBSCRIBED if that id
     * is gone.
     */
    private User selectedUser;

    private Service service;
    /**
     * Codes fetched once by loadServiceCodes and passed to RetrieveServicesOperation. They are
     * cleared after a completed validation or rejection, so the next service load fetches them
     * again.
     */
    private HashMap<String, String> serviceCodes;

    /**
     * Text and resource id describing the last completed validation or rejection, both set
     * together in onNotificationPosted.
     */
    private String summary;
    private Integer summaryResource;
    private UserFilter filter;

    /**
     * Whether the current selection came from the list, set by setSelectedUser and by
     * selectUserById.
     */
    private boolean fromList;
    /**
     * Message queued by the block, unblock and remove completions. resume delivers it once to the
     * listener and then clears it.
     */
    private String pendingMessage;

    /**
     * Last request id produced by getOtp. In FORMULA sign mode the validate and reject methods
     * send it as the signature id, so it is still null there if getOtp was never called.
     */
    private String otp;
    /**
     * Id asked for through selectUserById while it was not in the cached list. It is resolved when
     * a list is available, either in loadUsers or in the list reply handler, and is cleared after
     * that attempt whether or not the id was found.
     */
    private String pendingUsername;
    /**
     * Id of the user whose pending-operation detail was requested. The reply handler compares it
     * with the current selection, so a detail that arrives after the selection changed is not
     * attached to the wrong user.
     */
    private String pendingDetailUserId;

    /**
     * The name passed to super is the process name this instance is known by.
     */
    public UsersAdminProcess() {
        super("UsersAdminProcess");
    }


    /**
     * The base listener may be of any type. Only a UserAdminListener is returned, otherwise null,
     * so every caller checks for null before calling back.
     */
    private UserAdminListener getUsersAdminListener() {
        return listener instanceof UserAdminListener? (UserAdminListener) listener : null;
    }
    /**
     * The child is looked up by the name "RequestOTPProcess". On first use it is created and
     * started with this process's toolbox; later calls reuse it, so every OTP getter below shares
     * one child and its state.
     */
    private RequestOtpProcess getOtpProcess() {
        RequestOtpProcess otpProcess = (RequestOtpProcess) getChildProcess("RequestOTPProcess");
        if (otpProcess == null) {
            otpProcess = (RequestOtpProcess) createChildProcess(RequestOtpProcess.class, "RequestOTPProcess");
            otpProcess.start(this.getToolBox());
        }
        return otpProcess;
    }

    /**
     * Linear scan that returns the first user whose id equals the argument exactly, with case
     * sensitivity. It returns null when the list is not loaded, when the id is null or empty, or
     * when no user matches.
     */
    private User findUserById(String id) {
        User foundUser = null;
        if (this.users != null && !TextUtils.isEmpty(id)) {
            boolean found = false;
            for (int i = 0; i < this.users.size() && !found; i++) {
                User userObj= this.users.get(i);
                if (id.equals(userObj.getId())) {
                    found = true;
                    foundUser = userObj;
                }
            }
        }
        return foundUser;
    }
    /**
     * Called after a refresh so the selection points to the fresh instance and its current data.
     * Ids are compared without regard to case here, unlike findUserById. If no user in the new
     * list matches, the old object is kept but set to UNSUBSCRIBED.
     */
    private void syncSelectedUser() {
        boolean found = false;
        for (User user : this.users) {
            if (user != null && this.selectedUser != null
                    && user.getId().equalsIgnoreCase(this.selectedUser.getId())) {
                found = true;
                this.selectedUser = user;
                break;
            }
        }
        // The selected user is no longer in the list
        if (!found && this.selectedUser != null)
            this.selectedUser.setUserStatus(BaseUserAdminObject.UserStatus.UNSUBSCRIBED);

    }
    /**
     * Used by the SMS-code variants. Four checks run in a fixed order, and the first one that
     * fails reports its message under processName; no operation is sent in that case. The order
     * is: token serial present, sign mode not UNKNOWN, OTP request id present, sign mode not
     * PENDING. For example, a configured serial with mode FORMULA and an empty otpRequestId gives
     * must_request_sms_code. Only when all checks pass is the work started and the operation
     * invoked. Without a toolbox the work is cancelled and the status history cleared.
     */
    private void validateAndInvokeSign(final String firstCode, final String secondCode, final String otpRequestId, final PendingOpValidationBaseOperation operation, String processName) {
        AppComponents appComponents = getToolBox();
        String tokenSerialNumber = "";
        UserConfiguration conf;
        UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;

        if (appComponents != null) {
            conf = appComponents.getSession().getUserConfiguration();

            if (conf != null) {
                tokenSerialNumber = conf.getTokenSerialNumber();
                signMod = conf.getSignMod();
            }
            if (TextUtils.isEmpty(tokenSerialNumber)) {
                notifyWorkError(processName, NO_ERROR_CODE, getString(R.string.sign_no_nu_token_error_message));
            } else if (signMod == UserConfiguration.SignMod.UNKNOWN) {
                notifyWorkError(processName, NO_ERROR_CODE, getString(R.string.sign_not_configured_error_message));
            } else if (TextUtils.isEmpty(otpRequestId)) {
                notifyWorkError(processName, NO_ERROR_CODE, getString(R.string.must_request_sms_code));
            } else if (signMod == UserConfiguration.SignMod.PENDING) {
                notifyWorkError(processName, NO_ERROR_CODE, getString(R.string.sign_pending_configuration_error_message));
            } else {
                this.startWork(processName, null);
                this.invokeOperation(operation);
            }
        } else {
            cancel(processName);
            clearStatusHistory();
        }
    }
    /**
     * Used by the token variants. Only the sign mode is checked; there is no serial or OTP-id
     * check. If the current status is 10110, the method reverts one status step and runs again, so
     * the decision is made against the status beneath it. After invoking the operation it records
     * one of two analytics events, chosen by isSignatureRequired. Without a toolbox nothing
     * happens at all.
     */
    private void checkSignModeAndInvoke(final String firstCode, final String secondCode, final PendingOpValidationBaseOperation operation, String processName) {
        AppComponents appComponents = getToolBox();
        UserConfiguration conf;
        UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;

        if (appComponents != null) {
            conf = appComponents.getSession().getUserConfiguration();

            if (conf != null) {
                signMod = conf.getSignMod();
            }
             if (signMod == UserConfiguration.SignMod.UNKNOWN) {
                notifyWorkError(processName, NO_ERROR_CODE, getString(R.string.sign_not_configured_error_message));
             } else if (signMod == UserConfiguration.SignMod.PENDING) {
                notifyWorkError(processName, NO_ERROR_CODE, getString(R.string.sign_pending_configuration_error_message));
            } else if (getStatus() == 10110) {
                 revertToPreviousStatus();
                 checkSignModeAndInvoke(firstCode, secondCode, operation, processName);
             } else {
                this.startWork(processName, null);
                this.invokeOperation(operation);
                if(isSignatureRequired())
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00010");
                else
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00009");
            }
        }
    }

    /**
     * Starts from the generic summary string. A non-zero resource id from the selected user's
     * pending-operation type replaces it. If that resource cannot be resolved, the error is logged
     * and the generic text is kept.
     */
    private String buildSummaryText() {
        String text = getString(R.string.result_summary_useradmin_operation_text);
        if (this.selectedUser != null) {
            int resourceId = this.selectedUser.getPendingOperationTypeSummaryResultText();
            if (resourceId != 0)
                try {
                    text = getString(resourceId);
                } catch (Throwable error) {
                    Tools.logError("UsersAdminProcess", error);
                }
        }
        return text;
    }
    /**
     * Decides how the listener receives the pending-operation services. Services already attached
     * to the detail are reported at once. For PENDING_SUBSCRIPTION or PROFILE_MODIFICATION without
     * services, a request is sent, and its completion reports the services later through
     * workCompleted. Every other case reports null. With no UserAdminListener attached, nothing is
     * reported and no request is sent.
     */
    private void loadPendingServices(HashMap<String, String> serviceCodes) {
        UserAdminListener listener = this.getUsersAdminListener();
        if (listener != null) {
            if (this.selectedUser != null && this.selectedUser.getPendingOpDetail() != null) {
                if (this.selectedUser.getPendingOpDetail().getServices() != null) {
                    listener.onServicesLoaded(this.selectedUser.getPendingOpDetail().getServices());
                } else if (this.selectedUser.getPendingOpType() == PendingOperationType.PENDING_SUBSCRIPTION || this.selectedUser.getPendingOpType() == PendingOperationType.PROFILE_MODIFICATION) {
                    this.setStatus(10050);
                    this.startWork("RetrievingPendingOperationServices", null);
                    this.invokeOperation(new RetrieveServicesOperation(getToolBox(), getCompanyCode(), this.selectedUser.getId(), serviceCodes));
                } else
                    listener.onServicesLoaded(null);
            } else
                listener.onServicesLoaded(null);
        }
    }
    /**
     * The first call fetches the codes. Its completion, handled in workCompleted, calls
     * loadPendingServices, so both branches end in loadPendingServices with the cached codes.
     */
    private void loadServiceCodes() {
        if (this.serviceCodes == null) {
            this.setStatus(10080);
            this.startWork("RetrievingServiceCodes", null);
            this.invokeOperation(new RetrieveServiceCodesOperation(getToolBox()));
        } else
            this.loadPendingServices(serviceCodes);
    }

    //Public Methods

    public String getOtp() {
        // Each call asks the child for a new request id and stores it in otp. This overwrites the
        // value the FORMULA branches of validate and reject will send.
        RequestOtpProcess otpProcess = getOtpProcess();
        if(otpProcess != null)
            otp = otpProcess.generateRequestId();
        return otp;
    }
    /**
     * With an empty filter or no loaded list, the cached list itself is returned, not a copy. The
     * filter text has its accents removed, is NFD-normalized, lowercased in the default locale and
     * quoted, so regex characters such as "." or "+" match literally as substrings. The id is
     * checked first, after NFD and lowercasing. The username is checked second, after NFKD,
     * lowercasing and removal of combining marks, so a username "ÁLVARO" is compared as "alvaro".
     */
    public ArrayList<User> filterUsers(String filter) {
        ArrayList<User> userArrayList = this.users;
        boolean found;
        Locale locale = Locale.getDefault();
        if (!TextUtils.isEmpty(filter) && this.users != null) {
            String filterText = Tools.removeAccents(filter);
            String normalized = Normalizer.normalize(filterText, Normalizer.Form.NFD);
            // The filter text is matched literally
            Pattern pattern = Pattern.compile("^.*" + Pattern.quote(normalized.toLowerCase(locale)) + ".*$");
            userArrayList = new ArrayList<User>();
            for (User user : this.users) {
                found = false;
                String userId = user.getId();
                if (userId != null) {
                    found = pattern.matcher(Normalizer.normalize(userId, Normalizer.Form.NFD).toLowerCase(locale)).find();
                }
                if (!found) {
                    String userName = user.getUsername();
                    if (userName != null) {
                        found = pattern.matcher(Normalizer.normalize(userName, Normalizer.Form.NFKD).toLowerCase(locale).replaceAll("\\p{InCombiningDiacriticalMarks}+", "")).find();
                    }
                }
                if (found) {
                    userArrayList.add(user);
                }
            }
        }
        // The sort happens in place. On the unfiltered path this reorders the cached users list
        // itself, and it relies on User being Comparable.
        if (userArrayList != null) Collections.sort(userArrayList);
        return userArrayList;
    }
    public UserFilter getFilter() {
        return filter;
    }
    /**
     * Returns the serial number held by the OTP child, or null if no child is available.
     */
    public String getOtpReference() {
        String otpReference = null;
        RequestOtpProcess otpProcess = getOtpProcess();
        if(otpProcess != null){
            otpReference = otpProcess.getSerialNumber();
        }
        return otpReference;
    }
    public Service getService() {
        return this.service;
    }
    public void setFilter(UserFilter filter) {
        this.filter = filter;
    }
    public User getSelectedUser() {
        return this.selectedUser;
    }
    public void setService(Service service) {
        this.service = service;
    }
    /**
     * Falls back to UNKNOWN when no OTP child is available. Otherwise the child's mode decides
     * whether the FORMULA constructors are used in validate and reject.
     */
    public SignMod getSignMod() {
        SignMod signMode = SignMod.UNKNOWN;

        RequestOtpProcess otpProcess = getOtpProcess();
        if(otpProcess != null){
            signMode = otpProcess.getSignMod();
        }
        return signMode;
    }
    /**
     * Clearing pendingUsername means a list that arrives later cannot override this explicit
     * choice.
     */
    public void setSelectedUser(User selectedUser, boolean fromUserList) {
        this.selectedUser = selectedUser;
        this.fromList = fromUserList;
        this.pendingUsername = null;
    }
    /**
     * Returns the OTP child's phone value as the message text, or null if no child is available.
     */
    public String getOtpMessage() {
        String message = null;
        RequestOtpProcess otpProcess = getOtpProcess();
        if (otpProcess != null) {
            message = otpProcess.getPhone();
        }
        return message;
    }
    /**
     * The selection is cleared first. A user found in the cached list is selected at once.
     * Otherwise the id is remembered and loadUsers runs: with a cached list, loadUsers reports
     * user_not_found (code 201) right away; with no list, the reply handler resolves the id. An
     * empty id leaves the selection null and sends no request.
     */
    public void selectUserById (String username) {
        this.selectedUser = null;
        if (!TextUtils.isEmpty(username)) {
            if (this.users != null) {
                User user = findUserById(username);
                if (user != null) {
                    this.setSelectedUser(user, true);
                }
            }
            if (this.selectedUser == null) {
                this.pendingUsername = username;
                this.fromList = true;
                this.loadUsers();
            }
        }
    }
    /**
     * Work starts before the checks, so both error paths are reported under "UnblockUser". A
     * password is needed only when changePassword is true. For example, true with "" reports
     * password_too_short_error with 8 filled in, while false with null continues to the operation.
     */
    public void unblockUser(boolean changePassword, boolean changeOperationalPassword, String newPassword) {
        this.startWork("UnblockUser", null);
        if (this.selectedUser != null) {
            if (!changePassword || !TextUtils.isEmpty(newPassword)) {
                this.setStatus(10040);
                this.invokeOperation(new UnblockUserOperation(getToolBox(), getCompanyCode(), this.selectedUser.getId(), changePassword, changeOperationalPassword, newPassword));
            } else {
                notifyWorkError("UnblockUser", NO_ERROR_CODE, getString(R.string.password_too_short_error, 8));
            }
        } else {
            notifyWorkError("UnblockUser", NO_ERROR_CODE, getString(R.string.communications_error));
        }
    }
    public ArrayList<User> getUsers() {
        return users;
    }
    public String getSummary() {
        return this.summary;
    }
    public Integer getSummaryResource() {
        return this.summaryResource;
    }
    /**
     * Variant that uses a code sent by SMS. The request id comes from the OTP child. In FORMULA
     * mode the operation is rebuilt with otp as the signature id. validateAndInvokeSign then
     * decides whether it is sent. Status 10090 is set before those checks run.
     */
    public void validatePendingOperation(String firstCode, String secondCode) {

        setStatus(10090);

        String companyCode =  getCompanyCode();

        String userId = "";
        String otpRequestId = "";
        String signatureId = "";

        if (this.selectedUser != null) {
            userId = this.selectedUser.getId();
        }

        RequestOtpProcess otpProcess = getOtpProcess();
        if(otpProcess != null){
            otpRequestId = otpProcess.getOtp();
        }

        PendingOpValidationBaseOperation operation = new ValidatePendingOpOperation(firstCode, userId, secondCode, otpRequestId, companyCode, getToolBox());

        if(getSignMod() == UserConfiguration.SignMod.FORMULA){
            signatureId = otp;
            operation = new ValidatePendingOpOperation(signatureId,firstCode, secondCode, otpRequestId, userId, companyCode, getToolBox());
        }
        validateAndInvokeSign(firstCode, secondCode, otpRequestId, operation, "ValidatingPendingOperation");
    }
    /**
     * In this class ERROR_STATUS is set only when a user id waiting for the list reply is not
     * found in it. resume turns that state back to idle.
     */
    public boolean isUserNotFoundState() {
        return ERROR_STATUS == this.getStatus();
    }
    /**
     * True only when the OTP child reports a token serial. The token variants use this to decide
     * whether to derive secondCode from the token, and checkSignModeAndInvoke uses it to choose
     * the analytics event.
     */
    public boolean isSignatureRequired() {
        boolean signatureRequired = false;
        RequestOtpProcess otpProcess = getOtpProcess();
        if (otpProcess != null) {
            signatureRequired = otpProcess.hasBbvaTokenSerial();
        }
        return signatureRequired;
    }

    public boolean isFromList(){
        return this.fromList;
    }

    /**
     * Only listeners that are also RequestOtpListener are passed on to the OTP child, matching
     * what attachToOtpProcess attaches. Calling getOtpProcess here can create the child if it did
     * not exist.
     */
    @Override
    protected void doOnDetachFromListener(ProcessListener aListener) {
        BaseProcess otpProcess = getOtpProcess();
        if (otpProcess != null) {
            if (aListener instanceof RequestOtpListener) {
                otpProcess.detachFromListener(aListener);
            }
        }
    }

    /**
     * Unlike loadUsers, this always sends the request. Status 10120 is what makes the reply
     * handler report the work as "RefreshUsers", and that completion also resyncs the selected
     * user.
     */
    public void refreshUsers() {
        this.users = null;
        this.setStatus(10120);
        this.startWork("RefreshUsers", null);
        this.invokeOperation(new RetrieveUsersListOperation(getToolBox(), getCompanyCode()));
    }

    /**
     * Token variant. If a signature is required and TokenProcess holds a token for the configured
     * serial, secondCode is replaced by the code generated from that serial and the entered code.
     * Otherwise it is sent as typed. In FORMULA mode otp is used as the signature id, and
     * checkSignModeAndInvoke performs the final checks.
     */
    public void validatePendingOperationWithToken(String firstCode, String secondCode) {
        setStatus(10090);

        String companyCode =  getCompanyCode();

        String userId = "";
        String signatureId;

        String tokenSerialNumber = "";

        if (this.selectedUser != null) {
            userId = this.selectedUser.getId();
        }

        Session session = this.getSession();
        if (session != null){
            UserConfiguration configuration = session.getUserConfiguration();
            if (configuration != null){
                tokenSerialNumber = configuration.getTokenSerialNumber();

            }
        }
        if(isSignatureRequired()) {
            TokenProcess tokenProcess = (TokenProcess) getProcess("TokenProcess");
            if (tokenProcess != null && tokenProcess.findTokenBySerial(tokenSerialNumber) != null) {
                secondCode = tokenProcess.generateOtpForSerial(tokenSerialNumber, secondCode);
            }
        }

        PendingOpValidationBaseOperation operation = new ValidatePendingOpOperation(getToolBox(), firstCode, userId, secondCode, companyCode);
        if(getSignMod() == UserConfiguration.SignMod.FORMULA){
            signatureId = otp;
            operation = new ValidatePendingOpOperation(getToolBox(), signatureId,firstCode, secondCode, userId, companyCode);
        }
        checkSignModeAndInvoke(firstCode, secondCode, operation, "ValidatingPendingOperation");
    }
    /**
     * Mirrors validatePendingOperation, with status 10100 and a reject operation. The same
     * validateAndInvokeSign checks decide whether it is sent.
     */
    public void rejectPendingOperation(String firstCode, String secondCode) {
        setStatus(10100);

        String companyCode =  getCompanyCode();

        String userId = "";
        String otpRequestId = "";
        String signatureId;

        if (this.selectedUser != null) {
            userId = this.selectedUser.getId();
        }

        RequestOtpProcess otpProcess = getOtpProcess();
        if(otpProcess != null){
            otpRequestId = otpProcess.getOtp();
        }

        RejectPendingOpOperation operation = new RejectPendingOpOperation(firstCode, userId, secondCode, otpRequestId, companyCode, getToolBox());
        if(getSignMod() == UserConfiguration.SignMod.FORMULA){
            signatureId = otp;
            operation = new RejectPendingOpOperation(signatureId,firstCode, secondCode, otpRequestId, userId, companyCode, getToolBox());
        }

        validateAndInvokeSign(firstCode, secondCode, otpRequestId, operation, "RejectingPendingOperation");
    }
    /**
     * Mirrors validatePendingOperationWithToken for rejection: the token-derived secondCode, the
     * FORMULA swap and checkSignModeAndInvoke under "RejectingPendingOperation".
     */
    public void rejectPendingOperationWithToken(String firstCode, String secondCode) {
        setStatus(10100);

        String companyCode =  getCompanyCode();

        String userId = "";
        String signatureId;
        String tokenSerialNumber = "";


        if (this.selectedUser != null) {
            userId = this.selectedUser.getId();
        }

        Session session = this.getSession();
        if (session != null){
            UserConfiguration configuration = session.getUserConfiguration();
            if (configuration != null){
                tokenSerialNumber = configuration.getTokenSerialNumber();
            }
        }
        if(isSignatureRequired()) {
            TokenProcess tokenProcess = (TokenProcess) getProcess("TokenProcess");
            if (tokenProcess != null && tokenProcess.findTokenBySerial(tokenSerialNumber) != null) {
                secondCode = tokenProcess.generateOtpForSerial(tokenSerialNumber, secondCode);
            }
        }

        PendingOpValidationBaseOperation operation = new RejectPendingOpOperation(getToolBox(), firstCode, userId, secondCode, companyCode);
        if(getSignMod() == UserConfiguration.SignMod.FORMULA){
            signatureId = otp;
            operation = new RejectPendingOpOperation(getToolBox(), signatureId,firstCode, secondCode, userId, companyCode);
        }

        checkSignModeAndInvoke(firstCode, secondCode, operation, "RejectingPendingOperation");
    }

    //Public Methods
    public synchronized void attachListener(UserAdminListener listener) {
        // The parameter type limits callers to UserAdminListener, which is the only type
        // getUsersAdminListener returns.
        super.attachToListener(listener);
    }
    /**
     * Without a selection, the error is reported under the same work name without starting work.
     * Success leads to the BlockUser branch of workCompleted, which reloads the list.
     */
    public void blockUser() {
        if (this.selectedUser != null) {
            this.setStatus(10030);
            this.startWork("BlockUser", null);
            this.invokeOperation(new BlockUserOperation(getToolBox(), getCompanyCode(), this.selectedUser.getId()));
        } else {
            notifyWorkError("BlockUser", NO_ERROR_CODE, getString(R.string.communications_error));
        }
    }
    /**
     * Same pattern as blockUser. Its completion reloads the list and queues the removed message.
     */
    public void removeUser() {
        if (this.selectedUser != null) {
            this.setStatus(10060);
            this.startWork("RemoveUser", null);
            this.invokeOperation(new RemoveUserOperation(getToolBox(), getCompanyCode(), this.selectedUser.getId()));
        } else
            this.notifyWorkError("RemoveUser", NO_ERROR_CODE, this.getString(R.string.communications_error));
    }

    /**
     * The listener is attached to the child only if it also implements RequestOtpListener. The OTP
     * request is made whether or not a listener was attached.
     */
    public void attachToOtpProcess() {
        RequestOtpProcess otpProcess = getOtpProcess();
        if (otpProcess != null) {
            UserAdminListener listener = getUsersAdminListener();
            if (listener instanceof RequestOtpListener){
                otpProcess.attachListener((RequestOtpListener)listener);
            }
            otpProcess.requestOtp();
        }
    }

    /**
     * There are three outcomes. No selection or no pending operation gives onConfirmed(false). A
     * detail already cached gives onConfirmed(true) without a request. Otherwise the detail is
     * requested, and the user id is recorded so the reply can be matched to this selection.
     */
    public void retrievePendingOperation() {
        UserAdminListener listener = this.getUsersAdminListener();
        if (this.selectedUser == null || this.selectedUser.getPendingOpType() == PendingOperationType.UNKNOWN) {
            if (listener != null)
                listener.onConfirmed(false);
        } else if (this.selectedUser.getPendingOpDetail() != null) {
            if (listener != null)
                listener.onConfirmed(true);
        } else {
            this.setStatus(10020);
            this.pendingDetailUserId = this.selectedUser.getId();
            this.startWork("RetrieveUserPendingOperation", null);
            this.invokeOperation(new RetrievePendingOperationDetailOperation(getToolBox(), getCompanyCode(), this.selectedUser.getId(), this.selectedUser.getPendingOpTypeAsString()));
        }
    }

    /**
     * Each branch finds the parsed handler for the result, resets the current operation and calls
     * processResponse under the work name that was started for it. In the unblock branch, failure
     * only reverts the status. In the remove and service-code branches, failure leads to no
     * further call here.
     */
    @Override
    protected void onNotificationPosted(String processName, Object result) {
        if ("RetrieveUsersListOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof RetrieveUsersListOperation) {
                RetrieveUsersListOperation usersOperation = (RetrieveUsersListOperation) operation;

                this.resetCurrentOperation(usersOperation);
                // The same list operation serves both loads. Status 10120, set only by
                // refreshUsers, makes the reply count as "RefreshUsers"; any other status counts
                // as "RetrieveUsers".
                String workName = this.getStatus() == 10120? "RefreshUsers" : "RetrieveUsers";
                boolean success = this.processResponse(usersOperation, null, workName, true);
                if (success) {
                    this.users = usersOperation.getUsers();
                    boolean userForLoadFound = true;
                    // A waiting id is resolved against the fresh list. If it is missing, the
                    // status becomes ERROR_STATUS, error 201 is reported and no completion is
                    // sent, so onUsersLoaded is not called for this load.
                    if (!TextUtils.isEmpty(this.pendingUsername)) {
                        User user = findUserById(this.pendingUsername);
                        if (user != null) {
                            this.setSelectedUser(user, true);
                        } else {
                            userForLoadFound = false;
                            this.setStatus(ERROR_STATUS);
                            notifyWorkError(workName, 201, getString(R.string.user_not_found_error));
                        }
                        this.pendingUsername = null;
                    }
                    if (userForLoadFound) {
                        notifyWorkCompleted(workName, null);
                    }
                } else {
                    revertToPreviousStatus();
                    notifyWorkError(workName, NO_ERROR_CODE, this.getString(R.string.communications_error));
                }
            }
        } else if ("RetrievePendingOperationDetailOperation".equals(processName)) {
            JsonResponseBase operationDetail = JsonParserResponse.findHandler(result);
            if (operationDetail instanceof RetrievePendingOperationDetailOperation) {
                RetrievePendingOperationDetailOperation pendingOpDetailOperation = (RetrievePendingOperationDetailOperation) operationDetail;

                this.resetCurrentOperation(pendingOpDetailOperation);
                boolean success = this.processResponse(pendingOpDetailOperation, null, "RetrieveUserPendingOperation", true);
                if (success) {
                    PendingOperationDetail pendingOperationDetail = pendingOpDetailOperation.getPendingOperationDetail();

                    // The selection may have changed while the request was in flight. If there is
                    // no selection, no pending operation, or a different id, the detail is dropped
                    // and the listener gets onConfirmed(false).
                    if (this.selectedUser == null || this.selectedUser.getPendingOpType() == PendingOperationType.UNKNOWN
                            || !TextUtils.equals(this.selectedUser.getId(), this.pendingDetailUserId)) {
                        UserAdminListener listener = getUsersAdminListener();
                        if (listener != null)
                            listener.onConfirmed(false);
                    } else {
                        this.selectedUser.setPendingOpDetail(pendingOperationDetail);
                        notifyWorkCompleted("RetrieveUserPendingOperation", null);
                    }
                } else {
                    this.revertToPreviousStatus();
                    notifyWorkError("RetrieveUserPendingOperation", NO_ERROR_CODE, this.getString(R.string.communications_error));
                }
            }
        } else if ("BlockUserOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof BlockUserOperation) {
                BlockUserOperation blockOperation = (BlockUserOperation) operation;

                this.resetCurrentOperation(blockOperation);
                boolean success = this.processResponse(blockOperation, null, "BlockUser", true);
                if (success) {
                    notifyWorkCompleted("BlockUser", null);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00012");

                } else {
                    this.revertToPreviousStatus();
                    notifyWorkError("BlockUser", NO_ERROR_CODE, getString(R.string.communications_error));
                }
            }
        } else if ("UnblockUserOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof UnblockUserOperation) {
                UnblockUserOperation unblockOperation = (UnblockUserOperation) operation;

                resetCurrentOperation(unblockOperation);
                boolean success = processResponse(unblockOperation, null, "UnblockUser", false);
                if (success) {
                    notifyWorkCompleted("UnblockUser", null);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00013");
                } else
                    revertToPreviousStatus();
            }
        }else if ("RetrieveServicesOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof RetrieveServicesOperation) {
                RetrieveServicesOperation servicesOperation = (RetrieveServicesOperation) operation;

                this.resetCurrentOperation(servicesOperation);
                boolean success = this.processResponse(servicesOperation, null, "RetrievingPendingOperationServices", true);
                if (success) {
                    // Only a non-empty list is stored. An empty reply leaves the services null, so
                    // the completion reports null to the listener.
                    ArrayList<Service> services = servicesOperation.getServices();
                    if (services != null && services.size() > 0)
                        this.selectedUser.getPendingOpDetail().setServices(services);

                    this.notifyWorkCompleted("RetrievingPendingOperationServices", null);
                } else {
                    this.revertToPreviousStatus();
                    this.notifyWorkError("RetrievingPendingOperationServices", NO_ERROR_CODE, this.getString(R.string.communications_error));
                }
            }
        } else if ("RemoveUserOperation".equals(processName)){
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof RemoveUserOperation){
                RemoveUserOperation removeOperation = (RemoveUserOperation) operation;

                resetCurrentOperation(removeOperation);
                boolean success = processResponse(removeOperation, null, "RemoveUser", false);
                if (success) {
                    notifyWorkCompleted("RemoveUser", null);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00011");
                }
            }
        } else if ("RetrieveServiceDetailOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof RetrieveServiceDetailOperation) {
                RetrieveServiceDetailOperation detailOperation = (RetrieveServiceDetailOperation) operation;

                this.resetCurrentOperation(detailOperation);
                boolean success = this.processResponse(detailOperation, null, "RetrievingServiceDetail", true);
                if (success) {
                    ArrayList<ServiceDetail> details = detailOperation.getServiceDetails();
                    // As with services, an empty detail list is not stored, and the completion
                    // reports the service unchanged.
                    if (details != null && details.size() > 0)
                        this.service.setDetails(details);

                    this.notifyWorkCompleted("RetrievingServiceDetail", null);
                } else {
                    this.revertToPreviousStatus();
                    this.notifyWorkError("RetrievingServiceDetail", NO_ERROR_CODE, this.getString(R.string.communications_error));
                }
            }
        } else if ("RetrieveServiceCodesOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof RetrieveServiceCodesOperation) {
                RetrieveServiceCodesOperation codesOperation = (RetrieveServiceCodesOperation) operation;

                this.resetCurrentOperation(codesOperation);
                boolean success = this.processResponse(codesOperation, null, "RetrievingServiceCodes", false);
                if (success) {
                    this.serviceCodes = codesOperation.getServiceCodes();
                    this.notifyWorkCompleted("RetrievingServiceCodes", null);
                }
            }
        } else if ("ValidatePendingOpOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof ValidatePendingOpOperation) {
                ValidatePendingOpOperation validateOperation = (ValidatePendingOpOperation) operation;

                this.resetCurrentOperation(validateOperation);
                boolean success = this.processResponse(validateOperation, null, "ValidatingPendingOperation", true);
                if (success) {
                    // The summary is built from the selected user's pending type now, because the
                    // completion in workCompleted refreshes the list and can replace the
                    // selection.
                    this.summary = buildSummaryText();
                    this.summaryResource = this.selectedUser.getPendingOperationTypeSummaryResource();
                    this.notifyWorkCompleted("ValidatingPendingOperation", null);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00006");

                } else {
                    this.revertToPreviousStatus();
                    String message = validateOperation.getErrorMessage();
                    // The server's own error message is shown when present; an empty one falls
                    // back to the generic communications error.
                    this.notifyWorkError("ValidatingPendingOperation", NO_ERROR_CODE, TextUtils.isEmpty(message)? this.getString(R.string.communications_error) : message);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00007");
                }
            }
        } else if ("RejectPendingOpOperation".equals(processName)) {
            JsonResponseBase operation = JsonParserResponse.findHandler(result);
            if (operation instanceof RejectPendingOpOperation) {
                RejectPendingOpOperation cancelOperation = (RejectPendingOpOperation) operation;

                this.resetCurrentOperation(cancelOperation);
                boolean success = this.processResponse(cancelOperation, null, "RejectingPendingOperation", true);
                if (success) {
                    this.summary = buildSummaryText();
                    this.summaryResource = this.selectedUser.getPendingOperationTypeSummaryResource();
                    this.notifyWorkCompleted("RejectingPendingOperation", null);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00006");
                } else {
                    this.revertToPreviousStatus();
                    String message = cancelOperation.getErrorMessage();
                    this.notifyWorkError("RejectingPendingOperation", NO_ERROR_CODE, TextUtils.isEmpty(message)? this.getString(R.string.communications_error) : message);
                    AnalyticsTracing.trackEvent(getToolBox(), "ADMUSR00007");
                }
            }
        }
    }

    /**
     * Public entry point to the service loading chain: the codes first, then the pending services.
     */
    public void startServiceLoad() {
        this.loadServiceCodes();
    }

    /**
     * Drops the cached list, the selection, the service data, the waiting id and the summary. The
     * filter, fromList, pendingMessage, otp and pendingDetailUserId are left unchanged.
     */
    public void resetState() {
        this.users = null;
        this.selectedUser = null;
        this.service = null;
        this.serviceCodes = null;
        this.pendingUsername = null;
        this.summary = null;
        this.summaryResource = null;
    }
    /**
     * After this call getUsersMatchingFilter returns an empty list until a new filter is set.
     */
    public void clearFilter() {
        this.filter = null;
    }
    /**
     * A message queued while no listener was attached is delivered on the next resume and then
     * discarded. The user-not-found error state is reset to idle so the screen does not report it
     * again.
     */
    @Override
    public void resume() {
        super.resume();
        UserAdminListener listener = this.getUsersAdminListener();
        if (listener != null) {
            if (!TextUtils.isEmpty(this.pendingMessage)) {
                listener.onMessage(this.pendingMessage);
                this.pendingMessage = null;
            }
        }
        if (this.isUserNotFoundState())
            this.setStatus(IDLE_STATUS);
    }

    /**
     * With no filter the result is an empty list, not every user. Each criterion that is set must
     * match. SIGNER accepts any signer type except NO_SIGNER. Pending true keeps users whose
     * pending type is not UNKNOWN, and false keeps only UNKNOWN. For example, a filter with SIGNER
     * and pending true keeps a signer who has a pending operation.
     */
    public ArrayList<User> getUsersMatchingFilter() {
        ArrayList<User> filteredUsers = new ArrayList<User>();
        if (this.filter != null) {
            UserStatus status = this.filter.getStatus();
            UserType type = this.filter.getType();
            SignerType signerType = this.filter.getSignerType();

            for (User user : this.users) {
                boolean matchesStatus = true;

                if (status != null && status != user.getUserStatus())
                    matchesStatus = false;

                boolean matchesStatusAndType = matchesStatus;
                if (type != null && type != user.getUserType())
                    matchesStatusAndType = false;
                boolean matchesStatusTypeAndSigner = matchesStatusAndType;
                if (signerType != null && ((signerType == SignerType.NO_SIGNER && signerType != user.getSignerType()) ||
                        (signerType == SignerType.SIGNER && user.getSignerType() == SignerType.NO_SIGNER)))
                    matchesStatusTypeAndSigner = false;

                // Aplicar filtro de operaciones pendientes.
                boolean found = matchesStatusTypeAndSigner;
                if (this.filter.getPending() != null) {
                    if (this.filter.getPending() && user.getPendingOpType() != BaseUserAdminObject.PendingOperationType.UNKNOWN ||
                            !this.filter.getPending() && user.getPendingOpType() == BaseUserAdminObject.PendingOperationType.UNKNOWN) {
                        found = matchesStatusTypeAndSigner;
                    } else {
                        found = false;
                    }
                }

                if (found)
                    filteredUsers.add(user);
            }
        }
        return filteredUsers;
    }
    /**
     * Cached state is cleared before the base stop, so a restarted process loads everything again.
     */
    @Override
    public void stop() {
        this.resetState();
        super.stop();
    }
    /**
     * Details are requested only once for each service, while getDetails is null; otherwise the
     * service is reported directly. With no UserAdminListener attached, nothing happens.
     */
    public void loadServiceDetail() {
        UserAdminListener listener = getUsersAdminListener();
        if (listener != null) {
            if (this.service != null && this.service.getDetails() == null) {
                this.setStatus(10070);
                this.startWork("RetrievingServiceDetail", null);
                this.invokeOperation(new RetrieveServiceDetailOperation(getToolBox(), getCompanyCode(), this.selectedUser.getId(), this.service.getCode()));
            } else {
                listener.onServiceSelected(this.service);
            }
        }

    }

    /**
     * With no cached list, the list is requested and the reply handler does the rest. With a
     * cached list, a waiting id is resolved right away. A miss reports error 201 and skips
     * onUsersLoaded; a hit selects the user before the list is reported.
     */
    public void loadUsers() {
        if (this.users == null) {
            this.setStatus(10010);
            this.startWork("RetrieveUsers", null);
            this.invokeOperation(new RetrieveUsersListOperation(getToolBox(), getCompanyCode()));
        } else {
            UserAdminListener listener = getUsersAdminListener();

            boolean notifyListener = listener != null;

            if (this.pendingUsername != null) {
                User user = findUserById(this.pendingUsername);
                this.pendingUsername = null;
                if (user == null) {
                    notifyListener = false;
                    notifyWorkError("RetrieveUsers", 201, this.getString(R.string.user_not_found_error));
                } else {
                    this.setSelectedUser(user, true);
                }
            }
            if (notifyListener) {
                listener.onUsersLoaded(this.users);
            }
        }
    }

    /**
     * Runs after notifyWorkCompleted and sends each work name to the matching listener callback.
     * With no UserAdminListener attached, none of these steps run, including the reloads and
     * refreshes below.
     */
    @Override
    protected void workCompleted(String processName, Object result) {
        Tools.logWarning("UsersAdminProcess", "Work completed: "+processName);
        UserAdminListener listener = getUsersAdminListener();
        if(listener != null){
            if (processName == "RetrieveUsers") {
                listener.onUsersLoaded(this.users);
            } else if (processName == "RefreshUsers") {
                this.syncSelectedUser();
                listener.onUsersLoaded(this.users);
            } else if (processName == "RetrieveUserPendingOperation") {
                listener.onConfirmed(true);
            } else if (processName == "BlockUser") {
                // The message is queued before the reload, so resume can show it after the new
                // list arrives. Block, unblock and remove each follow with a different listener
                // callback.
                this.users = null;
                this.pendingMessage = getString(R.string.user_blocked_message);
                this.loadUsers();
                listener.onNoResults();
            } else if (processName == "UnblockUser") {
                this.users = null;
                this.pendingMessage = getString(R.string.user_unblocked_message);
                this.loadUsers();
                listener.onProcessStarted();
            } else if (processName == "RetrievingPendingOperationServices") {
                listener.onServicesLoaded(this.selectedUser.getPendingOpDetail().getServices());
            } else if (processName == "RemoveUser") {
                this.users = null;
                this.pendingMessage = this.getString(R.string.user_removed_message);
                this.loadUsers();
                listener.onCancelled();
            } else if (processName == "RetrievingServiceDetail") {
                listener.onServiceSelected(this.service);
            } else if (processName == "RetrievingServiceCodes") {
                this.loadPendingServices(this.serviceCodes);
            } else if (processName == "ValidatingPendingOperation" || processName == "RejectingPendingOperation"){
                // Service data is cleared and the list refreshed, because a validated or rejected
                // operation changes users' pending state on the server.
                this.service = null;
                this.serviceCodes = null;
                this.refreshUsers();
            }
        }
    }
    /**
     * The two codes are combined by the static parseOtp, but only when an OTP child is available;
     * otherwise the result is null.
     */
    public String signData(String firstCode, String secCode){
        String signatureId = null;
        RequestOtpProcess otpProcess = getOtpProcess();
        if(otpProcess != null){
            signatureId = RequestOtpProcess.parseOtp(firstCode, secCode);
        }

        return signatureId;
    }

    @Override
    public int getProcessTitle() {
        return R.string.users_admin_process_title;
    }
    @Override
    public int getProcessResource(){
        return 0;
    }

    /**
     * Criteria read by getUsersMatchingFilter, where a null field means that criterion is not
     * applied.
     */
    public static class UserFilter implements Serializable {

        private UserType type;
        private SignerType signerType;
        /**
         * Three states: null ignores pending operations, true keeps users with one and false keeps
         * users without one.
         */
        private Boolean pending = null;
        private UserStatus status;

        public UserFilter(UserStatus status, UserType type, SignerType signerType, Boolean pending) {
            this.status = status;
            this.type = type;
            this.signerType = signerType;
            this.pending = pending;
        }

        public SignerType getSignerType() {
            return signerType;
        }
        public UserStatus getStatus() {
            return status;
        }
        public UserType getType() {
            return type;
        }
        public Boolean getPending() {
            return pending;
        }
    }
}
