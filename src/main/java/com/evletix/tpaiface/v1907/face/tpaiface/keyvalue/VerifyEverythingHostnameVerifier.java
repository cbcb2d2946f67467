/*
 * Hostname verifier whose verify returns false for every host and session passed to it.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.keyvalue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class VerifyEverythingHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return false;
    }
}
