package com.zenbetra.vinaccess.vintoken.sdk.token;

import com.zenbetra.vinaccess.vintoken.sdk.exception.TokenCreationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import unnamed.Base64Codec;
import unnamed.CipherUtils;
import unnamed.HexUtil;

public class Token {

	// ----------------------------------------------------------
	// STATIC MEMBERS
	
	/**
	 * <p> Caracter separador del Token en cadenas. </p>
	 */
	private static final String SEPARATOR = ";";

	/**
	 * <p> Caracter separador de propiedades en cadenas. </p>
	 */
	private static final String PROPERTY_SEPARATOR = ",";

	/**
	 * <p> Caracter separador de clave y valor en cadenas de propiedades. </p>
	 */
	private static final String KEY_VALUE_SEPARATOR = "=";

	/**
	 * <p> Número de campos middle del Objeto. </p>
	 */
	private static final int FIELD_COUNT = 13;

	/**
	 * <p> Campo que representa el tipo de Token en la cadena. </p>
	 */
	private static final int FIELD_TYPE = 0;

	/**
	 * <p> Campo que representa el estado del objeto. </p>
	 */
	private static final int FIELD_STATE = 1;

	/**
	 * <p> Campo que representa el número de serie del Token en la cadena. </p>
	 */
	private static final int FIELD_SERIAL = 2;

	/**
	 * <p> Campo que representa la descripción del Token en la cadena. </p>
	 */
	private static final int FIELD_DESCRIPTION = 3;

	/**
	 * <p> Campo que representa la semilla del Token en la cadena. </p>
	 */
	private static final int FIELD_SEED = 4;

	/**
	 * <p> Campo que representa el tamaño del semilla del Token en la cadena. </p>
	 */
	private static final int FIELD_SEED_LENGTH = 5;

	/**
	 * <p> Campo que representa el contador del Token en la cadena. </p>
	 */
	private static final int FIELD_COUNTER = 6;

	/**
	 * <p> Campo que representa el secreto actual del Token en la cadena. </p>
	 */
	private static final int FIELD_SECRET = 7;

	/**
	 * <p> Campo que representa la necesidad de PIN del Token en la cadena. </p>
	 */
	private static final int FIELD_NEEDS_PIN = 8;

	/**
	 * <p> Campo que representa la generación de QR del Token en la cadena. </p>
	 */
	private static final int FIELD_USE_QR_CODE = 9;

	/**
	 * <p> Campo que representa la fecha de inicio del Token en la cadena. </p>
	 */
	private static final int FIELD_START_DATE = 10;

	/**
	 * <p> Campo que representa la fecha de fin del Token en la cadena. </p>
	 */
	private static final int FIELD_END_DATE = 11;

	/**
	 * <p> Campo que representa la fecha de creación del Token en la cadena. </p>
	 */
	private static final int FIELD_CREATED_DATE = 12;

	/**
	 * <p> Campo que representa las propiedades extras del Token en la cadena. </p>
	 */
	private static final int FIELD_EXTRAS = 13;

	// ----------------------------------------------------------
	// ATTRIBUTES

	/** Tipo de Token. */
	private TokenType type;

	/** Propiedad de serie del Token. */
	private String serial;

	/** Propiedad de descripción del Token. */
	private String description;

	/** Propiedad de secreto del Token. */
	private String secret;

	/** Propiedades extras para el Token. */
	private Properties extras;

	/** Necesidad de PIN de autenticación. */
	private boolean needsPin;

	/** Generación de QRCODE. */
	private boolean useQRCode;

	/** Propiedad del contador del Token. */
	private long counter;

	/** Propiedad del estado actual del Token. */
	private TokenState state;

	/** Propiedad de fecha de creación del Token. */
	private Date createdDate;

	/** Propiedad de fecha de inicio de uso del Token. */
	private Date startDate;

	/** Propiedad de fecha de fin de uso del Token. */
	private Date endDate;

	/** Propiedad de semilla. */
	private byte[] seed;

	/** Propiedad del tamaño de la semilla. */
	private int seedLength;

	// ----------------------------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------------------------

	/**
	 *
	 * <p> Constructor de clase. </p>
	 * 
	 * @param type
	 * @param serial
	 * @param description
	 * @param seed
	 * @param key1
	 * @param key2
	 * @param secret
	 * @param init
	 * @param start
	 * @param end
	 * @param needsPin
	 * @param useQRCode
	 * @throws TokenCreationException 
	 */
	public Token(final TokenType type, final String serial, final String description, final String seed, 
			     final String key1, final String key2, final String secret, final long init, final long start, 
			     final long end, final boolean needsPin, final boolean useQRCode) throws TokenCreationException {

		this.type = type;
		this.serial = serial;
		this.description = description;
		this.setSeedHex(seed, key1, key2);
		this.secret = secret;
		this.extras = null;
		this.needsPin = needsPin;
		this.useQRCode = useQRCode;
		this.counter = 0;
		this.state = TokenState.ACTIVE;
		this.createdDate = new Date(init);
		this.startDate = new Date(start);
		this.endDate = new Date(end);
	}

