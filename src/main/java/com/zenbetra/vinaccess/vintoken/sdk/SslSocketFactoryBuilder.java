package com.zenbetra.vinaccess.vintoken.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Base64Codec;

/**
 * This Class is responsible of creating (Customized) SSL Socket Factories used for the HTTPs Standard Authentication Method.
 * 
 *
 */
public class SslSocketFactoryBuilder {

	/**
	 * The Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SslSocketFactoryBuilder.class);

	/**
	 * the trust managers used for creating the SSL socket factory.
	 */
	private TrustManager trustManagers[];
	/**
	 * Options chosen by the Client Developer that specify of the level of Certificate Verifications.
	 */
	private BitSet options;

	/**
	 * The ssl context used for creating the SSL socket factory.
	 */
	private SSLContext sslContext;

	/**
	 * Trusted certificates keyed by serial number, used when the certificate verification option is enabled.
	 */
	private Hashtable certificatesBySerial;

	/**
	 * Creates an instance of the Socket factory builder.
	 * 
	 * @param optionSet
	 * @throws NoSuchAlgorithmException
	 */
	public SslSocketFactoryBuilder(BitSet optionSet) throws NoSuchAlgorithmException {
		this.options = optionSet;
		// Each builder gets its own TLS context. createSocketFactory initialises it again on every
		// call.
		this.sslContext = SSLContext.getInstance("TLS");
	}

	/**
	 * Helper method that converts a Base64 encoded certificate to an {@link X509Certificate} instance
	 * 
	 * @param base64Cert
	 *            the base64 to encode.
	 * @return the resulting {@link X509Certificate}instance
	 * @throws CertificateException
	 */
	private X509Certificate decodeCertificate(String base64Cert) throws CertificateException {
		byte[] certBytes;
		try {
			// The decoding error is wrapped so that callers only handle CertificateException.
			certBytes = Base64Codec.decodeToBytes(base64Cert);
			CertificateFactory cf;
			cf = CertificateFactory.getInstance("X509");
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
		} catch (IllegalArgumentException e) {
			throw new CertificateException(e);
		}

	}

	/**
	 * Creates a SSL Socket Factory
	 * 
	 * @return the SSL Socket Factory created
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public SSLSocketFactory createSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// Bit 1: Certificates Verification is on
		if (this.options.get(1)) {

			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				// A KeyStore must be loaded before setEntry. Loading from null creates it empty.
				trustStore.load(null, null); // Creates an empty Keystore
			} catch (IOException e1) {
				throw new KeyStoreException(e1);

			}

			// Only loadCertificates fills this table, so with bit 1 set it must run first.
			// Hashtable order is unspecified, so alias numbers do not follow list order.
			Enumeration it = this.certificatesBySerial.keys();
			int nC = 1;
			while (it.hasMoreElements()) {
				BigInteger serial = (BigInteger) it.nextElement();
				X509Certificate cert = (X509Certificate) this.certificatesBySerial.get(serial);

				try {
					KeyStore.TrustedCertificateEntry certEntry = new KeyStore.TrustedCertificateEntry(cert);
					// nC advances even when an entry fails, which keeps aliases unique. A failed
					// entry is only logged and skipped.
					trustStore.setEntry("Cert" + nC, certEntry, null);
					LOG.info("Certificate added to KeyStore");
				} catch (KeyStoreException e) {
					LOG.warn("Was unable to set The Certificate into KeyStore");
				}
				nC++;
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Only the loaded certificates are trusted; the platform's default anchors are not
			// included.
			tmf.init(trustStore);
			this.trustManagers = tmf.getTrustManagers();
		}
		// No custom certificates: the platform's default trust store is used
		else {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust anchors.
			tmf.init((KeyStore) null);
			this.trustManagers = tmf.getTrustManagers();
		}
		// Passing null key managers means no client certificate is offered.
		this.sslContext.init(null, this.trustManagers, new SecureRandom());
		return this.sslContext.getSocketFactory();
	}

	/**
	 * With bit 1 clear, the list is ignored and nothing is decoded.
	 */
	public void loadCertificates(ArrayList certificatesList) throws CertificateException {
		// Bit 1: Certificates Verification is on
		if (this.options.get(1)) {
			if (certificatesList == null || certificatesList.isEmpty()) {
				throw new CertificateException("Null or invalid (Set of) Certificate(s)");
			}
			// Each call replaces the previous set. Certificates with the same serial number
			// collide, and the last one wins.
			this.certificatesBySerial = new Hashtable();
			for (int i = 0; i < certificatesList.size(); i++) {
				String certENC = (String) certificatesList.get(i);
				try {
					X509Certificate x509Cert = decodeCertificate(certENC);
					this.certificatesBySerial.put(x509Cert.getSerialNumber(), x509Cert);
				} catch (CertificateException e) {
					// The number is 1-based, so the third entry is reported as 3. The decoding
					// cause is not attached.
					throw new CertificateException(String.format("The Certificate number %1$d couldnot be converted from Base64.", i + 1));
				}
			}
		}
	}

}
