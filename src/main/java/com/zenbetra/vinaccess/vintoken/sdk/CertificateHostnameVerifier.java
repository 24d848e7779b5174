package com.zenbetra.vinaccess.vintoken.sdk;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.BitSet;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks a given host's identity (via HTTPS or raw SSL/TLS) against the peer's {@link X509Certificate}s.
 * 
 *
 */
public class CertificateHostnameVerifier implements HostnameVerifier {

	// SSL/TLS Connection Attributes
	private BitSet flags;
	/**
	 * Not written by verify, which keeps each session's chain in a local variable so that
	 * concurrent calls do not share certificates.
	 */
	private X509Certificate[] peerCertificates;

	/**
	 * Creates a new instance of the CertificateHostnameVerifier class. These instances verify the hostname and the
	 * certificate validity period.
	 * 
	 * @param flags
	 *            the flags that will be used to perform the Certificate Validation.
	 */
	public CertificateHostnameVerifier(BitSet flags) {
		this.flags = flags;
		this.peerCertificates = null;
	}

	/**
	 * Gets all the relevant information of the given certificate.
	 * 
	 * @param cert
	 *            the certificate that is being listed.
	 * @return the certificate information formated as a string value.
	 */
	public static String describeCertificate(X509Certificate cert) {
		StringBuffer buffer = new StringBuffer();

		buffer.append("====Certificate " + cert.getSerialNumber() + " :====\n");

		buffer.append("-Public Key-\n" + cert.getPublicKey() + "\n");
		String subjectDn = cert.getSubjectX500Principal().getName();
		buffer.append("-Subject DN-\n" + subjectDn + "\n");
		// Only CN is read here, and it prints as "null" when the subject has no CN.
		Properties commonNameProperty = parseDn(subjectDn);
		buffer.append("-Common Name-\n" + commonNameProperty.getProperty("CN") + "\n");

		buffer.append("-Signature Algorithm-\n" + cert.getSigAlgName() + "\n");

		buffer.append("-Valid from-\n" + cert.getNotBefore() + "\n");
		buffer.append("-Valid until-\n" + cert.getNotAfter() + "\n");
		buffer.append("-Issuer-\n" + cert.getIssuerDN() + "\n");

		return buffer.toString();
	}

	/**
	 * Helper method that builds a new Properties object and parses all the keys and values from the values in the given distinguished name.
	 * 
	 * @param dn
	 *            the distinguished name that is being parsed.
	 * @return the attributes of the distinguished name
	 */
	private static Properties parseDn(String dn) {
		Properties props = new Properties();
		// Every unescaped comma splits, and a repeated key keeps its last value. A part with no "=" makes
		// substring(0, -1) throw StringIndexOutOfBoundsException.
		String parts[] = dn.split("(?<!\\\\),");
		for (String part : parts) {
			props.setProperty(part.substring(0, part.indexOf("=")), part.substring(part.indexOf("=") + 1, part.length()));
		}
		return props;
	}

	/**
	 * Helper method that validates the validity period of the assigned SSL certificates.
	 * 
	 * @param certs
	 *            the certificates assigned to the SSL Peer and that need to be validate
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void checkCertificatesValidity(X509Certificate[] certs) throws CertificateExpiredException, CertificateNotYetValidException {
		// Is each certificate within its validity period?
		for (int i = 0; i < certs.length; i++) {
			// Checks against the current time and stops at the first failing certificate. An empty
			// array passes.
			certs[i].checkValidity();
		}
	}

	@Override
	public boolean verify(String host, SSLSession session) {
		// Check the SSLSession
		X509Certificate[] peerCertificates = null;
		try {
			peerCertificates = (X509Certificate[]) session.getPeerCertificates();

			// Bit 2: certificate validity check
			if (flags.get(2)) {
				checkCertificatesValidity(peerCertificates);
			}
		} catch (SSLPeerUnverifiedException e) {
			// Failures surface as unchecked exceptions, not as a false result, so the caller sees
			// an exception rather than a rejection.
			throw new RuntimeException("The peer identity has not been verified " + e.getMessage(), e);
		} catch (CertificateExpiredException e1) {
			throw new RuntimeException("Certificate expired. " + e1.getMessage(), e1);
		} catch (CertificateNotYetValidException e1) {
			throw new RuntimeException("Certificate is not valid yet. " + e1.getMessage(), e1);
		}
		// Bit 0: verify the host name.
		if (flags.get(0)) {
			// The host is matched against the first SSL certificate returned
			X509Certificate certificate;
			if (peerCertificates != null) {
				// Only the peer's own certificate, which comes first in the chain, is matched
				// against the host.
				certificate = peerCertificates[0];

				CertificateHostMatcher matcher;
				try {
					matcher = new CertificateHostMatcher(host);
					return matcher.matches(certificate);
				} catch (ParseException e) {
					throw new RuntimeException("Invalid certificate distiguished name. " + e.getMessage(), e);
				}
			}
			// When the hostname check is on and there is no chain, the host is rejected.
			return false;
		}
		// With bit 0 clear, any session that got past the validity step is accepted.
		return true;
	}

}
