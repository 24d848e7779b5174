/*
 * Fetches the accounts usable for a currency buy/sell under one company document and turns each
 * into a BankAccount. The document type and number given at construction go into the request body
 * along with the session's client key. setup() applies the base setup, then POST, the URL and that
 * body. processResponse() sets hasError from the result code, then appends one BankAccount for
 * each object in listaCuentas to the list that getAccounts() returns as the live list.
 */
package com.rensatec.netcashar.modules.foreigncurrency2;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.RetrieveAccountsForeignCurrencyOperationResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAccountsForeignCurrencyOperation extends BaseNetcashJsonOperation {

	/**
	 * Created once per operation and only ever appended to; a missing or empty listaCuentas leaves
	 * it empty rather than null.
	 */
	private ArrayList<BankAccount> accounts = new ArrayList<>();
	private RetrieveAccountsForeignCurrencyOperationResult operationResult;

	private String documentType;
	private String documentNumber;

	public RetrieveAccountsForeignCurrencyOperation(AppComponents appComponents, String documentType,
			String documentNumber) {
		super(appComponents, "RetrieveAccountsForeignCurrencyOperation");
		this.documentType = documentType;
		this.documentNumber = documentNumber;
	}

	private void setPostMethod() {
		method = HttpClient.POST_METHOD;
	}

	/**
	 * Document type and number are written unconditionally from the constructor arguments, so a
	 * null argument goes straight to putString.
	 */
	private void buildRequest() {
		try {
			JSONObject jsonBody = new JSONObject();

			JSONObject postData = new JSONObject();

			String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
			String companyId = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

			jsonBody.put("datosCompraVentaMonedaInDto", postData);

			// companyId and identification are joined with no separator.
			JsonResponseBase.putString(postData, "cClien", companyId + identification);
			JsonResponseBase.putString(postData, "tipoDocumento", documentType);
			JsonResponseBase.putString(postData, "nroDocumento", documentNumber);

			String jsonText = JsonRequest.JsonBody.toCrlfString(jsonBody);

			request = new JsonRequest.JsonBody(jsonText);
		} catch (JSONException jsone) {
			Tools.logError("RetrieveAccountsForeignCurrencyOperation", jsone);
		}
	}

	private void prepareUrl() {
		url =  setupBaseUrl(125);
		Tools.logWarning("RetrieveAccountsForeignCurrencyOperation", "Target URL: " + url);
	}

	public ArrayList<BankAccount> getAccounts() {
		return accounts;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (rootObject != null) {
			JSONObject data = rootObject.getJSONObject("respuestaConsultaCuentasCompraVentaMonedaDto");

			if (data != null) {
				// The result code is read first; the account list below is still parsed when
				// hasError has just been set.
				processResult(data);

				JSONArray cuentas = NetCashJSONParser.optJSONArray(data, "listaCuentas");

				if (cuentas != null) {
					for (int i = 0; i < cuentas.length(); i++) {
						JSONObject cuenta = cuentas.getJSONObject(i);

						if (cuenta != null) {
							String number = JsonResponseBase.optString(cuenta, "cuenta");
							String currency = JsonResponseBase.optString(cuenta, "divisa");
							BigDecimal balance = JsonResponseBase.optBigDecimal(cuenta, "saldo");

							// Balances arrive unsigned, with the sign in signoSaldo. A saldo of
							// 150.00 with "-" becomes -150.00, and any other value, including a
							// missing one, keeps the balance as read.
							String signoSaldo = JsonResponseBase.optString(cuenta, "signoSaldo");

							if ("-".equals(signoSaldo)) {
								balance = balance.negate();
							}

							// Only number, currency and available balance are filled; the first
							// constructor argument is passed as null.
							BankAccount bankAccount = new BankAccount(null, number, currency);
							bankAccount.setAvailableBalance(balance);
							accounts.add(bankAccount);
						}
					}
				}
			}
		}
	}

	@Override
	protected void processResult(JSONObject data) {
		// A code the result type does not treat as success sets hasError; nothing here sets it
		// back to false.
		String mainCode = JsonResponseBase.optString(data, "codError");
		operationResult = new RetrieveAccountsForeignCurrencyOperationResult(toolbox, mainCode);

		if (!operationResult.isSuccess())
			hasError = true;
	}

	@Override
	protected void resultCodeFromJSON(JSONObject error) {
		if (error != null) {
			String errorCode = JsonResponseBase.optString(error, "codError");
			String resultCode = JsonResponseBase.optString(error, "codRetorno");

			if (errorCode == null && resultCode == null) {
				Iterator<String> i = error.keys();
				if (i.hasNext()) {
					String key = i.next();
					JSONObject node = error.optJSONObject(key);
					if (node != null) {
						resultCodeFromJSON(node);
					}
				}
			}

			if (errorCode != null || resultCode != null) {
				errorMessage = JsonResponseBase.optString(error, "descripcion");
				operationResult = new RetrieveAccountsForeignCurrencyOperationResult(toolbox, resultCode, errorCode,
						errorMessage);
			}
		}
	}

	@Override
	public void setup() {
		// The base setup comes first, so the method, URL, notification name and request written
		// after it are the ones that stay.
		super.setup();

		notificationToPost = "RetrieveAccountsForeignCurrencyOperation";
		setPostMethod();
		prepareUrl();
		buildRequest();
	}

}