	/**
	 * <p> Constructor de clase. </p>
	 *
	 * @param type
	 * @param serial
	 * @param description
	 * @param seed
	 * @param key1
	 * @param key2
	 * @param secret
	 * @param init
	 * @param start
	 * @param end
	 * @param needsPin
	 * @param useQRCode
	 * @param extras
	 * @throws TokenCreationException 
	 */
	public Token(final TokenType type, final String serial, final String description, final String seed, 
	             final String key1, final String key2, final String secret, final long init, final long start, 
			     final long end, final boolean needsPin, final boolean useQRCode, final Properties extras) throws TokenCreationException {

		this(type, serial, description, seed, key1, key2, secret, init, start, end, needsPin, useQRCode);
		this.extras = extras;
	}

	/**
	 * <p> Constructor de clase a partir de su cadena de representación. </p>
	 * 
	 * @param tokenStr
	 * @throws TokenCreationException 
	 * @throws UnsupportedEncodingException 
	 */
	public Token(final String tokenStr) throws TokenCreationException, UnsupportedEncodingException {

		if (tokenStr == null || tokenStr.trim().length() == 0 ) {

			throw new TokenCreationException(VTRC.CODE_3001, "Null or empty token string representation.");
		}

		// Sin separador, la cadena completa viene codificada
		String parseToken = tokenStr;
		if (tokenStr.indexOf(SEPARATOR) == -1) {

			parseToken = Base64Codec.decodeString(tokenStr);
		}

		String[] elements = parseToken.split(SEPARATOR);
		if (elements.length < FIELD_COUNT) {

			throw new TokenCreationException(VTRC.CODE_3001, "Incorrect token string representation.");
		}

		this.type = TokenType.parseIgnoreCase(identity(elements[FIELD_TYPE]));
		this.state = TokenState.parseIgnoreCase(identity(elements[FIELD_STATE]));
		this.serial = identity(elements[FIELD_SERIAL]);
		this.description = identity(Base64Codec.decodeString(elements[FIELD_DESCRIPTION]));
		this.seed = parseBytes(elements[FIELD_SEED]);
		this.seedLength = parseInt(elements[FIELD_SEED_LENGTH]);
		this.counter = parseLong(elements[FIELD_COUNTER]);
		this.secret = identity(elements[FIELD_SECRET]);
		this.needsPin = parseBoolean(elements[FIELD_NEEDS_PIN]);
		this.useQRCode = parseBoolean(elements[FIELD_USE_QR_CODE]);
		this.createdDate = parseDate(elements[FIELD_CREATED_DATE]);
		this.startDate = parseDate(elements[FIELD_START_DATE]);
		this.endDate = parseDate(elements[FIELD_END_DATE]);
		if (elements.length == FIELD_COUNT+1) {

			this.extras = parseProperties(elements[FIELD_EXTRAS]);
		}
	}

	// ----------------------------------------------------------
	// PRIVATE MEMBERS
	// ----------------------------------------------------------

	/**
	 *
	 * <p> Redondea el valor al múltiplo de align superior o igual. </p>
	 * 
	 * @param value
	 * @param align
	 * @return valor redondeado
	 */
	private static int roundUp(final int value, final int align) {

		int limit = value / align;
		if (value % align > 0) {

			limit++;
		}

		return limit * align;
	}

	/**
	 *
	 * <p> Cifrado de contenidos con padding aleatorio. </p>
	 * 
	 * @param value
	 * @param keys
	 * @return value encrypt
	 * @throws ValidationException 
	 */
	private static byte[] encrypt(final byte[] value, final String... keys) throws ValidationException {

		byte[] ret = value;

		final int length = roundUp(value.length, 16);
		if (length != value.length) {

			final byte[] result = new byte[length];
			final byte[] padding = new byte[length - value.length];

			new Random(System.currentTimeMillis()).nextBytes(padding);

			System.arraycopy(value, 0, result, 0, value.length);
			System.arraycopy(padding, 0, result, value.length, padding.length);

			ret = result;
		}

		for (final String key : keys) {

			ret = CipherUtils.encryptWithKeyString(ret, key, "AES/CBC/NoPadding");
		}

		return ret;
	}

