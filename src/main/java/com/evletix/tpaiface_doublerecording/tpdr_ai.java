/*
 * A singleton that runs face, ID card, caption and multi-face detection on camera Bitmaps through
 * a dr_FaceDetect object. It then filters the detector's boxes by size, quality or IoU and maps
 * them from the scaled bitmap back to original-image coordinates. Each result is passed to
 * TPRedrawPictures and returned as a TPDoubleRecordingResult. init must run first, because config,
 * faceDetect and saveImage are only assigned there. ACTION_ID remembers the last detection mode,
 * and moving to another mode calls clear(), which also drops the best face frame kept across
 * consecutive face calls.
 */
package com.evletix.tpaiface_doublerecording;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.evletix.tpaiface.v1908.face.tpaiface.DlibFaceDetectScanActionID;
import com.evletix.tpaiface.v1908.face.tpaiface.DlibFaceDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorResult;
import com.evletix.tpaiface.v1908.face.tpaiface.TPLog;
import com.evletix.tpaiface_doublerecording.util.BitmapUtils;
import com.evletix.tpaiface_doublerecording.util.TPRedrawPictures;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance always returns the one instance, which the nested holder class creates the first
 * time getInstance runs.
 */
public class tpdr_ai {
    private static final String TAG = "tpdr_ai";
    /**
     * Default of 112 pixels, replaced by config.minFaceSize in init; a face box passes when either
     * its width or its height reaches this value.
     */
    private int FACE_MIN_SIZE = 112;//最小人脸大小
    /**
     * Set in init as config.iouThresh times 100 with truncation, e.g. 0.655 becomes 65; ID card
     * IoU values must be strictly greater than it.
     */
    private int iouThresh = -1;
    /**
     * Total fraction added around a face box, split evenly between opposite sides: 0.2 adds 10% of
     * the width on the left and 10% on the right.
     */
    private double facePadding = 0.2;
    /**
     * Best frame found by detectFace since the last clear(); clear() nulls its fields but keeps
     * the object.
     */
    private TPHighestQualityImage tpHighestQualityImage = new TPHighestQualityImage();
    /**
     * Bitmap actually handed to the detector: the scaled copy when config.isScalePic.v is set,
     * otherwise the caller's image.
     */
    private Bitmap nBitmap;
    private static final int BACK_CAMERA = 0;
    private static final int FRONT_CAMERA = 1;
    private static final int BACK_IDCARD = 0;
    private static final int FRONT_IDCARD = 1;
    private static final int IOU_TERM = 100;
    private static final int LISENCE = 2;
    private static final String ARTICAL_ID = "1";
    private static final String PRODUCT_DESCRIPTION_ID = "2";
    /**
     * Focus area in original-image coordinates, replaced by the whole image bounds when the given
     * focus is not contained in the image.
     */
    private Rect focusRect;
    private ScaleBitmap scaleBitmap;
    /**
     * focusRect mapped into the scaled bitmap's coordinates by narrowRect, or focusRect itself
     * when no scaling is done.
     */
    private Rect scaleFocus;
    /**
     * Threshold for the current call, set from config by each detect method before filtering, and
     * compared by getLargeQualitySizePosition and minQualityInRange.
     */
    private int minQuality = -1;
    private int idCardFaceQuality = 10;
    private int idCardEmbleQuality = 10;
    private dr_FaceDetect faceDetect;
    private TPRedrawPictures saveImage;
    private TPDoubleRecordingConfig config;
    private Boolean isInited = false;
    private Boolean isInitializeSuccess = false;
    /**
     * Mode of the most recent detection; the detect methods compare it on entry and call clear()
     * when it differs from the value they check.
     */
    private int ACTION_ID =  DlibFaceDetectScanActionID.ACTION_DR_END;
    private static class SingletonHolder {
        private static final tpdr_ai INSTANCE = new tpdr_ai();
    }

    private tpdr_ai() {
    }

    public static final tpdr_ai getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns an empty string when the detector call throws, for example when faceDetect has not
     * been created because init never ran.
     */
    public String getVersion(){
        String version = "";
        try{
            TPLog.log("tpdr_ai getVersion() start.");
            version = faceDetect.getVersion();
        }catch (Exception e){
            e.printStackTrace();
            TPLog.log("tpdr_ai getVersion() Exception.");
        }
        TPLog.log("tpdr_ai getVersion() end.");
        return version;

    }

