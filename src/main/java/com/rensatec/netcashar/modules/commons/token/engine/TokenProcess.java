package com.rensatec.netcashar.modules.commons.token.engine;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.TokenListResponse;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.commons.token.operations.RequestOtpTokenOperation;
import com.rensatec.netcashar.modules.commons.token.operations.SynchronizeTokenOperation;
import com.rensatec.netcashar.modules.commons.token.operations.ValidateTokenInstallationOperation;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDK;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKFactory;
import com.zenbetra.vinaccess.vintoken.sdk.properties.AndroidVTProperties;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Token Process Manager.
 * <p>
 * This process acts as a facade over the VinToken SDK, providing a simplified API
 * for token management operations including:
 * <ul>
 *   <li>Token registration and activation</li>
 *   <li>OTP generation</li>
 *   <li>Token synchronization</li>
 *   <li>Token deletion</li>
 *   <li>Token listing and management</li>
 * </ul>
 * </p>
 */
public class TokenProcess extends BaseNetCashProcess {

    /**
     * Enumeration of possible token actions.
     * <p>
     * Tracks the current action being performed with the token.
     * </p>
     */
    public enum TokenAction {
        /**
         * Register is the default action that ensureState gives a new state. A failed installation
         * validation deletes the local token only when the action is Register.
         */
        Register,   // Registering a new token
        Delete,     // Deleting an existing token
        Synchronize, // Synchronizing token with server
        Check,      // Checking token status
        GenerateOTP, // Generating OTP from token
        Manage      // Managing token settings
    }

    /**
     * Holds the state of the current token request operation.
     * <p>
     * Used to track the progress and data of token-related operations
     * across multiple async calls.
     * </p>
     */
    public static class TokenRequestState {
        /**
         * RegisterTokenTask reads activationCode, pin and description from this object on its
         * background thread.
         */
        public String activationCode; // Code used to activate/register token
        public String pin;
        public String description;
        public boolean otpRequested;  // Whether OTP has been requested
        public boolean succeeded;     // Whether the operation succeeded
        public String serialNumber;   // Token serial number
        public TokenAction action;    // Current action being performed
    }

    /**
     * The VinToken SDK instance.
     */
    private VinTokenSDK sdk;

    private boolean tokensPresent;
    private TokenSw selectedToken;
    private String pin;
    private String lastOtp;

    private boolean ready;

    /**
     * Null between actions. ensureState recreates it lazily, while beginAction,
     * deleteSelectedToken and synchronizeToken replace it.
     */
    private TokenRequestState currentState;

    /**
     * In seconds. It stays 0 until start() completes with a non-null SDK.
     */
    private long totpTimeIncrement;

    /**
     * Ensures that the current state is initialized.
     * <p>
     * If no state exists, creates a new one with Register action.
     * </p>
     */
    private void ensureState() {
        // The Register default lets the pending setters and getters work before beginAction has
        // been called.
        if (currentState == null) {
            currentState = new TokenRequestState();
            currentState.action = TokenAction.Register;
        }
    }

    /**
     * Gets the token listener from the current process listener.
     *
     * @return The TokenProcessListener instance, or null if not set
     */
    private TokenProcessListener getTokenListener() {
        TokenProcessListener tokenListener = null;
        ProcessListener processListener = listener;

        // Yields null when the listener does not implement TokenProcessListener; every caller
        // checks for null.
        if (processListener instanceof TokenProcessListener) {
            tokenListener = (TokenProcessListener) processListener;
        }

        return tokenListener;
    }

