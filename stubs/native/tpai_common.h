/*
 * Shared by the JNI stand-ins for the closed tpaiface libraries (tpaiface_v1907.c, tpaiface_v1908.c):
 * a microsecond clock, access to ARGB_8888 pixels as Bitmap.getPixels gives them (stride = width),
 * and a simple face finder on the real pixels: the bounding box of skin-coloured pixels that holds
 * darker features (eyes, mouth). A blank frame has no skin box with features, so it gives no face.
 * Plain stand-in code, not the libraries' own method.
 */
#ifndef TPAI_COMMON_H
#define TPAI_COMMON_H

#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static inline int64_t tpai_clock_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000 + ts.tv_nsec / 1000;
}

static inline int tpai_r(int32_t p) { return (p >> 16) & 0xff; }
static inline int tpai_g(int32_t p) { return (p >> 8) & 0xff; }
static inline int tpai_b(int32_t p) { return p & 0xff; }
static inline int tpai_luma(int32_t p) { return (77 * tpai_r(p) + 150 * tpai_g(p) + 29 * tpai_b(p)) >> 8; }

/* skin by the usual YCbCr ranges */
static inline int tpai_is_skin(int32_t p) {
    int r = tpai_r(p), g = tpai_g(p), b = tpai_b(p);
    int cb = 128 + ((-43 * r - 85 * g + 128 * b) >> 8);
    int cr = 128 + ((128 * r - 107 * g - 21 * b) >> 8);
    return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173 && r > 60;
}

typedef struct {
    int l, t, r, b;          /* face box, right/bottom exclusive; empty when found == 0 */
    int found;
    int sharpness;           /* mean of the strongest 1% luma gradients in the box */
    int brightness;          /* mean luma of the box, 0-255 */
    int mouth_value;         /* 100 * height / width of the dark blob in the mouth area, 0 = closed */
    int feature_dx;          /* 1000 * (eyes' centre x - box centre x) / box width */
    int feature_dy;          /* 1000 * (eyes' centre y - box top) / box height */
} tpai_face;

/* rows/columns that hold at least a fifth of the largest skin count bound the box */
static void tpai_bounds(const int *count, int n, int *lo, int *hi) {
    int max = 0, i;
    for (i = 0; i < n; i++) if (count[i] > max) max = count[i];
    *lo = -1; *hi = -1;
    if (max == 0) return;
    for (i = 0; i < n; i++) if (count[i] * 5 >= max) { if (*lo < 0) *lo = i; *hi = i + 1; }
}

static int tpai_sharpness(const int32_t *px, int w, int l, int t, int r, int b) {
    int hist[512];
    long total = 0;
    int x, y, g, need, got = 0;
    long sum = 0;
    memset(hist, 0, sizeof(hist));
    for (y = t; y < b - 1; y++) {
        for (x = l; x < r - 1; x++) {
            int c = tpai_luma(px[y * w + x]);
            g = abs(tpai_luma(px[y * w + x + 1]) - c) + abs(tpai_luma(px[(y + 1) * w + x]) - c);
            hist[g > 511 ? 511 : g]++;
            total++;
        }
    }
    need = (int) (total / 100);
    if (need < 1) return 0;
    for (g = 511; g >= 0 && got < need; g--) {
        int take = hist[g] < need - got ? hist[g] : need - got;
        got += take;
        sum += (long) take * g;
    }
    return (int) (sum / need);
}

