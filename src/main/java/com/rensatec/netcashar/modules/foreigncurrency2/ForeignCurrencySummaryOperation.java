/*
 * Asks the server to price a currency buy/sell from the user's selections and keeps the reply as a
 * ForeignCurrencySummaryResponse. setup() runs the base setup, then sets POST, the URL and the
 * JSON body, and it reads the session and the ForeignCurrencySummary only at that moment.
 * processResponse() checks the result code first and sets hasError on failure. It then copies
 * amount, currency, rate, both accounts, fee and tax into a new summaryResponse, which stays null
 * until such a reply has been processed.
 */
package com.rensatec.netcashar.modules.foreigncurrency2;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.ForeignCurrencySummary;
import com.rensatec.netcashar.model.ForeignCurrencySummaryOperationResult;
import com.rensatec.netcashar.model.ForeignCurrencySummaryResponse;

import java.math.BigDecimal;
import java.util.Iterator;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ForeignCurrencySummaryOperation extends BaseNetcashJsonOperation {

	private ForeignCurrencySummaryOperationResult operationResult;
	/**
	 * Must be non-null when setup() runs, because buildRequest dereferences it without a check.
	 */
	private ForeignCurrencySummary summary;
	private ForeignCurrencySummaryResponse summaryResponse;

	public ForeignCurrencySummaryOperation(AppComponents appComponents, ForeignCurrencySummary summary) {
		super(appComponents, "GetTransactionForeignCurrencySummaryOperation");
		this.summary = summary;
	}

	private void setPostMethod() {
		method = HttpClient.POST_METHOD;
	}

	/**
	 * postData is put into jsonBody while still empty; the envelope holds that same object, so the
	 * later puts still appear in the serialized text. On JSONException the error is logged and
	 * this call leaves request unassigned.
	 */
	private void buildRequest() {
		try {
			JSONObject jsonBody = new JSONObject();

			JSONObject postData = new JSONObject();

			String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
			String companyId = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

			jsonBody.put("resumenCompraVentaMonedaInDTO", postData);

			// companyId and identification are joined with no separator, so "12" and "345" give
			// "12345".
			JsonResponseBase.putString(postData, "cClien", companyId + identification);

			// Each selection is written only when present, so an unset company, account, rate or
			// amount leaves its keys out of the body.
			if (summary.getSelectedCompany() != null) {
				JsonResponseBase.putString(postData, "tipoDocumento", summary.getSelectedCompany().getTipoDoc());
				JsonResponseBase.putString(postData, "nroDocumento", summary.getSelectedCompany().getNroDocumento());
			}

			if (summary.getSelectedOriginAccount() != null) {
				JsonResponseBase.putString(postData, "cuentaDebito", summary.getSelectedOriginAccount().getIban());
			}

			if (summary.getSelectedDestinationAccount() != null) {
				JsonResponseBase.putString(postData, "cuentaCredito", summary.getSelectedDestinationAccount().getIban());
			}

			if (summary.getSelectedRate() != null) {
				JsonResponseBase.putString(postData, "divisa", summary.getSelectedRate().getCurrencyName());
				JsonResponseBase.putDouble(postData, "cotizacionCompra", summary.getSelectedRate().getBuyRate());
				JsonResponseBase.putDouble(postData, "cotizacionVenta", summary.getSelectedRate().getSellRate());
			}

			// The BigDecimal amount is sent as a double.
			if (summary.getTemporaryAmount() != null) {
				JsonResponseBase.putDouble(postData, "importe", summary.getTemporaryAmount().doubleValue());
			}

			String jsonText = JsonRequest.JsonBody.toCrlfString(jsonBody);

			request = new JsonRequest.JsonBody(jsonText);
		} catch (JSONException jsone) {
			Tools.logError("GetTransactionForeignCurrencySummaryOperation", jsone);
		}
	}

	private void prepareUrl() {
		url =  setupBaseUrl(126);
		Tools.logWarning("GetTransactionForeignCurrencySummaryOperation", "Target URL: " + url);
	}

	public ForeignCurrencySummaryResponse getSummaryResponse() {
		return summaryResponse;
	}

	@Override
	protected void processResponse() throws JSONException {
		// The base processing runs first; rootObject is read only after it, and nothing happens
		// when it is null.
		super.processResponse();

		if (rootObject != null) {
			JSONObject data = rootObject.getJSONObject("respuestaConsultaResumenCompraVentaMonedaDto");

			if (data != null) {
				// The code is checked before the fields are read, and the summary below is still
				// built when hasError has just been set.
				processResult(data);

				String moneda = JsonResponseBase.optString(data, "divisa");
				Double cotizacion = JsonResponseBase.optDouble(data, "cotizacion");
				String debitAccount = JsonResponseBase.optString(data, "cuentaDebito");
				String creditAccount = JsonResponseBase.optString(data, "cuentaCredito");
				Double comision = JsonResponseBase.optDouble(data, "comision");
				Double impuesto = JsonResponseBase.optDouble(data, "impuesto");
				BigDecimal monto = JsonResponseBase.optBigDecimal(data, "importe");

				summaryResponse = new ForeignCurrencySummaryResponse();
				summaryResponse.setAmount(monto);
				summaryResponse.setCurrency(moneda);
				summaryResponse.setCurrencyRate(cotizacion);
				summaryResponse.setDestinationAccountNumber(creditAccount);
				summaryResponse.setOriginAccountNumber(debitAccount);
				summaryResponse.setFee(comision);
				summaryResponse.setTax(impuesto);
			}
		}
	}

	@Override
	protected void processResult(JSONObject data) {
		String mainCode = JsonResponseBase.optString(data, "codError");
		operationResult = new ForeignCurrencySummaryOperationResult(toolbox, mainCode);

		if (!operationResult.isSuccess())
			hasError = true;
	}

	/**
	 * Looks for codError or codRetorno on this object. When neither is there, it recurses only
	 * into the first key the iterator yields, and only if that value is an object. With several
	 * keys, which one comes first follows JSONObject's iteration order. For
	 * {"fault":{"codError":"E7","descripcion":"x"}}, the nested call stores errorMessage "x" and a
	 * result with errorCode "E7" and resultCode null. The outer level then stores nothing, since
	 * it had no code.
	 */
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
				operationResult = new ForeignCurrencySummaryOperationResult(toolbox, resultCode, errorCode,
						errorMessage);
			}
		}
	}

	@Override
	public void setup() {
		// The base setup runs before notificationToPost, method, url and request are written, so
		// these values replace any the base may have set.
		super.setup();

		notificationToPost = "GetTransactionForeignCurrencySummaryOperation";
		setPostMethod();
		prepareUrl();
		buildRequest();
	}
}
