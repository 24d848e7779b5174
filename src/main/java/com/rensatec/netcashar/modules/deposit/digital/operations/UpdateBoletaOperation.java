/*
 * Posts the current boleta number from ChequesManager with an account number, and turns the
 * reply's codError and descripcion into a DepositResult. setup posts under the name
 * DigitalDepositProcess matches, and that process reads getOperationResult once the response is
 * processed.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.xml.JsonResponseBase;
import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBoletaOperation extends NetcashRecipientOperation
{
	private static final String NOTIFICATION_NAME = "DepoMultipleUpdateBoletaOperation";
	private DepositResult result;
	private String accountNumber;

	public UpdateBoletaOperation(AppComponents components, final String accountNumber)
	{
		super(components, NOTIFICATION_NAME);
		this.accountNumber = accountNumber;
	}
	
	private void configureMethod()
	{
		method = HttpClient.POST_METHOD;
	}
	
	private void buildRequest()
	{
		try
		{
			final JSONObject jsonAll = new JSONObject();
			final JSONObject jsonData = new JSONObject();
			// The boleta number is read from the static ChequesManager when setup runs, not when
			// the operation is constructed.
			JsonResponseBase.putString(jsonAll, "boleta", ChequesManager.getNroBoleta());
			JsonResponseBase.putString(jsonAll, "cuenta", accountNumber);
			final String targetString = JsonBody.toCrlfString(jsonAll);
			request = new JsonBody(targetString);
		}
		catch(JSONException jsonException)
		{
			Tools.logError(NOTIFICATION_NAME, jsonException);
		}
	}

	private void configureUrl()
	{
		url = setupBaseUrl(121);
		Tools.logWarning(NOTIFICATION_NAME, "Target URL: " + url);
	}
	
	/**
	 * Null until a response with a root object has been processed.
	 */
	public DepositResult getOperationResult()
	{
		return result;
	}

	@Override
	public boolean hasError()
	{
		return hasError;
	}
	
	@Override
	protected void processResponse() throws JSONException
	{
		super.processResponse();
		if(rootObject != null)
			processResult(rootObject);
	}
	
	@Override
	protected void processResult(JSONObject root)
	{
		final String errorCodeString = JsonResponseBase.optString(root, "codError");
		final String errorDescription = JsonResponseBase.optString(root, "descripcion");
		result = new DepositResult(errorCodeString, errorDescription);
	}

    @Override
	public void setup()
	{
		super.setup();
		// Must equal DEPODIGITAL_UPDATEBOLETA in DigitalDepositProcess, or the reply is never
		// routed there.
		notificationToPost = NOTIFICATION_NAME;
		configureMethod();
		configureUrl();
		buildRequest();
	}
}
