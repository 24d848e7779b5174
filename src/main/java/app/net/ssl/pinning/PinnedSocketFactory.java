/*
 * Opens https sockets for the Apache client. connectSocket asks the provider for a pinning factory
 * for the host and falls back to the platform default when there is none. It then connects a plain
 * socket with the request's timeouts, layers TLS over it and completes the handshake before
 * returning. The provider is built once per factory from the pin map and reused for every
 * connection.
 */
package app.net.ssl.pinning;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.log2.Logger;
import app.net.ssl.trust.ConfigSocketFactoryProvider;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache socket factory for https that pins each host to the public-key hashes of the given map,
 * through ConfigSocketFactoryProvider. Hosts without pins use the default SSL factory. Host names
 * are verified as HTTPS does.
 */
public class PinnedSocketFactory implements SocketFactory {
    private ConfigSocketFactoryProvider provider;

    public PinnedSocketFactory(Map<String, String[]> certificateData, Logger logger, boolean debug) {
        this.provider = new ConfigSocketFactoryProvider(certificateData, logger, debug);
    }

    @Override
    public Socket createSocket() {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                                int localPort, HttpParams params) throws IOException {
        SSLSocketFactory factory;
        try {
            // The provider can throw checked security exceptions; wrapping them means callers of
            // connectSocket only ever see IOException.
            factory = this.provider.createSocketFactory(host);
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A null factory means no key in the pin map matches this host.
        if (factory == null) {
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }

        Socket plain = (sock != null) ? sock : createSocket();
        if (localAddress != null || localPort > 0) {
            // Binding happens only when a local address or positive port is given; Math.max turns
            // a negative port into 0, letting the system choose one.
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        // Set before the handshake, so the handshake's own reads are bounded by it too.
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));

        // The true flag makes closing the TLS socket also close the plain socket beneath it.
        SSLSocket ssl = (SSLSocket) factory.createSocket(plain, host, port, true);
        SSLParameters sslParameters = ssl.getSSLParameters();
        // With the HTTPS algorithm the handshake itself checks the host name against the server
        // certificate.
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(sslParameters);
        // Handshaking here makes trust, pinning or host-name failures throw from connectSocket
        // rather than on the first read.
        ssl.startHandshake();
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return true;
    }
}
