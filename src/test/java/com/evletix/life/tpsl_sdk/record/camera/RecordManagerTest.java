/*
 * Runs RecordManager the way its recording screen would, on a device whose AVC encoder throws, and
 * checks that the failure ends up in the uploaded log. The test logs in through the plugin against
 * a StandInServer loaded from a JSON fixture. It then opens a preview, sends ten camera frames
 * between startRecording and stopRecording, and polls the server until a log keyed by both numbers
 * arrives. The server is started first and stopped in the finally block, so it is released on
 * every exit path.
 */
package com.evletix.life.tpsl_sdk.record.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.TextureView;

import com.evletix.life.tpsl_sdk.exception.TpslException;
import com.evletix.life.tpsl_sdk.record.model.VideoModel;
import com.evletix.life.tpsl_sdk.utils.FileUtils;
import com.evletix.stubs.StandInServer;
import com.evletix.stubs.TpslAiPart;
import com.evletix.tpl.tis.app.CameraFeed;
import com.evletix.tpl.tis.app.CordovaHost;
import com.evletix.tpl.tis.app.HostRunner;
import com.evletix.tpl.tis.app.MediaHost;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

/** RecordManager as RecordActivity drives it, with a device whose H.264 encoder fails. */
@RunWith(HostRunner.class)
public class RecordManagerTest {

    @Test
    public void anEncoderExceptionIsLoggedAndTheLogFileUploaded() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            System.setProperty("tpsl.server", server.base());
            server.load("src/test/resources/fixtures/tpsl.json");
            MediaHost.installCodecs();
            CordovaHost host = new CordovaHost();
            // Login must report success within 20 seconds, or nothing after it runs.
            assertTrue(host.await(host.exec("TisTpslPlugin", "loginTPSL", "[1,\"AUTH1\"]"), 20000).success);
            // 2 << 20 is 2,097,152 and 64 << 10 is 65,536; the lambda throws on every call, so any
            // encode attempt fails with this message.
            ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(2 << 20, 64 << 10,
                    (in, out) -> {
                        throw new IllegalStateException("encoder fault");
                    }));
            MediaHost.installMic(new short[0]);

            // RecordActivity's initCamera, the preview surface, startRecording, camera frames, stopRecording
            Context app = RuntimeEnvironment.getApplication();
            RecordManager manager = RecordManager.Companion.getInstance();
            TextureView view = new TextureView(app);
            // The two numbers in this list are what the uploaded log is later found by, joined as
            // "P001|P002".
            manager.autoPreview(view, new VideoModel(1280, 720, 2000000, 25), app.getExternalFilesDir("") + "/P001_rec",
                    FileUtils.INSTANCE.createLogFile(app.getExternalFilesDir("") + "/logFiles"),
                    new ArrayList<>(Arrays.asList("P001", "P002")), 320, 16 / 9f);
            // The listener is called by hand because the view is never attached to a window.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
            long end = System.currentTimeMillis() + 10000;
            // Polls every 20 ms for up to 10 s; the null check guards the second openCamera call.
            while (CameraFeed.openCamera(RecordManager.class, manager) == null
                    || !shadowOf(CameraFeed.openCamera(RecordManager.class, manager)).isPreviewing()) {
                assertTrue("preview", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            manager.startRecording(null);
            Camera camera = CameraFeed.openCamera(RecordManager.class, manager);
            Camera.Size size = camera.getParameters().getPreviewSize();
            for (int i = 0; i < 10; i++) {
                // Each buffer is width × height × 3/2 bytes, the NV21 frame size: a 640×480
                // preview gives 460,800 bytes. Frames are 40 ms apart, about the 25 per second
                // given in VideoModel.
                shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                Thread.sleep(40);
            }
            manager.stopRecording();

            // the recorder's exit reaches the log thread a second later on the main looper
            end = System.currentTimeMillis() + 15000;
            while (!server.part(TpslAiPart.class).logs().containsKey("P001|P002")) {
                assertTrue("log uploaded", System.currentTimeMillis() < end);
                // Each turn advances the main looper by 100 ms so the posted exit can reach the
                // log thread; the wait gives up after 15 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            String log = new String(server.part(TpslAiPart.class).logs().get("P001|P002"), StandardCharsets.UTF_8);
            // The numbers appear as the list's toString, "[P001, P002]".
            assertTrue(log, log.contains("投保单号: [P001, P002]"));
            // The exception code is joined by "_" to the exception's toString.
            assertTrue(log, log.contains(TpslException.VIDEO_ENCODE_EXCEPTION + "_java.lang.IllegalStateException: encoder fault"));
        } finally {
            server.stop();
        }
    }
}
