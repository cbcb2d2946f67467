package com.evletix.tpaiface_doublerecording;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * One detection: the boxes found (object) with their qualities, or empty arrays and rect_type -1
 * when nothing was found.
 */
public class TPDoubleRecordingResult {
    public Rect[] object = new Rect[0];
    public int[] quality = new int[0];
    public int iou = 0;
    public int rect_type = -1;                  //0 反面 1 正面 2 其他
    public int[] time = new int[3];             //预处理, 检测, 清晰度 (毫秒)
    public int bestObjectNumber = 0;
    public int bestQuality = 0;
    public Bitmap originImage;
    public PersonList personList = new PersonList();
    public ArrayList<IDCard> idCardList = new ArrayList<IDCard>();
    public CaptionList captionList = new CaptionList();

    public Bitmap getOriginImage() {
        return originImage;
    }
}
