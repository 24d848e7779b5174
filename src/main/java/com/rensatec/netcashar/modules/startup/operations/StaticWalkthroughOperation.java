/*
 * Fetches the static walkthrough with a GET request and turns its JSON into a Walkthrough object.
 * setup() must run before the request: it calls the base setup, sets the notification name, the
 * GET method and the target URL, and sends no request body. processResponse() then checks the base
 * result and parses the "walkthrough" object into the field that getWalkthrough() returns.
 */
package com.rensatec.netcashar.modules.startup.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.util.Tools;

import java.util.Date;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This operation holds the logic for retrieving the static walkthrough from the API.
 */
public class StaticWalkthroughOperation extends BaseNetcashJsonOperation {

	/**
	 * Stays null until a response with a root object is processed, and also when that response has
	 * no "walkthrough" object.
	 */
	private VersionConfiguration.Walkthrough walkthrough;

	/**
	 * Creates a new instance that will do the retrieval of the static walkthrough.
	 * @param tools An instance with the basic tools for the operation to operate.
	 */
	public StaticWalkthroughOperation(AppComponents tools) {
		super(tools, "RetrieveStaticWalkthroughOperation");
	}

	private void setGetMethod() {
		method = HttpClient.GET_METHOD;
	}

	private void setupTargetUrl() {
		url = setupBaseUrl(63);
		Tools.logWarning(notificationToPost, "Target URL: " + url);
	}

	private void buildRequest() {
		// Don't do anything for this operation.
	}

	/**
	 * Returns null only for a null input; otherwise a walkthrough holding the date and version,
	 * plus one slide per array entry that is a JSON object, in array order. For example, a "slide"
	 * array of three entries whose second entry is a string yields two slides.
	 */
	private VersionConfiguration.Walkthrough parseWalkthrough(JSONObject rootObject) {
		VersionConfiguration.Walkthrough result = null;
		if (rootObject != null) {
			final Date creationDate = NetCashJSONParser.optDate(rootObject, "fecha");
			final String version = JsonResponseBase.optString(rootObject, "version");
			result = new VersionConfiguration.Walkthrough(creationDate, version);
			final JSONObject slidesObj = rootObject.optJSONObject("slides");
			if (slidesObj != null) {
				final JSONArray walkthroughArr = slidesObj.optJSONArray("slide");
				if (walkthroughArr != null) {
					final int slidesCount = walkthroughArr.length();
					for (int index = 0; index < slidesCount; index++) {
						final JSONObject walkthroughObj = walkthroughArr.optJSONObject(index);
						if (walkthroughObj != null) {
							final String title = JsonResponseBase.optString(walkthroughObj, "title");
							final String image = JsonResponseBase.optString(walkthroughObj, "image");
							final String footnote = JsonResponseBase.optString(walkthroughObj, "footnote");
							result.addSlide(title, image, footnote);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Getter for the walkthrough.
	 * @return The walkthrough, if any.
	 */
	public VersionConfiguration.Walkthrough getWalkthrough() {
		return walkthrough;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {
			processResult(rootObject);
			walkthrough = parseWalkthrough(rootObject.optJSONObject("walkthrough"));
		}
	}

	@Override
	public void setup() {
		super.setup();
		// Set after super.setup() so this name replaces anything the base setup assigned;
		// StartupProcess compares against this exact string to pick up the result.
		notificationToPost = "RetrieveStaticWalkthroughOperation";
		setGetMethod();
		setupTargetUrl();
		buildRequest();
	}
}
