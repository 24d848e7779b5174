/*
 * Loads either the user's companies or the accounts of one listing, depending on the constructor,
 * and exposes them through getCompanies and getAccounts. setup picks GET, chooses the endpoint
 * from accountType and builds a body keyed by the session's company id and identification;
 * processResponse then walks the "dato" array into EmpresaAccountInput or BankAccount objects.
 * processResult and resultCodeFromJSON both replace companyResult, and the lists are made once per
 * instance and only appended to, so reusing an instance adds to earlier results.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.RetrieveCompaniesForeignCurrencyOperationResult;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcheqEnterpriseOperation extends BaseNetcashJsonOperation{

	private ArrayList<EmpresaAccountInput> companies = new ArrayList<EmpresaAccountInput>();
	private EcheqEnterpriseListener listener;
	private RetrieveCompaniesForeignCurrencyOperationResult companyResult;
	private ArrayList<BankAccount> accounts;
	private String accountId;
	/**
	 * Starts empty so configureUrl's equals call works when a constructor does not set it; only
	 * the exact value "cuentas" switches to account mode.
	 */
	private String accountType = "";
	
	public EcheqEnterpriseOperation(AppComponents components,EcheqEnterpriseListener listener) {
		super(components, "ECheqEnterpriseOperation");
		accounts = new ArrayList<BankAccount>();
		this.listener = listener;
	}
	/**
	 * Sets neither listener nor accounts, so getAccounts returns null and no callback is made.
	 */
	public EcheqEnterpriseOperation(AppComponents components) {
		super(components, "ECheqEnterpriseOperation");
	}
	
	/**
	 * Account mode when accountType is "cuentas"; no listener is set, so the caller reads
	 * getAccounts after completion.
	 */
	public EcheqEnterpriseOperation(AppComponents components,String accountType,String accountId) {
		super(components, "ECheqEnterpriseOperation");
		accounts = new ArrayList<BankAccount>();
		this.accountType = accountType;
        this.accountId = accountId;
	
	}
	
	private void configureMethod() {
		method = HttpClient.GET_METHOD;
	}
	
	private void buildRequest() {

	    try {
			
	        JSONObject request1 = new JSONObject();

	        JSONObject solicitudRemitente = new JSONObject();
	        
	        // The two values are concatenated for "cClien": company "A1" and identification "123"
	        // give "A1123"; a null part becomes the text "null".
	        String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
			String companyId = NetCashApplication.getSession().getUserConfiguration().getCompanyId();
			
	        // The nested object is attached before it is filled; the later putString still reaches
	        // the body because request1 holds that same object.
	        request1.put("solicitudConsultaEmpresasDto", solicitudRemitente);
	        // Add request parameter

            JsonResponseBase.putString(solicitudRemitente,"cClien",companyId+identification);
	        String requestString = JsonBody.toCrlfString(request1);

	        request = new JsonBody(requestString);
	    } catch (JSONException e) {
	        Tools.logError("ECheqEnterpriseOperation", e);
	    }
	}
	
	private void configureUrl() {

		if (this.accountType.equals("cuentas")) {

			// accountId is appended as one more path segment, so id "45" produces the base URL
			// followed by "/45".
			url = setupBaseUrl(138)+"/"+this.accountId;
		}else {
			url = setupBaseUrl(131);
		}
		Tools.logWarning("ECheqEnterpriseOperation", "Target: "	+ url);
		
	}
	
	public ArrayList<BankAccount> getAccounts() {
		return accounts;
	}
	
	public ArrayList<EmpresaAccountInput> getCompanies() {
		return companies;
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if(rootObject != null){

			JSONArray data = NetCashJSONParser.optJSONArray(rootObject, "dato");

			if ((response != null && data != null)) {

				// Iterate data JSONArray
				

				if ("cuentas".equals(this.accountType)) {

					for (int i = 0; i < data.length(); i++) {
						
		
						JSONObject element = data.getJSONObject(i);
					

						if (element != null) {
							
							Double saldo = JsonResponseBase.optDouble(element, "saldo");
							JSONArray d = NetCashJSONParser.optJSONArray(element, "cuentaCCC");
							// Only the first entry of "cuentaCCC" is read, and its "literal"
							// becomes the first BankAccount argument.
							JSONObject ele = d.getJSONObject(0);
								
							String token = JsonResponseBase.optString(ele, "literal");
								
							// Both amounts use the same balance and the currency is fixed to ARS.
							// BigDecimal.valueOf uses the double's decimal string form, so 0.1
							// stays 0.1.
							BankAccount bankAccount = new BankAccount(token, "ARS", BigDecimal.valueOf(saldo), BigDecimal.valueOf(saldo));
							accounts.add(bankAccount);
								
							
							
							
						}
					}

				}else {
					
					
					for (int i = 0; i < data.length(); i++) {
						
						
		
						JSONObject element = data.getJSONObject(i);
					

						if (element != null) {
							
							String nrName = JsonResponseBase.optString(element, "razonSocial");
							String doc = JsonResponseBase.optString(element, "nroDocumento");
							String cod = JsonResponseBase.optString(element, "nroClienteAltamira");
							String type = JsonResponseBase.optString(element, "tipoDocumento");
							
							EmpresaAccountInput obj = new EmpresaAccountInput(nrName,doc,cod,type);
							
							companies.add(obj);
								
							
						}
					}
				}



				// Only the first constructor sets a listener and it leaves accountType empty, so
				// in practice the callback carries the companies list, passed as the same instance
				// the getter returns.
				if (listener != null) {
					listener.onCompaniesLoaded(companies);
				}
			}
		}
	}

	
	@Override
	protected void processResult(JSONObject json) {
	   
	    String estado = JsonResponseBase.optString(json, "codError");

	    RetrieveCompaniesForeignCurrencyOperationResult status =
	            new RetrieveCompaniesForeignCurrencyOperationResult(toolbox, estado);

	    companyResult = status;

	    // hasError is only ever set here, never cleared, so one failed status keeps the operation
	    // flagged.
	    if (!status.isSuccess()) {
	        hasError = true;
	    }
	}
	@Override
	protected void resultCodeFromJSON(JSONObject dato) {
		if (dato != null) {
			String resultCode = JsonResponseBase.optString(dato, "codError");
			String soapFaultCode = JsonResponseBase.optString(dato, "codRetorno");
			// With neither code at this level, the method recurses into the object under the first
			// key the iterator yields and ignores the rest; for
			// {"respuesta":{"codError":"00","descripcion":"x"}} the outer call finds nothing and
			// the inner call builds companyResult with "x" as its message.
			if (resultCode == null && soapFaultCode == null) {
				Iterator<String> it = dato.keys();
				if (it.hasNext()) {
					String key = it.next();
					JSONObject operationCodes = dato.optJSONObject(key);
					if (operationCodes != null) {
						resultCodeFromJSON(operationCodes);
					}
				}
			}
			if (resultCode != null || soapFaultCode != null) {
				errorMessage = JsonResponseBase.optString(dato, "descripcion");				
				companyResult =
						new RetrieveCompaniesForeignCurrencyOperationResult(toolbox, soapFaultCode, resultCode, errorMessage);
			}
		}
	}
	
	@Override
	public void setup() {
		super.setup();
		// Assigned after super.setup(), so this value is the one in effect whatever the base setup
		// sets.
		notificationToPost = "ECheqEnterpriseOperation";
		configureMethod();
		configureUrl();
		buildRequest();
	}
}
