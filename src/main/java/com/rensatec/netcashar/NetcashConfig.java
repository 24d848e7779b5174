package com.rensatec.netcashar;

import com.rensatec.netcashar.util.AnalyticsTracing;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Vector;

import app.mcb.StringWhitelist;

/**
 * Holds only public static state. The mutable fields are neither volatile nor guarded. The Vector
 * lists synchronize single calls but not iteration, so code that walks one while another thread
 * adds to it needs its own lock.
 */
@SuppressWarnings("unused")
public class NetcashConfig {
	
	/**
	 * The three-entry rows of baseUrls, pathPrefixes, servicePaths and poiUrls, and errorCodes,
	 * hold indexes 0 to 2, so 2 is the last index in range there.
	 */
	private static final int SERVER_ID_PROD = 2;
	
	/**
	 * Public and not final, so it can be changed at run time. It is not volatile, so a change made
	 * on one thread is not guaranteed visible on another without synchronization.
	 */
	public static int serverIndex = SERVER_ID_PROD;
	
	/**
	 * Starts at 0. The first level of the URL tables has two entries, so only 0 and 1 are in range
	 * there.
	 */
	public static int currentServer = 0;
	
	/**
	 * Without an initializer this starts at 0. Every static block below tests it for 1, but those
	 * blocks have run before any other code can assign it, so they always take the 0 path. Only
	 * code that reads the field later sees a new value.
	 */
	public static int bankVariant;

	public static String[][] baseUrls = {
		{
			"https://netcash.example",
			"https://mobile-test-qa.example",
			"https://mobile-qa.example"
		},
		{"http://vendor.example/cms/bank/netcash",
			"http://vendor.example",
			"assets://documents/json/removableMocks"
		}
	};

	/**
	 * Same 2 by 3 shape as baseUrls; entry [g][s] goes with baseUrls[g][s]. All group 0 prefixes
	 * are empty.
	 */
	public static String[][] pathPrefixes = {
		{
			"",
			"",
			""
		},
		{
			"/netcash",
			"/cms/bank/netcash",
			""
		},
	};

