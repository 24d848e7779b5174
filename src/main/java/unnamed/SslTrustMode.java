/*
 * Selects how server certificates are trusted; only one mode exists.
 */
package unnamed;

public enum SslTrustMode {
	TRUST_ALL_SERVERS;
}
