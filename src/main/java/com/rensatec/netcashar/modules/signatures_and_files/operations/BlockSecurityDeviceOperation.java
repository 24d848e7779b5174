/*
 * Builds a form-encoded POST request that asks the users-administration service to block a user's
 * security device for a given company code. setup runs these steps in order: base setup,
 * notification name, POST method, target URL, then the body built from the session's user
 * configuration. processResponse passes the parsed root object to processResult.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import app.crypto.HttpClient;
import app.crypto.HttpClient.RequestBody;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.users_admin.operations.UsersAdminOperation;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class BlockSecurityDeviceOperation extends UsersAdminOperation {

	private String companyCode;

	public BlockSecurityDeviceOperation(AppComponents components, String companyCode) {
		super(components, "BlockSecurityDeviceOperation");
		this.companyCode = companyCode;
	}

	private void setMethodToPost() {
		this.method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody() {
		final String nameLocalPart = "BlockSecurityDeviceOperation";

		UserConfiguration config;

		String identification = "";
		Integer bankCodeProd = null;
		Integer productCode = null;
		Integer subproductCode = null;
		String tokenSerial = "";
		Integer bankCodeInternal = null;
		Integer channelCode = null;

		// Without a toolbox or configuration, the strings stay empty and the Integer codes stay
		// null, which string concatenation writes as the text null, for example codCanal=null.
		if (null != toolbox && (null != (config = toolbox.getSession().getUserConfiguration()))) {
			channelCode = config.getChannelCode();
			bankCodeInternal = config.getBankCode();
			identification = config.getIdentification();
			tokenSerial = config.getTokenSerialNumber();
			productCode = config.getProductCode();
			subproductCode = config.getSubproductCode();
			bankCodeProd = config.getBankCodeProd();
		}

		// The same identification fills both codUsuarioAdmin and codUsuario, and the flag
		// parameters are fixed values.
		String content = "codCanal=" + channelCode +
				"&codBancoInterno=" + bankCodeInternal +
				"&codEmpresa=" + this.companyCode +
				"&codBancoProd=" + bankCodeProd +
				"&codProducto=" + productCode +
				"&codSubproducto=" + subproductCode +
				"&isHelpDesk=false" +
				"&codUsuarioAdmin=" + identification +
				"&codUsuario=" + identification +
				"&esUsuarioCMP=false&operacionPendienteValidar=true" +
				"&ipAddress=192.168.1.1" +
				"&nuSerieToken=" + tokenSerial;

		// If encoding fails, the error is only logged and request is not assigned here.
		try {
			this.request = new RequestBody(content.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			Tools.logError(nameLocalPart, e);
		}
	}

	private void setupUrl() {
		url = setupBaseUrl(22);
		Tools.logWarning("BlockSecurityDeviceOperation", "Target URL: " + url);
	}

	/** Al procesar la respuesta, se procesa el resultado del objeto JSON raíz.
	 * @throws JSONException si se produce un error al acceder al cuerpo de la respuesta
	 **/
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		// Nothing is processed when no root object was parsed.
		if (null != this.rootObject) {
			processResult(this.rootObject);
		}
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "BlockSecurityDeviceOperation";
		setMethodToPost();
		setupUrl();
		buildRequestBody();
	}
}
