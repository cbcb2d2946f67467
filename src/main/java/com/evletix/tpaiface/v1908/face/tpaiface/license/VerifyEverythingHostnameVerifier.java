/*
 * Checks host names by passing each call to the platform default verifier, which is captured once
 * when the class loads, so a default set later through setDefaultHostnameVerifier is not picked
 * up.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.license;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class VerifyEverythingHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // delegate to the platform host name verification
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