/* finds the face on pixels (w x h); fills f and returns f->found */
static int tpai_find_face(const int32_t *px, int w, int h, tpai_face *f) {
    int *rows, *cols, x, y, l, t, r, b, skin = 0, dark = 0, bw, bh;
    long lsum = 0, n = 0, skin_luma = 0;
    memset(f, 0, sizeof(*f));
    if (px == NULL || w < 8 || h < 8) return 0;
    rows = calloc(h, sizeof(int));
    cols = calloc(w, sizeof(int));
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            if (tpai_is_skin(px[y * w + x])) { rows[y]++; cols[x]++; skin++; skin_luma += tpai_luma(px[y * w + x]); }
        }
    }
    tpai_bounds(cols, w, &l, &r);
    tpai_bounds(rows, h, &t, &b);
    free(rows);
    free(cols);
    if (skin < (long) w * h / 100 || l < 0 || t < 0) return 0;
    skin_luma /= skin;
    bw = r - l;
    bh = b - t;
    {
        /* features: clearly darker than the mean skin, inside the box */
        long ex = 0, ey = 0, en = 0;
        int mt = t + bh * 60 / 100, mb = t + bh * 88 / 100, ml = l + bw * 25 / 100, mr = l + bw * 75 / 100;
        int mtop = -1, mbot = -1, mleft = w, mright = -1;
        for (y = t; y < b; y++) {
            for (x = l; x < r; x++) {
                int32_t p = px[y * w + x];
                int lu = tpai_luma(p);
                lsum += lu;
                n++;
                if (lu * 100 > skin_luma * 55) continue;
                dark++;
                if (y < t + bh / 2 && y > t + bh / 5 && x > l + bw / 5 && x < r - bw / 5) { ex += x; ey += y; en++; }
                if (y >= mt && y < mb && x >= ml && x < mr) {
                    if (mtop < 0) mtop = y;
                    mbot = y + 1;
                    if (x < mleft) mleft = x;
                    if (x + 1 > mright) mright = x + 1;
                }
            }
        }
        if (dark * 200 < (long) bw * bh) return 0;
        if (mright > mleft && mbot > mtop) f->mouth_value = 100 * (mbot - mtop) / (mright - mleft);
        if (en > 0) {
            f->feature_dx = (int) (1000 * (ex / en - (l + bw / 2)) / bw);
            f->feature_dy = (int) (1000 * (ey / en - t) / bh);
        }
    }
    f->l = l; f->t = t; f->r = r; f->b = b;
    f->brightness = (int) (lsum / n);
    f->sharpness = tpai_sharpness(px, w, l, t, r, b);
    f->found = 1;
    return 1;
}

/* the box grown by pct percent on each side, kept inside the image */
static void tpai_grow(const tpai_face *f, int w, int h, int pct, int out[4]) {
    int dx = (f->r - f->l) * pct / 100, dy = (f->b - f->t) * pct / 100;
    out[0] = f->l - dx < 0 ? 0 : f->l - dx;
    out[1] = f->t - dy < 0 ? 0 : f->t - dy;
    out[2] = f->r + dx > w ? w : f->r + dx;
    out[3] = f->b + dy > h ? h : f->b + dy;
}

/* key -> value text store for csetconfig/cgetconfig */
#define TPAI_MAX_CONFIG 64
typedef struct { char key[64]; char value[256]; } tpai_kv;
static tpai_kv tpai_config[TPAI_MAX_CONFIG];
static int tpai_config_n;

static void tpai_set_config(const char *k, int kl, const char *v, int vl) {
    int i;
    if (kl <= 0 || kl >= 64) return;
    if (vl >= 256) vl = 255;
    for (i = 0; i < tpai_config_n; i++) {
        if ((int) strlen(tpai_config[i].key) == kl && memcmp(tpai_config[i].key, k, kl) == 0) break;
    }
    if (i == tpai_config_n) {
        if (tpai_config_n == TPAI_MAX_CONFIG) return;
        memcpy(tpai_config[i].key, k, kl);
        tpai_config[i].key[kl] = 0;
        tpai_config_n++;
    }
    memcpy(tpai_config[i].value, v, vl > 0 ? vl : 0);
    tpai_config[i].value[vl > 0 ? vl : 0] = 0;
}

static int tpai_get_config(const char *k, int kl, int def) {
    int i;
    for (i = 0; i < tpai_config_n; i++) {
        if ((int) strlen(tpai_config[i].key) == kl && memcmp(tpai_config[i].key, k, kl) == 0) {
            char *end;
            long v = strtol(tpai_config[i].value, &end, 10);
            return end == tpai_config[i].value ? def : (int) v;
        }
    }
    return def;
}

#endif
