package com.tencent.cos;

/**
 * Stand-in for the Tencent COS SDK's client settings (the SDK is not served by a registry).
 * Only the region (endPoint) the app sets.
 */
public class COSClientConfig {
    private String endPoint;

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
