/*
 * Common base for the confirming-advance JSON operations. It adds a context header to each request
 * that lacks one and turns the respuestaDTO block into the error flag, message and Result.
 * Subclasses pass their own response object to processResult, which builds the
 * ConfirmingOperationResult read through getOperationResult.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.ConfirmingOperationResult;
import com.rensatec.netcashar.model.Result;
import app.xml.JsonResponseBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public abstract class AnticipationOperation extends BaseNetcashJsonOperation {

	private ConfirmingOperationResult operationResult;
	/**
	 * Built once at class initialisation, so the value taken from NetcashConfig.errorCodes uses
	 * whatever AppConfig.sessionMode held then; later mode changes do not alter it.
	 */
	private static final String contextHeader = "{\"perfil\":{\"usuario\":\"USER0001\", \"nombre\":\"\", \"apellido1\":\"\", \"apellido2\":\"\", \"dni\":\"\", " +
			"\"cargoFun\":\"\", \"centroCoste\":\"\", \"matricula\":\"\", \"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", " +
			"\"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", \"paisOficina\":\"ES\", \"idioma\":\"1\", \"idiomaIso\":\"1\", " +
			"\"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", \"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", \"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, " +
			"\"puesto\":{\"puestoLogico\":\"3\"}, \"transacciones\":{\"canalLlamante\":\"1\", \"medioAcceso\":\"1\", \"secuencia\":null, \"servicioProducto\":\"1\", " +
			"\"tipoIdentificacionCliente\":\"6\", \"identificacionCliente\":\"CLIENT0028\", \"modoProceso\":null, \"autorizacion\":null, \"origenFisico\":null}, " +
			"\"datosTecnicos\":{\"idPeticion\":null, \"UUAARemitente\":null, \"usuarioLogico\":\"\"}," +
			"\"codigoCliente\":\"1\", " +
			"\"tipoAutenticacion\":\"1\", " +
			"\"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\", " +
			" \"tipoIdentificacionCliente\":\"6\", \"propiedades\":null}";

    protected static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

	/**
	 * Null until a subclass's response handling calls processResult.
	 */
	public ConfirmingOperationResult getOperationResult() { return operationResult; }

	public AnticipationOperation(AppComponents toolbox, String name) {
		super(toolbox, name);
	}

	@Override
	protected void processResult(JSONObject result) {
		// The three codes are read with optString, so a missing field does not throw here.
		String errorCode = JsonResponseBase.optString(result, "codError");
		String returnCode = JsonResponseBase.optString(result, "codRetorno");
		String errorDescription = JsonResponseBase.optString(result, "desError");
		operationResult = new ConfirmingOperationResult(toolbox, returnCode, errorCode, errorDescription);
	}

	@Override
	protected void resultCodeFromJSON(JSONObject jsonObject) {
		JSONObject codes = null;
		String resultCode = null;
		String errorCode = null;

		// The error flag starts set and is cleared only when respuestaDTO exists and codError
		// equals "0". A null object or a missing block leaves hasError true and result unchanged.
		hasError = true;
		if (jsonObject != null) {
			codes = jsonObject.optJSONObject("respuestaDTO");

			if (codes != null) {
				errorCode = JsonResponseBase.optString(codes, "codError");
				hasError = !"0".equals(errorCode);
				resultCode = JsonResponseBase.optString(codes, "codRetorno");
				errorMessage = JsonResponseBase.optString(codes, "descripcion");
				result = new Result(errorCode, resultCode, errorMessage);
			}
		}
	}

	@Override
	protected void setupHeaders() {
		super.setupHeaders();
		// A Contexto header already placed by the parent setup is kept, not overwritten.
		if (!this.headers.containsKey("Contexto")) {
			this.headers.put("Contexto", contextHeader);
		}
	}
}
