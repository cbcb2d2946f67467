/*
 * Stand-in for the closed native library libtpaiface_v1908 (JNI for
 * com.evletix.tpaiface.v1908.face.tpaiface: DlibFaceDetector, TPClock, TPLog,
 * license.LicenseChecker). It keeps a config store, a clock and a log file, remembers the
 * licence status a server sent, and finds on the real pixels, by simple methods:
 *   faces (any action but 69/72): skin-coloured blobs of face shape with darker features inside;
 *   ID card (69): the card-shaped region inside the focus rect, rect_type 1 with a face patch;
 *   caption (72): dark text-like bands inside the focus rect.
 * Each box gets the sharpness quality of tpai_common.h (mean of its strongest gradients, 0-510).
 * A licence status other than 0 from the server gives no detections. Result layout:
 * DlibFace68Points(int[]). Clock, pixels, skin test, sharpness and config store: tpai_common.h.
 */
#include <jni.h>
#include <stdio.h>
#include <pthread.h>
#include "tpai_common.h"

#define JNI_FN(cls, name) Java_com_evletix_tpaiface_v1908_face_tpaiface_##cls##_##name

#define TIME_COUNT 116          /* 16 stages + 100 additions, as DlibFace68Points.init() */
#define T_TOTAL 0
#define T_HAAR 2
#define T_QUALITY 6
#define T_DR_FACE 13
#define T_DR_IDCARD 14
#define T_DR_CAPTION 15
#define T_ADD_DETECT 17
#define T_ADD_QUALITY 18

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------- config store ---------------- */
static int bytes_to_str(JNIEnv *env, jbyteArray a, char *out, int max) {
    int n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    if (n > max - 1) n = max - 1;
    if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)out);
    out[n] = 0;
    return n;
}

static int config_int(const char *k, int def) {
    int ret;
    pthread_mutex_lock(&g_lock);
    ret = tpai_get_config(k, (int)strlen(k), def);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jintArray JNICALL JNI_FN(DlibFaceDetector, csetconfig)(JNIEnv *env, jobject self,
        jbyteArray name, jbyteArray value, jint type, jint index) {
    char k[64], v[256];
    int kl = bytes_to_str(env, name, k, sizeof k), vl = bytes_to_str(env, value, v, sizeof v);
    pthread_mutex_lock(&g_lock);
    tpai_set_config(k, kl, v, vl);
    pthread_mutex_unlock(&g_lock);
    return NULL;
}

JNIEXPORT jint JNICALL JNI_FN(DlibFaceDetector, cgetconfig)(JNIEnv *env, jobject self,
        jbyteArray name, jint def) {
    char k[64];
    bytes_to_str(env, name, k, sizeof k);
    return config_int(k, def);
}

JNIEXPORT jintArray JNICALL JNI_FN(DlibFaceDetector, cgetactionlist)(JNIEnv *env, jobject self) {
    jint ids[] = {4, 8, 16};
    jintArray ret = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, ret, 0, 3, ids);
    return ret;
}

JNIEXPORT jintArray JNICALL JNI_FN(DlibFaceDetector, ctest)(JNIEnv *env, jobject self) {
    return (*env)->NewIntArray(env, 0);
}

/* ---------------- clock, log, licence ---------------- */
JNIEXPORT jlongArray JNICALL JNI_FN(TPClock, cgetclock)(JNIEnv *env, jobject self) {
    jlong v = tpai_clock_us();
    jlongArray ret = (*env)->NewLongArray(env, 1);
    (*env)->SetLongArrayRegion(env, ret, 0, 1, &v);
    return ret;
}

static FILE *g_log;

JNIEXPORT jint JNICALL JNI_FN(TPLog, ccreate)(JNIEnv *env, jobject self, jstring folder) {
    char path[1024];
    const char *f;
    if (folder == NULL) return -1;
    f = (*env)->GetStringUTFChars(env, folder, NULL);
    snprintf(path, sizeof path, "%s/tpaiface.log", f);
    (*env)->ReleaseStringUTFChars(env, folder, f);
    pthread_mutex_lock(&g_lock);
    if (g_log == NULL) g_log = fopen(path, "a");
    pthread_mutex_unlock(&g_lock);
    return g_log != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI_FN(TPLog, clog2)(JNIEnv *env, jobject self, jlong tid, jstring msg) {
    const char *m;
    if (g_log == NULL || msg == NULL) return -1;
    m = (*env)->GetStringUTFChars(env, msg, NULL);
    pthread_mutex_lock(&g_lock);
    fprintf(g_log, "%lld [%lld] %s\n", (long long)tpai_clock_us() / 1000, (long long)tid, m);
    fflush(g_log);
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, msg, m);
    return 0;
}

