package com.rensatec.netcashar.io;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.IoUtils;
import com.rensatec.netcashar.model.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import app.crypto.HttpClient.FormBody.ParamList;
import app.crypto.HttpClient.RequestBody;
import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Base class to hold the information needed to perform a given JSON operation.
 * 
 */
public abstract class BaseJsonOperation extends JsonRequest {
	
	/**
	 * Left empty by the constructor. Nothing in this class adds entries.
	 */
	protected Hashtable<String, Integer> errorTable;

	// Execution information
	protected RequestBody request;
	protected String url;
	protected HashMap<String, String> headers;
	protected boolean cacheable;
	protected int method;
	protected boolean clearCookies;
	protected boolean useCachedContentsOnFailure;
	protected boolean mustBeLoggedIn;

	// Output information
	protected JSONObject rootObject;
	protected JSONArray rootArray;
	protected String rootString;

	protected Result result;

	// Toolbox of services and objects required for operation
	protected AppComponents toolbox;

	/**
	 * cacheable, clearCookies and useCachedContentsOnFailure start false by Java defaults.
	 * mustBeLoggedIn is set false explicitly.
	 */
	public BaseJsonOperation(AppComponents toolbox, String notification) {
		super();

		this.errorTable = new Hashtable<String, Integer>();
		this.notificationToPost = notification;

		this.toolbox = toolbox;
		this.mustBeLoggedIn = false;
	}

	/**
	 * Adds the given boolean value under the given name to the given parameter list.
	 */
	public static void addBoolean(ParamList params, String name, Boolean value, boolean putNullValues) {

		// A null list or name makes every add and put helper a no-op.
		if (params != null && name != null) {

			boolean isNull = (value == null);
			// With putNullValues false a null value is skipped. With it true the name is added
			// with a null value, never a formatted one.
			if (putNullValues || !isNull) {
				params.addParam(name, isNull ? null : IoUtils.formatBooleanForServer(value));
			}
		}
	}

	/**
	 * Adds the given Date value under the given name to the given parameter list.
	 */
	public static void addDate(ParamList params, String name, Date value, boolean putNullValues) {

		if (params != null && name != null) {

			boolean isNull = (value == null);
			if (putNullValues || !isNull) {
				params.addParam(name, isNull ? null : IoUtils.formatDateForServer(value));
			}
		}
	}

	/**
	 * Adds the given double under the given name to the given parameter list.
	 */
	public static void addDouble(ParamList params, String name, Double value, boolean putNullValues) {

		if (params != null && name != null) {

			boolean isNull = (value == null);
			if (putNullValues || !isNull) {
				params.addParam(name, isNull ? null : Tools.formatDouble(value));
			}
		}
	}

	/**
	 * Adds the given integer value under the given name to the given parameter list.
	 */
	public static void addInteger(ParamList params, String name, Integer value, boolean putNullValues) {

		if (params != null && name != null) {

			boolean isNull = (value == null);
			if (putNullValues || !isNull) {
				params.addParam(name, isNull ? null : IoUtils.formatIntegerForServer(value));
			}
		}
	}

	/**
	 * Adds the given text value under the given name to the given parameter list.
	 */
	public static void addString(ParamList params, String name, String value, boolean putNullValues) {

		if (params != null && name != null) {

			// Unlike the other helpers, an empty string counts as missing. When putNullValues is
			// true the value is still passed as given, so "" stays "".
			boolean isEmpty = TextUtils.isEmpty(value);
			if (putNullValues || !isEmpty) {
				params.addParam(name, value);
			}
		}
	}

	/**
	 * Puts the given list of strings under the given name into the given json object.
	 */
	public static void putArray(JSONObject json, String name, ArrayList<String> list, boolean putNullValues)
			throws JSONException {

		if (json != null && name != null) {
			boolean isNull = (list == null);

			if (putNullValues || !isNull) {
				JsonResponseBase.putArray(json, name, list);
			}
		}
	}

	/**
	 * Puts the given boolean value under the given name into the given json object.
	 */
	public static void putBoolean(JSONObject json, String name, Boolean value, boolean putNullValues)
			throws JSONException {

		if (json != null && name != null) {

			boolean isNull = (value == null);
			if (putNullValues || !isNull) {
				JsonResponseBase.putBoolean(json, name, value);
			}
		}
	}

	/**
	 * Puts the given double value under the given name into the given json object.
	 */
	public static void putDouble(JSONObject json, String name, Double value, boolean putNullValues)
			throws JSONException {

		if (json != null && name != null) {

			boolean isNull = (value == null);
			if (putNullValues || !isNull) {
				JsonResponseBase.putDouble(json, name, value);
			}
		}
	}

