package com.rensatec.netcashar.io;

import android.app.Application;
import android.content.res.Resources;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Result;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import app.xml.JsonResponseBase;

import org.json.JSONObject;

/**
 * 
 * Base class for the JSON operations of the NetCash services.
 * 
 */
public abstract class BaseNetcashJsonOperation extends BaseJsonOperation {

	// Set when an HTML page is received instead of the expected content
	protected boolean doSessionExpiration;

	// Execution information
	protected String path;
	protected Object tag;

	public BaseNetcashJsonOperation(AppComponents toolbox, String notification) {
		super(toolbox, notification);

		// Set true by processUnsupportedContent and not reset in this class. One HTML reply marks
		// the operation from then on.
		this.doSessionExpiration = false;

		this.cacheable = false;
		this.useCachedContentsOnFailure = false;
	}

	/**
	 * A null object leaves result unchanged. Otherwise the return code is always "0", with
	 * "message" as the description and a null second code.
	 */
	private void csapiResultCodeFromJSON(JSONObject json) {
		
		if (json != null) {
			String description = JsonResponseBase.optString(json, "message");
			String rtCode = String.valueOf(0);

			this.result = new Result(rtCode, null, description);
		}
	}

	/**
	 * Gets the code of the current language that will be used for text display within the application.
	 */
	protected String encodeCurrentLanguage() {
		

		String result = null;
		if (this.toolbox != null) {

			Session session = this.toolbox.getSession();

			if (session != null) {

				result = Tools.getCountryCode(session.getCurrentLanguage());
			}
		}
		return result;
	}

	protected String getPlatformID() {
		
		String platformKey;

		if (this.toolbox != null) {

			Application app = this.toolbox.getApplication();
			Resources resources = app == null ? null : app.getResources();

			boolean tablet = resources == null ? true : resources.getBoolean(R.bool.isTablet);
		}

		platformKey = "android";

		return platformKey;
	}

	protected String getString(int resId) {

		String result = null;

		if (this.toolbox != null) {

			Application app = this.toolbox.getApplication();

			if (app != null) {

				result = app.getString(resId);
			}
		}

		return result;
	}

	public Object getTag() {

		return this.tag;
	}

	public boolean mandatorySessionExpiration() {

		return this.doSessionExpiration;
	}

	/**
	 * Override this if there is a default method to process CSAPI result codes.
	 */
	protected void processCsapiResult(JSONObject json) {

		// json must be non-null. A missing "result" object passes null on, leaving result
		// unchanged.
		this.csapiResultCodeFromJSON(json.optJSONObject("result"));
	}

	/**
	 * Override this if there is a default method to process result codes.
	 */
	@Override
	protected void processResult(JSONObject json) {

		this.resultCodeFromJSON(json);
	}

	@Override
	public byte[] processUnsupportedContent(InputStream input, String contentType, String contentEncoding)
			throws IOException {
		
		// An HTML reply is taken as an expired session: the flag is set and null is returned
		// instead of content. Any other type, including a null type, throws.
		if (contentType != null && contentType.startsWith("text/html")) {

			this.doSessionExpiration = true;

			return null;
		} else {

			throw new IOException("unsupported content type: " + contentType);
		}
	}

	@Override
	protected void resultCodeFromJSON(JSONObject data) {
		
		if (data != null) {

			String codError = JsonResponseBase.optString(data, "codError");
			String codRetorno = JsonResponseBase.optString(data, "codRetorno");
			String description = null;

			// No codes at this level: look for them in the object under the first key
			if (codError == null && codRetorno == null) {

				Iterator<String> iterator = data.keys();

				if (iterator.hasNext()) {

					String operationKey = iterator.next();
					JSONObject operationCodes = data.optJSONObject(operationKey);

					if (operationCodes != null) {

						resultCodeFromJSON(operationCodes);
					}
				}
			} else {

				// A single code is enough to build a Result; the other may be null. The
				// description also becomes errorMessage.
				description = this.errorMessage = JsonResponseBase.optString(data, "descripcion");

				this.result = new Result(codError, codRetorno, description);
			}
		}
	}

	public void setTag(Object tag) {
		
		this.tag = tag;
	}

	/**
	 * Resolves the path of the operation and returns its url.
	 */
	@Override
	public String setupBaseUrl(int operationId) {

		Updater updater = getUpdater();
		String url = null;

		// The path is kept in this.path. Both path and url are null when there is no updater.
		this.path = (updater == null) ? null : updater.getOperationPath(operationId);
		url = (updater == null) ? null : updater.getOperationUrl(this.path);

		return url;
	}
}
