package com.rensatec.netcashar.modules.startup.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.util.Tools;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for consuming the CSAPI which returns
 * the required action on the app depending on the current app version that is running.
 */
public class CsapiVersionOperation extends BaseNetcashJsonOperation {

	private StartupConfigData configData = new StartupConfigData();

	/**
	 * Creates an instance that will consume the CSAPI.
	 * @param tools An instance with the basic tools for the operation to operate.
	 */
	public CsapiVersionOperation(AppComponents tools) {
		// The trailing space is part of the notification name. StartupProcess matches this exact
		// string, so both must change together.
		super(tools, "RetrieveCsapiVersionOperation ");
	}

	private void setPostMethod() {
		method = HttpClient.POST_METHOD;
	}

	/**
	 * Builds a form-urlencoded body with each value encoded separately, and platform and country
	 * are fixed. Every JVM supports UTF-8, so in practice the catch branch is not reached.
	 */
	private void buildRequest() {
		final String parameters = "app_id=" + HttpClient.encode(AppConfig.appId) +
				"&app_key=" + HttpClient.encode(AppConfig.appSecret) +
				"&platform=" + HttpClient.encode("android") +
				"&version=" + HttpClient.encode(AppConfig.appVersion) +
				"&country=" + HttpClient.encode("ar");
		try {
			request = new HttpClient.RequestBody(parameters.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			Tools.logError(notificationToPost, e);
		}
	}

	private void setupTargetUrl() {
		url = setupBaseUrl(59);
		Tools.logWarning(notificationToPost, "Target URL: " + url);
	}

	/**
	 * Returns the action data parsed from the response.
	 * @return The parsed action data.
	 */
	public StartupConfigData getConfigData() {
		return configData;
	}

	@Override
	public void processResponse() throws JSONException {
		super.processResponse();
		// Without a "data" object the config data keeps its defaults, so getConfigData never
		// returns null.
		if (rootObject != null) {
			processResult(rootObject);
			final JSONObject dataObj = rootObject.optJSONObject("data");
			if (dataObj != null) {
				final Integer action = JsonResponseBase.optInteger(dataObj, "action");
				final String url = JsonResponseBase.optString(dataObj, "url");
				configData.setAction(action);
				configData.setUrl(url);
			}
		}
	}

	@Override
	protected void resultCodeFromJSON(JSONObject rootObject) {
		// Starts at -1 so that a response without a "result" object counts as an error. Only code
		// 0 clears hasError.
		int resultCode = -1;
		if (rootObject != null) {
			JSONObject result = rootObject.optJSONObject("result");
			if (result != null) {
				final Integer code = JsonResponseBase.optInteger(result, "code");
				resultCode = code != null ? code : -1;
				String resultInfo = JsonResponseBase.optString(result, "info");
				configData.setCode(resultCode);
				configData.setInfo(resultInfo);
			}
		}
		hasError = resultCode != 0;
	}

	@Override
	public void setup() {
		super.setup();
		// Must be set before setupTargetUrl, which logs under this name. It must also equal the
		// name given to the constructor.
		notificationToPost = "RetrieveCsapiVersionOperation ";
		setPostMethod();
		setupTargetUrl();
		buildRequest();
	}

	@Override
	protected void setupHeaders() {
		super.setupHeaders();
	}
}
