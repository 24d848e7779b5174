/*
 * Runs the forgot-password flow as a chain of server operations. Each step is started by a public
 * method that checks its input and reports failures through notifyWorkError with a numeric code.
 * Responses arrive in onNotificationPosted, which stores what later steps need (ticket,
 * second-factor flag, masked email, phone) and reports success through notifyWorkCompleted.
 * workCompleted then sets a status from 10010 to 10014 and calls the matching
 * ForgotPasswordListener method. Every later operation sends the company, username and ticket
 * stored by earlier responses, so the steps rely on validateUser having succeeded first.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.BaseForgotPasswordXmlOperation;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.ChangePasswordXmlOperation;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.InitForgotPasswordXmlOperation;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.RequestSmsOperation;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.UserTicketOperation;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.ValidateCredentialsXmlOperation;
import com.rensatec.netcashar.modules.public_area.forgot_password.operation.ValidateSmsOperation;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;

import app.response.DocumentParserResponse;
import app.xml.ResponseHandler;

import java.util.ArrayList;
import java.util.Locale;

public class ForgotPasswordProcess extends BaseNetCashProcess {

    /**
     * Set together by validateUser, upper-cased and trimmed, and sent with every later operation.
     */
    private String username = null;
    private String companies = null;
    /**
     * Cleared when the init response arrives and replaced by each successful response, so every
     * operation carries the most recent ticket.
     */
    private String userTicket;
    /**
     * Read from the ticket-check response; in validateCredentials it decides whether the security
     * code or the challenge is the mandatory field.
     */
    private boolean secondFactorRequired;
    /**
     * Holds the challenge value returned with the user ticket.
     */
    private String maskedEmail;
    /**
     * Set after credentials validate; while it is null, requestSms cancels instead of sending.
     */
    private String phone;

    public ForgotPasswordProcess() {
        super();
        id = "ForgotPasswordProcess";
    }

    /**
     * Accepts only codes that parse as a long and have at least 8 characters. For example,
     * "12345678" passes, "1234567" fails the length check and "1234567A" throws and fails. A null
     * code also makes parseLong throw a NumberFormatException, so it is rejected before TextUtils
     * is reached.
     */
    public boolean isValidCompany(String companycode) {
        boolean isValid = true;
        try {
            Long.parseLong(companycode);
            if (TextUtils.isEmpty(companycode) || companycode.length() < 8) {
                isValid = false;
            }
        } catch (NumberFormatException nfEx) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Yields null when either the token or the process registered as TokenProcess is absent;
     * otherwise it returns the one-time code generated for the token's serial with the given PIN.
     */
    private String getTokenValue(TokenSw token, String pin) {
        String tokenValue = null;
        TokenProcess tokenProcess = (TokenProcess) getProcess("TokenProcess");
        if (tokenProcess != null && token != null) {
            tokenValue = tokenProcess.generateOtpForSerial(token.getSerialNumber(), pin);
        }
        return tokenValue;
    }

    /**
     * Resets the status to idle first, clearing whatever an earlier step left. Company errors
     * (2202) are checked before username errors (2201). On success only the init operation is
     * sent; the ticket check is chained from its response.
     */
    public void validateUser(String company_code, String user_code) {
        setStatus(IDLE_STATUS);
        startWork("UserValidation", null);
        if (isValidCompany(company_code)) {
            if (isNotEmpty(user_code)) {
                companies = company_code.toUpperCase(Locale.getDefault()).trim();
                username = user_code.toUpperCase(Locale.ROOT).trim();
                doInvokeOperation(new InitForgotPasswordXmlOperation(getToolBox()));
            } else {
                notifyWorkError("UserValidation", 2201, getString(R.string.login_data_username_error));
            }
        } else {
            notifyWorkError("UserValidation", 2202, getString(R.string.login_data_company_error));
        }
    }

    /**
     * The mandatory field depends on secondFactorRequired: when true an empty securityCode fails
     * with 2204, and when false an empty challenge fails with 2206. An empty PIN then fails with
     * 2203, with a message that depends on whether a software token was chosen.
     */
    public void validateCredentials(String tokenPin, String securityCode, String challenge, TokenSw token) {
        startWork("CredentialsValidation", null);
        if (isSecondFactorRequired() && TextUtils.isEmpty(securityCode)) {
            notifyWorkError("CredentialsValidation", 2204, getString(R.string.must_fill_otp));
        } else if (!isSecondFactorRequired() && TextUtils.isEmpty(challenge)) {
            notifyWorkError("CredentialsValidation", 2206, getString(R.string.must_fill_otp));
        } else {
            if (TextUtils.isEmpty(tokenPin)) {
                if (token == null)
                    notifyWorkError("CredentialsValidation", 2203, getString(R.string.must_fill_security_code));
                else
                    notifyWorkError("CredentialsValidation", 2203, getString(R.string.pin_empty_error));
            } else {
                // with a software token the entered PIN is turned into the token's one-time code
                if (token != null) {
                    tokenPin = getTokenValue(token, tokenPin);
                }
                // Both codes are upper-cased before sending; the PIN or generated token code is
                // sent as is.
                challenge = Tools.toUpperCaseLocale(challenge);
                securityCode = Tools.toUpperCaseLocale(securityCode);
                doInvokeOperation(new ValidateCredentialsXmlOperation(getToolBox(), companies, username, securityCode, challenge, tokenPin, userTicket));
            }
        }
    }

    /**
     * Without a phone from credential validation, the RequestSMS work is cancelled rather than
     * reported as an error.
     */
    public void requestSms() {
        startWork("RequestSMS", null);
        if (phone != null) {
            doInvokeOperation(new RequestSmsOperation(getToolBox(), companies, username, phone, userTicket));
        } else {
            cancel("RequestSMS");
        }
    }

    /**
     * An empty code fails locally with 2207; anything else goes to the server unchanged, with no
     * upper-casing.
     */
    public void validateSms(String sms) {
        startWork("ValidateSMS", null);
        if (TextUtils.isEmpty(sms)) {
            notifyWorkError("ValidateSMS", 2207, getString(R.string.sms_empty_error));
        } else {
            doInvokeOperation(new ValidateSmsOperation(getToolBox(), companies, username, sms, userTicket));
        }
    }

    /**
     * The match ignores case and the password is then upper-cased, so "abc" confirmed as "ABC"
     * passes and "ABC" is what gets sent.
     */
    public void changePassword(String password, String passwordConfirmation) {
        startWork("ChangePassword", null);
        // A null passwordConfirmation fails equalsIgnoreCase and is reported as a mismatch.
        if (TextUtils.isEmpty(password)) {
            notifyWorkError("ChangePassword", 2208, getString(R.string.login_error_empty_password));
        } else if (!(password.equalsIgnoreCase(passwordConfirmation))) {
            notifyWorkError("ChangePassword", 2209, getString(R.string.password_dont_match_error));
        } else {
            password = password.toUpperCase(Locale.ROOT);
            doInvokeOperation(new ChangePasswordXmlOperation(getToolBox(), companies, username, password, userTicket));
        }
    }

    /**
     * Returns null when the attached listener is only a plain ProcessListener. In that case
     * workCompleted skips both the status change and the callback.
     */
    private ForgotPasswordListener getListener() {
        ProcessListener listener = this.listener;
        if (listener instanceof ForgotPasswordListener) {
            return (ForgotPasswordListener) listener;
        } else {
            return null;
        }
    }

    /**
     * True once workCompleted has set the status to 10012 (SMS requested) or 10014 (password
     * changed).
     */
    public  boolean isFlowFinished() {
        int pStatus = getStatus();
        return pStatus == 10012 || pStatus == 10014 || pStatus == 10014 ;
    }

    public synchronized void attachListener(ForgotPasswordListener listener) {
        super.attachToListener(listener);
    }

    @Override
    protected void onNotificationPosted(String notification, Object object) {
        boolean isDone = false;
        BaseForgotPasswordXmlOperation operationResponse = null;
        // Each branch follows the same pattern: find the parsed handler in the notification
        // object, and treat a missing handler or hasError() as failure. On failure it reports the
        // operation's own message, or the generic communications error when no handler was found.
        if (InitForgotPasswordXmlOperation.NOTIFICATION_NAME.equals(notification)) {
            // Cleared so that a failed init leaves no ticket from an earlier attempt.
            userTicket = null;
            ResponseHandler handler = DocumentParserResponse.findHandler(object);
            if (handler instanceof InitForgotPasswordXmlOperation) {
                operationResponse = (InitForgotPasswordXmlOperation) handler;
                isDone = !operationResponse.hasError();
                if (isDone) {
                    userTicket = operationResponse.getUserTicket();
                    // user validation goes on with the ticket check
                    doInvokeOperation(new UserTicketOperation(getToolBox(), companies, username, userTicket));
                }
            }
            if (!isDone) {
                // Both init failures and ticket-check failures report code 2200 under
                // UserValidation, so the caller sees a single step.
                notifyWorkError("UserValidation", 2200, operationResponse != null ? operationResponse.getErrorMessage() : getString(R.string.communications_error));
            }
        } else if (UserTicketOperation.NOTIFICATION_NAME.equals(notification)) {
            ResponseHandler handler = DocumentParserResponse.findHandler(object);
            if (handler instanceof UserTicketOperation) {
                operationResponse = (UserTicketOperation) handler;
                isDone = !operationResponse.hasError();
                if (isDone) {
                    userTicket = operationResponse.getUserTicket();
                    // Both values are stored before notifyWorkCompleted, so the listener can
                    // already read them in onUserValidated.
                    secondFactorRequired = ((UserTicketOperation) operationResponse).isPasswordRequired();
                    maskedEmail = ((UserTicketOperation) operationResponse).getChallenge();
                    notifyWorkCompleted("UserValidation", null);
                }
            }
            if (!isDone) {
                notifyWorkError("UserValidation", 2200, operationResponse != null ? operationResponse.getErrorMessage() : getString(R.string.communications_error));
            }
        } else if (ValidateCredentialsXmlOperation.NOTIFICATION_NAME.equals(notification)) {
            ResponseHandler handler = DocumentParserResponse.findHandler(object);
            if (handler instanceof ValidateCredentialsXmlOperation) {
                operationResponse = (ValidateCredentialsXmlOperation) handler;
                isDone = !operationResponse.hasError();
                if (isDone) {
                    userTicket = operationResponse.getUserTicket();
                    // Stored before completion, so requestSms and getPhone see it once
                    // onCredentialsValidated fires.
                    phone = ((ValidateCredentialsXmlOperation) operationResponse).getPhone();
                    notifyWorkCompleted("CredentialsValidation", null);
                }
            }
            if (!isDone) {
                notifyWorkError("CredentialsValidation", 2205, operationResponse != null ? operationResponse.getErrorMessage() : getString(R.string.communications_error));
            }
        } else if (RequestSmsOperation.NOTIFICATION_NAME.equals(notification)) {
            ResponseHandler handler = DocumentParserResponse.findHandler(object);
            if (handler instanceof RequestSmsOperation) {
                operationResponse = (RequestSmsOperation) handler;
                isDone = !operationResponse.hasError();
                if (isDone) {
                    userTicket = operationResponse.getUserTicket();
                    notifyWorkCompleted("RequestSMS", null);
                }
            }
            if (!isDone) {
                // RequestSMS and ValidateSMS failures share code 2210; only the work id tells them
                // apart.
                notifyWorkError("RequestSMS", 2210, operationResponse != null ? operationResponse.getErrorMessage() : getString(R.string.communications_error));
            }
        } else if (ValidateSmsOperation.NOTIFICATION_NAME.equals(notification)) {
            ResponseHandler handler = DocumentParserResponse.findHandler(object);
            if (handler instanceof ValidateSmsOperation) {
                operationResponse = (ValidateSmsOperation) handler;
                isDone = !operationResponse.hasError();
                if (isDone) {
                    userTicket = operationResponse.getUserTicket();
                    notifyWorkCompleted("ValidateSMS", null);
                }
            }
            if (!isDone) {
                notifyWorkError("ValidateSMS", 2210, operationResponse != null ? operationResponse.getErrorMessage() : getString(R.string.communications_error));
            }
        } else if (ChangePasswordXmlOperation.NOTIFICATION_NAME.equals(notification)) {
            ResponseHandler handler = DocumentParserResponse.findHandler(object);
            if (handler instanceof ChangePasswordXmlOperation) {
                operationResponse = (ChangePasswordXmlOperation) handler;
                isDone = !operationResponse.hasError();
                if (isDone) {
                    userTicket = operationResponse.getUserTicket();
                    notifyWorkCompleted("ChangePassword", null);
                }
            }
            if (!isDone) {
                notifyWorkError("ChangePassword", 2211, operationResponse != null ? operationResponse.getErrorMessage() : getString(R.string.communications_error));
            }
        }
    }

    @Override
    protected void workCompleted(String workId, Object result) {
        // The status changes only when a ForgotPasswordListener is attached. Each step sets its
        // status before its callback, so the callback already sees the new status.
        ForgotPasswordListener listener = getListener();
        if (listener != null) {
            if ("UserValidation".equals(workId)) {
                setStatus(10010);
                listener.onUserValidated();
            } else if ("CredentialsValidation".equals(workId)) {
                setStatus(10011);
                listener.onCredentialsValidated();
            } else if ("RequestSMS".equals(workId)) {
                setStatus(10012);
                listener.onSmsRequested();
            } else if ("ValidateSMS".equals(workId)) {
                setStatus(10013);
                listener.onSmsValidated();
            } else if ("ChangePassword".equals(workId)) {
                setStatus(10014);
                listener.onPasswordChanged();
                // The analytics event is sent only after the listener has been told of the change.
                AnalyticsTracing.trackEvent(getToolBox(), "LOGIN00004");
            }
        }
    }

    @Override
    public void resume() {
        // Resuming returns to idle, dropping the status of whichever step last completed.
        setStatus(IDLE_STATUS);
    }


    @Override
    public void start(AppComponents components) {
        super.start(components);
        // Runs after super.start, so a freshly started process begins idle.
        resume();
    }

    public boolean isSecondFactorRequired() {
        return secondFactorRequired;
    }

    /**
     * Returns null rather than an empty list when no TokenProcess is registered.
     */
    public ArrayList<TokenSw> getTokens() {
        ArrayList<TokenSw> tokens = null;
        TokenProcess tokenProcess = (TokenProcess) getProcess("TokenProcess");
        if (tokenProcess != null) {
            tokens = tokenProcess.listSwTokens();
        }
        return tokens;
    }

    public String getPhone() {
        return phone;
    }

    public String getMaskedEmail() {
        return maskedEmail;
    }

    @Override
    public int getProcessResource() {
        return 0;
    }

    @Override
    public int getProcessTitle() {
        return R.string.forgot_password;
    }

    @Override
    public void stop() {
        // The status history is cleared before the base stop runs.
        clearStatusHistory();
        super.stop();
    }

    /**
     * Same test as !TextUtils.isEmpty: false for null and for an empty string.
     */
    public boolean isNotEmpty(String field) {
        boolean isNotEmpty = false;
        if (!TextUtils.isEmpty(field)) {
            isNotEmpty = true;
        }
        return isNotEmpty;
    }

}
