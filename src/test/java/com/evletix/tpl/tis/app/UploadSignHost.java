package com.evletix.tpl.tis.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evletix.stubs.EsignPart;
import com.evletix.stubs.StandInServer;
import com.evletix.stubs.UploadPart;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's and the people's part around uploading and signing: the length a device reads from a recorded
 * video, a finger's swipe up (turning a page), the signer's phone scanning and signing the QR code, a picture
 * chosen in the phone's gallery, waiting.
 */
public final class UploadSignHost {

    private UploadSignHost() {
    }

    /**
     * Runner steps besides taps: "show:FILE|FOLDER" (what the person now holds to the camera), "swipe:ID" (swipe up
     * on a view), "phone:scan" / "phone:sign" (the signer's phone, on the newest QR code), "pick:FILE" (the picture
     * chosen in the gallery the app opened), "allow" (the system's prompt the app opened, screen capture, is
     * allowed), "wait:SECONDS".
     * Returns what was done, or null for a plain tap.
     */
    static String act(CordovaHost host, StandInServer server, String step) throws Exception {
        if (step.startsWith("show:")) {
            host.camera.show(CameraFeed.decode(step.substring(5)));
            return "shown";
        }
        if (step.startsWith("swipe:")) {
            View v = CordovaHost.view(step.substring(6));
            if (v == null) return "not found";
            swipeUp(v);
            host.step();
            return "swiped";
        }
        if (step.startsWith("phone:")) return phone(server, step.substring(6));
        if (step.startsWith("pick:")) {
            File picture = new File(step.substring(5)).getAbsoluteFile();
            return answer(host, new Intent().setData(Uri.fromFile(picture))) ? "picked " + picture.getName() : "nothing asks for a picture";
        }
        if (step.equals("allow")) return answer(host, new Intent()) ? "allowed" : "nothing asks";
        if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(step.substring(5)) * 1000);
            while (System.currentTimeMillis() < end) {
                host.step();
                // the device's clock goes on while the person waits (delayed posts: polls, timeouts)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            return "waited";
        }
        return null;
    }

    /** The other app (a gallery, the system's screen-capture prompt) answers the newest request OK with data. */
    static boolean answer(CordovaHost host, Intent data) {
        List<ActivityController<?>> open = new ArrayList<>(host.launched);
        open.removeIf(c -> c.get().isFinishing());
        if (host.outside.isEmpty() || open.isEmpty()) return false;
        shadowOf(open.get(open.size() - 1).get()).receiveResult(host.outside.remove(host.outside.size() - 1), Activity.RESULT_OK, data);
        host.step();
        return true;
    }

    /** A finger moving up over half the view: the next page. */
    public static void swipeUp(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y0 = v.getHeight() * 0.8f, y1 = v.getHeight() * 0.2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** The signer's phone opens the newest QR code's content and scans or signs. */
    public static String phone(StandInServer server, String action) throws Exception {
        String qrcodeId = server.part(EsignPart.class).latestQrcodeId();
        if (qrcodeId == null) return "no QR code yet";
        Request r = new Request.Builder().url(server.base() + "esign/phone/" + qrcodeId + "?action=" + action)
                .post(RequestBody.create(MediaType.parse("text/plain"), "")).build();
        try (Response response = new OkHttpClient().newCall(r).execute()) {
            return action + " " + qrcodeId + ": " + response.body().string();
        }
    }

    /**
     * A recorded video's length as a device reads it: from the thumbnail the recording screen writes when it
     * starts to the video file's last write.
     */
    static void videoDurations() {
        File[] dirs = RuntimeEnvironment.getApplication().getExternalFilesDir("").listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File video = new File(dir, "video.mp4"), thumbnail = new File(dir, "thumbnail.jpg");
            if (video.isFile() && thumbnail.isFile()) {
                ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                        String.valueOf(Math.max(0, video.lastModified() - thumbnail.lastModified())));
            }
        }
    }

    /** What the stand-in object store holds. */
    static void printStore(StandInServer server) {
        UploadPart upload = server.part(UploadPart.class);
        for (Map.Entry<String, byte[]> o : upload.store.objects.entrySet()) {
            System.out.println("object store: " + o.getKey() + " (" + o.getValue().length + " bytes)");
        }
        for (Map.Entry<String, com.google.gson.JsonObject> u : upload.uploads.entrySet()) {
            System.out.println("uploadVideoInfo " + u.getKey() + ": " + u.getValue());
        }
    }
}
