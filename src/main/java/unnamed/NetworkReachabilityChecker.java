/*
 * Decides whether a server URL is reachable from an Android device: isReachable first asks the
 * system ConnectivityManager for the active network, and only when it is connected does
 * checkServer open an HTTP or HTTPS connection and read the status code. HTTPS connections get a
 * socket factory and a hostname verifier built from one fresh trust-flag BitSet shared by both.
 * Failures during the check become ConnectionException instances whose code and subcode name the
 * kind of failure, so callers see true, false when there is no connected network, or an exception.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.ParseException;
import java.util.BitSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

import com.zenbetra.vinaccess.vintoken.sdk.CertificateHostnameVerifier;
import com.zenbetra.vinaccess.vintoken.sdk.CertificationSet;
import com.zenbetra.vinaccess.vintoken.sdk.SslSocketFactoryBuilder;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;

public class NetworkReachabilityChecker implements ReachabilityChecker {

	/**
	 * Logger object
	 */
	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(NetworkReachabilityChecker.class);

	/**
	 * Android Context
	 */
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Android Context
	 */
	public NetworkReachabilityChecker(Context context) {
		this.context = context;
	}

	/**
	 * Checks if the url is https or not
	 * 
	 * @param url
	 *            The url to retrieve
	 * @return true is https false if it is not
	 * @throws ConnectionException
	 */
	private boolean isHttpsUrl(final String url) throws ConnectionException {
		// The scheme is compared case-sensitively, exactly as written in the URL; a string URI
		// cannot parse is reported as code 3113 subcode 1, the same pair used for a malformed URL
		// below.
		boolean isHttpsUrl = false;
		try {
			isHttpsUrl = "https".equals(new URI(url).getScheme());
		} catch (URISyntaxException e) {
			throw new ConnectionException(3113, 1, e.getMessage(), e);
		}
		return isHttpsUrl;
	}

	/**
	 * Check to the server
	 * 
	 * @param url
	 *            The url to check
	 * @throws ConnectionException
	 */
	private boolean checkServer(String url) throws ConnectionException {
		HttpURLConnection httpUrlConnection = null;
		// Called outside the try, so its ConnectionException skips the catch blocks below and
		// reaches the caller unchanged.
		boolean isHttpsUrl = isHttpsUrl(url);
		try {
			URL urlObject = new URL(url);
			if (isHttpsUrl) {

				// All bits start clear; this same instance goes to both the socket factory builder
				// and the hostname verifier.
				final BitSet trustFlags = new BitSet(CertificationSet.SET_COUNT);

				SslSocketFactoryBuilder trustFactory = new SslSocketFactoryBuilder(
						trustFlags);

				final SSLSocketFactory socketFactory = trustFactory.createSocketFactory();
				final HostnameVerifier hostnameVerifier = new CertificateHostnameVerifier(trustFlags);

				// Setting the Hostname verifier and SSLSocketFactory on this connection
				final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlObject.openConnection();
				httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
				httpsUrlConnection.setSSLSocketFactory(socketFactory);
				httpUrlConnection = httpsUrlConnection;
			} else {
				httpUrlConnection = (HttpURLConnection) urlObject.openConnection();
			}
			// Both connect and read wait at most 20000 ms; expiry raises SocketTimeoutException,
			// reported as 3122/1.
			httpUrlConnection.setConnectTimeout(20000);
			httpUrlConnection.setReadTimeout(20000);
			httpUrlConnection.connect();
			final int statusCode = httpUrlConnection.getResponseCode();
			// Only 2xx and 3xx count as reachable; for example a 404 throws code 3122 with subcode
			// 1404, the status plus 1000.
			if (!(statusCode >= 200 && statusCode < 400)) {
				throw new ConnectionException(3122, statusCode + 1000,
						"Unreachable server: (Response Code: " + statusCode + ")");
			}

		} catch (MalformedURLException e) {
			throw new ConnectionException(3113, 1,
					"Malformed url. No legal protocol founded in endpoint: " + url);
		} catch (NoSuchAlgorithmException e) {
			// These security subclasses are caught before GeneralSecurityException so each keeps
			// its own subcode.
			throw new ConnectionException(3126, 1, "TLS Error. " + e, e);
		} catch (KeyManagementException e) {
			throw new ConnectionException(3126, 2,
					"Error initiating SSL Context. " + e, e);
		} catch (GeneralSecurityException e) {
			throw new ConnectionException(3126, 3, "Security error. " + e, e);
		} catch (SSLException e) {
			throw new ConnectionException(3126, 4, "SSL error. " + e, e);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is caught before its superclass InterruptedIOException, so
			// timeouts get subcode 1 and other interrupted I/O gets subcode 2.
			throw new ConnectionException(3122, 1,
					"Timeout reading or accepting socket. " + e, e);
		} catch (InterruptedIOException e) {
			throw new ConnectionException(3122, 2,
					"Error reading or accepting socket. " + e, e);
		} catch (SocketException e) {
			// The message text picks the subcode: "connection reset by peer" gives 3 and "socket
			// closed" gives 4, both matched case-insensitively anywhere in the message; a null or
			// other message gives 5.
			if (e.getMessage() != null
					&& e.getMessage().matches(
							"(?i).*connection reset by peer.*")) {
				throw new ConnectionException(3122, 3, e.toString(), e);
			} else if (e.getMessage() != null
					&& e.getMessage().matches(
							"(?i).*socket closed.*")) {
				throw new ConnectionException(3122, 4, e.toString(), e);
			} else {
				throw new ConnectionException(3122, 5,
						"Error creating or accessing socket. " + e, e);
			}
		} catch (UnknownHostException e) {
			throw new ConnectionException(3122, 6,
					"Unable to resolve host [" + url
							+ "]: No address associated with hostname", e);
		} catch (IOException e) {
			throw new ConnectionException(3122, 7, "Error connecting to the server. ["
							+ url + "]. " + e, e);
		} catch (RuntimeException e) {
			// Runtime exceptions are classified only by their direct cause: an unverified peer
			// gives 3124/1, an expired certificate 3123/1, a not-yet-valid one 3123/3, a
			// ParseException 3125 with no subcode, and anything else 3122/15.
			if (e.getCause() != null
					&& e.getCause() instanceof SSLPeerUnverifiedException) {
				throw new ConnectionException(3124, 1, e.toString(), e);
			} else if (e.getCause() != null
					&& e.getCause() instanceof CertificateExpiredException) {
				throw new ConnectionException(3123, 1, e.toString(), e);

			} else if (e.getCause() != null
					&& e.getCause() instanceof CertificateNotYetValidException) {
				throw new ConnectionException(3123, 3, e.toString(), e);
			} else if (e.getCause() != null
					&& e.getCause() instanceof ParseException) {
				throw new ConnectionException(3125, e.toString(), e);
			} else {
				throw new ConnectionException(3122, 15, e.toString(), e);
			}
		} catch (ConnectionException e) {
			// Rethrows the bad-status error unchanged, so the generic handler below does not
			// rewrap it as 3122/16.
			throw e;
		} catch (Exception e) {
			throw new ConnectionException(3122, 16, e.toString(), e);
		} finally {
			// Runs after success and after every throw; the connection is still null if the
			// failure came before openConnection returned.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		// Reached only for a 2xx or 3xx status, so this method never returns false.
		return true;
	}

	/**
	 * Checks if the server is reachable or not
	 * 
	 * @param url
	 *            The url to check
	 * @return true if the server is reachable false if the server is not
	 *         reachable
	 * @throws ConnectionException
	 */
	@Override
	public boolean isReachable(final String url) throws ConnectionException {
		boolean isReachable = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which is treated as no connection.
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// No request is made unless a network is connected; checkServer exceptions propagate to
		// the caller.
		if (networkInfo == null) {
			LOG.info("Invalid NetworkInfo object. Assuming no connection.");
		} else if (networkInfo.isConnected()) {
			isReachable = checkServer(url);
		}
		return isReachable;
	}

}
