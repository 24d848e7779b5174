/*
 * Fetches the Cedente list for one account and one client number and stores it in ChequesManager.
 * setup runs the base setup and then sets the notification name, POST method, URL and JSON body,
 * in that order. The account comes from the recipient's IBAN and the client number from the
 * account input, both captured by the constructor. processResponse later reads the listCedentes
 * array from the reply.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Cedente;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.descuento.ChequesManager;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignorsByAccountOperation extends DiscountOperation {

	private EmpresaAccountInput accountInput;

	private TransferRecipient recipient;


	public AssignorsByAccountOperation(AppComponents tb, EmpresaAccountInput accountInput, TransferRecipient recipient) {
		super(tb, "CedentesByCuentaOperation");
		this.accountInput = accountInput;
		this.recipient = recipient;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void buildRequest() {
		try {
			JSONObject obj = new JSONObject();
			// recipient and accountInput are both dereferenced here, so both must be non-null by
			// the time setup runs.
			JsonResponseBase.putString(obj, "cuenta", this.recipient.getIban());
			JsonResponseBase.putString(obj, "nroClienteAltamira", this.accountInput.getNroCliente());
			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			// On a JSONException the error is only logged, and this.request is not assigned by
			// this call.
			Tools.logError("CedentesByCuentaOperation", e);
		}
	}


	private void setUrl() {
		// setupBaseUrl chooses the endpoint from the fixed index 92.
		this.url = setupBaseUrl(92);
		Tools.logWarning("CedentesByCuentaOperation", "Target URL: " + this.url);
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		// The list is created before the null check, so a reply with no root object still replaces
		// the stored cedentes with an empty list.
		final ArrayList<Cedente> cedentesAgregados = new ArrayList<Cedente>();

		if (this.rootObject != null) {
			// processResult sets the operation result and the error flag, and parsing continues
			// even when that result reports an error.
			this.processResult(this.rootObject);

			// parse cedentes
			final JSONArray cedentesArray = NetCashJSONParser.optJSONArray(this.rootObject, "listCedentes");

			if (cedentesArray != null) {
				for (int i = 0; i < cedentesArray.length(); i++) {
					// A missing listCedentes array leaves the list empty; getJSONObject throws
					// JSONException for an entry that is not an object, which ends processing
					// before ChequesManager is updated.
					final JSONObject object = cedentesArray.getJSONObject(i);
					if (object != null) {
						final Cedente account = new Cedente();
						account.loadFromJson(object);
						cedentesAgregados.add(account);
					}
				}
			}
		}

		// setCedentes runs before createCedentesArrayOfDictionaries; keep this order when changing
		// either call.
		ChequesManager.setCedentes(cedentesAgregados);
		ChequesManager.createCedentesArrayOfDictionaries();
	}


	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "CedentesByCuentaOperation";
		this.setPostMethod();
		this.setUrl();
		this.buildRequest();
	}
}
