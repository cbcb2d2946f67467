/*
 * Wraps a face service reached over HTTP with four operations: enrolling a face image under a user
 * id and name, matching a face image, deleting by id, and checking whether an id is recorded. Each
 * operation takes a request object whose constructor fills a parameter map, sends it with an
 * action name to the same endpoint through HttpPoster, and returns the raw reply string. Failures
 * are logged and swallowed, so a caller sees a response whose response_str is still null.
 */
package com.evletix.tpaiface.v1907.face.tpfrec;

import android.util.Log;

import java.util.HashMap;

public class FaceRecognition {
    /**
     * Parameter keys put into each request's paramsExtra map.
     */
    private static String UID = "uid";
    private static String UNAME = "uname";
    private static final String TAG = "FaceRecognition";
    /**
     * Read once when the class loads: the system property "tpfrec.server" overrides the default
     * base, and "/face_tpcx" is appended; being public and non-final, reassigning it redirects
     * every later call.
     */
    public static String FACE_CAPTURE_HTTP = System.getProperty("tpfrec.server", "https://face-service.example") + "/face_tpcx";
    public static class CaptureRequest {
        public CaptureRequest(String uidIn, String unameIn, String jpegFile) {
            uid = uidIn;
            uname = unameIn;
            jpegFilePath = jpegFile;
            init();
        }

        /**
         * Rebuilds paramsExtra from the current uid and uname, so changing those fields after
         * construction has no effect on the map until init runs again.
         */
        public void init() {
            paramsExtra = new HashMap<>();
            paramsExtra.put(UID, uid);
            paramsExtra.put(UNAME, uname);
        }

        public String uid;
        public String uname;
        public HashMap<String, String> paramsExtra;
        public String jpegFilePath;
    }

    public static class CaptureResponse {
        public String response_str;
    }

    /**
     * Posts with action "insert", the uid and uname parameters and the image file; if an exception
     * is thrown, response_str keeps its default null.
     */
    public CaptureResponse captureFace(CaptureRequest req) {
        CaptureResponse ret = new CaptureResponse();
        try {
            ret.response_str = new HttpPoster(FACE_CAPTURE_HTTP)
                    .post_file("insert", req.paramsExtra,
                            req.jpegFilePath);
        } catch (Exception ex) {
            Log.e(TAG, "captureFace: " + ex.toString());
        }
        return ret;
    }

    public static class RecognizeRequest {
        public RecognizeRequest(String uidIn, String jpegFile) {
            uid = uidIn;
            jpegFilePath = jpegFile;
            init();
        }

        /**
         * Only the uid goes into the parameters; matching relies on the uploaded image sent with
         * action "query".
         */
        public void init() {
            paramsExtra = new HashMap<>();
            paramsExtra.put(UID, uid);
        }

        public String uid;
        public HashMap<String, String> paramsExtra;
        public String jpegFilePath;
    }

    public static class RecognizeResponse {
        public String response_str;
    }

    public RecognizeResponse recognizeFace(RecognizeRequest req) {
        RecognizeResponse ret = new RecognizeResponse();
        try {
            ret.response_str = new HttpPoster(FACE_CAPTURE_HTTP).post_file("query", req.paramsExtra, req.jpegFilePath);
        } catch (Exception ex) {
            Log.e(TAG, "recognizeFace: " + ex.toString());
        }
        return ret;
    }

    public static class RemoveRequest {
        public RemoveRequest(String uidIn) {
            uid = uidIn;
            init();
        }

        public void init() {
            paramsExtra = new HashMap<>();
            paramsExtra.put(UID, uid);
        }
        public String uid;
        public HashMap<String, String> paramsExtra;
    }

    public static class RemoveResponse {
        public String response_str;
    }


    /**
     * Sends only the uid under action "deletebyid", with no file upload, unlike capture and
     * recognize.
     */
    public RemoveResponse removeFace(RemoveRequest req) {
        RemoveResponse ret = new RemoveResponse();
        try {
            ret.response_str = new HttpPoster(FACE_CAPTURE_HTTP).post("deletebyid", req.paramsExtra);
        } catch (Exception ex) {
            Log.e(TAG, "removeFace: " + ex.toString());
        }
        return ret;
    }

    public static class PictureCountRequest {
        public PictureCountRequest(String uidIn) {
            uid = uidIn;
            init();
        }

        public void init() {
            paramsExtra = new HashMap<>();
            paramsExtra.put(UID, uid);
        }
        public String uid;
        public HashMap<String, String> paramsExtra;
    }

    public static class PictureCountResponse {
        public String response_str;
    }

    /**
     * Asks the service with action "isrecorded"; the reply is returned unparsed as a string.
     */
    public PictureCountResponse pictureCount(PictureCountRequest req) {
        PictureCountResponse ret = new PictureCountResponse();
        try {
            ret.response_str = new HttpPoster(FACE_CAPTURE_HTTP).post("isrecorded", req.paramsExtra);
        } catch (Exception ex) {
            Log.e(TAG, "pictureCount: " + ex.toString());
        }
        return ret;
    }

}