	// Service paths, one list per base URL
	public static String[][][] servicePaths = {
		{
			{
				"/DFAUTH/slod/EAILServlet",
				"assets://documents/json/StaticDataAppConfiguration.json",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimiento",
				"/pkmslogout.form?filename=logout_pibee.html",
				"success_eail_CAS.jsp",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/cargarContextoCashEurasia",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDatosCuentas/init",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getMovimientos",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getConceptos",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoFileRefUs",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioHistorico/historico/audReferencia",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoCompFir",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/empAsoc",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/putFir",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/sendNotif",
				"/SESKYOS/kyos_mult_web_servicios_02/services/rest/CuentasServiceREST/getCambioDivisas",
				"/SESKYOS/kyos_mult_web_servicios_02/services/rest/CuentasServiceREST/getDocumentoCorresponcenciaVirtualV2",
				"/fempREST/do/kyhp/web/guest/externos",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/CuentasServiceRest/getSaldosCuentasMismoCuitByNroCuenta",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/movilidadAgendaBeneficiarios/listadoBeneficiarios",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/altaOrdenTransferenciaTraspasoMovilidad/altaTransferenciaTraspaso",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/bloquearDispositivoPorReintentos/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerListadoUsuarios/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerOperacionPendiente/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/listarServiciosByPerfil/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/listarAsuntosByPerfil/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/bloquearUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/desbloquearUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/eliminarUsuario/",
				"assets://documents/json/UserCurrencies.json",
				"assets://documents/json/ServiceCodes.json",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/movilidadAgendaBeneficiarios/altaBeneficiario",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/validarUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/rechazarUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerOTPSMS/",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultarCuentas/byCclien",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/obtenerListadoAnticipos",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/altaAnticipo",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/filtroClientes",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/literalError/",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/detalleAnticipo",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerNotificacionesMensajeriaAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerListadoMensajes",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerHiloMensajes",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/cambiarEstadoMensaje",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/eliminarMensajes",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/deleteFile",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerDestinatariosMensaje/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerListadoAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/cambiarEstadoAlerta",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/eliminarAlerta",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/descargarAdjuntosMensaje",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerConfiguracionAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/enviarMensaje/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/modificarConfiguracionAlerta/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerGestoresCartera",
				"https://api.group.example/csapi/poi/poi.json",
				"https://services.example/netcash/csapi/app/version.json",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/solicitarCodigoActivacion",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/validarInstalacionToken",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/sincronizarTokenMovil",
				"assets://documents/json/StaticWalkthrough.json",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"assets://documents/json/OrderTypes.json",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaTitular/byCuenta",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaBanco/byCodigoBanco",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaEmpresa/byCbu",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getPosicionConsolidada",
				"/pkmslogout.form",
				"/SARMOVIL/fempREST/do/services/restLogin/logout",
				"/SARMOVIL/fempREST/do/kyta/services/rest/CuentasServiceREST/consultaAliasCBU",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarEmpresas/byCclien",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarCuentasDeposito/byCuitCliente",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarCuentaDeposito/byCuentaCCC",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/registrarDepositoDigital",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarTerminosCondiciones",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarParametrosFramework",
				"/SARMOVIL/fempREST/do/tyc/services/restTerminos/consultaTerminosCondiciones/byCodServicio",
				"/SARMOVIL/fempREST/do/tyc/services/restTerminos/registrarTerminosCondiciones/byCodServicio",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/listarTokens",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/validarToken",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/addSecPkcs7/byCuit",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/consultarEmpresas/byCclien",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/empresasHabilitadas",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cuentasCesion/byNroAltamira",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cuentasCesion/cedentes/byCuenta",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/cargaChequePreSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/eliminarChequePreSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/simularCesionCheques",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/eliminarChequePostSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/guardarCapturaCheque",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/registrarCesionChequesPendFirmas",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/iniciarCapturaCheque",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/editar",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleDataNet",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoCU5C",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoOMF3",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoBT19",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoChequeU5FN",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/tyc/find/init",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/tyc/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/empresasHabilitadas",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cuentaDeposito/byCuit",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cuentaDeposito/byCuentaCCC",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/update",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/delete",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/confirmacion",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/boleta/update",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/motivos",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/empresas/init?codServicio=8402",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/cotizacion",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/cuentas/byCuit",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/resumen",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/save",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/preFirma",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/preFirma/init",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/terminos/condiciones",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/empresas/init?codigoServicio=8615",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos/aceptar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos/repudiar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/aceptados",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/aceptados/depositar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/depositados",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/cuentas",
				"/SARMOVIL/fempREST/do/api/v1/clientes/censonacionaleconomico/consultar/{nroCliente}",
				"https://netcash.example/local_pibee/estado-netcash.json?ts={ts}",
			},
			{
				"/DFAUTH/slod/EAILServlet",
				"assets://documents/json/StaticDataAppConfiguration.json",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimiento",
				"/pkmslogout.form?filename=logout_pibee.html",
				"success_eail_CAS.jsp",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/cargarContextoCashEurasia",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDatosCuentas/init",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getMovimientos",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getConceptos",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoFileRefUs",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioHistorico/historico/audReferencia",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoCompFir",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/empAsoc",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/putFir",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/sendNotif",
				"/SESKYOS/kyos_mult_web_servicios_02/services/rest/CuentasServiceREST/getCambioDivisas",
				"http://vendor.example/cms/bank/netcash/RetrieveTransactionDetailPDF.json",
				"/fempREST/do/kyhp/web/guest/externos",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/CuentasServiceRest/getSaldosCuentasMismoCuitByNroCuenta",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/movilidadAgendaBeneficiarios/listadoBeneficiarios",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/altaOrdenTransferenciaTraspasoMovilidad/altaTransferenciaTraspaso",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/bloquearDispositivoPorReintentos/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerListadoUsuarios/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerOperacionPendiente/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/listarServiciosByPerfil/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/listarAsuntosByPerfil/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/bloquearUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/desbloquearUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/eliminarUsuario/",
				"assets://documents/json/UserCurrencies.json",
				"assets://documents/json/ServiceCodes.json",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/movilidadAgendaBeneficiarios/altaBeneficiario",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/validarUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/rechazarUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerOTPSMS/",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultarCuentas/byCclien",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/obtenerListadoAnticipos",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/altaAnticipo",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/filtroClientes",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/literalError/",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/detalleAnticipo",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerNotificacionesMensajeriaAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerListadoMensajes",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerHiloMensajes",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/cambiarEstadoMensaje",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/eliminarMensajes",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/deleteFile",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerDestinatariosMensaje/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerListadoAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/cambiarEstadoAlerta",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/eliminarAlerta",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/descargarAdjuntosMensaje",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerConfiguracionAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/enviarMensaje/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/modificarConfiguracionAlerta/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerGestoresCartera",
				"https://api.group.example/csapi/poi/poi.json",
				"https://services.example/netcash/csapi/app/version.json",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/solicitarCodigoActivacion",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/validarInstalacionToken",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/sincronizarTokenMovil",
				"assets://documents/json/StaticWalkthrough.json",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"assets://documents/json/OrderTypes.json",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaTitular/byCuenta",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaBanco/byCodigoBanco",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaEmpresa/byCbu",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getPosicionConsolidada",
				"/pkmslogout.form",
				"/SARMOVIL/fempREST/do/services/restLogin/logout",
				"/SARMOVIL/fempREST/do/kyta/services/rest/CuentasServiceREST/consultaAliasCBU",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarEmpresas/byCclien",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarCuentasDeposito/byCuitCliente",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarCuentaDeposito/byCuentaCCC",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/registrarDepositoDigital",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarTerminosCondiciones",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarParametrosFramework",
				"/SARMOVIL/fempREST/do/tyc/services/restTerminos/consultaTerminosCondiciones/byCodServicio",
				"/SARMOVIL/fempREST/do/tyc/services/restTerminos/registrarTerminosCondiciones/byCodServicio",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/listarTokens",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/validarToken",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/addSecPkcs7/byCuit",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/consultarEmpresas/byCclien",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/empresasHabilitadas",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cuentasCesion/byNroAltamira",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cuentasCesion/cedentes/byCuenta",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/cargaChequePreSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/eliminarChequePreSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/simularCesionCheques",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/eliminarChequePostSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/guardarCapturaCheque",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/registrarCesionChequesPendFirmas",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/iniciarCapturaCheque",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/editar",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleDataNet",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoCU5C",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoOMF3",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoBT19",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoChequeU5FN",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/tyc/find/init",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/tyc/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/empresasHabilitadas",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cuentaDeposito/byCuit",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cuentaDeposito/byCuentaCCC",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/update",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/delete",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/confirmacion",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/boleta/update",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/motivos",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/empresas/init?codServicio=8402",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/cotizacion",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/cuentas/byCuit",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/resumen",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/save",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/preFirma",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/preFirma/init",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/terminos/condiciones",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/empresas/init?codigoServicio=8615",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos/aceptar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos/repudiar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/aceptados",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/aceptados/depositar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/depositados",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/cuentas",
				"/SARMOVIL/fempREST/do/api/v1/clientes/censonacionaleconomico/consultar/{nroCliente}",
				"https://netcash.example/local_pibee/estado-netcash.json?ts={ts}",
			},
			{
				"/DFAUTH/slod/EAILServlet",
				"assets://documents/json/StaticDataAppConfiguration.json",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimiento",
				"/pkmslogout.form?filename=logout_pibee.html",
				"success_eail_CAS.jsp",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/cargarContextoCashEurasia",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDatosCuentas/init",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getMovimientos",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getConceptos",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoFileRefUs",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioHistorico/historico/audReferencia",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoCompFir",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/empAsoc",
				"/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/putFir",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/sendNotif",
				"/SESKYOS/kyos_mult_web_servicios_02/services/rest/CuentasServiceREST/getCambioDivisas",
				"http://vendor.example/cms/bank/netcash/RetrieveTransactionDetailPDF.json",
				"/fempREST/do/kyhp/web/guest/externos",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/CuentasServiceRest/getSaldosCuentasMismoCuitByNroCuenta",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/movilidadAgendaBeneficiarios/listadoBeneficiarios",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/altaOrdenTransferenciaTraspasoMovilidad/altaTransferenciaTraspaso",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/bloquearDispositivoPorReintentos/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerListadoUsuarios/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerOperacionPendiente/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/listarServiciosByPerfil/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/listarAsuntosByPerfil/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/bloquearUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/desbloquearUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/eliminarUsuario/",
				"assets://documents/json/UserCurrencies.json",
				"assets://documents/json/ServiceCodes.json",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/movilidadAgendaBeneficiarios/altaBeneficiario",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/validarUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/rechazarUsuario/",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/obtenerOTPSMS/",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultarCuentas/byCclien",
				"/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/obtenerListadoAnticipos",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/altaAnticipo",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/filtroClientes",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/literalError/",
				"/SESKYTA/kyta_mult_web_netcashservices_01/services/confirmingRest/confirming/detalleAnticipo",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerNotificacionesMensajeriaAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerListadoMensajes",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerHiloMensajes",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/cambiarEstadoMensaje",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/eliminarMensajes",
				"/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/deleteFile",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerDestinatariosMensaje/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerListadoAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/cambiarEstadoAlerta",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/eliminarAlerta",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/descargarAdjuntosMensaje",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerConfiguracionAlertas",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/enviarMensaje/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/modificarConfiguracionAlerta/",
				"/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/obtenerGestoresCartera",
				"https://api.group.example/csapi/poi/poi.json",
				"https://services.example/netcash/csapi/app/version.json",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/solicitarCodigoActivacion",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/validarInstalacionToken",
				"/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/GestionToken/sincronizarTokenMovil",
				"assets://documents/json/StaticWalkthrough.json",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"/DFAUTH/slod_mult_mult/DRServletXML",
				"assets://documents/json/OrderTypes.json",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaTitular/byCuenta",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaBanco/byCodigoBanco",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/consultaEmpresa/byCbu",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getPosicionConsolidada",
				"/pkmslogout.form",
				"/SARMOVIL/fempREST/do/services/restLogin/logout",
				"/SARMOVIL/fempREST/do/kyta/services/rest/CuentasServiceREST/consultaAliasCBU",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarEmpresas/byCclien",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarCuentasDeposito/byCuitCliente",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarCuentaDeposito/byCuentaCCC",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/registrarDepositoDigital",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarTerminosCondiciones",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/consultarParametrosFramework",
				"/SARMOVIL/fempREST/do/tyc/services/restTerminos/consultaTerminosCondiciones/byCodServicio",
				"/SARMOVIL/fempREST/do/tyc/services/restTerminos/registrarTerminosCondiciones/byCodServicio",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/listarTokens",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/validarToken",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/addSecPkcs7/byCuit",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/consultarEmpresas/byCclien",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/empresasHabilitadas",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cuentasCesion/byNroAltamira",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cuentasCesion/cedentes/byCuenta",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/cargaChequePreSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/eliminarChequePreSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/simularCesionCheques",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/eliminarChequePostSimulacion",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/guardarCapturaCheque",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/registrarCesionChequesPendFirmas",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/iniciarCapturaCheque",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/cheque/editar",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleDataNet",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoCU5C",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoOMF3",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoBT19",
				"/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/getDetalleMovimientoChequeU5FN",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/debin/services/restDEBIN/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/terminosCondiciones/find",
				"/SARMOVIL/fempREST/do/kydg/services/restDepositosDigitales/terminosCondiciones/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/tyc/find/init",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/tyc/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/empresasHabilitadas",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cuentaDeposito/byCuit",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cuentaDeposito/byCuentaCCC",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/save",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/update",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/cheque/delete",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/confirmacion",
				"/SARMOVIL/fempREST/do/cheques/deposito/multiple/boleta/update",
				"/SARMOVIL/fempREST/do/kyta/services/restTransferencias/motivos",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/empresas/init?codServicio=8402",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/cotizacion",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/cuentas/byCuit",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/resumen",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/save",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/preFirma",
				"/SARMOVIL/fempREST/do/compraVentaMoneda/preFirma/init",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/terminos/condiciones",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/empresas/init?codigoServicio=8615",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos/aceptar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos/repudiar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/recibidos",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/aceptados",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/aceptados/depositar",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/depositados",
				"/SARMOVIL/fempREST/do/api/v1/cheques/echeq/cuentas",
				"/SARMOVIL/fempREST/do/api/v1/clientes/censonacionaleconomico/consultar/{nroCliente}",
				"https://netcash.example/local_pibee/estado-netcash.json?ts={ts}",
			}
		},
		{
			{
				"/loginOk.php",
				"/RetrieveVersionConfiguration.json",
				"/RetrieveServices.json",
				"/CloseSession.json",
				"/PingSession.json",
				"/RetrieveConfiguration.php",
				"/RetrieveProducts.json",
				"/RetrieveAccountMovements.json",
				"/RetrieveFilteringConcepts.json",
				"/RetrieveOrders.json",
				"/RetrieveSignedOrders.json",
				"/RetrieveSignableComponents.json",
				"/RetrieveAssociatedCompanies.json",
				"/SignFile.json",
				"/RequestOTP.json",
				"/RetrieveCurrencyExchange.php",
				"/RetrieveTransactionDetailPDF.json",
				"/RetrieveStaticDisclaimers.json",
				"/RetrieveAccountsServices.json",
				"/RetrieveAmountOfPayerAccounts.json",
				"/RetrieveTransferRecipients.json",
				"/CreateTransfer.json",
				"/BlockSecurityDevice.json",
				"/RetrieveUsersList.json",
				"/RetrievePendingValidationOpDetail.json",
				"/RetrievePendingServices.json",
				"/RetrieveServiceDetail.json",
				"/BlockUser.json",
				"/UnblockUser.json",
				"/RemoveUser.json",
				"assets://documents/json/UserCurrencies.json",
				"assets://documents/json/ServiceCodes.json",
				"/SignUpRecipient.json",
				"/ValidatePendingOperation.json",
				"/RejectPendingOperation.json",
				"/RequestOTP_UserAdmin.json",
				"/RetrieveInternalTransferPayerAccounts.json",
				"/RetrieveConfirmingProviders.json",
				"/RetrieveAnticipationsList.json",
				"/ProcessAnticipationRequest.json",
				"/RetrieveProviderClientsList.json",
				"/RetrieveErrorLiterals.json",
				"/RetrieveAnticipationDetail.json",
				"/RetrieveMessagesAndAlertsNotifications.json",
				"/RetrieveMessages.json",
				"/RetrieveMessagesThread.json",
				"/changeStateMessage.json",
				"/RemoveMessages.json",
				"/RemoveFiles.json",
				"/RetrieveMessageDestinations.json",
				"/RetrieveAlerts.json",
				"/changeStateAlert.json",
				"/deleteAlert.json",
				"",
				"/RetrieveAlertsConfiguration.json",
				"/updateAlert.json",
				"",
				"/RetrieveManager.json",
				"/RetrievePoiManager.json",
				"",
				"/RequestOTP_Token.json",
				"/ValidateInstallation_Token.json",
				"/SynchronizeToken.json",
				"assets://documents/json/StaticWalkthrough.json",
				"/InitChangePassword.xml",
				"/ValidateUserChangePassword.xml",
				"/ValidateCredentialsChangePassword.xml",
				"/RequestSMSChangePassword.xml",
				"/ValidateSMSChangePassword.xml",
				"/DoChangePassword.xml",
				"assets://documents/json/OrderTypes.json",
			},
			{
				"/loginOk.php",
				"/RetrieveVersionConfiguration.json",
				"/RetrieveServices.json",
				"/CloseSession.json",
				"/PingSession.json",
				"/RetrieveConfiguration.php",
				"/RetrieveProducts.json",
				"/RetrieveAccountMovements.json",
				"/RetrieveFilteringConcepts.json",
				"/RetrieveOrders.json",
				"/RetrieveSignedOrders.json",
				"/RetrieveSignableComponents.json",
				"/RetrieveAssociatedCompanies.json",
				"/SignFile.json",
				"/RequestOTP.json",
				"/RetrieveCurrencyExchange.php",
				"/RetrieveTransactionDetailPDF.json",
				"/RetrieveStaticDisclaimers.json",
				"/RetrieveAccountsServices.json",
				"/RetrieveAmountOfPayerAccounts.json",
				"/RetrieveTransferRecipients.json",
				"/CreateTransfer.json",
				"/BlockSecurityDevice.json",
				"/RetrieveUsersList.json",
				"/RetrievePendingValidationOpDetail.json",
				"/RetrievePendingServices.json",
				"/RetrieveServiceDetail.json",
				"/BlockUser.json",
				"/UnblockUser.json",
				"/RemoveUser.json",
				"assets://documents/json/UserCurrencies.json",
				"assets://documents/json/ServiceCodes.json",
				"/SignUpRecipient.json",
				"/ValidatePendingOperation.json",
				"/RejectPendingOperation.json",
				"/RequestOTP_UserAdmin.json",
				"/RetrieveInternalTransferPayerAccounts.json",
				"/RetrieveConfirmingProviders.json",
				"/RetrieveAnticipationsList.json",
				"/ProcessAnticipationRequest.json",
				"/RetrieveProviderClientsList.json",
				"/RetrieveErrorLiterals.json",
				"/RetrieveAnticipationDetail.json",
				"/RetrieveMessagesAndAlertsNotifications.json",
				"/RetrieveMessages.json",
				"/RetrieveMessagesThread.json",
				"/changeStateMessage.json",
				"/RemoveMessages.json",
				"/RemoveFiles.json",
				"/RetrieveMessageDestinations.json",
				"/RetrieveAlerts.json",
				"/changeStateAlert.json",
				"/deleteAlert.json",
				"",
				"/RetrieveAlertsConfiguration.json",
				"/updateAlert.json",
				"",
				"/RetrieveManager.json",
				"/RetrievePoiManager.json",
				"",
				"/RequestOTP_Token.json",
				"/ValidateInstallation_Token.json",
				"/SynchronizeToken.json",
				"assets://documents/json/StaticWalkthrough.json",
				"/InitChangePassword.xml",
				"/ValidateUserChangePassword.xml",
				"/ValidateCredentialsChangePassword.xml",
				"/RequestSMSChangePassword.xml",
				"/ValidateSMSChangePassword.xml",
				"/DoChangePassword.xml",
				"assets://documents/json/OrderTypes.json",
			},
			{
				"/Login.xml",
				"/RetrieveVersionConfiguration.json",
				"/RetrieveServices.json",
				"/CloseSession.json",
				"/PingSession.json",
				"/RetrieveConfiguration.json",
				"/RetrieveProducts.json",
				"/RetrieveAccountMovements.json",
				"/RetrieveFilteringConcepts.json",
				"/RetrieveOrders.json",
				"/RetrieveSignedOrders.json",
				"/RetrieveSignableComponents.json",
				"/RetrieveAssociatedCompanies.json",
				"/SignFile.json",
				"/RequestOTP.json",
				"/RetrieveCurrencyExchange.json",
				"/RetrieveTransactionDetailPDF.json",
				"/RetrieveStaticDisclaimers.json",
				"/RetrieveAccountsServices.json",
				"/RetrieveAmountOfPayerAccounts.json",
				"/RetrieveTransferRecipients.json",
				"/CreateTransfer.json",
				"/BlockSecurityDevice.json",
				"/RetrieveUsersList.json",
				"/RetrievePendingValidationOpDetail.json",
				"/RetrievePendingServices.json",
				"/RetrieveServiceDetail.json",
				"/BlockUser.json",
				"/UnblockUser.json",
				"/RemoveUser.json",
				"assets://documents/json/UserCurrencies.json",
				"assets://documents/json/ServiceCodes.json",
				"/SignUpRecipient.json",
				"/ValidatePendingOperation.json",
				"/RejectPendingOperation.json",
				"/RequestOTP_UserAdmin.json",
				"/RetrieveInternalTransferPayerAccounts.json",
				"/RetrieveConfirmingProviders.json",
				"/RetrieveAnticipationsList.json",
				"/ProcessAnticipationRequest.json",
				"/RetrieveProviderClientsList.json",
				"/RetrieveErrorLiterals.json",
				"/RetrieveAnticipationDetail.json",
				"/RetrieveMessagesAndAlertsNotifications.json",
				"/RetrieveMessages.json",
				"/RetrieveMessagesThread.json",
				"/changeStateMessage.json",
				"/RemoveMessages.json",
				"/RemoveFiles.json",
				"/RetrieveMessageDestinations.json",
				"/RetrieveAlerts.json",
				"/changeStateAlert.json",
				"/deleteAlert.json",
				"",
				"/RetrieveAlertsConfiguration.json",
				"/updateAlert.json",
				"",
				"/RetrieveManager.json",
				"/RetrievePoiManager.json",
				"",
				"/RequestOTP_Token.json",
				"/ValidateInstallation_Token.json",
				"/SynchronizeToken.json",
				"assets://documents/json/StaticWalkthrough.json",
				"/InitChangePassword.xml",
				"/ValidateUserChangePassword.xml",
				"/ValidateCredentialsChangePassword.xml",
				"/RequestSMSChangePassword.xml",
				"/ValidateSMSChangePassword.xml",
				"/DoChangePassword.xml",
				"assets://documents/json/OrderTypes.json",
			}
		}
	};

