package com.zenbetra.vinaccess.vintoken.sdk.token;

/**
 * Lista de posibilidades de estado de un Token.
 *
 */
public enum TokenState {

	ACTIVE, INACTIVE, REVOKED, SYNCFAILED, UNK;

	/**
	 * 
	 * <p> Obtiene la constante que coincida con el nombre indicado. </p>
	 *
	 * @param name
	 * @return constante
	 */
	public static TokenState fromName(final String name) {

		return Enum.valueOf(TokenState.class, name);
	}

	/**
	 * 
	 * <p> Construye un array con todas las constantes. </p>
	 *
	 * @return values
	 */
	public static TokenState[] all() {

		return values().clone();
	}

	/**
	 * 
	 * <p> Compara la literal de entrada con todas las constantes. </p>
	 *
	 * @param uState
	 * @return constante coincidente o UNK.
	 */
	public static TokenState parseIgnoreCase(final String uState) {

		if (uState.trim().equalsIgnoreCase(ACTIVE.name())) {

			return ACTIVE;
		} else if (uState.trim().equalsIgnoreCase(INACTIVE.name())) {

			return INACTIVE;
		} else if (uState.trim().equalsIgnoreCase(REVOKED.name())) {

			return REVOKED;
		} else if (uState.trim().equalsIgnoreCase(SYNCFAILED.name())) {

			return SYNCFAILED;
		} else {

			return UNK;
		}
	}
}
