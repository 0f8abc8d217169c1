/*
 * Streams captured audio to talkback peers and plays audio received from them. startAudioSend
 * stores the peer list, raises the static send flag and subscribes mAudioWatcher to AudioServer.
 * Each captured frame is then buffered, cut into 64-byte multiples and sent to every peer whose
 * audio flag is set, until stopAudioSend unsubscribes. Incoming packets arrive through messageDeal
 * and go straight to AudioServer for playback.
 */
package com.rensanex.h.os06.business.gvs_talkback;

import android.os.Message;

import com.rensanex.general.audio.AudioFrameData;
import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.audio.AudioWatcher;
import com.rensanex.general.audio.RingrBuffer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

public class AudioBusiness extends BaseBusiness {

    private static final String TAG = "AudioBusiness";
    private static AudioBusiness audioBusiness;
    private final int PACK_SIZE = 256;
    private int frameNo = 0;
    private int audioFrame = 0;
    /**
     * Collects captured bytes between sends so that only whole 64-byte blocks leave.
     */
    RingrBuffer recordBuff = new RingrBuffer(65536);
    /**
     * Held by reference, so flag changes made later on the same RemoteInfo take effect from the
     * next frame.
     */
    private static RemoteInfo mRemoteList;
    private static boolean mAudioSendFlag = false;
    private AudioWatcher mAudioWatcher = new AudioWatcher() {
        @Override
        public void update(AudioFrameData data) {

            if (mAudioSendFlag) {

                audioFrame++;

                // audioFrame counts every update while sending and isn't reset by stop or start,
                // so only the first 25 updates since the instance was created are dropped.
                if (audioFrame <= 25) {
                    return;
                }
                recordBuff.write(data.getBuff(), 0, data.getLen());

                if (recordBuff.getLength() >= 64) {
                    // Rounds down to a multiple of 64: with 150 bytes buffered, 128 are read and
                    // sent and 22 stay for the next frame.
                    int dataLen = recordBuff.getLength() / 64 * 64;
                    byte[] tempData = new byte[dataLen];

                    recordBuff.read(tempData, 0, dataLen);

                    // Each send is one single-pack packet: total and current pack are 1, offset is
                    // 0, and frame and data length both equal the bytes read; frameNo grows by one
                    // per packet.
                    AudioDataBean audioData = new AudioDataBean();
                    audioData.setFrameNo(frameNo++);
                    audioData.setFormat(0);
                    audioData.setFrameLen(dataLen);
                    audioData.setPackSize(PACK_SIZE);
                    audioData.setTotalPack(1);
                    audioData.setData(tempData);
                    audioData.setCurrentPack(1);
                    audioData.setOffset(0);
                    audioData.setDataLen(dataLen);

                    //给所有语音接收者发送音频
                    for (int i = 0; i < mRemoteList.getRemoteCount(); i++) {

                        RemoteInfo.Remote remote = mRemoteList.getRemote(i);

                        if (remote.getAudioFlag()) {
                            GVS_Protocol.sendAudioData(remote.getAddr(), remote.getIp(), GVS_Protocol.AUDIO_PORT, audioData);
                        }
                    }

                }
            }

        }
    };

    public AudioBusiness() {

        mAudioSendFlag = false;
    }

    public static AudioBusiness getInstance() {

        synchronized (AudioBusiness.class) {

            if (audioBusiness == null) {

                audioBusiness = new AudioBusiness();
            }
        }

        return audioBusiness;
    }

    public void startAudioSend(RemoteInfo remoteList) {

        // A second start while sending is ignored, along with its new peer list; the list is
        // stored before the flag is raised and the watcher added, so the first frame sees it.
        if (!mAudioSendFlag) {
            LogUtil.d(TAG, "startAudioSend...");

            mRemoteList = remoteList;

            mAudioSendFlag = true;
            AudioServer.getInstance().addObserver(mAudioWatcher);

            MediaBusiness.startCalling();
        }
    }

    public void stopAudioSend() {

        if (mAudioSendFlag) {
            LogUtil.d(TAG, "stopAudioSend...");

            mAudioSendFlag = false;
            AudioServer.getInstance().removeObserver(mAudioWatcher);

            MediaBusiness.stopCall();
        }
    }

    public void startRing() {

    }

    public void stopRing() {

    }

    public void stopRingtone() {

        MediaBusiness.stopRingtone();
    }


    @Override
    protected void messageDeal(Message msg) {

        // msg.what isn't checked; msg.obj must be an AudioDataBean, and only its data and dataLen
        // reach playback.
        AudioDataBean audioData = (AudioDataBean) msg.obj;
        AudioServer.getInstance().audioPlay(audioData.getData(), audioData.getDataLen());

    }

}
