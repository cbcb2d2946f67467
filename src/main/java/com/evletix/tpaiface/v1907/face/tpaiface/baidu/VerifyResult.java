/*
 * Holds one liveness outcome: error_code starts at -1 and is 0 on success, and liveness and
 * is_live are set only on success. toString builds a status message from these fields.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.baidu;

public class VerifyResult {
    // 正常返回0
    public int error_code = -1;
    public double liveness = 0;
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
                s = s + "活体检测通过";
            } else {
                s = s + "活体检测失败";
            }
        } else {
            s = s + String.format("失败, code=%d", error_code);
        }
        return s;
    }
}
