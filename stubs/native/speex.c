// LIBS: -lspeex -lspeexdsp
/*
 * Stand-in for the app's libspeex.so JNI wrapper (Speex's natives): hands every call on to
 * Debian's libspeex (version) and libspeexdsp (acoustic echo canceller).
 */
#include <jni.h>
#include <speex/speex.h>
#include <speex/speex_echo.h>

static SpeexEchoState *echo_state = NULL;
static int frame_size = 0;

JNIEXPORT jstring JNICALL Java_com_rensanex_general_audio_Speex_getVersion(JNIEnv *env, jclass cls)
{
    const char *version = "";
    speex_lib_ctl(SPEEX_LIB_GET_VERSION_STRING, &version);
    return (*env)->NewStringUTF(env, version);
}

JNIEXPORT void JNICALL Java_com_rensanex_general_audio_Speex_speexEchoStateInit(JNIEnv *env, jclass cls,
        jint frameSize, jint filterLength, jint sampleRate)
{
    int rate = sampleRate;
    if (echo_state) speex_echo_state_destroy(echo_state);
    echo_state = speex_echo_state_init(frameSize, filterLength);
    frame_size = frameSize;
    speex_echo_ctl(echo_state, SPEEX_ECHO_SET_SAMPLING_RATE, &rate);
}

JNIEXPORT void JNICALL Java_com_rensanex_general_audio_Speex_speexEchoStateReset(JNIEnv *env, jclass cls)
{
    if (echo_state) speex_echo_state_reset(echo_state);
}

JNIEXPORT void JNICALL Java_com_rensanex_general_audio_Speex_speexEchoStateDestory(JNIEnv *env, jclass cls)
{
    if (echo_state) speex_echo_state_destroy(echo_state);
    echo_state = NULL;
}

JNIEXPORT void JNICALL Java_com_rensanex_general_audio_Speex_speexEchoCancellation(JNIEnv *env, jclass cls,
        jshortArray pcm, jshortArray echo, jshortArray processed)
{
    jshort *rec, *play, *out;
    if (!echo_state || (*env)->GetArrayLength(env, pcm) < frame_size
            || (*env)->GetArrayLength(env, echo) < frame_size
            || (*env)->GetArrayLength(env, processed) < frame_size)
        return;
    rec = (*env)->GetShortArrayElements(env, pcm, NULL);
    play = (*env)->GetShortArrayElements(env, echo, NULL);
    out = (*env)->GetShortArrayElements(env, processed, NULL);
    speex_echo_cancellation(echo_state, rec, play, out);
    (*env)->ReleaseShortArrayElements(env, pcm, rec, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, echo, play, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, processed, out, 0);
}

JNIEXPORT jint JNICALL Java_com_rensanex_general_audio_Speex_speexEchoCtl(JNIEnv *env, jclass cls,
        jint request, jint value)
{
    int v = value;
    if (!echo_state || speex_echo_ctl(echo_state, request, &v) != 0) return -1;
    return v;
}