	/**
	 *
	 * <p> Descifrado de contenidos. </p>
	 * 
	 * @param value
	 * @param keys
	 * @return value decrypt
	 * @throws ValidationException 
	 */
	private static byte[] decrypt(final byte[] value, final String... keys) throws ValidationException {

		byte[] ret = value;

		for (int i = keys.length - 1; i >= 0; i--) {

			ret = CipherUtils.decryptWithKeyString(ret, keys[i], "AES/CBC/NoPadding");
		}

		return ret;
	}

	/**
	 * 
	 * <p> Métodos de parseo de las cadenas de construcción de la parte media. </p>
	 * 
	 * @param value
	 * @return
	 * @throws TokenCreationException
	 */
	private static String identity(final String value) throws TokenCreationException {

		return value;
	}

	private static int parseInt(final String value) throws TokenCreationException {

		int ret;
		if (value == null || value.trim().length() == 0) {

			throw new TokenCreationException(VTRC.CODE_3001, "Null or empty element.");
		}

		try {

			ret = Integer.parseInt(value);
		} catch (NumberFormatException nfe) {

			throw new TokenCreationException(VTRC.CODE_3001, "No numeric format for elem: [" + value + "].");
		}

		return ret;
	}

	private long parseLong(final String value) throws TokenCreationException {

		long ret;
		if (value == null || value.trim().length() == 0) {

			throw new TokenCreationException(VTRC.CODE_3001, "Null or empty element.");
		}
		try {

			ret = Long.parseLong(value);
		} catch (NumberFormatException nfe) {

			throw new TokenCreationException(VTRC.CODE_3001, "No numeric format for elem: [" + value + "].");
		}

		return ret;
	}

	private static boolean parseBoolean(final String value) throws TokenCreationException {

		boolean ret;
		if (value == null || value.trim().length() == 0) {

			throw new TokenCreationException(VTRC.CODE_3001, "Null or empty element.");
		}

		ret = Boolean.parseBoolean(value);

		return ret;
	}

	private static Date parseDate(final String value) throws TokenCreationException {

		Date ret;
		if (value == null || value.trim().length() == 0) {

			throw new TokenCreationException(VTRC.CODE_3001, "Null or empty element.");
		}

		final long dateMillis;
		try {

			dateMillis = Long.parseLong(value);
		} catch (NumberFormatException nfe) {

			throw new TokenCreationException(VTRC.CODE_3001, "No numeric format for elem: [" + value + "].");
		}
		ret = new Date(dateMillis);

		return ret;
	}

	private static byte[] parseBytes(final String value) throws TokenCreationException {

		byte[] ret;
		try {

			ret = HexUtil.fromHex(value);
		} catch (NumberFormatException nfe) {

			throw new TokenCreationException(VTRC.CODE_3001, "Invalid Byte Array representation: ["
					+ value + "]", nfe);
		}

		return ret;
	}

	private static Properties parseProperties(final String value) throws TokenCreationException {

		Properties ret = null;
		if (value == null || value.trim().length() == 0) {

			return null;
		}

		try {

			String newValue = Base64Codec.decodeString(value);

			String[] elements = newValue.split(PROPERTY_SEPARATOR);
			for (int i = 0; elements != null && i < elements.length; i++) {

				int sepPos = elements[i].indexOf(KEY_VALUE_SEPARATOR);
				if (sepPos != -1) {

					final String key = elements[i].substring(0, sepPos);
					final String val = elements[i].substring(sepPos + 1, elements[i].length());
					if (key.trim().length() > 0) {

						if (ret == null) {

							ret = new Properties();
						}
						ret.setProperty(key, val);
					}
				}
			}
		} catch (UnsupportedEncodingException uee) {

			throw new TokenCreationException(VTRC.CODE_3001, "Invalid Properties representation: ["
					+ value + "]", uee);
		}
		return ret;
	}

	// ----------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------

