/*
 * Asks the server to simulate the discount of the cheques currently held in ChequesManager. setup
 * builds a POST with the cedente list, the proposal sequence sSecPropuesta and the account of the
 * first cheque. processResponse turns the reply into a SimulacionDescuento made of totals plus one
 * ChequeSimulado per returned entry. It stores that back in ChequesManager, where
 * StartChequeCaptureOperation later reads its divisionSimulacion.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.SimulacionDescuento;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulateChequeOperation extends DiscountOperation {

	public SimulateChequeOperation(AppComponents appComponents) {
		super(appComponents, "SimularChequeOperation");
	}
	
	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody()
	{
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("listCedentes", ChequesManager.getCedentesAsJsonArray());
			// sSecPropuesta must already be set in ChequesManager; it is sent as an int.
			JsonResponseBase.putInteger(jsonBody, "sSecPropuesta", ChequesManager.getSSecPropuesta().intValue());
			// The account comes from the cheque at index 0 only, so at least one cheque must be
			// loaded before setup.
			JsonResponseBase.putString(jsonBody, "cuenta", ChequesManager.getCheque(0).getCuenta());
			String body = JsonBody.toCrlfString(jsonBody);
			this.request = new JsonBody(body);
		} catch (JSONException e) {
			Tools.logError("SimularChequeOperation", e);
		}
	}
	
	private void setupTargetUrl() {
		this.url = setupBaseUrl(95);
		Tools.logWarning("SimularChequeOperation", "Target URL: " + this.url);
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		// A JSONException from super or from reading the simulation propagates to the caller.
		try {
			// When rootObject is null nothing is written to ChequesManager.
			if (this.rootObject != null) {
				processResult(this.rootObject);
	
				ArrayList<ChequeSimulado> chequesSimulados = new ArrayList<ChequeSimulado>();
	
				String regSimulados = JsonResponseBase.optString(this.rootObject, "regSimulados");
				String divisionSimulacion = JsonResponseBase.optString(this.rootObject, "divisionSimulacion");
				BigDecimal importeSimulado = JsonResponseBase.optBigDecimal(this.rootObject, "importeSimulado");
				BigDecimal importeCalifDisponible = JsonResponseBase.optBigDecimal(
						this.rootObject, "importeCalifDisponible");
	
				JSONArray jsonChequesSimulados = NetCashJSONParser.optJSONArray(this.rootObject, "chequesSimulados");
				// When chequesSimulados is absent, the simulation is still stored with an empty
				// cheque list.
				if (jsonChequesSimulados != null) {
					for (int i = 0, size = jsonChequesSimulados.length(); i < size; ++i) {
						// getJSONObject throws for a non-object entry, which ends the whole parse
						// rather than skipping that entry.
						JSONObject jsonChequeSimulado = jsonChequesSimulados.getJSONObject(i);
						if (jsonChequeSimulado != null) {
							ChequeSimulado chequeSimulado = new ChequeSimulado();
							chequeSimulado.loadFromJson(jsonChequeSimulado);
							chequesSimulados.add(chequeSimulado);
						}
					}
				}
				// Example: a reply with three entries under chequesSimulados yields a simulation
				// holding three ChequeSimulado objects in reply order.
				SimulacionDescuento simulacionDescuento = new SimulacionDescuento(regSimulados, divisionSimulacion,
						importeSimulado, importeCalifDisponible, chequesSimulados);
				ChequesManager.setSimulacionDescuento(simulacionDescuento);
			}
		} catch (JSONException e) {
			// A malformed simulation response is reported to the caller
			throw e;
		}
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "SimularChequeOperation";
		setPostMethod();
		setupTargetUrl();
		buildRequestBody();
	}
}