    /**
     * Lists all registered tokens from the SDK.
     * <p>
     * Converts SDK TokenPub objects to TokenSw model objects.
     * </p>
     * @return TokenListResponse containing token list or error information
     */
    public TokenListResponse listTokens() {
        ArrayList<TokenSw> responseList = null;
        // rc 0 means success. An empty token list still gives rc 0 with a null list. -1 means the
        // process is not started or the SDK returned nothing; any other value is the SDK code.
        int rc = 0;
        String rcDesc = null;

        // Check if process is started and SDK is available
        if (isStarted() && sdk != null) {
            // Call SDK to list all tokens (pass null for no filters)
            VTArray array = sdk.listTokens(null);

            if (array != null) {
                if (array.isOk()) {
                    // Successfully retrieved tokens, convert to our model
                    int size = array.size();
                    if (size > 0) {
                        responseList = new ArrayList<>();

                        for (int index = 0; index < size; index++) {
                            Object item = array.get(index);

                            // Entries that are not TokenPub are skipped without any error.
                            if (item instanceof TokenPub) {
                                TokenPub token = (TokenPub) item;
                                TokenSw swItem = new TokenSw(token.serial, token.description, String.valueOf(token.type), AppConfig.appVersion);

                                responseList.add(swItem);
                            }
                        }
                    }
                } else {
                    rc = array.getRc();
                    rcDesc = array.getRcDesc();
                }
            } else {
                rc = -1;
            }
        } else {
            rc = -1;
        }

        return new TokenListResponse(responseList, rc, rcDesc);
    }

    /**
     * Lists all registered software tokens from the SDK.
     * <p>
     * Similar to listTokens() but returns directly the token list
     * without the wrapper response object.
     * </p>
     * @return ArrayList of TokenSw objects, or null if no tokens found
     */
    public ArrayList<TokenSw> listSwTokens() {
        // Returns null both on SDK failure and on an empty list, so callers cannot tell the two
        // apart.
        ArrayList<TokenSw> responseList = null;

        // Check if process is started and SDK is available
        if (isStarted() && sdk != null) {
            // Call SDK to list all tokens
            VTArray array = sdk.listTokens(null);

            if (array != null) {
                if (array.isOk()) {
                    // Successfully retrieved tokens, convert to our model
                    int size = array.size();
                    if (size > 0) {
                        responseList = new ArrayList<>();

                        for (int index = 0; index < size; index++) {
                            Object item = array.get(index);

                            if (item instanceof TokenPub) {
                                TokenPub token = (TokenPub) item;
                                TokenSw swItem = new TokenSw(token.serial, token.description, String.valueOf(token.type), AppConfig.appVersion);
                                responseList.add(swItem);
                            }
                        }
                    }
                }
            }
        }

        return responseList;
    }

    /**
     * Gets the Time-based One-Time Password (TOTP) time increment.
     * <p>
     * This is the time period in seconds for which a TOTP is valid.
     * </p>
     * @return The TOTP time increment in seconds
     */
    public long getTotpTimeIncrement() {
        return totpTimeIncrement;
    }

    /**
     * Gets the token associated with the current session.
     * <p>
     * Retrieves the token serial number from the user configuration
     * and returns the matching TokenSw object.
     * </p>
     * @return The session's TokenSw, or null if not found
     */
    public TokenSw getSessionToken() {
        // Returns null unless there is a busy session with a user configuration.
        Session session = this.getSession();
        if (session == null || !session.isBusy()) {
            return null;
        }

        UserConfiguration userConfiguration = session.getUserConfiguration();
        if (userConfiguration == null) {
            return null;
        }

        String serialNumber = userConfiguration.getTokenSerialNumber();
        // Each lookup lists all tokens through the SDK again.
        return findTokenBySerial(serialNumber);
    }

    /**
     * Starts a new token action operation.
     * <p>
     * Clears any existing state and initializes a new state with
     * the specified action.
     * </p>
     * @param action The token action to begin
     */
    public void beginAction(TokenAction action) {
        // Drops any pending activation code, PIN and description from an earlier action.
        clearCurrentState();

        currentState = new TokenRequestState();
        currentState.action = action;
    }

    /**
     * Checks if the token process is started and ready.
     * <p>
     * Returns false if the process status is 10002 (failed) or 10000.
     * </p>
     * @return true if the process is started, false otherwise
     */
    public boolean isStarted() {
        int status = getStatus();

        // Any status other than these two counts as started. start() sets 10001 on success and
        // 10002 on failure.
        return status != 10002 && status != 10000;
    }

    /**
     * Checks if an OTP has been requested for the current operation.
     * @return true if OTP was requested, false otherwise
     */
    public boolean isOtpRequested() {
        // Calling this creates a Register state if none exists.
        ensureState();
        return currentState.otpRequested;
    }

