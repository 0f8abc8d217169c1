/*
 * Stand-in for libmyspeechenhancement.so, the vendor echo canceller behind Speechenhancement.
 * It cancels nothing: Start succeeds (0), ProcessData leaves micBuf (the Java side's output)
 * as the microphone gave it, Stop has nothing to release.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_rensanex_general_audio_Speechenhancement_Start(JNIEnv *env, jobject obj,
        jint training, jint mode, jint sampleRate, jint channels, jstring i2cDevNote)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rensanex_general_audio_Speechenhancement_ProcessData(JNIEnv *env, jobject obj,
        jshortArray micBuf, jshortArray refBuf)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rensanex_general_audio_Speechenhancement_Stop(JNIEnv *env, jobject obj)
{
}
