/*
 * Uploads a captured cheque together with the proposals list from ChequesManager. The cheque
 * contributes its proposal identifiers, the simulated cheque's sequence, its account, front and
 * back images with their checksums, its date and its CMC7 code. The cheque must already carry a
 * Propuesta and a ChequeSimulado, because their getters are read while the body is built. setup
 * sets the notification name, method, URL and body in that order, and processResponse records only
 * the result.
 */
package com.rensatec.netcashar.modules.operations.discount;

import android.net.ParseException;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.Propuesta;
import com.rensatec.netcashar.model.descuento.ChequesManager;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveDiscountCaptureOperation extends DiscountOperation {

	private Cheque cheque;


	public SaveDiscountCaptureOperation(AppComponents tb, Cheque cheque) {
		super(tb, "GuardarCapturaDescuentosOperation");
		this.cheque = cheque;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void buildRequest() {
		try {
			final JSONObject obj = new JSONObject();
			// propuesta and chequeSimulado must both be non-null: they are dereferenced below, and
			// NullPointerException is not among the caught exceptions.
			final Propuesta propuesta = this.cheque.getPropuesta();
			final ChequeSimulado chequeSimulado = this.cheque.getChequeSimulado();
			JsonResponseBase.putString(obj, "nroBoleta", propuesta.getNroBoleta());
			JsonResponseBase.putString(obj, "bancoPropuesta", propuesta.getBancoPropuesta());
			JsonResponseBase.putString(obj, "agenciasPropuesta", propuesta.getAgenciasPropuesta());
			JsonResponseBase.putString(obj, "productoPropuesta", propuesta.getProductoPropuesta());
			JsonResponseBase.putString(obj, "secuenciaPropuesta", propuesta.getSecuenciaPropuesta());
			JsonResponseBase.putString(obj, "digitoVerifPropuesta", propuesta.getDigitoVerifPropuesta());
			// parseInt reports bad text such as "12a", "" or null with NumberFormatException. That
			// is not android.net.ParseException, so it is caught and logged separately below.
			JsonResponseBase.putInteger(obj, "secuenciaPropuestaCheque", Integer.parseInt(chequeSimulado.getSimulacionSecEfecto()));
			JsonResponseBase.putString(obj, "cuenta", this.cheque.getCuenta());
			JsonResponseBase.putString(obj, "imgFrente", this.cheque.getImgFrente());
			JsonResponseBase.putString(obj, "checksumImgFrente", this.cheque.getCheckSumFrente());
			JsonResponseBase.putString(obj, "imgDorso", this.cheque.getImgDorso());
			JsonResponseBase.putString(obj, "checksumImgDorso", this.cheque.getCheckSumDorso());
			JsonResponseBase.putString(obj, "fechaCheque", this.cheque.getFecha());
			JsonResponseBase.putString(obj, "codigoCmc7", this.cheque.getCmc7());
			// a full-length CMC7 code counts as read
			if (this.cheque.getCmc7() != null && this.cheque.getCmc7().length() == 29) {
				JsonResponseBase.putBoolean(obj, "cmc7Leido", true);
			} else {
				JsonResponseBase.putBoolean(obj, "cmc7Leido", this.cheque.isCmc7Leido());
			}
			// The proposals list is added last, so an exception in any earlier step means it never
			// reaches the body.
			obj.put("listPropuestasCedentes", ChequesManager.getPropuestasAsJsonArray());
			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			// Each of the three caught exception types is only logged; the partly built body is
			// discarded, and this.request is not assigned by this call.
			Tools.logError("GuardarCapturaDescuentosOperation", e);
		} catch (final ParseException e) {
			Tools.logError("GuardarCapturaDescuentosOperation", e);
		} catch (final NumberFormatException e) {
			Tools.logError("GuardarCapturaDescuentosOperation", e);
		}
	}


	private void setUrl() {
		// setupBaseUrl chooses the endpoint from the fixed index 97.
		this.url = setupBaseUrl(97);
		Tools.logWarning("GuardarCapturaDescuentosOperation", "Target URL: " + this.url);
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (this.rootObject != null) {
			// Only codError and descripcion are read from the reply; nothing on the cheque or in
			// ChequesManager changes here.
			this.processResult(this.rootObject);
		}
	}


	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "GuardarCapturaDescuentosOperation";
		this.setPostMethod();
		this.setUrl();
		this.buildRequest();
	}
}
