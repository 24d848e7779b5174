/*
 * Base process for signing a list of orders, adding OTP requests and security-device blocking to
 * the component handling it inherits. requestOtp and blockSecurityDevice each set a status code,
 * start a named work phase and invoke an operation. onNotificationPosted later matches that
 * operation's notification, clears the current operation, checks the response, and completes or
 * fails the phase. The orders, OTP session id and reference number are shared state cleared
 * together by clearState. workCompleted forwards a finished RequestOTP phase to the listener when
 * it implements SignFilesListener.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.signatures_and_files.operations.BlockSecurityDeviceOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RequestOtpOperation;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.security.SecureRandom;
import java.util.List;

public abstract class SignFilesProcess extends SignableComponentProcess {
	
	protected List<Order> orders;

	// OTP authentication support
	protected String otpId;
	/**
	 * Set by generateReferenceNumber and cleared by clearState.
	 */
	protected String referenceNumber;

	public SignFilesProcess() {
		id = "BaseSignFilesProcess";
	}

	/**
	 * Returns null when no listener is attached or the attached one does not implement
	 * SignFilesListener, so callers must null-check.
	 */
	private SignFilesListener getSignListener() {
		SignFilesListener res = null;
		if (listener instanceof SignFilesListener) {
			res = (SignFilesListener)listener;
		}
		return res;
	}
	
	protected void blockSecurityDevice() {
		// This status is undone by revertToPreviousStatus once the block response arrives.
		setStatus(10040);
		startWork("BlockingSecurityDevice", null);
		BlockSecurityDeviceOperation op = new BlockSecurityDeviceOperation(getToolBox(), getCompanyCode());
		invokeOperation(op);
	}

	public void reset() {
		clearState();
	}
	
	protected void clearState() {
		orders = null;
		otpId = null;
		referenceNumber = null;
		clearStatusHistory();
	}
	
	
	// random code and related information for OTP authorization support
	public String generateReferenceNumber() {
		// nextInt(999999999) yields 0 to 999999998, and the loop below left-pads with zeros to
		// exactly nine digits, e.g. 42 becomes "000000042". The result is also stored in
		// referenceNumber.
		SecureRandom rnd = new SecureRandom();
		int n = rnd.nextInt(999999999);
		referenceNumber = String.valueOf(n);
		int l = referenceNumber.length();
		while (l < 9) {
			referenceNumber = "0" + referenceNumber;
			l = referenceNumber.length();
		}
		return referenceNumber;
	}
	
	public String getTokenSerialNumberOrEmpty() {
		// Stays empty when the toolbox or configuration is missing; getTokenSerialNumber in the
		// parent returns null in that case.
		String tokenSerialNumber = "";
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				tokenSerialNumber = conf.getTokenSerialNumber();
			}
		}
		return tokenSerialNumber;
	}
	
	public List<Order> getOrders() {
		return orders;
	}

	
	public UserConfiguration.SignMod getSignMode() {
		UserConfiguration.SignMod mod = UserConfiguration.SignMod.UNKNOWN;
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				mod = conf.getSignMod();
			}
		}
		return mod;
	}
	
	
	public String getPhone() {
		String phone = "";
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			UserConfiguration conf = toolBox.getSession().getUserConfiguration();
			if (conf != null) {
				phone = conf.getPhone();
				// Strips a leading "0034", so "0034123" is returned as "123"; requestOtp adds the
				// prefix back.
				if (!TextUtils.isEmpty(phone) && phone.startsWith("0034")) {
					phone = phone.substring(4);
				}
			}
		}
		return phone;
	}
	
	
	// -------- operations related to OTP support ---------
	
	public void requestOtp(String _phone) {
		
		final AppComponents tools = getToolBox();
		if (tools == null) {
			return;
		}
		
		String phone = _phone;
		// Adds "0034" only to a non-empty number that lacks it; a null or empty phone skips the
		// request and reports the no-phone error instead.
		if (!TextUtils.isEmpty(phone) && !phone.startsWith("0034")) {
			phone = "0034" + phone; 
		}
		
		if (!TextUtils.isEmpty(phone)) {
			setStatus(10010);
			SignFilesListener listener = getSignListener();
			if (listener != null) {
				// The listener hears onOtpRequesting before the operation is invoked, and hears
				// onOtpSent only after a successful response.
				listener.onOtpRequesting();
			}
			
			startWork("RequestOTP", null);
			
			
			String companyCode = getCompanyCode();
			RequestOtpOperation op = new RequestOtpOperation(tools, phone, companyCode);
			invokeOperation(op);
		}
		else {
			notifyWorkError("RequestOTP", NO_ERROR_CODE,
					getString(R.string.otp_no_phone_error_message));
		}
		
	}
	
	
	public void setOrders(List<Order> _orders) {
		// Clearing first drops any OTP id and reference number tied to the previous orders.
		clearState();
		orders = _orders;
	}
	
	
	protected void trackEventWithItems(TrackingEventMap.TrackingEvent event, TrackingEventMap.TrackingItem[] items) {
		final AppComponents tools = getToolBox();
		if (tools == null) {
			return;
		}
		final TrackingEventMap trackingMap = tools.getTrackingEventMap();
		if (trackingMap == null) {
			return;
		}
		trackingMap.trackWithItems(event, items);
	}
	
	@Override
	protected void onNotificationPosted(String notification, Object obj) {
		
		if ("RequestOTPOperation".equals(notification)) {

			// after requesting the OTP, this phase completed
			JsonResponseBase response = JsonParserResponse.findHandler(obj);
			if (response instanceof RequestOtpOperation) {
				final RequestOtpOperation op = (RequestOtpOperation)response;
				resetCurrentOperation(op);
				boolean success = processResponse(op, null, "RequestOTP", true);
				if (success) {
					// The OTP session id is kept only on success; on failure the status set by
					// requestOtp is reverted and a generic communications error is reported.
					otpId = op.getSessionId();
					notifyWorkCompleted("RequestOTP", null);
				}
				else {
					revertToPreviousStatus();
					notifyWorkError("RequestOTP", NO_ERROR_CODE,
							getString(R.string.communications_error));
				}
			}
			
		}
		else if ("BlockSecurityDeviceOperation".equals(notification)) {

			JsonResponseBase response = JsonParserResponse.findHandler(obj);
			if (response instanceof BlockSecurityDeviceOperation) {
				final BlockSecurityDeviceOperation op = (BlockSecurityDeviceOperation)response;
				resetCurrentOperation(op);
				// The block outcome is not checked. The phase is always completed with the
				// operation attached, and only afterwards is the status set by blockSecurityDevice
				// reverted.
				processResponse(op, null, "BlockingSecurityDevice", true);
				notifyWorkCompleted("BlockingSecurityDevice", op);
				revertToPreviousStatus();
			}
		
		}
		
	}
	
	
	@Override
	public void pause() {
		super.pause();
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	
	@Override
	public void start(AppComponents _toolBox) {
		
		super.start(_toolBox);
		
	}
	
	
	@Override
	public void stop() {
		
		super.stop();
		
	}
	
	
	@Override
	protected void workCompleted(String notification, Object data) {
		final SignFilesListener listener = getSignListener();
		// Only the RequestOTP phase is forwarded; other completed phases are ignored here.
		if (listener != null && notification != null && notification.equals("RequestOTP")) {
			listener.onOtpSent();
		}
	}

	public synchronized void attachListener(SignFilesListener listener) {
		super.attachToListener(listener);
	}

}