	/**
	 * Puts the given integer value under the given name into the given json object.
	 */
	public static void putInteger(JSONObject json, String name, Integer value, boolean putNullValues)
			throws JSONException {

		if (json != null && name != null) {

			boolean isNull = (value == null);
			if (putNullValues || !isNull) {
				JsonResponseBase.putInteger(json, name, value);
			}
		}
	}

	/**
	 * Puts the given text value under the given name into the given json object.
	 */
	public static void putString(JSONObject json, String name, String value, boolean putNullValues)
			throws JSONException {

		if (json != null && name != null) {

			// Empty strings are skipped like null unless putNullValues is true.
			boolean isEmpty = TextUtils.isEmpty(value);
			if (putNullValues || !isEmpty) {
				JsonResponseBase.putString(json, name, value);
			}
		}
	}

	public boolean getClearCookies() {

		return this.clearCookies;
	}

	public HashMap<String, String> getHeaders() {

		HashMap<String, String> result = this.headers;

		// Removes the entry from the stored map itself. After the first call "Contexto" is gone
		// for every later reader too.
		if (result != null && result.containsKey("Contexto")) {

			result.remove("Contexto");
		}

		return result;
	}

	public int getMethod() {
		
		return this.method;
	}

	public RequestBody getRequest() {
		
		return this.request;
	}

	public Result getResult() {
		
		return this.result;
	}

	protected Updater getUpdater() {
		
		return (this.toolbox == null) ? null : this.toolbox.getUpdater();
	}

	public String getUrl() {
		
		return this.url;
	}

	public boolean isCacheable() {
		
		return this.cacheable;
	}

	public boolean mustBeLoggedIn() {
		
		return this.mustBeLoggedIn;
	}

	@Override
	public void processResponse(Object data) throws JSONException {
		

		// At most one root field is filled per call. Strings are taken only when acceptString is
		// set. Any other type leaves all roots as they were, and processResponse() still runs.
		if (data instanceof JSONObject) {

			this.rootObject = (JSONObject) data;
		} else {

			if (data instanceof JSONArray) {

				this.rootArray = (JSONArray) data;
			} else {

				if (acceptString && data instanceof String) {

					this.rootString = (String) data;
				}
			}
		}
		// Subclasses must read the roots inside processResponse(). Afterwards rootObject and
		// request are cleared, while rootArray and rootString keep their values.
		processResponse();
		// Release no longer used resources
		this.rootObject = null;
		this.request = null;
	}

	/**
	 * Override this if there is a default method to process result codes.
	 */
	protected void processResult(JSONObject json) {

		this.resultCodeFromJSON(json);
	}

	public void setRequest(RequestBody request) {
		
		this.request = request;
	}

	public void setup() {
		
		// setup resets output state but leaves url, request and the cache flags untouched.
		this.method = HttpClient.POST_METHOD;

		this.clearCookies = false;

		// A fresh map on every setup, so headers put before setup are discarded. setupHeaders runs
		// afterwards, so its entries survive.
		this.headers = new HashMap<String, String>();

		// Clear output information
		this.result = null;

		this.setupHeaders();
	}

	/**
	 * Override this if the operation accepts a root url that is different to the object's.
	 */
	protected String setupBaseUrl(int operationId) {

		// No toolbox or updater yields a null url.
		Updater updater = getUpdater();

		return (updater == null) ? null : updater.getOperationUrl(operationId);
	}

	/**
	 * Override this if there is another set of headers that should be added.
	 */
	protected void setupHeaders() {

		// The containsKey checks let an override put its own Accept or Accept-Charset before
		// calling super and keep it.
		if (!this.headers.containsKey("Accept")) {
			this.headers.put("Accept", "application/json");
		}
		if (!this.headers.containsKey("Accept-Charset")) {
			this.headers.put("Accept-Charset", "UTF-8");
		}
	}

	public boolean useCachedContentsOnFailure() {
		
		return this.useCachedContentsOnFailure;
	}

	/**
	 * Override this to process the received response data.
	 */
	protected void processResponse() throws JSONException {

		// The default leaves result null. Overrides are expected to set it from the parsed roots.
		this.result = null;
	}

	/**
	 * Override this method to extract a {@link Result} from the given JSON data.
	 */
	protected void resultCodeFromJSON(JSONObject data) {
		
	}

}
