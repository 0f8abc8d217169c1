// LIBS: -lm
/*
 * Stand-in for libbrivono_face_jni.so, the SDK side of the Brivono face engine (BrivonoJni's
 * init, MAC, comparison and feature-store natives); a plain engine, not the vendor's.
 * native_init refuses (-1): there is no licence here and none is made.
 * native_comparsion: normalised correlation of two features (16x16 luminance as 512 hex digits,
 * made by brivono_face_recognize.c), 0..1 (negative correlation and unreadable features give 0).
 * Feature store: in memory, ordered by idx. native_load_cache_memory(dir, keepDisk) reads
 * dir/features.txt (lines "idx<TAB>feature<TAB>name<TAB>imgPath") into it; with keepDisk the
 * file then follows every change of the store. native_remove_disk(dir) deletes that file.
 * native_query / native_search take the entries whose idx >= start: query returns up to nTop of
 * them, search the nTop most similar; native_search_blur compares only the first nTop of them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <math.h>
#include <dirent.h>
#include <pthread.h>

#define FEAT_LEN 256

typedef struct { int idx; char *feature, *name, *img; float score; } Entry;

static Entry *store = NULL;
static int count = 0, capacity = 0;
static char *disk_dir = NULL;            /* set while the disk file follows the store */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *dup_str(const char *s) { return s && *s ? strdup(s) : NULL; }

static char *java_str(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static int parse_feature(const char *s, double *v)
{
    int i;
    if (!s || strlen(s) != FEAT_LEN * 2) return 0;
    for (i = 0; i < FEAT_LEN; i++) {
        unsigned x;
        if (!isxdigit((unsigned char)s[2 * i]) || !isxdigit((unsigned char)s[2 * i + 1])
                || sscanf(s + 2 * i, "%2x", &x) != 1) return 0;
        v[i] = x;
    }
    return 1;
}

static float similarity(const char *f1, const char *f2)
{
    double a[FEAT_LEN], b[FEAT_LEN], ma = 0, mb = 0, sab = 0, saa = 0, sbb = 0, r;
    int i;
    if (!parse_feature(f1, a) || !parse_feature(f2, b)) return 0;
    for (i = 0; i < FEAT_LEN; i++) { ma += a[i]; mb += b[i]; }
    ma /= FEAT_LEN;
    mb /= FEAT_LEN;
    for (i = 0; i < FEAT_LEN; i++) {
        sab += (a[i] - ma) * (b[i] - mb);
        saa += (a[i] - ma) * (a[i] - ma);
        sbb += (b[i] - mb) * (b[i] - mb);
    }
    if (saa == 0 || sbb == 0) return 0;
    r = sab / sqrt(saa * sbb);
    return r > 0 ? (float)r : 0;
}

static void save_disk(void)
{
    char path[4096];
    FILE *f;
    int i;
    if (!disk_dir) return;
    snprintf(path, sizeof path, "%s/features.txt", disk_dir);
    f = fopen(path, "w");
    if (!f) return;
    for (i = 0; i < count; i++)
        fprintf(f, "%d\t%s\t%s\t%s\n", store[i].idx, store[i].feature,
                store[i].name ? store[i].name : "", store[i].img ? store[i].img : "");
    fclose(f);
}

static void free_entry(Entry *e) { free(e->feature); free(e->name); free(e->img); }

static int find(int idx)
{
    int i;
    for (i = 0; i < count; i++) if (store[i].idx == idx) return i;
    return -1;
}

static int remove_entry(int idx)
{
    int i = find(idx);
    if (i < 0) return 0;
    free_entry(&store[i]);
    memmove(&store[i], &store[i + 1], (count - i - 1) * sizeof(Entry));
    count--;
    return 1;
}

/* Adds or replaces the entry idx (takes the strings). */
static void put(int idx, char *feature, char *name, char *img)
{
    int i;
    remove_entry(idx);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 64;
        store = realloc(store, capacity * sizeof(Entry));
    }
    for (i = count; i > 0 && store[i - 1].idx > idx; i--) store[i] = store[i - 1];
    store[i].idx = idx;
    store[i].feature = feature;
    store[i].name = name;
    store[i].img = img;
    count++;
}