	/**
	 * Same [group][server] layout as baseUrls. Group 0 rows hold one URL and group 1 rows hold
	 * two, so index 1 exists only in group 1. In group 0, servers 1 and 2 share the same URL.
	 */
	public static String[][][] poiUrls = {

		{
				{
						"https://api.example/csapi/1/pois",

				},
				{
						"https://sandbox.example/csapi/1/pois",
				},
				{
						"https://sandbox.example/csapi/1/pois",
				},
		},
		{
				{
						"http://vendor.example/geoserver/GeoSearch.asmx/GetClosestPois20",
						"http://vendor.example/geoserver/GeoSearch.asmx/GetBoisBy"
				},
				{
						"http://vendor.example/geoserver/GeoSearch.asmx/GetClosestPois20",
						"http://vendor.example/geoserver/GeoSearch.asmx/GetBoisBy"
				},

				{
						"http://vendor.example/geoserver/GeoSearch.asmx/GetClosestPois20",
						"http://vendor.example/geoserver/GeoSearch.asmx/GetBoisBy"
				},
		},
	};

	/**
	 * Three entries, one per server column. Entries 1 and 2 are equal.
	 */
	public static final String[] errorCodes = {
		"UWEB028",
		"DWEB028",
		"DWEB028",
	};

	/**
	 * Same text as the else-branch entry of branchKeys and poiKeys[0]. Changing it here does not
	 * change those lists.
	 */
	public final static String branchCategory = "banking.branch.branch_es_bbva";

