/*
 * Shared base for the forgot-password XML operations. It holds a table from server return codes to
 * string resource ids, a parser template for the response tree, and helpers. The helpers build the
 * user id sent as dr_user and resolve an operation's URL through the app's Updater. After a
 * response is parsed into rootElement, processResponse reads the session token and turns any
 * return code into an error, using the table's message when the code is known. The subclasses
 * shown build their own form body in setup and call this processResponse before reading their own
 * fields.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password.operation;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseSlodXmlOperation;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.utils.IoUtils;

import app.crypto.HttpClient.FormBody;
import app.xml.ElementDescription;
import app.xml.ParserConfig;

import java.util.Hashtable;

/**
 * Custom {@link BaseSlodXmlOperation} class to build requests and handle responses for the Forgot Password process.
 * 
 */
public abstract class BaseForgotPasswordXmlOperation extends BaseSlodXmlOperation {
	/**
	 *  ERROR_MESSAGES:
Hashtable with Slod 'retorno' codes and resource ids for each of the error messages for different error codes.
	 */
	public static Hashtable<String, Integer> ERROR_MESSAGES = new Hashtable<String, Integer>();
	static {
		// Keys are the text of the response's retorno element, and values are string resource ids
		// read by processResponse. A code absent from the table still marks an error but leaves
		// errorMessage unchanged.
		ERROR_MESSAGES.put("DR0000", R.string.DR0000);
		ERROR_MESSAGES.put("DR0001", R.string.DR0001);
		ERROR_MESSAGES.put("DR0002", R.string.DR0002);
		ERROR_MESSAGES.put("DR0003", R.string.DR0003);
		ERROR_MESSAGES.put("DR0004", R.string.DR0004);
		ERROR_MESSAGES.put("DR0005", R.string.DR0005);
		ERROR_MESSAGES.put("DR0006", R.string.DR0006);
		ERROR_MESSAGES.put("DR0007", R.string.DR0007);
		ERROR_MESSAGES.put("DR0008", R.string.DR0008);
		ERROR_MESSAGES.put("DR0009", R.string.DR0009);
		ERROR_MESSAGES.put("DR0010", R.string.DR0010);
		ERROR_MESSAGES.put("DR0011", R.string.DR0011);
		ERROR_MESSAGES.put("DR0012", R.string.DR0012);
		ERROR_MESSAGES.put("DR0013", R.string.DR0013);
		ERROR_MESSAGES.put("DR0014", R.string.DR0014);
		ERROR_MESSAGES.put("DR0015", R.string.DR0015);
		ERROR_MESSAGES.put("DR0016", R.string.DR0016);
		ERROR_MESSAGES.put("DR0017", R.string.DR0017);
		ERROR_MESSAGES.put("DR0018", R.string.DR0018);
		ERROR_MESSAGES.put("DR0019", R.string.DR0019);
		ERROR_MESSAGES.put("DR0020", R.string.DR0020);
		ERROR_MESSAGES.put("DR0021", R.string.DR0021);
		ERROR_MESSAGES.put("DR0022", R.string.DR0022);
		ERROR_MESSAGES.put("DR0023", R.string.DR0023);
		ERROR_MESSAGES.put("DR0024", R.string.DR0024);
		ERROR_MESSAGES.put("DR0025", R.string.DR0025);
		ERROR_MESSAGES.put("DR0026", R.string.DR0026);
		ERROR_MESSAGES.put("DR0027", R.string.DR0027);
		ERROR_MESSAGES.put("DR0028", R.string.DR0028);
		ERROR_MESSAGES.put("DR0029", R.string.DR0029);
		ERROR_MESSAGES.put("DR0030", R.string.DR0030);
		ERROR_MESSAGES.put("DR0031", R.string.DR0031);
		ERROR_MESSAGES.put("DR0032", R.string.DR0032);
		ERROR_MESSAGES.put("DR0033", R.string.DR0033);
		ERROR_MESSAGES.put("DR0034", R.string.DR0034);
		ERROR_MESSAGES.put("DR0035", R.string.DR0035);
		ERROR_MESSAGES.put("DR0036", R.string.DR0036);

		ERROR_MESSAGES.put("VAC0000", R.string.VAC0000);
		ERROR_MESSAGES.put("VAC0001", R.string.VAC0001);
		ERROR_MESSAGES.put("VAC0002", R.string.VAC0002);
		ERROR_MESSAGES.put("VAC0003", R.string.VAC0003);
		ERROR_MESSAGES.put("VAC0004", R.string.VAC0004);
		ERROR_MESSAGES.put("VAC0005", R.string.VAC0005);
		ERROR_MESSAGES.put("VAC0006", R.string.VAC0006);
		ERROR_MESSAGES.put("VAC0007", R.string.VAC0007);
		ERROR_MESSAGES.put("VAC0008", R.string.VAC0008);
		ERROR_MESSAGES.put("VAC0009", R.string.VAC0009);
		ERROR_MESSAGES.put("VAC0010", R.string.VAC0010);
		ERROR_MESSAGES.put("VAC0011", R.string.VAC0011);
		ERROR_MESSAGES.put("VAC0012", R.string.VAC0012);
		ERROR_MESSAGES.put("VAC0013", R.string.VAC0013);
		ERROR_MESSAGES.put("VAC0014", R.string.VAC0014);
		ERROR_MESSAGES.put("VAC0015", R.string.VAC0015);

		ERROR_MESSAGES.put("PAU0002", R.string.PAU0002);
		ERROR_MESSAGES.put("PAU0009", R.string.PAU0009);
		ERROR_MESSAGES.put("PAU0010", R.string.PAU0010);

		ERROR_MESSAGES.put("FRM0000", R.string.FRM0000);
		ERROR_MESSAGES.put("FRM0001", R.string.FRM0001);
		ERROR_MESSAGES.put("FRM0002", R.string.FRM0002);
		ERROR_MESSAGES.put("FRM0003", R.string.FRM0003);
		ERROR_MESSAGES.put("FRM0004", R.string.FRM0004);
		ERROR_MESSAGES.put("FRM0005", R.string.FRM0005);
		ERROR_MESSAGES.put("FRM0006", R.string.FRM0006);
		ERROR_MESSAGES.put("FRM0007", R.string.FRM0007);
		ERROR_MESSAGES.put("FRM0008", R.string.FRM0008);
		ERROR_MESSAGES.put("FRM0009", R.string.FRM0009);
		ERROR_MESSAGES.put("FRM0010", R.string.FRM0010);
		ERROR_MESSAGES.put("FRM0011", R.string.FRM0011);
		ERROR_MESSAGES.put("FRM0012", R.string.FRM0012);
		ERROR_MESSAGES.put("FRM0013", R.string.FRM0013);
		ERROR_MESSAGES.put("FRM0014", R.string.FRM0014);
		ERROR_MESSAGES.put("FRM0015", R.string.FRM0015);
		ERROR_MESSAGES.put("FRM0016", R.string.FRM0016);

		ERROR_MESSAGES.put("OTP0000", R.string.OTP0000);
		ERROR_MESSAGES.put("OTP0001", R.string.OTP0001);
		ERROR_MESSAGES.put("OTP0002", R.string.OTP0002);
		ERROR_MESSAGES.put("OTP0003", R.string.OTP0003);
		ERROR_MESSAGES.put("OTP0004", R.string.OTP0004);
		ERROR_MESSAGES.put("OTP0005", R.string.OTP0005);
		ERROR_MESSAGES.put("OTP0006", R.string.OTP0006);
		ERROR_MESSAGES.put("OTP0007", R.string.OTP0007);
	}

