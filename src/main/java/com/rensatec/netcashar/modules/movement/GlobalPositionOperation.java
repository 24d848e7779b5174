/*
 * Retrieves the user's bank accounts and turns each returned entry into a BankAccount with signed
 * balances. setup() runs the base setup, then sets POST, the URL and a body that asks for all
 * accounts rather than only favourites, with paginacion "0". processResponse() walks
 * respuestacuentas.cuentas, maps each entry through parseBankAccount and exposes the list through
 * getBankAccounts(). It then clears rootObject.
 */
package com.rensatec.netcashar.modules.movement;

import app.crypto.HttpClient;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class GlobalPositionOperation extends MovementOperation {

	/**
	 * Null until a response with a cuentas array arrives; rebuilt from scratch on each such
	 * response.
	 */
	private ArrayList<BankAccount> bankAccounts;
	
	/**
	 * Reads every account field from the entry, trims the document prefix and applies the balance
	 * signs, then passes the values to the BankAccount constructor; numeroA and convenio each fill
	 * two of the constructor's arguments.
	 */
	private static BankAccount parseBankAccount(JSONObject jsonObject) {

		BankAccount detail = null;
		String aliasAsunto, convenio, paisAsunto;
		String divisa, numeroA, signR, signV, documento;
		
		aliasAsunto = JsonResponseBase.optString(jsonObject, "aliasAsunto");

		convenio = JsonResponseBase.optString(jsonObject, "numeroAsuntoMostrar");

		Integer bancoAsunto = JsonResponseBase.optInteger(jsonObject, "bancoAsunto");

		String bankName = JsonResponseBase.optString(jsonObject, "bancoDes");

		divisa = JsonResponseBase.optString(jsonObject, "divisa");

		Integer codFormato = JsonResponseBase.optInteger(jsonObject, "codFormato");

		String empresaDes = JsonResponseBase.optString(jsonObject, "empresaDes");

		Boolean esFavorita = JsonResponseBase.optBoolean(jsonObject, "esFavorita");

		numeroA = JsonResponseBase.optString(jsonObject, "numeroAsunto");

		String oficinaDes = JsonResponseBase.optString(jsonObject, "oficinaDes");

		paisAsunto = JsonResponseBase.optString(jsonObject, "pais");

		String paisAsuntoDes = JsonResponseBase.optString(jsonObject, "paisDes");

		Integer referencia = JsonResponseBase.optInteger(jsonObject, "referencia");

		BigDecimal saldoValor = JsonResponseBase.getBigDecimal(jsonObject, "saldoValor");
		
		BigDecimal saldoContable = JsonResponseBase.getBigDecimal(jsonObject, "saldoContable");

		signR = JsonResponseBase.optString(jsonObject, "signoSaldoContable");
		
		signV = JsonResponseBase.optString(jsonObject, "signoSaldoValor");
		
		// The two-character prefix is cut only when the trimmed value is non-blank and longer than
		// two characters: "XY123" becomes "123", while "XY" is kept.
		documento = JsonResponseBase.optString(jsonObject, "nroDocumento");
		// Descarta los dos primeros caracteres del documento.
		if(documento != null && !documento.trim().isEmpty() && documento.length() > 2) documento = documento.substring(2);

		// Si es negativo el signo, lo pego al saldo.
		if (saldoContable != null && "-".equals(signR) && saldoContable.signum() == 1)
			saldoContable = saldoContable.negate();
		// A balance is negated only when its sign field is "-" and the amount is still positive.
		// So 150.00 with "-" becomes -150.00, while an already negative amount or a zero is left
		// as it is, and a null balance stays null.
		if (saldoValor != null && "-".equals(signV) && saldoValor.signum() == 1)
			saldoValor = saldoValor.negate();
			
		detail = new BankAccount(numeroA, convenio, aliasAsunto, esFavorita,
			bancoAsunto, bankName, codFormato,	empresaDes,	referencia,
			oficinaDes, paisAsunto,	paisAsuntoDes, convenio, numeroA,
			divisa, saldoValor, saldoContable);
		
		// The document number left after the prefix cut is set as the company id, even when it is
		// null.
		detail.setCompanyId(documento);
		
		return detail;
		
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

    		jsonRequest.put("peticionCuentasKYOSPaginadas", jsonPeticion);

    		// favoritos false and paginacion "0" are fixed values; this class never requests any
    		// other page.
    		JsonResponseBase.putBoolean(jsonPeticion, "favoritos", Boolean.FALSE);

    		JsonResponseBase.putString(jsonPeticion, "paginacion", "0");
    		
    		body = JsonBody.toCrlfString(jsonRequest);
    		request = new JsonBody(body);
			
		}
		catch (JSONException jsonException) {
			
			Tools.logError("GlobalPositionOperation", jsonException);
			
		}
		
	}
	
	
	private void configureUrl() {

		url = setupBaseUrl(6);
		Tools.logWarning("GlobalPositionOperation", "Target URL: " + url);
		
	}
	
	
	public ArrayList<BankAccount> getBankAccounts() {

		return bankAccounts;
		
	}
	
	
	@Override
	protected void processResponse() throws JSONException {
		
		JSONObject jsonRespuesta;
		JSONArray jsonArray;
		BankAccount bankAccount;
		
		super.processResponse();

		if (rootObject != null) {
			
			processResult(rootObject);
			
			jsonRespuesta = rootObject.optJSONObject("respuestacuentas");
			
			if (jsonRespuesta != null) {
				
				jsonArray = NetCashJSONParser.optJSONArray(jsonRespuesta, "cuentas");

				if (jsonArray != null) {
					
					bankAccounts = new ArrayList<BankAccount>();
						
					for (int index = 0, max = jsonArray.length(); index < max; index++) {
						
						bankAccount = parseBankAccount(jsonArray.optJSONObject(index));
						
						if (bankAccount != null) bankAccounts.add(bankAccount);
						
					}
					
				}
				
			}
			
		}
		
		// Clearing the shared rootObject after parsing means later readers of the field see null,
		// even when the parse succeeded.
		rootObject = null;
		
	}
	
	
	public GlobalPositionOperation(AppComponents appComponents) {

		super(appComponents, "GlobalPositionOperation");

	}
	
	
	@Override
	public void setup() {

		super.setup();

		notificationToPost = "GlobalPositionOperation";
		
		configureMethod();
		configureUrl();
		
		buildRequest();
		
	}
	
}
