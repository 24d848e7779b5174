/*
 * Registers a cheque for pre-simulation and stores the sequence numbers the server returns on that
 * same cheque. The body carries the cedentes list from ChequesManager and the cheque's account,
 * amount, due date and issuer CUIT. The reply's sSecPropuesta and sSecEfecto become the cheque's
 * PresimulacionCheque, which DeleteChequeOperation and EditChequeOperation later read.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.PresimulacionCheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadChequePreSimulationOperation extends DiscountOperation {

	private final Cheque cheque;


	public LoadChequePreSimulationOperation(final AppComponents tb, final Cheque cheque) {
		super(tb, "CargarChequePreSimulacionOperation");
		this.cheque = cheque;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void buildRequest() {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("listCedentes", ChequesManager.getCedentesAsJsonArray());
			JsonResponseBase.putString(obj, "cuenta", this.cheque.getCuenta());
			// The amount passes through Tools.formatBigDecimal with 2 and back through
			// Double.parseDouble. parseDouble throws NumberFormatException, which is not caught
			// here, if the formatted text is not in Java decimal form.
			JsonResponseBase.putDouble(obj, "importe", Double.parseDouble(Tools.formatBigDecimal(this.cheque.getImporte(), 2)));
			JsonResponseBase.putString(obj, "fechaVencimiento", this.cheque.getFecha());
			JsonResponseBase.putString(obj, "cuitEmisor", this.cheque.getCuitEmisor());
			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			// The error is only logged, and this.request is not assigned by this call.
			Tools.logError("CargarChequePreSimulacionOperation", e);
		}
	}


	private void setUrl() {
		// setupBaseUrl chooses the endpoint from the fixed index 93.
		this.url = setupBaseUrl(93);
		Tools.logWarning("CargarChequePreSimulacionOperation", "Target URL: " + this.url);
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		// With no root object, the cheque keeps any earlier pre-simulation.
		if (this.rootObject != null) {
			this.processResult(this.rootObject);
			BigDecimal sSecPropuesta = JsonResponseBase.optBigDecimal(this.rootObject, "sSecPropuesta");
			BigDecimal sSecEfecto = JsonResponseBase.optBigDecimal(this.rootObject, "sSecEfecto");
			// The new PresimulacionCheque replaces any earlier one even when processResult flagged
			// an error. Missing fields are stored as whatever optBigDecimal returns for them.
			this.cheque.setChequePreSimulado(new PresimulacionCheque(sSecPropuesta, sSecEfecto));
		}
	}


	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "CargarChequePreSimulacionOperation";
		this.setPostMethod();
		this.setUrl();
		this.buildRequest();
	}
}
