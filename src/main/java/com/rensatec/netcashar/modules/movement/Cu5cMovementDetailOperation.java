/*
 * Fetches a detail for one movement, identified only by its claveDetalle, and stores the reply on
 * that movement as a Cu5cMovementDetail. The reply carries two parallel arrays, field titles and
 * field values, which are paired by position into name and value entries. setup sets the POST
 * method and URL and builds the body.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.Cu5cMovementDetail;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cu5cMovementDetailOperation extends MovementOperation {
	
	private BankAccountMovement movement;
	
	public BankAccountMovement getMovement() {
		return movement;
	}
	
	public Cu5cMovementDetailOperation(AppComponents toolbox, BankAccountMovement movement){
		super(toolbox, "Cu5CMovementDetailOperation");
		this.movement=movement;
	}
	
	private void setPostMethod()
	{
		method = HttpClient.POST_METHOD;
	}
	
	private void setupUrl() {
        url = setupBaseUrl(102);
        Tools.logWarning("Cu5CMovementDetailOperation", "Target URL: " + url);
    }
	
	/**
	 * The body holds a single key, claveDetalle, taken from the movement.
	 */
	protected void buildRequest(){
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("claveDetalle", movement.getClaveDetalle());
			
			String payload = JsonBody.toCrlfString(jsonRequest);
			request = new JsonBody(payload);
            
		}catch (JSONException e) {
			Tools.logError("Cu5CMovementDetailOperation",e);
		}
	}
	
    protected void processResponse()
            throws JSONException
    {
        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);
            if (response != null) {
            	Cu5cMovementDetail cu5cMovementDetail = new Cu5cMovementDetail();
            	
                cu5cMovementDetail.setStatus(rootObject.optString("status"));
                cu5cMovementDetail.setDescription(rootObject.optString("descripcion"));
                
                // getJSONArray throws JSONException when either array is absent, which propagates
                // and leaves the movement unchanged.
                JSONArray campos = rootObject.getJSONArray("titulosCampos");
                JSONArray valores = rootObject.getJSONArray("valoresCampos");
				
                if(campos != null && valores != null){
                	// The loop follows the titles' length, so each title needs a value at the same
                	// index or getString throws; e.g. three titles and two values fail on the
                	// third pair.
                	for (int i = 0; i < campos.length(); i++) {
                		cu5cMovementDetail.addCampo(campos.getString(i), valores.getString(i));
					}
                }

                // The detail is attached even when both arrays are empty.
                movement.setCu5cMovementDetail(cu5cMovementDetail);
                
            }
        }
    }
    
    public void setup()
    {
        super.setup();
        setPostMethod();
        setupUrl();
        buildRequest();
    }

}
