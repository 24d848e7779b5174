package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import com.rensatec.netcashar.core.AppComponents;

import app.crypto.HttpClient.FormBody;
import app.crypto.HttpClient.RequestBody;

/**
 * Anonymous XML operation implementation for the Forgot Password process: Session/user ticket request. This is the first XML operation called within the process.
 * 
 */
public class InitForgotPasswordXmlOperation extends BaseForgotPasswordXmlOperation {
	/**
	 * Name used by the callback to process this operations response.
	 */
	public static String NOTIFICATION_NAME = "InitForgotPasswordXmlOperation";
	
	/**
	 * Class constructor.
	 * 
	 * @param toolbox Components.
	 */
	public InitForgotPasswordXmlOperation(AppComponents toolbox) {
		super(toolbox, REQUEST_TEMPLATE);
	}

	/**
	 * Builds request body for this operation.
	 * 
	 * @return Request body object.
	 */
	private RequestBody buildRequest() {
		String requestBodyString = null;
		// This class declares no list of its own, so it uses the base class's REQUEST_PARAMS. The
		// lock guards it against any other user of that list.
		synchronized (REQUEST_PARAMS) {
			REQUEST_PARAMS.clear();
			REQUEST_PARAMS.addParam("origen", "pibeemovil");
			requestBodyString = FormBody.encodeParams(REQUEST_PARAMS);
		}
		return new FormBody(requestBodyString);
	}
	
	@Override
	protected void processResponse() {
		super.processResponse();
	}

    @Override
    public void setup() {
        super.setup();
        notificationToPost = NOTIFICATION_NAME;
        // The only step that clears cookies, as the first call of the process. Every later step
        // keeps the cookies it leaves.
        clearCookies = true;

        //obtain the path for the operation
        url = resolveUrl(64);

        //url encoded form body request
        request = buildRequest();
    }

    @Override
    public String getProcess() {
        return null;
    }
}