    /**
     * Runs its setup only once. isInited is set before the detector is created, so after an
     * exception later in the block the instance still counts as initialized, and later init calls
     * only log.
     */
    public void init(TPDoubleRecordingConfig config, Activity activity) {
        try {
            // Logging is switched on before the first log line, so the start message of init can
            // already be written when debugLog is 1.
            if (config.debugLog == 1) {
                DlibFaceDetector.set_config(DlibFaceDetector.TPAIFACE_LOG_ENABLE_KEY, "1");
                TPLog.create("/sdcard/tp/tpsl");
            }
            TPLog.log(this,"tpdr_ai init() start.");
            if (!isInited) {   //not inited
                isInited = true;
                this.config = config;
                tpHighestQualityImage = new TPHighestQualityImage();

                // The detector is created only while isInitializeSuccess is false, and that flag
                // is set only after live_detector_init returns.
                if (!isInitializeSuccess) {
                    TPLog.log(this,"tpdr_ai init() call c++ init");
                    faceDetect = new dr_FaceDetect();
                    faceDetect.live_detector_init(config.debugLog);
                    isInitializeSuccess = true;
                    TPLog.log(this,"tpdr_ai init() isInitializeSuccess set to true");
                } else {
                    TPLog.log(this,"tpdr_ai init() isInitializeSuccess already true");
                }
                // Threshold and padding values are copied out of config here; later changes to the
                // config object do not reach iouThresh, FACE_MIN_SIZE or facePadding.
                scaleBitmap = new ScaleBitmap();
                iouThresh = (int) (config.iouThresh * 100.0);
                FACE_MIN_SIZE = config.minFaceSize;
                facePadding = config.facePadding;
                saveImage = new TPRedrawPictures(config.saveImage);


            } else {   //inited
                TPLog.log(this,"tpdr_ai init() already inited: isInitializeSuccess = "+isInitializeSuccess);
            }

        } catch (Exception e) {
            e.printStackTrace();
            TPLog.log(this,"tpdr_ai init() Exception.");
        }
        TPLog.log(this,"tpdr_ai init() end.");
    }

    /**
     * Has an empty body, so nothing created in init is released here.
     */
    public void term() {

    }

    /**
     * Ends the current detection with ACTION_DR_END and forgets the best frame and focus.
     * Exceptions are only logged, for example when faceDetect is still null before init.
     */
    public void clear() {
        TPLog.log("tpdr_ai clear() start.");
        try {
            ACTION_ID = DlibFaceDetectScanActionID.ACTION_DR_END;
            faceDetect.ld.detect_end(ACTION_ID);
            tpHighestQualityImage.highestQualityImage = null;
            tpHighestQualityImage.result = null;
            focusRect = null;
        } catch (Exception e) {
            e.printStackTrace();
            TPLog.log("tpdr_ai clear() Exception.");
        }
        TPLog.log("tpdr_ai clear() end.");
    }

    /**
     * Returns isInited, which is true once init has been entered even if detector creation failed;
     * the logged line shows both flags and this object's identity hash.
     */
    public Boolean isInitialized() {
        TPLog.log(String.format("tpdr_ai isInitializeSuccess = %s, isInited = %s, this=%05X",
                ""+isInitializeSuccess.toString(), ""+isInited.toString(), System.identityHashCode(this)));
        return isInited;
    }

    /**
     * Any exception from detectFace is logged and an empty result is returned, so callers never
     * see the exception.
     */
    public TPDoubleRecordingResult detectFaceWithQuality(Bitmap image) {
        TPLog.log("tpdr_ai detectface start.");
        TPDoubleRecordingResult result=new TPDoubleRecordingResult();
        try {
            result = detectFace(image);
        } catch (Exception e) {
            e.printStackTrace();
            TPLog.log("tpdr_ai detectface exception.");
        }
        TPLog.log("tpdr_ai detectface end.");
        return result;
    }

    /**
     * Private overload that ignores its arguments and returns a new empty result; the byte-array
     * overloads below behave the same way.
     */
    private TPDoubleRecordingResult detectFaceWithQuality(byte[] image_data, int image_width, int image_height, int rotate_angle) {
        return new TPDoubleRecordingResult();
    }

