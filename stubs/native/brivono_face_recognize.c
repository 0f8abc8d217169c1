// LIBS: -lm
/*
 * Stand-in for libbrivono_face_recognize.so, the image side of the Brivono face engine
 * (BrivonoJni's detection, feature, liveness and motion natives); a plain engine, not the vendor's.
 * Detection: the luminance image is cut into cells; cells much brighter than the frame
 * (bright-on-dark) or much more textured than the frame are marked, and the largest connected
 * group of marked cells (at least 2x2 cells, at most 60% of the frame) is the one face found.
 * Feature: the face region's luminance box-averaged to 16x16, as 512 hex digits
 * (brivono_face_jni.c compares two of them by normalised correlation).
 * Liveness scores are the region's texture (mean luminance gradient / 32, at most 1).
 * Bitmaps are read through Bitmap.getPixels, NV21 frames through their Y plane; the rotation
 * type, crop and enlarge factors are not applied. A FaceInfo box that does not fit inside the
 * given image (a face already cut out) means the whole image.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define FEAT_SIDE 16

typedef struct { int x0, y0, x1, y1; } Rect;    /* pixels, x1/y1 exclusive */

/* Luminance of an android.graphics.Bitmap (malloc'ed), or NULL. */
static unsigned char *bitmap_luma(JNIEnv *env, jobject bitmap, int *w, int *h)
{
    jclass cls;
    jintArray arr;
    jint *px;
    unsigned char *y;
    int i, n;
    if (!bitmap) return NULL;
    cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    n = *w * *h;
    if (n <= 0) return NULL;
    arr = (*env)->NewIntArray(env, n);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    px = (*env)->GetIntArrayElements(env, arr, NULL);
    y = malloc(n);
    for (i = 0; i < n; i++)
        y[i] = (unsigned char)((((px[i] >> 16) & 255) * 77 + ((px[i] >> 8) & 255) * 150 + (px[i] & 255) * 29) >> 8);
    (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, arr);
    return y;
}

/* Y plane of an NV21 frame (malloc'ed), or NULL. */
static unsigned char *nv21_luma(JNIEnv *env, jbyteArray frame, int w, int h)
{
    unsigned char *y;
    if (!frame || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, frame) < w * h) return NULL;
    y = malloc(w * h);
    (*env)->GetByteArrayRegion(env, frame, 0, w * h, (jbyte *)y);
    return y;
}

static float get_float(JNIEnv *env, jobject obj, const char *name)
{
    return (*env)->GetFloatField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "F"));
}

/* The box of a FaceInfo inside a w x h image; the whole image when there is none or it does not fit. */
static Rect face_region(JNIEnv *env, jobject info, int w, int h)
{
    Rect r = {0, 0, w, h};
    if (info) {
        Rect b = {(int)get_float(env, info, "rect_start_x"), (int)get_float(env, info, "rect_start_y"),
                  (int)get_float(env, info, "rect_end_x"), (int)get_float(env, info, "rect_end_y")};
        if (b.x0 >= 0 && b.y0 >= 0 && b.x1 <= w && b.y1 <= h && b.x1 - b.x0 >= 2 && b.y1 - b.y0 >= 2) r = b;
    }
    return r;
}

/* Mean absolute luminance gradient inside r. */
static double texture(const unsigned char *y, int w, Rect r)
{
    double sum = 0;
    long n = 0;
    int i, j;
    for (j = r.y0; j < r.y1 - 1; j++)
        for (i = r.x0; i < r.x1 - 1; i++, n++)
            sum += abs(y[j * w + i + 1] - y[j * w + i]) + abs(y[(j + 1) * w + i] - y[j * w + i]);
    return n ? sum / n : 0;
}

static double live_score(const unsigned char *y, int w, Rect r)
{
    double s = texture(y, w, r) / 32;
    return s > 1 ? 1 : s;
}

