/*
 * Stand-in for libi2c.so, the panel's I2C link to its MCU (MCU_I2C's natives).
 * No device or GPIO is opened: open/close/setInterruptPin/releaseInterruptPin just succeed.
 * write(): each frame the app sends is appended to target/mcu/out.log as one line of hex.
 * read()/poll(): frames that a run appends to target/mcu/in, one hex line each (the MCU frame
 * FF 55 len src cmd data.. crc8), are handed out one per read(), after open(); poll() returns 0
 * when a whole line is waiting, else waits ~30 ms and returns 1.
 * read() fills the buffer as the bus does: byte 0 is the transfer's leading status byte (0 here),
 * the frame follows from byte 1 (MCU_I2C takes recvBuff[3] as the frame length).
 * Paths are relative to the working directory (the project root under Maven).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <pthread.h>

#define OUT_LOG "target/mcu/out.log"
#define IN_FILE "target/mcu/in"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static long in_pos = 0;            /* how far target/mcu/in has been read */

/* Next whole line at in_pos into line[] (without the newline); returns its length + 1, or 0. */
static int next_line(char *line, int cap, long *next)
{
    FILE *f = fopen(IN_FILE, "r");
    int n = 0, c = 0;
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    if (ftell(f) < in_pos) in_pos = 0;      /* the file was replaced: start over */
    fseek(f, in_pos, SEEK_SET);
    while ((c = fgetc(f)) != EOF && c != '\n') if (n < cap - 1) line[n++] = (char)c;
    line[n] = 0;
    *next = ftell(f);
    fclose(f);
    return c == '\n' ? n + 1 : 0;
}

static int hex_value(int c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_open(JNIEnv *env, jclass cls, jstring dev)
{
    struct stat st;
    pthread_mutex_lock(&lock);
    mkdir("target", 0755);
    mkdir("target/mcu", 0755);
    in_pos = stat(IN_FILE, &st) == 0 ? st.st_size : 0;   /* only frames sent after open */
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_poll(JNIEnv *env, jclass cls)
{
    char line[1024];
    long next;
    int i, ready = 0;
    for (i = 0; i < 3 && !ready; i++) {
        pthread_mutex_lock(&lock);
        ready = next_line(line, sizeof line, &next) > 0;
        pthread_mutex_unlock(&lock);
        if (!ready) usleep(10000);
    }
    return ready ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_read(JNIEnv *env, jclass cls, jbyte addr,
                                                                           jbyteArray buf, jint length)
{
    char line[1024];
    jbyte frame[512];
    long next;
    int n = 1, i, hi = -1, cap = (*env)->GetArrayLength(env, buf);
    pthread_mutex_lock(&lock);
    if (next_line(line, sizeof line, &next) == 0) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    in_pos = next;
    pthread_mutex_unlock(&lock);
    frame[0] = 0;
    for (i = 0; line[i] && n < (int)sizeof frame; i++) {
        int v = hex_value(line[i]);
        if (v < 0) continue;                    /* spaces and separators */
        if (hi < 0) hi = v; else { frame[n++] = (jbyte)(hi << 4 | v); hi = -1; }
    }
    if (n > cap) n = cap;
    (*env)->SetByteArrayRegion(env, buf, 0, n, frame);
    return n;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_write(JNIEnv *env, jclass cls, jbyte addr,
                                                                            jbyteArray buf, jint length)
{
    jbyte *b;
    FILE *f;
    int i;
    if (length > (*env)->GetArrayLength(env, buf)) length = (*env)->GetArrayLength(env, buf);
    b = (*env)->GetByteArrayElements(env, buf, NULL);
    pthread_mutex_lock(&lock);
    mkdir("target", 0755);
    mkdir("target/mcu", 0755);
    f = fopen(OUT_LOG, "a");
    if (f) {
        for (i = 0; i < length; i++) fprintf(f, "%02X", (unsigned char)b[i]);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    return f ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_close(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_setInterruptPin(JNIEnv *env, jclass cls,
                                                                                      jstring path)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rensanex_h_os06_business_mcu_MCU_1I2C_releaseInterruptPin(JNIEnv *env, jclass cls)
{
    return 0;
}
