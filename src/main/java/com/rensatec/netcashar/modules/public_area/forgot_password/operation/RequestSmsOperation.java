package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import com.rensatec.netcashar.core.AppComponents;

import app.crypto.HttpClient.FormBody;
import app.crypto.HttpClient.RequestBody;

/**
 * Anonymous XML operation implementation for the Forgot Password process: Triggers the process to send an SMS.
 * 
 */
public class RequestSmsOperation extends BaseForgotPasswordXmlOperation {
	/**
	 * Name used by the callback to process this operations response.
	 */
	public static String NOTIFICATION_NAME = "RequestSMSXmlOperation";
	/**
	 * Preloaded list of parameters.
	 */
	protected static FormBody.ParamList REQUEST_PARAMS = new FormBody.ParamList();
	
	/**
	 * SMS type.
	 */
	protected String smsType;
	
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
	 * @param smsType SMS type.
	 * @param cryptoTicket User ticket.
	 */
	public RequestSmsOperation(AppComponents toolbox, String user,  String userSuffix, String smsType, String cryptoTicket) {
		super(toolbox, REQUEST_TEMPLATE);
		this.user = user;
		this.userSuffix = userSuffix;
		this.cryptoTicket = cryptoTicket;		
		this.smsType = smsType;
	}

	/**
	 * Builds request body for this operation.
	 * 
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param smsType SMS type
	 * @param cryptoTicket User ticket
	 * @return Request body object.
	 */
	private RequestBody buildRequest(String user, String userSuffix, String smsType, String cryptoTicket) {
		String requestBodyString = null;
		String userFull = buildUserId(user, userSuffix);
		// Locks this class's own static list, which hides the base one. The list is cleared first
		// so each body holds only this request's params.
		synchronized (REQUEST_PARAMS) {
			REQUEST_PARAMS.clear();
			REQUEST_PARAMS.addParam("origen", "pibeemovil");
			REQUEST_PARAMS.addParam("dr_user", userFull);
			// smsType is sent exactly as passed to the constructor.
			REQUEST_PARAMS.addParam("dr_tipoSMS", smsType);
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
		// super.setup() runs first, so the fields assigned after it are the values this operation
		// uses.
		super.setup();
		notificationToPost = NOTIFICATION_NAME;
		clearCookies = false;

		//obtain the path for the operation
		url = resolveUrl(67);

		//url encoded form body request
		request = buildRequest(user, userSuffix, smsType, cryptoTicket);
	}

	@Override
	public String getProcess() {
		return null;
	}
}
