package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.vinaccess.vintoken.sdk.exception.CodedException;

/**
 * Implementación genérica de {@link VTReturnCode}.
 * 
 * @see VTReturnCode
 */
public class VTRC implements VTReturnCode {

	// CODES
	public final static String MSG_OK = "OK";
	public final static String MSG_UNKNOWN_ERROR = "Unknown error";

	// ----------------------------------------------------------
	// INIT VALUES
	// ----------------------------------------------------------
    public static final String MSG_NOT_INITIALIZED = "Library not initialized";
	
    /** Constante BASE_1000
     */
    private static final int CODE_BASE_1000 = 1000;

    /** Constante BASE_2000
     */
    private static final int CODE_BASE_2000 = 2000;

    /** Constante BASE_3000
     */
    private static final int CODE_BASE_3000 = 3000;

	public final static int CODE_OK = 0;
	public final static int CODE_UNKNOWN_ERROR = 100;

	public final static int CODE_1001 = CODE_BASE_1000 + 1;
	public final static int CODE_1002 = CODE_1001 + 1;
	public final static int CODE_1003 = CODE_1001 + 2;
	public final static int CODE_1004 = CODE_1001 + 3;
	public final static int CODE_1005 = CODE_1001 + 4;
	public final static int CODE_1006 = CODE_1001 + 5;

	// ----------------------------------------------------------
	// REGISTER VALUES
	// ----------------------------------------------------------
	public final static int CODE_3001 = CODE_BASE_3000 + 1;

	public final static int CODE_3111 = CODE_BASE_3000 + 111;
	public final static int CODE_3112 = CODE_3111 + 1;
	public final static int CODE_3113 = CODE_3111 + 2;
	public final static int CODE_3121 = CODE_3111 + 10;
	public final static int CODE_3122 = CODE_3121 + 1;
	public final static int CODE_3123 = CODE_3121 + 2;
	public final static int CODE_3124 = CODE_3121 + 3;
	public final static int CODE_3125 = CODE_3121 + 4;
	public final static int CODE_3126 = CODE_3121 + 5;
	public final static int CODE_3130 = CODE_3111 + 19;
	public final static int CODE_3131 = CODE_3130 + 1;
	public final static int CODE_3132 = CODE_3130 + 2;
	public final static int CODE_3133 = CODE_3130 + 3;
	public final static int CODE_3134 = CODE_3130 + 4;
	public final static int CODE_3135 = CODE_3130 + 5;
	public final static int CODE_3136 = CODE_3130 + 6;
	public final static int CODE_3137 = CODE_3130 + 7;
	public final static int CODE_3138 = CODE_3130 + 8;
	public final static int CODE_3139 = CODE_3130 + 9;
	public final static int CODE_3141 = CODE_3130 + 11;
	public final static int CODE_3142 = CODE_3130 + 12;
	public final static int CODE_3143 = CODE_3130 + 13;
	public final static int CODE_3144 = CODE_3130 + 14;
	public final static int CODE_3151 = CODE_3130 + 21;
	public final static int CODE_3152 = CODE_3151 + 1;
	public final static int CODE_3201 = CODE_3130 + 71;
	public final static int CODE_3202 = CODE_3201 + 1;
	public final static int CODE_3203 = CODE_3201 + 2;
	public final static int CODE_3204 = CODE_3201 + 3;
	public final static int CODE_3301 = CODE_3151 + 150;
	public final static int CODE_3302 = CODE_3301 + 1;
	public final static int CODE_3401 = CODE_3151 + 250;

	public final static int CODE_2001 = CODE_BASE_2000 + 1;
	public final static int CODE_2002 = CODE_2001 + 1;
	public final static int CODE_2003 = CODE_2001 + 2;

	// ----------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------

	/** rcCode */
	private final int rcCode;
	/** rcDesc */
	private final String rcDesc;
	/** extRc */
	private final int extRc;
	/** extDesc */
	private final String extDesc;

	// ----------------------------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------------------------

	/**
	 * Construye una Respuesta genérica.
	 * 
	 * @param rc
	 *            código general de Respuesta
	 * @param extRc
	 *            código extendido de Respuesta
	 * @param rcDesc
	 *            descripción de Respuesta
	 */
	public VTRC(final int rc, final int extRc, final String rcDesc) {

		this(rc, extRc, rcDesc, "");
	}

	/**
	 * Construye una Respuesta genérica.
	 * 
	 * @param rc
	 *            código general de Respuesta
	 * @param extRc
	 *            código extendido de Respuesta
	 * @param rcDesc
	 *            descripción de Respuesta
	 * @param extDesc
	 *            descripción extendida de Respuesta
	 */
	public VTRC(final int rc, final int extRc, final String rcDesc, final String extDesc) {

		this.rcCode = rc;
		this.rcDesc = rcDesc;
		this.extRc = extRc;
		this.extDesc = extDesc;
	}

	/**
	 * Construye una Respuesta genérica.
	 * 
	 * @param rc
	 *            código general de Respuesta
	 * @param rcDesc
	 *            descripción de Respuesta
	 */
	public VTRC(final int rc, final String rcDesc) {

		this(rc, 0, rcDesc, "");
	}

	/**
	 * Construye una Respuesta genérica.
	 * 
	 * @param ex
	 *            excepción codificada para convertir en Respuesta
	 */
	public VTRC(final CodedException ex) {

		this(ex.getRc(), ex.getSubCode(), ex.getLocalizedMessage(), "");
	}

	/**
	 * Construye una Respuesta genérica.
	 * 
	 * @param rcDesc
	 *            descripción de Respuesta
	 * @param ex
	 *            excepción codificada para convertir en Respuesta
	 */
	public VTRC(final String rcDesc, final CodedException ex) {

		this(ex.getRc(), ex.getSubCode(), rcDesc, ex.getLocalizedMessage());
	}

	/**
	 * Construye una Respuesta general "OK".
	 * 
	 * @return respuesta genérica <b>OK</b>
	 */
	public static VTRC ok() {

		return new VTRC(CODE_OK, MSG_OK);
	}

	/**
	 * Construye una Respuesta general de error desconocido.
	 * 
	 * @return respuesta general de error desconocido
	 */
	public static VTRC unknownError() {

		return new VTRC(CODE_UNKNOWN_ERROR, MSG_UNKNOWN_ERROR);
	}

	/**
	 * Construye una Respuesta general de librería no inicializada..
	 * 
	 * @return respuesta general de librería no inicializada
	 */
	public static VTRC notInitialized() {

		return new VTRC(CODE_1002, MSG_NOT_INITIALIZED);
	}

	@Override
	public int getExtRc() {

		return extRc;
	}

	@Override
	public int getRc() {

		return rcCode;
	}

	@Override
	public String getRcDesc() {

		String desc = rcDesc;
		if (extRc != 0) {

			desc += " # ExtendedErr [" + extRc + "]";
		}

		if (extDesc != null && extDesc.trim().length() > 0) {

			desc += " # ExtendedDesc: " + extDesc;
		}
		return desc;
	}

	@Override
	public boolean isOk() {

		return rcCode == CODE_OK;
	}
}