	protected static ParserConfig REQUEST_TEMPLATE;
	static {
		// Expected response tree: root slodDRReturnXML with formulario inputs, each holding id and
		// valor, plus tokenSession and retorno. The shown subclasses pass this same template to
		// the constructor.
		REQUEST_TEMPLATE = new ParserConfig(
				new ElementDescription[] {
						new ElementDescription("slodDRReturnXML", new ElementDescription[] {
								new ElementDescription("formulario", new ElementDescription[] {
										new ElementDescription("input", new ElementDescription[] {
												new ElementDescription("id"),
												new ElementDescription("valor")
										})
								}),
								new ElementDescription("tokenSession"),
								new ElementDescription("retorno"),
						}),
					
				});
	}
	/**
	 * REQUEST_PARAMS:
Predefined list of parameters (specific for each request).
	 */
	protected static FormBody.ParamList REQUEST_PARAMS = new FormBody.ParamList();

	/**
	 * Class constructor
	 * 
	 * @param toolbox
	 * @param configuration
	 */
	public BaseForgotPasswordXmlOperation(AppComponents toolbox,
			ParserConfig configuration) {
		super(toolbox, configuration);
	}
	
	protected String buildUserId(String numCuenta, String user) {
		// Null parts become empty strings, so the result always starts with the fixed prefix. The
		// second argument is trimmed and upper-cased, while the first is only upper-cased, both
		// with the app's comparison locale; for example buildUserId("a1", " bc ") gives
		// "00260085A1BC".
		String sanitizedUser = "";
		if(user != null) {
			sanitizedUser = user.trim().toUpperCase(IoUtils.getStringCaseComparisonLocale());
		}
		String sanitizedCuenta = "";
		if(numCuenta != null) {
			sanitizedCuenta = numCuenta.toUpperCase(IoUtils.getStringCaseComparisonLocale());
		}
		return "00260085" + sanitizedCuenta + sanitizedUser;
	}

	protected String resolveUrl(int operationCode) {
		// Stays null when toolbox or its Updater is missing, so the caller's url is then null.
		// Otherwise the numeric code is mapped to a path and the path to a full URL; the shown
		// subclasses use codes 64 to 69.
		String operationUrl = null;
		//obtain update information from injected-by-inherit toolbox
		if(toolbox != null) {
			Updater updater = toolbox.getUpdater();
			if(updater != null) {
				operationUrl = updater.getOperationUrl(updater.getOperationPath(operationCode));
			}
		}
		return operationUrl;
	}
	
	/**
	 * Reads the session token and the return code; a return code marks an error, with its message taken from ERROR_MESSAGES when known.
	 */
	@Override
	protected void processResponse() {
		// Skipped when an earlier stage already flagged an error or nothing was parsed.
		if(!hasError && rootElement != null) {
			// The ticket is read before the return code, so it is kept even when the response
			// carries an error.
			userTicket = rootElement.getChildText("tokenSession");
			errorCode = rootElement.getChildText("retorno");
			// Any non-null retorno text counts as an error, including codes listed in the table
			// such as DR0000. Example: retorno OTP0003 sets hasError and the message from
			// R.string.OTP0003, while an unlisted code only sets hasError.
			if(errorCode != null){
				hasError = true;
				if (ERROR_MESSAGES.containsKey(errorCode)) {
					// override general common parsing error message
					errorMessage = getString(ERROR_MESSAGES.get(errorCode));
				}
			}
		}
	}

}
