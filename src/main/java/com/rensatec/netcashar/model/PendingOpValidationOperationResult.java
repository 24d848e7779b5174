package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class with operation result.
 * <p>
 * The application determines the success or failure of this operation using
 * the Communication Service's response code.
 * </p>
 */
public class PendingOpValidationOperationResult {

	/**
	 * errorCodes and errorMessages must hold the same keys. getErrorCode reads the first map and
	 * getErrorMessage reads the second, so a code added to only one of them gets an enum but the
	 * generic message, or the reverse.
	 */
	private static HashMap<String, ErrorCode> errorCodes;
	private static HashMap<String, Integer> errorMessages;

	private static ArrayList<String> successCodes = new ArrayList<String>();

	static {
		// Success is decided only by this list. These codes are in neither error map, so
		// getErrorCode returns null for a successful result. IU1502 is close to IU1500 and IU1501
		// in name but counts as an error.
		successCodes.add("IU1500");
		successCodes.add("IU1501");
		successCodes.add("IU1600");
		successCodes.add("IU1601");

		errorCodes = new HashMap<String, ErrorCode>();
		errorCodes.put("IU1221", ErrorCode.IU1221);
		errorCodes.put("IU1648", ErrorCode.IU1648);
		errorCodes.put("IU1537", ErrorCode.IU1537);
		errorCodes.put("IU1571", ErrorCode.IU1571);
		errorCodes.put("IU1572", ErrorCode.IU1572);
		errorCodes.put("IU15142", ErrorCode.IU15142);
		errorCodes.put("IU2675", ErrorCode.IU2675);
		errorCodes.put("IU2671", ErrorCode.IU2671);
		errorCodes.put("IU2673", ErrorCode.IU2673);
		errorCodes.put("IU2672", ErrorCode.IU2672);
		errorCodes.put("IU2674", ErrorCode.IU2674);
		errorCodes.put("IU2667", ErrorCode.IU2667);
		errorCodes.put("IU2669", ErrorCode.IU2669);
		errorCodes.put("IU1502", ErrorCode.IU1502);

		errorMessages = new HashMap<String, Integer>();
		errorMessages.put("IU1221", R.string.IU1221);
		errorMessages.put("IU1648", R.string.IU1648);
		errorMessages.put("IU1537", R.string.IU1537);
		errorMessages.put("IU1571", R.string.IU1571);
		errorMessages.put("IU1572", R.string.IU1572);
		errorMessages.put("IU15142", R.string.IU15142);
		errorMessages.put("IU2675", R.string.IU2675);
		errorMessages.put("IU2671", R.string.IU2671);
		errorMessages.put("IU2673", R.string.IU2673);
		errorMessages.put("IU2672", R.string.IU2672);
		errorMessages.put("IU2674", R.string.IU2674);
		errorMessages.put("IU2667", R.string.IU2667);
		errorMessages.put("IU2669", R.string.IU2669);
		errorMessages.put("IU1502", R.string.IU1502);
	}
	
	/**
	 * Gets the error message for the given in parameter error code.
	 * 
	 * @param toolbox
	 *            The application components.
	 * @param errorCode
	 *            The error code.
	 * @return The message, or an empty string if a parameter is null.
	 */
	public static String getErrorMessage(AppComponents toolbox, String errorCode) {

		// An empty string is returned when either argument is null.
		String result = "";

		if (toolbox != null && errorCode != null && errorMessages.containsKey(errorCode)){
			result = toolbox.getString(errorMessages.get(errorCode));
		}

		return result;
	}
	
	/**
	 * Checks if the given in parameter error code is considered a success or
	 * not.
	 * 
	 * @param errorCode
	 *            The error code.
	 * @return True if success code, false otherwise.
	 */
	public static boolean isSuccess(String errorCode) {
		// A null code is never a success.
		return errorCode != null ? successCodes.contains(errorCode) : false;
	}
	
	/** The service's operation error code, if available. */
	public enum ErrorCode {
		IU1221, IU1648, IU1537, IU1571, IU1572, IU15142, IU2675, IU2671, IU2673, IU2672, IU2674, IU2667, IU2669, IU1502;
	}

	/** The application components. */
	private AppComponents toolbox;

	/** The network response code. */
	private String errorCode;

	/**
	 * Constructor
	 * 
	 * @param toolbox
	 *            The application components.
	 * @param errorCode
	 *            The network response code.
	 */
	public PendingOpValidationOperationResult(AppComponents toolbox,
			String errorCode) {
			this.toolbox = toolbox;
			this.errorCode = errorCode;
	}

	/**
	 * Gets the error code of this result.
	 * 
	 * @return The matching enum.
	 */
	public ErrorCode getErrorCode() {

		// Returns null for a null code, for success codes and for any code not in errorCodes.
		return errorCodes.get(errorCode);
	}

	/**
	 * Gets the error message of this result.
	 * 
	 * @return The message.
	 */
	public String getErrorMessage() {

		String result;

		// A null or unlisted code, success codes included, falls back to the generic
		// communications error text.
		if (errorCode == null || !errorMessages.containsKey(errorCode)) {
			result = toolbox.getString(R.string.communications_error);
		} else {
			result = toolbox.getString(errorMessages.get(errorCode));
		}

		return result;
	}
	
	/**
	 * Checks if this result is considered a success or not.
	 * 
	 * @return True if success or false otherwise.
	 */
	public boolean isSuccess() {
		// Applies the same test as the static isSuccess to the code given to the constructor.
		return errorCode != null ? successCodes.contains(errorCode) : false;
	}

}