    /**
     * Returns a new empty object when no face frame is stored. Otherwise it saves the stored
     * result with mode 4 and returns the shared instance itself, so a later clear() nulls the
     * fields of the object the caller holds.
     */
    public TPHighestQualityImage getHighestQualityImage() {
        TPLog.log("tpdr_ai getHightestQualityImage start.");
        try {
            if (tpHighestQualityImage.result==null) {
                TPLog.log("tpdr_ai getHightestQualityImage end - null result.");
                return new TPHighestQualityImage();
            }
            saveImage.SaveImages(tpHighestQualityImage.result, new Rect(), 4, 0);
            TPLog.log("tpdr_ai getHightestQualityImage end.");
            return tpHighestQualityImage;
        } catch (Exception exception) {
            exception.printStackTrace();
            TPLog.log("get highest quality: exception");
            return new TPHighestQualityImage();
        }
    }

    /**
     * Exceptions from detectIdCard, such as a null focus reaching Rect.contains, are logged and
     * give an empty result.
     */
    public TPDoubleRecordingResult detectIDCardWithQuality(Bitmap image, Rect focus, int front_camera) {
        TPLog.log("tpdr_ai detectcard start.");
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        try {
            result = detectIdCard(image, focus, front_camera);
        } catch (Exception e) {
            e.printStackTrace();
            TPLog.log("tpdr_ai detectcard exception.");
        }
        TPLog.log("tpdr_ai detectcard end.");
        return result;
    }

    private TPDoubleRecordingResult detectIDCardWithQuality(byte[] image_data, int image_width, int image_height, int rotate_angle, Rect focus, int front_camera) {
        return new TPDoubleRecordingResult();
    }

    //detect multiple faces
    public TPDoubleRecordingResult detectMultiFace(Bitmap image){
        // Exceptions from detectMultiFacePic are logged and give an empty result.
        TPLog.log("tpdr_ai detectMutiface start.");
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        try{
            result = detectMultiFacePic(image);
        }catch (Exception e){
            e.printStackTrace();
            TPLog.log("tpdr_ai detectMultiface exception.");
        }
        TPLog.log("tpdr_ai detectMultiface end.");
        return result;
    }

    private TPDoubleRecordingResult detectMultiFaceWithQuality(byte[] image_data, int image_width, int image_height, int rotate_angle)
    {
        return new TPDoubleRecordingResult();
    }

    /**
     * The argument order differs from detectCaption, which takes the image before the caption
     * list.
     */
    public TPDoubleRecordingResult detectCaptionWithQuality(CaptionList captionList, Bitmap image, Rect focus, int front_camera) {
        TPLog.log("tpdr_ai detectTitle start.");
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        try {
            result = detectCaption(image, captionList, focus, front_camera);
        } catch (Exception e) {
            e.printStackTrace();
            TPLog.log("tpdr_ai detectTitle exception.");
        }
        TPLog.log("tpdr_ai detectTitle end.");
        return result;
    }

    private TPDoubleRecordingResult detectCaptionWithQuality(CaptionList captionList, byte[] image_data, int image_width, int image_height, int rotate_angle, Rect focus, int front_camera) {
        return new TPDoubleRecordingResult();
    }

