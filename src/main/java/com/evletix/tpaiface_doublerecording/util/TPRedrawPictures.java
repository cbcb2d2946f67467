/*
 * Saves annotated debug images when enabled. The constructor stores the flag and creates the
 * output folders only when the flag is 1. SaveImages picks a folder and a drawing type from the
 * image type, then renders the overlay with DrawUtils.draw_face. It writes the overlay as a JPEG
 * named by the current millisecond.
 */
package com.evletix.tpaiface_doublerecording.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.evletix.tpaiface_doublerecording.TPDoubleRecordingResult;

public class TPRedrawPictures {

    private static final String TAG = "TPRedrawPictures";
    private static final String FaceDir ="/sdcard/tp/tpsl/face";
    private static final String CardDir = "/sdcard/tp/tpsl/idcard";
    private static final String TitleDir = "/sdcard/tp/tpsl/title";
    private static final String MultiFaceDir = "/sdcard/tp/tpsl/multiface";
    private static final String HDFaceDir = "/sdcard/tp/tpsl/hdface";
    /**
     * Only 1 enables saving; every other value turns SaveImages into a no-op.
     */
    private int savePic = -1;//是否保存图片 -1不保存 1保存

    public TPRedrawPictures(int pic) {
        savePic = pic;
        if (savePic == 1) {
            //创建文件夹
            FileUtils.createDirFile();
        }
    }

    public void SaveImages(TPDoubleRecordingResult result, Rect rect,int type, int spendtime) {
        String dir;
        if (savePic == 1) {
            Log.d(TAG, "SaveImages: begin");
            try {
                // Type 4 is saved under hdface but drawn as type 0 (red). Unknown types go to the
                // face folder, also drawn as type 0. Type 3 is passed through unchanged, so
                // draw_face uses default black and skips the focus box.
                switch (type) {
                    case 0:
                        dir = FaceDir;
                        break;
                    case 1:
                        dir = CardDir;
                        break;
                    case 2:
                        dir = TitleDir;
                        break;
                    case 3:
                        dir = MultiFaceDir;
                        break;
                    case 4:
                        type = 0;
                        dir = HDFaceDir;
                        break;
                    default:
                        type = 0;
                        dir = FaceDir;
                        break;
                }
                Bitmap picture = DrawUtils.draw_face(result, rect, type, spendtime);
                // Millisecond timestamps name the files, so two saves within the same millisecond
                // write to the same file name.
                BitmapUtils.saveBitmap(picture, dir, System.currentTimeMillis() + ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "SaveImages: end");
        }
    }
}
