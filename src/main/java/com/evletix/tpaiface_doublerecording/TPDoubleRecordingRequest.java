/*
 * An empty request type, handed to tpdr_ai_callback.onBegin.
 */
package com.evletix.tpaiface_doublerecording;

public class TPDoubleRecordingRequest {
}