    /**
     * Runs the detector, keeps boxes that are large enough and then those of good enough quality,
     * and pads them to original-image size. It also updates the best frame. Example: widths 80 and
     * 130 with qualities 50 and 30, minimum size 112 and minimum quality 40. The size stage keeps
     * only the 130 box; the quality stage finds nothing at 40 or above, so it keeps that box
     * anyway.
     */
    private TPDoubleRecordingResult detectFace(Bitmap image) {
        long startTime = System.currentTimeMillis();
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        // clear() runs only when coming from another mode, so the best frame builds up over
        // consecutive face calls.
        if (ACTION_ID != DlibFaceDetectScanActionID.ACTION_DR_FACE_WITH_BLUR) {
            clear();
        }

        minQuality = config.faceQuality;
        ACTION_ID = DlibFaceDetectScanActionID.ACTION_DR_FACE_WITH_BLUR;

        // With scaling on, the detector sees a smaller bitmap, and its boxes are divided by
        // scaleBitmap.scale before padding.
        if (config.isScalePic.v) {
            scaleBitmap = BitmapUtils.scaleBitmap(image);
            nBitmap = scaleBitmap.bitmap;
        } else {
            nBitmap = image;
        }

        // detect_begin is called with ACTION_DR_BEGIN on every frame, before detect_face runs.
        faceDetect.ld.detect_begin(DlibFaceDetectScanActionID.ACTION_DR_BEGIN);
        LiveDetectorResult detectResult = faceDetect.detect_face(nBitmap, ACTION_ID);
        // When nothing is detected, an empty result is returned and the best frame is left
        // unchanged.
        if (detectResult.points.small_rects.length > 0)//filter
        {
            List<Integer> indexPostions = getLargeSizeRectsPosition(detectResult.points.small_rects);
            Rect[] regularSizeRects;//means large faces
            int[] regularSizeQualitys;
            // If no box reaches the minimum size, all boxes are kept rather than none.
            if (indexPostions.size() > 0) {
                regularSizeRects = getTargetRects(detectResult.points.small_rects, indexPostions);
                regularSizeQualitys = getTargetQualitys(detectResult.points.qualitys, indexPostions);
            } else {
                regularSizeRects = clone(detectResult.points.small_rects);
                regularSizeQualitys = clone(detectResult.points.qualitys);
            }
            indexPostions.clear();

            indexPostions = getLargeQualitySizePosition(regularSizeQualitys);
            // If no remaining box reaches minQuality, the size-filtered set is kept unchanged.
            if (indexPostions.size() > 0) {
                regularSizeRects = getTargetRects(regularSizeRects, indexPostions);
                regularSizeQualitys = getTargetQualitys(regularSizeQualitys, indexPostions);
            }
            indexPostions.clear();

            Rect[] rects = new Rect[regularSizeRects.length];
            if (config.isScalePic.v) {
                // Boxes are scaled back before getLargeFaces, so padding and clamping use the
                // original image's width and height.
                rects = getLargeFaces(enLargeRect(clone(regularSizeRects), scaleBitmap.scale), image.getWidth(), image.getHeight());
            } else {
                rects = getLargeFaces(clone(regularSizeRects), image.getWidth(), image.getHeight());
            }
            result.object = clone(rects);//enlarge的人脸坐标
            result.quality = regularSizeQualitys;
            result.originImage = image;//没有缩放过得原图
            // time[0] runs from the start of this call to the detector's endTime; time[1] and
            // time[2] are copied from the detector's timing array.
            result.time[0] = (int) (detectResult.points.endTime - startTime);
            result.time[1] = detectResult.points.face_time_ms[17];
            result.time[2] = detectResult.points.face_time_ms[18];
            long endTime = System.currentTimeMillis();
            saveImage.SaveImages(result, new Rect(), 0, (int) (endTime - startTime));
            if (result.object.length > 0) {
                int faceNum = result.object.length;

                // This local has the same name as the field and holds the lowest quality among
                // this frame's kept faces; the field is not changed.
                int minQuality = minQuality(result.quality);
                // The first frame with faces after a clear() becomes the best frame
                // unconditionally.
                if (tpHighestQualityImage.highestQualityImage == null) {
                    tpHighestQualityImage.highestQualityImage = result.originImage;
                    tpHighestQualityImage.result = result;
                }

                // prefer more faces, then a higher lowest face quality
                if (tpHighestQualityImage.result.object.length < faceNum) {
                    tpHighestQualityImage.highestQualityImage = result.originImage;
                    tpHighestQualityImage.result = result;
                } else if (tpHighestQualityImage.result.object.length == faceNum
                        && minQuality(tpHighestQualityImage.result.quality) < minQuality) {
                    tpHighestQualityImage.highestQualityImage = result.originImage;
                    tpHighestQualityImage.result = result;
                }

                // These fields report the stored best frame, which may be the current one.
                result.bestObjectNumber = tpHighestQualityImage.result.object.length;
                result.bestQuality = minQuality(tpHighestQualityImage.result.quality);
            }
        }

        return result;
    }

