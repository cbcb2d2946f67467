/*
 * Sends a bitmap to a face verify REST endpoint and turns the JSON reply into a VerifyResult.
 * faceVerifyInThread runs faceVerify on a new thread and waits for it to finish, so the network
 * work happens off the caller's thread while the caller still blocks. faceVerify PNG-encodes the
 * bitmap with bitmap2Bytes and encodes it with Base64Util2. It wraps the result in a one-element
 * JSON array, gets an access token once and keeps it in a static field, then posts the request and
 * reads error_code and face_liveness from the reply.
 */
package com.evletix.tpaiface.v1907.face.tpaiface.baidu;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceVerify {
    private static String accessToken;
    private static final String TAG = "FaceVerify";
    public static VerifyResult face_result;

    public static VerifyResult faceVerifyInThread(final Bitmap bmp, final Boolean debug, final int timeout)
            throws InterruptedException {
        final Bitmap sbmp = bmp;
        // A single-element array lets the anonymous Runnable replace the result. It starts as a
        // default VerifyResult with error_code -1, and that is what the caller gets if faceVerify
        // throws.
        final VerifyResult[] result = {new VerifyResult()};
        try {
            // 进行异步耗时操作
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = faceVerify(sbmp, debug, timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
            // join makes this method synchronous: the calling thread waits here until faceVerify
            // returns on the worker thread.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    public static VerifyResult faceVerify(Bitmap bmp, Boolean debug, int timeout) {
        VerifyResult r;
        try {
            // The host part can be replaced through the baidu.aip system property, and the service
            // path is appended to it.
            String url = System.getProperty("baidu.aip", "https://aip.baidubce.com") + "/rest/2.0/face/v3/faceverify";
            Map<String, Object> map = new HashMap<String, Object>();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

            byte[] bytes = bitmap2Bytes(bmp, Bitmap.CompressFormat.PNG);
            String encodeImg;
            encodeImg = Base64Util2.encode(bytes); // 图片的base64编码
            map.put("image", encodeImg);
            map.put("face_field", "face_liveness,thresholds,quality,gender,age,face_type");
            map.put("image_type", "BASE64");
            list.add(map);

            String param = GsonUtils.toJson(list);

            // access_token 只在首次请求时获取, 之后一直缓存使用
            if (accessToken == null) {
                accessToken = AuthService.getAuth(debug, timeout);
                Log.i(TAG, "request faceverify token");
                if (accessToken == null || accessToken.length() == 0) {
                    accessToken = null;
                    return new VerifyResult(-2);
                }
            }
            Log.i(TAG, "Already requested faceverify token!");
            String result = HttpUtil2.post(url, accessToken, "application/json", param, timeout);
            System.out.println(result);
            JSONObject obj_result = new JSONObject(result);
            r = new VerifyResult();
            r.error_code = obj_result.getInt("error_code");
            // Only error_code 0 reads the result object; any other code returns with liveness 0
            // and is_live false.
            if (r.error_code == 0) {
                // get result
                r.liveness = obj_result.getJSONObject("result").getDouble("face_liveness");
                // The score must be strictly above the threshold: a score of 0.5 gives true, and a
                // score of exactly 0.393241 gives false.
                r.is_live = r.liveness > 0.393241;
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a network error, bad JSON or a missing key, ends here with a
        // default result whose error_code is -1.
        r = new VerifyResult();
        return r;
    }

    /**
     * Compresses at quality 100 into memory, so the whole encoded image is held in the returned
     * array.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }
}
