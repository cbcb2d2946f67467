/*
 * Holds the outcome of one liveness check; error_code -1 is the default and marks a failed or
 * unfinished call, and FaceVerify sets -2 when it gets no access token.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.baidu;

public class VerifyResult {
    public int error_code = -1;  // 0: OK else code
    public double liveness = 0.0;
    public boolean is_live = false;

    public VerifyResult() {
    }

    public VerifyResult(int ec) {
        error_code = ec;
    }

    @Override
    public String toString() {
        String s = "";
        if (error_code == 0) {
            if (is_live) {
                s += "活体检测通过";
            } else {
                s += "活体检测失败";
            }
        } else {
            s += String.format("失败, code=%d", error_code);
        }
        return s;
    }
}
