package com.rensatec.netcashar.modules.messages.operation;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;

/**
 * Base JSON operation that sends a Contexto header.
 *
 */
public abstract class ContextualJsonOperation extends BaseNetcashJsonOperation {

	/**
	 * JSON-like context for network operations.
	 */
	private static final String CONTEXT_JSON = "{\"perfil\":{\"usuario\":\"DWEB001\", \"nombre\":\"\", "
			+ "\"apellido1\":\"\", \"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", \"centroCoste\":\"\", "
			+ "\"matricula\":\"\", \"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", "
			+ "\"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", \"paisOficina\":\"ES\", "
			+ "\"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", "
			+ "\"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", \"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, "
			+ "\"puesto\":{\"puestoLogico\":\"3\"}, \"transacciones\":{\"canalLlamante\":\"1\", "
			+ "\"medioAcceso\":\"1\", \"secuencia\":null, \"servicioProducto\":\"1\", "
			+ "\"tipoIdentificacionCliente\":\"6\", \"identificacionCliente\":\"DWEB028\", \"modoProceso\":null, "
			+ "\"autorizacion\":null, \"origenFisico\":null}, \"datosTecnicos\":{\"idPeticion\":null, "
			+ "\"UUAARemitente\":null, \"usuarioLogico\":\"\"},\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", "
			+ "\"identificacionCliente\":\""+ NetcashConfig.errorCodes[AppConfig.sessionMode] + "\",  \"tipoIdentificacionCliente\":\"6\", "
			+ "\"propiedades\":null}";

	//==========================
	// C O N S T R U C T O R
	//==========================

	/**
	 * Constructor.
	 * @param toolbox Basic components.
	 * @param notification Notification id.
	 */
	public ContextualJsonOperation(AppComponents toolbox, String notification) {
		// Super
		super(toolbox, notification);
	}

	/**
	 * Prepare the HTTP headers and order.
	 */
	@Override
    protected void setupHeaders() {
		// Super
		super.setupHeaders();
		// Add header information for context
		if (!headers.containsKey("Contexto")) {
			// The Contexto header is set only when it is missing, so a value already present after
			// super.setupHeaders is kept. CONTEXT_JSON is built once when the class is
			// initialised, so the errorCodes entry for sessionMode is read at that moment. Later
			// changes to sessionMode are not picked up, and an index outside errorCodes makes
			// class initialisation fail.
			headers.put("Contexto", CONTEXT_JSON);
		}
	}

}
