/*
 * Posts a company reference with the session's product and subproduct codes, and reads back the
 * managers assigned to that reference. setup() runs the base setup, then picks POST, the URL and
 * the form body. setupHeaders adds a fixed "Contexto" header when none is present.
 * resultCodeFromJSON decides hasError from the base class's result, or else from codError inside
 * "respuestaDatosGestorRestDTO". processResponse appends each usable entry of "listaGestores" to
 * the list that getManagers returns.
 */
package com.rensatec.netcashar.modules.manager.operation;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Manager;
import com.rensatec.netcashar.model.Result;
import com.rensatec.netcashar.model.UserConfiguration;

import app.crypto.HttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request operation encapsulation to retrieve the managers assigned
 * to a company reference.
 */
public class RetrieveManagerOperation extends BaseNetcashJsonOperation
{
	/**
	 * Fixed JSON context for the "Contexto" header. Being static final, its identificacionCliente
	 * value is picked from NetcashConfig.errorCodes by AppConfig.sessionMode once, when the class
	 * initializes, so a later change of sessionMode does not reach it.
	 */
	private static final String DEFAULT_CONTEXT = "{\"perfil\":{\"usuario\":\"DWEB001\", \"nombre\":\"\", \"apellido1\":\"\", \"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", " +
            "\"centroCoste\":\"\", \"matricula\":\"\", \"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", \"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", \"paisOficina\":\"ES\", " +
            "\"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", \"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", \"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, " +
            "\"puesto\":{\"puestoLogico\":\"3\"}, " +
            "\"transacciones\":{\"canalLlamante\":\"1\", \"medioAcceso\":\"1\", \"secuencia\":null, \"servicioProducto\":\"1\", \"tipoIdentificacionCliente\":\"6\", \"identificacionCliente\":\"DWEB028\", \"modoProceso\":null, \"autorizacion\":null, " +
            "\"origenFisico\":null}, \"datosTecnicos\":{\"idPeticion\":null, \"UUAARemitente\":null, \"usuarioLogico\":\"\"}," +
            "\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", \"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\",  \"tipoIdentificacionCliente\":\"6\", \"propiedades\":null}";
	private ArrayList<Manager> managers;
	private String managerOffice = null;

	private String reference;

	public RetrieveManagerOperation(AppComponents toolBox, String reference) {
		super(toolBox, "RetrieveManagerOperation ");
		this.reference = reference;
		// Created empty here, so getManagers never returns null; processResponse only appends, so
		// parsing twice would duplicate entries.
		managers = new ArrayList<Manager>();
	}

	private void setRequestMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody() {
		// These stay null without a toolbox or a user configuration, and string concatenation then
		// sends the text "null", as in codProducto=null.
		Integer productCode = null;
		Integer subProductCode = null;
		if (toolbox != null) {
			UserConfiguration config = null;

			// Unlike toolbox, the session returned here is used without a null check.
			config = toolbox.getSession().getUserConfiguration();
			if (config != null) {
				productCode = config.getProductCode();
				subProductCode = config.getSubproductCode();
			}
		}

		StringBuffer sb = new StringBuffer();
		// String.valueOf turns a null reference into the text "null" before encoding; the integer
		// codes below go unencoded.
		sb.append("&referencia=" + HttpClient.encode(String.valueOf(reference)));
		sb.append("&codProducto=" + productCode);
		sb.append("&codSubProducto=" + subProductCode);
		String body = sb.toString();
		try {
			request = new HttpClient.RequestBody(body.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
		}
		catch (UnsupportedEncodingException ex) {
			Tools.logError(notificationToPost, ex);
		}
	}

	private void setupUrl() {
		url = setupBaseUrl(57);
		Tools.logWarning(notificationToPost, "Target URL: " + url);
	}


	public ArrayList<Manager> getManagers() {
		return managers;
	}

	/**
	 * Attempts to parse the server's response.
	 */
	@Override
	public void processResponse() throws JSONException		{
		super.processResponse();

		if (rootObject == null) {
			return;
		}

		// Managers are nested under this object; without it the list stays empty.
		JSONObject jgetManagerResponse = rootObject.optJSONObject("respuestaDatosGestorRestDTO");
		if (jgetManagerResponse != null)	{
			JSONArray jManagers = NetCashJSONParser.optJSONArray(jgetManagerResponse, "listaGestores");
			if (jManagers != null) {
				int size = jManagers.length();
				for(int i = 0; i < size; ++i) {
					JSONObject jManager = jManagers.optJSONObject(i);
					if (jManager != null) {
						String userId = JsonResponseBase.optString(jManager, "id_usuario");
						String name = JsonResponseBase.optString(jManager, "name");
						String reference = JsonResponseBase.optString(jManager, "referencia");
						String office = JsonResponseBase.optString(jManager, "oficina");
						// Entries lacking a name or an office are dropped, while userId and
						// reference may be empty. For example, {"name":"A","oficina":""} is
						// skipped.
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(office)) {
							managers.add(new Manager(userId, name, office, reference));
							if (managerOffice == null) {
								managerOffice = office;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void resultCodeFromJSON(JSONObject rootObject) 		{
		// The base class may already set result; only when it leaves result null is the nested
		// response object read.
		super.resultCodeFromJSON(rootObject);

		if (rootObject == null) {
			return;
		}

		String errorCode = null;

		if (result == null) {
			JSONObject jlDatGestor = rootObject.optJSONObject("respuestaDatosGestorRestDTO");
			if (jlDatGestor != null)	{
				errorCode = JsonResponseBase.optString(jlDatGestor, "codError");
				String responseCode = JsonResponseBase.optString(jlDatGestor, "codRetorno");
				String responseDescription = JsonResponseBase.optString(jlDatGestor, "descripcion");
				result = new Result(errorCode, responseCode, responseDescription);
				// The server's description doubles as the error message shown for this operation.
				errorMessage = responseDescription;
			}
		}
		else {
			errorCode = result.getErrorCode();
		}

		// Only the exact string "0" counts as success, so a null code (no result and no nested
		// object) or "00" sets hasError.
		hasError = !"0".equals(errorCode);
	}

	@Override
	public void setup() {
		super.setup();

		notificationToPost = "RetrieveManagerOperation ";

		// Initialize request method.
		setRequestMethod();
		// Apply base url and specific service name.
		setupUrl();
		// Compose the request body.
		buildRequestBody();
	}

	@Override
	protected void setupHeaders() {
		super.setupHeaders();
		// Add the default context header unless one is already set.
		if (!headers.containsKey("Contexto")) {
			headers.put("Contexto", DEFAULT_CONTEXT);
		}
	}
}
