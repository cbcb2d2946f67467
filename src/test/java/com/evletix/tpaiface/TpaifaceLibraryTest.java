/*
 * Exercises the v1907 and v1908 packages of the tpaiface library side by side under Robolectric
 * with native graphics. One StandInServer serves the whole class: its address goes into three
 * system properties before any test, and tests read its parts, such as KeyValuePart, to see what
 * the library sent. Inputs are made on the spot: faces drawn on a Canvas, checkerboards for
 * sharpness, and NV21 frames pushed through the shadow camera. Results posted to the main looper
 * are awaited by idling it in a bounded loop.
 */
package com.evletix.tpaiface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.stubs.KeyValuePart;
import com.evletix.stubs.StandInServer;
import com.evletix.tpaiface.v1908.face.tpaiface.BlurDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.CameraConfig;
import com.evletix.tpaiface.v1908.face.tpaiface.DebugHelper;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetector;
import com.evletix.tpaiface.v1908.ocr.TPtflite;
import com.evletix.tpl.tis.app.CameraFeed;
import com.evletix.tpl.tis.app.DeviceSleep;
import com.evletix.tpl.tis.app.DeviceYuvImage;
import com.evletix.tpl.tis.app.HostRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

/** The tpaiface library calls nothing in the app calls, through the stand-ins (server, native). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceSleep.class, DeviceYuvImage.class})
public class TpaifaceLibraryTest {
    private static StandInServer server;

    /** the clients read their hosts once, so one stand-in serves the whole class */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // Drops the final character of base() before it goes into the properties.
        String base = server.base().substring(0, server.base().length() - 1);
        System.setProperty("tpaiface.kv", base);
        System.setProperty("tpfrec.server", base);
        System.setProperty("baidu.aip", base);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Activity activity() {
        // Each call builds a fresh Activity taken through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        // Each message is followed by a newline; no entries give an empty string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void keyValuePutThenGetThroughTheStandIn() {
        KeyValuePart kv = server.part(KeyValuePart.class);
        // The key " Rec101 " is stored as "rec101" and read back through "REC101", so the key is
        // trimmed and lowercased before it reaches the server.
        com.evletix.tpaiface.v1908.face.tpaiface.keyvalue.KeyValueClient.set_kv(" Rec101 ", 7);
        assertEquals("7", kv.values.get("rec101"));
        assertEquals(7, com.evletix.tpaiface.v1908.face.tpaiface.keyvalue.KeyValueClient.get_kv_i("REC101", 0));
        // Setting null through the v1907 client clears the value the v1908 client wrote, because
        // both reach the same server store. get_kv_i then falls back to the given default of -1.
        com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient.set_kv("rec101", null);
        assertNull(com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient.get_kv("rec101"));
        assertEquals(-1, com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient.get_kv_i("rec101", -1));
    }

    @Test
    public void liveDetectorTestRunsItsKeyValueSampleAndActionList() {
        KeyValuePart kv = server.part(KeyValuePart.class);
        new LiveDetector().test(activity());
        // the sample ends with put pc_id=100; the action-list asserts held (surefire enables assertions)
        assertEquals("100", kv.values.remove("pc_id"));
        new com.evletix.tpaiface.v1907.face.tpaiface.LiveDector().test(activity());
        assertEquals("100", kv.values.get("pc_id"));
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    /** a drawn face (skin oval, dark eyes and mouth) at r on a plain background */
    private static Bitmap face(int w, int h, Rect r) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(60, 70, 90));
        c.drawOval(new RectF(r), paint(Color.rgb(224, 172, 140)));
        Paint dark = paint(Color.rgb(40, 30, 20));
        // For Rect(110, 50, 210, 180), which is 100 × 130, the eyes sit at y ≈ 99.4, x = 140 and
        // 180, radius ≈ 7.14.
        float eyeY = r.top + r.height() * 0.38f, radius = r.width() / 14f;
        c.drawCircle(r.left + r.width() * 0.3f, eyeY, radius, dark);
        c.drawCircle(r.left + r.width() * 0.7f, eyeY, radius, dark);
        // The mouth runs from x = 145 to 175 and y = 141 to 148.8 for that same rectangle.
        c.drawRect(r.left + r.width() * 0.35f, r.top + r.height() * 0.7f, r.right - r.width() * 0.35f, r.top + r.height() * 0.76f, dark);
        return b;
    }

    @Test
    public void faceRecognitionInsertQueryIsRecordedDeleteThroughTheFaceStandIn() throws Exception {
        File jpeg = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 320×240 JPEG at quality 90 with the face in the middle.
            face(320, 240, new Rect(110, 50, 210, 180)).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.evletix.tpaiface.v1907.face.tpfrec.FaceRecognition v7 = new com.evletix.tpaiface.v1907.face.tpfrec.FaceRecognition();
        com.evletix.tpaiface.v1908.face.tpfrec.FaceRecognition v8 = new com.evletix.tpaiface.v1908.face.tpfrec.FaceRecognition();
        // v1907 inserts and v1908 counts and queries the same user "u1", so both versions share
        // the server's face store.
        String insert = v7.captureFace(new com.evletix.tpaiface.v1907.face.tpfrec.FaceRecognition.CaptureRequest("u1", "张三", jpeg.getPath())).response_str;
        assertTrue(insert, insert.contains("\"resCode\":\"0000\""));
        String recorded = v8.pictureCount(new com.evletix.tpaiface.v1908.face.tpfrec.FaceRecognition.PictureCountRequest("u1")).response_str;
        assertTrue(recorded, recorded.contains("\"isRecorded\":\"1\""));
        String query = v8.recognizeFace(new com.evletix.tpaiface.v1908.face.tpfrec.FaceRecognition.RecognizeRequest("u1", jpeg.getPath())).response_str;
        assertTrue(query, query.contains("\"resultFs\":\"1\""));
        String gone = v7.removeFace(new com.evletix.tpaiface.v1907.face.tpfrec.FaceRecognition.RemoveRequest("u1")).response_str;
        assertTrue(gone, gone.contains("\"isDeleted\":\"1\""));
        // After removal the count reports isRecorded "0".
        assertTrue(v7.pictureCount(new com.evletix.tpaiface.v1907.face.tpfrec.FaceRecognition.PictureCountRequest("u1")).response_str.contains("\"isRecorded\":\"0\""));
    }

    /** one NV21 frame with a face through the Camera shadow; waits for the preview thread's posted result */
    private static Bitmap previewFrame(Camera camera, ImageView dst, TextView message) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Width and height are swapped so the face is upright for a sensor turned 90 degrees. For
        // a 320×240 preview this is a 240×320 bitmap with the face in Rect(60, 80, 180, 240).
        Bitmap upright = face(size.height, size.width, new Rect(size.height / 4, size.width / 4, size.height * 3 / 4, size.width * 3 / 4));
        shadowOf(camera).invokePreviewCallback(CameraFeed.nv21(upright, size.width, size.height, 0));
        // Up to 400 turns of 50 ms, 20 s in all, until the preview thread's result shows up in the
        // destination view.
        for (int i = 0; i < 400 && dst.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The preview thread must also have written a message.
        assertTrue(message.getText().length() > 0);
        return ((BitmapDrawable) dst.getDrawable()).getBitmap();
    }

    /** the demo's views, shown in a screen as the demo's layout would (View.post runs once attached) */
    private static <T extends View> T shown(Activity a, T v) {
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(v);
        return v;
    }

    private static Camera camera(Object engine) throws Exception {
        // mCamera is private, so it is read through reflection.
        Field f = engine.getClass().getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(engine);
    }

    private static boolean hasRed(Bitmap b) {
        // Scans every second row and every column for an exact Color.RED pixel.
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == Color.RED) return true;
        }
        return false;
    }

    @Test
    public void demoCameraDrawsTheFaceFoundInPreviewFrames() throws Exception {
        new CameraFeed(Collections.<Bitmap>emptyList()); // the device's back camera, sensor turned 90 degrees
        Activity a = activity();
        com.evletix.tpaiface.v1908.face.tpaiface.CameraEngine e8 = com.evletix.tpaiface.v1908.face.tpaiface.CameraEngine.New(
                new SurfaceView(a).getHolder(), new LiveDetector(), 90, 25);
        e8.start(0);
        // wider than every preview size: the widest is used
        e8.initCamera(90, new com.evletix.tpaiface.v1908.face.tpaiface.MySize(100000, 240));
        // The first init, asking for a width wider than any preview size, must still leave the
        // camera previewing.
        assertTrue(shadowOf(camera(e8)).isPreviewing());
        // Re-initialised at 320×240 so the frames are small.
        e8.initCamera(90, new com.evletix.tpaiface.v1908.face.tpaiface.MySize(320, 240));
        // The views are set before the frame is sent, so the preview thread has somewhere to show
        // its result.
        e8.pre.mPreviewThread.mViewSrc = shown(a, new ImageView(a));
        e8.pre.mPreviewThread.mViewDst = shown(a, new ImageView(a));
        e8.pre.mPreviewThread.tvMessage = shown(a, new TextView(a));
        // The drawn output must contain pure red, where the found face is marked.
        assertTrue(hasRed(previewFrame(camera(e8), e8.pre.mPreviewThread.mViewDst, e8.pre.mPreviewThread.tvMessage)));
        e8.stop();

        com.evletix.tpaiface.v1907.face.tpaiface.CameraEngine e7 = com.evletix.tpaiface.v1907.face.tpaiface.CameraEngine.New(
                new SurfaceView(a).getHolder(), new com.evletix.tpaiface.v1907.face.tpaiface.LiveDector(), 90, 25);
        e7.start(0);
        e7.initCamera(90, new com.evletix.tpaiface.v1907.face.tpaiface.MySize(320, 240));
        e7.pre.mPreviewThread.mViewDst = shown(a, new ImageView(a));
        e7.pre.mPreviewThread.tvMessage = shown(a, new TextView(a));
        assertTrue(hasRed(previewFrame(camera(e7), e7.pre.mPreviewThread.mViewDst, e7.pre.mPreviewThread.tvMessage)));
        // The v1907 message must also include a quality reading.
        assertTrue(e7.pre.mPreviewThread.tvMessage.getText().toString().contains("quality="));
        e7.stop();
    }

    private static Bitmap checkerboard(int cell) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        for (int y = 0; y < 240; y += cell) {
            // Odd rows start one cell in: with cell 16 there are 20 × 15 cells, 150 of them black.
            for (int x = (y / cell % 2) * cell; x < 320; x += 2 * cell) c.drawRect(x, y, x + cell, y + cell, p);
        }
        return b;
    }

    @Test
    public void blurValueComesFromThePixelsV1907() throws Exception {
        com.evletix.tpaiface.v1907.face.tpaiface.BlurDetector bd = new com.evletix.tpaiface.v1907.face.tpaiface.BlurDetector();
        bd.init(activity());
        com.evletix.tpaiface.v1907.face.tpaiface.BlurDetector.BlurDetectorRequest req = new com.evletix.tpaiface.v1907.face.tpaiface.BlurDetector.BlurDetectorRequest();
        req.image_rgb = checkerboard(16);
        int sharp = bd.detect_blur(req).get_blur_value();
        // Shrinking 8× to 40×30 and scaling back smooths every edge. The sharp value must be more
        // than twice the soft one, and soft must stay above zero.
        req.image_rgb = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(req.image_rgb, 40, 30, true), 320, 240, true);
        int soft = bd.detect_blur(req).get_blur_value();
        assertTrue(sharp + " vs " + soft, sharp > soft * 2 && soft > 0);
    }

    @Test
    public void blurValueComesFromThePixels() throws Exception {
        BlurDetector bd = new BlurDetector();
        bd.init(activity());
        BlurDetector.BlurDetectorRequest req = new BlurDetector.BlurDetectorRequest();
        req.image_rgb = checkerboard(16);
        BlurDetector.BlurDetectorResult sharp = bd.detect_blur(req);
        req.image_rgb = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(req.image_rgb, 40, 30, true), 320, 240, true);
        BlurDetector.BlurDetectorResult soft = bd.detect_blur(req);
        // A new ARGB_8888 bitmap is all zeros, a flat image expected to give 0.
        req.image_rgb = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        BlurDetector.BlurDetectorResult flat = bd.detect_blur(req);
        assertTrue(sharp.get_blur_value() + " vs " + soft.get_blur_value(), sharp.get_blur_value() > soft.get_blur_value() + 20);
        assertEquals(0, flat.get_blur_value());
        // no licence server has answered
        assertTrue(!sharp.has_license());
    }

    @Test
    public void tvmTestRunsOnTheRuntimeStandIn() {
        // Clearing the log first makes only these two runs count.
        ShadowLog.clear();
        com.evletix.tpaiface.v1907.face.tvm.TVMDetector.test();
        com.evletix.tpaiface.v1908.face.tvm.TVMDetector.test();
        String log = logged("TVMDetector");
        // Splitting on the end line gives one more piece than matches. Each message ends in a
        // newline, so no trailing piece is dropped, and 2 means each version logged one successful
        // end.
        assertEquals(log, 2, log.split("tvm test: end, ret\\[0\\]=0").length - 1);
    }

    @Test
    public void selectFolderShowsTheFolderChooser() throws Exception {
        // Creates "tp" so the chooser has an entry to list.
        new File(Environment.getExternalStorageDirectory(), "tp").mkdirs();
        // selectFolder returns null while its dialog is open.
        assertNull(DebugHelper.selectFolder(activity()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(org.robolectric.Shadows.shadowOf(d).getTitle().toString().startsWith("FolderChoose: "));
        boolean listed = false;
        // ORs over every adapter item, so "tp" may appear anywhere in the list.
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) listed |= "tp".equals(d.getListView().getAdapter().getItem(i));
        assertTrue(listed);
        assertNull(com.evletix.tpaiface.v1907.face.tpaiface.DebugHelper.selectFolder(activity()));
        // The v1907 call must open its own new dialog.
        assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraConfigIsSavedAndReadBack() {
        Activity a = activity();
        CameraConfig cfg = new CameraConfig(a);
        cfg.set_camera_id(1);
        cfg.set_camera_rotate(90);
        cfg.set_image_size(640);
        cfg.save();
        // reset clears this instance, so the next instance's values can only come from the saved
        // file.
        cfg.reset();
        CameraConfig again = new CameraConfig(a);
        assertEquals(1, again.get_camera_id());
        assertEquals(90, again.get_camera_rotate());
        assertEquals(640, again.get_image_size());
        again.delete_file();
        again.reset();
        // Once the file is deleted, a fresh instance falls back to 0.
        assertEquals(0, new CameraConfig(a).get_image_size());
        com.evletix.tpaiface.v1907.face.tpaiface.CameraConfig v7 = new com.evletix.tpaiface.v1907.face.tpaiface.CameraConfig(a);
        v7.set_model_id(3);
        v7.set_tvm_cpu(4);
        v7.save();
        v7.reset();
        assertEquals(3, new com.evletix.tpaiface.v1907.face.tpaiface.CameraConfig(a).get_model_id());
        v7.delete_file();
        v7.reset();
        assertEquals(0, new com.evletix.tpaiface.v1907.face.tpaiface.CameraConfig(a).get_tvm_cpu());
    }

    /** results that end early, at each optional section, keep the defaults from there on */
    @Test
    public void shortResultArraysKeepDefaults() {
        for (int n : new int[]{4, 25, 26, 42, 47}) {
            // Each length is a cut point for this version's result layout: 4 elements expect
            // license_status -1, and every longer cut expects 0.
            assertEquals(n == 4 ? -1 : 0, new com.evletix.tpaiface.v1907.face.tpaiface.DlibFace68Points(new int[n]).license_status);
        }
        for (int n : new int[]{4, 20, 35, 40}) {
            // The v1908 layout has its own cut points: 20, 35 and 40 expect 0, while 4 still
            // expects -1.
            assertEquals(n == 4 ? -1 : 0, new com.evletix.tpaiface.v1908.face.tpaiface.DlibFace68Points(new int[n]).license_status);
        }
    }

    @Test
    public void emptyBaiduTokenIsAskedForAgain() throws Exception {
        Field token = com.evletix.tpaiface.v1907.face.tpaiface.baidu.FaceVerify.class.getDeclaredField("accessToken");
        token.setAccessible(true);
        // Clears the static cached token so the next call has to fetch one.
        token.set(null, null);
        MockWebServer auth = new MockWebServer();
        // The token endpoint answers with an empty access_token.
        auth.enqueue(new MockResponse().setBody("{\"access_token\":\"\"}"));
        String aip = System.getProperty("baidu.aip");
        Bitmap bmp = face(320, 240, new Rect(110, 50, 210, 180));
        try {
            // Points the property at the MockWebServer; the old value was saved above and is
            // restored in the finally block.
            System.setProperty("baidu.aip", "http://127.0.0.1:" + auth.getPort());
            // With an empty token, verification reports error_code -2.
            assertEquals(-2, com.evletix.tpaiface.v1907.face.tpaiface.baidu.FaceVerify.faceVerify(bmp, false, 5000).error_code);
        } finally {
            System.setProperty("baidu.aip", aip);
            // The property is restored before shutdown, so the next call goes back to the class's
            // shared server.
            auth.shutdown();
        }
        // The empty token was not kept: this call asks for a new one from the shared server and
        // verification returns 0.
        assertEquals(0, com.evletix.tpaiface.v1907.face.tpaiface.baidu.FaceVerify.faceVerify(bmp, false, 5000).error_code);
    }

    @Test
    public void tfliteFailsCleanlyWithoutModel() {
        // A missing model file leaves classifier null and throws nothing to the caller.
        assertNull(new TPtflite("/nonexistent/model.tflite").classifier);
        assertNull(new com.evletix.tpaiface.v1907.ocr.TPtflite("/nonexistent/model.tflite").classifier);
    }
}
