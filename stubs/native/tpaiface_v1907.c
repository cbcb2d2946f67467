/*
 * Stand-in for the closed native library libtpaiface_v1907 (face detection, landmarks and liveness
 * actions behind com.evletix.tpaiface.v1907.face.tpaiface.DlibFaceDetector, with the TPClock, TPLog
 * and LicenseChecker natives). It finds a face by the simple method in tpai_common.h and answers in
 * the int[] layout DlibFace68Points reads: licence status, small rect, rects, check results
 * (sharpness, mean brightness), 14 timings, large rect, no landmark points, euler angles, the yaw /
 * pitch / mouth action flags from the frames seen since the action began, image width and height;
 * with BLUR_ENABLE set, blur[0].photo0 is the sharpness of the whole frame, face or not.
 * The licence status is -1 until a licence server answers (none does here); an answer other than 0 is
 * reported and nothing is detected.
 */
#include <jni.h>
#include "tpai_common.h"

#define V1907(name) Java_com_evletix_tpaiface_v1907_face_tpaiface_##name

static int license_status = -1, license_answered;

/* what the frames of the current action showed */
static int cur_action = -100000;
static int seen_open, yaw_min, yaw_max, pitch_min, pitch_max, seen_any;

static int config(const char *k, int def) { return tpai_get_config(k, (int) strlen(k), def); }

JNIEXPORT jlongArray JNICALL V1907(TPClock_cgetclock)(JNIEnv *env, jobject self) {
    jlong now = tpai_clock_us();
    jlongArray a = (*env)->NewLongArray(env, 1);
    (*env)->SetLongArrayRegion(env, a, 0, 1, &now);
    return a;
}

JNIEXPORT jint JNICALL V1907(TPLog_ccreate)(JNIEnv *env, jobject self, jstring folder) {
    return -1; /* no native log file: TPLog keeps to logcat */
}

JNIEXPORT jint JNICALL V1907(TPLog_clog2)(JNIEnv *env, jobject self, jlong tid, jstring msg) {
    return 0;
}

JNIEXPORT jlongArray JNICALL V1907(license_LicenseChecker_set_1license_1status)(JNIEnv *env, jobject self, jint status) {
    jlong v = status;
    jlongArray a = (*env)->NewLongArray(env, 1);
    license_status = status;
    license_answered = 1;
    (*env)->SetLongArrayRegion(env, a, 0, 1, &v);
    return a;
}

JNIEXPORT jintArray JNICALL V1907(DlibFaceDetector_csetconfig)(JNIEnv *env, jobject self, jbyteArray id, jbyteArray data, jint len, jint max_len) {
    int kl = id ? (*env)->GetArrayLength(env, id) : 0, vl = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *k, *v;
    if (kl == 0) return NULL;
    k = (*env)->GetByteArrayElements(env, id, NULL);
    v = vl ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    tpai_set_config((const char *) k, kl, v ? (const char *) v : "", vl);
    (*env)->ReleaseByteArrayElements(env, id, k, JNI_ABORT);
    if (v) (*env)->ReleaseByteArrayElements(env, data, v, JNI_ABORT);
    return NULL;
}

JNIEXPORT jint JNICALL V1907(DlibFaceDetector_cgetconfig)(JNIEnv *env, jobject self, jbyteArray id, jint def) {
    int kl = id ? (*env)->GetArrayLength(env, id) : 0, r;
    jbyte *k;
    if (kl == 0) return def;
    k = (*env)->GetByteArrayElements(env, id, NULL);
    r = tpai_get_config((const char *) k, kl, def);
    (*env)->ReleaseByteArrayElements(env, id, k, JNI_ABORT);
    return r;
}

JNIEXPORT jintArray JNICALL V1907(DlibFaceDetector_cgetactionlist)(JNIEnv *env, jobject self) {
    jint ids[3] = {4, 8, 16}; /* shake head, nod, open mouth */
    jintArray a = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, a, 0, 3, ids);
    return a;
}

JNIEXPORT jintArray JNICALL V1907(DlibFaceDetector_ctest)(JNIEnv *env, jobject self) {
    return (*env)->NewIntArray(env, 0); /* the engine's self-test: nothing to report */
}

