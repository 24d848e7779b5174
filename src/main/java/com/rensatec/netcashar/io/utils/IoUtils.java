package com.rensatec.netcashar.io.utils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.crypto.HttpClient;

public class IoUtils {
	
	public static final String AUTHORIZATION_HEADER = "Authorization"; //$NON-NLS-1$
	public static final String ACCEPT_HEADER = "Accept"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_HEADER = "Content-Type"; //$NON-NLS-1$
	public static final String USER_AGENT_HEADER = "User-Agent"; //$NON-NLS-1$
	public static final String ACCEPT_CHARSET_HEADER = "Accept-Charset"; //$NON-NLS-1$
	public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language"; //$NON-NLS-1$
	public static final String CONTENT_LANGUAGE_HEADER = "Content-Language";

	public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding"; //$NON-NLS-1$
	public static String ACCEPT_ENCODING_VALUE = "gzip, deflate"; //$NON-NLS-1$
	
	public static final String BBVA_USER_AGENT_HEADER = "BBVA-User-Agent"; //$NON-NLS-1$
	public static final String BBVA_ACCESS_PASSWORD_HEADER = "BBVA-Access-Password"; //$NON-NLS-1$
	public static final String BBVA_TRANSACTION_PASSWORD_HEADER = "BBVA-Transaction-Password"; //$NON-NLS-1$
	public static final String BBVA_SESSION_ID_HEADER = "BBVA-Session"; //$NON-NLS-1$
	public static final String BBVA_OTP_HEADER = "BBVA-OTP"; //$NON-NLS-1$
	public static final String BBVA_METHOD_HEADER = "BBVA-Method"; //$NON-NLS-1$
	
	private static String TO_CLIENT_DATE_FORMAT = "dd/MM/yyyy";
	private static String TO_SERVER_DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so these shared instances are
	 * only used inside a lock on themselves. Locale.US keeps digits ASCII whatever the device
	 * language.
	 */
	private static DateFormat TO_CLIENT_DATE_FORMATTER = new SimpleDateFormat(TO_CLIENT_DATE_FORMAT, Locale.US);
	private static DateFormat TO_SERVER_DATE_FORMATTER = new SimpleDateFormat(TO_SERVER_DATE_FORMAT, Locale.US);

	static {
		
		// Zone captured once at class load. The format methods reset it on every call, so a later
		// change of device zone still applies.
		final TimeZone defaultTimeZone = TimeZone.getDefault();
		
		TO_CLIENT_DATE_FORMATTER.setTimeZone(defaultTimeZone);
		TO_SERVER_DATE_FORMATTER.setTimeZone(defaultTimeZone);
	}
	
	/**
	 * Obtiene un valor booleano pasándolo a su equivalente
	 * para enviar al servidor.
	 * @param value Booleano a traducir.
	 * @return Cadena de texto con el valor booleano traducido.
	 */
	public static String formatBooleanForServer(boolean value) {

		// Gives "true" or "false", unlike the "S" marker that NetCashJSONParser reads as true.
		return Boolean.toString(value);
	}
	
	/**
	 * Toma una fecha y la pasa a cadena traducida a formato de cliente.
	 * @param value Fecha a traducir.
	 * @return Cadena de texto con el valor de fecha traducido.
	 */
	public static String formatDateForClient(Date value) {
		
		// null yields "". A non-null date leaves returnValue null as the signal to format it.
		String returnValue = value != null ? null : "";
		
		if(returnValue == null){
			synchronized (TO_CLIENT_DATE_FORMATTER) {
				TO_CLIENT_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
				returnValue = TO_CLIENT_DATE_FORMATTER.format(value);
			}
		}
		return returnValue;
	}
	
	/**
	 * Convierte una fecha a cadena traducida a formato de servidor.
	 * @param value Fecha a traducir.
	 * @return Cadena de texto con el valor de fecha traducido.
	 */
	public static String formatDateForServer(Date value) {
		
		// Same null rule as formatDateForClient, but the pattern is year-month-day.
		String returnValue = value != null ? null : "";

		if(returnValue == null){
			synchronized (TO_SERVER_DATE_FORMATTER) {
				TO_SERVER_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
				returnValue = TO_SERVER_DATE_FORMATTER.format(value);
			}
		}
		return returnValue;
	}
	
	/**
	 * Obtiene un valor double pasándolo a su equivalente para enviar al
	 * servidor.
	 * @param value Valor a traducir.
	 * @return Cadena de texto con el valor double traducido.
	 */
	public static String formatDoubleForServer(Double value) {
		
		// null, NaN and infinities give "". Locale.US fixes '.' as decimal separator and grouping
		// is off. NumberFormat keeps at most three fraction digits, so 1234.5678 gives "1234.568".
		StringBuilder returnValue = new StringBuilder();
		
		if (isValidNumber(value)) {
			double doubleValue = value.doubleValue();
			NumberFormat nf = NumberFormat.getInstance(Locale.US); 
	        nf.setGroupingUsed(false);
	        returnValue.append(nf.format(doubleValue));
		}else{
			returnValue.append("");
		}

		return returnValue.toString();
	}
	
	/**
	 * Obtiene un valor en el tipo double y lo envía a su equivalente para el servidor.
	 * @param value Valor a traducir.
	 * @return Cadena de texto con el valor double traducido.
	 */
	public static String formatDoubleForServer(double value) {
		
		return formatDoubleForServer(Double.valueOf(value));
	}
	
	/**
	 * Obtiene un valor entero pasándolo a su equivalente para enviar al
	 * servidor.
	 * @param value Entero a traducir.
	 * @return Cadena de texto con el valor de entero traducido.
	 */
	public static String formatIntegerForServer(int value) {
	
		return Integer.toString(value);
	}

	/**
	 * Obtiene la localización necesaria para realizar la comparación de cadenas. 
	 * @return Local por defecto.
	 */
	public static Locale getStringCaseComparisonLocale() {
		
		// Read on every call, so a locale change at runtime is picked up.
		return Locale.getDefault();
	}
	
	/**
	 * Determina si un Double es un número válido.
	 * @param value Número Double a analizar.
	 * @return true si es un número válido.
	 */
	private static boolean isValidNumber(Double value) {
		return value != null && !Double.isInfinite(value.doubleValue()) && !Double.isNaN(value.doubleValue());
	}
	
	/**
	 * Reemplaza el token encontrado en la URL por el valor indicado, codificado.
	 * 
	 * @param url url del servicio a invocar en transformación.
	 * @param token a reemplazar
	 * @param value valor para cambiar el token
	 * @return url con el token reemplazado por el valor
	 */
	public static String replaceUrlToken(String url, String token, String value) {
		
		// Every occurrence of token is replaced. A null value is encoded as "". A null url or
		// token, a url without the token, or an encoding that yields null all return url
		// unchanged.
		String result = url;
		
		if(result != null && token != null && result.contains(token)){
			String valueAux = value != null ? value : "";
			String encodedValue = HttpClient.encode(valueAux);
			
			if(encodedValue != null){
				result = result.replace(token,  encodedValue );
			}
		}
		return result;
	}
	
	/**
	 * Limpia la cadena base64 de retornos de carro, saltos de línea, tabulaciones y espacios en blanco
	 * @param base
	 *            Base64
	 * @return String Base64 formateado y sin espacios
	 */
	public static String sanitizeBase64String(String base) {
			// Removes CR, LF, tab and space anywhere in the string, e.g. line-wrapped Base64. null
			// passes through.
			return base != null ? base.replace("\r", "").replace("\n", "")
					.replace("\t", "").trim().replace(" ", "") : base;
		}	
}
