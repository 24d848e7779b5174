/*
 * Supplies TLS socket factories whose trust manager runs no checks, and a host-name verifier that
 * returns true for every host name.
 */
package app.net.ssl.trust;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factories that accept any server certificate, and a verifier that accepts any host name.
 */
public class TrustAllProvider implements BasicHttpClient.SocketFactoryProvider
{
	/**
	 * One instance shared by every factory built here; both checks return without throwing, and it
	 * reports no accepted issuers.
	 */
	private static final X509TrustManager TRUST_ALL = new X509TrustManager()
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	};

	/**
	 * Each call returns a new verifier object.
	 */
	public static HostnameVerifier getAllowAllHostnameVerifier()
	{
		return new HostnameVerifier()
		{
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				return true;
			}
		};
	}

	@Override
	public SSLSocketFactory createSocketFactory(String host) throws NoSuchAlgorithmException, KeyManagementException
	{
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { TRUST_ALL }, null);
		return context.getSocketFactory();
	}
}
