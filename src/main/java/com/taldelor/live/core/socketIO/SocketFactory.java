package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.b.d.a.b;
import com.taldelor.live.core.socketIO.b.d.a.w;

import java.net.URISyntaxException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SocketFactory {
    private static b.a socketOptions;

    static {
        b.a(new SocketIoLogger());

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
            b.a(sslContext);
            socketOptions = new b.a();
            socketOptions.c = true;
            socketOptions.n = sslContext;
            socketOptions.o = new SocketIoHostnameVerifier();
            socketOptions.a = new String[]{"websocket", "polling"};
        }
    }

    public static w createSocket(String url) {
        w socket = null;
        if (socketOptions != null) {
            try {
                socket = b.a(url, socketOptions);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return socket;
    }
}
