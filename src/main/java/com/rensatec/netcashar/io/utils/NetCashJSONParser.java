/*
 * Reads dates, booleans and arrays out of org.json objects on top of JsonResponseBase. Every date
 * path ends in getDate(DateFormat, String), which gives null for null input or unparseable text,
 * so callers test for null instead of catching exceptions. SimpleDateFormat is not thread-safe, so
 * getDate locks on the formatter it receives; per-call formatters are built fresh each time. Text
 * booleans count as true only when they equal S, ignoring case.
 */
package com.rensatec.netcashar.io.utils;

import android.text.TextUtils;

import com.rensatec.netcashar.util.Tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCashJSONParser extends JsonResponseBase {

	private static final String TAG = "NetCashJSONParser";
	
	private static String DATE_FORMAT = "yyyyMMdd";
	private static String DATETIME_FORMAT = "yyyyMMddHHmm";
	private static String TRUE_FORMAT = "S";
	private static DateFormat DATE_PARSER = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	private static DateFormat DATETIME_PARSER;
	
	static {
		// Locale and time zone are the device defaults taken once when the class loads; later
		// changes to either are not seen by these two shared formatters.
		DATE_PARSER.setTimeZone(TimeZone.getDefault());
		DATETIME_PARSER = new SimpleDateFormat(DATETIME_FORMAT, Locale.getDefault());
		DATETIME_PARSER.setTimeZone(TimeZone.getDefault());
	}
	
	public static Date getDate(String value) {
		
		return getDate(DATE_PARSER, value);
	}
	
	public static Date getDatetime(String value) {
		
		return getDate(DATETIME_PARSER, value);
	}
	
	public static Date getDate(DateFormat dateFormat, String value) {
		
		if (value != null && dateFormat != null) {
			synchronized (dateFormat) {
				Date date = null;
				try {
					// parse reads from the start of the text, so characters left over after a
					// match are accepted rather than rejected.
					date = dateFormat.parse(value);
				} catch (ParseException e) {
					//Si no se ha podido analizar, se devuelve una fecha nula.
				}
				return date;
			}
		}
		return null;
	}

	public static Date optDate(JSONObject jsonObject, String name) {

		return optDate(jsonObject, DATE_PARSER, name);
	}
	

	public static Date optDateWithAlternatives(JSONObject jsonObject, String name, String... alternativeFormats) {
		
		Date date = null;
		
		if(jsonObject != null && name != null && alternativeFormats != null){
			String value = jsonObject.optString(name, null);
			DateFormat dateFormat = null;
			String format = null;
			
			// Formats are tried in the order given and the loop stops at the first that parses; a
			// missing value makes every attempt return null.
			for (int i = 0; i < alternativeFormats.length && date == null; i++) {
				format = alternativeFormats[i];
				dateFormat = new SimpleDateFormat(format, Locale.getDefault());
				dateFormat.setTimeZone(TimeZone.getDefault());
				date = getDate(dateFormat, value);
			}
		}
		return date;
	}
	
	
	public static Date optDate(JSONObject jsonObject, DateFormat dateFormat, String name) {
		
		if (jsonObject != null && name != null) {
			String date = jsonObject.optString(name, null);
			
			return getDate(dateFormat, date);
		}
		return null;
	}

	public static Date optDatetime(JSONObject jsonObject, String name) {
		
		return optDatetime(jsonObject, DATETIME_PARSER, name);
	}
	
	public static Date optDatetime(JSONObject jsonObject, DateFormat dateFormat, String name) {
		
		if (jsonObject != null && name != null) {
			String date = jsonObject.optString(name, null);
			return getDate(dateFormat, date);
		}
		return null;
	}

	/**
	 * Returns fallback only when the object or name is null or the key is absent; any present
	 * value other than S, such as N or true, gives false.
	 */
	public static boolean optBoolean(JSONObject jsonObject, String name,
			boolean fallback) {

		if (jsonObject != null && name != null) {
			String propertyValue = jsonObject.optString(name, null);

			if(propertyValue != null) {
				return propertyValue.equalsIgnoreCase(TRUE_FORMAT);
			}			
		}		
		return fallback;
	}

	/**
	 * Unlike the overload with a fallback, an absent key gives false here; null comes back only
	 * when the object or name is null.
	 */
	public static Boolean optBoolean(JSONObject jsonObject, String name) {
		Boolean ret = null;
		if (jsonObject != null && name != null) {
			String propertyValue = jsonObject.optString(name, null);

			ret = propertyValue != null && propertyValue.equalsIgnoreCase(TRUE_FORMAT);
		}		
		return ret;
	}
	
	/**
	 * Accepts only a real JSON boolean; strings such as S or true, and numbers, give null, as do
	 * absent or JSON null values.
	 */
	public static Boolean optFennomaBoolean(JSONObject jsonObject, String name) {
		Boolean ret = null;
		
		if (jsonObject != null && name != null && jsonObject.has(name) && !jsonObject.isNull(name)) {
			try {
				Object object = jsonObject.get(name);
				
				if(object instanceof Boolean) {
					ret = (Boolean)object;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return ret;
	}
	
	/**
	 * If the given format fails, yyyy-MM-dd is tried before giving up. A literal null as the
	 * second argument is ambiguous with the DateFormat overload and does not compile.
	 */
	public static Date optDate(JSONObject jsonObject, String format, String name) {
		Date date = null;
		
		if(jsonObject != null && name != null && format != null){
			String value = jsonObject.optString(name, null);
			DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getDefault());
			date = getDate(dateFormat, value);
			
			if(date == null){
				format = "yyyy-MM-dd";
				dateFormat = new SimpleDateFormat(format, Locale.getDefault());
				dateFormat.setTimeZone(TimeZone.getDefault());
				date = getDate(dateFormat, value);
			}
		}
		return date;
	}
	
	/**
	 * An array value is returned as is; any other non-null value, string or object alike, is
	 * wrapped in a one-element array; an absent key or empty name gives null.
	 */
	public static JSONArray optJSONArray(JSONObject jsonObject, String name) {
		
		JSONArray ret;
		
		if(jsonObject != null && !TextUtils.isEmpty(name)) {
			ret = jsonObject.optJSONArray(name);
			
			if (ret == null) {
				final Object obj = jsonObject.opt(name);
				
				if(obj != null) {
					try {
						ret = new JSONArray();
						ret.put(obj);
					} catch (Throwable e) {
						Tools.logError(TAG, e);
					}
				}
			}
		} else {
			ret = null;
		}
		return ret;
	}

}
