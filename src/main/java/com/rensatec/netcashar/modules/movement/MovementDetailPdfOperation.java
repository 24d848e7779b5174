/*
 * Requests extra detail for one account movement and stores it on that movement as a
 * U5fnMovementDetail. The flat request sends the date, account, code, amount, a numeroBoleta taken
 * from getNroCheque(), and a document number. The reply's top-level fields (status, description,
 * bank, check number, entry date, amount and two cmc7 strings) are copied one by one. setup()
 * follows the order of base setup, then method, URL and body.
 */
package com.rensatec.netcashar.modules.movement;

import android.text.format.DateFormat;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.U5fnMovementDetail;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import app.crypto.JsonRequest.JsonBody;

public class MovementDetailPdfOperation extends MovementOperation {

	private BankAccountMovement movement;
	
	
	private void configureMethod() {

		method = HttpClient.POST_METHOD;
		
	}
	
	
	private void configureUrl() {

		url = setupBaseUrl(105);
		Tools.logWarning("U5fnMovementDetailOperation", "Target URL: " + url);
		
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
    		
    		jsonRequest.put("fechaOperacion", dateConverter.format("yyyyMMdd", this.movement.getOperationDate()).toString());
    		
    		jsonRequest.put("cuenta", this.movement.getIban());
    		
    		jsonRequest.put("claCon", this.movement.getCode());
    		
    		// The amount is sent as getAmount() returns it, with no two-decimal formatting applied
    		// here.
    		jsonRequest.put("importe", this.movement.getAmount());
    		
    		jsonRequest.put("numeroBoleta", this.movement.getNroCheque());
    		
    		// A null or blank document is sent as the string "0", so the numeroDocumento key is
    		// always present: "  " becomes "0", while "123" is sent unchanged.
    		if(this.movement.getDocumento() != null && !this.movement.getDocumento().trim().isEmpty()){
    			jsonRequest.put("numeroDocumento", this.movement.getDocumento());	
    		}
    		else{
    			jsonRequest.put("numeroDocumento", "0");
    		}
    		
    		String body;
    		
    		body = JsonBody.toCrlfString(jsonRequest);
    		
    		request = new JsonBody(body);
			
		}
		catch (JSONException jsonException) {
			
			Tools.logError("U5fnMovementDetailOperation", jsonException);
			
		}
		
	}
	
	
	@Override
	protected void processResponse() throws JSONException {
		
		super.processResponse();
		
		if (rootObject != null) {

			processResult(rootObject);
			
			// Nothing is copied unless the raw response is also present; in that case the movement
			// keeps whatever detail it had.
			if (response != null){
			
				U5fnMovementDetail movementDetail = new U5fnMovementDetail();
	    		
	    		movementDetail.setStatus(rootObject.optString("status"));
	    		
	    		movementDetail.setDescription(rootObject.optString("descripcion"));
	    		
	    		movementDetail.setBancoEmisor(rootObject.optString("bancoEmisor"));
	    		
	    		movementDetail.setNumeroCheque(rootObject.optString("numeroCheque"));
	    		
	    		// A missing or non-numeric importe gives NaN and leaves the amount unset;
	    		// otherwise it is rounded half-up to two places, so 7.5 is stored as 7.50.
	    		Double importe = rootObject.optDouble("importe");
				
				if(importe != null && !Double.isNaN(importe)){
					
					BigDecimal currency = new BigDecimal(importe);
					currency = currency.setScale(2,BigDecimal.ROUND_HALF_UP);
					
					movementDetail.setImporte(currency);
					
				}
	    		
	    		movementDetail.setFechaIngreso(rootObject.optString("fechaIngreso"));
	    		
	    		// org.json's optString gives an empty string rather than null for an absent key.
	    		String cmc7_01;
	    		cmc7_01 = rootObject.optString("cmc7_01");
	    		movementDetail.setCmc7_01(cmc7_01);
	    		
	    		String cmc7_02;
	    		cmc7_02 = rootObject.optString("cmc7_02");
	    		movementDetail.setCmc7_02(cmc7_02);
	    			    		
	    		
	    		movement.setU5fnMovementDetail(movementDetail);
			}
		}
		
	}
	

	public MovementDetailPdfOperation(AppComponents appComponents, BankAccountMovement mvm) {

		super(appComponents, "U5fnMovementDetailOperation");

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
