/*
 * Client for a remote face service. Each of its four calls wraps a request's parameter map in an
 * HttpPoster aimed at FACE_CAPTURE_HTTP. Enrolment and recognition also send a JPEG path. The
 * server action is picked by a fixed string: insert, query, deletebyid or isrecorded. Each request
 * class fills paramsExtra in its constructor, so a request is ready to send once built. Responses
 * hold only the raw reply string; on an error the exception is logged and that string stays null.
 */
package com.evletix.tpaiface.v1908.face.tpfrec;

import android.util.Log;

import com.evletix.tpaiface.v1907.face.tpfrec.HttpPoster;

import java.util.HashMap;

public class FaceRecognition {
    private static final String TAG = "FaceRecognition";

    /**
     * Form keys shared by every request's paramsExtra; all four requests send uid under this key,
     * and only enrolment sends uname.
     */
    private static String UID = "uid";
    private static String UNAME = "uname";

    /**
     * Read once when the class loads, so a later change to the tpfrec.server property has no
     * effect; all four calls post to this same URL.
     */
    public static String FACE_CAPTURE_HTTP = System.getProperty("tpfrec.server", "http://face-service.example") + "/face_tpcx";

    public static class CaptureResponse {
        public String response_str;
    }

    /*
     * CaptureRequest: 调用人脸录入请求参数
     */
    public static class CaptureRequest {
        public String uid;
        public String uname;
        public String jpegFilePath;
        public HashMap<String, String> paramsExtra;
        public CaptureRequest(String uid_, String uname_, String jpegFilePath_) {
            this.uid = uid_;
            this.uname = uname_;
            this.jpegFilePath = jpegFilePath_;
            // Must run after the fields are assigned, since init copies their current values into
            // the map; a null uid or uname is stored as a null value.
            init();
        }
        /**
         * Rebuilds paramsExtra from scratch, so calling it again after editing uid or uname also
         * drops any entries added in between.
         */
        public void init() {
            paramsExtra = new HashMap<String, String>();
            paramsExtra.put(UID, uid);
            paramsExtra.put(UNAME, uname);
        }
    }

    /*调用人脸录入接口*/
    public CaptureResponse captureFace(CaptureRequest req) {
        CaptureResponse rsp = new CaptureResponse();
        try {
            HttpPoster hp = new HttpPoster(FACE_CAPTURE_HTTP);
            // If post_file throws, response_str keeps its default null, so a null response_str
            // marks a failed call.
            rsp.response_str = hp.post_file("insert", req.paramsExtra, req.jpegFilePath);
        } catch (Exception ex) {
            Log.e(TAG, "captureFace: " + ex.toString());
        }
        return rsp;
    }


    public static class RecognizeResponse {
        public String response_str;
    }

    /*
     * RecognitionRequest 调用人脸识别请求参数
     */
    public static class RecognizeRequest {
        public String uid;
        public String jpegFilePath;
        public HashMap<String, String> paramsExtra;
        public RecognizeRequest(String uid_, String jpegFilePath_) {
            this.uid = uid_;
            this.jpegFilePath = jpegFilePath_;
            init();
        }
        public void init() {
            paramsExtra = new HashMap<String, String>();
            paramsExtra.put(UID, uid);
        }
    }
    /*调用人脸识别接口*/
    public RecognizeResponse recognizeFace(RecognizeRequest req) {
        RecognizeResponse rsp = new RecognizeResponse();
        try {
            HttpPoster hp = new HttpPoster(FACE_CAPTURE_HTTP);
            rsp.response_str = hp.post_file("query", req.paramsExtra, req.jpegFilePath);
        } catch (Exception ex) {
            Log.e(TAG, "recognizeFace: " + ex.toString());
        }
        return rsp;
    }

    public static class RemoveResponse {
        public String response_str;
    }

    /*
     * RemoveRequest 调用人脸注销请求参数
     */
    public static class RemoveRequest {
        public String uid;
        public HashMap<String, String> paramsExtra;
        public RemoveRequest(String uid_) {
            this.uid = uid_;
            init();
        }
        public void init() {
            paramsExtra = new HashMap<String, String>();
            paramsExtra.put(UID, uid);
        }
    }
    /*调用人脸注销接口*/
    public RemoveResponse removeFace(RemoveRequest req) {
        RemoveResponse rsp = new RemoveResponse();
        try {
            HttpPoster hp = new HttpPoster(FACE_CAPTURE_HTTP);
            // Unlike capture and recognition, removal posts only the uid map with no file
            // attached.
            rsp.response_str = hp.post("deletebyid", req.paramsExtra);
        } catch (Exception ex) {
            Log.e(TAG, "removeFace: " + ex.toString());
        }
        return rsp;
    }

    public static class PictureCountResponse {
        public String response_str;
    }

    /*
     * PictureCountRequest 调用人脸是否已录入查询请求参数
     */
    public static class PictureCountRequest {
        public String uid;
        public HashMap<String, String> paramsExtra;
        public PictureCountRequest(String uid_) {
            this.uid = uid_;
            init();
        }
        public void init() {
            paramsExtra = new HashMap<String, String>();
            paramsExtra.put(UID, uid);
        }
    }
    /*调用人脸是否已录入查询接口*/
    public PictureCountResponse pictureCount(PictureCountRequest req) {
        PictureCountResponse rsp = new PictureCountResponse();
        try {
            HttpPoster hp = new HttpPoster(FACE_CAPTURE_HTTP);
            // The reply to this existence check is returned unparsed, just like every other call's
            // reply.
            rsp.response_str = hp.post("isrecorded", req.paramsExtra);
        } catch (Exception ex) {
            Log.e(TAG, "pictureCount: " + ex.toString());
        }
        return rsp;
    }
}
