/*
 * Drives the shared tpdr_ai engine with synthetic 640x480 ARGB frames. A face is drawn as a
 * skin-toned oval with dark eyes and a mouth bar, an ID card as a light rectangle on a dark field,
 * and a caption as a row of dark blocks. Each test starts after init, which applies a config with
 * facePadding and iouThresh of 0.4. The tests then check detected rectangles, quality scores, card
 * side and the kept best frame. The engine is a singleton, so tests that read the best frame call
 * clear or detect right before reading it.
 */
package com.evletix.tpaiface_doublerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evletix.tpaiface.v1908.face.tpaiface.DlibFaceDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** tpdr_ai on drawn frames, through the native stand-in libtpaiface_v1908. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TpdrAiTest {
    /**
     * FOCUS spans 120..520 by 90..390 and wholly contains CARD (150..490 by 110..325), so a card
     * detected there overlaps the focus by the card's whole area.
     */
    private static final Rect FOCUS = new Rect(120, 90, 520, 390);
    private static final Rect CARD = new Rect(150, 110, 490, 325);

    /**
     * This is a process-wide instance, so every test method shares it along with the best frame it
     * keeps between calls.
     */
    private final tpdr_ai ai = tpdr_ai.getInstance();

    @Before
    public void init() {
        // as RecordActivity.initAI: the default config with the caller's padding and IoU
        TPDoubleRecordingConfig config = new TPDoubleRecordingConfig();
        config.facePadding = 0.4;
        config.iouThresh = 0.4;
        // Robolectric builds and runs an Activity through setup to serve as the context, and init
        // repeats before every test.
        ai.init(config, Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * The background fills the whole bitmap so detectors see a uniform field instead of the
     * transparent pixels a new bitmap starts with.
     */
    private static Canvas canvas(Bitmap b, int background) {
        Canvas c = new Canvas(b);
        c.drawColor(background);
        return c;
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    /**
     * The eyes sit at 38% of the height, 30% and 70% across, with radius width/14, and the mouth
     * bar spans the middle 30% of the width at 70–76% of the height. For the 140x180 face at
     * (240,120) the eyes are at y=188.4 with radius 10.
     */
    private static void face(Canvas c, Rect r) {
        c.drawOval(new RectF(r), paint(Color.rgb(224, 172, 140)));
        Paint dark = paint(Color.rgb(40, 30, 20));
        float eyeY = r.top + r.height() * 0.38f, radius = r.width() / 14f;
        c.drawCircle(r.left + r.width() * 0.3f, eyeY, radius, dark);
        c.drawCircle(r.left + r.width() * 0.7f, eyeY, radius, dark);
        c.drawRect(r.left + r.width() * 0.35f, r.top + r.height() * 0.7f,
                r.right - r.width() * 0.35f, r.top + r.height() * 0.76f, dark);
    }

    private static Bitmap frame() {
        return Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    }

    /**
     * The front side gets a 60x80 face patch inside the card's right part, and the back side a red
     * circle of radius 30 at (200,170) instead. Both marks lie inside CARD, so the card outline is
     * the same for both sides.
     */
    private static Bitmap card(boolean withFace) {
        Bitmap b = frame();
        Canvas c = canvas(b, Color.rgb(50, 50, 50));
        c.drawRect(CARD, paint(Color.rgb(225, 235, 245)));
        if (withFace) {
            face(c, new Rect(400, 150, 460, 230));
        } else {
            c.drawCircle(200, 170, 30, paint(Color.rgb(200, 30, 30)));
        }
        return b;
    }

    /**
     * Passes only when each of the four edges of actual lies within slack pixels of the same edge
     * of expected, and prints both rectangles on failure.
     */
    private static void assertNear(Rect expected, Rect actual, int slack) {
        String msg = expected + " vs " + actual;
        assertTrue(msg, Math.abs(expected.left - actual.left) <= slack && Math.abs(expected.top - actual.top) <= slack
                && Math.abs(expected.right - actual.right) <= slack && Math.abs(expected.bottom - actual.bottom) <= slack);
    }

    @Test
    public void initSetsUpTheNativeEngine() {
        assertTrue(ai.isInitialized());
        // live_detector_init reached the engine: its settings are in the native config store
        DlibFaceDetector d = new DlibFaceDetector();
        // Reading these keys back through a separate DlibFaceDetector shows that the values set
        // during init reached the native side.
        assertEquals(2, d.getconfig("OPENCV_HAAR_ENABLE", 0));
        assertEquals(1, d.getconfig("version", 0));
    }

    @Test
    public void faceIsFoundPaddedAndKeptAsTheBestFrame() {
        Bitmap b = frame();
        face(canvas(b, Color.rgb(60, 70, 90)), new Rect(240, 120, 380, 300));
        // Clearing first means the best frame and bestObjectNumber can come only from this one
        // detection.
        ai.clear();
        TPDoubleRecordingResult r = ai.detectFaceWithQuality(b);
        assertEquals(1, r.object.length);
        // the 140x180 face grows by facePadding/2 = 20% of its size on each side
        assertNear(new Rect(212, 84, 408, 336), r.object[0], 3);
        assertTrue("quality " + r.quality[0], r.quality[0] > 10);
        assertEquals(1, r.bestObjectNumber);
        TPHighestQualityImage best = ai.getHighestQualityImage();
        // assertSame requires the kept best frame to hold the very bitmap that was passed in.
        assertSame(b, best.getOriginImage());
        assertEquals(1, best.result.object.length);
    }

    @Test
    public void idCardSidesAreToldApartByTheFacePatch() {
        TPDoubleRecordingResult front = ai.detectIDCardWithQuality(card(true), FOCUS, 1);
        // The card with the face patch must come out as rect_type 1, and the one with the red
        // circle further down as 0.
        assertEquals(1, front.rect_type);
        assertEquals(1, front.object.length);
        assertNear(CARD, front.object[0], 2);
        // The card covers 340x215=73100 px and FOCUS covers 400x300=120000 px, so their overlap
        // ratio is about 0.61, comfortably above the 40 required here.
        assertTrue("iou " + front.iou, front.iou > 40);

        TPDoubleRecordingResult back = ai.detectIDCardWithQuality(card(false), FOCUS, 0);
        assertEquals(0, back.rect_type);
        assertNear(CARD, back.object[0], 2);
    }

    @Test
    public void idCardFocusPartlyOutsideTheImageLooksAtTheWholeImage() {
        Bitmap b = frame();
        Rect card = new Rect(40, 40, 600, 440);
        canvas(b, Color.rgb(50, 50, 50)).drawRect(card, paint(Color.rgb(225, 235, 245)));
        // The focus runs to x=700, past the 640 px width. The card (40..600) reaches far left of
        // the focus and is still found exactly, which is only possible from a search over the
        // whole image.
        TPDoubleRecordingResult r = ai.detectIDCardWithQuality(b, new Rect(300, 0, 700, 480), 0);
        assertEquals(1, r.object.length);
        assertNear(card, r.object[0], 2);
    }

    @Test
    public void captionFindsTheDarkTextBand() {
        Bitmap b = frame();
        Canvas c = canvas(b, Color.rgb(240, 240, 235));
        Paint ink = paint(Color.rgb(20, 20, 20));
        // Fifteen 16x24 blocks start every 24 px from x=140, and the last starts at 476 and ends
        // at 492, which gives the band's expected right edge.
        for (int x = 140; x < 500; x += 24) c.drawRect(x, 330, x + 16, 354, ink);
        c.drawRect(200, 150, 440, 152, ink);     // a thin rule is not text
        CaptionList captions = new CaptionList();
        Caption caption = new Caption();
        caption.caption_text = "保险条款";
        captions.add(caption);
        // The search rectangle 60..580 by 100..420 contains both the text band and the thin rule,
        // so the single result shows the rule was rejected.
        TPDoubleRecordingResult r = ai.detectCaptionWithQuality(captions, b, new Rect(60, 100, 580, 420), 1);
        assertEquals(1, r.object.length);
        assertNear(new Rect(140, 330, 492, 354), r.object[0], 2);
        assertTrue("quality " + r.quality[0], r.quality[0] > 10);
    }

    @Test
    public void multiFaceReturnsEveryFace() {
        Bitmap b = frame();
        Canvas c = canvas(b, Color.rgb(60, 70, 90));
        face(c, new Rect(60, 120, 200, 300));
        face(c, new Rect(420, 140, 540, 290));
        TPDoubleRecordingResult r = ai.detectMultiFace(b);
        // detectMultiFace must report one rectangle and one quality value per face, and both faces
        // here are separate and unpadded-apart.
        assertEquals(2, r.object.length);
        assertEquals(2, r.quality.length);
        assertSame(b, r.getOriginImage());
    }

    @Test
    public void clearDropsTheBestFrame() {
        Bitmap b = frame();
        face(canvas(b, Color.rgb(60, 70, 90)), new Rect(240, 120, 380, 300));
        ai.detectFaceWithQuality(b);
        assertSame(b, ai.getHighestQualityImage().getOriginImage());
        ai.clear();
        // After clear the best-frame holder is still returned, but its image is null.
        assertNull(ai.getHighestQualityImage().getOriginImage());
    }

    @Test
    public void blankFrameGivesNoDetection() {
        Bitmap b = frame();
        canvas(b, Color.rgb(128, 128, 128));
        CaptionList captions = new CaptionList();
        Caption caption = new Caption();
        caption.caption_text = "产品说明书";
        captions.add(caption);
        // On a flat grey frame each of the four detectors must give an empty object array and
        // rect_type -1.
        TPDoubleRecordingResult[] all = {ai.detectFaceWithQuality(b), ai.detectMultiFace(b),
                ai.detectIDCardWithQuality(b, FOCUS, 1), ai.detectCaptionWithQuality(captions, b, FOCUS, 0)};
        for (TPDoubleRecordingResult r : all) {
            assertEquals(0, r.object.length);
            assertEquals(-1, r.rect_type);
        }
    }
}
