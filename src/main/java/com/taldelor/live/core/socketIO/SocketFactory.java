/*
 * Sets up one shared TLS configuration in a static initializer and creates Socket.IO client
 * sockets that use it. The static block adds a logging handler for the client library and builds a
 * TLS context with the default key and trust managers. Only if that succeeds does it make the
 * context the default for HttpsURLConnection and the Socket.IO client, and fill in the shared
 * options. createSocket reads those options, so each socket is a new connection over that context
 * that lists websocket before polling.
 */
package com.taldelor.live.core.socketIO;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SocketFactory {
    private static IO.Options socketOptions;

    static {
        Logger.getLogger("io.socket").addHandler(new SocketIoLogger());

        SSLContext sslContext = null;
        try {
            // SSL上下文同时用于HttpsURLConnection和socket连接，使用系统默认的证书校验
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }
        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());
            IO.setDefaultSSLContext(sslContext);
            socketOptions = new IO.Options();
            socketOptions.forceNew = true;
            socketOptions.sslContext = sslContext;
            socketOptions.hostnameVerifier = new SocketIoHostnameVerifier();
            socketOptions.transports = new String[]{"websocket", "polling"};
        }
    }

    public static Socket createSocket(String url) {
        Socket socket = null;
        // The options are still null if the TLS setup failed, and then the method returns null. It
        // also returns null for a malformed URL.
        if (socketOptions != null) {
            try {
                socket = IO.socket(url, socketOptions);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return socket;
    }
}
