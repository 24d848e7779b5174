/*
 * Shared base for the user-administration operations. It supplies a default Contexto header, a
 * common rule for deciding success from a reply's respuestaDTO or from an already parsed result,
 * and a static table mapping server error codes to string resources. Subclasses add their own URL,
 * body and response parsing on top. UnblockUserOperation looks codes up in errorMessages to show
 * local messages.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.Result;

import app.xml.JsonResponseBase;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class UsersAdminOperation extends BaseNetcashJsonOperation {
	
	/**
	 * Built once, when the class loads. identificacionCliente therefore holds the
	 * NetcashConfig.errorCodes entry for the value AppConfig.sessionMode had at that moment, and
	 * later changes to sessionMode do not alter it.
	 */
	private static final String defaultContext = 
			"{\"perfil\":{\"usuario\":\"DWEB001\", \"nombre\":\"\", \"apellido1\":\"\", \"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", \"centroCoste\":\"\", \"matricula\":\"\", "
		    + "\"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", \"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", "
		    + "\"paisOficina\":\"ES\", \"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", \"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", "
 		    + "\"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, "
 		    + "\"puesto\":{\"puestoLogico\":\"3\"}, "
 		    + "\"transacciones\":{\"canalLlamante\":\"1\", \"medioAcceso\":\"1\", \"secuencia\":null, \"servicioProducto\":\"1\", \"tipoIdentificacionCliente\":\"6\", "
 		    + "\"identificacionCliente\":\"DWEB028\", \"modoProceso\":null, \"autorizacion\":null, \"origenFisico\":null}, "
 		    + "\"datosTecnicos\":{\"idPeticion\":null, \"UUAARemitente\":null, \"usuarioLogico\":\"\"},"
 		    + "\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", \"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\", "
 		    + " \"tipoIdentificacionCliente\":\"6\", \"propiedades\":null}";
	
	public UsersAdminOperation(AppComponents toolbox,
			String debugTag) {
		super(toolbox, debugTag);
	}
	
	@Override
	protected void resultCodeFromJSON(JSONObject jsonObject) {
		// The parent runs first and may already have set result. The branches below depend on
		// whether it did.
		super.resultCodeFromJSON(jsonObject);
		
		// With no JSON, hasError is left as the parent set it.
		if(jsonObject == null)
			return;
		
		String errorCode = null;
		// When there is no parent result, respuestaDTO is read directly. If it is missing,
		// errorCode stays null and the operation ends as an error.
		if(result == null) {
			JSONObject respObj = jsonObject.optJSONObject("respuestaDTO");
			if(respObj != null) {
				errorCode = JsonResponseBase.optString(respObj, "codError");
				String returnCode = JsonResponseBase.optString(respObj, "codRetorno");
				errorMessage = JsonResponseBase.optString(respObj, "descripcion");
				result = new Result(errorCode, returnCode, errorMessage);
			}
		} else {
			errorCode = result.getErrorCode();
			String returnCode = result.getReturnCode();
			// A return code of "0" overrides a non-zero error code. For example, codError GU0301
			// with codRetorno "0" gives errorCode "0", so hasError is false, while GU0301 with
			// codRetorno 5 stays an error.
			if(!"0".equals(errorCode) && "0".equals(returnCode))
				errorCode = returnCode;
		}
		// Only the exact string "0" means success; null, empty or any other code is an error.
		hasError = !"0".equals(errorCode);
	}
	
	@Override
	protected void setupHeaders() {
		// Parent headers are set first, so a Contexto already present is kept and the default only
		// fills a gap.
		super.setupHeaders();
		
		// Cabecero "Contexto" por defecto para las operaciones de Usuarios
		// Si ya lo tuviéramos, no hacemos el Put
		if(!headers.containsKey("Contexto"))
			headers.put("Contexto", defaultContext);
	}
	
	/**
	 * Static and shared by every subclass, this table maps a server error code to a string
	 * resource id and is filled once, when the class loads. The code ending in 99 in each group
	 * maps to the generic communications error. A code with no entry makes containsKey false, so
	 * callers keep the server's own text.
	 */
	protected static HashMap<String, Integer> errorMessages = new HashMap<String, Integer>();

	static {
		errorMessages.put("GU0301", R.string.GU0301);
		errorMessages.put("GU0302", R.string.GU0302);
		
		errorMessages.put("GU0304", R.string.GU0304);
		
		errorMessages.put("GU0305", R.string.GU0305);
		
		errorMessages.put("GU0306", R.string.GU0306);
		
		errorMessages.put("GU0307", R.string.GU0307);
		
		errorMessages.put("GU0308", R.string.GU0308);
		
		errorMessages.put("GU0309", R.string.GU0309);
		
		errorMessages.put("GU0310", R.string.GU0310);
		
		errorMessages.put("GU0399", R.string.communications_error);

		
		
		// GU0401
		errorMessages.put("GU0401", R.string.GU0401);
		
		errorMessages.put("GU0402", R.string.GU0402);
		
		errorMessages.put("GU0403", R.string.GU0403);
		
		errorMessages.put("GU0404", R.string.GU0404);
		
		errorMessages.put("GU0405", R.string.GU0405);
		
		errorMessages.put("GU0406", R.string.GU0406);
		
		errorMessages.put("GU0407", R.string.GU0407);
		
		errorMessages.put("GU0408", R.string.GU0408);
		
		errorMessages.put("GU0409", R.string.GU0409);
		
		errorMessages.put("GU0410", R.string.GU0410);
		
		errorMessages.put("GU0499", R.string.communications_error);

		
		// GU0501
		errorMessages.put("GU0501", R.string.GU0501);
		
		errorMessages.put("GU0502", R.string.GU0502);
		
		errorMessages.put("GU0503", R.string.GU0503);
		
		errorMessages.put("GU0504", R.string.GU0504);
		
		errorMessages.put("GU0505", R.string.GU0505);
		
		errorMessages.put("GU0506", R.string.GU0506);
		
		errorMessages.put("GU0599", R.string.communications_error);

		
		// GU0601
		errorMessages.put("GU0601", R.string.GU0601);
		
		errorMessages.put("GU0602", R.string.GU0602);
		
		errorMessages.put("GU0603", R.string.GU0603);
		
		errorMessages.put("GU0604", R.string.GU0604);
		
		errorMessages.put("GU0605", R.string.GU0605);
		
		errorMessages.put("GU0606", R.string.GU0606);
		
		errorMessages.put("GU0607", R.string.GU0607);
		
		errorMessages.put("GU0699", R.string.communications_error);

		
		// GU1202
		errorMessages.put("GU1202", R.string.GU1202);
		
		errorMessages.put("GU1203", R.string.GU1203);
		
		errorMessages.put("GU1204", R.string.GU1204);
		
		errorMessages.put("GU1205", R.string.GU1205);
		
		errorMessages.put("GU1206", R.string.GU1206);
		
		errorMessages.put("GU1207", R.string.GU1207);
		
		errorMessages.put("GU1208", R.string.GU1208);
		
		errorMessages.put("GU1209", R.string.GU1209);
		
		errorMessages.put("GU1210", R.string.GU1210);
		
		errorMessages.put("GU1211", R.string.GU1211);
		
		errorMessages.put("GU1212", R.string.GU1212);
		
		errorMessages.put("GU1213", R.string.GU1213);
		
		errorMessages.put("GU1299", R.string.communications_error);
		
		// GU0902
		errorMessages.put("GU0902", R.string.GU0902);
		
		errorMessages.put("GU0903", R.string.GU0903);
		
		errorMessages.put("GU0904", R.string.GU0904);
		
		errorMessages.put("GU0905", R.string.GU0905);
		
		errorMessages.put("GU0906", R.string.GU0906);
		
		errorMessages.put("GU0907", R.string.GU0907);
		
		errorMessages.put("GU0908", R.string.GU0908);
		
		errorMessages.put("GU0911", R.string.GU0911);
		
		errorMessages.put("GU0912", R.string.GU0912);
		
		errorMessages.put("GU0913", R.string.GU0913);
		
		errorMessages.put("GU0914", R.string.GU0914);
		
		errorMessages.put("GU0999", R.string.communications_error);
		

		// GU1002
		errorMessages.put("GU1002", R.string.GU1002);
		
		errorMessages.put("GU1003", R.string.GU1003);
		
		errorMessages.put("GU1004", R.string.GU1004);
		
		errorMessages.put("GU1005", R.string.GU1005);
		
		errorMessages.put("GU1006", R.string.GU1006);
		
		errorMessages.put("GU1007", R.string.GU1007);
		
		errorMessages.put("GU1008", R.string.GU1008);
		
		errorMessages.put("GU1009", R.string.GU1009);
		
		errorMessages.put("GU1011", R.string.GU1011);
		
		errorMessages.put("GU1012", R.string.GU1012);
		
		errorMessages.put("GU1013", R.string.GU1013);
		
		errorMessages.put("GU1014", R.string.GU1014);
		
		errorMessages.put("GU1015", R.string.GU1015);
		
		errorMessages.put("GU1016", R.string.GU1016);
		
		errorMessages.put("GU1099", R.string.communications_error);

		
		// GU1102
		errorMessages.put("GU1102", R.string.GU1102);
		
		errorMessages.put("GU1103", R.string.GU1103);
		
		errorMessages.put("GU1104", R.string.GU1104);
		
		errorMessages.put("GU1105", R.string.GU1105);
		
		errorMessages.put("GU1106", R.string.GU1106);
		
		errorMessages.put("GU1107", R.string.GU1107);
		
		errorMessages.put("GU1108", R.string.GU1108);
		
		errorMessages.put("GU1111", R.string.GU1111);
		
		errorMessages.put("GU1112", R.string.GU1112);
		
		errorMessages.put("GU1113", R.string.GU1113);
		
		errorMessages.put("GU1199", R.string.communications_error);

	}
}
