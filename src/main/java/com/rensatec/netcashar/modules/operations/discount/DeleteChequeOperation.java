/*
 * Deletes one cheque on the server and stores the discount simulation returned by the reply in
 * ChequesManager. The request carries the cedentes list and the account of the first cheque held
 * by ChequesManager. It also carries this cheque's pre-simulation sequence numbers, amount, due
 * date and issuer CUIT. withSimulation chooses between two endpoint indexes. setup sets the
 * notification name, method, URL and body in that order, and processResponse builds a
 * SimulacionDescuento from the reply.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Cheque;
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

public class DeleteChequeOperation extends DiscountOperation {

	private Cheque cheque;
	/**
	 * Fixed at construction; only setUrl reads it.
	 */
	private final boolean withSimulation;


	public DeleteChequeOperation(AppComponents tb, Cheque cheque, boolean withSimulation) {
		super(tb, "EliminarChequeOperation");
		this.cheque = cheque;
		this.withSimulation = withSimulation;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void buildRequest() {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("listCedentes", ChequesManager.getCedentesAsJsonArray());
			// ChequesManager must already hold at least one cheque, because index 0 is read to get
			// the account.
			JsonResponseBase.putString(obj, "cuenta", ChequesManager.getCheque(0).getCuenta());
			// The cheque must already carry a PresimulacionCheque, as
			// LoadChequePreSimulationOperation sets. intValue drops any fraction of the BigDecimal
			// sequence numbers and keeps only the low-order 32 bits of values beyond int range.
			JsonResponseBase.putInteger(obj, "sSecPropuesta", this.cheque.getChequePreSimulado().getSSecPropuesta().intValue());
			JsonResponseBase.putInteger(obj, "sSecEfecto", this.cheque.getChequePreSimulado().getSSecEfecto().intValue());
			// doubleValue sends the nearest double to the BigDecimal amount, so an amount such as
			// 1234.56 is not sent as an exact decimal.
			JsonResponseBase.putDouble(obj, "importe", this.cheque.getImporte().doubleValue());
			JsonResponseBase.putString(obj, "fechaVencimiento", this.cheque.getFecha());
			JsonResponseBase.putString(obj, "cuitEmisor", this.cheque.getCuitEmisor());
			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			// The error is only logged, and this.request is not assigned by this call.
			Tools.logError("EliminarChequeOperation", e);
		}
	}


	private void setUrl() {
		// withSimulation true gives index 94 and false gives index 96.
		this.url = setupBaseUrl(this.withSimulation ? 94 : 96);
		Tools.logWarning("EliminarChequeOperation", "Target URL: " + this.url);
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		// With no root object nothing is stored, so ChequesManager keeps its previous
		// SimulacionDescuento.
		if (this.rootObject != null) {
			this.processResult(this.rootObject);

			// parse simulation
			final ArrayList<ChequeSimulado> chequesSimulados = new ArrayList<ChequeSimulado>();
			final String regSimulados = JsonResponseBase.optString(this.rootObject, "regSimulados");
			final String divisionSimulacion = JsonResponseBase.optString(this.rootObject, "divisionSimulacion");
			final BigDecimal importeSimulado = JsonResponseBase.optBigDecimal(this.rootObject, "importeSimulado");
			final BigDecimal importeCalifDisponible = JsonResponseBase.optBigDecimal(this.rootObject, "importeCalifDisponible");
			final JSONArray cheques = NetCashJSONParser.optJSONArray(this.rootObject, "chequesSimulados");

			// A missing chequesSimulados array leaves an empty list in the simulation rather than
			// a null one.
			if (cheques != null) {
				for (int i = 0; i < cheques.length(); i++) {
					final JSONObject object = cheques.getJSONObject(i);
					if (object != null) {
						final ChequeSimulado chequeSimulado = new ChequeSimulado();
						chequeSimulado.loadFromJson(object);
						chequesSimulados.add(chequeSimulado);
					}
				}
			}

			// The stored simulation is replaced even when processResult has flagged an error.
			ChequesManager.setSimulacionDescuento(new SimulacionDescuento(regSimulados, divisionSimulacion, importeSimulado, importeCalifDisponible, chequesSimulados));
		}
	}


	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "EliminarChequeOperation";
		this.setPostMethod();
		this.setUrl();
		this.buildRequest();
	}
}
