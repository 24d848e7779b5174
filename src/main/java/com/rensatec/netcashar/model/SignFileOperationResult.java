/*
 * Turns an error code returned by the signing service into an outcome: whether the signing
 * succeeded and which localized message to show. Three static tables, filled once when the class
 * loads, map the hyphenated code strings to enum constants, to string resource ids and to forced
 * success; each instance holds one code plus the toolbox used to resolve messages. A second,
 * global code and two message strings are not set by the constructor and must be set through their
 * setters before isSuccessGlobalExecution or their getters give anything but the null defaults.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

public class SignFileOperationResult {
	
	/**
	 * One constant per code from 001 to 050; Java names cannot contain hyphens, so each uses
	 * underscores and errorCodes links it to its hyphenated text form.
	 */
	public enum ErrorCode {
		kyfb_servicios_001,
		kyfb_servicios_002,
		kyfb_servicios_003,
		kyfb_servicios_004,
		kyfb_servicios_005,
		kyfb_servicios_006,
		kyfb_servicios_007,
		kyfb_servicios_008,
		kyfb_servicios_009,
		kyfb_servicios_010,
		kyfb_servicios_011,
		kyfb_servicios_012,
		kyfb_servicios_013,
		kyfb_servicios_014,
		kyfb_servicios_015,
		kyfb_servicios_016,
		kyfb_servicios_017,
		kyfb_servicios_018,
		kyfb_servicios_019,
		kyfb_servicios_020,
		kyfb_servicios_021,
		kyfb_servicios_022,
		kyfb_servicios_023,
		kyfb_servicios_024,
		kyfb_servicios_025,
		kyfb_servicios_026,
		kyfb_servicios_027,
		kyfb_servicios_028,
		kyfb_servicios_029,
		kyfb_servicios_030,
		kyfb_servicios_031,
		kyfb_servicios_032,
		kyfb_servicios_033,
		kyfb_servicios_034,
		kyfb_servicios_035,
		kyfb_servicios_036,
		kyfb_servicios_037,
		kyfb_servicios_038,
		kyfb_servicios_039,
		kyfb_servicios_040,
		kyfb_servicios_041,
		kyfb_servicios_042,
		kyfb_servicios_043,
		kyfb_servicios_044,
		kyfb_servicios_045,
		kyfb_servicios_046,
		kyfb_servicios_047,
		kyfb_servicios_048,
		kyfb_servicios_049,
		kyfb_servicios_050
	}
	
	/**
	 * Codes that count as success even though they also carry a message; it holds only 032, which
	 * is checked first in isSuccess.
	 */
	private static HashMap<String, Boolean> okSignedOperationResponseCodes;
	/**
	 * Code string to string resource id for 49 of the 50 codes, all except 012. A code's presence
	 * here is what makes isSuccess return false unless it is in the success table.
	 */
	private static HashMap<String, Integer> errorMessages;
	/**
	 * Text form to enum constant for all 50 codes; getErrorCode returns null for any other string.
	 */
	private static HashMap<String, ErrorCode> errorCodes;
	
	/** Toolbox de componentes para el acceso a recursos */
	private AppComponents toolbox;
	/** Código de error retornado por el servicio de firma */
	private String errorCode;
	/** Último código de error global de las firmas de pagos*/
	private String globalSingedErrorCode;
	/** Detalle del error que se obtuvo al firmar un servicio*/
	private String signedComponentErrorMessage;
	/** Detalle del error global de firmar una lista de pagos*/
	private String globalSignedErrorMessage;
	
	static {
		
		// All three tables are built in this static block before any instance exists and are only
		// read afterward by the code here, so every instance shares them.
		errorCodes = new HashMap<String, SignFileOperationResult.ErrorCode>();
		
		errorCodes.put("kyfb-servicios-001", ErrorCode.kyfb_servicios_001);
		errorCodes.put("kyfb-servicios-002", ErrorCode.kyfb_servicios_002);
		errorCodes.put("kyfb-servicios-003", ErrorCode.kyfb_servicios_003);
		errorCodes.put("kyfb-servicios-004", ErrorCode.kyfb_servicios_004);
		errorCodes.put("kyfb-servicios-005", ErrorCode.kyfb_servicios_005);
		errorCodes.put("kyfb-servicios-006", ErrorCode.kyfb_servicios_006);
		errorCodes.put("kyfb-servicios-007", ErrorCode.kyfb_servicios_007);
		errorCodes.put("kyfb-servicios-008", ErrorCode.kyfb_servicios_008);
		errorCodes.put("kyfb-servicios-009", ErrorCode.kyfb_servicios_009);
		errorCodes.put("kyfb-servicios-010", ErrorCode.kyfb_servicios_010);
		errorCodes.put("kyfb-servicios-011", ErrorCode.kyfb_servicios_011);
		errorCodes.put("kyfb-servicios-012", ErrorCode.kyfb_servicios_012);
		errorCodes.put("kyfb-servicios-013", ErrorCode.kyfb_servicios_013);
		errorCodes.put("kyfb-servicios-014", ErrorCode.kyfb_servicios_014);
		errorCodes.put("kyfb-servicios-015", ErrorCode.kyfb_servicios_015);
		errorCodes.put("kyfb-servicios-016", ErrorCode.kyfb_servicios_016);
		errorCodes.put("kyfb-servicios-017", ErrorCode.kyfb_servicios_017);
		errorCodes.put("kyfb-servicios-018", ErrorCode.kyfb_servicios_018);
		errorCodes.put("kyfb-servicios-019", ErrorCode.kyfb_servicios_019);
		errorCodes.put("kyfb-servicios-020", ErrorCode.kyfb_servicios_020);
		errorCodes.put("kyfb-servicios-021", ErrorCode.kyfb_servicios_021);
		errorCodes.put("kyfb-servicios-022", ErrorCode.kyfb_servicios_022);
		errorCodes.put("kyfb-servicios-023", ErrorCode.kyfb_servicios_023);
		errorCodes.put("kyfb-servicios-024", ErrorCode.kyfb_servicios_024);
		errorCodes.put("kyfb-servicios-025", ErrorCode.kyfb_servicios_025);
		errorCodes.put("kyfb-servicios-026", ErrorCode.kyfb_servicios_026);
		errorCodes.put("kyfb-servicios-027", ErrorCode.kyfb_servicios_027);
		errorCodes.put("kyfb-servicios-028", ErrorCode.kyfb_servicios_028);
		errorCodes.put("kyfb-servicios-029", ErrorCode.kyfb_servicios_029);
		errorCodes.put("kyfb-servicios-030", ErrorCode.kyfb_servicios_030);
		errorCodes.put("kyfb-servicios-031", ErrorCode.kyfb_servicios_031);
		errorCodes.put("kyfb-servicios-032", ErrorCode.kyfb_servicios_032);
		errorCodes.put("kyfb-servicios-033", ErrorCode.kyfb_servicios_033);
		errorCodes.put("kyfb-servicios-034", ErrorCode.kyfb_servicios_034);
		errorCodes.put("kyfb-servicios-035", ErrorCode.kyfb_servicios_035);
		errorCodes.put("kyfb-servicios-036", ErrorCode.kyfb_servicios_036);
		errorCodes.put("kyfb-servicios-037", ErrorCode.kyfb_servicios_037);
		errorCodes.put("kyfb-servicios-038", ErrorCode.kyfb_servicios_038);
		errorCodes.put("kyfb-servicios-039", ErrorCode.kyfb_servicios_039);
		errorCodes.put("kyfb-servicios-040", ErrorCode.kyfb_servicios_040);
		errorCodes.put("kyfb-servicios-041", ErrorCode.kyfb_servicios_041);
		errorCodes.put("kyfb-servicios-042", ErrorCode.kyfb_servicios_042);
		errorCodes.put("kyfb-servicios-043", ErrorCode.kyfb_servicios_043);
		errorCodes.put("kyfb-servicios-044", ErrorCode.kyfb_servicios_044);
		errorCodes.put("kyfb-servicios-045", ErrorCode.kyfb_servicios_045);
		errorCodes.put("kyfb-servicios-046", ErrorCode.kyfb_servicios_046);
		errorCodes.put("kyfb-servicios-047", ErrorCode.kyfb_servicios_047);
		errorCodes.put("kyfb-servicios-048", ErrorCode.kyfb_servicios_048);
		errorCodes.put("kyfb-servicios-049", ErrorCode.kyfb_servicios_049);
		errorCodes.put("kyfb-servicios-050", ErrorCode.kyfb_servicios_050);
		
		// Uses Boolean values, but only an entry equal to true counts in either success check; a
		// false entry would act like an absent one.
		okSignedOperationResponseCodes = new HashMap<String, Boolean>();
		// Example: for "kyfb-servicios-032" isSuccess returns true, while getErrorMessage still
		// returns the 032 message, so a success can come with text.
		okSignedOperationResponseCodes.put("kyfb-servicios-032", true);
		
		errorMessages = new HashMap<String, Integer>();
		// Code 001 reuses the generic communications message instead of a sign_file message.
		errorMessages.put("kyfb-servicios-001", R.string.communications_error);
		errorMessages.put("kyfb-servicios-002", R.string.sign_file_error_message_002);
		errorMessages.put("kyfb-servicios-003", R.string.sign_file_error_message_003);
		errorMessages.put("kyfb-servicios-004", R.string.sign_file_error_message_004);
		errorMessages.put("kyfb-servicios-005", R.string.sign_file_error_message_005);
		errorMessages.put("kyfb-servicios-006", R.string.sign_file_error_message_006);
		errorMessages.put("kyfb-servicios-007", R.string.sign_file_error_message_007);
		errorMessages.put("kyfb-servicios-008", R.string.sign_file_error_message_008);
		errorMessages.put("kyfb-servicios-009", R.string.sign_file_error_message_009);
		errorMessages.put("kyfb-servicios-010", R.string.sign_file_error_message_010);
		errorMessages.put("kyfb-servicios-011", R.string.sign_file_error_message_011);
		// 012 is skipped, so for that code isSuccess returns true and getErrorMessage returns an
		// empty string.
		errorMessages.put("kyfb-servicios-013", R.string.sign_file_error_message_013);
		errorMessages.put("kyfb-servicios-014", R.string.sign_file_error_message_014);
		errorMessages.put("kyfb-servicios-015", R.string.sign_file_error_message_015);
		errorMessages.put("kyfb-servicios-016", R.string.sign_file_error_message_016);
		errorMessages.put("kyfb-servicios-017", R.string.sign_file_error_message_017);
		errorMessages.put("kyfb-servicios-018", R.string.sign_file_error_message_018);
		errorMessages.put("kyfb-servicios-019", R.string.sign_file_error_message_019);
		errorMessages.put("kyfb-servicios-020", R.string.sign_file_error_message_020);
		errorMessages.put("kyfb-servicios-021", R.string.sign_file_error_message_021);
		errorMessages.put("kyfb-servicios-022", R.string.sign_file_error_message_022);
		errorMessages.put("kyfb-servicios-023", R.string.sign_file_error_message_023);
		errorMessages.put("kyfb-servicios-024", R.string.sign_file_error_message_024);
		errorMessages.put("kyfb-servicios-025", R.string.sign_file_error_message_025);
		errorMessages.put("kyfb-servicios-026", R.string.sign_file_error_message_026);
		errorMessages.put("kyfb-servicios-027", R.string.sign_file_error_message_027);
		errorMessages.put("kyfb-servicios-028", R.string.sign_file_error_message_028);
		errorMessages.put("kyfb-servicios-029", R.string.sign_file_error_message_029);
		errorMessages.put("kyfb-servicios-030", R.string.sign_file_error_message_030);
		errorMessages.put("kyfb-servicios-031", R.string.sign_file_error_message_031);
		errorMessages.put("kyfb-servicios-032", R.string.sign_file_error_message_032);
		errorMessages.put("kyfb-servicios-033", R.string.sign_file_error_message_033);
		errorMessages.put("kyfb-servicios-034", R.string.sign_file_error_message_034);
		errorMessages.put("kyfb-servicios-035", R.string.sign_file_error_message_035);
		errorMessages.put("kyfb-servicios-036", R.string.sign_file_error_message_036);
		errorMessages.put("kyfb-servicios-037", R.string.sign_file_error_message_037);
		errorMessages.put("kyfb-servicios-038", R.string.sign_file_error_message_038);
		errorMessages.put("kyfb-servicios-039", R.string.sign_file_error_message_039);
		errorMessages.put("kyfb-servicios-040", R.string.sign_file_error_message_040);
		errorMessages.put("kyfb-servicios-041", R.string.sign_file_error_message_041);
		errorMessages.put("kyfb-servicios-042", R.string.sign_file_error_message_042);
		errorMessages.put("kyfb-servicios-043", R.string.sign_file_error_message_043);
		errorMessages.put("kyfb-servicios-044", R.string.sign_file_error_message_044);
		errorMessages.put("kyfb-servicios-045", R.string.sign_file_error_message_045);
		errorMessages.put("kyfb-servicios-046", R.string.sign_file_error_message_046);
		errorMessages.put("kyfb-servicios-047", R.string.sign_file_error_message_047);
		errorMessages.put("kyfb-servicios-048", R.string.sign_file_error_message_048);
		errorMessages.put("kyfb-servicios-049", R.string.sign_file_error_message_049);
		errorMessages.put("kyfb-servicios-050", R.string.sign_file_error_message_050);
	}

	/**
	 * Constructor
	 * @param toolbox Toolbox de componentes para el acceso a recursos
	 * @param errorCode Código de error retornado por el servicio de firma
	 */
	public SignFileOperationResult(AppComponents toolbox, String errorCode){
		// The code is kept as given, including null or codes absent from every table; nothing is
		// validated here.
		this.toolbox = toolbox;
		this.errorCode = errorCode;
	}
	
	/**
	 * Looks up the enum constant; yields null for null or unknown codes, so callers switching on
	 * it must handle null first.
	 */
	public ErrorCode getErrorCode() {
		return errorCodes.get(errorCode);
	}
	
	/**
	 * Raw code as received, still available when getErrorCode gives null.
	 */
	public String getErrorCodeAsString() {
		return errorCode;
	}
	
	/**
	 * Obtiene el mensaje asociado al código de error de la firma
	 * @return Mensaje de la firma
	 */
	public String getErrorMessage(){
		// Same as the static overload: an empty string for a code with no message.
		return getErrorMessage(toolbox, errorCode);
	}
	
	/**
	 * Obtener el mensaje de error global de las firmas de pagos
	 * @return Mensaje de error 
	 */
	public String getGlobalSignedErrorMessage() {
		// Null until setGlobalSignedErrorMessage is called.
		return globalSignedErrorMessage;
	}
	
	/**
	 * Obtener último código de error global de las firmas de pagos
	 * @return Código de error 
	 */
	public String getGlobalSingedErrorCode() {
		return globalSingedErrorCode;
	}
	
	/**
	 * Obtener el mensaje de error del componente firmado
	 * @return Mensaje de error del componente firmado  
	 */
	public String getSignedComponentErrorMessage() {
		// Null until setSignedComponentErrorMessage is called; not tied to getErrorMessage.
		return signedComponentErrorMessage;
	}
	
	/**
	 * Validación del resultado de la firma
	 * @return Retorna verdadero si el código está en okSignedOperationResponseCodes
	 * o no tiene mensaje de error asociado, de lo contrario retorna falso 
	 */
	public boolean isSuccess(){
		
		// HashMap.get accepts a null key, so a null code falls through to the message check
		// without an exception.
		Boolean response = okSignedOperationResponseCodes.get(errorCode);
		// A listed success code returns at once, before the message table is consulted.
		if(response != null && response.booleanValue() == true) return response;
		
		// Default is success: any code without a message, including null and codes outside the
		// fifty, passes. Example: "kyfb-servicios-005" has a message and is not listed, so the
		// result is false.
		response = Boolean.valueOf(true);
		if(errorMessages.containsKey(errorCode)) response = Boolean.valueOf(false);

		// Returned as a boxed Boolean that unboxes to the primitive return type; it is never null
		// at this point.
		return response; 
	}
	
	/**
	 * Obtener si la ejecución de las firmas fue o no satisfactoria
	 * @return True si la ejecución fue satisfactoria, falso en caso contrario
	 */
	public boolean isSuccessGlobalExecution() {
		// True when the global code is null, unknown, 012 or listed in the success map, so a
		// global 032 gives the same result as isSuccess for that code.
		Boolean ok = okSignedOperationResponseCodes.get(globalSingedErrorCode);
		// Unlike isSuccess, this reads globalSingedErrorCode, which only setGlobalSingedErrorCode
		// changes, so it is independent of the constructor's code.
		if(ok != null && ok.booleanValue()) return true;
		return !errorMessages.containsKey(globalSingedErrorCode);
	}
	
	/**
	 * Static so a message can be resolved for any code without building an instance; the instance
	 * method forwards its own toolbox and code here.
	 */
	public static String getErrorMessage(AppComponents tb, String errorCode) {
		
		String errorMsg = "";
		// All three guards must hold before the resource lookup; a null toolbox, null code or code
		// without a message leaves the empty string, so callers test for emptiness rather than
		// null.
		if(tb != null && errorCode != null && errorMessages.containsKey(errorCode)) {
			// Unboxes the stored resource id and lets the toolbox turn it into text.
			errorMsg = tb.getString(errorMessages.get(errorCode));
		}
		return errorMsg;
	}
	
	/**
	 * Stored as given, with no link to either code; it is returned unchanged by
	 * getGlobalSignedErrorMessage.
	 */
	public void setGlobalSignedErrorMessage(String errorMsg) {
		this.globalSignedErrorMessage = errorMsg;
	}
	
	/**
	 * Sets the code read by isSuccessGlobalExecution; it has no effect on isSuccess or
	 * getErrorMessage, which use the constructor's code.
	 */
	public void setGlobalSingedErrorCode(String errorCode) {
		this.globalSingedErrorCode = errorCode;
	}
	
	/**
	 * Holds message text supplied by the caller, not derived from errorCode through the resource
	 * table.
	 */
	public void setSignedComponentErrorMessage(String errorMsg) {
		this.signedComponentErrorMessage = errorMsg;
	}
}