    /**
     * Starts the token registration process asynchronously.
     * <p>
     * Creates and executes a RegisterTokenTask to register the token
     * using the SDK.
     * </p>
     * @return true if registration task started successfully, false otherwise
     */
    public boolean startRegistration() {
        // Registration starts only after beginAction or a setPending call has created the state.
        // The task reads that same object later, so it must not be reused for another action while
        // the task runs.
        boolean ok = false;

        // Check if SDK and state are available
        if (sdk != null && currentState != null) {
            // Execute the registration task with the SDK and current state
            new RegisterTokenTask(sdk, this).execute(currentState);
            ok = true;
        }

        return ok;
    }

    /**
     * Callback method called when token registration is complete.
     * <p>
     * Updates state with success/failure and, on success, invokes
     * ValidateTokenInstallationOperation to validate the installation
     * with the server.
     * </p>
     * @param succeeded true if registration succeeded
     * @param otp The generated OTP code (if successful) or error message
     * @param serialNumber The registered token's serial number
     */
    public void onRegistrationResult(boolean succeeded, String otp, String serialNumber) {
        // The state may have been cleared while the task was running; validation and notification
        // go ahead without it.
        if (currentState != null) {
            currentState.succeeded = succeeded;
            currentState.serialNumber = serialNumber;
        }

        if (succeeded) {
            // Registration succeeded, now validate installation with server
            startWork("ValidateInstalledToken", null);
            // On success, otp holds the OTP generated right after registration, and the server
            // checks it.
            ValidateTokenInstallationOperation operation = new ValidateTokenInstallationOperation(
                    this.getToolBox(), getCompanyCode(), otp);
            invokeOperation(operation);
        } else {
            // Registration failed, track event and notify listener
            AnalyticsTracing.trackEvent(getToolBox(), "TKSW00002");

            // On failure, the otp argument carries the SDK error description, or null when
            // registration threw or returned nothing.
            TokenProcessListener listener = getTokenListener();
            if (listener != null) {
                listener.onInstallationResult(succeeded, otp);
            }
        }
    }

    /**
     * Requests a new OTP from the server.
     * <p>
     * Sets the OTP requested flag, starts the RequestOTP work,
     * and invokes RequestOtpTokenOperation to communicate with the server.
     * </p>
     */
    public void requestOtp() {
        ensureState();
        // Stays true until the state is cleared or replaced. If no state existed, a Register state
        // is created first.
        currentState.otpRequested = true;

        startWork("RequestOTP", null);

        String companyCode = getCompanyCode();
        RequestOtpTokenOperation operation = new RequestOtpTokenOperation(this.getToolBox(), companyCode);

        invokeOperation(operation);
    }

    /**
     * Clears the current state, resetting it to null.
     */
    public void clearCurrentState() {
        currentState = null;
    }

    /**
     * Resets the current state.
     * <p>
     * Alias for clearCurrentState() provided for API convenience.
     * </p>
     */
    public void resetState() {
        clearCurrentState();
    }

    /**
     * Sets the ready state of the token process.
     * @param ready true if the process is ready for use, false otherwise
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Deletes the currently selected token.
     * <p>
     * Initializes a new Delete state, validates that a token is selected,
     * and deletes it via the SDK.
     * </p>
     * @return true if the token was successfully deleted, false otherwise
     */
    public boolean deleteSelectedToken() {

        // Initialize a new state for deletion operation
        currentState = new TokenRequestState();
        // Replaces any current state directly, so pending registration data is lost.
        currentState.action = TokenAction.Delete;

        // Check if a token is selected
        boolean succeeded = false;
        if (this.selectedToken != null) {
            if (sdk != null) {
                // Get the serial number of the selected token
                String serialNumber = this.selectedToken.getSerialNumber();
                currentState.serialNumber = serialNumber;

                // An empty serial fails without calling the SDK.
                if (!TextUtils.isEmpty(serialNumber)) {
                    // Delete the token using the SDK
                    VTRC rc = sdk.deleteToken(serialNumber);

                    if (rc != null && rc.isOk()) {
                        succeeded = true;
                    }
                }
            }
        }

        currentState.succeeded = succeeded;

        return succeeded;
    }

