package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;

import app.crypto.HttpClient.FormBody;
import app.crypto.HttpClient.RequestBody;
import app.xml.XmlElement;

import java.util.Locale;

/**
 * Anonymous XML operation implementation for the Forgot Password process: Credentials validation.
 * Reads the phone number from the response.
 * 
 */
public class ValidateCredentialsXmlOperation extends BaseForgotPasswordXmlOperation {
	/**
	 * Name used by the callback to process this operations response.
	 */
	public static String NOTIFICATION_NAME = "ValidateCredentialsXmlOperation";
	/**
	 * Matched as a substring of the lowercased input id.
	 */
	private static String PHONE_KEY = "telefono";
	
	/**
	 * Preloaded list of parameters.
	 */
	protected static FormBody.ParamList REQUEST_PARAMS = new FormBody.ParamList();

	/**
	 * User.
	 */
	protected String user;

	/**
	 *  Vasco token.
	 */
	protected String vascoToken;

	//The user suffix
	protected String userSuffix;

	/**
	 * Signature result.
	 */
	protected String signatureResult;

	/**
	 * Operation Password result.
	 */
	protected String operationPassword;

	/**
	 * User Ticket.
	 */
	protected String cryptoTicket;

	/**
	 * Phone.
	 */
	protected String phone;

	/**
	 * Class constructor.
	 * 
	 * @param toolbox Components.
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param signatureResult Sent as "dr_claveop" when not empty.
	 * @param operationPassword Sent as "dr_resultado_firma" otherwise.
	 * @param vascoToken Vasco Token.
	 * @param cryptoTicket User Ticket.
	 */
	public ValidateCredentialsXmlOperation(AppComponents toolbox, String user,  String userSuffix, String signatureResult,
                                           String operationPassword, String vascoToken, String cryptoTicket) {
		super(toolbox, REQUEST_TEMPLATE);
		this.user = user;
		this.userSuffix = userSuffix;
		this.cryptoTicket = cryptoTicket;
		this.vascoToken = vascoToken;
        this.signatureResult = signatureResult;
        this.operationPassword = operationPassword;
	}

	/**
	 * Builds request body for this operation.
	 * 
	 * @param user User.
	 * @param userSuffix User suffix.
	 * @param signatureResult Sent as "dr_claveop" when not empty.
	 * @param operationPassword Sent as "dr_resultado_firma" otherwise.
	 * @param vascoToken Vasco Token.
	 * @param cryptoTicket User Ticket.
	 * @return Request body object.
	 */
	private RequestBody buildRequest(String user, String userSuffix, String signatureResult, String operationPassword, String vascoToken, String cryptoTicket) {
		String requestBodyString = null;
		String userFull = buildUserId(user, userSuffix);
		synchronized (REQUEST_PARAMS) {
			REQUEST_PARAMS.clear();
			REQUEST_PARAMS.addParam("origen", "pibeemovil");
			REQUEST_PARAMS.addParam("dr_user", userFull);
			REQUEST_PARAMS.addParam("dr_tokenVasco", vascoToken);
            // An empty or null signatureResult sends operationPassword instead, so only one of the
            // two keys is ever sent.
            if(!TextUtils.isEmpty(signatureResult)) {
                REQUEST_PARAMS.addParam("dr_claveop", signatureResult);
            } else {
                REQUEST_PARAMS.addParam("dr_resultado_firma", operationPassword);
            }
			REQUEST_PARAMS.addParam("crypto_ticket", cryptoTicket);
			requestBodyString = FormBody.encodeParams(REQUEST_PARAMS);
		}
		return new FormBody(requestBodyString);
	}
	
	/**
	 * @return Phone.
	 */
	public String getPhone() {
		return phone;
	}

	/* (non-Javadoc)
	 * @see com.rensatec.netcashar.modules.public_area.forgot_password.operation.BaseForgotPasswordXmlOperation#processResponse()
	 */
	@Override
	protected void processResponse() {
		super.processResponse();
		// Runs only when no error is flagged so far. A response with no retorno but no phone is
		// still marked as an error, with errorMessage left unchanged.
		if(!hasError) {
			if(rootElement != null) {
				// Only a single input child is read, so the phone must be in it.
				XmlElement formElement = rootElement.getChild("formulario");
				if(formElement != null) {
					//request phone from input
					XmlElement inputElement = formElement.getChild("input");
					if(inputElement != null) {
						String id = inputElement.getChildText("id");
						String value = inputElement.getChildText("valor");
						// Any id whose lowercase form contains "telefono" qualifies. Its value is
						// taken as is, null included.
						if(id != null && id.toLowerCase(Locale.getDefault()).contains(PHONE_KEY)) {
							phone = value;
						}
					}
				}
			}
			//sanity check: validate phone presence
			hasError = phone == null;
		}
	}
	
	@Override
	public void setup() {
		super.setup();
		notificationToPost = NOTIFICATION_NAME;
		clearCookies = false;

		//obtain the path for the operation
		url = resolveUrl(66);

		//url encoded form body request
		request = buildRequest(user, userSuffix, signatureResult, operationPassword, vascoToken, cryptoTicket);
	}

	@Override
	public String getProcess() {
		return null;
	}
}
