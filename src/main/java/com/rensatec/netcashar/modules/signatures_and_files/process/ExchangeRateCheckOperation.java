/*
 * Sends a POST asking whether the exchange rate of a pending order has changed, and exposes the
 * answer as an ExchangeRateChange. setup must run first. It selects POST, picks one of two base
 * URLs from newEndpoint, and builds the JSON body from the session's user configuration plus the
 * order type and identifier. After the base class parses the reply into rootObject,
 * processResponse reads the nested result object, records its result code through processResult
 * and builds the rate change from that same object.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.CheckExchangeRateOperationResult;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.UserConfiguration;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRateCheckOperation extends BaseNetcashJsonOperation {
		
	/**
	 * Read in selectUrl to choose between setupBaseUrl(129) and setupBaseUrl(128); it is unboxed
	 * there, so it must not be null when setup runs.
	 */
	protected Boolean newEndpoint = true;
	
	private String orderType;
	private String orderIdentifier;

	private CheckExchangeRateOperationResult result;
	private ExchangeRateChange exchangeRateChange;
    
	public ExchangeRateCheckOperation(AppComponents toolBox, String orderType, String orderIdentifier, Boolean newEndpoint) {
		super(toolBox, "CheckExchangeRateOperation");
		
		this.orderType = orderType;
		this.orderIdentifier = orderIdentifier;
		this.newEndpoint = newEndpoint;
	}
	
	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}
	
	private void buildRequest() {
		try {
			JSONObject mainObject = new JSONObject();
		
			JSONObject preFirma = new JSONObject();

			String cifOper = NetCashApplication.getSession().getUserConfiguration().getIdentification();
			String companyCode = NetCashApplication.getSession().getUserConfiguration().getCompanyId();
					
			mainObject.put("preFirmaCompraVentaMonedaInDTO", preFirma);
			// mainObject already holds preFirma by reference, so fields added after the put still
			// reach the body. cClien is the company id followed directly by the identification,
			// with no separator.
			JsonResponseBase.putString(preFirma, "cClien", companyCode + cifOper);
			JsonResponseBase.putString(preFirma, "codTipoOrden", this.orderType);
			JsonResponseBase.putString(preFirma, "idOrdenFirmas", this.orderIdentifier);
		
			String rawBody = JsonRequest.JsonBody.toCrlfString(mainObject);
			this.request = new JsonRequest.JsonBody(rawBody);
		}
		catch(JSONException e) {
			Tools.logError("CheckExchangeRateOperation", e);
		}
	}

	private void selectUrl() {
		if (newEndpoint) {
			this.url = setupBaseUrl(129);
		}
		else {
			this.url = setupBaseUrl(128);
		}
		Tools.logWarning("CheckExchangeRateOperation", "Target URL: " + this.url);
	}
	
	/**
	 * Null until a response containing the nested result object has been processed.
	 */
	ExchangeRateChange getExchangeRateChange() {
		return this.exchangeRateChange;
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		if (this.rootObject != null) {			
			JSONObject nestedObject = this.rootObject.getJSONObject("respuestaConsultaPreFirmaCompraVentaMonedaDto");
			
			if (nestedObject != null) {
				processResult(nestedObject);
				
				Boolean changeResult = JsonResponseBase.optBoolean(nestedObject, "cambioCotizacion");
				Double currentExchangeRate = JsonResponseBase.optDouble(nestedObject, "cotizacionActual");
				Double previousExchangeRate = JsonResponseBase.optDouble(nestedObject, "cotizacionVieja");
				BigDecimal senderAmount = JsonResponseBase.optBigDecimal(nestedObject, "importeDebito");
				
				// The constructor takes the old rate before the current one, the reverse of the
				// order in which they are read above.
				this.exchangeRateChange = new ExchangeRateChange(changeResult, previousExchangeRate, currentExchangeRate, senderAmount);
			}
		}
	}
		
	@Override
	protected void processResult(JSONObject nestedObject)  {
		String resultCode = JsonResponseBase.optString(nestedObject, "codError");
		this.result = new CheckExchangeRateOperationResult(this.toolbox, resultCode);
			
		if (!this.result.isSuccess())
			this.hasError = true;
	}
	
	@Override
	protected void resultCodeFromJSON(JSONObject object) {
		if(object != null) {
			String errorCode = JsonResponseBase.optString(object, "codError");
			String returnCode = JsonResponseBase.optString(object, "codRetorno");
			
			// codes may be wrapped in a nested object
			if(errorCode == null && returnCode == null) {
				Iterator<String> iterator = object.keys();
				if(iterator.hasNext()) {
					String nestedObjectKey = iterator.next();
					JSONObject nestedObject = object.optJSONObject(nestedObjectKey);
					if(nestedObject != null)
						resultCodeFromJSON(nestedObject);
				}
			}
			if ((errorCode != null) || (returnCode != null)) {
				this.errorMessage = JsonResponseBase.optString(object, "descripcion");
				this.result = new CheckExchangeRateOperationResult(this.toolbox, returnCode, errorCode, this.errorMessage);
			}
		}
	}
	
	@Override
    public void setup() {
		super.setup();
		
		this.notificationToPost = "CheckExchangeRateOperation";
		
		// Method and URL are set before the body; buildRequest reads the user configuration from
		// NetCashApplication.getSession().
		setPostMethod();
		selectUrl();
		buildRequest();
	}
}