    /**
     * Sets the pending description for a token being registered.
     * @param description The description text to associate with the token
     */
    public void setPendingDescription(String description) {
        ensureState();
        currentState.description = description;
    }

    /**
     * Sets the pending PIN for token registration.
     * @param pin The PIN to use for token registration
     */
    public void setPendingPin(String pin) {
        ensureState();
        currentState.pin = pin;
    }

    /**
     * Finds a token by its serial number.
     * <p>
     * Iterates through the token list to find a token with matching serial number.
     * </p>
     * @param serialNumber The serial number to search for
     * @return The TokenSw with matching serial number, or null if not found
     */
    public TokenSw findTokenBySerial(String serialNumber) {
        // Get the current list of tokens
        TokenListResponse response = listTokens();

        // Returns null for an empty serial, but only after listing the tokens. It also returns
        // null when listing fails.
        if (response == null || !response.isOk() || TextUtils.isEmpty(serialNumber)) {
            return null;
        }

        ArrayList<TokenSw> tokenList = response.getTokenList();
        // Search for token with matching serial number
        TokenSw token = null;
        if (tokenList != null && tokenList.size() > 0) {
            // Stops at the first match, so if a serial were duplicated the earlier entry would be
            // returned.
            for (int idx = 0; idx < tokenList.size() && token == null; idx++) {
                TokenSw t = tokenList.get(idx);

                if (serialNumber.equals(t.getSerialNumber())) {
                    token = t;
                }
            }
        }

        return token;
    }

    /**
     * Sets the pending activation code for token registration.
     * @param activationCode The activation code to use for token registration
     */
    public void setPendingActivationCode(String activationCode) {
        ensureState();
        currentState.activationCode = activationCode;
    }

    /**
     * Sets the PIN for token operations.
     * @param pin The PIN to use for token operations
     */
    public void setPin(String pin) {
        // Kept apart from currentState.pin; only generateCurrentOtp uses it.
        this.pin = pin;
    }

    /**
     * Generates a new OTP from the currently selected token.
     * <p>
     * Validates that a token is selected and PIN is set, then generates
     * an OTP using the SDK.
     * </p>
     * @return The generated OTP string, or null if generation failed
     */
    public String generateCurrentOtp() {
        // Check prerequisites: SDK, selected token, and PIN
        if (sdk == null || selectedToken == null || TextUtils.isEmpty(this.pin)) {
            return null;
        }

        String otp = null;
        String serialNumber = selectedToken.getSerialNumber();

        // Generate OTP using SDK
        VTOtp object = sdk.genOtp(serialNumber, this.pin, null);

        // Null when the SDK call fails or returns nothing.
        if (object != null && object.isOk()) {
            otp = object.getOtp();

            // Remember the OTP when it has changed
            if (lastOtp == null || !lastOtp.equals(otp)) {
                lastOtp = otp;
            }
        }

        return otp;
    }

    /**
     * Selects a token for operations.
     * <p>
     * Sets the selected token and clears any cached OTP.
     * </p>
     * @param token The TokenSw to select
     */
    public void selectToken(TokenSw token) {
        selectedToken = token;
        lastOtp = null; // Clear cached OTP when selecting new token
    }

    /**
     * Gets the currently selected token.
     * @return The selected TokenSw, or null if none is selected
     */
    public TokenSw getSelectedToken() {
        return selectedToken;
    }

