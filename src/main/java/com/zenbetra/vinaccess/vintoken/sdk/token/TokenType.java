package com.zenbetra.vinaccess.vintoken.sdk.token;

/**
 * Lista de posibilidades de tipo de Token.
 *
 */
public enum TokenType {

	TOTP, HOTP, CHROTP;

	/**
	 * 
	 * <p> Obtiene la constante que coincida con el nombre indicado. </p>
	 *
	 * @param name
	 * @return constante
	 */
	public static TokenType fromName(final String name) {

		return Enum.valueOf(TokenType.class, name);
	}

	/**
	 * 
	 * <p> Construye un array con todas las constantes. </p>
	 *
	 * @return values
	 */
	public static TokenType[] all() {

		return values().clone();
	}

	/**
	 * 
	 * <p> Compara la literal de entrada con todas las constantes. </p>
	 *
	 * @param uType
	 * @return constante coincidente o nulo.
	 */
	public static TokenType parseIgnoreCase(final String uType) {

		if (uType.trim().equalsIgnoreCase(HOTP.name())) {

			return HOTP;
		} else if (uType.trim().equalsIgnoreCase(TOTP.name())) {

			return TOTP;
		} else if (uType.trim().equalsIgnoreCase(CHROTP.name())) {

			return CHROTP;
		} else {

			return null;
		}
	}

}
