/*
 * Requests a one-time password from the server and extracts OTP values from incoming SMS bodies.
 * requestOtp sets a busy status, tells a RequestOtpListener, starts the "RequestOTP" work and
 * invokes the request operation. The reply arrives through onNotificationPosted, which stores the
 * returned value for getOtp and reports either completion or a communications error. The remaining
 * getters read the session's user configuration and fall back to defaults when the toolbox or
 * configuration is missing.
 */
package com.rensatec.netcashar.modules.users_admin.credentials;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.users_admin.operations.RequestOTPUserAdminOperation;

import java.util.Random;

import app.xml.JsonResponseBase;
import app.response.JsonParserResponse;

public class RequestOtpProcess extends BaseNetCashProcess {
	/**
	 * Null until a successful reply is processed.
	 */
	private String otp = null;
	
	public RequestOtpProcess() {
		super();
		this.id = "RequestOTPProcess";
	}

	/**
	 * Parses an OTP from an SMS message body. The last word of the body is 
	 * taken as the OTP when it is a number.
	 * @param recipient Address the message is checked against.
	 * @param messageBody SMS message body.
	 * @return OTP parsed from the SMS, or <code>null</code> if the received SMS is 
	 * not an OTP.
	 */
	public static String parseOtp(String recipient, String messageBody) {
		String result = null;
		// Only bodies addressed to the configured client id are considered; an empty body returns
		// null.
		if(!TextUtils.isEmpty(messageBody) && AppConfig.clientId.equals(recipient)) {
			String processedBody = messageBody;
			// Example: "Your code is 123456." loses the final period, splits on spaces and yields
			// "123456". Leading zeros are kept because the string, not the parsed int, is
			// returned.
			if(messageBody.length() > 1 && messageBody.endsWith(".")) {
				processedBody = messageBody.substring(0, 
						messageBody.length() - 1).trim();
			}
			String[] chunks = processedBody.split(" ");
			if(chunks.length > 0) {
				// The last chunk could be the OTP
				String possibleOtp = chunks[chunks.length - 1];
				// Values outside the int range, such as eleven-digit codes, fail here and yield
				// null, while a leading minus sign passes.
				try {
					// A number is expected
					Integer.parseInt(possibleOtp);
					result = possibleOtp;
				} catch(NumberFormatException e) {
					Tools.logError("RequestOTPProcess", e);
				}
			}
		}
		return result;
	}

	@Override
	public int getProcessResource() {
		return 0;
	}

	@Override
	public int getProcessTitle() {
		return 0;
	}

	@Override
	public void start(AppComponents components) {
		super.start(components);
	}

	@Override
	public void stop() {
		super.stop();
	}

	/**
	 * listener is the base-class field. Any other listener type yields null, so the callbacks are
	 * skipped.
	 */
	private RequestOtpListener getOtpListener() {
		// Return the listener if it is a RequestOtpListener instance, otherwise return null
		return (listener instanceof RequestOtpListener ? (RequestOtpListener) listener : null);
	}

	public synchronized void attachListener(RequestOtpListener listener) {
		super.attachToListener(listener);
	}
	
	@Override
	protected void workCompleted(String processName, Object processArgs) {
		RequestOtpListener listener = getOtpListener();
		// Completions without a process name are not forwarded.
		if(listener != null && processName != null) {
			listener.onWorkCompleted();
		}
	}
	
	@Override
	protected void onNotificationPosted(String notificationName, Object notificationObject) {
		// Other notifications are ignored, as are payloads whose handler is not this operation
		// type.
		if("RequestOTPUserAdminOperation".equals(notificationName)) {
			JsonResponseBase response = JsonParserResponse.findHandler(
					notificationObject);
			if(response instanceof RequestOTPUserAdminOperation) {	
				RequestOTPUserAdminOperation op = (RequestOTPUserAdminOperation) response;
				resetCurrentOperation(op);
				if(processResponse(op, null, "RequestOTP", true)) {
					otp = op.getPauSession();
					notifyWorkCompleted("RequestOTP", null);
				} else {
					// On failure the status is reverted, and the error carries NO_ERROR_CODE with
					// a generic communications message.
					revertToPreviousStatus();
					notifyWorkError("RequestOTP", NO_ERROR_CODE, 
							getString(R.string.communications_error));
				}
				
			}
		}
	}
	
	public String generateRequestId() {
		// nextInt(999999999) gives 0 to 999999998, and the loop left-pads to nine digits, so 4521
		// becomes "000004521".
		String id = String.valueOf(new Random().nextInt(999999999));
		for(int count = id.length(); count < 9; count++) {
			id = "0" + id;
		}
		return id;
	}

	@Override
	public void pause() {
		super.pause();
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	public void requestOtp() {
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			// Nothing happens without a toolbox. A request already in status 10010 is cancelled
			// and then reissued. Otherwise the status is set and the listener is told before the
			// request starts.
			if(getStatus() == 10010) {
				cancel("RequestOTP");
			} else {
				setStatus(10010);
				// Notify listener if any
				RequestOtpListener listener = getOtpListener();
				if(listener != null) {
					listener.onOtpRequesting();
				}
			}
			// Start work in process
			startWork("RequestOTP", null);
			// The operation's reply arrives later in onNotificationPosted.
			String companyCode = getCompanyCode();
			// Invoke operation
			RequestOTPUserAdminOperation op = new RequestOTPUserAdminOperation(toolBox, 
					companyCode);
			invokeOperation(op);
		}
	}
	
	public String getOtp() {
		return otp;
	}
	
	public String getSerialNumber() {
		// Empty string when no toolbox or configuration is available; otherwise the
		// configuration's value is returned as is.
		String serialNumber = "";
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfiguration = toolBox.getSession().getUserConfiguration();
			if(userConfiguration != null) {
				serialNumber = userConfiguration.getTokenSerialNumber();
			}
		}
		return serialNumber;
	}
	
	public UserConfiguration.SignMod getSignMod() {
		UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfiguration = toolBox.getSession().getUserConfiguration();
			if(userConfiguration != null) signMod = userConfiguration.getSignMod(); 
		}
		return signMod;
	}
	
	public String getPhone() {
		String phone = "";
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();
			if(userConfig != null) {
				String userPhone = userConfig.getPhone();
				// A leading "0034" is removed, so "0034600111222" becomes "600111222". A null
				// phone from the configuration passes through as null.
				if(!TextUtils.isEmpty(userPhone) && userPhone.startsWith("0034")) {
					userPhone = userPhone.substring(4);
				}
				phone = userPhone;
			}
		}
		return phone;
	}
	
	public boolean hasBbvaTokenSerial() {
		boolean available = false;
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();
			if(userConfig != null) {
				String serialNumber = userConfig.getTokenSerialNumber();
				// True only for a non-empty serial starting with "BB-".
				if(!TextUtils.isEmpty(serialNumber)) 
					available = serialNumber.startsWith("BB-");
			}
		}
		return available;
	}
	
	
}