    /**
     * Finds an ID card face or emblem inside the focus area and returns the box with the highest
     * IoU if it passes the IoU and quality checks. A license-type hit is returned with all its
     * boxes and no checks.
     */
    private TPDoubleRecordingResult detectIdCard(Bitmap image, Rect focus, int front_camera) {

        long startTime = System.currentTimeMillis();

        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        if (ACTION_ID != DlibFaceDetectScanActionID.ACTION_DR_BEGIN) {
            clear();
        }
        Rect imageRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        if (imageRect.contains(focus)) {
            focusRect = focus;
        } else {
            focusRect = imageRect;
        }
        // front_camera selects the threshold pair; any value other than 0 or 1 keeps the pair from
        // the previous call.
        if (front_camera == FRONT_IDCARD) {
            idCardFaceQuality = config.idCardFrontFaceQuality;
            idCardEmbleQuality = config.idCardFrontEmblemQuality;
        } else if (front_camera == BACK_IDCARD) {
            idCardFaceQuality = config.idCardBackFaceQuality;
            idCardEmbleQuality = config.idCardBackEmblemQuality;
        }
        if (config.isScalePic.v) {
            scaleBitmap = BitmapUtils.scaleBitmap(image);
            nBitmap = scaleBitmap.bitmap;
            // Example: with scale 0.5, focus (100,200,500,600) becomes (50,100,250,300) in the
            // scaled bitmap.
            scaleFocus = narrowRect(focusRect, scaleBitmap.scale);
        } else {
            nBitmap = image;
            scaleFocus = focusRect;
        }
        ACTION_ID = DlibFaceDetectScanActionID.ACTION_DR_IDCARD_WITH_BLUR;
        faceDetect.ld.detect_begin(ACTION_ID);
        LiveDetectorResult detectResult = faceDetect.detect_idCard(nBitmap, ACTION_ID, scaleFocus);
        if (detectResult.points.small_rects.length > 0)
        {
            // The detector's rect_type is compared with the same 1 and 0 constants used for the
            // card side, and selects the face or emblem threshold.
            int rect_type = detectResult.points.rect_type;
            if (rect_type == FRONT_IDCARD) {//人脸
                minQuality = idCardFaceQuality;
            } else if (rect_type == BACK_IDCARD) {//emblems
                minQuality = idCardEmbleQuality;
            } else if (rect_type == LISENCE) {
                minQuality = 0;
                result.iou = detectResult.points.ious[0];
                result.rect_type = rect_type;
                if (config.isScalePic.v) {
                    result.object = enLargeRect(detectResult.points.small_rects, scaleBitmap.scale);
                } else {
                    result.object = clone(detectResult.points.small_rects);
                }
                result.quality = clone(detectResult.points.qualitys);
                result.originImage = image;
                long endTime = System.currentTimeMillis();
                saveImage.SaveImages(result, scaleFocus, 1, (int) (endTime - startTime));
                return result;
            }
            // Example: IoU values {30,72,65} with a threshold of 60 select index 1, and 72 > 60.
            // That box's quality must then be strictly above the chosen threshold, otherwise the
            // result stays empty.
            int iouFlag = getLargestIOU(detectResult.points.ious);
            if (detectResult.points.ious[iouFlag] > iouThresh && minQualityInRange(getQuality(clone(detectResult.points.qualitys), iouFlag)))
            {
                result.iou = detectResult.points.ious[iouFlag];
                result.rect_type = rect_type;
                if (config.isScalePic.v) {
                    // A single box is returned without the padding applied to face boxes.
                    result.object = enLargeRect(getObject(detectResult.points.small_rects, iouFlag), scaleBitmap.scale);
                } else {
                    result.object = getObject(detectResult.points.small_rects, iouFlag);
                }
                result.quality = getQuality(clone(detectResult.points.qualitys), iouFlag);
                result.originImage = image;
                result.time[0] = (int) (detectResult.points.endTime - startTime);
                result.time[1] = detectResult.points.face_time_ms[17];
                result.time[2] = detectResult.points.face_time_ms[18];
                long endTime = System.currentTimeMillis();
                saveImage.SaveImages(result, scaleFocus, 1, (int) (endTime - startTime));
            }
        }

        return result;
    }