/* Standard deviation of the luminance inside r. */
static double deviation(const unsigned char *y, int w, Rect r)
{
    double s = 0, s2 = 0;
    long n = 0;
    int i, j;
    for (j = r.y0; j < r.y1; j++)
        for (i = r.x0; i < r.x1; i++, n++) {
            s += y[j * w + i];
            s2 += (double)y[j * w + i] * y[j * w + i];
        }
    if (!n) return 0;
    s /= n;
    return sqrt(s2 / n - s * s);
}

/* Finds the face; returns 1 and fills *face and *score, or 0. */
static int detect(const unsigned char *y, int w, int h, Rect *face, float *score)
{
    int cs = (w < h ? w : h) / 32, gw, gh, n, i, j, best = 0, bestStart = -1;
    double *mean, *tex, m = 0, t = 0;
    unsigned char *mark;
    int *comp, *stack;
    if (cs < 4) cs = 4;
    gw = w / cs;
    gh = h / cs;
    if (gw < 3 || gh < 3) return 0;
    n = gw * gh;
    mean = calloc(n, sizeof(double));
    tex = calloc(n, sizeof(double));
    mark = calloc(n, 1);
    comp = calloc(n, sizeof(int));
    stack = malloc(n * sizeof(int));
    for (i = 0; i < n; i++) {
        Rect c = {(i % gw) * cs, (i / gw) * cs, (i % gw + 1) * cs, (i / gw + 1) * cs};
        double s = 0;
        int x, yy;
        for (yy = c.y0; yy < c.y1; yy++)
            for (x = c.x0; x < c.x1; x++) s += y[yy * w + x];
        mean[i] = s / (cs * cs);
        tex[i] = texture(y, w, c);
        m += mean[i];
        t += tex[i];
    }
    m /= n;
    t /= n;
    for (i = 0; i < n; i++) mark[i] = mean[i] >= m + 24 || (tex[i] >= 8 && tex[i] >= 2 * t);
    /* largest 4-connected group of marked cells */
    for (i = 0; i < n; i++) {
        int top = 0, size = 0;
        if (!mark[i] || comp[i]) continue;
        comp[i] = i + 1;
        stack[top++] = i;
        while (top) {
            int c = stack[--top], nb[4] = {c - gw, c + gw, c % gw ? c - 1 : -1, c % gw < gw - 1 ? c + 1 : -1};
            size++;
            for (j = 0; j < 4; j++)
                if (nb[j] >= 0 && nb[j] < n && mark[nb[j]] && !comp[nb[j]]) {
                    comp[nb[j]] = i + 1;
                    stack[top++] = nb[j];
                }
        }
        if (size > best) { best = size; bestStart = i + 1; }
    }
    if (best >= 4 && best <= n * 6 / 10) {
        Rect b = {gw, gh, -1, -1};
        for (i = 0; i < n; i++)
            if (comp[i] == bestStart) {
                if (i % gw < b.x0) b.x0 = i % gw;
                if (i % gw > b.x1) b.x1 = i % gw;
                if (i / gw < b.y0) b.y0 = i / gw;
                if (i / gw > b.y1) b.y1 = i / gw;
            }
        face->x0 = b.x0 * cs;
        face->y0 = b.y0 * cs;
        face->x1 = (b.x1 + 1) * cs;
        face->y1 = (b.y1 + 1) * cs;
        *score = (float)best / ((b.x1 - b.x0 + 1) * (b.y1 - b.y0 + 1));
    }
    free(mean); free(tex); free(mark); free(comp); free(stack);
    return best >= 4 && best <= n * 6 / 10;
}

