/*
 * Base for operations whose response is read by one of two parsers, a JSON one and an XML one,
 * each wrapping a delegate passed to the constructor. Subclasses fill in the request body, url,
 * headers, HTTP method and cookie flag. setup resets the method to POST, clears the cookie flag
 * and replaces the headers with a fresh map that accepts JSON or XML in UTF-8, so headers added
 * before setup are lost.
 */
package com.rensatec.netcashar.io;

import android.app.Application;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

import app.crypto.HttpClient.RequestBody;
import app.response.BaseResponse;
import app.response.DocumentParserResponse;
import app.response.JsonParserResponse;
import app.response.MultiResponse;

/**
 * 
 * Base class for operations whose response may be either JSON or XML.
 * 
 */
public abstract class BaseMultiOperation extends MultiResponse {

	// Execution information
	protected RequestBody request;
	protected String url;
	protected HashMap<String, String> headers;
	protected int method;
	protected boolean clearCookies;

	// Toolbox of services and objects required for operation
	protected AppComponents toolbox;

	public BaseMultiOperation(AppComponents toolbox, String notifyName, BaseJsonOperation jsonDelegate,
			BaseXmlOperation xmlDelegate) {
		super(notifyName, new BaseResponse[] { new JsonParserResponse(jsonDelegate),
				new DocumentParserResponse(xmlDelegate) });

		this.toolbox = toolbox;
	}

	public boolean getClearCookies() {

		return this.clearCookies;
	}

	public HashMap<String, String> getHeaders() {

		HashMap<String, String> result = this.headers;

		// Removes Contexto from the stored map itself, so after this call the operation no longer
		// holds that header.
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

	protected String getString(int resId) {

		// Stays null when there is no toolbox or no application.
		String result = null;

		if (this.toolbox != null) {

			Application app = this.toolbox.getApplication();

			if (app != null) {

				result = app.getString(resId);
			}
		}

		return result;
	}

	public String getUrl() {
		
		return this.url;
	}

	public void setRequest(RequestBody request) {
		
		this.request = request;
	}

	public void setup() {
		
		this.method = HttpClient.POST_METHOD;

		this.clearCookies = false;

		this.headers = new HashMap<String, String>();
		this.headers.put("Accept", "application/json, application/xml, text/xml");
		this.headers.put("Accept-Charset", "UTF-8");
	}

	public abstract String getProcess();

}