    /**
     * Searches the focus area for the text block named by the caption list and returns the largest
     * box found if its quality is strictly above the camera's caption threshold.
     */
    private TPDoubleRecordingResult detectCaption(Bitmap image, CaptionList captionList, Rect focus, int front_camera) {

        long startTime = System.currentTimeMillis();
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        if (ACTION_ID != DlibFaceDetectScanActionID.ACTION_DR_CAPTION_WITH_BLUR) {
            clear();
        }
        Rect imageRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        if (imageRect.contains(focus)) {
            focusRect = focus;
        } else {
            focusRect = imageRect;
        }
        // Values other than 0 or 1 for front_camera keep the threshold from the previous call.
        if (front_camera == FRONT_CAMERA) { //front camera
            minQuality = config.captionFrontQuality;
        } else if (front_camera == BACK_CAMERA) { //back camera
            minQuality = config.captionBackQuality;
        }
        //config.isScalePic: 缩放标志
        if (config.isScalePic.v) {
            scaleBitmap = BitmapUtils.scaleBitmap(image);
            nBitmap = scaleBitmap.bitmap;
            scaleFocus = narrowRect(focusRect, scaleBitmap.scale);
        } else {
            nBitmap = image;
            scaleFocus = focusRect;
        }

        // Each caption is checked against the first keyword, and only if that misses, against the
        // second; different captions can set both flags.
        Boolean isArticle = false;
        Boolean isDescription = false;
        for (Caption caption :
                captionList) {
            if (caption.caption_text.contains("条款")) {
                isArticle = true;
            } else if (caption.caption_text.contains("产品说明书")) {
                isDescription = true;
            }
        }

        ACTION_ID = DlibFaceDetectScanActionID.ACTION_DR_CAPTION_WITH_BLUR;
        LiveDetectorResult detectResult = null;
        // The first-keyword search runs first. The second search runs only if that keyword was
        // requested and found nothing, or was not requested at all. With neither keyword,
        // detectResult stays null and an empty result is returned.
        if (isArticle) {
            detectResult = faceDetect.detect_text(ARTICAL_ID, nBitmap, scaleFocus, ACTION_ID);
        }

        if (isDescription && (detectResult == null || detectResult.points.small_rects.length == 0)) {
            detectResult = faceDetect.detect_text(PRODUCT_DESCRIPTION_ID, nBitmap, scaleFocus, ACTION_ID);
        }
        if (detectResult != null && detectResult.points.small_rects.length > 0)
        {
            // The box with the largest area is chosen, with ties going to the earliest index.
            int largestFlag = objectLargest(detectResult.points.small_rects);
            if (minQualityInRange(getQuality(clone(detectResult.points.qualitys), largestFlag)))
            {
                result.quality = getQuality(clone(detectResult.points.qualitys), largestFlag);
                if (config.isScalePic.v) {
                    result.object = enLargeRect(getObject(clone(detectResult.points.small_rects), largestFlag), scaleBitmap.scale);
                } else {
                    result.object = getObject(clone(detectResult.points.small_rects), largestFlag);
                }
                result.originImage = image;
                result.time[0] = (int) (detectResult.points.endTime - startTime);
                result.time[1] = detectResult.points.face_time_ms[17];
                result.time[2] = detectResult.points.face_time_ms[18];
                long endTime = System.currentTimeMillis();
                saveImage.SaveImages(result, scaleFocus, 2, (int) (endTime - startTime));
            }
        }

        return result;
    }

