/*
 * Static helpers read typed values from org.json objects and arrays, returning null or a caller's
 * default when a field is missing, JSON null or unparseable, and write values back so that a null
 * value removes the field. Dates use shared SimpleDateFormat instances fixed to UTC, guarded by
 * synchronizing on the formatter. Instances carry the state of one response: an error flag with
 * its texts, a cancelled flag, a notification name and the parsed JsonParserResponse, plus empty
 * or throwing hooks that subclasses override to handle the server's data.
 */
package app.xml;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.HttpClient.RequestBody;
import app.response.JsonParserResponse;

/**
 * Base class for processing a json response, with helpers to read and write
 * typed json fields.
 */
public class JsonResponseBase
{
	/**
	 * Shared number formats used by parseNumber: French conventions for the comma form, US for the
	 * dot form.
	 */
	private static NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
	private static NumberFormat formatUS = NumberFormat.getInstance(Locale.US);

	/**
	 * Matches timestamps ending in a literal Z; ISO_DATE2_FORMAT instead reads a zone designator
	 * through the z pattern letter.
	 */
	protected static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static String ISO_DATE2_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
	private static String DATE_FORMAT = "yyyy-MM-dd";

	private static DateFormat ISO_DATE_PARSER = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US);

	/**
	 * Placed after the field because static initializers run in textual order; above it the field
	 * would still be null. The Zulu zone makes the literal Z form read and write as UTC.
	 */
	static
	{
		ISO_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));
	}

	private static DateFormat ISO_DATE2_PARSER = new SimpleDateFormat(ISO_DATE2_FORMAT, Locale.US);

	static
	{
		ISO_DATE2_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));
	}

	private static DateFormat DATE_PARSER = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	static
	{
		DATE_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));
	}

	protected boolean acceptString;
	protected String error;
	protected String errorMessage;
	protected boolean hasError = false;
	protected boolean isCancelled = false;

	protected String notificationToPost;

	protected JsonParserResponse response;

	public static String formatDate(Date object)
	{
		return formatDate(DATE_PARSER, object);
	}

	public static String formatISODate(Date object)
	{
		return formatDate(ISO_DATE_PARSER, object);
	}

	/**
	 * Trims the text and drops one leading plus, then rounds to two decimals half up, so "+12.345"
	 * gives 12.35 and "7" gives 7.00. Missing or empty fields give null. Text BigDecimal rejects
	 * goes through the es-AR format instead, so "1.234,5" becomes 1234.50 after passing through a
	 * double; text neither form reads is logged and gives null.
	 */
	public static BigDecimal getBigDecimal(JSONObject json, String field)
	{
		BigDecimal ret = null;
		if (json != null && field != null)
		{
			String value = json.optString(field, null);
			if (value == null || TextUtils.isEmpty(value))
			{
				return ret;
			}
			value = value.trim();
			if (value.startsWith("+"))
				value = value.substring(1);

			try
			{
				ret = new BigDecimal(value).setScale(2,
						RoundingMode.HALF_UP);
			}
			catch (NumberFormatException ex)
			{
				// fall back to the es-AR number format (comma as decimal separator)
				NumberFormat format = NumberFormat.getInstance(new Locale("es",
						"AR"));
				try
				{
					double number = format.parse(value).doubleValue();

					ret = new BigDecimal(number).setScale(2,
							RoundingMode.HALF_UP);
				}
				catch (ParseException ex2)
				{
					Log.e(JsonResponseBase.class.getName(), "getBigDecimal: ",
							ex2);
				}

			}

		}
		return ret;
	}

	public static Date getDate(String value)
	{
		return getDate(DATE_PARSER, value);
	}

	/**
	 * Tries the literal Z pattern first and falls back to the zone-designator pattern; null if
	 * neither parses.
	 */
	public static Date getISODate(String value)
	{
		Date fecha = getDate(ISO_DATE_PARSER, value);
		if (fecha == null)
			fecha = getDate(ISO_DATE2_PARSER, value);
		return fecha;
	}

	public static BigDecimal optBigDecimal(JSONObject json, String field)
	{
		return getBigDecimal(json, field);
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so a present value such as "1"
	 * or "yes" returns false rather than null; only a missing field gives null.
	 */
	public static Boolean optBoolean(JSONObject json, String field)
	{
		Boolean ret = null;

		if (json != null && field != null)
		{
			String value = json.optString(field, null);
			if (value != null)
			{
				ret = Boolean.parseBoolean(value);
			}
		}

		return ret;
	}

	public static boolean optBoolean(JSONObject json, String field,
			boolean defVal)
	{
		if (json != null && field != null)
		{
			String value = json.optString(field, null);
			if (value != null)
			{
				return Boolean.parseBoolean(value);
			}
		}

		return defVal;
	}

	public static Date optDate(JSONObject json, String field)
	{
		return optDate(json, DATE_PARSER, field);
	}

	public static Double optDouble(JSONObject json, String field)
	{
		Double ret = null;
		if (json != null && field != null)
		{
			String value = json.optString(field, null);
			if (value != null)
			{
				try
				{
					ret = Double.parseDouble(value);
				}
				catch (NumberFormatException ex)
				{
				}
			}
		}
		return ret;
	}

	public static double optDouble(JSONObject json, String field, double defVal)
	{
		Double ret = optDouble(json, field);
		if (ret != null)
			return ret.doubleValue();
		else
			return defVal;
	}

	public static Date optISODate(JSONObject json, String field)
	{
		Date fecha = optDate(json, ISO_DATE_PARSER, field);
		if (fecha == null)
			fecha = optDate(json, ISO_DATE2_PARSER, field);
		return fecha;
	}

	/**
	 * Tries an exact int first, then a double truncated toward zero: "3.9" gives 3, "-2.5" gives
	 * -2, "1e3" gives 1000. Out-of-range values saturate, so "3000000000" gives 2147483647; text
	 * that is no number gives null.
	 */
	public static Integer optInteger(JSONObject json, String field)
	{
		Integer ret = null;

		if (json != null && field != null)
		{
			String value = json.optString(field, null);
			if (value != null)
			{
				try
				{
					ret = Integer.parseInt(value);
				}
				catch (NumberFormatException ex)
				{
					try
					{
						ret = Double.valueOf(Double.parseDouble(value))
								.intValue();
					}
					catch (NumberFormatException exx)
					{
					}
				}
			}
		}

		return ret;
	}

	public static int optInteger(JSONObject json, String field, int defVal)
	{
		Integer ret = optInteger(json, field);
		if (ret != null)
			return ret.intValue();
		else
			return defVal;
	}

	/**
	 * A JSON null and the text "null" both come back as null; other values are trimmed. An index
	 * outside the array also gives null instead of throwing.
	 */
	public static String optString(JSONArray json, int index)
	{
		String ret = null;

		if (json != null && index >= 0 && index < json.length())
		{
			String value = json.optString(index, null);
			if (!"null".equals(value))
				ret = value;
			if (ret != null)
			{
				ret = ret.trim();
			}
		}

		return ret;
	}

	public static Double optDouble(JSONArray json, int index)
	{
		Double ret = null;

		if (json != null && index >= 0 && index < json.length())
		{
			String value = json.optString(index, null);
			if (value != null)
			{
				try
				{
					ret = Double.parseDouble(value);
				}
				catch (NumberFormatException ex)
				{
				}
			}
		}

		return ret;
	}

	public static Integer optInteger(JSONArray json, int index)
	{
		Integer ret = null;

		if (json != null && index >= 0 && index < json.length())
		{
			String value = json.optString(index, null);
			if (value != null)
			{
				try
				{
					ret = Integer.parseInt(value);
				}
				catch (NumberFormatException ex)
				{
					try
					{
						ret = Double.valueOf(Double.parseDouble(value))
								.intValue();
					}
					catch (NumberFormatException exx)
					{
					}
				}
			}
		}

		return ret;
	}

	public static String optString(JSONObject json, String field)
	{
		String ret = null;

		if (json != null && field != null)
		{
			String value = json.optString(field, null);
			if (!"null".equals(value))
				ret = value;
			if (ret != null)
			{
				ret = ret.trim();
			}
		}

		return ret;
	}

	/**
	 * On Android N and later, non-US input first passes through replaceDots; any failure there or
	 * in parsing, including a null left by replaceDots, is caught and gives null. The result goes
	 * through a double, so it may carry binary rounding digits.
	 */
	private static BigDecimal parseNumber(String value, boolean isUS)
	{
		BigDecimal decimal = null;
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isUS == false)
				value = replaceDots(value);

			Number number = isUS ? formatUS.parse(value) : format.parse(value);

			decimal = new BigDecimal(number.doubleValue());
		}
		catch (Throwable ex)
		{
			decimal = null;
		}

		return decimal;
	}

	private static BigDecimal parsearPunto(String valor)
	{
		return parseNumber(valor, true);
	}

	private static BigDecimal parsearPuntoComa(String valor)
	{
		return parseNumber(valor, false);
	}

	/**
	 * Removes the field first, then accumulates each item; org.json stores a lone value as is and
	 * builds an array only from the second value on, so a one-item list writes a plain string and
	 * an empty list just removes the field.
	 */
	public static void putArray(JSONObject json, String field,
			ArrayList<String> arr) throws JSONException
	{
		if (json != null && field != null && arr != null)
		{
			json.remove(field);
			final int CNT = arr.size();
			for (int i = 0; i < CNT; i++)
			{
				json.accumulate(field, arr.get(i));
			}
		}
	}

	/**
	 * As in the other put helpers, a null value removes the field instead of writing JSON null, so
	 * a later opt read returns null or the default.
	 */
	public static void putBoolean(JSONObject json, String field, Boolean value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, value);
			}
			else
			{
				json.remove(field);
			}
		}
	}

	public static void putDate(JSONObject json, String field, Date value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, formatDate(value));
			}
			else
			{
				json.remove(field);
			}
		}
	}

	public static void putDouble(JSONObject json, String field, Double value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, value);
			}
			else
			{
				json.remove(field);
			}
		}
	}

	public static void putISODate(JSONObject json, String field, Date value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, formatISODate(value));
			}
			else
			{
				json.remove(field);
			}
		}
	}

	public static void putInteger(JSONObject json, String field, Integer value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, value);
			}
			else
			{
				json.remove(field);
			}
		}
	}

	public static void putObject(JSONObject json, String field, JSONObject value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, value);
			}
			else
			{
				json.remove(field);
			}
		}
	}

	public static void putString(JSONObject json, String field, String value)
			throws JSONException
	{
		if (json != null && field != null)
		{
			if (value != null)
			{
				json.put(field, value);
			}
			else
			{
				json.remove(field);
			}
		}
	}

	/**
	 * Text without a dot is left as it is; with a dot, the value is kept only if exactly three
	 * characters follow the first dot, as in "1.234", and otherwise becomes null, as for "1.5".
	 */
	private static String replaceDots(String valor)
	{
		String decimales = "";
		if (valor.indexOf(".") != -1)
		{
			int indice = valor.indexOf(".");
			decimales = valor.substring(indice + 1);
			if (decimales.length() == 3)
			{
				valor.replace(".", ",");
			}
			else
			{
				valor = null;
			}
		}
		return valor;
	}

	public JsonResponseBase()
	{
	}

	public JsonResponseBase(String notificationToPost)
	{
		this.notificationToPost = notificationToPost;
	}

	/**
	 * Resets only what setError sets; the cancelled flag and the response are left as they are.
	 */
	public void clearError()
	{
		hasError = false;
		error = null;
		errorMessage = null;
	}

	/**
	 * Get the error found.
	 * 
	 * @return The error of the execution.
	 */
	public String getError()
	{
		return error;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getNotificationToPost()
	{
		return notificationToPost;
	}

	public JsonParserResponse getResponse()
	{
		return response;
	}

	public String getToken()
	{
		if (response != null)
			return response.getToken();
		else
			return null;
	}

	public boolean hasError()
	{
		return hasError;
	}

	public boolean isAcceptString()
	{
		return acceptString;
	}

	public boolean isCancelled()
	{
		return isCancelled;
	}

	/**
	 * Separate from hasError: this reports an error carried by the parsed response, while hasError
	 * reflects only setError and clearError.
	 */
	public boolean isResponseError()
	{
		return response != null && response.hasError();
	}

	/**
	 * Method called when the processor is unable to deal with the input
	 * contents that came with the server's response. By default it throws
	 * an exception.
	 * 
	 * @param input
	 *            The input stream to read the contents from.
	 * @param responseType
	 *            The content type reported by the server's response.
	 * @param responseTransferEncoding
	 *            The transfer encoding reported by the server's response.
	 * 
	 * @throws IOException
	 *             The content type is not supported.
	 */
	public byte[] processUnsupportedContent(InputStream input,
			String responseType, String responseTransferEncoding)
			throws IOException
	{
		throw new IOException("unsupported content type: " + responseType);
	
	}

	/**
	 * This method is called at the end of the process and allows the processor
	 * to clean up any necessary data.
	 * <p>
	 * By default this method is empty.
	 * 
	 * @param result
	 *            The finished request.
	 * @param success
	 *            boolean variable that indicates if there was a success or not
	 *            from the server.
	 */
	public void processFinishedOperation(RequestBody result, boolean success)
	{
	}

	/**
	 * This method is called to allow the processor to handle the information
	 * that came from the server. By default this method is empty.
	 * 
	 * @param value
	 *            The received value.
	 * 
	 * @throws JSONException
	 *             Any parsing error is reported.
	 */
	public void processResponse(Object value) throws JSONException
	{
	}

	/**
	 * Sets the process to be cancelled.
	 */
	public void setCancelled()
	{
		isCancelled = true;
	}

	/**
	 * Sets the error to the process.
	 * 
	 * @param error
	 *            The error to be set.
	 * @param errorMessage
	 *            The error message to be set.
	 */
	public void setError(String error, String errorMessage)
	{
		// The flag is set even when both texts are null, so callers should test hasError rather
		// than getError.
		hasError = true;
		this.error = error;
		this.errorMessage = errorMessage;
	}

	public void setResponse(JsonParserResponse response)
	{
		this.response = response;
	}

	/**
	 * Synchronizes on the formatter because the static parsers are shared and SimpleDateFormat
	 * keeps mutable state; a null date or formatter gives null.
	 */
	public static String formatDate(DateFormat formatter, Date object)
	{
		String ret = null;

		if (object != null && formatter != null)
		{
			synchronized (formatter)
			{
				ret = formatter.format(object);
			}
		}

		return ret;
	}

	/**
	 * DateFormat.parse(String) reads from the start and may leave trailing text unread, so the
	 * date-only parser accepts a full timestamp and keeps just its date part; a ParseException
	 * gives null.
	 */
	public static Date getDate(DateFormat formatter, String value)
	{
		Date ret = null;

		if (value != null && formatter != null)
		{
			synchronized (formatter)
			{
				try
				{
					ret = formatter.parse(value);
				}
				catch (ParseException ex)
				{
					ret = null;
				}
			}
		}

		return ret;
	}

	/**
	 * Passes the field's string form, which is "null" for a JSON null; that fails to parse and so
	 * also ends as null.
	 */
	public static Date optDate(JSONObject json, DateFormat formatter,
			String field)
	{
		Date ret = null;

		if (json != null && field != null)
		{
			String value = json.optString(field, null);

			ret = getDate(formatter, value);
		}

		return ret;
	}
}