	/**
	 * Parallel to atmNameIds, atmsNameIds, atmIcons and atmListIcons. Entry i of each describes
	 * the same ATM type, so all five must keep four entries in the same order. Adding to one list
	 * alone leaves an index with no name or icon in the others.
	 */
	public static Vector<String> atmCategories = new Vector<String>();

	static {
		// Static initializers run once, when the class is first initialized, and an outside write
		// to bankVariant triggers that initialization first. This test therefore sees 0, and the
		// else branch fills the list. Assigning bankVariant afterwards does not rebuild this list
		// or the ones below.
		if (bankVariant == 1) {
			atmCategories.addElement("banking.atm.cajero_bbva");
			atmCategories.addElement("banking.atm.cajero_4b");
			atmCategories.addElement("banking.atm.cajero_r6000");
			atmCategories.addElement("banking.atm.cajero_servired");
		} else {
			atmCategories.addElement("banking.atm.atm_es_bbva");
			atmCategories.addElement("banking.atm.atm_es_4b");
			atmCategories.addElement("banking.atm.atm_es_e6000");
			atmCategories.addElement("banking.atm.atm_es_servired");
		}
	};

	/**
	 * Both branches add the same four ids, so bankVariant has no effect on this list. Order must
	 * follow atmCategories.
	 */
	public static Vector<Integer> atmNameIds = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			atmNameIds.addElement(R.string.atm_bbva_name);
			atmNameIds.addElement(R.string.atm_4b_name);
			atmNameIds.addElement(R.string.atm_r6000_name);
			atmNameIds.addElement(R.string.atm_servired_name);
		} else {
			atmNameIds.addElement(R.string.atm_bbva_name);
			atmNameIds.addElement(R.string.atm_4b_name);
			atmNameIds.addElement(R.string.atm_r6000_name);
			atmNameIds.addElement(R.string.atm_servired_name);
		}
	};

	/**
	 * Both branches are identical. Order must follow atmCategories and atmNameIds.
	 */
	public static Vector<Integer> atmsNameIds = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			atmsNameIds.addElement(R.string.atms_bbva_name);
			atmsNameIds.addElement(R.string.atms_4b_name);
			atmsNameIds.addElement(R.string.atms_r6000_name);
			atmsNameIds.addElement(R.string.atms_servired_name);
		} else {
			atmsNameIds.addElement(R.string.atms_bbva_name);
			atmsNameIds.addElement(R.string.atms_4b_name);
			atmsNameIds.addElement(R.string.atms_r6000_name);
			atmsNameIds.addElement(R.string.atms_servired_name);
		}
	};

	/**
	 * Both branches are identical. In the else branch each drawable name matches its atmCategories
	 * key, for example atm_es_4b with "banking.atm.atm_es_4b".
	 */
	public static Vector<Integer> atmIcons = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			atmIcons.addElement(R.drawable.atm_es_bbva);
			atmIcons.addElement(R.drawable.atm_es_4b);
			atmIcons.addElement(R.drawable.atm_es_e6000);
			atmIcons.addElement(R.drawable.atm_es_servired);
		} else {
			atmIcons.addElement(R.drawable.atm_es_bbva);
			atmIcons.addElement(R.drawable.atm_es_4b);
			atmIcons.addElement(R.drawable.atm_es_e6000);
			atmIcons.addElement(R.drawable.atm_es_servired);
		}
	};

	/**
	 * List-row counterparts of atmIcons, in the same order. Both branches are identical.
	 */
	public static Vector<Integer> atmListIcons = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			atmListIcons.addElement(R.drawable.atm_es_bbva_list);
			atmListIcons.addElement(R.drawable.atm_es_4b_list);
			atmListIcons.addElement(R.drawable.atm_es_e6000_list);
			atmListIcons.addElement(R.drawable.atm_es_servired_list);
		} else {
			atmListIcons.addElement(R.drawable.atm_es_bbva_list);
			atmListIcons.addElement(R.drawable.atm_es_4b_list);
			atmListIcons.addElement(R.drawable.atm_es_e6000_list);
			atmListIcons.addElement(R.drawable.atm_es_servired_list);
		}
	};

	/**
	 * A one-entry list whose index 0 lines up with branchNameIds, branchesNameIds, branchIcons and
	 * branchListIcons. On the 0 path its only element equals branchCategory.
	 */
	public static Vector<String> branchKeys = new Vector<String>();

	static {
		if (bankVariant == 1) {
			branchKeys.addElement("banking.branch.oficina_bbva");
		} else {
			branchKeys.addElement("banking.branch.branch_es_bbva");
		}
	};

	/**
	 * Both branches add the same id.
	 */
	public static Vector<Integer> branchNameIds = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			branchNameIds.addElement(R.string.branch_bbva_name);
		} else {
			branchNameIds.addElement(R.string.branch_bbva_name);
		}
	};

	/**
	 * Both branches add the same id.
	 */
	public static Vector<Integer> branchesNameIds = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			branchesNameIds.addElement(R.string.branches_bbva_name);
		} else {
			branchesNameIds.addElement(R.string.branches_bbva_name);
		}
	};

	/**
	 * Reuses the atm_es_bbva drawable that atmIcons holds at index 0, so replacing that drawable
	 * changes both the branch and the ATM icon.
	 */
	public static Vector<Integer> branchIcons = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			branchIcons.addElement(R.drawable.atm_es_bbva);
		} else {
			branchIcons.addElement(R.drawable.atm_es_bbva);
		}
	};

	/**
	 * Reuses atm_es_bbva_list, which is also atmListIcons[0]. Both branches are identical.
	 */
	public static Vector<Integer> branchListIcons = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			branchListIcons.addElement(R.drawable.atm_es_bbva_list);
		} else {
			branchListIcons.addElement(R.drawable.atm_es_bbva_list);
		}
	};

	/**
	 * A single entry, identical in both branches.
	 */
	public static Vector<String> movementCategories = new Vector<String>();

	static {
		if (bankVariant == 1) {
			movementCategories.addElement("buzz.card.movement.category");
		} else {
			movementCategories.addElement("buzz.card.movement.category");
		}
	}

	/**
	 * A single entry, identical in both branches.
	 */
	public static Vector<Integer> poiIcons = new Vector<Integer>();

	static {
		if (bankVariant == 1) {
			poiIcons.addElement(R.drawable.detmov_poi_s1);
		} else {
			poiIcons.addElement(R.drawable.detmov_poi_s1);
		}
	}

	public static int userMarkerIcon = R.drawable.default_user_marker;

	/**
	 * Same drawable as userMarkerIcon, so selected and unselected markers look alike until one of
	 * them is reassigned.
	 */
	public static int userMarkerSelectedIcon = R.drawable.default_user_marker;

	/**
	 * The branch key is at index 0 and the ATM key at index 1. On the 0 path these equal
	 * branchCategory and atmCategories[0].
	 */
	public static Vector<String> poiKeys = new Vector<String>();

	static {
		if (bankVariant == 1) {
			poiKeys.addElement("banking.branch.oficina_bbva");
			poiKeys.addElement("banking.atm.cajero_bbva");
		} else {
			poiKeys.addElement("banking.branch.branch_es_bbva");
			poiKeys.addElement("banking.atm.atm_es_bbva");
		}
	}

	/**
	 * LatLng takes latitude, then longitude. The negative longitude places the point west of
	 * Greenwich.
	 */
	public final static LatLng defaultLocation = new LatLng(40.401, -3.68);//Madrid

	/**
	 * Starts as null, so every reader has to handle null.
	 */
	public static String pendingUrl = null;

	/**
	 * Lists two codings. A response in either one arrives compressed and has to be inflated before
	 * it is parsed.
	 */
	public static String acceptEncoding = "gzip, deflate";

	/**
	 * Evaluated during class initialization, after every static block above. If
	 * AnalyticsTracing.getEventKeys throws, NetcashConfig fails to initialize:
	 * ExceptionInInitializerError at first, then NoClassDefFoundError on later use. None of these
	 * settings can then be reached.
	 */
	public static final StringWhitelist eventKeys = AnalyticsTracing.getEventKeys();

	// Pinned certificate hashes per host; the map is built but not kept
	static {
		new HashMap<String,String[]>() {{

			// Each host maps to an array so that more than one hash can be listed for it. Keys are
			// bare host names with no scheme or port.
			put("www.netcash-web.example", new String[]{
				"2A739C0854FCA31C7711A23D9F0E9427B2AB9B59CDDA7E4CEBD88296D00F86C2",
				"BCF8577921713F92B3DF679E557FD755530346CB51F5ED1D495FBC555F0CE600"
			});

			put("www.netcash-mobile.example", new String[]{
				"8C64AAB779C5659B2400B8BEB3D3E370832884E57ECCF0656CD929193991C9DC"
			});

			put("api.example", new String[]{
				"664C2CCB981D266CD5374C2E1DD8F99D22E64E8B8CE7C3CE9385BD98F065EB3A"
			});

			put("www.bank.example", new String[]{
				"1675FF6BF3CC2126206F833005226B8FE7FB12E2096C7DE73CD58C94F1D5B725"
			});

			put("www.netcash-ar.example", new String[] {
				"65534171776DFE7F28380488232EDC79ADA6BB9A61924CA1EDFB350336B4A700",
				"FCE437D47E0BE4AC7AFF6084DF8CBCD41BEB21F075D47BB4EE1DD2109725B3A4",
				"8BF90135B8B4686E08CD2574F14ED319DBFB05565AC4723E6B0A6D0621836937",
				"8bf90135b8b4686e08cd2574f14ed319dbfb05565ac4723e6b0a6d0621836937",
			});

		}};
	}

	/**
	 * Unlike playStoreUrl it carries no "?id=" query, so the package parameter has to be added
	 * before it can open a store listing.
	 */
	public static String marketUrl = "market://details";

	/**
	 * A full URL, so it does not follow serverIndex or currentServer.
	 */
	public static String locationInfoUrl = "https://www.bank.example/TLBS/tlbs/esp/metainf/seratcli.jsp";

	/**
	 * Includes the leading dot, so append it directly to a base name: "report" + pdfExtension
	 * gives "report.pdf".
	 */
	public static String pdfExtension = ".pdf";

	public static String pdfMimeType = "application/pdf";

	public static String playStoreUrl = "http://play.google.com/store/apps/details?id=";

	public static int maxResults = 4;

	/**
	 * Trailing characters of an account number left visible when it is masked.
	 */
	public static int ACCOUNT_CHARS_TO_DISPLAY = 4;
}