    /**
     * Returns every detected face, padded and clamped, with no size or quality filter and no
     * best-frame update. Saving uses mode 3 with whatever scaleFocus the last ID card or caption
     * call left.
     */
    private TPDoubleRecordingResult detectMultiFacePic(Bitmap image){
        long startTime = System.currentTimeMillis();
        TPDoubleRecordingResult result = new TPDoubleRecordingResult();
        if (ACTION_ID != DlibFaceDetectScanActionID.ACTION_DR_FACE) {
            clear();
        }

        minQuality = config.faceQuality;
        ACTION_ID = DlibFaceDetectScanActionID.ACTION_DR_FACE;
        if (config.isScalePic.v) {
            scaleBitmap = BitmapUtils.scaleBitmap(image);
            nBitmap = scaleBitmap.bitmap;
        } else {
            nBitmap = image;
        }
        faceDetect.ld.detect_begin(DlibFaceDetectScanActionID.ACTION_DR_BEGIN);

        LiveDetectorResult detectResult = faceDetect.detect_face(nBitmap, ACTION_ID);

        if (detectResult.points.small_rects.length > 0)
        {
            Rect[] rects = new Rect[detectResult.points.small_rects.length];
            if (config.isScalePic.v) {
                rects = getLargeFaces(enLargeRect(clone(detectResult.points.small_rects), scaleBitmap.scale), image.getWidth(), image.getHeight());
            } else {
                rects = getLargeFaces(clone(detectResult.points.small_rects), image.getWidth(), image.getHeight());
            }
            result.object = rects;
            result.quality = clone(detectResult.points.qualitys);
            result.originImage = image;
            result.time[0] = (int) (detectResult.points.endTime - startTime);
            result.time[1] = detectResult.points.face_time_ms[17];
            result.time[2] = detectResult.points.face_time_ms[18];
            // The saved duration runs to the detector's endTime, not to the current time as in the
            // other paths.
            saveImage.SaveImages(result, scaleFocus, 3, (int) (detectResult.points.endTime - startTime));
        }
        return result;
    }


    /**
     * Pads each box through getLargeFace and logs its size before and after.
     */
    private Rect[] getLargeFaces(Rect[] smallFaces, int width, int height) {
        Rect[] largeFaces = new Rect[smallFaces.length];
        for (int ii = 0; ii < smallFaces.length; ++ii) {
            Rect smallFace = smallFaces[ii];
            TPLog.log("smallFace:" + smallFace.toString() + " width:" + smallFace.width() + " height:" + smallFace.height());
            largeFaces[ii] = getLargeFace(smallFace, width, height);
            TPLog.log("largeFace" + largeFaces[ii].toString() + " width:" + largeFaces[ii].width() + " height:" + largeFaces[ii].height());
        }
        return largeFaces;
    }

    /**
     * Example: facePadding 0.2 gives 0.1 per side. Box (100,100,200,300) is 100 wide and 200 high,
     * so it becomes (90,80,210,320) and is then clamped to 0..width-1 and 0..height-1. The int
     * cast truncates toward zero before the clamp.
     */
    private Rect getLargeFace(Rect smallFace, int width, int height) {
        Rect largeFace = new Rect();
        double padding = facePadding / 2;

        largeFace.left = (int) (smallFace.left - smallFace.width() * padding);
        largeFace.top = (int) (smallFace.top - smallFace.height() * padding);
        largeFace.right = (int) (smallFace.right + smallFace.width() * padding);
        largeFace.bottom = (int) (smallFace.bottom + smallFace.height() * padding);

        largeFace.left = Math.max(0, largeFace.left);
        largeFace.top = Math.max(0, largeFace.top);
        largeFace.right = Math.min(width-1, largeFace.right);
        largeFace.bottom = Math.min(height-1, largeFace.bottom);
        return largeFace;
    }

    /**
     * Quality test is inclusive (>= minQuality), unlike minQualityInRange, which needs a value
     * strictly above it.
     */
    private List<Integer> getLargeQualitySizePosition(int[] regularSizeQualitys) {
        List<Integer> position = new ArrayList<Integer>();
        for (int ii = 0; ii < regularSizeQualitys.length; ++ii) {
            if (regularSizeQualitys[ii] >= minQuality) {
                position.add(ii);
            }
        }
        return position;
    }

    /**
     * Copies entries in the order of indexPostions; every index must be within the qualitys array.
     */
    private int[] getTargetQualitys(int[] qualitys, List<Integer> indexPostions) {
        int[] nQualitys = new int[indexPostions.size()];
        for (int ii = 0; ii < indexPostions.size(); ++ii) {
            nQualitys[ii] = qualitys[indexPostions.get(ii)];
        }
        return nQualitys;
    }

    /**
     * Copies references, not new Rect objects; every index must be within the rects array.
     */
    private Rect[] getTargetRects(Rect[] rects, List<Integer> indexPostions) {
        Rect[] nRects = new Rect[indexPostions.size()];
        for (int ii = 0; ii < indexPostions.size(); ++ii) {
            nRects[ii] = rects[indexPostions.get(ii)];
        }
        return nRects;
    }

