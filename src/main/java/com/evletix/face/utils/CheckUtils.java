/*
 * Checks one liveness detector result against limits on face size, margin, lighting and quality,
 * and returns the enlarged face box with a message. The checks run in a fixed order and stop at
 * the first failure, so no face outranks small face, which outranks border, brightness and
 * quality; an empty message means every check passed.
 */
package com.evletix.face.utils;

import android.graphics.Rect;

import com.evletix.face.bean.FaceBorderBean;
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorResult;

public class CheckUtils {

    private static final String TAG = "CheckUtils";

    private static final Boolean SUCCESS = true;
    private static final Boolean FAIL = false;

    public static FaceBorderBean checkBorders(LiveDectorResult rst, int faceMargin, int faceMin,
                                              int minQuality, int minIntensity, int maxIntensity) {
        Rect smallrect = rst.points.small_rect;
        Rect imageRect = new Rect(0, 0, rst.points.image_width, rst.points.image_height);
        // The margin is a percentage of the image size added to each side, e.g. 10 on a 640×480
        // image adds 64 px left and right and 48 px top and bottom.
        Rect expandrect = RectUtils.scaleRect(smallrect, imageRect, faceMargin);
        FaceBorderBean bean = new FaceBorderBean();
        bean.largeFace = expandrect;
        if (smallrect.isEmpty()){
            bean.msg = MsgConstants.ERROR_MSG_NOFACE;
        }else if (smallrect.width() < faceMin || smallrect.height() < faceMin){
            bean.msg = MsgConstants.ERROR_MSG_SMALLFACE;
        }else if (!imageRect.contains(expandrect)){
            bean.msg = MsgConstants.ERROR_MSG_OVERBORDER;
        }else if (!checkIntensity(minIntensity, maxIntensity, rst.points.check_results)){
            bean.msg = MsgConstants.ERROR_MSG_BRIGHTNESS;
        }else if (!checkQuality(minQuality, rst.points.check_results)){
            bean.msg = MsgConstants.ERROR_MSG_QUALITY;
        }else {
            bean.msg = "";
        }
        return bean;
    }

    public static Boolean checkQuality(int minQuality, int[] result){
        // Index 0 of check_results is the quality score and index 1 the brightness; null or fewer
        // than two entries counts as a failure, and every limit is exclusive.
        if (result!= null && result.length >= 2){
            return result[0] > minQuality;
        }else
            return FAIL;
    }

    public static Boolean checkIntensity(int minIntensity, int maxIntensity, int[] result){
        if (result!= null && result.length >= 2){
            return result[1] > minIntensity && result[1] < maxIntensity;
        }else
            return FAIL;
    }
}
