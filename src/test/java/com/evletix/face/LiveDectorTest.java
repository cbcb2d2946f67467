package com.evletix.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evletix.tpaiface.v1907.face.tpaiface.DlibFace68Points;
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDector;
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorRequest;
import com.evletix.tpl.tis.app.DeviceSleep;
import com.evletix.tpl.tis.app.DeviceYuvImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The detector (native stand-in) on a drawn face and on a blank image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceSleep.class, DeviceYuvImage.class})
public class LiveDectorTest {

    static DlibFace68Points detect(LiveDector ld, String file, int action) {
        LiveDectorRequest req = new LiveDectorRequest();
        req.action_id = action;
        req.image_rgb = BitmapFactory.decodeFile("src/test/resources/frames/" + file);
        return ld.detect_face(req).points;
    }

    @Test
    public void findsTheDrawnFaceNotTheBlankImage() {
        LiveDector ld = new LiveDector();
        DlibFace68Points face = detect(ld, "face.jpg", -1);
        System.out.println("face " + face.small_rect + " checks " + face.check_results[0] + "," + face.check_results[1] + " large " + face.large_rect + " mouth " + face.mouth_value() + " " + face.image_width + "x" + face.image_height);
        assertFalse(face.small_rect.isEmpty());
        assertTrue(face.small_rect.width() > 60 && face.small_rect.height() > 80);
        assertEquals(240, face.image_width);
        assertTrue(face.check_results[0] > 5);
        assertTrue(face.small_rect.contains(face.small_rect.left + 1, face.small_rect.top + 1));
        for (String f : new String[]{"mouth/1.jpg", "mouth/2.jpg", "mouth/3.jpg"}) {
            DlibFace68Points p = detect(ld, f, 16);
            System.out.println(f + " mouth " + p.mouth_value() + " open_close " + p.is_mouth_open_close());
        }
        assertTrue(detect(ld, "blank.png", -1).small_rect.isEmpty());
    }
}