    /**
     * A box passes when its width or its height reaches FACE_MIN_SIZE, so a 120x60 box passes with
     * 112.
     */
    private List<Integer> getLargeSizeRectsPosition(Rect[] rects) {
        List<Integer> position = new ArrayList<Integer>();
        for (int ii = 0; ii < rects.length; ++ii) {
            if (rects[ii].width() >= FACE_MIN_SIZE || rects[ii].height() >= FACE_MIN_SIZE) {
                Log.i(TAG, rects[ii].width() + "+" + rects[ii].height());
                position.add(ii);
            }
        }
        return position;
    }

    /**
     * Returns the first index holding the maximum, because the comparison is strict; it returns 0
     * for an array with one entry or none.
     */
    private int getLargestIOU(int[] ious) {
        int flag = 0;
        int iou = -1;
        for (int ii = 0; ii < ious.length; ++ii) {
            if (ii == 0) {
                iou = ious[ii];
                continue;
            }
            if (iou < ious[ii]) {
                iou = ious[ii];
                flag = ii;
            }
        }
        return flag;
    }

    /**
     * Wraps the chosen box in a one-element array, so the result has the same shape as multi-box
     * results.
     */
    private Rect[] getObject(Rect[] object, int largestFlag) {
        Rect[] rects = {object[largestFlag]};
        return rects;
    }

    /**
     * Wraps the chosen quality in a one-element array for the same reason as getObject.
     */
    private int[] getQuality(int[] qualities, int largestFlag) {
        int[] quality = {qualities[largestFlag]};
        return quality;
    }

    /**
     * Compares areas (height times width); a later box must be strictly larger to replace the
     * current choice.
     */
    private int objectLargest(Rect[] rects) {
        Rect rect=new Rect();
        int flag = 0;
        for (int i = 0; i < rects.length; ++i) {
            if (i == 0) {
                rect = rects[i];
                continue;
            }
            if (rect.height() * rect.width() < rects[i].height() * rects[i].width()) {
                rect = rects[i];
                flag = i;
            }
        }
        return flag;
    }

    /**
     * Starts from the first element, so the array must not be empty.
     */
    private int minQuality(int[] qualities) {
        int i = qualities[0];
        for (int quality : qualities) {
            if (i > quality) {
                i = quality;
            }
        }
        return i;
    }

    private int[] clone(int[] src) {
        int[] ret = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            ret[i] = src[i];
        }
        return ret;
    }

    /**
     * Creates a new Rect for each element, so later changes to the copies do not reach the
     * detector's arrays.
     */
    private Rect[] clone(Rect[] src) {
        Rect[] ret = new Rect[src.length];
        for (int i = 0; i < src.length; i++) {
            ret[i] = new Rect(src[i]);
        }
        return ret;
    }

    /**
     * Example: with minQuality 10, a lowest quality of 10 is rejected and 11 is accepted. The
     * array must not be empty.
     */
    private Boolean minQualityInRange(int[] qualities) {
        int i = qualities[0];
        for (int quality : qualities) {
            if (i > quality) {
                i = quality;
            }
        }
        if (i > minQuality) return true;
        return false;
    }

    /**
     * Divides by the scale to return to original coordinates; with scale 0.5, (50,100,250,300)
     * becomes (100,200,500,600), and each edge is truncated to int.
     */
    private Rect[] enLargeRect(Rect[] src, float scale) {
        Rect[] ret = new Rect[src.length];
        for (int i = 0; i < src.length; i++) {
            ret[i] = new Rect(src[i]);
            ret[i].set((int) (ret[i].left / scale), (int) (ret[i].top / scale), (int) (ret[i].right / scale), (int) (ret[i].bottom / scale));
        }
        return ret;
    }

    /**
     * Inverse of enLargeRect: multiplies each edge by the scale and truncates, giving coordinates
     * in the scaled bitmap.
     */
    private Rect narrowRect(Rect src, float scale) {
        Rect ret = new Rect();
        ret.set((int)(src.left * scale), (int)(src.top * scale), (int)(src.right * scale), (int)(src.bottom * scale));
        return ret;
    }
}
