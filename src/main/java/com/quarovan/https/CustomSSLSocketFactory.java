/*
 * Adapts an SSLContext to the Apache HttpClient SSLSocketFactory type. Both socket-creation calls
 * the client makes are answered by that context's own socket factory.
 */
package com.quarovan.https;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory for the HttpClient whose sockets come from the given SSLContext.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

    private final SSLContext sslContext;

    public CustomSSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The superclass constructor requires a keystore argument. The two overrides below create
        // sockets from sslContext instead.
        super((KeyStore) null);
        this.sslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Makes an unconnected socket that the client then connects itself.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over a socket that is already connected. autoClose says whether closing the
        // TLS socket also closes the one underneath.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