    /**
     * Synchronizes the selected token with the server.
     * <p>
     * Generates an OTP using the provided PIN, then starts the
     * SynchronizeToken work and invokes SynchronizeTokenOperation.
     * </p>
     * @param generatorKey The PIN used to generate the OTP for synchronization
     */
    public void synchronizeToken(String generatorKey) {
        // Replaces any current state. With no selected token, nothing else happens: no work starts
        // and no listener is called.
        this.currentState = new TokenRequestState();
        this.currentState.action = TokenAction.Synchronize;

        TokenSw tokenSw = this.selectedToken;

        if (tokenSw != null) {
            String serialNumber = tokenSw.getSerialNumber();
            // Generate OTP for synchronization
            String otp = this.generateOtpForSerial(serialNumber, generatorKey);

            // otp may be null when generation fails. The operation is still sent, and its body
            // then carries "null".
            TokenRequestState state = this.currentState;
            state.serialNumber = serialNumber;
            state.pin = generatorKey;

            // Start synchronization work and invoke operation
            this.startWork("SynchronizeToken", null);
            SynchronizeTokenOperation operation = new SynchronizeTokenOperation(this.getToolBox(), getCompanyCode(), otp);
            this.invokeOperation(operation);
        }
    }

    /**
     * Generates an OTP for a specific token serial number.
     * <p>
     * Validates serial number and PIN are provided, then generates
     * an OTP using the SDK.
     * </p>
     * @param serial The serial number of the token
     * @param pin The PIN for the token
     * @return The generated OTP string, or null if generation failed
     */
    public String generateOtpForSerial(String serial, String pin) {
        // Check prerequisites: SDK, serial, and PIN
        if (sdk == null || TextUtils.isEmpty(serial) || TextUtils.isEmpty(pin)) {
            // With an empty serial or PIN the SDK is never called.
            return null;
        }

        String otp = null;

        // Generate OTP using SDK
        VTOtp object = sdk.genOtp(serial, pin, null);

        if (object != null && object.isOk()) {
            otp = object.getOtp();
        }

        return otp;
    }

    /**
     * Gets the remaining time in seconds before the current OTP expires.
     * <p>
     * Calculates based on the TOTP time increment and current system time.
     * </p>
     * @return Seconds remaining until OTP expires
     */
    public long getRemainingOtpSeconds() {
        // Requires start() to have set a positive increment; with 0, the modulo throws
        // ArithmeticException.
        long now = System.currentTimeMillis(); // current time in milliseconds
        long ip = totpTimeIncrement * 1000l;   // increment converted to milliseconds
        // Example: an increment of 30 gives ip 30000. If now % 30000 is 12345, the result is
        // (30000 - 12345) / 1000 = 17. Integer division makes the range 0 to the increment.
        return (ip - now % ip) / 1000l;        // seconds remaining in the period
    }

    /**
     * Sets the description for the selected token.
     * <p>
     * Updates the token's description locally via the SDK.
     * </p>
     * @param description The new description for the token
     */
    public void setTokenDescription(String description) {
        // With no selected token, an empty description, an empty serial or no SDK, the call does
        // nothing. The SDK result is ignored.
        if (this.selectedToken != null && !TextUtils.isEmpty(description)) {
            String serialNumber = this.selectedToken.getSerialNumber();

            if (!TextUtils.isEmpty(serialNumber)) {
                // Update token description using SDK
                if (sdk != null) {
                    sdk.setTokenDesc(serialNumber, description);
                }
            }
        }
    }

    /**
     * Gets the current token request state.
     * @return TokenRequestState object, or null if no operation in progress
     */
    public TokenRequestState getCurrentState() {
        return currentState;
    }

