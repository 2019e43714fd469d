/*
 * Checks socket TLS hostnames by delegating to HttpsURLConnection's default verifier, looked up on
 * each call so a later changed default takes effect.
 */
package com.taldelor.live.core.socketIO;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * socket连接的域名校验，与HttpsURLConnection使用同一校验
 */
class SocketIoHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
