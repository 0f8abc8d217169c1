/*
 * Stand-in for com.yzx.listenerInterface.CallStateListener of the UCS (云之讯) cloud call SDK, which no
 * registry serves: the events of an audio/video call and the hooks of its external audio and stream
 * encryption.
 */
package com.yzx.listenerInterface;

import com.yzx.api.UCSCameraType;
import com.yzxtcp.data.UcsReason;

public interface CallStateListener {

    void onDialFailed(String callId, UcsReason reason);

    void onIncomingCall(String callId, String callType, String callerNumber, String nickName, String userData);

    void onHangUp(String callId, UcsReason reason);

    void onConnecting(String callId);

    void onAlerting(String callId);

    void onAnswer(String callId);

    void onCameraCapture(String callId);

    void onRemoteCameraMode(UCSCameraType type);

    void onDTMF(int dtmfCode);

    void onNetWorkState(int level, String message);

    void onTransPreviewImg(String callId, byte[] data, int length);

    void onEncryptStream(byte[] in, byte[] out, int length, int[] outLength);

    void onDecryptStream(byte[] in, byte[] out, int length, int[] outLength);

    void initPlayout(int sampleRate, int bytesPerSample, int channels);

    int writePlayoutData(byte[] data, int size);

    void initRecording(int sampleRate, int bytesPerSample, int channels);

    int readRecordingData(byte[] data, int size);

    void singlePass(int pass);
}