    /**
     * Handles server responses for token operations.
     * <p>
     * Processes responses from:
     * <ul>
     *   <li>RequestOTPTokenOperation - OTP request response</li>
     *   <li>ValidateTokenInstallationOperation - Installation validation response</li>
     *   <li>SynchronizeTokenOperation - Synchronization response</li>
     * </ul>
     * </p>
     * @param operName Operation name
     * @param response Response object
     */
    @Override
    protected void onNotificationPosted(String operName, Object response) {
        // Handle RequestOTPTokenOperation response
        if ("RequestOTPTokenOperation".equals(operName)) {
            RequestOtpTokenOperation operation = null;
            // A response that does not map to the expected operation type is ignored without any
            // notification.
            JsonResponseBase responseBase = JsonParserResponse.findHandler(response);

            if (responseBase instanceof RequestOtpTokenOperation) {
                operation = (RequestOtpTokenOperation) responseBase;
            } else {
                operation = null;
            }

            if (operation != null) {
                resetCurrentOperation(operation);

                boolean okay = processResponse(operation, null, "RequestOTP", true);

                if (okay) {
                    notifyWorkCompleted("RequestOTP", null);
                } else {
                    revertToPreviousStatus();

                    String opError = operation.getError();
                    // Work errors default to 200; server error "GU1701" maps to 202.
                    int error = 200;

                    if ("GU1701".equals(opError)) {
                        error = 202;
                    }

                    notifyWorkError("RequestOTP", error, opError);
                }
            }
        }
        // Handle ValidateTokenInstallationOperation response
        else if ("ValidateTokenInstallationOperation".equals(operName)) {
            ValidateTokenInstallationOperation operation = null;
            JsonResponseBase responseBase = JsonParserResponse.findHandler(response);

            if (responseBase instanceof ValidateTokenInstallationOperation) {
                operation = (ValidateTokenInstallationOperation) responseBase;
            } else {
                operation = null;
            }

            if (operation != null) {
                resetCurrentOperation(operation);

                boolean okay = processResponse(operation, null, "ValidateInstalledToken", true);
                // Captured here so the failure branch can still read the action and serial after
                // clearCurrentState.
                TokenRequestState state = currentState;

                if (okay) {
                    notifyWorkCompleted("ValidateInstalledToken", null);

                    // Track successful installation
                    AnalyticsTracing.trackEvent(this.getToolBox(), "TKSW00001");

                    // Installation validated, retrieve user configuration
                    LoginProcess loginProcess = (LoginProcess) getProcess("LoginProcess");

                    if (loginProcess != null) {
                        loginProcess.retrieveUserConfiguration();
                    }
                } else {
                    // Installation validation failed, clean up token
                    if (state != null && state.action == TokenAction.Register) {
                        // Only a token registered in this flow is removed, so a token the server
                        // rejected is not left on the device.
                        sdk.deleteToken(state.serialNumber);
                    }

                    clearCurrentState();
                    revertToPreviousStatus();

                    String opError = operation.getError();
                    // Validation failures always report 200 together with the operation's error.
                    int error = 200;

                    notifyWorkError("ValidateInstalledToken", error, opError);
                    // Track installation failure
                    AnalyticsTracing.trackEvent(this.getToolBox(), "TKSW00002");
                }
            }
        }
        // Handle SynchronizeTokenOperation response
        else if ("SynchronizeTokenOperation".equals(operName)) {
            SynchronizeTokenOperation operation = null;
            JsonResponseBase responseBase = JsonParserResponse.findHandler(response);

            if (responseBase instanceof SynchronizeTokenOperation) {
                operation = (SynchronizeTokenOperation) responseBase;
            } else {
                operation = null;
            }

            if (operation != null) {
                resetCurrentOperation(operation);

                boolean okay = processResponse(operation, null, "SynchronizeToken", false);

                // On failure no work error is posted and the status is not reverted. The outcome
                // is kept only in state.succeeded.
                if (okay) {
                    notifyWorkCompleted("SynchronizeToken", null);
                }

                TokenRequestState state = currentState;

                // The state may already have been cleared at this point, so it is checked for
                // null.
                if (state != null) {
                    state.succeeded = okay;
                }
            }
        }
    }

    /**
     * Gets the pending description for token registration.
     * @return The pending description string
     */
    public String getPendingDescription() {
        ensureState();
        return currentState.description;
    }

    /**
     * Gets the pending activation code for token registration.
     * @return The pending activation code string
     */
    public String getPendingActivationCode() {
        ensureState();
        return currentState.activationCode;
    }

