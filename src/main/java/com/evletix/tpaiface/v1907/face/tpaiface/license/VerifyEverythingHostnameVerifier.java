/*
 * Passes every hostname check to HttpsURLConnection's default verifier, so a connection using it
 * gets the same answer as one with no custom verifier.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.license;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class VerifyEverythingHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String arg0, SSLSession arg1) {
        // 使用系统默认的域名校验
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
    }
}
