package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import com.rensatec.netcashar.core.AppComponents;

import app.crypto.HttpClient.FormBody;
import app.crypto.HttpClient.RequestBody;

/**
 * Anonymous XML operation implementation for the Forgot Password process: Final step, changing the password
 * 
 */
public class ChangePasswordXmlOperation extends BaseForgotPasswordXmlOperation {
	/**
	 * Name used by the callback to process this operations response.
	 */
	public static String NOTIFICATION_NAME = "ChangePasswordXmlOperation";
	/**
	 * Preloaded list of parameters.
	 */
	protected static FormBody.ParamList REQUEST_PARAMS = new FormBody.ParamList();
	
	/**
	 * User.
	 */
	protected String user;
	
	/**
	 * New password.
	 */
	protected String newPassword;

	/**
	 * User Ticket.
	 */
	protected String cryptoTicket;

	//The user suffix
	protected String userSuffix;

	/**
	 * Class constructor
	 * 
	 * @param toolbox Components.
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param newPassword New password.
	 * @param cryptoTicket User Ticket.
	 */
	public ChangePasswordXmlOperation(AppComponents toolbox, String user, String userSuffix, String newPassword, String cryptoTicket) {
		super(toolbox, REQUEST_TEMPLATE);
		this.user = user;
		this.userSuffix = userSuffix;
		this.cryptoTicket = cryptoTicket;
		this.newPassword = newPassword;
	}

	/**
	 * Builds request body for this operation.
	 * 
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param newPassword New password, also sent as its confirmation.
	 * @param cryptoTicket User Ticket.
	 * @return Request body object.
	 */
	private RequestBody buildRequest(String user, String userSuffix, String newPassword, String cryptoTicket) {
		String requestBodyString = null;
		String userFull = buildUserId(user, userSuffix);
		// REQUEST_PARAMS is a static list shared by every instance of this class, so it is locked,
		// cleared and encoded in one block. Without the clear, params from a previous request
		// would be sent again.
		synchronized (REQUEST_PARAMS) {
			REQUEST_PARAMS.clear();
			REQUEST_PARAMS.addParam("origen", "pibeemovil");
			REQUEST_PARAMS.addParam("dr_user", userFull);
			REQUEST_PARAMS.addParam("dr_newpassword", newPassword);
			// The confirmation field always carries the same value as the new password, so the two
			// can never differ.
			REQUEST_PARAMS.addParam("dr_confpassword", newPassword);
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
		// Kept false so the cookies left by earlier steps of the process are kept for this
		// request.
		clearCookies = false;

		//obtain the path for the operation
		url = resolveUrl(69);

		//url encoded form body request
		request = buildRequest(user, userSuffix, newPassword, cryptoTicket);
	}

	@Override
	public String getProcess() {
		return null;
	}
}