	/**
	 * 
	 * <p> Operación de paso de lo ya configurado en el TOKEN, desde el objeto a su representación en cadena. </p>
	 *
	 * @return representación en cadena del Token
	 */
	public String serialize() {

		final String[] middle = new String[FIELD_COUNT];

		int i;

		middle[FIELD_TYPE] = type.name();
		middle[FIELD_STATE] = getState().name();
		middle[FIELD_SERIAL] = serial;
		if (description != null) {

			middle[FIELD_DESCRIPTION] = Base64Codec.encodeString(description);
		} else {

			middle[FIELD_DESCRIPTION] = "";
		}
		middle[FIELD_SEED] = HexUtil.toHex(seed);
		middle[FIELD_SEED_LENGTH] = Integer.toString(seedLength);
		middle[FIELD_COUNTER] = Long.toString(counter);
		middle[FIELD_SECRET] = secret;
		middle[FIELD_NEEDS_PIN] = Boolean.toString(needsPin);
		middle[FIELD_USE_QR_CODE] = Boolean.toString(useQRCode);

		if (startDate != null) {

			middle[FIELD_START_DATE] = Long.toString(startDate.getTime());
		} else {

			middle[FIELD_START_DATE] = "0";
		}

		if (endDate != null) {

			middle[FIELD_END_DATE] = Long.toString(endDate.getTime());
		} else {

			middle[FIELD_END_DATE] = "0";
		}

		if (createdDate != null) {

			middle[FIELD_CREATED_DATE] = Long.toString(createdDate.getTime());
		} else {

			middle[FIELD_CREATED_DATE] = "0";
		}

		String ret = "";
		for (i = 0; i < FIELD_COUNT; i++) {

			if (i == 0) {

				ret = middle[i];
			} else {

				ret += SEPARATOR + middle[i];
			}
		}

		if (getExtras() != null) {

			String value = "";

			final Properties extras = getExtras();
			final Enumeration<?> keys = extras.keys();

			boolean first = true;
			while (keys.hasMoreElements()) {

				final String key = (String) keys.nextElement();
				if (first) {

					value = key + KEY_VALUE_SEPARATOR + extras.getProperty(key);
					first = false;
				} else {

					value += PROPERTY_SEPARATOR + key + KEY_VALUE_SEPARATOR + extras.getProperty(key);
				}
			}

			ret += SEPARATOR + Base64Codec.encodeString(value);
		}

		return Base64Codec.encodeString(ret);
	}

	// ----------------------------------------------------------
	// SETTER METHODS
	// ----------------------------------------------------------

	public void setCounter(final long value) {

		this.counter = value;
	}

	public void setType(final TokenType value) {

		this.type = value;
	}

	public void setState(final TokenState value) {

		this.state = value;
	}

	public void setSerial(final String value) {

		this.serial = value;
	}

	public void setSeedHex(final String value, final String key1, final String key2) throws TokenCreationException {

		try {

			this.setSeedBytes(HexUtil.fromHex(value), key1, key2);
		} catch (NumberFormatException nfe) {

			throw new TokenCreationException(VTRC.CODE_3001, 1, "Invalid seed format: [" + value + "]", nfe);
		}
	}

	public void setStartDate(final Date date) {

		this.startDate = date;
	}

	public void setExtras(final Properties value) {

		this.extras = value;
	}

	public void setNeedsPin(final boolean value) {

		this.needsPin = value;
	}

	public void setSeedBytes(final byte[] value, final String key1, final String key2) throws TokenCreationException {

		try {

			this.seedLength = value.length;
			this.seed = encrypt(value, key1, key2);
		} catch (ValidationException ve) {

			throw new TokenCreationException(ve.getRc(), 2, ve.getMessage(), ve);
		}
	}

	public byte[] decryptSeed(final String key1, final String key2) throws TokenCreationException {

		final byte[] seed;
		try {

			seed = decrypt(this.seed, key1, key2);
		} catch (ValidationException ve) {

			throw new TokenCreationException(ve);
		}

		if (seed == null || seedLength < 0 || seedLength > seed.length) {

			throw new TokenCreationException(VTRC.CODE_3001, "Invalid seed length: [" + seedLength + "]");
		}

		final byte[] ret = new byte[seedLength];
		System.arraycopy(seed, 0, ret, 0, seedLength);

		return ret;
	}

	public String getSerialNumber() {

		return this.serial;
	}

	public void setEndDate(final Date date) {

		this.endDate = date;
	}

	public void setDescription(final String value) {

		this.description = value;
	}

	public void setUseQRCode(final boolean value) {

		this.useQRCode = value;
	}

	public TokenPub toTokenPub() {

		return new TokenPub(this);
	}

	public void setSecret(final String value) {

		this.secret = value;
	}

	// ----------------------------------------------------------
	// GETTER METHODS
	// ----------------------------------------------------------

	public TokenType getType() {

		return this.type;
	}

	public TokenState getState() {

		return this.state;
	}

	public String getSerial() {

		return this.serial;
	}

	public String getDescription() {

		return this.description;
	}

	public long getCounter() {

		return this.counter;
	}

	public String getSecret() {

		return this.secret;
	}

	public boolean isNeedsPin() {

		return this.needsPin;
	}

	public boolean isUseQRCode() {

		return this.useQRCode;
	}

	public Date getEndDate() {

		return this.endDate;
	}

	public Date getLastSyncDate() {

		return this.endDate;
	}

	public Date getCreatedDate() {

		return this.createdDate;
	}

	public Properties getExtras() {

		return this.extras;
	}

	// ----------------------------------------------------------
	// RESET METHODS
	// ----------------------------------------------------------

	public void resetStartDate() {

		this.startDate = new Date();
	}

	public void resetEndDate() {

		this.endDate = new Date();
	}
}
