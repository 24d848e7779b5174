/*
 * Fetches the service maintenance status with a GET and reports it to a StatusListener. The
 * current time in milliseconds replaces "{ts}" in the URL, so each call requests a different URL.
 * The response's modo, horaFin and English and Spanish messages become one
 * DataStatusMaintenanceDetail.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseJsonOperation;
import com.rensatec.netcashar.model.DataStatusMaintenanceDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStatusMaintenanceOperation extends BaseJsonOperation {

	private static final String logTag = "b";
	public static final String operationName = "b";
	
	private StatusListener listener;
	private DataStatusMaintenanceDetail detail;

	private void useGetMethod() {
		method = HttpClient.GET_METHOD;
	}

	private void configureUrl() {
		url = setupBaseUrl(140).replace("{ts}",
				String.valueOf(System.currentTimeMillis()));

		Tools.logWarning(logTag, "Target URL: "
				+ url);
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {
			processResult(rootObject);
			
			if (response != null){
				// optString yields an empty string for a missing key, while getString for
				// mensaje_es throws JSONException and stops before the listener is called.
				String modo = rootObject.optString("modo");
				String horaFin = rootObject.optString("horaFin");
				String mensaje_en = rootObject.optString("mensaje_en");
				String mensaje_es = rootObject.getString("mensaje_es");
				
				detail = new DataStatusMaintenanceDetail(modo, horaFin,
						mensaje_en, mensaje_es);
				
				listener.onStatusDetail(detail);
			}
		}
	}


	public DataStatusMaintenanceOperation(AppComponents session, StatusListener listener) {
		super(session, operationName);
		this.listener = listener;
	}

	@Override
	public void setup() {
		super.setup();

		useGetMethod();

		configureUrl();

	}

	/**
	 * Receives the parsed detail once per processed response when response is set.
	 */
	public static interface StatusListener {
		void onStatusDetail(DataStatusMaintenanceDetail detail);
	}
	
}
