/*
 * Fetches the buy and sell quotes for one company document, along with the trading window and a
 * message flag. The document type and number from the constructor are sent with the session client
 * key once setup() has applied the base setup, POST and the URL. processResponse() sets hasError
 * from the result code, then stores the opening and closing times and the message flag and type.
 * It then appends one ExchangeRate for each object in cotizaciones. The getters expose these
 * values, which stay null or empty until a reply is processed.
 */
package com.rensatec.netcashar.modules.foreigncurrency2;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.ExchangeRate;
import com.rensatec.netcashar.model.RetrieveExchangeRatesOperationResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveExchangeRatesOperation extends BaseNetcashJsonOperation {

	private String openingTime;
	private String closingTime;
	/**
	 * A boxed Boolean that stays null until processResponse assigns it, so callers should not
	 * unbox it blindly.
	 */
	private Boolean showMessage;
	private String messageType;
	/**
	 * Only appended to; getExchangeRates() hands out this live list.
	 */
	private ArrayList<ExchangeRate> exchangeRates = new ArrayList<>();
	private RetrieveExchangeRatesOperationResult operationResult;

	private String documentType;
	private String documentNumber;

	public RetrieveExchangeRatesOperation(AppComponents appComponents, String documentType,
			String documentNumber) {
		super(appComponents, "RetrieveExchangeRatesOperation");
		this.documentType = documentType;
		this.documentNumber = documentNumber;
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

			jsonBody.put("cotizacionCompraVentaMonedaInDto", postData);

			// companyId and identification are concatenated with no separator, e.g. "12" and "345"
			// become "12345".
			JsonResponseBase.putString(postData, "cClien", companyId + identification);
			JsonResponseBase.putString(postData, "tipoDocumento", documentType);
			JsonResponseBase.putString(postData, "nroDocumento", documentNumber);

			String jsonText = JsonRequest.JsonBody.toCrlfString(jsonBody);

			request = new JsonRequest.JsonBody(jsonText);
		} catch (JSONException jsone) {
			Tools.logError("RetrieveExchangeRatesOperation", jsone);
		}
	}

	private void prepareUrl() {
		url =  setupBaseUrl(124);
		Tools.logWarning("RetrieveExchangeRatesOperation", "Target URL: " + url);
	}

	public String getClosingTime() {
		return closingTime;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public ArrayList<ExchangeRate> getExchangeRates() {
		return exchangeRates;
	}

	public Boolean getShowMessage() {
		return showMessage;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (rootObject != null) {
			JSONObject data = rootObject.getJSONObject("respuestaConsultaCotizacionCompraVentaMonedaDto");

			if (data != null) {
				// hasError is decided here, but the times, message fields and rates below are
				// still read afterwards.
				processResult(data);

				openingTime = JsonResponseBase.optString(data, "horaApertura");
				closingTime = JsonResponseBase.optString(data, "horaCierre");
				// The flag is read through NetCashJSONParser, while the neighbouring string fields
				// use JsonResponseBase.
				showMessage = NetCashJSONParser.optFennomaBoolean(data, "mostrarMensaje");
				messageType = JsonResponseBase.optString(data, "tipoMensaje");

				JSONArray cotizaciones = NetCashJSONParser.optJSONArray(data, "cotizaciones");

				if (cotizaciones != null) {
					for (int i = 0; i < cotizaciones.length(); i++) {
						JSONObject cotizacion = cotizaciones.getJSONObject(i);

						if (cotizacion != null) {
							String moneda = JsonResponseBase.optString(cotizacion, "divisa");
							// The four rates are read as Double, and the two caps as BigDecimal.
							Double buyRate = JsonResponseBase.optDouble(cotizacion, "cotizacionCompra");
							Double sellRate = JsonResponseBase.optDouble(cotizacion, "cotizacionVenta");
							Double buyRateRef = JsonResponseBase.optDouble(cotizacion, "cotizacionReferenciaCompra");
							Double sellRateRef = JsonResponseBase.optDouble(cotizacion, "cotizacionReferenciaVenta");
							BigDecimal ceiling1 = JsonResponseBase.optBigDecimal(cotizacion, "topeCompra");
							BigDecimal ceiling2 = JsonResponseBase.optBigDecimal(cotizacion, "topeVenta");

							// Positional order is currency, buy, sell, reference buy, reference
							// sell, then ceiling1 from topeCompra and ceiling2 from topeVenta;
							// reordering the keys here silently mislabels the quotes.
							ExchangeRate exchangeRate = new ExchangeRate(moneda, buyRate, sellRate, buyRateRef,
									sellRateRef, ceiling1, ceiling2);
							exchangeRates.add(exchangeRate);
						}
					}
				}
			}
		}
	}

	@Override
	protected void processResult(JSONObject data) {
		String mainCode = JsonResponseBase.optString(data, "codError");
		operationResult = new RetrieveExchangeRatesOperationResult(toolbox, mainCode);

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
				operationResult = new RetrieveExchangeRatesOperationResult(toolbox, resultCode, errorCode,
						errorMessage);
			}
		}
	}

	@Override
	public void setup() {
		// The base setup runs before the fields are written; the session and document values are
		// read at this point.
		super.setup();

		notificationToPost = "RetrieveExchangeRatesOperation";
		setPostMethod();
		prepareUrl();
		buildRequest();
	}

}
