/*
 * Wraps the socket factory of a "TLS" SSLContext built with the caller's trust managers, so every
 * socket it hands out has only TLSv1.1 and TLSv1.2 enabled. Each createSocket overload delegates
 * to the inner factory and passes the result through enableTLSOnSocket. Cipher-suite queries are
 * forwarded unchanged.
 */
package com.rensatec.netcashar.io.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TLSSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory internalSSLSocketFactory;

	/**
	 * Null key managers and a null SecureRandom make the context use its defaults, so only the
	 * given trust managers decide which server certificates are accepted. Throws if the TLS
	 * algorithm is unavailable or init fails.
	 */
	public TLSSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers, null);
		internalSSLSocketFactory = context.getSocketFactory();
	}

	/**
	 * A null or non-SSL socket is returned unchanged. setEnabledProtocols replaces the whole
	 * enabled list and throws IllegalArgumentException if the device does not support one of the
	 * named protocols.
	 */
	private Socket enableTLSOnSocket(Socket socket) {
		if (socket != null && (socket instanceof SSLSocket)) {
			// Specify protocols here
			((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
		}
		return socket;
	}

	/**
	 * The socket is still unconnected here, so the protocol list is set before any handshake
	 * happens.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return internalSSLSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return internalSSLSocketFactory.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over the existing socket s; autoClose decides whether closing the returned socket
	 * also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
	}
}
