package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;

import app.crypto.HttpClient.FormBody;
import app.crypto.HttpClient.RequestBody;
import app.xml.XmlElement;

import java.util.Locale;

/**
 * Anonymous XML operation implementation for the Forgot Password process: User validation.
 * Reads the session token, whether a password is required and the challenge.
 * 
 */
public class UserTicketOperation extends BaseForgotPasswordXmlOperation {
	/**
	 * Name used by the callback to process this operations response.
	 */
	public static String NOTIFICATION_NAME = "ValidateUserXmlOperation";
	/**
	 * Both keys match as substrings of the lowercased input id.
	 */
	private static String PASSWORD_KEY = "clave";
	private static String CHALLENGE_KEY = "desafio";
	
	/**
	 * Preloaded list of parameters.
	 */
	protected static FormBody.ParamList REQUEST_PARAMS = new FormBody.ParamList();
	
	/**
	 * User.
	 */
	protected String user;

	//The user suffix.
	protected String userSuffix;
	
	/**
	 * User Ticket.
	 */
	protected String cryptoTicket;

	/**
	 * Challenge.
	 */
	protected String challenge;
	
	/**
	 * Password required.
	 */
	protected boolean passwordRequired;
	
	/**
	 * Class constructor.
	 * 
	 * @param toolbox Components.
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param cryptoTicket User Ticket.
	 */
	public UserTicketOperation(AppComponents toolbox, String user,  String userSuffix, String cryptoTicket) {
		super(toolbox, REQUEST_TEMPLATE);
		this.user = user;
		this.userSuffix = userSuffix;
		this.cryptoTicket = cryptoTicket;
	}

	/**
	 * Builds request body for this operation.
	 * 
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param cryptoTicket User Ticket.
	 * @return Request body object.
	 */
	private RequestBody buildRequest(String user, String userSuffix, String cryptoTicket) {
		String requestBodyString = null;
		String userFull = buildUserId(user, userSuffix);
		synchronized (REQUEST_PARAMS) {
			REQUEST_PARAMS.clear();
			REQUEST_PARAMS.addParam("origen", "pibeemovil");
			REQUEST_PARAMS.addParam("dr_user", userFull);
			REQUEST_PARAMS.addParam("crypto_ticket", cryptoTicket);
			requestBodyString = FormBody.encodeParams(REQUEST_PARAMS);
		}
		return new FormBody(requestBodyString);
	}

	/**
	 * @return Challenge.
	 */
	public String getChallenge() {
		return challenge;
	}
	
	/**
	 * @return True, if a password is required.
	 */
	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	/* (non-Javadoc)
	 * @see com.rensatec.netcashar.modules.public_area.forgot_password.operation.BaseForgotPasswordXmlOperation#processResponse()
	 */
	@Override
	protected void processResponse() {
		super.processResponse();
		if(!this.hasError) {
			// Reset on every parse so that a later response without a password input reports
			// false.
			passwordRequired = false;
			if(rootElement != null) {
				//tokenSession is mandatory
				userTicket = rootElement.getChildText("tokenSession");
				// tokenSession is read again here and must be non-empty. An empty one flags an
				// error and returns before the form is read, so challenge keeps its earlier value.
				if(TextUtils.isEmpty(userTicket)) {
					hasError = true;
					return;
				}
			
				XmlElement form = rootElement.getChild("formulario");
				if(form != null) {
					int inputCount = form.countChildren("input");
					if(inputCount > 0) {
						for(int i=0; i<inputCount; i++) {
							XmlElement input = form.getChildAt("input", i);
							if(input != null) {
								String id = input.getChildText("id");
								if(id != null) {
									// Checked before the challenge key, so an id containing both
									// counts only as a password field. If several inputs match the
									// challenge key, the last one's valor wins.
									if(id.toLowerCase(Locale.getDefault()).contains(PASSWORD_KEY)) {
										//password required
										passwordRequired = true;
									} else if(id.toLowerCase(Locale.getDefault()).contains(CHALLENGE_KEY)) {
										//challenge
										challenge = input.getChildText("valor");
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void setup() {
		super.setup();
		notificationToPost = NOTIFICATION_NAME;
		clearCookies = false;

		//obtain the path for the operation
		url = resolveUrl(65);
		
		//url encoded form body request
		request = buildRequest(user, userSuffix, cryptoTicket);
	}

	@Override
	public String getProcess() {
		return null;
	}
}
