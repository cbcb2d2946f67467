/*
 * Implements TrustManager, which declares no methods, and adds none of its own.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.keyvalue;

import javax.net.ssl.TrustManager;

public class TrustAllCertsManager implements TrustManager {
}
