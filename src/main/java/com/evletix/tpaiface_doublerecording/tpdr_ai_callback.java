/*
 * Callback pair around a detection: onBegin gets the request, onEnd the result.
 */
package com.evletix.tpaiface_doublerecording;

public interface tpdr_ai_callback {
    int onBegin(TPDoubleRecordingRequest req);

    int onEnd(TPDoubleRecordingResult res);
}
