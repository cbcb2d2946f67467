package com.evletix.tpaiface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.evletix.stubs.KeyValuePart;
import com.evletix.stubs.StandInServer;
import com.evletix.tpaiface.v1908.face.tpaiface.BlurDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.CameraConfig;
import com.evletix.tpaiface.v1908.face.tpaiface.DebugHelper;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetector;
import com.evletix.tpaiface.v1908.ocr.TPtflite;
import com.evletix.tpl.tis.app.HostRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/** The tpaiface library calls nothing in the app calls, through the stand-ins (server, native). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TpaifaceLibraryTest {
    private static StandInServer server;

    /** the clients read their hosts once, so one stand-in serves the whole class */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        String base = server.base().substring(0, server.base().length() - 1);
        System.setProperty("tpaiface.kv", base);
        System.setProperty("tpfrec.server", base);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void keyValuePutThenGetThroughTheStandIn() {
        KeyValuePart kv = server.part(KeyValuePart.class);
        com.evletix.tpaiface.v1908.face.tpaiface.keyvalue.KeyValueClient.set_kv(" Rec101 ", 7);
        assertEquals("7", kv.values.get("rec101"));
        assertEquals(7, com.evletix.tpaiface.v1908.face.tpaiface.keyvalue.KeyValueClient.get_kv_i("REC101", 0));
        com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient.set_kv("rec101", null);
        assertNull(com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient.get_kv("rec101"));
        assertEquals(-1, com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient.get_kv_i("rec101", -1));
    }

    @Test
    public void liveDetectorTestRunsItsKeyValueSampleAndActionList() {
        new LiveDetector().test(activity());
        // the sample ends with put pc_id=100; the action-list asserts held (surefire enables assertions)
        assertEquals("100", server.part(KeyValuePart.class).values.get("pc_id"));
    }

    private static Bitmap checkerboard(int cell) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        for (int y = 0; y < 240; y += cell) {
            for (int x = (y / cell % 2) * cell; x < 320; x += 2 * cell) c.drawRect(x, y, x + cell, y + cell, p);
        }
        return b;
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
        req.image_rgb = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        BlurDetector.BlurDetectorResult flat = bd.detect_blur(req);
        assertTrue(sharp.get_blur_value() + " vs " + soft.get_blur_value(), sharp.get_blur_value() > soft.get_blur_value() + 20);
        assertEquals(0, flat.get_blur_value());
        // no licence server has answered
        assertTrue(!sharp.has_license());
    }

    @Test
    public void tvmTestRunsOnTheRuntimeStandIn() {
        ShadowLog.clear();
        com.evletix.tpaiface.v1907.face.tvm.TVMDetector.test();
        com.evletix.tpaiface.v1908.face.tvm.TVMDetector.test();
        String log = logged("TVMDetector");
        assertEquals(log, 2, log.split("tvm test: end, ret\\[0\\]=0").length - 1);
    }

    @Test
    public void selectFolderShowsTheFolderChooser() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "tp").mkdirs();
        assertNull(DebugHelper.selectFolder(activity()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(org.robolectric.Shadows.shadowOf(d).getTitle().toString().startsWith("FolderChoose: "));
        boolean listed = false;
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) listed |= "tp".equals(d.getListView().getAdapter().getItem(i));
        assertTrue(listed);
    }

    @Test
    public void cameraConfigIsSavedAndReadBack() {
        Activity a = activity();
        CameraConfig cfg = new CameraConfig(a);
        cfg.set_camera_id(1);
        cfg.set_camera_rotate(90);
        cfg.save();
        cfg.reset();
        CameraConfig again = new CameraConfig(a);
        assertEquals(1, again.get_camera_id());
        assertEquals(90, again.get_camera_rotate());
        again.delete_file();
    }

    @Test
    public void tfliteFailsCleanlyWithoutModelOrNativeLibrary() throws Exception {
        assertNull(new TPtflite("/nonexistent/model.tflite").classifier);
        // a model file is there, but TensorFlow Lite's Android native library can't load in a JVM
        File model = File.createTempFile("model", ".tflite");
        try (FileOutputStream out = new FileOutputStream(model)) {
            out.write(new byte[64]);
        }
        assertNull(new TPtflite(model.getPath()).classifier);
        assertNull(new com.evletix.tpaiface.v1907.ocr.TPtflite(model.getPath()).classifier);
    }
}
