/*
 * Holds a liveness analysis status code, message, flag and detector result.
 */
package com.evletix.face.bean;

import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorResult;

public class AnalysisResult {
    public int resultCode;
    public String msg;
    public Boolean ar;
    public LiveDectorResult result;
}