/* -1 until a licence server answers; only an answer of 0 keeps detections on after that */
static int g_license_status = -1;
static int g_license_answered;

JNIEXPORT jlongArray JNICALL Java_com_evletix_tpaiface_v1908_face_tpaiface_license_LicenseChecker_set_1license_1status(
        JNIEnv *env, jobject self, jint value) {
    g_license_status = value;
    g_license_answered = 1;
    return NULL;
}

/* ---------------- image analysis ---------------- */
typedef struct { int l, t, r, b; } box;
typedef struct { const int32_t *px; int w, h; } image;

static int gray_at(const image *im, int x, int y) {
    return tpai_luma(im->px[y * im->w + x]);
}

static box clip_box(box a, int w, int h) {
    if (a.l < 0) a.l = 0;
    if (a.t < 0) a.t = 0;
    if (a.r > w) a.r = w;
    if (a.b > h) a.b = h;
    return a;
}

static long area_of(box a) {
    return (a.r > a.l && a.b > a.t) ? (long)(a.r - a.l) * (a.b - a.t) : 0;
}

static int iou_percent(box a, box f) {
    box i = {a.l > f.l ? a.l : f.l, a.t > f.t ? a.t : f.t, a.r < f.r ? a.r : f.r, a.b < f.b ? a.b : f.b};
    long in = area_of(i), un = area_of(a) + area_of(f) - in;
    return un > 0 ? (int)(in * 100 / un) : 0;
}

static int sharpness(const image *im, box a) {
    a = clip_box(a, im->w, im->h);
    return tpai_sharpness(im->px, im->w, a.l, a.t, a.r, a.b);
}

/* 4-connected components of mask inside area, labelled 1, 2, ...; those of 64 pixels or more are kept */
typedef struct { box bb; long size; int id; } blob;

static int label_blobs(const unsigned char *mask, int w, box area, int *labels, int *stack, blob *out, int max) {
    int n = 0, id = 0, x, y;
    for (y = area.t; y < area.b; y++) {
        for (x = area.l; x < area.r; x++) {
            int i = y * w + x, sp = 0;
            blob b;
            if (!mask[i] || labels[i]) continue;
            b.bb.l = b.bb.r = x; b.bb.t = b.bb.b = y; b.size = 0; b.id = ++id;
            labels[i] = id;
            stack[sp++] = i;
            while (sp > 0) {
                int j = stack[--sp], jx = j % w, jy = j / w, d;
                int nb[4] = {jx > area.l ? j - 1 : -1, jx < area.r - 1 ? j + 1 : -1,
                             jy > area.t ? j - w : -1, jy < area.b - 1 ? j + w : -1};
                b.size++;
                if (jx < b.bb.l) b.bb.l = jx;
                if (jx > b.bb.r) b.bb.r = jx;
                if (jy < b.bb.t) b.bb.t = jy;
                if (jy > b.bb.b) b.bb.b = jy;
                for (d = 0; d < 4; d++) {
                    if (nb[d] >= 0 && mask[nb[d]] && !labels[nb[d]]) {
                        labels[nb[d]] = id;
                        stack[sp++] = nb[d];
                    }
                }
            }
            b.bb.r++; b.bb.b++;
            if (b.size >= 64 && n < max) out[n++] = b;
        }
    }
    return n;
}

typedef struct {
    unsigned char *mask;
    int *labels, *stack;
    blob blobs[256];
} work;

static int work_init(work *wk, int n) {
    wk->mask = calloc(n, 1);
    wk->labels = calloc(n, sizeof(int));
    wk->stack = malloc(sizeof(int) * n);
    return wk->mask && wk->labels && wk->stack;
}

