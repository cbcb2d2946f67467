/*
 * Sends a bitmap to a remote face verification endpoint and turns the JSON reply into a
 * VerifyResult. faceVerify encodes the image as base64 PNG inside a one-element JSON array and
 * fetches an access token on first use, keeping it in a static field for later calls. It then
 * posts the request and reads error_code and face_liveness. faceVerifyInThread runs the same call
 * on a separate thread and blocks until it ends.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.baidu;

import android.graphics.Bitmap;
import android.util.Log;

import com.evletix.tpaiface.v1907.face.tpaiface.baidu.AuthService;
import com.evletix.tpaiface.v1907.face.tpaiface.baidu.Base64Util2;
import com.evletix.tpaiface.v1907.face.tpaiface.baidu.GsonUtils;
import com.evletix.tpaiface.v1907.face.tpaiface.baidu.HttpUtil2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceVerify {
    private static final String TAG = "FaceVerify";
    private static String accessToken;
    public static VerifyResult face_result;

    public static VerifyResult faceVerifyInThread(Bitmap bmp, Boolean debug, int timeout) throws InterruptedException {
        // A one-slot array lets the anonymous Runnable hand back its result; if faceVerify throws,
        // the slot keeps the default with error_code -1.
        final VerifyResult[] result = {new VerifyResult()};
        final Bitmap sbmp = bmp;
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = FaceVerify.faceVerify(sbmp, debug, timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
            // join blocks the caller until the request finishes, so the call stays synchronous and
            // only the network work leaves the calling thread.
            t.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    public static VerifyResult faceVerify(Bitmap bmp, Boolean debug, int timeout) {
        VerifyResult r;
        try {
            // 请求url
            String url = System.getProperty("baidu.aip", "https://aip.baidubce.com") + "/rest/2.0/face/v3/faceverify";
            Map<String, Object> map = new HashMap<String, Object>();

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

            byte[] bytes = bitmap2Bytes(bmp, Bitmap.CompressFormat.PNG);
            String encodeImg = Base64Util2.encode(bytes);

            map.put("image", encodeImg);
            map.put("face_field", "face_liveness,thresholds,quality,gender,age,face_type");
            map.put("image_type", "BASE64");

            list.add(map);
            String param = GsonUtils.toJson(list);

            // the access token is requested once and then cached
            if (accessToken == null) {
                accessToken = AuthService.getAuth(debug, timeout);
                Log.i(TAG, "request faceverify token");
                // A null or empty token resets the cache to null, so the next call asks again, and
                // -2 tells the caller no token was obtained.
                if (accessToken == null || accessToken.length() == 0) {
                    accessToken = null;
                    return new VerifyResult(-2);
                }
            }
            Log.i(TAG, "Already requested faceverify token!");
            String result = HttpUtil2.post(url, accessToken, "application/json", param, timeout);
            System.out.println(result);

            JSONObject jsonObject = new JSONObject(result);
            r = new VerifyResult();
            // A non-zero error_code is returned as is, with liveness 0.0 and is_live false; a
            // missing key or unparsable reply lands in the catch and yields error_code -1.
            r.error_code = jsonObject.getInt("error_code");
            if (r.error_code == 0) {
                JSONObject res = jsonObject.getJSONObject("result");
                r.liveness = res.getDouble("face_liveness");
                // The comparison is strict: a liveness of 0.5 gives is_live true, while exactly
                // 0.393241 gives false.
                r.is_live = r.liveness > (0.393241);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new VerifyResult();
        }
        return r;
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect for that format.
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }
}