/* Detects and adds the FaceInfo to faceList; returns the number of faces. */
static int detect_into(JNIEnv *env, const unsigned char *y, int w, int h, jobject faceList)
{
    Rect r;
    float score;
    jclass infoCls, listCls;
    jobject info;
    if (!y || !detect(y, w, h, &r, &score)) return 0;
    infoCls = (*env)->FindClass(env, "com/brivono/commsdk/FaceInfo");
    info = (*env)->NewObject(env, infoCls, (*env)->GetMethodID(env, infoCls, "<init>", "(FFFFF)V"),
                             (float)r.x0, (float)r.y0, (float)r.x1, (float)r.y1, score);
    if (faceList) {
        listCls = (*env)->GetObjectClass(env, faceList);
        (*env)->CallBooleanMethod(env, faceList, (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z"), info);
    }
    return 1;
}

/* The 16x16 luminance feature of region r, as hex. */
static jstring feature(JNIEnv *env, const unsigned char *y, int w, Rect r)
{
    char hex[FEAT_SIDE * FEAT_SIDE * 2 + 1];
    int fx, fy, rw = r.x1 - r.x0, rh = r.y1 - r.y0;
    if (!y || rw < FEAT_SIDE / 4 || rh < FEAT_SIDE / 4) return NULL;
    for (fy = 0; fy < FEAT_SIDE; fy++)
        for (fx = 0; fx < FEAT_SIDE; fx++) {
            int x0 = r.x0 + fx * rw / FEAT_SIDE, x1 = r.x0 + (fx + 1) * rw / FEAT_SIDE;
            int y0 = r.y0 + fy * rh / FEAT_SIDE, y1 = r.y0 + (fy + 1) * rh / FEAT_SIDE;
            long s = 0, n = 0;
            int i, j;
            if (x1 == x0) x1++;
            if (y1 == y0) y1++;
            for (j = y0; j < y1; j++)
                for (i = x0; i < x1; i++, n++) s += y[j * w + i];
            sprintf(hex + 2 * (fy * FEAT_SIDE + fx), "%02X", (unsigned)(s / n));
        }
    return (*env)->NewStringUTF(env, hex);
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_brivono_commsdk_BrivonoJni_##name

JNI(jint, native_1face_1detect)(JNIEnv *env, jobject obj, jobject bitmap, jint cropFactor, jfloat largeFactor,
                                jobject faceList)
{
    int w, h, n;
    unsigned char *y = bitmap_luma(env, bitmap, &w, &h);
    n = detect_into(env, y, w, h, faceList);
    free(y);
    return n;
}

JNI(jint, detect_1face_1nv21)(JNIEnv *env, jobject obj, jbyteArray frame, jint type, jint w, jint h,
                              jint cropFactor, jfloat largeFactor, jobject faceList)
{
    unsigned char *y = nv21_luma(env, frame, w, h);
    int n = detect_into(env, y, w, h, faceList);
    free(y);
    return n;
}

static jstring bitmap_feature(JNIEnv *env, jobject bitmap, jobject bbox)
{
    int w, h;
    unsigned char *y = bitmap_luma(env, bitmap, &w, &h);
    jstring s = y ? feature(env, y, w, face_region(env, bbox, w, h)) : NULL;
    free(y);
    return s;
}

JNI(jstring, native_1face_1feature)(JNIEnv *env, jobject obj, jobject bitmap, jobject bbox)
{
    return bitmap_feature(env, bitmap, bbox);
}

JNI(jstring, native_1mobile_1face_1feature)(JNIEnv *env, jobject obj, jobject subBitmap, jobject bbox)
{
    return bitmap_feature(env, subBitmap, bbox);
}

JNI(jstring, native_1face_1feature_1debug)(JNIEnv *env, jobject obj, jobject bitmap)
{
    int w, h;
    Rect r;
    float score;
    unsigned char *y = bitmap_luma(env, bitmap, &w, &h);
    jstring s = y && detect(y, w, h, &r, &score) ? feature(env, y, w, r) : NULL;
    free(y);
    return s;
}

static jfloat bitmap_live(JNIEnv *env, jobject bitmap, jobject bbox)
{
    int w, h;
    unsigned char *y = bitmap_luma(env, bitmap, &w, &h);
    float s = y ? (float)live_score(y, w, face_region(env, bbox, w, h)) : 0;
    free(y);
    return s;
}

JNI(jfloat, native_1living)(JNIEnv *env, jobject obj, jobject bitmap, jobject bbox)
{
    return bitmap_live(env, bitmap, bbox);
}

JNI(jfloat, native_1ir_1lives)(JNIEnv *env, jobject obj, jobject subBitmap, jobject bbox)
{
    return bitmap_live(env, subBitmap, bbox);
}

static jfloat nv21_live(JNIEnv *env, jbyteArray frame, int w, int h, jobject bbox)
{
    unsigned char *y = nv21_luma(env, frame, w, h);
    float s = y ? (float)live_score(y, w, face_region(env, bbox, w, h)) : 0;
    free(y);
    return s;
}

JNI(jfloat, native_1General_1living_1nv21)(JNIEnv *env, jobject obj, jbyteArray frame, jint w, jint h, jint type,
                                           jobject bbox, jboolean living)
{
    return nv21_live(env, frame, w, h, bbox);
}

JNI(jfloat, native_1living_1nv21)(JNIEnv *env, jobject obj, jbyteArray frame, jint w, jint h, jint type,
                                  jobject bbox, jboolean living, jint light, jint blur)
{
    return nv21_live(env, frame, w, h, bbox);
}

/* Detects the face into bbox (the list) and returns its liveness score, 0 without a face. */
JNI(jfloat, native_1liveness_1detect_1nv21_1track)(JNIEnv *env, jobject obj, jbyteArray frame, jint w, jint h,
        jfloat cropFactor, jint cropLevel, jint type, jobject bbox, jboolean living, jint light, jint blur)
{
    unsigned char *y = nv21_luma(env, frame, w, h);
    Rect r;
    float score, s = 0;
    if (y && detect(y, w, h, &r, &score)) {
        detect_into(env, y, w, h, bbox);
        s = (float)live_score(y, w, r);
    }
    free(y);
    return s;
}

/* 1 when the eye band (20%..50% of the face's height) shows contrast (eyes open), else 0. */
JNI(jint, native_1eye_1state)(JNIEnv *env, jobject obj, jobject frame, jobject bbox, jint type, jint cw)
{
    int w, h, fh, open;
    unsigned char *y = bitmap_luma(env, frame, &w, &h);
    Rect r;
    if (!y) return -1;
    r = face_region(env, bbox, w, h);
    fh = r.y1 - r.y0;
    r.y1 = r.y0 + fh / 2;
    r.y0 += fh / 5;
    open = deviation(y, w, r) >= 12;
    free(y);
    return open;
}

/* 1 when the lower third of the face (the mouth) is flat, i.e. covered, else 0. */
JNI(jint, native_1face_1cover)(JNIEnv *env, jobject obj, jobject frame, jobject bbox)
{
    int w, h, covered;
    unsigned char *y = bitmap_luma(env, frame, &w, &h);
    Rect r;
    if (!y) return -1;
    r = face_region(env, bbox, w, h);
    r.y0 = r.y1 - (r.y1 - r.y0) / 3;
    covered = deviation(y, w, r) < 8;
    free(y);
    return covered;
}

/* 1 when the frame's 32x32 luminance thumbnail differs from the last one's by more than
 * motionDegree grey levels on average, else 0 (the first frame: 0). */
static unsigned char last_thumb[32 * 32];
static int have_thumb = 0;

JNI(jint, native_1motion_1detect_1nv21)(JNIEnv *env, jobject obj, jbyteArray frame, jint w, jint h, jint type,
                                        jint motionDegree)
{
    unsigned char *y = nv21_luma(env, frame, w, h), thumb[32 * 32];
    long diff = 0;
    int i, moved;
    if (!y || w < 32 || h < 32) { free(y); return -1; }
    for (i = 0; i < 32 * 32; i++) thumb[i] = y[(i / 32 * h / 32) * w + i % 32 * w / 32];
    for (i = 0; i < 32 * 32; i++) diff += abs(thumb[i] - last_thumb[i]);
    moved = have_thumb && diff / (32 * 32) > motionDegree;
    memcpy(last_thumb, thumb, sizeof thumb);
    have_thumb = 1;
    free(y);
    return moved;
}
