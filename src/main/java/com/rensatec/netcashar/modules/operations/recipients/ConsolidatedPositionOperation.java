/*
 * Fetches consolidated positions for the user's company and stores them in
 * ConsolidatedPositionHolder instead of returning them. The request sends the company id as
 * referencia and the user identification as usuario under posicionConsolidadaRequestKYOS to
 * endpoint 74. The response lists, per company, its CUIT, business name and saldosConsolidados.
 * Each balance is turned into an amount-and-currency StringPair, and each company into a
 * CompanyPosition.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsolidatedPositionOperation extends NetcashRecipientOperation {

	public ConsolidatedPositionOperation(AppComponents session) {
		super(session, "RecuperarPosicionConsolidadaOperation");
	}

	private void usePostMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void configureUrl() {
		url = setupBaseUrl(74);

		Tools.logWarning("RecuperarPosicionConsolidada",
				"Target URL: " + url);
	}

	protected void buildRequest() {

		try {
			JSONObject rq = new JSONObject();
			JSONObject data = new JSONObject();

			// Reads the configuration through the static NetCashApplication session, not through
			// toolbox as the other operations in this package do.
			String usuario = NetCashApplication.getSession().getUserConfiguration().getIdentification();

			data.put("referencia", NetCashApplication.getSession().getUserConfiguration()
					.getCompanyId());
			data.put("usuario", usuario);
			rq.put("posicionConsolidadaRequestKYOS", data);

			String json = JsonBody.toCrlfString(rq);
			request = new JsonBody(json);

		} catch (JSONException e) {
			Tools.logError("RecuperarPosicionConsolidada", e);
		}

	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (rootObject != null) {

			processResult(rootObject);

			JSONObject posicionConsolidadaResponseKYOS = rootObject
					.optJSONObject("posicionConsolidadaResponseKYOS");

			if (posicionConsolidadaResponseKYOS != null) {

				JSONArray jsonArray = NetCashJSONParser.optJSONArray(
						posicionConsolidadaResponseKYOS,
						"posicionesConsolidadas");
				ArrayList<CompanyPosition> balances = new ArrayList<CompanyPosition>();

				JSONObject positionObject;

				String cuit;
				String companyName;
				BigDecimal importe;
				String divisa;
				String importeAsString;

				// The holder is updated only when posicionesConsolidadas is present; otherwise the
				// previous positions stay. An empty array stores an empty list.
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						positionObject = jsonArray.optJSONObject(i);

						if (positionObject != null) {
							cuit = JsonResponseBase.optString(positionObject,
									"cuit");

							companyName = JsonResponseBase.optString(
									positionObject, "razonSocial");

							ArrayList<StringPair> companyBalances = new ArrayList<StringPair>();

							JSONArray balancesArray = NetCashJSONParser.optJSONArray(
									positionObject, "saldosConsolidados");

							JSONObject balanceObject;

							// A company without saldosConsolidados still gets a CompanyPosition,
							// with an empty balances list.
							if (balancesArray != null) {
								for (int j = 0; j < balancesArray.length(); j++) {
									balanceObject = balancesArray.optJSONObject(j);

									if (balanceObject != null) {

										importe = JsonResponseBase.optBigDecimal(
												balanceObject, "importe");
										divisa = JsonResponseBase.optString(
												balanceObject, "divisa");

										// BigDecimal text keeps its scale, so an importe of
										// 1500.50 becomes the pair ("1500.50", divisa); very large
										// or small exponents may use BigDecimal's scientific
										// notation.
										importeAsString = "" + importe;

										StringPair pair = new StringPair(
												importeAsString, divisa);

										companyBalances.add(pair);
									}

								}
							}

							CompanyPosition companyPosition = new CompanyPosition(
									cuit, companyName, companyBalances);
							balances.add(companyPosition);
						}
					}

					ConsolidatedPositionHolder consolidatedPositionHolder = ConsolidatedPositionHolder
							.getInstance();

					consolidatedPositionHolder.setPositions(balances);

				}

			}
		}
	}

	@Override
	public void setup() {
		super.setup();
		usePostMethod();
		configureUrl();

		buildRequest();
	}

}
