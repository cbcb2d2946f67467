package com.evletix.tpl.tis.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.face.utils.CameraManager;
import com.evletix.life.tpsl_sdk.record.camera.RecordManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's camera, as the host's part: a front and a back camera (sensor turned 270 degrees like a
 * phone's front camera), the preview surface created when a screen shows it, and images fed in order
 * (each for frameMillis, then again from the first) as NV21 preview frames at the preview size the app
 * asked for, through the Camera shadow's preview callback. The face screens hold the phone upright; the
 * recording screen holds it in landscape, where the front sensor's frames are upright already.
 */
public class CameraFeed {
    public final List<Bitmap> images = new ArrayList<>();
    public long frameMillis = 300;
    private final Set<Object> surfaced = new HashSet<>();
    private long start;
    private int fed = -1;

    public CameraFeed(List<Bitmap> upright) {
        images.addAll(upright);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    public static CameraFeed load(String fileOrFolder) {
        return new CameraFeed(decode(fileOrFolder));
    }

    /** An image file, or a folder's images in name order, decoded with BitmapFactory. */
    static List<Bitmap> decode(String fileOrFolder) {
        File f = new File(fileOrFolder);
        File[] files = f.isDirectory() ? f.listFiles() : new File[]{f};
        Arrays.sort(files);
        List<Bitmap> out = new ArrayList<>();
        for (File file : files) {
            Bitmap b = BitmapFactory.decodeFile(file.getPath());
            if (b != null) out.add(b);
        }
        if (out.isEmpty()) throw new IllegalArgumentException("no image in " + fileOrFolder);
        return out;
    }

    /** The person holds other things to the camera from now on. */
    public void show(List<Bitmap> next) {
        images.clear();
        images.addAll(next);
        start = 0;
    }

    /** One host step: surfaces of new screens are created; the open camera gets the current frame. */
    public void step(List<ActivityController<?>> launched) {
        for (ActivityController<?> c : launched) {
            Activity a = c.get();
            if (a.isFinishing() || !surfaced.add(a)) continue;
            for (SurfaceView sv : views(a.getWindow().getDecorView(), SurfaceView.class, new ArrayList<>())) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(sv)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
            }
        }
        for (ActivityController<?> c : launched) {
            if (c.get().isFinishing()) continue;
            for (TextureView tv : views(c.get().getWindow().getDecorView(), TextureView.class, new ArrayList<>())) {
                if (tv.getSurfaceTextureListener() != null && surfaced.add(tv)) {
                    tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
                }
            }
        }
        Camera camera = openCamera(CameraManager.class, CameraManager.Companion.getInstance());
        boolean landscape = camera == null;
        if (landscape) camera = openCamera(RecordManager.class, RecordManager.Companion.getInstance());
        if (camera == null || !shadowOf(camera).isPreviewing()) return;
        if (start == 0) start = System.currentTimeMillis();
        int i = (int) ((System.currentTimeMillis() - start) / frameMillis % images.size());
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (i != fed) System.out.println("frame " + i + " (" + size.width + "x" + size.height + " NV21)");
        fed = i;
        shadowOf(camera).invokePreviewCallback(landscape ? nv21(fill(images.get(i), size.width, size.height))
                : nv21(images.get(i), size.width, size.height, ShadowCamera.getLastOpenedCameraId()));
    }

    /** the camera the app's camera manager (the face SDK's or the recording's) opened */
    public static Camera openCamera(Class<?> type, Object manager) {
        try {
            Field f = type.getDeclaredField("camera");
            f.setAccessible(true);
            return (Camera) f.get(manager);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /** The upright image as the sensor of that camera sees it, filling w x h, in NV21. */
    public static byte[] nv21(Bitmap upright, int w, int h, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix m = new Matrix();
        m.postRotate(info.orientation);
        return nv21(fill(Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), m, true), w, h));
    }

    /** The sensor's image scaled to fill w x h, centred. */
    static Bitmap fill(Bitmap sensor, int w, int h) {
        float scale = Math.max(w * 1f / sensor.getWidth(), h * 1f / sensor.getHeight());
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.translate((w - sensor.getWidth() * scale) / 2, (h - sensor.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(sensor, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return frame;
    }

    /** A frame of the preview size in NV21. */
    public static byte[] nv21(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] px = new int[w * h];
        frame.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