JNIEXPORT jintArray JNICALL V1907(DlibFaceDetector_cdetectface)(JNIEnv *env, jobject self, jint action_id, jint rotate,
        jintArray pixels, jint height, jint width, jbyteArray path) {
    jint out[101];
    int n = 0, i, grown[4], blur_on = config("BLUR_ENABLE", 0) != 0, blur = 0;
    int64_t begin = tpai_clock_us();
    tpai_face f;
    jintArray a;

    if (pixels == NULL || width <= 0 || height <= 0) return NULL; /* init / reset call */
    if (action_id != cur_action) {
        cur_action = action_id;
        seen_open = seen_any = 0;
    }
    memset(&f, 0, sizeof(f));
    if ((!license_answered || license_status == 0) && (*env)->GetArrayLength(env, pixels) >= width * height) {
        jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
        tpai_find_face((const int32_t *) px, width, height, &f);
        if (blur_on) blur = tpai_sharpness((const int32_t *) px, width, 0, 0, width, height);
        (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    }
    out[n++] = license_status;
    if (!f.found) {
        /* no face: empty rect, no rects, no checks, 14 timings */
        for (i = 0; i < 4; i++) out[n++] = 0;
        out[n++] = 0;
        out[n++] = 0;
        for (i = 0; i < 14; i++) out[n++] = 0;
        if (blur_on) {
            /* BLUR_ENABLE: the whole layout, with the frame's blur value and no face */
            for (i = 0; i < 4 + 1 + 1 + 3 + 3 + 3 + 6 + 3; i++) out[n++] = 0;
            for (i = 0; i < 12; i++) out[n++] = 0;      /* photo0..2, blur 3x3 */
            out[n - 9] = blur;
            for (i = 0; i < 3 + 32; i++) out[n++] = -1; /* results, similarity ids, business results */
            out[n++] = width;
            out[n++] = height;
            out[n++] = 0;
        }
    } else {
        int mouth_max = config("LANDMARK_MOUTH_MAX", 44), mouth_min = config("LANDMARK_MOUTH_MIN", 40);
        int yaw = f.feature_dx, pitch = f.feature_dy;
        int is_open = f.mouth_value > mouth_max, is_close = f.mouth_value < mouth_min;
        if (!seen_any) { yaw_min = yaw_max = yaw; pitch_min = pitch_max = pitch; seen_any = 1; }
        if (yaw < yaw_min) yaw_min = yaw;
        if (yaw > yaw_max) yaw_max = yaw;
        if (pitch < pitch_min) pitch_min = pitch;
        if (pitch > pitch_max) pitch_max = pitch;
        if (is_open) seen_open = 1;

        out[n++] = f.l; out[n++] = f.t; out[n++] = f.r; out[n++] = f.b;
        out[n++] = 1;
        out[n++] = f.l; out[n++] = f.t; out[n++] = f.r; out[n++] = f.b;
        out[n++] = 2;
        out[n++] = f.sharpness;
        out[n++] = f.brightness;
        for (i = 0; i < 14; i++) out[n++] = 0;
        out[0 + 1 + 4 + 5 + 3] = (int) ((tpai_clock_us() - begin) / 1000); /* face_time_ms[0] */
        tpai_grow(&f, width, height, 20, grown);
        for (i = 0; i < 4; i++) out[n++] = grown[i];
        out[n++] = 0;                                   /* large_over_boundary */
        out[n++] = 0;                                   /* no landmark points */
        out[n++] = 0; out[n++] = yaw; out[n++] = pitch; /* roll, yaw, pitch */
        out[n++] = yaw_max - yaw_min > 150; out[n++] = yaw_min; out[n++] = yaw_max;
        out[n++] = pitch_max - pitch_min > 100; out[n++] = pitch_min; out[n++] = pitch_max;
        out[n++] = seen_open && is_close; out[n++] = is_open; out[n++] = is_close;
        out[n++] = mouth_min; out[n++] = mouth_max; out[n++] = f.mouth_value;
        out[n++] = 0; out[n++] = 0; out[n++] = 0;       /* genuine counts, is_genuine */
        for (i = 0; i < 12; i++) out[n++] = 0;          /* photo0..2, blur 3x3 */
        out[n - 9] = blur;                              /* blur[0].photo0: the frame's sharpness */
        for (i = 0; i < 3; i++) out[n++] = -1;          /* quality, distance, similarity results */
        for (i = 0; i < 32; i++) out[n++] = -1;         /* similarity ids, business results */
        out[n++] = width;
        out[n++] = height;
        out[n++] = 0;                                   /* no pixels back */
    }
    a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, out);
    return a;
}