static void work_free(work *wk) {
    free(wk->mask); free(wk->labels); free(wk->stack);
}

/*
 * Faces inside area: skin blobs at least min_side big, taller than half their width and at most
 * twice it, filling 40-95% of their box, with darker non-skin features (eyes, mouth) inside.
 * Boxes go to out sorted by size, largest first; returns the count.
 */
static int find_faces(const image *im, box area, int min_side, box *out, int max) {
    work wk;
    int x, y, i, n, k = 0;
    area = clip_box(area, im->w, im->h);
    if (!work_init(&wk, im->w * im->h)) { work_free(&wk); return 0; }
    for (y = area.t; y < area.b; y++)
        for (x = area.l; x < area.r; x++)
            wk.mask[y * im->w + x] = (unsigned char)tpai_is_skin(im->px[y * im->w + x]);
    n = label_blobs(wk.mask, im->w, area, wk.labels, wk.stack, wk.blobs, 256);
    for (i = 0; i < n && k < max; i++) {
        blob *b = &wk.blobs[i];
        int bw = b->bb.r - b->bb.l, bh = b->bb.b - b->bb.t, dark = 0, *rmin, *rmax, *cmin, *cmax;
        long skin_sum = 0;
        double fill = (double)b->size / area_of(b->bb);
        if (bw < min_side || bh < min_side || bh * 2 < bw || bh > bw * 2 || fill < 0.4 || fill > 0.95) continue;
        rmin = malloc(sizeof(int) * 2 * (bw + bh));
        if (rmin == NULL) continue;
        rmax = rmin + bh; cmin = rmax + bh; cmax = cmin + bw;
        for (y = 0; y < bh; y++) { rmin[y] = bw; rmax[y] = -1; }
        for (x = 0; x < bw; x++) { cmin[x] = bh; cmax[x] = -1; }
        for (y = 0; y < bh; y++)
            for (x = 0; x < bw; x++)
                if (wk.labels[(b->bb.t + y) * im->w + b->bb.l + x] == b->id) {
                    skin_sum += gray_at(im, b->bb.l + x, b->bb.t + y);
                    if (x < rmin[y]) rmin[y] = x;
                    if (x > rmax[y]) rmax[y] = x;
                    if (y < cmin[x]) cmin[x] = y;
                    if (y > cmax[x]) cmax[x] = y;
                }
        /* features: holes in the blob (skin on all four sides) clearly darker than the skin */
        for (y = 0; y < bh; y++)
            for (x = 0; x < bw; x++)
                if (x > rmin[y] && x < rmax[y] && y > cmin[x] && y < cmax[x]
                        && wk.labels[(b->bb.t + y) * im->w + b->bb.l + x] != b->id
                        && gray_at(im, b->bb.l + x, b->bb.t + y) < skin_sum / b->size - 40) dark++;
        free(rmin);
        if (dark * 100 < area_of(b->bb)) continue;
        out[k++] = b->bb;
    }
    work_free(&wk);
    for (i = 1; i < k; i++) {
        box t = out[i];
        int j = i;
        while (j > 0 && area_of(out[j - 1]) < area_of(t)) { out[j] = out[j - 1]; j--; }
        out[j] = t;
    }
    return k;
}

/*
 * ID card: pixels in the focus that differ from the colour along the focus border; their
 * largest blob must be card-shaped (long side 1.3-2 times the short one, filling 70% of its
 * box, at least 4% of the focus). rect_type is 1 when a face patch lies on it, 0 otherwise.
 */
