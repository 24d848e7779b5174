/*
 * Requests exchange rates from one reference currency into a list of other currencies, and records
 * each returned rate in a CurrencyExchangeTable that the caller passes in. setup() runs the base
 * setup first, then sets the HTTP method, the URL and the JSON body, in that order. Later,
 * processResponse() reads the reply and calls addExchangeRate on the table for every usable entry.
 * The table is filled in place, so the caller reads the results from its own table rather than
 * from this operation.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.CurrencyExchangeTable;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class CurrencyExchangeOperation extends MovementOperation {
	
	/**
	 * Owned by the caller and changed in place; when it is null the response is still checked for
	 * its result, but no rates are stored.
	 */
	private CurrencyExchangeTable exchangeTable;
	private String referenceCurrency;
	private String[] currencies;


	private void configureMethod() {

		method = HttpClient.POST_METHOD;

	}
	
	
	private void buildRequest() {
		
		// Unless both a reference currency and a target array are present, no body is built and
		// request keeps its earlier value; an empty currenciesTo array still passes and sends an
		// empty list.
		if (this.referenceCurrency != null && this.currencies != null) {

    		try {

        		JSONObject jsonRequest, jsonPeticion;
        		ArrayList<String> exchanges;
        		String body;
    			
        		jsonRequest = new JSONObject();
        		
        		jsonPeticion = new JSONObject();
        		
        		jsonRequest.put("PeticionCambioDivisa", jsonPeticion);
        		
        		JsonResponseBase.putString(jsonPeticion, "divisaReferencia", this.referenceCurrency);
        		
        		exchanges = new ArrayList<String>();
        		
        		for (String currency : this.currencies) exchanges.add(currency);
        		
        		JsonResponseBase.putArray(jsonPeticion, "listaDivisasContravalor", exchanges);
        		
        		body = JsonBody.toCrlfString(jsonRequest);
        		
        		request = new JsonBody(body);
    			
    		}
    		catch (JSONException jsonException) {
    			
    			// A JSON failure is only logged, so setup() completes without a new request body.
    			Tools.logError("RetrieveCurrencyExchangeOperation", jsonException);
    			
    		}

		}

    }
	

	private void configureUrl() {

		url = setupBaseUrl(15);
		Tools.logWarning("RetrieveCurrencyExchangeOperation", "Target URL: " + url);
		
	}

	
	@Override
	protected void processResponse() throws JSONException {
		
		JSONObject jsonRespuesta;
		JSONArray jsonArray;
		BigDecimal exchangeRate;
		String currency;
		
		super.processResponse();

		if (rootObject != null && exchangeTable != null) {
			
			processResult(rootObject);

			// Navego la respuesta...
			rootObject = rootObject.getJSONObject("objRespuestaPeticionCambioDivisas");
			
			if (rootObject != null) {

				jsonArray = NetCashJSONParser.optJSONArray(rootObject, "listaCambioDivisas");
				
				if (jsonArray != null) {
					
					for (int index = 0, max = jsonArray.length(); index < max; index++) {
						
						jsonRespuesta = jsonArray.optJSONObject(index);
						
						currency = JsonResponseBase.optString(jsonRespuesta, "divisa");

						exchangeRate = JsonResponseBase.optBigDecimal(jsonRespuesta, "valor");
						
						// Entries that lack a currency code or a value are skipped silently; for
						// example, an entry with divisa but no valor adds nothing. Each stored
						// rate is keyed from referenceCurrency to that entry's currency.
						if (currency != null && exchangeRate != null && referenceCurrency != null && exchangeTable != null) {
							
							exchangeTable.addExchangeRate(referenceCurrency, currency, exchangeRate);
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}


	public CurrencyExchangeOperation(AppComponents appComponents, CurrencyExchangeTable table, String currencyFrom, String... currenciesTo) {

		super(appComponents, "RetrieveCurrencyExchangeOperation");
		this.exchangeTable = table;
		this.referenceCurrency = currencyFrom;
		this.currencies = currenciesTo;
		
	}
	

	@Override
	public void setup() {

		super.setup();

		notificationToPost = "RetrieveCurrencyExchangeOperation";
		
		configureMethod();
		configureUrl();
		
		buildRequest();
		
	}
	
}