    /**
     * Starts the Token process and initializes the VinToken SDK.
     * <p>
     * Performs the following initialization steps:
     * <ol>
     *   <li>Loads SDK configuration based on session mode (production/non-production)</li>
     *   <li>Initializes the VinToken SDK instance</li>
     *   <li>Loads existing tokens</li>
     *   <li>Checks if tokens are present and sets ready state</li>
     *   <li>Reads the TOTP time increment from SDK properties</li>
     * </ol>
     * </p>
     * @param toolbox AppComponents instance providing context and utilities
     */
    @Override
    public void start(AppComponents toolbox) {

        // The base start runs first; the flags below are reset on every start.
        super.start(toolbox);

        tokensPresent = false;
        ready = false;

        try {
            // Select configuration resource based on session mode
            int resourceId = AppConfig.sessionMode == 0 ?
                    R.xml.init_production :
                    R.xml.init_non_production;

            // Load SDK configuration properties
            AndroidVTProperties properties = new AndroidVTProperties(resourceId, this.getNetCashApplication());

            // Initialize the VinToken SDK
            sdk = VinTokenSDKFactory.getInstance(properties, this.getNetCashApplication());

            // Status has to become 10001 before listTokens runs, because listTokens returns rc -1
            // unless isStarted().
            if (sdk != null) {
                // SDK initialized successfully
                setStatus(IDLE_STATUS);

                // Load existing tokens and check if any are present
                TokenListResponse response = listTokens();
                boolean tokens = false;

                if (response != null && response.isOk()) {
                    ArrayList<TokenSw> tokenList = response.getTokenList();

                    if (tokenList != null) {
                        tokens = tokenList.size() > 0;
                    }
                }

                if (tokens) {
                    tokensPresent = true;
                    ready = true;
                }

                // Double-check tokens presence from session if needed
                Session session = null;

                // When the SDK lists no tokens or fails, the flag saved in the session decides
                // both tokensPresent and ready.
                if (!tokensPresent && toolbox != null) {
                    session = toolbox.getSession();

                    if (session != null) {
                        tokensPresent = session.loadBoolean(toolbox.getApplication(), "TokenProcess", false);
                        ready = tokensPresent;
                    }
                }

                // Read TOTP time increment from SDK properties
                Properties cfg = properties.toProperties();
                // Falls back to 30 seconds when the key is missing or its value is not a number.
                // Example: a value of "60" gives 60.
                boolean defaultInc = true;

                if (cfg != null && cfg.containsKey("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.TimeIncrement")) {
                    String value = cfg.getProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.TimeIncrement");

                    // Parse the TOTP time increment from the configuration
                    try {
                        Long increment = Long.parseLong(value);

                        if (increment != null) {
                            totpTimeIncrement = increment;
                            defaultInc = false;
                        }
                    } catch (NumberFormatException nfe) {
                        defaultInc = true;
                    }
                }

                // Use default increment of 30 seconds if not configured or invalid
                if (defaultInc) {
                    totpTimeIncrement = 30l;
                }
            } else {
                // Failed to initialize SDK
                setStatus(ERROR_STATUS);
            }
        } catch (Throwable ex) {
            // Any error during initialization marks the process failed, even if sdk was already
            // assigned.
            Tools.logError("TokenProcess", ex);
            setStatus(ERROR_STATUS);
        }
    }

    /**
     * Stops the Token process and clears the current state.
     * @see BaseNetCashProcess#stop()
     */
    @Override
    public void stop() {
        // The state is cleared before the base class stops.
        clearCurrentState();

        super.stop();
    }

    /**
     * Gets the process resource ID.
     * @return 0, indicating no process-specific resource
     */
    @Override
    public int getProcessResource() {
        return 0;
    }

    /**
     * Gets the process title resource ID.
     * @return 0, indicating no process-specific title
     */
    @Override
    public int getProcessTitle() {
        return 0;
    }

