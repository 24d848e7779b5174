/*
 * Asks the server for a document describing one movement, and stores the returned base64 content
 * on that movement through setBase64Detail. buildRequest wraps the dates, amount, code, currency,
 * account and two optional text fields in a documentoCorrespondenciaVirtualRequest object.
 * processResponse checks the result on the nested respuestadocumento object rather than the root,
 * and resultCodeFromJSON adds this endpoint's own error rule. The content is stored only when
 * hasError stays false.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseJsonOperation;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.Result;
import com.rensatec.netcashar.util.BankingUtils;
import com.rensatec.netcashar.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class TransactionDetailPdfOperation extends MovementOperation {

	private BankAccountMovement movement;
	

	private void configureMethod() {

		method = HttpClient.POST_METHOD;

	}
	
	
	private void buildRequest() {
		
		// With no movement, no body is built and request keeps its earlier value.
		if (this.movement != null) {

    		try {

        		JSONObject jsonRequest, jsonPeticion;
        		String valor, cuenta, body;
    			
        		jsonRequest = new JSONObject();
        		
        		jsonPeticion = new JSONObject();
        		
        		jsonRequest.put("documentoCorrespondenciaVirtualRequest", jsonPeticion);
        		
        		// Missing dates are passed on as null rather than formatted.
        		valor = this.movement.getOperationDate() != null ? Tools.formatUtcOffsetDate(this.movement.getOperationDate()) : null;
        		
        		JsonResponseBase.putString(jsonPeticion, "fechaContable", valor);
        		
        		valor = this.movement.getValueDate() != null ? Tools.formatUtcOffsetDate(this.movement.getValueDate()) : null;
        		
        		JsonResponseBase.putString(jsonPeticion, "fechaValor", valor);
        		
        		valor = Tools.formatBigDecimal(this.movement.getAmount(), 2); 
        		
        		JsonResponseBase.putString(jsonPeticion, "importe", valor);
        		
        		JsonResponseBase.putString(jsonPeticion, "codigo", this.movement.getCode());
        		
        		JsonResponseBase.putString(jsonPeticion, "divisa", this.movement.getCurrency());
        		
        		cuenta = this.movement.getIban();
        		
        		// An account that does not validate as a national account is reformatted by
        		// BankingUtils.formatAccount before sending; a valid one is sent as it is.
        		if (!BankingUtils.isValidNationalAccount(cuenta)) cuenta = BankingUtils.formatAccount(cuenta);
        		
        		JsonResponseBase.putString(jsonPeticion, "cuenta", cuenta);
        		
        		// These two optional text fields go through BaseJsonOperation.putString with its
        		// extra flag set to false, unlike the other fields.
        		BaseJsonOperation.putString(jsonPeticion, "observaciones", this.movement.getDescription(), false);
        		
        		BaseJsonOperation.putString(jsonPeticion, "claveAppOrigen", this.movement.getOriginAppKey(), false);
        		
        		body = JsonBody.toCrlfString(jsonRequest);
        		
        		request = new JsonBody(body);
    			
    		}
    		catch (JSONException jsonException) {
    			
    			Tools.logError("RetrieveTransactionDetailPDFOperation", jsonException);
    			
    		}
    		
		}
		
    }
	

	private void configureUrl() {

		url = setupBaseUrl(16);
		Tools.logWarning("RetrieveTransactionDetailPDFOperation", "Target URL: " + url);
		
	}

	
	@Override
	protected void processResponse() throws JSONException {
		
		String base64Content;
		JSONObject jsonArchivo;
		
		super.processResponse();

		if (rootObject != null) {
			
			jsonArchivo = rootObject.optJSONObject("respuestadocumento");
			
			if (jsonArchivo != null) {
				
				// The result check runs on the nested object, not the root, so its codes are taken
				// from respuestadocumento.
				processResult(jsonArchivo);
				
				if (!hasError) {
					
					base64Content = jsonArchivo.optString("contenido");
					
					movement.setBase64Detail(base64Content);
					
				}
				
			}
			
		}
		
		
	}

	
	@Override
	protected void resultCodeFromJSON(JSONObject jsonResult) {
		
		super.resultCodeFromJSON(jsonResult);
		
		if (jsonResult != null) {

            String errorCode, returnCode;
            
            // When the base class produced no Result, one is built from codError, codRetorno and
            // descripcion, and descripcion also becomes errorMessage; otherwise the existing codes
            // are reused.
            if (result == null) {

            	errorCode = JsonResponseBase.optString(jsonResult, "codError");
            	returnCode = JsonResponseBase.optString(jsonResult, "codRetorno");
            	errorMessage = JsonResponseBase.optString(jsonResult, "descripcion");
            	result = new Result(errorCode, returnCode, errorMessage);
            	
            }
            else {
            	
            	errorCode = result.getErrorCode();
            	returnCode = result.getReturnCode();
            	
            }
            
            // This method only ever raises hasError and never clears it. codError "1" is an error,
            // and so is any codRetorno other than "0", including a missing one; for example,
            // codError "0" with codRetorno "2" counts as an error.
            if ("1".equals(errorCode) || "0".equals(returnCode) == false) hasError = true;

		}
		
	}


	public TransactionDetailPdfOperation(AppComponents appComponents, BankAccountMovement mvm) {

		super(appComponents, "RetrieveTransactionDetailPDFOperation");
		this.movement = mvm;
		
	}
	

	@Override
	public void setup() {

		super.setup();

		notificationToPost = "RetrieveTransactionDetailPDFOperation";
		
		configureMethod();
		configureUrl();
		
		buildRequest();
		
	}
	
}
