/*
 * Requests the extended detail of one movement and attaches it to that same BankAccountMovement
 * object. buildRequest reads the operation date, account, movement type, code, amount and detail
 * key from the movement. processResponse collects the detalles array into a Bt19ListMovementDetail
 * and stores it on the movement, so getMovement returns the enriched instance. The request body is
 * only built in setup, which also sets the POST method and the URL.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.Bt19ListMovementDetail;
import com.rensatec.netcashar.model.Bt19MovementDetail;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bt19MovementDetailOperation extends MovementOperation {
	
	/**
	 * The movement whose fields form the request and which receives the parsed detail.
	 */
	private BankAccountMovement movement;
	
	public BankAccountMovement getMovement() {
		return movement;
	}
	
	public Bt19MovementDetailOperation(AppComponents toolbox, BankAccountMovement movement){
		super(toolbox, "Bt19MovementDetailOperation");
		this.movement=movement;
	}
	
	private void setPostMethod()
	{
		method = HttpClient.POST_METHOD;
	}
	
	private void setupUrl() {
        url = setupBaseUrl(104);
        Tools.logWarning("Bt19MovementDetailOperation", "Target URL: " + url);
    }
	
	protected void buildRequest(){
		try {
			JSONObject jsonRequest = new JSONObject();
			android.text.format.DateFormat df = new android.text.format.DateFormat();
			// The operation date is sent as year, month and day digits with no separators.
			jsonRequest.put("fechaOperacion", df.format("yyyyMMdd", movement.getOperationDate()).toString());
			jsonRequest.put("cuenta", movement.getIban());
			jsonRequest.put("tipoMovimiento", movement.getTipoMovimiento());
			jsonRequest.put("claCon", movement.getCode());
			jsonRequest.put("importe", movement.getAmount());
			jsonRequest.put("referencia", movement.getClaveDetalle());
			
			String payload = JsonBody.toCrlfString(jsonRequest);
			request = new JsonBody(payload);
            
		}catch (JSONException e) {
			Tools.logError("Bt19MovementDetailOperation",e);
		}
	}
	
    protected void processResponse()
            throws JSONException
    {
        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);
            // Parsing only happens when the base class produced a response object.
            if (response != null) {
            	Bt19ListMovementDetail listMovementDetail = new Bt19ListMovementDetail();
            	
                listMovementDetail.setStatus(rootObject.optString("status"));
                listMovementDetail.setDescription(rootObject.optString("descripcion"));
                
                // getJSONArray throws JSONException when detalles is absent or not an array, which
                // propagates out of processResponse and leaves the movement without this detail.
                JSONArray detalles = rootObject.getJSONArray("detalles");
                JSONObject detalle;
                Bt19MovementDetail bt19Detail;
				
                if(detalles != null){
                	for (int i = 0; i < detalles.length(); i++) {
                		// getJSONObject throws JSONException for an element that is not an object,
                		// stopping the loop.
                		detalle = detalles.getJSONObject(i);
						if (detalle != null) {
							bt19Detail = new Bt19MovementDetail();
							bt19Detail.setCuentaDestino(detalle
									.optString("cuentaDestino"));
							bt19Detail.setDenominacion(detalle
									.optString("denominacion"));
							bt19Detail.setNumeroDocumento(detalle
									.optString("numeroDocumento"));
							bt19Detail.setBancoOrigen(detalle
									.optString("bancoOrigen"));
							listMovementDetail.addDetail(bt19Detail);
						}
					}
                }

                // Attached even when detalles is empty, in which case the list carries only status
                // and description.
                movement.setBt19MovementDetail(listMovementDetail);
                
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
