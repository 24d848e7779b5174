/*
 * Sends a new amount, due date and issuer CUIT for an existing cheque to the server. The cheque
 * supplies its account and the pre-simulation sequence numbers that identify it on the server. The
 * new values come from the constructor, and the cedentes list comes from ChequesManager. setup
 * sets the notification name, method, URL and body in that order. processResponse records only the
 * result.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountListener;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class EditChequeOperation extends DiscountOperation {

	private Cheque cheque;

	private DiscountListener chequeEdit;

	private BigDecimal amount;

	private String dueDate;

	private String issuerCuit;


	public EditChequeOperation(final AppComponents tb, Cheque cheque, final DiscountListener chequeEdit, BigDecimal amount, String dueDate, String issuerCuit) {
		super(tb, "EditarChequeOperation");
		this.cheque = cheque;
		this.chequeEdit = chequeEdit;
		this.amount = amount;
		this.dueDate = dueDate;
		this.issuerCuit = issuerCuit;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void buildRequest() {
		try {
			final JSONObject obj = new JSONObject();
			// The cedentes list in ChequesManager is read at setup time, so it must be loaded
			// before this operation is set up.
			obj.put("listCedentes", ChequesManager.getCedentesAsJsonArray());
			JsonResponseBase.putString(obj, "cuenta", this.cheque.getCuenta());
			// amount must be non-null and is sent as a double; for example, 1500.50 appears as
			// 1500.5 in the JSON.
			JsonResponseBase.putDouble(obj, "importe", this.amount.doubleValue());
			JsonResponseBase.putString(obj, "fechaVencimiento", this.dueDate);
			JsonResponseBase.putString(obj, "cuitEmisor", this.issuerCuit);
			// The cheque needs a prior pre-simulation, and intValue truncates the BigDecimal
			// sequence numbers to int.
			JsonResponseBase.putInteger(obj, "sSecPropuesta", this.cheque.getChequePreSimulado().getSSecPropuesta().intValue());
			JsonResponseBase.putInteger(obj, "sSecEfecto", this.cheque.getChequePreSimulado().getSSecEfecto().intValue());
			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			// The error is only logged, and this.request is not assigned by this call.
			Tools.logError("EditarChequeOperation", e);
		}
	}


	private void setUrl() {
		// setupBaseUrl chooses the endpoint from the fixed index 100.
		this.url = setupBaseUrl(100);
		Tools.logWarning("EditarChequeOperation", "Target URL: " + this.url);
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (this.rootObject != null) {
			// Beyond codError and descripcion the reply is not read, and the cheque object is not
			// changed here.
			this.processResult(this.rootObject);
		}
	}


	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "EditarChequeOperation";
		this.setPostMethod();
		this.setUrl();
		this.buildRequest();
	}
}
