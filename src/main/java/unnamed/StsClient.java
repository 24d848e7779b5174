/*
 * Sends SOAP enroll and syncTime requests to a semicolon-separated list of HTTP(S) endpoints,
 * retrying and rotating through the list when a call fails. enroll and syncTime turn Properties
 * into request parameters, delegate to callEnrollService or callSyncTimeService, and convert the
 * parsed reply back into Properties. Both call paths share the endpoint list, currentIndex,
 * retryLimit and timeout, so an endpoint list must be set through the three-argument constructor
 * or setEndpoints first; until then currentIndex stays -1 and the service URL is null. The enroll
 * path also installs process-wide HTTPS defaults and turns a final failure into a
 * ConnectionTimeoutException carrying a code and subcode.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.exception.AuthException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionTimeoutException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.CertificateHostnameVerifier;
import com.zenbetra.vinaccess.vintoken.sdk.SslSocketFactoryBuilder;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.xmlpull.v1.XmlPullParserException;

public class StsClient {

	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(StsClient.class);

	/**
	 * Written by callEnrollService after each caught failure and kept across calls; the next
	 * enroll attempt reads it to choose a transport with no proxy.
	 */
	public Exception lastException;

	private ErrorListener listener;

	// Connection.
	private ArrayList endpoints;
	/**
	 * Total attempts per call, counting retries; the default of 1 means one try unless the enroll
	 * error handling raises the limit.
	 */
	private int retryLimit;
	/**
	 * Index into endpoints of the URL in use; -1 means no list has been parsed yet.
	 */
	private int currentIndex;
	private int timeout;
	private ArrayList certificateChain;
	private BitSet certificationSets;

	public StsClient() {
		timeout = 30 * 1000; // 30 sec
		retryLimit = 1;
		currentIndex = -1;
	}

	public StsClient(ErrorListener listener) {
		this();
		this.listener = listener;
	}

	public StsClient(ErrorListener listener, String endpoints)
			throws InitializationException {
		this(listener);
		setEndpoints(endpoints);
		// One attempt per parsed endpoint, so a failing call can rotate once through the whole
		// list; setEndpoints alone does not change this limit.
		this.retryLimit = (this.endpoints.size() * 1);
	}

	private String currentEndpoint() {
		return currentIndex == -1 ? null : (String) endpoints.get(currentIndex);
	}

	/**
	 * Protocol must be http(s)://[host]...
	 * 
	 * @param endpointList
	 * @return ArrayList
	 * @throws InitializationException
	 */
	private static ArrayList parseEndpoints(String endpointList)
			throws InitializationException {

		final String endpointPattern = "^(http(s)?:\\/\\/).+$";

		// Null or empty.
		if (endpointList == null || endpointList.trim().length() == 0) {
			throw new InitializationException(
					1003,
					"No sts server endpoints defined.");
		}

		// split endpoints.
		String[] arrAux = endpointList.split(";");
		ArrayList list = new ArrayList(arrAux.length);

		for (int i = 0; i < arrAux.length; i++) {
			if (arrAux[i].matches(endpointPattern)) {
				list.add(arrAux[i]);
			}
		}
		if (list.size() == 0) {
			throw new InitializationException(
					1003,
					"No valid enroll server endpoints found.");
		}
		return list;
	}

	/**
	 * Wraps around with modulo, so with three endpoints index 2 advances to 0.
	 */
	private void advanceEndpoint() {
		currentIndex = (currentIndex + 1) % endpoints.size();
	}

	public int setEndpoints(String endpointList)
			throws InitializationException {

		endpoints = parseEndpoints(endpointList);
		// Every new list starts again from its first endpoint.
		currentIndex = 0;
		return endpoints.size();
	}

	public Properties enroll(List certificateChain, BitSet certificationSets,
			Properties properties) throws ConnectionTimeoutException {

		// The list must actually be an ArrayList because of this cast; the chain and the
		// certification sets are stored for callEnrollService to use on each attempt.
		this.certificateChain = (ArrayList) certificateChain;
		this.certificationSets = certificationSets;

		ParameterList parameterList = ParameterList
				.fromProperties(properties);

		List requestHeaders = new ArrayList();

		requestHeaders.add(new HeaderProperty(
				"Connection", "keep-alive"));

		return ReturnVariableList.toProperties(callEnrollService(
				parameterList, requestHeaders));
	}

	public Properties syncTime(Properties properties)
			throws ConnectionTimeoutException {
		// No extra headers are passed, so the transport call without headers is used.
		return ReturnVariable.toProperties(callSyncTimeService(
				NameValuePair.fromProperties(properties), null));
	}

	/*
	 * ===============================================================
	 * 
	 * 
	 * Enroll
	 * 
	 * 
	 * ===============================================================
	 */

	public ReturnVariableList callEnrollService(
			ParameterList parameterList, List requestHeaders)
			throws ConnectionTimeoutException {

		// 110 is the ksoap2 version constant for SOAP 1.1; the envelope and request are built once
		// and resent unchanged on every attempt.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				110);
		soapEnvelope.dotNet = true;
		soapEnvelope.setAddAdornments(false);
		soapEnvelope.implicitTypes = true;
		SoapObject request = new SoapObject(
				"http://service.bank.example",
				"enroll");

		request.addProperty("parametroSTS",
				parameterList);

		soapEnvelope.setOutputSoapObject(request);

		logger.debug("About to call enroll service...");

		int attempt = 0;
		// Local copy of retryLimit, because socket errors may raise it for this call alone.
		int limit = retryLimit;

		while (attempt < limit) {
			attempt++;

			String currentURL = currentEndpoint();
			logger.debug("Try [" + attempt + "/" + limit
					+ "]: Service URL: [" + currentURL + "]");

			// SocketTimeoutException is not a subclass of SocketException, so both are checked;
			// after either one, the next attempt connects with Proxy.NO_PROXY.
			HttpTransportSE transport = (lastException != null && (lastException instanceof SocketException || lastException instanceof SocketTimeoutException)) ? new HttpTransportSE(
					Proxy.NO_PROXY, currentURL, timeout) : new HttpTransportSE(
					currentURL, timeout);

			transport.debug = true;

			try {

				// Configurar comprobador de hostname.
				HttpsURLConnection
						.setDefaultHostnameVerifier(new CertificateHostnameVerifier(
								certificationSets));
				SslSocketFactoryBuilder sslSocketFactoryBuilder = new SslSocketFactoryBuilder(
						certificationSets);

				// Cargar certificados
				sslSocketFactoryBuilder.loadCertificates(certificateChain);

				HttpsURLConnection
						.setDefaultSSLSocketFactory(sslSocketFactoryBuilder
								.createSocketFactory());

				if (requestHeaders != null) {
					transport.call(
							"http://service.bank.example/enroll",
							soapEnvelope, requestHeaders);
				} else {
					transport.call(
							"http://service.bank.example/enroll",
							soapEnvelope);
				}

				Object response = soapEnvelope.bodyIn;

				// A SOAP fault uses up an attempt but does not advance the endpoint or set
				// lastException, so the next try hits the same URL; if every attempt faults, the
				// loop ends at the final 3122/19 throw.
				if (response instanceof SoapFault) {

					SoapFault errorResponse = (SoapFault) response;
					AuthException ex = new AuthException(
							3141,
							"Received SoapFault (" + errorResponse.faultcode
									+ "). Cause: " + errorResponse.faultstring);
					// listener notification.
					if (listener != null) {
						listener.onError(ex);
					}
					continue;
				}

				SoapObject resp = (SoapObject) response;

				if (resp.getPropertyCount() > 0) {

					// Assign tokenInfo value
					SoapObject ti = (SoapObject) resp.getProperty(0);
					// Only the first property of the response body is wrapped as the result.
					return new ReturnVariableList(ti);
				}
				logger.error("No info received");

				// Thrown inside the try, so an empty response goes through the same catch handling
				// as a transport failure.
				throw new AuthException(
						3142,
						"Received valid STS response but did not contains data.");
			}

			catch (Exception ex) {

				lastException = ex;
				String message;

				// Failures are classified only on the last allowed attempt; earlier ones are
				// logged, the endpoint advances and the loop retries.
				if (attempt >= limit) {
					// listener notification.
					if (listener != null) {
						// With a listener set, the final error is reported to it and null is
						// returned instead of throwing a classified exception.
						listener.onError(ex);
						return null;
					}

					message = "Retry limit reached trying connection. Last error: "
							+ ex;
					// SocketTimeoutException extends InterruptedIOException, so it is tested
					// inside this branch, before the generic IOException check below could match
					// it.
					if (ex instanceof InterruptedIOException) {
						if (ex instanceof SocketTimeoutException) {
							// From attempt 2 on, the timeout is thrown.
							if (attempt >= 2) {

								throw new ConnectionTimeoutException(
										3122,
										8,
										message, ex);
							}

							// Reconection in progress...
							logger.error("Error connecting to service [" + ex
									+ "]. Retrying...");
							// With the default limit of 1, a first-attempt timeout grants exactly
							// one more try, against the same endpoint and without a proxy; e.g. a
							// timeout at attempt 1/1 leads to attempt 2/2, and a second timeout
							// throws 3122/8.
							limit = 2;
							continue;
						}
						// Others Interruption.
						throw new ConnectionTimeoutException(
								3122,
								9,
								message, ex);
					}

					// Same one-extra-try rule as for timeouts; from attempt 2 on the error is
					// classified by its message text.
					if (ex instanceof SocketException) {
						if (attempt >= 2) {
							// Last Attempt.
							if (ex.getMessage() != null) {

								if (ex.getMessage().matches(
										"(?i).*connection reset by peer.*")) {
									throw new ConnectionTimeoutException(
											3122,
											10,
											message, ex);
								}

								if (ex.getMessage().matches(
										"(?i).*socket closed.*")) {
									throw new ConnectionTimeoutException(
											3122,
											11,
											message, ex);
								}
							}

							throw new ConnectionTimeoutException(
									3122,
									12,
									message, ex);
						}

						// Reconection in progress...
						logger.error("Error connecting to service [" + ex
								+ "]. Retrying...");
						limit = 2;
						continue;

					}

					// UnknownHostException and SSLException are IOException subclasses, so they
					// must be tested before the IOException branch to keep their own codes.
					if (ex instanceof UnknownHostException) {
						throw new ConnectionTimeoutException(
								3122,
								13,
								message, ex);
					}

					// Within SSLException the two specific subclasses are tested first, and
					// anything else gets 3126/6.
					if (ex instanceof SSLException) {
						if (ex instanceof SSLHandshakeException) {
							throw new ConnectionTimeoutException(
									3126,
									5,
									message, ex);
						}

						if (ex instanceof SSLPeerUnverifiedException) {
							throw new ConnectionTimeoutException(
									3124,
									2,
									message, ex);
						}

						throw new ConnectionTimeoutException(
								3126,
								6,
								message, ex);
					}

					if (ex instanceof IOException) {

						// A hostname-verification failure that arrives as a plain IOException is
						// recognised only by its message text and gets code 3125 with no subcode.
						if (ex.getMessage() != null
								&& ex.getMessage().matches(
										".*Hostname '.*' was not verified.*")) {
							throw new ConnectionTimeoutException(
									3125,
									message, ex);
						}

						throw new ConnectionTimeoutException(
								3122,
								14,
								message, ex);
					}

					if (ex instanceof XmlPullParserException) {

						XmlPullParserException subEx = (XmlPullParserException) ex;
						message = message
								+ ". Invalid XML message. Line: "
								+ subEx.getLineNumber() + ". Column: "
								+ subEx.getColumnNumber();
						throw new ConnectionTimeoutException(
								3113,
								8,
								message, ex);
					}

					// These four types all extend GeneralSecurityException, so they are tested
					// before the generic 3126/9 branch.
					if (ex instanceof CertificateException) {
						throw new ConnectionTimeoutException(
								3121,
								1,
								message, ex);
					}

					if (ex instanceof KeyStoreException) {
						throw new ConnectionTimeoutException(
								3121,
								2,
								message, ex);
					}

					if (ex instanceof KeyManagementException) {
						throw new ConnectionTimeoutException(
								3126,
								7,
								message, ex);
					}

					if (ex instanceof NoSuchAlgorithmException) {

						throw new ConnectionTimeoutException(
								3126,
								8,
								message, ex);
					}

					if (ex instanceof GeneralSecurityException) {
						throw new ConnectionTimeoutException(
								3126,
								9,
								message, ex);
					}

					if (ex instanceof RuntimeException) {

						if (ex instanceof SecurityException) {
							throw new ConnectionTimeoutException(
									3126,
									10,
									message, ex);
						}

						// Certificate problems wrapped in a RuntimeException are recognised by
						// their direct cause; deeper nesting falls through to 3122/17.
						if (ex.getCause() != null) {
							if (ex.getCause() instanceof SSLPeerUnverifiedException) {
								throw new ConnectionTimeoutException(
										3124,
										2,
										message, ex);
							}

							if (ex.getCause() instanceof CertificateExpiredException) {
								throw new ConnectionTimeoutException(
										3123,
										2,
										message, ex);
							}

							if (ex.getCause() instanceof CertificateNotYetValidException) {
								throw new ConnectionTimeoutException(
										3123,
										4,
										message, ex);
							}

							if (ex.getCause() instanceof ParseException) {
								throw new ConnectionTimeoutException(
										3125,
										message, ex);
							}
						}

						// OTHERS RUNTIME EXCEPTIONS
						throw new ConnectionTimeoutException(
								3122,
								17,
								message, ex);
					}

					// An exception already of this type passes through unchanged instead of being
					// wrapped again.
					if (ex instanceof ConnectionTimeoutException) {
						throw (ConnectionTimeoutException) ex;
					}

					throw new ConnectionTimeoutException(
							3122,
							18,
							message, ex);
				}

				logger.error("Error connecting to service [" + ex
						+ "]. Retrying...");
				// After a non-final failure the next attempt moves to the next endpoint, wrapping
				// to the first.
				advanceEndpoint();

			}
		}

		// Reached only when the loop ends without returning or throwing, such as when every
		// attempt received a SOAP fault.
		throw new ConnectionTimeoutException(
				3122,
				19,
				"Uncaught exception.");

	}

	/*
	 * ===============================================================
	 * 
	 * 
	 * Synchronize Time
	 * 
	 * 
	 * ===============================================================
	 */

	public ReturnVariable[] callSyncTimeService(
			NameValuePair[] tokenArray, List requestHeaders)
			throws ConnectionTimeoutException {

		// Unlike enroll, this path sets no hostname verifier or socket factory and does not change
		// proxy use after errors; it also leaves lastException untouched.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				110);
		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes = true;

		SoapObject request = new SoapObject(
				"http://servicio.bank.example/", "syncTime");

		// Each pair is added under the same element name "arg0", in array order.
		for (int i = 0; i < tokenArray.length; i++) {
			request.addProperty("arg0", tokenArray[i]);
		}

		soapEnvelope.setOutputSoapObject(request);

		logger.debug("About to call syncTime service...");

		int i = 0;
		while (i < retryLimit) {
			i++;
			// Update ws URL.
			String currentURL = currentEndpoint();
			logger.debug("Try [" + i + "/" + retryLimit + "]: Service URL: ["
					+ currentURL + "]");
			HttpTransportSE transport = new HttpTransportSE(
					currentURL, timeout);

			try {

				if (requestHeaders != null) {
					transport.call(
							"http://servicio.bank.example/syncTime",
							soapEnvelope, requestHeaders);
				} else {
					transport.call("http://servicio.bank.example/syncTime",
									soapEnvelope);
				}

				Object response = soapEnvelope.bodyIn;

				if (response instanceof SoapFault) {
					SoapFault ex = (SoapFault) response;
					Exception e = new Exception(ex.faultstring);
					// listener notification.
					if (listener != null) {
						listener.onError(e);
					}
					// A fault uses up an attempt without advancing the endpoint.
					continue;
				}

				SoapObject resp = (SoapObject) response;

				if (resp.getPropertyCount() > 0) {

					return ReturnVariable.parseArray(resp);

				}
				// An empty response is only logged; the loop then retries against the same
				// endpoint, because no exception was raised.
				logger.error("No info received");

			}

			catch (Exception ex) {
				// There is no classification here: any final failure becomes 3202, or null when a
				// listener is set.
				if (i >= retryLimit) {
					// listener notification.
					if (listener != null) {
						listener.onError(ex);
						return null;
					}
					throw new ConnectionTimeoutException(
							3202,
							"Retry limit reached trying connection. Last error: "
									+ ex, ex);
				}
				logger.error("Error connecting to service [" + ex
						+ "]. Retrying...");
				advanceEndpoint();

			}

		}

		// Reached when every attempt ended in a fault or an empty response.
		throw new ConnectionTimeoutException(
				3202,
				"Uncaught exception.");

	}

}
