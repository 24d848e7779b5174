/*
 * Asks the server for the breakdown of one account movement and attaches it to that same
 * BankAccountMovement. The request is a flat JSON object holding the operation date, account,
 * movement type and code. The response's status, description and detalles array are copied into an
 * Omf3ListMovementDetail, which holds one Omf3MovementDetail per element. setup() runs the base
 * setup, then sets the method, the URL and the body in that order; callers read the result through
 * getMovement().
 */
package com.rensatec.netcashar.modules.movement;

import android.text.format.DateFormat;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.Omf3ListMovementDetail;
import com.rensatec.netcashar.model.Omf3MovementDetail;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.crypto.JsonRequest.JsonBody;

public class MovementDetailOperation extends MovementOperation {

	/**
	 * Supplied by the caller and updated in place; it must be non-null, with an operation date,
	 * before setup(), because buildRequest dereferences it.
	 */
	private BankAccountMovement movement;
	
	
	private void configureMethod() {

		method = HttpClient.POST_METHOD;
		
	}
	
	
	private void configureUrl() {

		url = setupBaseUrl(103);
		Tools.logWarning("Omf3MovementDetailOperation", "Target URL: " + url);
		
	}
	
	
	public BankAccountMovement getMovement() {

		return movement;
		
	}
	
	
	protected void buildRequest() {
		
		try {
			
    		JSONObject jsonRequest;
    		DateFormat  dateConverter;
    		
    		jsonRequest = new JSONObject();
    		
    		dateConverter = new DateFormat();
    		
    		// Android's DateFormat renders the operation date as eight digits, year then month
    		// then day, with no separators.
    		jsonRequest.put("fechaOperacion", dateConverter.format("yyyyMMdd", this.movement.getOperationDate()).toString());
    		
    		jsonRequest.put("cuenta", this.movement.getIban());
    		
    		jsonRequest.put("tipoMovimiento", this.movement.getTipoMovimiento());
    		
    		jsonRequest.put("claCon", this.movement.getCode());
    		
    		String body;
    		
    		body = JsonBody.toCrlfString(jsonRequest);
    		
    		request = new JsonBody(body);
			
		}
		catch (JSONException jsonException) {
			
			Tools.logError("Omf3MovementDetailOperation", jsonException);
			
		}
		
	}
	
	
	@Override
	protected void processResponse() throws JSONException {
		
		JSONArray jsonDetail;
		JSONObject jsonMovimiento;
		
		super.processResponse();
		
		if (rootObject != null) {

			processResult(rootObject);
			
			// The detail is built only when both the parsed root and the raw response are present;
			// otherwise the movement is left unchanged.
			if (response != null){
			
				Omf3ListMovementDetail movementDetail = new Omf3ListMovementDetail();
	    		
				Omf3MovementDetail mvtmDetail;
	    		
	    		movementDetail.setStatus(rootObject.optString("status"));
	    		
	    		movementDetail.setDescription(rootObject.optString("descripcion"));
	    		
	    		// getJSONArray throws JSONException when detalles is absent, which leaves this
	    		// method before the movement receives any detail.
	    		jsonDetail = rootObject.getJSONArray("detalles");
	    		
	    		if (jsonDetail != null) {
	    	
	    			for (int index = 0, max = jsonDetail.length(); index < max; index++) {
	        			
	    				jsonMovimiento = jsonDetail.getJSONObject(index);
						
						if (jsonMovimiento != null) {
							
							mvtmDetail = new Omf3MovementDetail();
							
							
							mvtmDetail.setNombrEmisor(jsonMovimiento.optString("nombreEmisor"));
							mvtmDetail.setNumeroDocumento(jsonMovimiento.optString("numeroDocumento"));
							mvtmDetail.setNumeroFactura(jsonMovimiento.optString("numeroFactura"));
							mvtmDetail.setNombreOriginante(jsonMovimiento.optString("nombreOriginante"));
							
							// optDouble yields NaN for a missing or non-numeric importe, so such
							// entries keep no amount; a value such as 3.14159 is stored as 3.14
							// after half-up rounding to two places.
							Double importe = jsonMovimiento.optDouble("importe");
							
							if(importe != null && !Double.isNaN(importe)){
								
								BigDecimal currency = new BigDecimal(importe);
								currency = currency.setScale(2,BigDecimal.ROUND_HALF_UP);
								mvtmDetail.setImporte(currency);
								
							}

							//Se agrega el detalle a la lista del Omf3
							movementDetail.addDetail(mvtmDetail);
							
						}
	        			
	        		}
	    			
	    		}
	    		
	    		// The list is handed to the caller's movement, which is how the result reaches
	    		// getMovement().
	    		movement.setOmf3MovementDetail(movementDetail);
	    		
			}
		}
		
	}
	

	public MovementDetailOperation(AppComponents appComponents, BankAccountMovement mvm) {

		super(appComponents, "Omf3MovementDetailOperation");

		this.movement = mvm;
		
	}
	
	
	@Override
	public void setup() {

		super.setup();

		configureMethod();
		configureUrl();
		
		buildRequest();
		
	}
	
}
