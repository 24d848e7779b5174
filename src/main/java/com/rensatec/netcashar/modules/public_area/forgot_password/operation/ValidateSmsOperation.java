package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import com.rensatec.netcashar.core.AppComponents;

import app.crypto.HttpClient.FormBody;
import app.crypto.HttpClient.RequestBody;

/**
 * Anonymous XML operation implementation for the Forgot Password process: Validates the SMS OTP.
 * 
 */
public class ValidateSmsOperation extends BaseForgotPasswordXmlOperation {
	/**
	 * Name used by the callback to process this operations response.
	 */
	public static String NOTIFICATION_NAME = "ValidateSMSXmlOperation";
	/**
	 * Preloaded list of parameters.
	 */
	protected static FormBody.ParamList REQUEST_PARAMS = new FormBody.ParamList();
	
	/**
	 * The SMS OTP.
	 */
	protected String otpSms;
	
	/**
	 * User.
	 */
	protected String user;
	
	/**
	 * User Ticket.
	 */
	protected String cryptoTicket;

	//The user suffix
	protected String userSuffix;
	
	/**
	 * Class constructor.
	 * 
	 * @param toolbox Components.
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param otpSms SMS OTP.
	 * @param cryptoTicket User Ticket.
	 */
	public ValidateSmsOperation(AppComponents toolbox, String user,  String userSuffix, String otpSms, String cryptoTicket) {
		super(toolbox, REQUEST_TEMPLATE);
		this.user = user;
		this.userSuffix = userSuffix;
		this.cryptoTicket = cryptoTicket;		
		this.otpSms = otpSms;
	}

	/**
	 * Builds request body for this operation.
	 * 
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param otpSms SMS OTP.
	 * @param cryptoTicket User Ticket.
	 * @return Request body object.
	 */
	private RequestBody buildRequest(String user, String userSuffix, String otpSms, String cryptoTicket) {
		String requestBodyString = null;
		String userFull = buildUserId(user, userSuffix);
		// Locks this class's own static list. It is cleared first so the body carries only this
		// request's params.
		synchronized (REQUEST_PARAMS) {
			REQUEST_PARAMS.clear();
			REQUEST_PARAMS.addParam("origen", "pibeemovil");
			REQUEST_PARAMS.addParam("dr_user", userFull);
			// The OTP is sent as passed in, with no trimming, unlike the user part of dr_user.
			REQUEST_PARAMS.addParam("dr_OTPSMS", otpSms);
			REQUEST_PARAMS.addParam("crypto_ticket", cryptoTicket);
			requestBodyString = FormBody.encodeParams(REQUEST_PARAMS);
		}
		return new FormBody(requestBodyString);
	}
	
	/* (non-Javadoc)
	 * @see com.rensatec.netcashar.modules.public_area.forgot_password.operation.BaseForgotPasswordXmlOperation#processResponse()
	 */
	@Override
	protected void processResponse() {
		super.processResponse();
	}
	
	@Override
	public void setup() {
		super.setup();
		notificationToPost = NOTIFICATION_NAME;
		// Kept false so cookies from the earlier steps stay in place.
		clearCookies = false;

		//obtain the path for the operation
		url = resolveUrl(68);
		
		//url encoded form body request
		request = buildRequest(user, userSuffix, otpSms, cryptoTicket);
	}

	@Override
	public String getProcess() {
		return null;
	}
}