static jobject comp_info(JNIEnv *env, const Entry *e, float score)
{
    jclass cls = (*env)->FindClass(env, "com/brivono/commsdk/FaceCompInfo");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
                                         "(ILjava/lang/String;FLjava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, e->idx, (*env)->NewStringUTF(env, e->feature), score,
                             e->name ? (*env)->NewStringUTF(env, e->name) : NULL,
                             e->img ? (*env)->NewStringUTF(env, e->img) : NULL);
}

static void list_add(JNIEnv *env, jobject list, jobject item)
{
    jclass cls = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), item);
    (*env)->DeleteLocalRef(env, item);
}

static int by_score(const void *a, const void *b)
{
    float d = ((const Entry *)b)->score - ((const Entry *)a)->score;
    return d > 0 ? 1 : d < 0 ? -1 : 0;
}

/* Scores the entries with idx >= start (only the first `limit` of them when limit >= 0) against
 * target and adds the best nTop to out, most similar first. */
static int search(JNIEnv *env, int start, int nTop, int limit, jstring target, jobject out)
{
    char *t = java_str(env, target);
    Entry *hits;
    int i, n = 0;
    pthread_mutex_lock(&lock);
    hits = malloc((count + 1) * sizeof(Entry));
    for (i = 0; i < count && (limit < 0 || n < limit); i++)
        if (store[i].idx >= start) {
            hits[n] = store[i];
            hits[n++].score = similarity(t, store[i].feature);
        }
    qsort(hits, n, sizeof(Entry), by_score);
    if (n > nTop) n = nTop < 0 ? 0 : nTop;
    for (i = 0; i < n; i++) list_add(env, out, comp_info(env, &hits[i], hits[i].score));
    pthread_mutex_unlock(&lock);
    free(hits);
    free(t);
    return n;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_brivono_commsdk_BrivonoJni_##name

JNI(jint, native_1init)(JNIEnv *env, jobject obj, jobject context, jobject asset, jstring metaData,
                        jboolean isOpenCache, jint disk, jint deepMod, jboolean isPBOC)
{
    return -1;
}

JNI(jint, native_1living_1init)(JNIEnv *env, jobject obj, jobject context, jobject mgr, jstring path)
{
    return 0;
}

/* The MAC address of the first network interface other than loopback, upper case. */
JNI(jstring, native_1getMac)(JNIEnv *env, jobject obj, jboolean isFast)
{
    char path[512], mac[64] = "";
    DIR *d = opendir("/sys/class/net");
    struct dirent *de;
    int i;
    while (d && !mac[0] && (de = readdir(d))) {
        FILE *f;
        if (de->d_name[0] == '.' || !strcmp(de->d_name, "lo")) continue;
        snprintf(path, sizeof path, "/sys/class/net/%s/address", de->d_name);
        if ((f = fopen(path, "r"))) {
            if (!fgets(mac, sizeof mac, f) || !strncmp(mac, "00:00:00:00:00:00", 17)) mac[0] = 0;
            fclose(f);
        }
    }
    if (d) closedir(d);
    for (i = 0; mac[i]; i++) mac[i] = mac[i] == '\n' ? 0 : (char)toupper((unsigned char)mac[i]);
    return (*env)->NewStringUTF(env, mac);
}

JNI(jfloat, native_1comparsion)(JNIEnv *env, jobject obj, jstring feature1, jstring feature2)
{
    char *a = java_str(env, feature1), *b = java_str(env, feature2);
    float s = similarity(a, b);
    free(a);
    free(b);
    return s;
}

JNI(jint, native_1add_1face_1memory)(JNIEnv *env, jobject obj, jobject info)
{
    jclass cls;
    char *feature;
    if (!info) return -1;
    cls = (*env)->GetObjectClass(env, info);
    feature = java_str(env, (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, cls, "feature", "Ljava/lang/String;")));
    if (!feature) return -1;
    pthread_mutex_lock(&lock);
    put((*env)->GetIntField(env, info, (*env)->GetFieldID(env, cls, "idx", "I")), feature,
        java_str(env, (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"))),
        java_str(env, (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, cls, "imgPath", "Ljava/lang/String;"))));
    save_disk();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNI(jint, native_1add_1feature_1cache)(JNIEnv *env, jobject obj, jint fid, jstring featureChar)
{
    char *feature = java_str(env, featureChar);
    if (!feature) return -1;
    pthread_mutex_lock(&lock);
    put(fid, feature, NULL, NULL);
    save_disk();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNI(jboolean, native_1remove_1feature)(JNIEnv *env, jobject obj, jint fid)
{
    int removed;
    pthread_mutex_lock(&lock);
    removed = remove_entry(fid);
    save_disk();
    pthread_mutex_unlock(&lock);
    return removed ? JNI_TRUE : JNI_FALSE;
}

JNI(jint, native_1remove_1cache_1features)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    while (count) free_entry(&store[--count]);
    save_disk();
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Loads dir/features.txt into the store; returns the number of entries read. */
JNI(jint, native_1load_1cache_1memory)(JNIEnv *env, jobject obj, jstring diskPath, jboolean keepDisk)
{
    char *dir = java_str(env, diskPath), path[4096], line[8192];
    FILE *f;
    int n = 0;
    if (!dir) return -1;
    snprintf(path, sizeof path, "%s/features.txt", dir);
    pthread_mutex_lock(&lock);
    if ((f = fopen(path, "r"))) {
        while (fgets(line, sizeof line, f)) {
            char *fields[4] = {NULL, NULL, NULL, NULL}, *p = line;
            int i;
            line[strcspn(line, "\r\n")] = 0;
            for (i = 0; i < 4 && p; i++) {
                fields[i] = p;
                p = strchr(p, '\t');
                if (p) *p++ = 0;
            }
            if (!fields[1] || !*fields[1]) continue;
            put(atoi(fields[0]), strdup(fields[1]), dup_str(fields[2]), dup_str(fields[3]));
            n++;
        }
        fclose(f);
    }
    free(disk_dir);
    disk_dir = keepDisk ? dir : NULL;
    if (!keepDisk) free(dir);
    pthread_mutex_unlock(&lock);
    return n;
}

JNI(jint, native_1remove_1disk)(JNIEnv *env, jobject obj, jstring diskPath)
{
    char *dir = java_str(env, diskPath), path[4096];
    int r;
    if (!dir) return -1;
    snprintf(path, sizeof path, "%s/features.txt", dir);
    pthread_mutex_lock(&lock);
    r = remove(path);
    if (disk_dir && !strcmp(disk_dir, dir)) {
        free(disk_dir);
        disk_dir = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(dir);
    return r == 0 ? 0 : -1;
}

JNI(jint, native_1query)(JNIEnv *env, jobject obj, jint start, jint nTop, jint sdkType, jobject out)
{
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < count && n < nTop; i++)
        if (store[i].idx >= start) {
            list_add(env, out, comp_info(env, &store[i], 0));
            n++;
        }
    pthread_mutex_unlock(&lock);
    return n;
}

JNI(jint, native_1search)(JNIEnv *env, jobject obj, jint start, jint nTop, jint sdkType, jstring target,
                          jobject out)
{
    return search(env, start, nTop, -1, target, out);
}

JNI(jint, native_1search_1blur)(JNIEnv *env, jobject obj, jint start, jint nTop, jint sdkType, jstring target,
                                jobject out)
{
    return search(env, start, nTop, nTop, target, out);
}

/* The most similar entry of the store into result (its idx, feature, score, name, imgPath);
 * -1 when the store is empty. */
JNI(jint, native_1comparsion_1mul)(JNIEnv *env, jobject obj, jstring source, jobject result)
{
    char *t = java_str(env, source);
    int i, best = -1;
    float s, bestScore = -1;
    jclass cls = result ? (*env)->GetObjectClass(env, result) : NULL;
    pthread_mutex_lock(&lock);
    for (i = 0; i < count; i++)
        if ((s = similarity(t, store[i].feature)) > bestScore) { bestScore = s; best = i; }
    if (best >= 0 && cls) {
        Entry *e = &store[best];
        (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "idx", "I"), e->idx);
        (*env)->SetFloatField(env, result, (*env)->GetFieldID(env, cls, "score", "F"), bestScore);
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "feature", "Ljava/lang/String;"),
                               (*env)->NewStringUTF(env, e->feature));
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"),
                               e->name ? (*env)->NewStringUTF(env, e->name) : NULL);
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "imgPath", "Ljava/lang/String;"),
                               e->img ? (*env)->NewStringUTF(env, e->img) : NULL);
    }
    pthread_mutex_unlock(&lock);
    free(t);
    return best >= 0 && cls ? 0 : -1;
}
