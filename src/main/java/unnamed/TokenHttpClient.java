package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.zenbetra.vinaccess.vintoken.sdk.CertificateHostnameVerifier;
import com.zenbetra.vinaccess.vintoken.sdk.CertificationSet;
import com.zenbetra.vinaccess.vintoken.sdk.SslSocketFactoryBuilder;
import com.zenbetra.vinaccess.vintoken.sdk.exception.CodedException;

public class TokenHttpClient {

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TokenHttpClient.class);

	private URL url;

	private String clientId;

	private BitSet trustFlags;

	public TokenHttpClient(final String url, final String clientId, SslTrustMode trustMode)
			throws MalformedURLException {
		this.url = new URL(url);
		this.clientId = clientId;
		if (trustMode.equals(SslTrustMode.TRUST_ALL_SERVERS)) {
			trustFlags = new BitSet(CertificationSet.SET_COUNT);
		}
	}

	/**
	 * Generates a random nonce of the given number of bytes, Base64 encoded.
	 * 
	 * @return The generated nonce
	 */
	private static String generateNonce(final int lengthKey) {
		final byte[] securedKeyBytes = new byte[lengthKey];
		SecureRandom sr = null;
		try {
			sr = SecureRandom.getInstance("SHA1PRNG");
		} catch (final NoSuchAlgorithmException e) {
			sr = new SecureRandom();
		}
		sr.nextBytes(securedKeyBytes);
		return Base64Codec.encodeToString(securedKeyBytes);
	}

	/**
	 * Obtains the body of the response. Returns null if the response code is
	 * different to 200 (OK)
	 * 
	 * @param response
	 *            Response
	 * @return The content of the body
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private static String readResponseBody(final HttpResponse response)
			throws IllegalStateException, IOException {
		if (response.getStatusLine().getStatusCode() == 200) {
			final HttpEntity entity = response.getEntity();
			final InputStreamReader isr = new InputStreamReader(entity.getContent());
			final BufferedReader br = new BufferedReader(isr);
			final StringBuffer strBuffer = new StringBuffer();
			String line = br.readLine();
			while (line != null) {
				strBuffer.append(line);
				line = br.readLine();
			}

			return strBuffer.toString();
		} else {
			return null;
		}
	}

	/**
	 * Decrypts the value of param1 in the response body and splits it into
	 * its first two '#' separated parts.
	 * 
	 * @param responseBody
	 *            The body of the response
	 * @return The two parts, or null if the body is malformed
	 * @throws CodedException
	 */
	private static String[] parseParamResponse(final String responseBody) throws CodedException {
		String[] responseParams = null;

		final String paramName = "param1";
		if (responseBody.contains(paramName)) {
			final String valueParam = responseBody.substring(responseBody.indexOf("=") + 1).trim();
			final byte[] decryptedResponseBody = CipherUtils.decryptWithPublicKey(
					Base64Codec.decodeToBytes(valueParam), "RSA/ECB/PKCS1Padding");

			final String decryptedBody = new String(decryptedResponseBody);
			if (decryptedBody.contains("#")) {
				responseParams = Arrays.copyOf(decryptedBody.split("#"), 2);
			} else {
				LOG.warn("Malformed response. The response does not contain the separator (#) char");
			}
		} else {
			LOG.warn(MessageFormat.format(
					"Malformed response. The body does not contain the name {0}", paramName));
		}

		return responseParams;
	}

	/**
	 * Builds the default params (param1) for every request.
	 * 
	 * @return The entity with the request params
	 * @throws UnsupportedEncodingException
	 * @throws CodedException
	 */
	private UrlEncodedFormEntity buildRequestEntity() throws UnsupportedEncodingException,
			CodedException {
		final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		final String nonce = generateNonce(32);

		final String concatParam1 = SdkUtils.joinWithHash("1.0",
				"ExampleBankSoftwareToken", clientId, nonce);

		final byte[] encryptedParam1 = CipherUtils.encryptWithPublicKey(
				concatParam1.getBytes(), "RSA/ECB/PKCS1Padding");

		final String encodedParam1 = Base64Codec.encodeToString(encryptedParam1);
		nameValuePairs.add(new BasicNameValuePair("param1", encodedParam1));

		return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
	}

	/**
	 * Fetches the tokens from the server. The connection timeout for this
	 * operation is 20 seconds
	 * 
	 * @return The tokens o null if something went wrong
	 * @throws IOException
	 * @throws CodedException
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 */
	public String[] fetchTokens() throws IOException, CodedException,
			ConnectTimeoutException, SocketTimeoutException {
		try {

			// Setting the timeout for the operation
			final BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);

			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			// Building the connection
			final UrlEncodedFormEntity entity = buildRequestEntity();

			// Building the HTTP connection
			final HttpPost httpPost = new HttpPost(url.toString());
			httpPost.setEntity(entity);

			HttpsURLConnection.setDefaultHostnameVerifier(new CertificateHostnameVerifier(trustFlags));

			// Obtaining the default SSLSocketFactory
			final SslSocketFactoryBuilder trustFactory = new SslSocketFactoryBuilder(trustFlags);
			trustFactory.loadCertificates(null);
			final SSLSocketFactory socketFactory = trustFactory.createSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);

			final DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);

			final HttpResponse response = defaultHttpClient.execute(httpPost);

			String[] params = null;

			// Retrieving the request body (null unless the response is 200 or
			// OK).
			final String responseBody = readResponseBody(response);
			params = parseParamResponse(responseBody);

			return params;

		} catch (Exception e) {
			LOG.warn(e.getMessage());
		}

		return null;
	}

}
