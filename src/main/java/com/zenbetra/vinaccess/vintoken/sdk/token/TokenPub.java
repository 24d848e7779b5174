package com.zenbetra.vinaccess.vintoken.sdk.token;

/**
 * Clase de representación de una entidad Token pública.
 *
 */
public class TokenPub {

	// ----------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------
	/** Tipo de Token */
	public final TokenType type;
	/** Número de serie del Token */
	public final String serial;
	/** Descripción del Token */
	public final String description;
	/** Necesidad de PIN de activación. */
	public final boolean needsPin;
	/** Generación del código de QR para el Token. */
	public final boolean useQRCode;

	// ----------------------------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------------------------

	/**
	 * <p> Constructor de clase. </p>
	 *
	 * @param tokenObj
	 */
	protected TokenPub(final TokenPub tokenObj) {

		if (tokenObj != null) {

			type = tokenObj.type;
			serial = tokenObj.serial;
			description = tokenObj.description;
			needsPin = tokenObj.needsPin;
			useQRCode = tokenObj.useQRCode;
		} else {

			type = null;
			serial = null;
			description = null;
			needsPin = false;
			useQRCode = false;
		}
	}

	/**
	 * <p> Constructor de clase. </p>
	 *
	 * @param tokenObj
	 */
	protected TokenPub(final Token tokenObj) {

		if (tokenObj != null) {

			type = tokenObj.getType();
			serial = tokenObj.getSerial();
			description = tokenObj.getDescription();
			needsPin = tokenObj.isNeedsPin();
			useQRCode = tokenObj.isUseQRCode();
		} else {

			type = null;
			serial = null;
			description = null;
			needsPin = false;
			useQRCode = false;
		}
	}

	@Override
	public String toString() {

		return serial;
	}
}