    /**
     * Handles completion of token-specific work operations.
     * <p>
     * Called when work completes successfully:
     * <ul>
     *   <li>RequestOTP - Notifies listener of OTP request completion</li>
     *   <li>ValidateInstalledToken - Token installation validated successfully</li>
     *   <li>SynchronizeToken - Token synchronization complete</li>
     * </ul>
     * </p>
     * @param workName Name of the completed work
     * @param data Additional data (if any)
     */
    @Override
    protected void workCompleted(String workName, Object data) {

        if ("RequestOTP".equals(workName)) {
            // OTP request completed, notify listener
            TokenProcessListener listener = getTokenListener();
            if (listener != null) {
                listener.onOtpRequestCompleted();
            }
        } else if ("ValidateInstalledToken".equals(workName)) {
            // Token installation validated successfully
            clearCurrentState();

            // The state was cleared before the listener call, so a listener that begins a new
            // action keeps its new state.
            TokenProcessListener listener = getTokenListener();
            if (listener != null) {
                listener.onInstallationResult(true, null);

                // Update tokens present flag if needed
                if (!tokensPresent) {
                    // tokensPresent is updated only when a token listener is attached.
                    tokensPresent = true;
                    Session session = getSession();
                    if (session != null) {
                        session.saveBoolean(getToolBox().getApplication(), "TokenProcess", true);
                    }
                }
            }
        } else if ("SynchronizeToken".equals(workName)) {
            // Token synchronization complete
            clearCurrentState();

            // The state is cleared first, so state.succeeded set later in onNotificationPosted
            // finds no state.
            TokenProcessListener listener = getTokenListener();
            if (listener != null) {
                listener.onSynchronizationCompleted();
            }
        }
    }

    /**
     * AsyncTask for registering a new token using the SDK.
     * <p>
     * Executes token registration in the background to avoid blocking
     * the UI thread.
     * </p>
     */
    private class RegisterTokenTask extends AsyncTask<TokenRequestState, Void, VTToken> {

        private VinTokenSDK sdk = null;
        private TokenProcess tokenProcess;
        private String generatedOtp;

        /**
         * Creates a new RegisterTokenTask.
         * @param sdk The VinTokenSDK instance
         * @param tokenProcess The TokenProcess instance that receives the result
         */
        public RegisterTokenTask(VinTokenSDK sdk, TokenProcess tokenProcess) {
            super();
            this.sdk = sdk;
            this.tokenProcess = tokenProcess;
        }

        /**
         * Executes token registration in background thread.
         * <p>
         * Calls the SDK to register the token with the activation code and PIN,
         * then sets the token description and generates an OTP for validation.
         * </p>
         * @param params Token request state parameters
         * @return VTToken registration result
         */
        @Override
        protected VTToken doInBackground(TokenRequestState... params) {
            VTToken token = null;
            // Reset on each run, so a failed run never reports an OTP from an earlier one.
            generatedOtp = null;

            // Check for valid parameters and SDK
            if (params != null && params.length > 0 && this.sdk != null) {
                // This is the process's own state object, read here off the UI thread.
                TokenRequestState state = params[0];
                String activationCode = state.activationCode;
                String pin = state.pin;
                String description = state.description;

                try {
                    // Register token with SDK
                    token = this.sdk.registerToken(activationCode, pin);

                    if (token != null && token.isOk()) {
                        String serial = token.serial;

                        // Set token description
                        token = this.sdk.setTokenDesc(serial, description);

                        // token now holds the setTokenDesc result. If setting the description
                        // fails, onPostExecute reports failure even though registerToken
                        // succeeded.
                        if (token != null && token.isOk()) {
                            // Generate OTP for validation with the enclosing process
                            String otp = TokenProcess.this.generateOtpForSerial(serial, pin);
                            this.generatedOtp = otp;
                        }
                    }
                } catch (Throwable ex) {
                    // After an exception, token keeps its last assigned value; it is null if
                    // registerToken itself threw.
                    Tools.logError("TokenProcess", ex);
                }
            }

            return token;
        }

        /**
         * Called on UI thread after registration completes.
         * <p>
         * Notifies the TokenProcess of the registration result.
         * </p>
         * @param token The registration result (null if exception occurred)
         */
        @Override
        protected void onPostExecute(VTToken token) {
            // Notify the TokenProcess of the registration result
            if (tokenProcess != null) {
                boolean succeeded = false;
                String serial = null;
                String message = null;

                // A null token reports failure with a null serial and a null message.
                if (token != null && token.isOk()) {
                    succeeded = true;
                    serial = token.serial;
                    message = this.generatedOtp;
                } else if (token != null) {
                    serial = token.serial;
                    message = token.getRcDesc();
                }

                tokenProcess.onRegistrationResult(succeeded, message, serial);
            }
        }
    }
}
