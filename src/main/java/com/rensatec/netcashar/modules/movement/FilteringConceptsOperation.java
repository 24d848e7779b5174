/*
 * Fetches the concepts that can be used to filter one bank's account transactions, with the
 * current app language sent alongside. setup() runs the base setup, then sets the POST method, the
 * URL and the request body. After the call, processResponse() turns each element of the concepto
 * array into a FilteringConcept, and getConcepts() returns that list.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.FilteringConcept;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class FilteringConceptsOperation extends MovementOperation {

	private String bankCode;
	/**
	 * Stays null until a response containing a concepto array is processed, so callers must handle
	 * a null list; an empty array yields an empty list.
	 */
	private ArrayList<FilteringConcept> concepts;
	
	
	/**
	 * Builds a concept from two optional string fields; a missing field does not stop the concept
	 * from being created.
	 */
	private static FilteringConcept parseConcept(JSONObject jsonConcepto) {

		String codigoConcepto = JsonResponseBase.optString(jsonConcepto, "codigo_concepto");
		String descripcionConcepto = JsonResponseBase.optString(jsonConcepto, "descripcion_concepto");
		return new FilteringConcept(codigoConcepto, descripcionConcepto);
		
	}
	
	
	private void configureMethod() {

		method = HttpClient.POST_METHOD;
		
	}


	private void buildRequest() {
		
		try {
			
    		JSONObject jsonRequest, jsonPeticion;
    		String body;
    		
    		jsonRequest = new JSONObject();
    		
    		jsonPeticion = new JSONObject();

    		jsonRequest.put("peticionConceptos", jsonPeticion);

    		JsonResponseBase.putString(jsonPeticion, "bancoint", this.bankCode);

    		// The language code is read from encodeCurrentLanguage() when the body is built, so a
    		// language change after setup() does not reach this request.
    		JsonResponseBase.putString(jsonPeticion, "idioma", encodeCurrentLanguage());
    		
    		body = JsonBody.toCrlfString(jsonRequest);
    		request = new JsonBody(body);
			
		}
		catch (JSONException jsonException) {
			
			Tools.logError("RetrieveTransactionFilteringConceptsOperation", jsonException);
			
		}
		
    }
	
	
	private void configureUrl() {

		url = setupBaseUrl(8);
		Tools.logWarning("RetrieveTransactionFilteringConceptsOperation", "Target URL: " + url);
		
	}

	
	public ArrayList<FilteringConcept> getConcepts() {

		return concepts;
		
	}
	

	@Override
	protected void processResponse() throws JSONException {
		
		JSONArray jsonConceptos;
		FilteringConcept businessConcept;
		
		super.processResponse();

		if (rootObject != null) {
			
			processResult(rootObject);
			
			jsonConceptos = NetCashJSONParser.optJSONArray(rootObject, "concepto");
			
			if (jsonConceptos != null) {
				
				// A fresh list replaces any earlier one each time a response carries the array.
				concepts = new ArrayList<FilteringConcept>();
				
				for (int index = 0, max = jsonConceptos.length(); index < max; index++) {
					
					businessConcept = parseConcept(jsonConceptos.optJSONObject(index));
					
					if (businessConcept != null) concepts.add(businessConcept);
					
				}
				
			}
			
		}
		
	}


	public FilteringConceptsOperation(AppComponents appComponents, String accountBankCode) {

		super(appComponents, "RetrieveTransactionFilteringConceptsOperation");
		this.bankCode = accountBankCode;
		
	}
	

	@Override
	public void setup() {

		super.setup();

		notificationToPost = "RetrieveTransactionFilteringConceptsOperation";
		
		configureMethod();
		configureUrl();
		
		buildRequest();
		
	}
	
}
