/*
 * Asks the server for the points of interest that match a filter string and turns the JSON answer
 * into Poi objects. setup() must run first. It calls the base setup, then picks GET, builds the
 * URL and composes a form body holding the app id, the app key from AppConfig and the filter. Once
 * an answer arrives, resultCodeFromJSON sets hasError unless result.code is 0, and processResponse
 * fills the list that getPois returns.
 */
package com.rensatec.netcashar.modules.manager.operation;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.modules.poi.model.Poi;

import app.crypto.HttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request operation encapsulation to retrieve the points of interest
 * matching a filter.
 */
public class PoisByFilterOperation extends BaseNetcashJsonOperation
{
	/**
	 * Stays null until processResponse finds a "pois" array, so callers must handle null; an empty
	 * array gives an empty list.
	 */
	private ArrayList<Poi> pois;
	private String filter;

	/**
	 * Passes a null toolbox and notification name to the base class and leaves filter null.
	 */
	protected PoisByFilterOperation(){
		super(null, null);
	}

	/**
	 * Points of interest matching the filter, such as a manager's office code.
	 */
	public PoisByFilterOperation(AppComponents toolbox, String filter) {
		// The notification name ends with a space, and ContactManagerProcess compares against that
		// exact string, so the two must change together.
		super(toolbox, "GetPoisByFilterOperation ");
		this.filter = filter;
	}
	
	private void setRequestMethod() {
		method = HttpClient.GET_METHOD;
	}
	
	private void buildRequestBody() {
		StringBuffer sb = new StringBuffer();
		sb.append("app_id").append("=").append(HttpClient.encode(AppConfig.appId));
		sb.append("&").append("app_key").append("=").append(HttpClient.encode(AppConfig.appSecret));
		sb.append("&").append("filter").append("=").append(HttpClient.encode(filter));
		
		String body = sb.toString();
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run; if it did, the error would only be logged and request would not be assigned
			// here.
			request = new HttpClient.RequestBody(body.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
		}
		catch (UnsupportedEncodingException ex) {
			Tools.logError(notificationToPost, ex);
		}
	}
	
	private void setupUrl() {
		url = setupBaseUrl(58);
		Tools.logWarning(notificationToPost, "Target URL: " + url);
	}
	
	public ArrayList<Poi> getPois() {
		return pois;
	}
	
	/**
	 * Attempts to parse the server's response.
	 */
	@Override
	public void processResponse() throws JSONException		{
		super.processResponse();
		
		// With no parsed root object there is nothing to read, and pois keeps its previous value.
		if (rootObject == null)
			return;
		
		JSONArray jsonPois = NetCashJSONParser.optJSONArray(rootObject,"pois");
		if (jsonPois != null) {
			int size = jsonPois.length();
			pois = new ArrayList<Poi>();
			for(int i = 0; i < size; ++i) {
				JSONObject jsonPoi = jsonPois.optJSONObject(i);
				// Array entries that are not JSON objects are skipped, so the list can be shorter
				// than the array.
				if (jsonPoi != null) {
					Poi poi = new Poi();
					String id = JsonResponseBase.optString(jsonPoi, "id");
					String category = JsonResponseBase.optString(jsonPoi, "category");
					JsonResponseBase.optString(jsonPoi, "country");
					
					// Missing coordinates, or a missing lat or lng inside them, default to 0. For
					// example, {"lat": 40.4} gives lat 40.4f and lng 0f.
					float lat = 0f;
					float lng = 0f;
					
					JSONObject coord = jsonPoi.optJSONObject("coordinates");
					if (coord != null) {
						Double val = JsonResponseBase.optDouble(coord, "lat");
						// Narrowing the double to float keeps only about seven significant digits
						// of the coordinate.
						lat = val != null ? val.floatValue() : 0f;
						
						val = JsonResponseBase.optDouble(coord, "lng");
						lng = val != null ? val.floatValue() : 0f;
					}
					
					// Without an "attributes" object the Poi gets an empty table; only the nine
					// listed keys are ever copied.
					Hashtable<String, Object> attributes = new Hashtable<String, Object>();
					
					JSONObject att = jsonPoi.optJSONObject("attributes");
					if (att != null) {
						attributes.put("codoficina", JsonResponseBase.optString(att, "codoficina"));
						attributes.put("deslugar", JsonResponseBase.optString(att, "deslugar"));
						attributes.put("cp", JsonResponseBase.optString(att, "cp"));
						attributes.put("provincia", JsonResponseBase.optString(att, "provincia"));
						attributes.put("direccion", JsonResponseBase.optString(att, "direccion"));
						attributes.put("telephone", JsonResponseBase.optString(att, "telephone"));
						attributes.put("address1", JsonResponseBase.optString(att, "address1"));
						attributes.put("address2", JsonResponseBase.optString(att, "address2"));
						attributes.put("poblacion", JsonResponseBase.optString(att, "poblacion"));
					}
					
					poi.populate(id, category, attributes, lat, lng);
					pois.add(poi);
				}
			}
		}
	}
	
	@Override
	protected void resultCodeFromJSON(JSONObject rootObject) {
		// Starting at -1 makes a missing root or "result" object count as an error; only a code of
		// exactly 0 clears hasError.
		int resultCode = -1;
		
		if (rootObject != null)	{
			JSONObject resultObject = rootObject.optJSONObject("result");
			if (resultObject != null)
				resultCode = JsonResponseBase.optInteger(resultObject, "code");
		}
		
		hasError = (resultCode != 0);
	}
	
	@Override
	public void setup() {
		super.setup();
		
		// Set before the helpers below run, because setupUrl and buildRequestBody log under this
		// name.
		notificationToPost = "GetPoisByFilterOperation ";
		
		// Initialize request method.
		setRequestMethod();
		// Apply base url and specific service name.
		setupUrl();
		// Compose the request body.
		buildRequestBody();
	}
	
	@Override
	protected void setupHeaders() {
		super.setupHeaders();
	}
}
