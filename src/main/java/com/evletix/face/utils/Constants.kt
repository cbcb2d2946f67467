/*
 * Holds compile-time constants for the face package: string keys (named INTENT_*) for debug,
 * layout, mask, timing, quality and user settings, then numeric result codes, preview and output
 * image sizes, and string response codes. Each string key is looked up by its value, not its
 * constant name, so renaming a constant is harmless but changing a value breaks every reader of
 * that key.
 */
package com.evletix.face.utils

object Constants {
    const val INTENT_RECOGNIZE_RESULT = "recognize_result"

    const val INTENT_DEBUG= "isdebug"
    const val INTENT_DEBUG_LOG= "debugLog"
    const val INTENT_IS_PHONE= "isphone"
    const val INTENT_BASIC_URL= "basicurl"
    const val INTENT_MODEL_VERSION="modelversion"
    const val INTENT_FACE_MARGIN="face_margin"
    const val INTENT_SCREEN_MARGIN="screen_margin"

    const val INTENT_FACE_MOVE_Y="facemovey"
    const val INTENT_RECORD_DRAW_FACE="drawface"
    const val INTENT_RECOG_GESTURE="recogGesture"

    const val INTENT_RECORD_MASK_ALPHA="recordalpha"
    const val INTENT_RECORD_CENTER_OFFSET="recordtoprate"
    const val INTENT_RECORD_WIDTH_RATE="recordwidthrate"

    const val INTENT_REGISTER_WIDTH_RATE="registerwidterate"
    const val INTENT_REGISTER_TIME="registertime"
    const val INTENT_REGISTER_MASK_ALPHA="registeralpha"
    const val INTENT_REGISTER_CENTER_OFFSET="registercenteroffset"

    const val INTENT_RECOG_TIME="recogtime"
    const val INTENT_RECOG_FACE_COUNT="recogFaceCount"
    const val INTENT_REQUEST_TIME="rerequest"
    const val INTENT_BAIDU_TIMEOUT="baidutimeout"
    const val INTENT_RECOG_COUNT="recogCount"
    const val INTENT_AUTO_DELETE="auto_delete"

    const val INTENT_MOUTH_CLOSE = "mouthClose"
    const val INTENT_MAX_INTENSITY= "maxIntensity"
    const val INTENT_MIN_INTENSITY= "minIntensity"
    const val INTENT_LANDMARK_MAX = "landmarkmax"
    const val INTENT_LANDMARK_MIN = "landmarkmin"
    const val INTENT_MIN_QUALITY = "minQuality"
    const val INTENT_FACE_MIN = "min_face_size"

    const val INTENT_SOURCE="sourceSys"
    const val INTENT_UID="uid"
    const val INTENT_UNAME="uname"
    const val INTENT_UTYPE="utype"
    const val INTENT_SEQUENCE = "sequenceNo"
    /**
     * The process and HTTP codes span -3 to 0, with success at 0 and each failure a distinct
     * negative. Nothing here enforces uniqueness, so a new code must not reuse one of these
     * values.
     */
    const val PROCESS_FAIL = -3
    const val HTTP_NOT_EXIST = -2
    const val HTTP_FAIL = -1
    const val HTTP_SUCCESS = 0
    const val MARGIN_TO_CORNER = 10
    const val MARGIN_TO_CIRCLE = 30
    /**
     * The preview is 640x480 and the output image is 320x240: both are 4:3, and the output is
     * exactly half of the preview on each side.
     */
    const val PREVIEW_WIDTH = 640
    const val PREVIEW_HEIGHT = 480
    const val OUTIMAGE_WIDTH = 320
    const val OUTIMAGE_HEIGHT = 240
    const val GIF_HEIGHT = 98
    /**
     * SUCCESS and INVALID_TOKEN are Strings, not Ints, so they must be compared with string
     * equality against a response field; they cannot be compared with PASS or FAIL.
     */
    const val INVALID_TOKEN="0006"
    const val SUCCESS="0000"
    const val PASS = 0
    const val FAIL = 1
    /**
     * The -1001 to -1004 codes sit apart from the -3 to 0 codes above, so the two groups never
     * collide.
     */
    const val NOT_INIT_SDK= -1001
    const val NOT_EXIST_TOKEN=-1002
    const val NOT_RESPONSEJSON=-1003
    const val NOT_EXIST_URL=-1004

}