static int find_card(const image *im, box focus, box *out, int *rect_type) {
    work wk;
    long br = 0, bg = 0, bb = 0, cnt = 0;
    int x, y, i, n, best = -1;
    if (!work_init(&wk, im->w * im->h)) { work_free(&wk); return 0; }
    for (y = focus.t; y < focus.b; y++)
        for (x = focus.l; x < focus.r; x++)
            if (y < focus.t + 2 || y >= focus.b - 2 || x < focus.l + 2 || x >= focus.r - 2) {
                jint p = im->px[y * im->w + x];
                br += tpai_r(p); bg += tpai_g(p); bb += tpai_b(p); cnt++;
            }
    if (cnt == 0) { work_free(&wk); return 0; }
    br /= cnt; bg /= cnt; bb /= cnt;
    for (y = focus.t; y < focus.b; y++)
        for (x = focus.l; x < focus.r; x++) {
            jint p = im->px[y * im->w + x];
            wk.mask[y * im->w + x] = abs(tpai_r(p) - (int)br) + abs(tpai_g(p) - (int)bg) + abs(tpai_b(p) - (int)bb) > 60;
        }
    n = label_blobs(wk.mask, im->w, focus, wk.labels, wk.stack, wk.blobs, 256);
    for (i = 0; i < n; i++)
        if (best < 0 || wk.blobs[i].size > wk.blobs[best].size) best = i;
    if (best >= 0) {
        blob *b = &wk.blobs[best];
        int bw = b->bb.r - b->bb.l, bh = b->bb.b - b->bb.t;
        int lo = bw < bh ? bw : bh, hi = bw < bh ? bh : bw;
        if (lo > 0 && hi * 10 >= lo * 13 && hi <= lo * 2 && b->size * 10 >= area_of(b->bb) * 7
                && b->size * 25 >= area_of(focus)) {
            box inner = {b->bb.l + 2, b->bb.t + 2, b->bb.r - 2, b->bb.b - 2}, face;
            *out = b->bb;
            *rect_type = find_faces(im, inner, lo / 10 > 8 ? lo / 10 : 8, &face, 1) > 0 ? 1 : 0;
            work_free(&wk);
            return 1;
        }
    }
    work_free(&wk);
    return 0;
}

/*
 * Captions: rows of the focus with two or more dark runs (darker than the region's mean by 60
 * and below 128) grouped into bands (gaps up to 3 rows). A band at least 6 rows high, twice as
 * wide as high, with 8-85% of its box dark, is a text line.
 */
static int find_captions(const image *im, box focus, box *out, int max) {
    int h = focus.b - focus.t, x, y, k = 0, mean;
    int *runs, *rl, *rr, *rd;
    long sum = 0;
    if (area_of(focus) == 0) return 0;
    for (y = focus.t; y < focus.b; y++)
        for (x = focus.l; x < focus.r; x++) sum += gray_at(im, x, y);
    mean = (int)(sum / area_of(focus));
    runs = calloc(h * 4, sizeof(int));
    if (runs == NULL) return 0;
    rl = runs + h; rr = rl + h; rd = rr + h;
    for (y = 0; y < h; y++) {
        int prev = 0;
        rl[y] = focus.r; rr[y] = focus.l;
        for (x = focus.l; x < focus.r; x++) {
            int g = gray_at(im, x, focus.t + y), d = g < mean - 60 && g < 128;
            if (d) { rd[y]++; if (x < rl[y]) rl[y] = x; if (x > rr[y]) rr[y] = x; if (!prev) runs[y]++; }
            prev = d;
        }
    }
    for (y = 0; y < h && k < max;) {
        int first = y, last = y, bw, bh;
        long dark = 0;
        box c;
        if (runs[y] < 2) { y++; continue; }
        c.l = rl[y]; c.r = rr[y];
        for (; y < h && y - last <= 3; y++) {
            if (runs[y] < 2) continue;
            last = y;
            dark += rd[y];
            if (rl[y] < c.l) c.l = rl[y];
            if (rr[y] > c.r) c.r = rr[y];
        }
        c.t = focus.t + first; c.b = focus.t + last + 1; c.r++;
        bw = c.r - c.l; bh = c.b - c.t;
        if (bh >= 6 && bw >= bh * 2 && dark * 100 >= area_of(c) * 8 && dark * 100 <= area_of(c) * 85)
            out[k++] = c;
    }
    free(runs);
    return k;
}

/* ---------------- result ---------------- */
typedef struct { jint *v; int n, cap; } ibuf;

static void put(ibuf *b, int v) {
    if (b->n == b->cap) {
        b->cap = b->cap ? b->cap * 2 : 256;
        b->v = realloc(b->v, sizeof(jint) * b->cap);
    }
    b->v[b->n++] = v;
}

static void put_box(ibuf *b, box a) {
    put(b, a.l); put(b, a.t); put(b, a.r); put(b, a.b);
}

#define MAX_FOUND 32

