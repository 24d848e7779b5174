/*
 * Builds, per host, a TLS socket factory whose trust manager first runs the platform's default
 * validation and then requires some certificate in the chain to carry a public-key hash listed for
 * that host. findPins picks the host's pins from the map, and createSocketFactory returns null
 * when there are none so the caller uses its default factory.
 */
package app.net.ssl.trust;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.crypto.HexDigest;
import app.log2.Logger;

/**
 * Pins hosts to the SHA-256 of their certificates' public keys, given as hexadecimal strings per
 * host name ("*.domain" matches any subdomain). The chain must also pass the system's validation.
 * A host without pins gets the default factory (null).
 */
public class ConfigSocketFactoryProvider implements BasicHttpClient.SocketFactoryProvider
{
	private Map<String, String[]> pins;
	private Logger logger;
	private boolean debugEnabled;

	public ConfigSocketFactoryProvider(Map<String, String[]> pins, Logger logger, boolean debugEnabled)
	{
		this.pins = pins;
		this.logger = logger;
		this.debugEnabled = debugEnabled;
	}

	private String[] findPins(String host)
	{
		// Every entry is checked, so when several keys match, such as an exact name and a
		// wildcard, the last one in the map's iteration order wins.
		String[] found = null;
		if (pins != null && host != null)
		{
			for (Map.Entry<String, String[]> entry : pins.entrySet())
			{
				String key = entry.getKey();
				// Wildcard example: key "*.example.com" leaves ".example.com", which matches
				// "api.example.com" but not "example.com" itself, because the leading dot is kept.
				if (key != null && (key.equalsIgnoreCase(host)
					|| (key.startsWith("*.") && host.toLowerCase(Locale.US).endsWith(key.substring(1).toLowerCase(Locale.US)))))
				{
					found = entry.getValue();
				}
			}
		}
		return found;
	}

	@Override
	public SSLSocketFactory createSocketFactory(final String host) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
	{
		final String[] hostPins = findPins(host);
		if (hostPins == null)
		{
			return null;
		}

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trusted roots.
		tmf.init((KeyStore) null);
		final X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];

		X509TrustManager pinning = new X509TrustManager()
		{
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
				system.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
				system.checkServerTrusted(chain, authType);
				// Any certificate in the chain may match, whether leaf, intermediate or root; with
				// an empty pin array no certificate can match, so the check always throws.
				for (X509Certificate cert : chain)
				{
					// SHA-256 of the encoded public key, compared ignoring case so pins written in
					// upper- or lower-case hex both match.
					String hash = HexDigest.toHex(HexDigest.sha256(cert.getPublicKey().getEncoded()));
					for (String pin : hostPins)
					{
						if (hash.equalsIgnoreCase(pin))
						{
							return;
						}
					}
				}
				if (debugEnabled && logger != null)
				{
					logger.log("ConfigSocketFactoryProvider", "No pinned key for host: " + host);
				}
				throw new CertificateException("Certificate pinning failure for " + host);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers()
			{
				return system.getAcceptedIssuers();
			}
		};

		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers, so no client certificate is offered; the null random source lets the
		// context use its default.
		context.init(null, new TrustManager[] { pinning }, null);
		return context.getSocketFactory();
	}
}
