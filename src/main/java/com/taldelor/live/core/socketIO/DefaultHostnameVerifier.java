/*
 * Delegates every hostname check to the verifier HttpsURLConnection held as its default when this
 * object was built; a later change of that default does not affect it.
 */
package com.taldelor.live.core.socketIO;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 系统默认的域名校验(创建时的HttpsURLConnection默认校验)
 */
class DefaultHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return platformVerifier.verify(hostname, session);
    }

}
