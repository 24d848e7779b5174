/*
 * Fetches one of three eCheq listings for a listing id and turns each entry of the response's
 * "dato" array into an Echeq with formatted dates, payment references, endorsements and a flag for
 * whether the payment day has come. The constructor fixes the list type and id; setup chooses GET,
 * the endpoint and a body holding an empty "peticionCuentasKYOSPaginadas" object, and
 * processResponse fills echeqs for getEcheqs. Until a response with a "dato" array has been
 * processed, getEcheqs returns null.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.ECheqEndorsement;
import com.rensatec.netcashar.model.ECheqReference;
import com.rensatec.netcashar.model.Echeq;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcheqListOperation extends BaseNetcashJsonOperation{
	private ArrayList<Echeq> echeqs;
	private String listingId;
	private ArrayList<ECheqReference> references;
	/**
	 * Read by configureUrl: 1, 2 and 3 each pick a different setupBaseUrl argument with listingId
	 * appended; any other value leaves url unassigned there, though it is still logged.
	 */
	private int listType;
	public EcheqListOperation(AppComponents components,String listingId,int listType) {
		super(components, "ECheqListReceived");
		this.listingId = listingId;
		this.listType = listType;
	}
	
	private void configureMethod() {
		method = HttpClient.GET_METHOD;
	}

	private void buildRequest() {
		
		
		   try {
				
		        JSONObject request1 = new JSONObject();
		        JSONObject solicitudRemitente = new JSONObject();

		        request1.put("peticionCuentasKYOSPaginadas", solicitudRemitente);
		       
		        String requestString = JsonBody.toCrlfString(request1);

		        request = new JsonBody(requestString);
		    } catch (JSONException e) {
		        Tools.logError("ECheqListReceived", e);
		    }

	}
	
	private void configureUrl() {
		if (this.listType == 1) {
			
			url = setupBaseUrl(134)+"/"+listingId;
		}else if (this.listType == 2) {
			
			url = setupBaseUrl(135)+"/"+listingId;
		}else if (this.listType == 3) {
			url = setupBaseUrl(137)+"/"+listingId;
		}
		Tools.logWarning("ECheqListReceived", "Target URL ECHEQ LIST: "	+ url);
		
	}
	
	public ArrayList<Echeq> getEcheqs() {
		return echeqs;
	}
	
	/**
	 * Only delegates to the base class, so the message is unchanged by this override.
	 */
	@Override
	public String getErrorMessage() {
		
		return super.getErrorMessage();
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		if(rootObject != null){
			JSONArray data = NetCashJSONParser.optJSONArray(rootObject, "dato");
		
			String str = JsonResponseBase.optString(rootObject, "date");
	
			// Each processed response with a "dato" array replaces echeqs with a new list, so
			// entries from an earlier run are not kept.
			if ((response != null && data != null)) {

				// Iterate data JSONArray
				echeqs = new ArrayList<Echeq>();
				for (int i = 0; i < data.length(); i++) {

					JSONObject element = data.getJSONObject(i);

					if (element != null) {

						
						
						String id = JsonResponseBase.optString(element, "cheque_id");
						String company = JsonResponseBase.optString(element, "emisor_razon_social");
						Double montoDouble = JsonResponseBase.optDouble(element, "monto");
						
						String endorse = JsonResponseBase.optString(element, "endosado_por");
					
						
						// getLong throws JSONException when a date field is missing or not
						// numeric; it leaves processResponse and stops the loop, so echeqs holds
						// only the entries built before it.
						Long fechaPago = element.getLong("fecha_pago");
						Long fechaVencimiento = element.getLong("fecha_vencimiento");
						String chequePlazo = JsonResponseBase.optString(element, "cheque_tipo");
						String chequeNumero = JsonResponseBase.optString(element, "cheque_numero");
						Long fechaEmision = element.getLong("fecha_emision");
						String banco = JsonResponseBase.optString(element, "banco_emisor_desc");
						
						String destinatio = JsonResponseBase.optString(element, "cheque_caracter");
						String motivo = JsonResponseBase.optString(element, "cheque_motivo_pago");
						String concepto = JsonResponseBase.optString(element, "cheque_concepto");
						String cuit = JsonResponseBase.optString(element, "emisor_cuit");
						
						String vencimiento = JsonResponseBase.optString(element, "mensajeVencimiento");
						Boolean accord = JsonResponseBase.optBoolean(element, "solicitando_acuerdo");
						
						String estado = JsonResponseBase.optString(element, "estado");
						Long fechaUltimaModificacion = element.getLong("fecha_ult_modif");
						
						
						
						
				        // DateFormat.format accepts a Number and treats it as epoch milliseconds,
				        // so the Long timestamps format directly; the default time zone is used,
				        // so a timestamp near midnight can land on a different day on another
				        // device.
				        DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy") ;
				        String pagoFormated = dateFormatter.format(fechaPago);
				        
				        String vencimientoFormmated = dateFormatter.format(fechaVencimiento);
				        String emisionFormmated = dateFormatter.format(fechaEmision);
				        String modificacionFormmated = dateFormatter.format(fechaUltimaModificacion);
				        
				        
				        
				        JSONArray d = NetCashJSONParser.optJSONArray(element, "referencias_pago");
				        
				        // A fresh list is made per element, so each Echeq keeps its own references
				        // even though the field is reassigned on the next iteration.
				        this.references = new ArrayList<ECheqReference>();
				        for (int k = 0; k < d.length(); k++) {
				        	
							
				        	JSONObject ele1 = d.getJSONObject(k);
						
							String ref = JsonResponseBase.optString(ele1, "referencia");
							String value = JsonResponseBase.optString(ele1, "valor");
				        	
				        	ECheqReference reference = new ECheqReference(ref, value);
				        	
					        this.references.add(reference);
							
						}
				        
                        JSONArray endosos = NetCashJSONParser.optJSONArray(element, "endosos");
				        
				        
				        
                        // Each endorsement keeps only its formatted timestamp and the endorser's
                        // company name and document.
                        ArrayList<ECheqEndorsement> dataEn = new ArrayList<ECheqEndorsement>();
						 for (int k = 0; k < endosos.length(); k++) {
							 
							
				        	JSONObject ele1 = endosos.getJSONObject(k);
				        	Long dateEndd = ele1.getLong("fecha_hora");
						    String dateFormatted = dateFormatter.format(dateEndd);
						    
						    String senderRazon = JsonResponseBase.optString(ele1, "emisor_razon_social");
						    String senderDoc = JsonResponseBase.optString(ele1, "emisor_documento");
						    
						    ECheqEndorsement endorserData = new ECheqEndorsement(dateFormatted, senderRazon, senderDoc);
				        	
						    dataEn.add(endorserData);
					        
							
						}

                        // Today and the payment day both go through the same dd/MM/yyyy format and
                        // are parsed back, which drops the time of day; isEqual is true when today
                        // is the payment day or later, so payment due today or yesterday gives
                        // true and due tomorrow gives false.
                        String currentDateString = dateFormatter.format(new Date());

                        boolean isEqual = false;
                        try {
                            // Parse the given dates
                            java.util.Date date1 = dateFormatter.parse(currentDateString);
                            java.util.Date date2 = dateFormatter.parse(pagoFormated);

                            // Compare dates
                            if (date1.compareTo(date2) == 0 || date1.after(date2)) {
                                isEqual = true;
                            }
                        } catch (ParseException e) {
                            // If parsing fails, the trace is printed and isEqual stays false.
                            e.printStackTrace();
                        }

						Echeq obj = new Echeq(id, company, pagoFormated, montoDouble, endorse, vencimientoFormmated, chequePlazo, chequeNumero, emisionFormmated, banco, destinatio, motivo, concepto, references, cuit, dataEn, vencimiento, accord, estado, modificacionFormmated,isEqual);
						
						
						
						echeqs.add(obj);

					 }
						
				}

			}
		}
	}
	
	@Override
	public void setup() {
		super.setup();
		// Assigned after super.setup(), so this value is the one in effect whatever the base setup
		// sets.
		notificationToPost = "ECheqListReceived";
		configureMethod();
		configureUrl();
		buildRequest();
	}


}