JNIEXPORT jintArray JNICALL JNI_FN(DlibFaceDetector, cdetectface)(JNIEnv *env, jobject self,
        jint action_id, jint rotate, jintArray pixels, jint height, jint width, jbyteArray path,
        jintArray pixels2, jint height2, jint width2,
        jint fl, jint ft, jint fr, jint fb, jbyteArray caption_list) {
    image im;
    box found[MAX_FOUND], focus = {fl, ft, fr, fb}, area;
    int quality[MAX_FOUND], iou[MAX_FOUND], times[TIME_COUNT];
    int k = 0, i, rect_type = -1, with_iou = 0, stage = T_DR_FACE, status, refused, blur, blur_on;
    long long t0 = tpai_clock_us(), t1, t2;
    jint *px;
    ibuf out = {0};
    jintArray ret;

    if (pixels == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, pixels) < (jsize)width * height)
        return NULL;    /* init (-1), reset, path-only requests: nothing to look at */
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    im.px = (const int32_t *)px; im.w = width; im.h = height;
    area = clip_box(focus, width, height);
    if (area_of(area) == 0) area = (box){0, 0, width, height};
    pthread_mutex_lock(&g_lock);
    status = g_license_status;
    refused = g_license_answered && g_license_status != 0;
    pthread_mutex_unlock(&g_lock);
    blur_on = config_int("BLUR_ENABLE", 0) != 0;

    if (!refused) {
        if (action_id == 69) {
            stage = T_DR_IDCARD;
            with_iou = 1;
            k = find_card(&im, area, &found[0], &rect_type);
        } else if (action_id == 72) {
            stage = T_DR_CAPTION;
            with_iou = 1;
            k = find_captions(&im, area, found, MAX_FOUND);
        } else {
            k = find_faces(&im, (box){0, 0, width, height}, 20, found, MAX_FOUND);
        }
    }
    t1 = tpai_clock_us();
    blur = blur_on ? sharpness(&im, (box){0, 0, width, height}) : -1;
    for (i = 0; i < k; i++) {
        quality[i] = sharpness(&im, (box){found[i].l - 1, found[i].t - 1, found[i].r + 1, found[i].b + 1});
        iou[i] = iou_percent(found[i], area);
    }
    t2 = tpai_clock_us();
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);

    memset(times, 0, sizeof times);
    times[T_TOTAL] = (int)((t2 - t0) / 1000);
    times[T_HAAR] = times[stage] = times[T_ADD_DETECT] = (int)((t1 - t0) / 1000);
    times[T_QUALITY] = times[T_ADD_QUALITY] = (int)((t2 - t1) / 1000);

    put(&out, status);
    put_box(&out, focus);
    put(&out, k);
    for (i = 0; i < k; i++) put_box(&out, found[i]);
    put(&out, 0);                               /* intersect rects */
    put(&out, k);
    for (i = 0; i < k; i++) put(&out, quality[i]);
    put(&out, with_iou ? k : 0);
    for (i = 0; with_iou && i < k; i++) put(&out, iou[i]);
    put(&out, k > 0 ? rect_type : -1);
    put_box(&out, k > 0 ? found[0] : (box){0, 0, 0, 0});
    put(&out, TIME_COUNT);
    for (i = 0; i < TIME_COUNT; i++) put(&out, times[i]);
    if (blur >= 0) {
        /* BLUR_ENABLE: the full layout, blur[0].photo0 = sharpness of the whole frame */
        put_box(&out, k > 0 ? found[0] : (box){0, 0, 0, 0});
        for (i = 0; i < 1 + 1 + 9 + 5 + 3 + 3; i++) put(&out, 0);   /* over, P, euler/yaw/pitch, mouth, genuine, photo */
        put(&out, blur);
        for (i = 1; i < 9; i++) put(&out, 0);
        for (i = 0; i < 3 + 16 + 16; i++) put(&out, -1);            /* results, similarity ids, business */
        put(&out, width); put(&out, height);
        put(&out, 0);                                               /* no pixels */
    }

    ret = (*env)->NewIntArray(env, out.n);
    (*env)->SetIntArrayRegion(env, ret, 0, out.n, out.v);
    free(out.v);
    return ret;
}
