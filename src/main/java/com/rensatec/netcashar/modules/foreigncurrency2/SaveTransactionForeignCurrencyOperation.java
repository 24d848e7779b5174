/*
 * Submits a currency buy/sell and reads back the order id. The body mixes two sources: company,
 * accounts and rate come from the user's ForeignCurrencySummary, while amount, tax and fee come
 * from a ForeignCurrencySummaryResponse, such as the one
 * ForeignCurrencySummaryOperation.getSummaryResponse() returns. setup() applies the base setup,
 * then POST, the URL and the body. processResponse() sets hasError from the result code and stores
 * idOrden, which getOrderId() returns and which stays null until then.
 */
package com.rensatec.netcashar.modules.foreigncurrency2;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.ForeignCurrencySummary;
import com.rensatec.netcashar.model.ForeignCurrencySummaryResponse;
import com.rensatec.netcashar.model.SaveCurrencyTransactionOperationResult;

import java.util.Iterator;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveTransactionForeignCurrencyOperation extends BaseNetcashJsonOperation {

	private String orderId;
	private SaveCurrencyTransactionOperationResult operationResult;
	/**
	 * Must be non-null when setup() runs, because buildRequest dereferences it unchecked.
	 */
	private ForeignCurrencySummary summary;
	/**
	 * Must also be non-null at setup(); its amount, tax and fee getters are called without a check
	 * on the object itself.
	 */
	private ForeignCurrencySummaryResponse summaryResponse;

	public SaveTransactionForeignCurrencyOperation(AppComponents appComponents, ForeignCurrencySummary summary,
			ForeignCurrencySummaryResponse summaryResponse) {
		super(appComponents, "SaveTransactionForeignCurrencyOperation");
		this.summary = summary;
		this.summaryResponse = summaryResponse;
	}

	private void setPostMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void buildRequest() {
		try {
			JSONObject jsonBody = new JSONObject();

			JSONObject postData = new JSONObject();

			String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
			String companyId = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

			jsonBody.put("saveCompraVentaMonedaInDto", postData);

			// companyId and identification are joined with no separator.
			JsonResponseBase.putString(postData, "cClien", companyId + identification);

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

			// Amount, tax and fee are taken from the summary reply, not from the user's temporary
			// amount. Each is sent only when present, and the BigDecimal amount goes out as a
			// double.
			if (summaryResponse.getAmount() != null) {
				JsonResponseBase.putDouble(postData, "importe", summaryResponse.getAmount().doubleValue());
			}

			if (summaryResponse.getTax() != null) {
				JsonResponseBase.putDouble(postData, "impuesto", summaryResponse.getTax());
			}

			if (summaryResponse.getFee() != null) {
				JsonResponseBase.putDouble(postData, "comision", summaryResponse.getFee());
			}

			String jsonText = JsonRequest.JsonBody.toCrlfString(jsonBody);

			request = new JsonRequest.JsonBody(jsonText);
		} catch (JSONException jsone) {
			Tools.logError("SaveTransactionForeignCurrencyOperation", jsone);
		}
	}

	private void prepareUrl() {
		url =  setupBaseUrl(127);
		Tools.logWarning("SaveTransactionForeignCurrencyOperation", "Target URL: " + url);
	}

	public String getOrderId() {
		return orderId;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (rootObject != null) {
			JSONObject data = rootObject.getJSONObject("respuestaSaveCompraVentaMonedaDto");

			if (data != null) {
				// The result code is read first; idOrden is still stored when hasError has just
				// been set.
				processResult(data);

				orderId = JsonResponseBase.optString(data, "idOrden");
			}
		}
	}

	@Override
	protected void processResult(JSONObject data) {
		String mainCode = JsonResponseBase.optString(data, "codError");
		operationResult = new SaveCurrencyTransactionOperationResult(toolbox, mainCode);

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
				operationResult = new SaveCurrencyTransactionOperationResult(toolbox, resultCode, errorCode,
						errorMessage);
			}
		}
	}

	@Override
	public void setup() {
		// The base setup comes first; the summary objects and session are read now, when
		// buildRequest runs last.
		super.setup();

		notificationToPost = "SaveTransactionForeignCurrencyOperation";
		setPostMethod();
		prepareUrl();
		buildRequest();
	}

}
