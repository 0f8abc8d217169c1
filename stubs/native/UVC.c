/*
 * Stand-in for libUVC.so, the USB (UVC) camera behind USB_Camera.
 * prepareCamera*: takes the frame size (no device is opened); processCamera: waits one frame
 * time (25 fps) and fills the buffer with one NV21 (YUV420SP) frame, width*height*3/2 bytes,
 * read from target/camera/frame.nv21 when a run has put one there (a shorter file fills the
 * start of the frame), otherwise a flat grey frame; returns the frame's length.
 * The path is relative to the working directory (the project root under Maven).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FRAME_FILE "target/camera/frame.nv21"

static int frame_width = 0, frame_height = 0;

static jint prepare(int width, int height)
{
    if (width <= 0 || height <= 0) return -1;
    frame_width = width;
    frame_height = height;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rensanex_general_video_camera_usb_1camera_USB_1Camera_prepareCamera(JNIEnv *env,
        jobject obj, jint videoid, jint width, jint height)
{
    return prepare(width, height);
}

JNIEXPORT jint JNICALL Java_com_rensanex_general_video_camera_usb_1camera_USB_1Camera_prepareCameraWithBase(
        JNIEnv *env, jobject obj, jint videoid, jint cameraBase, jint width, jint height)
{
    return prepare(width, height);
}

JNIEXPORT jint JNICALL Java_com_rensanex_general_video_camera_usb_1camera_USB_1Camera_processCamera(JNIEnv *env,
        jobject obj, jbyteArray frame)
{
    int len = frame_width * frame_height * 3 / 2;
    FILE *f;
    jbyte *buf;
    if (len <= 0 || (*env)->GetArrayLength(env, frame) < len) return -1;
    usleep(40000);
    buf = malloc(len);
    memset(buf, 0x80, len);
    f = fopen(FRAME_FILE, "rb");
    if (f) {
        fread(buf, 1, len, f);
        fclose(f);
    }
    (*env)->SetByteArrayRegion(env, frame, 0, len, buf);
    free(buf);
    return len;
}

JNIEXPORT void JNICALL Java_com_rensanex_general_video_camera_usb_1camera_USB_1Camera_stopCamera(JNIEnv *env,
        jobject obj)
{
    frame_width = frame_height = 0;
}
