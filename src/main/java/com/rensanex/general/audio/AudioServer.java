/*
 * Runs a two-way 8000 Hz voice path on Android. A dedicated record thread captures microphone PCM
 * and may resample it from 44100 Hz. It cancels echo against a delayed copy of what was just
 * played, encodes 20 ms frames to G.711 and pushes them to registered AudioWatcher observers.
 * Downlink G.711 bytes arrive through audioPlay into a ring buffer, and the same record thread
 * drains one frame per captured frame, decodes it and writes it to an AudioTrack, so playback is
 * paced by capture. The first addObserver wakes the thread and starts the devices; the last
 * removeObserver stops them and sends the thread back to waiting.
 */
package com.rensanex.general.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.Equalizer;
import android.os.Environment;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Three kinds of threads meet here: the record thread does all capture, playback writes and
 * echo-history work shown; outside callers feed audioPlay and change observers and volumes; a
 * short-lived thread writes dump files. The monitors mPlayBuff, audioServerLock, mRecordThread and
 * volumeLock order them.
 */
public class AudioServer {
    private final String TAG = "AudioServer";
    /**
     * Format tag attached to every frame sent to observers.
     */
    public static final String AUDIO_G711 = "G711";
    public static String DACSPEAKSOUND = "dacspeakSound";

    public final int AUDIO_FRAME_SIZE = 320; // 20ms * 8000 * 2 /1000 = 320
    public final int AEC_FRAME_SIZE = 160; // 10ms * 8000 * 2 /1000 = 160


    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int DAC_VOLUME = 168;
    /**
     * Static, set true by setiEchoCancellation, and read only by audioPlayInit while the instance
     * is being built.
     */
    public static boolean softwareAec = false; // 是否为软件回声消除

    private List<AudioWatcher> observers = new java.util.concurrent.CopyOnWriteArrayList<>(); //录音线程遍历时可增删
    /**
     * Device rates used when isResample is true; capture and playback then pass through
     * AudioConvertor to and from mSampleRateInHz.
     */
    private int mRecordBaseSampleRateInHz = 44100;
    private int mPlayBaseSampleRateInHz = 44100;
    /**
     * Rate of the codec, the echo canceller and the 320-byte frames.
     */
    private int mSampleRateInHz = 8000;
    /**
     * Device rates used when resampling is off; they equal mSampleRateInHz, so frames need no
     * conversion.
     */
    private int mRecordBaseSampleRateInHz1 = 8000;
    private int mPlayBaseSampleRateInHz1 = 8000;
    private AudioRecord mAudioRecord;
    /**
     * One 320-byte microphone frame, filled by a read or from recordResampleDestBuff and consumed
     * by cancellation or encoding in the same iteration.
     */
    private byte[] mRecordBuff;


    private Thread mRecordThread;

    private AudioTrack mAudioPlayer;

    private byte[] mPlayBuff;
    /**
     * 65536 bytes of G.711 are 65536 samples, about 8.2 s of downlink audio at 8000 Hz.
     */
    private int mPlayBuffSize = 65536; // 1024 * 64
    /**
     * Equal read and write positions mean the ring is empty.
     */
    private int mPlayReadPos;
    private int mPlayWritePos;

    /**
     * Holds the decoded PCM of the frame just played and, with cancellation on, is then
     * overwritten by the delayed reference from the history.
     */
    private byte[] mCurrentPlayFrame;
    /**
     * Set by addObserver and cleared by removeObserver; the record loop runs only while it is
     * true.
     */
    private boolean mRecordFlag;


    private byte[] mLastPlayFrame;
    /**
     * History of 100 slots of 320 bytes, i.e. 2 s of 20 ms frames.
     */
    private final int LAST_PLAY_MAX = 100;
    private int mLastPlayReadPos;
    private int mLastPlayWritePos;


    /**
     * Frames held back before cancellation starts. After a restart the priming frame sits in
     * history slot 0; the next 7 frames are stored and skipped, and the 8th reads slot 0, so the
     * reference lags the microphone by ECHO_DELAY_COUNT + 1 frames (8 × 20 ms = 160 ms at the
     * default).
     */
    private int ECHO_DELAY_COUNT = 7;


    private int currentSpkVolume;

    private int currentMicVolume; /** vol */

    private boolean spkVolumeLockFlag = false; /** 喇叭音量是否被锁定（即不允许被修改） */
    /**
     * volumeLock guards the volume fields; audioServerLock serializes observer changes against the
     * resampling loop's per-chunk work.
     */
    private Object volumeLock = new Object();
    private Object audioServerLock = new Object();

    private Equalizer mEqualizer;                 // 均衡器

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Audio录音 重采样相关
    private AudioConvertor recordResampleConvertor = null;
    /**
     * 512 mono 16-bit samples give recordResampleBuffSize = 1024 bytes per convertor input chunk.
     */
    private int recordResampleNbSample = 512;
    private int recordResampleBuffSize = getResampleBuffSize(Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, recordResampleNbSample);
    private byte[] recordResampleTempBuff = new byte[recordResampleBuffSize];
    /**
     * Holds 2048 bytes: before each write at most 1023 bytes remain and a read adds at most 1024,
     * so at most 2047 are ever stored.
     */
    RingrBuffer recordResampleSrcBuff = new RingrBuffer(recordResampleBuffSize * 2);
    /**
     * Converted 8000 Hz PCM waiting to be cut into 320-byte frames; 6400 bytes is 20 frames.
     */
    RingrBuffer recordResampleDestBuff = new RingrBuffer(6400);



    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Audio播放 重采样相关
    private AudioConvertor playResampleConvertor = null;
    private int playResampleNbSample = 80;
    private int playResampleBuffSize = getResampleBuffSize(Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, playResampleNbSample);
    /**
     * 80 samples make 160-byte chunks; the ring holds 320 bytes, one frame, which
     * audioWriteOneBuff drains to empty in two chunks.
     */
    RingrBuffer playResampleBuff = new RingrBuffer(playResampleBuffSize * 2);
    /**
     * 160 × (44100 / 8000 = 5 in integer division) × 2 = 1600 bytes, room for the roughly 882
     * bytes one 80-sample chunk becomes at 44100 Hz.
     */
    byte[] playResampleTempBuff = new byte[playResampleBuffSize * (mPlayBaseSampleRateInHz / mSampleRateInHz) * 2];

    IEchoCancellation iEchoCancellation = null;

    private static AudioServer audioServer = null;

    IAudioControl iAudioControl = null;

    /**
     * Read once from the resample_switch setting ("1" turns it on); it picks the device rates and
     * which loop the record thread runs.
     */
    private final boolean isResample; // 是否开启重采样

    /**
     * isResample must be set before the two init calls, since both branch on it; audioRecordInit
     * already starts the record thread, which parks until an observer is added.
     */
    public AudioServer() {
        LogUtil.d(TAG, Speex.getVersion());
        isResample = "1".equals(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("resample_switch")) ? true : false;

        audioRecordInit();
        audioPlayInit();
    }

    /**
     * Lazily builds the shared instance under the class lock; the first call opens the recorder
     * and player through the constructor.
     */
    public static AudioServer getInstance() {
        synchronized (AudioServer.class) {
            if (audioServer == null) {
                audioServer = new AudioServer();
            }
        }
        return audioServer;
    }

    private boolean aecEnable = true;    // 消回声开关

    /**
     * Read on each frame by the record loops and by addObserver/removeObserver; when off, frames
     * skip cancellation and the raw microphone frame is encoded.
     */
    public void setAecEnable(boolean enable) {
        aecEnable = enable;
    }

    /**
     * Setting softwareAec here adds no equalizer to this instance's player, since audioPlayInit
     * has already run.
     */
    public void setiEchoCancellation(IEchoCancellation iEchoCancellation1) {
        softwareAec = true;
        iEchoCancellation = iEchoCancellation1;
    }

    /**
     * The same control is handed to PAControl; volume calls forward to it only when it is
     * non-null.
     */
    public void setiAudioControl(IAudioControl iAudioControl1) {
        iAudioControl = iAudioControl1;
        PAControl.setiAudioControl(iAudioControl);
    }

    public void setEchoDelayCount(int len) {
        ECHO_DELAY_COUNT = len;
    }

    public int getEchoDelayCount() {
        return ECHO_DELAY_COUNT;
    }

    /**
     * 锁住喇叭音量
     */
    public void lockSpkVolume() {
        synchronized (volumeLock) {
            spkVolumeLockFlag = true;
        }
    }

    /**
     * 解锁喇叭音量
     */
    public void unlockSpkVolume() {
        synchronized (volumeLock) {
            spkVolumeLockFlag = false;
        }
    }

    /**
     * While locked the request is dropped and currentSpkVolume keeps its old value; otherwise it
     * is cached and forwarded under volumeLock, so a concurrent lockSpkVolume waits for the
     * forward to finish.
     */
    public void setSpkVolume(int vol) {
        synchronized (volumeLock) {
            if (spkVolumeLockFlag) {
                LogUtil.w(TAG, "spk volume was locked!");
                return;
            }
            LogUtil.d(TAG, "set spk volume:" + vol);
            currentSpkVolume = vol;
            if (null != iAudioControl)
                iAudioControl.setSpkVolume(vol);
        }
    }

    public int getSpkVolume() {
        synchronized (volumeLock) {
            return currentSpkVolume;
        }
    }

    /**
     * Unlike the speaker, the microphone volume has no lock flag; it is always cached and
     * forwarded when a control is set.
     */
    public void setMicVolume(int vol) {
        synchronized (volumeLock) {
            LogUtil.d(TAG, "set mic volume:" + vol);
            currentMicVolume = vol;
            if (null != iAudioControl)
                iAudioControl.setMicVolume(vol);
        }
    }

    public int getMicVolume() {
        synchronized (volumeLock){
            return currentMicVolume;
        }
    }

    /**
     * 录音机初始化
     */
    private void audioRecordInit() {
        // Starting false sends the new record thread straight to its wait block without reading.
        mRecordFlag = false;
        mRecordBuff = new byte[AUDIO_FRAME_SIZE];
        // Capture rate follows isResample: 44100 Hz with software conversion to 8000 Hz, or 8000
        // Hz directly; the buffer is the platform minimum for that rate.
        if (isResample) {
            // 录制的音频参数：单声道、16位采样
            mAudioRecord = new AudioRecord(
                    AudioSource.MIC, // 音频来源于麦克风
                    mRecordBaseSampleRateInHz, // 采样频率
                    AudioFormat.CHANNEL_IN_MONO, // 单声道，单声道和立体声都能保证在所有机型上支持
                    AudioFormat.ENCODING_PCM_16BIT, // 通道采样位数，有16位、8位，16位在所有机型上能支持
                    AudioRecord.getMinBufferSize(mRecordBaseSampleRateInHz, // 采样频率
                            AudioFormat.CHANNEL_IN_MONO, // 单声道，单声道和立体声都能保证在所有机型上支持
                            AudioFormat.ENCODING_PCM_16BIT) // 通道采样位数，有16位、8位，16位在所有机型上能支持
            );
        } else {
            // 录制的音频参数：单声道、16位采样
            mAudioRecord = new AudioRecord(
                    AudioSource.MIC, // 音频来源于麦克风
                    mRecordBaseSampleRateInHz1, // 采样频率
                    AudioFormat.CHANNEL_IN_MONO, // 单声道，单声道和立体声都能保证在所有机型上支持
                    AudioFormat.ENCODING_PCM_16BIT, // 通道采样位数，有16位、8位，16位在所有机型上能支持
                    AudioRecord.getMinBufferSize(mRecordBaseSampleRateInHz1, // 采样频率
                            AudioFormat.CHANNEL_IN_MONO, // 单声道，单声道和立体声都能保证在所有机型上支持
                            AudioFormat.ENCODING_PCM_16BIT) // 通道采样位数，有16位、8位，16位在所有机型上能支持
            );
        }

        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isResample) {
                    resample();
                } else {
                    notResample();
                }
            }
        });
        // Java priority is raised here, and each loop method also sets Android's URGENT_AUDIO
        // priority on its own thread.
        mRecordThread.setPriority(Thread.MAX_PRIORITY);
        mRecordThread.start();
    }

    /**
     * Record loop for a 44100 Hz device. The inner loop runs while mRecordFlag is set and the
     * recorder is recording; when either ends, the wait block closes the convertors, waits for
     * addObserver to set the flag, then rebuilds convertors and buffers and restarts recording.
     */
    private void resample() {
        byte[] encodedBuff = new byte[AUDIO_FRAME_SIZE / 2]; //下行音频编码 G711
        short[] aecData = new short[AEC_FRAME_SIZE]; //回声消除
        byte[] recordResampleBuff = new byte[recordResampleBuffSize];
        byte[] recordResampleTempBuff1 = new byte[recordResampleBuffSize];
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtil.d(TAG, "音频线程优先级 " + android.os.Process.getThreadPriority(android.os.Process.myTid()));
        while (true) {
            int aecDelay = 0;
            while (mRecordFlag && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                // Reads up to 1024 bytes of 44100 Hz PCM into the field buffer.
                int len = mAudioRecord.read(recordResampleTempBuff, 0, recordResampleTempBuff.length);
                // Only these two error codes are skipped; the read is retried on the next pass.
                if (len == AudioRecord.ERROR_INVALID_OPERATION || len == AudioRecord.ERROR_BAD_VALUE) {
                    continue;
                }
                // Drops the first 20 reads of each session; removeObserver resets countOut when
                // recording stops.
                if (countOut < 20) {
                    countOut++;
                    continue;
                }

                // Holding audioServerLock for the whole read makes addObserver and removeObserver
                // wait until the frames built from it are sent.
                synchronized (audioServerLock) {
                    recordResampleSrcBuff.write(recordResampleTempBuff, 0, len);
                    // Example: 400 leftover bytes plus a 1024-byte read give 1424, so one
                    // 1024-byte chunk goes to the convertor and 400 remain.
                    while (recordResampleSrcBuff.getLength() >= recordResampleBuffSize) {
                        recordResampleSrcBuff.read(recordResampleTempBuff1, 0, recordResampleBuffSize);
                        recordResampleConvertor.feedData(recordResampleTempBuff1, recordResampleBuffSize);
                        // With no converted output yet, the loop moves on to the next buffered
                        // chunk.
                        if (recordResampleConvertor.getConvertedSize() <= 0) {
                            continue;
                        }
                        // 512 samples at 44100 Hz become about 93 samples (about 186 bytes) at
                        // 8000 Hz, so a 320-byte frame appears roughly every second chunk.
                        int dataLen = recordResampleConvertor.receiveConvertedData(recordResampleBuff); // 8000的数据长度
                        recordResampleDestBuff.write(recordResampleBuff, 0, dataLen);

                        // Each full frame drives one playback step and one encoded frame, which
                        // keeps playback paced by capture.
                        while (recordResampleDestBuff.getLength() >= AUDIO_FRAME_SIZE) {
                            recordResampleDestBuff.read(mRecordBuff, 0, AUDIO_FRAME_SIZE);

                            long playTime = System.currentTimeMillis();
                            // Plays the next 20 ms of downlink audio and leaves its decoded PCM in
                            // mCurrentPlayFrame.
                            audioWriteOneBuff(mCurrentPlayFrame, AUDIO_FRAME_SIZE);
                            if (iEchoCancellation != null && aecEnable) {
                                // Every played frame enters the history, including frames skipped
                                // by the delay below, so the history stays in step with playback.
                                len = audioWriteLastPlayData(mCurrentPlayFrame);
                                if (aecDelay < ECHO_DELAY_COUNT) {
                                    aecDelay++;
                                    continue;
                                } else {
                                    // Replaces mCurrentPlayFrame with the frame played
                                    // ECHO_DELAY_COUNT + 1 steps earlier; the player already got
                                    // the current frame, so only the reference changes.
                                    len = audioReadLastPlayData(mCurrentPlayFrame);
                                }

                                long recordTime = System.currentTimeMillis();
                                JniAudio.aecSetDaVolume(mRecordBuff, 5, 0.251f);
                                // Takes 320 bytes of microphone PCM and the delayed reference and
                                // writes 160 cancelled samples into aecData.
                                iEchoCancellation.echoCancellation(mRecordBuff, mCurrentPlayFrame, aecData);
                                PcmAdvance.amplifyPCMData(aecData, 1.2f);
                                if (dumpDataFalg) {
                                    audioTestFillData(mRecordBuff, mCurrentPlayFrame, ChangNumUtils.Shorts2Bytes(aecData), AUDIO_FRAME_SIZE);
                                }
                                // G.711 uses one byte per sample, so 160 samples fill the 160-byte
                                // encodedBuff.
                                G711.encode(aecData, 0, AEC_FRAME_SIZE, encodedBuff);
                            } else {
                                // The same start-up frames are dropped without cancellation, so
                                // both paths begin sending at the same point.
                                if (aecDelay < ECHO_DELAY_COUNT) {
                                    aecDelay++;
                                    continue;
                                }
                                PcmAdvance.amplifyPCMData(aecData, 1.2f);
                                if (dumpDataFalg) {
                                    audioTestFillData(mRecordBuff, mCurrentPlayFrame, ChangNumUtils.Shorts2Bytes(aecData), AUDIO_FRAME_SIZE);
                                }
                                // The raw 320-byte microphone frame (160 samples) encodes to 160
                                // bytes.
                                G711.encode(mRecordBuff, 0, AUDIO_FRAME_SIZE, encodedBuff);
                            }

                            // 160 is the encoded byte count of one 20 ms frame.
                            AudioFrameData aufioFrameData = new AudioFrameData(AUDIO_G711, encodedBuff, AEC_FRAME_SIZE);
                            notifyObserver(aufioFrameData);
                        }
                    }
                }
            }
            // Reached when mRecordFlag is cleared or the recorder stops; all of it runs under the
            // mRecordThread monitor that addObserver notifies.
            try {
                synchronized (mRecordThread) {
                    LogUtil.d(TAG, "audio record thread wait...");
                    // Convertors are closed while idle and rebuilt after waking, so each session
                    // starts with fresh resampler state.
                    if (recordResampleConvertor != null) {
                        recordResampleConvertor.flush();
                        recordResampleConvertor.close();
                        recordResampleConvertor = null;
                    }
                    if (playResampleConvertor != null) {
                        playResampleConvertor.flush();
                        playResampleConvertor.close();
                        playResampleConvertor = null;
                    }
                    // The loop re-checks the flag, so a wake-up without mRecordFlag set goes back
                    // to waiting.
                    while (!mRecordFlag) {
                        mRecordThread.wait();
                    }

                    // Capture converts 44100 Hz to 8000 Hz in 512-sample chunks, playback 8000 Hz
                    // to 44100 Hz in 80-sample chunks.
                    recordResampleConvertor = new AudioConvertor();
                    recordResampleConvertor.init(Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mRecordBaseSampleRateInHz,
                            Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mSampleRateInHz, recordResampleNbSample);

                    playResampleConvertor = new AudioConvertor();
                    playResampleConvertor.init(Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mSampleRateInHz,
                            Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mPlayBaseSampleRateInHz, playResampleNbSample);

                    // Old bytes in these rings would otherwise leak into the first frames of the
                    // new session.
                    playResampleBuff.reset();
                    recordResampleSrcBuff.reset();
                    recordResampleDestBuff.reset();

                    // Play positions are cleared, then one frame of ring filler is played before
                    // the first read; with a canceller set, that frame becomes history slot 0.
                    audioPlayReset();
                    audioWriteOneBuff(mCurrentPlayFrame, (AUDIO_FRAME_SIZE));
                    if (iEchoCancellation != null) {
                        audioLastPlayDataReset();
                        audioWriteLastPlayData(mCurrentPlayFrame);
                    }

                    // Recording restarts only from the stopped state; removeObserver stops it when
                    // the last observer leaves.
                    if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                        mAudioRecord.startRecording();
                    }
                    // aecDelay returns to 0 so the start-up delay applies again in the new
                    // session.
                    aecDelay = 0;

                    long playTime = System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Record loop for an 8000 Hz device: same structure as resample, but each read is already one
     * 320-byte frame, so no capture conversion happens.
     */
    private void notResample() {
        byte[] encodedBuff = new byte[AUDIO_FRAME_SIZE / 2]; //下行音频编码 G711
        short[] aecData = new short[AEC_FRAME_SIZE]; //回声消除
        byte[] recordResampleBuff = new byte[recordResampleBuffSize];
        byte[] recordResampleTempBuff1 = new byte[recordResampleBuffSize];
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtil.d(TAG, "音频线程优先级 " + android.os.Process.getThreadPriority(android.os.Process.myTid()));
        while (true) {
            int aecDelay = 0;
            while (mRecordFlag && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                // Reads one 20 ms frame straight into mRecordBuff.
                int len = mAudioRecord.read(mRecordBuff, 0, AUDIO_FRAME_SIZE);
                if (len == AudioRecord.ERROR_INVALID_OPERATION || len == AudioRecord.ERROR_BAD_VALUE) {
                    continue;
                }
                // Shares the 20-read start-up drop with the resampling loop.
                if (countOut < 20) {
                    countOut++;
                    continue;
                }

                long playTime = System.currentTimeMillis();
                audioWriteOneBuff(mCurrentPlayFrame, AUDIO_FRAME_SIZE);
                if (iEchoCancellation != null && aecEnable) {
                    len = audioWriteLastPlayData(mCurrentPlayFrame);
                    if (aecDelay < ECHO_DELAY_COUNT) {
                        aecDelay++;
                        continue;
                    } else {
                        len = audioReadLastPlayData(mCurrentPlayFrame);
                    }

                    long recordTime = System.currentTimeMillis();
                    JniAudio.aecSetDaVolume(mRecordBuff, 5, 0.251f);
                    iEchoCancellation.echoCancellation(mRecordBuff, mCurrentPlayFrame, aecData);
                    PcmAdvance.amplifyPCMData(aecData, 1.2f);
                    if (dumpDataFalg) {
                        audioTestFillData(mRecordBuff, mCurrentPlayFrame, ChangNumUtils.Shorts2Bytes(aecData), AUDIO_FRAME_SIZE);
                    }
                    G711.encode(aecData, 0, AEC_FRAME_SIZE, encodedBuff);
                } else {
                    if (aecDelay < ECHO_DELAY_COUNT) {
                        aecDelay++;
                        continue;
                    }
                    PcmAdvance.amplifyPCMData(aecData, 1.2f);
                    if (dumpDataFalg) {
                        audioTestFillData(mRecordBuff, mCurrentPlayFrame, ChangNumUtils.Shorts2Bytes(aecData), AUDIO_FRAME_SIZE);
                    }
                    G711.encode(mRecordBuff, 0, AUDIO_FRAME_SIZE, encodedBuff);
                }

                AudioFrameData aufioFrameData = new AudioFrameData(AUDIO_G711, encodedBuff, AEC_FRAME_SIZE);
                notifyObserver(aufioFrameData);
            }
            try {
                synchronized (mRecordThread) {
                    LogUtil.d(TAG, "audio record thread wait...");
                    if (recordResampleConvertor != null) {
                        recordResampleConvertor.flush();
                        recordResampleConvertor.close();
                        recordResampleConvertor = null;
                    }
                    if (playResampleConvertor != null) {
                        playResampleConvertor.flush();
                        playResampleConvertor.close();
                        playResampleConvertor = null;
                    }
                    while (!mRecordFlag) {
                        mRecordThread.wait();
                    }

                    // Convertors are built at equal rates; playback in this mode never feeds them,
                    // but audioWriteOneBuff plays nothing while playResampleConvertor is null.
                    recordResampleConvertor = new AudioConvertor();
                    recordResampleConvertor.init(Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mRecordBaseSampleRateInHz1,
                            Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mSampleRateInHz, recordResampleNbSample);

                    playResampleConvertor = new AudioConvertor();
                    playResampleConvertor.init(Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mSampleRateInHz,
                            Codec.ChannelLayout.MONO, Codec.SampleFormat.AV_SAMPLE_FMT_S16, mPlayBaseSampleRateInHz1, playResampleNbSample);

                    playResampleBuff.reset();
                    recordResampleSrcBuff.reset();
                    recordResampleDestBuff.reset();

                    audioPlayReset();
                    audioWriteOneBuff(mCurrentPlayFrame, (AUDIO_FRAME_SIZE));
                    if (iEchoCancellation != null) {
                        audioLastPlayDataReset();
                        audioWriteLastPlayData(mCurrentPlayFrame);
                    }

                    if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                        mAudioRecord.startRecording();
                    }
                    aecDelay = 0;

                    long playTime = System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the downlink buffers and the AudioTrack; play() is only called later from
     * addObserver.
     */
    private void audioPlayInit() {
        mPlayBuff = new byte[mPlayBuffSize];

        mCurrentPlayFrame = new byte[AUDIO_FRAME_SIZE];
        // Flat array of 100 frame slots addressed as slot × 320.
        mLastPlayFrame = new byte[LAST_PLAY_MAX * AUDIO_FRAME_SIZE];
        mLastPlayReadPos = 0;
        mLastPlayWritePos = 0;

        byte[] empty = new byte[AUDIO_FRAME_SIZE];
        Arrays.fill(empty, (byte) 0x55);

        mPlayReadPos = 0;
        mPlayWritePos = 0;

        // If creation throws, the exception is only printed and mAudioPlayer stays null.
        try {
            if (isResample) {
                mAudioPlayer = new AudioTrack(
                        AudioManager.STREAM_MUSIC, // 最终audio交给扬声器播放
                        mPlayBaseSampleRateInHz, // 音频采样率
                        AudioFormat.CHANNEL_OUT_MONO, // 单声道
                        AudioFormat.ENCODING_PCM_16BIT, // 通道采样位数，有16位、8位，16位在所有机型上能支持
                        AudioTrack.getMinBufferSize(mRecordBaseSampleRateInHz,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT),
                        AudioTrack.MODE_STREAM
                );
            } else {
                mAudioPlayer = new AudioTrack(
                        AudioManager.STREAM_MUSIC, // 最终audio交给扬声器播放
                        mPlayBaseSampleRateInHz1, // 音频采样率
                        AudioFormat.CHANNEL_OUT_MONO, // 单声道
                        AudioFormat.ENCODING_PCM_16BIT, // 通道采样位数，有16位、8位，16位在所有机型上能支持
                        AudioTrack.getMinBufferSize(mRecordBaseSampleRateInHz1,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT),
                        AudioTrack.MODE_STREAM
                );
            }
            // softwareAec is static, so the equalizer is added only if it was already true when
            // this instance was built.
            if (softwareAec) {
                audioEqual(mAudioPlayer.getAudioSessionId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches an Equalizer at priority 0 to the track's session and applies the five band levels
     * from AudioConfig to band indices 0 to 4, in the millibel units the Equalizer API takes.
     */
    private void audioEqual(int id) {
        mEqualizer = new Equalizer(0, id);
        mEqualizer.setEnabled(true);
        int maxBandBum = mEqualizer.getNumberOfBands();
        short band60Hz = AudioConfig.getInstance().getBand60Hz();
        short band230Hz = AudioConfig.getInstance().getBand230Hz();
        short band910Hz = AudioConfig.getInstance().getBand910Hz();
        short band3600Hz = AudioConfig.getInstance().getBand3600Hz();
        short band14000Hz = AudioConfig.getInstance().getBand14000Hz();

        mEqualizer.setBandLevel((short) 1, band230Hz);
        mEqualizer.setBandLevel((short) 2, band910Hz);
        mEqualizer.setBandLevel((short) 3, band3600Hz);
        mEqualizer.setBandLevel((short) 4, band14000Hz);

        mEqualizer.setBandLevel((short) 0, band60Hz);
        LogUtil.e(TAG, "band0:" + band60Hz + ",band1:" + band230Hz + ",band2:" + band910Hz + ",band3:" + band3600Hz + ",band4:" + band14000Hz);
    }

    /**
     * Calls audioPlay has dropped since the last audioPlayReset.
     */
    int count = 0;
    int countMic = 0;
    /**
     * Shared by the record loops (first 20 reads dropped) and notifyObserver (calls dropped while
     * below 15); reset in removeObserver.
     */
    private int countOut = 0; // 丢弃前20帧初始数据

    /**
     * 播放数据
     *
     * @param buff
     * @param len
     */
    private void audioWriteOneBuff(byte[] buff, int len) {
        if (null == playResampleConvertor) {
            LogUtil.e(TAG, "playResampleConvertor is null!");
            return;
        }
        // Returns len whatever the ring held, so a full 320-byte frame is always played.
        len = audioGetPlayData(buff, len);
        if (isResample) {
            // A 320-byte frame splits into two 160-byte chunks; each 80-sample chunk comes out as
            // about 441 samples (882 bytes) in playResampleTempBuff.
            playResampleBuff.write(buff, 0, len);
            while (playResampleBuff.getLength() >= playResampleBuffSize) {
                len = playResampleBuff.read(playResampleTempBuff, 0, playResampleBuffSize);
                playResampleConvertor.feedData(playResampleTempBuff, len);
                // 每次循环都需要判断转换后的数据够不够
                while (playResampleConvertor.getConvertedSize() > 0) {
                    len = playResampleConvertor.receiveConvertedData(playResampleTempBuff);
                    // AudioTrack.write in stream mode blocks until the data is queued, which also
                    // paces this thread.
                    len = mAudioPlayer.write(playResampleTempBuff, 0, len);
                }

            }
        } else {
            len = mAudioPlayer.write(buff, 0, len);
        }
    }

    /**
     * Takes up to len / 2 G.711 bytes from the ring, one per sample, decodes them into len bytes
     * of 16-bit PCM in out and applies the fixed gain steps; with len 320, 160 ring bytes make one
     * 20 ms frame.
     */
    private int audioGetPlayData(byte[] out, int len) {
        int half = len / 2;
        byte[] temp = new byte[half];
        synchronized (mPlayBuff) {
            // Prefilling with 0x55 means any shortfall in the ring is decoded from that byte
            // value, not from old data.
            Arrays.fill(temp, (byte) 0x55);
            // Write at or ahead of read means the data is contiguous; equal positions give count
            // 0.
            if (mPlayWritePos >= mPlayReadPos) {
                int count = mPlayWritePos - mPlayReadPos;
                if (count >= half) {
                    count = half;
                }
                System.arraycopy(mPlayBuff, mPlayReadPos, temp, 0, count);
                mPlayReadPos += count;
            } else {
                // Wrapped case, example: size 65536, read 65500, write 100 gives 136 available; 36
                // bytes come from the tail, 100 from the start, and read ends at 100.
                int count = mPlayBuffSize - mPlayReadPos + mPlayWritePos;
                if (count >= half) {
                    count = half;
                }
                if (mPlayBuffSize - mPlayReadPos >= count) {
                    System.arraycopy(mPlayBuff, mPlayReadPos, temp, 0, count);
                    mPlayReadPos += count;
                    if (mPlayReadPos >= mPlayBuffSize) {
                        mPlayReadPos = 0;
                    }
                } else {
                    System.arraycopy(mPlayBuff, mPlayReadPos, temp, 0, mPlayBuffSize - mPlayReadPos);
                    System.arraycopy(mPlayBuff, 0, temp, mPlayBuffSize - mPlayReadPos, count - (mPlayBuffSize - mPlayReadPos));
                    mPlayReadPos = count - (mPlayBuffSize - mPlayReadPos);
                }
            }

            // decode audio frame
            G711.decode(temp, 0, temp.length, out);
            JniAudio.aecSetDaVolume(out, 5, 0.178f);
            // Decoded PCM is scaled by 2.0 in place.
            PcmAdvance.amplifyPCMDataByte(out, 2.0f);
            return len;
        }
    }

    /**
     * 播放数据读写位置重置
     */
    private void audioPlayReset() {
        mPlayReadPos = 0;
        mPlayWritePos = 0;
        count = 0;

    }


    /**
     * Both positions restart at slot 0, so the next write and read line up as traced at
     * ECHO_DELAY_COUNT.
     */
    public void audioLastPlayDataReset() {
        mLastPlayReadPos = 0;
        mLastPlayWritePos = 0;
    }

    /**
     * Copies slot mLastPlayReadPos into out and steps the slot, wrapping after 99; with no
     * emptiness check, the order of writes and reads alone decides which frame returns.
     */
    private int audioReadLastPlayData(byte[] out) {
        System.arraycopy(mLastPlayFrame, mLastPlayReadPos * AUDIO_FRAME_SIZE, out, 0, AUDIO_FRAME_SIZE);
        mLastPlayReadPos++;
        if (mLastPlayReadPos >= LAST_PLAY_MAX) {
            mLastPlayReadPos = 0;
        }
        return AUDIO_FRAME_SIZE;
    }

    /**
     * Stores one 320-byte frame at the write slot and steps it with the same wrap.
     */
    private int audioWriteLastPlayData(byte[] buff) {
        System.arraycopy(buff, 0, mLastPlayFrame, mLastPlayWritePos * AUDIO_FRAME_SIZE, AUDIO_FRAME_SIZE);
        mLastPlayWritePos++;
        if (mLastPlayWritePos >= LAST_PLAY_MAX) {
            mLastPlayWritePos = 0;
        }
        return AUDIO_FRAME_SIZE;
    }

    /**
     * Bytes for nbSamples samples: channels × samples × bytes per sample. MONO S16 with 512 gives
     * 1024, with 80 gives 160; a layout or format not listed gives 0.
     */
    private static int getResampleBuffSize(Codec.ChannelLayout channelLayout, Codec.SampleFormat format, int nbSamples) {
        int channels = 0;
        int result = 0;
        switch (channelLayout) {
            case MONO:
                channels = 1;
                break;
            case STEREO:
                channels = 2;
                break;
        }

        switch (format) {
            case AV_SAMPLE_FMT_U8: //8bit
                result = channels * nbSamples;
                break;
            case AV_SAMPLE_FMT_S16: //16bit
                result = channels * nbSamples * 2;
                break;
            case AV_SAMPLE_FMT_S32: //32bit int
                result = channels * nbSamples * 4;
                break;
            case AV_SAMPLE_FMT_FLT: //32bit float
                result = channels * nbSamples * 4;
                break;
            case AV_SAMPLE_FMT_DBL: //64bit double
                result = channels * nbSamples * 8;
                break;
        }

        return result;
    }

    /**
     * When dumpDataFalg is set, the record loops copy microphone, reference and output frames into
     * memory for raw PCM files on external storage.
     */
    private boolean dumpDataFalg = false;
    private String micFileName = Environment.getExternalStorageDirectory() + "/mic_00.pcm";
    private String spkFileName = Environment.getExternalStorageDirectory() + "/spk_00.pcm";
    private String aecFileName = Environment.getExternalStorageDirectory() + "/aec_00.pcm";

    private byte[] micData;
    private byte[] spkData;
    private byte[] aecData;
    private boolean audioTestFlag = false;
    /**
     * 240000 bytes per stream is 750 frames of 320 bytes, 15 s at 8000 Hz 16-bit.
     */
    private int AUDIO_TEST_MAX = 240000;
    private int audioTestLen = 0;

    /**
     * Allocates fresh capture arrays; a call while a capture runs changes nothing.
     */
    private void audioTestStart() {
        if (!audioTestFlag) {
            LogUtil.d(TAG, "...................audioTestStart");
            audioTestFlag = true;
            micData = new byte[AUDIO_TEST_MAX];
            spkData = new byte[AUDIO_TEST_MAX];
            aecData = new byte[AUDIO_TEST_MAX];
            audioTestLen = 0;
        }
    }

    private void audioTestFillData(byte[] mic, byte[] spk, byte[] aec, int len) {
        if (audioTestFlag) {
            System.arraycopy(mic, 0, micData, audioTestLen, len);
            System.arraycopy(spk, 0, spkData, audioTestLen, len);
            System.arraycopy(aec, 0, aecData, audioTestLen, len);
            audioTestLen += len;
            // Stops once less than len bytes of room would remain, so no copy runs past the array;
            // with len 320 this fires at 239680 bytes, after 749 frames.
            if (audioTestLen >= (AUDIO_TEST_MAX - len)) {
                audioTestStop();
            }
        }

    }

    /**
     * Hands the arrays and length to a background thread that writes the three files, keeping file
     * I/O off the record thread.
     */
    private void audioTestStop() {
        if (audioTestFlag) {
            LogUtil.d(TAG, "...................audioTestStop:" + audioTestLen + "bytes");
            audioTestFlag = false;
            // Local copies keep the data being written fixed even if a new capture replaces the
            // fields meanwhile.
            final byte[] mic = micData;
            final byte[] spk = spkData;
            final byte[] aec = aecData;
            final int testLen = audioTestLen;
            Thread tempThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        FileOutputStream micFos = new FileOutputStream(new File(micFileName));
                        FileOutputStream spkFos = new FileOutputStream(new File(spkFileName));
                        FileOutputStream aecFos = new FileOutputStream(new File(aecFileName));

                        micFos.write(mic, 0, testLen);
                        spkFos.write(spk, 0, testLen);
                        aecFos.write(aec, 0, testLen);

                        micFos.close();
                        spkFos.close();
                        aecFos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Fields are cleared only if no new capture has replaced them since this
                        // stop.
                        if (micData == mic) {
                            micData = null;
                            spkData = null;
                            aecData = null;
                            audioTestLen = 0;
                        }
                    }
                }
            });
            tempThread.start();
        }
    }

    /**
     * When the first observer arrives it clears the play ring, takes PAControl's lock, starts the
     * canceller at 8000 Hz, sets mRecordFlag, wakes the record thread and starts the AudioTrack.
     * Returns true in every case. Duplicates are kept, so an observer added twice gets each frame
     * twice and must be removed twice.
     */
    public boolean addObserver(AudioWatcher o) {
        synchronized (audioServerLock) {
            observers.add(o);
            if (observers.size() == 1) {
                audioPlayReset();
                //初始化aec
                PAControl.requestLock(TAG); // 请求音频资源
                if (iEchoCancellation != null && aecEnable) {
                    iEchoCancellation.start(mSampleRateInHz);
                }
                // The flag must be set before notify, because the woken thread re-checks it and
                // sleeps again if it is still false.
                mRecordFlag = true;
                synchronized (mRecordThread) {
                    if (mRecordThread != null) {
                        mRecordThread.notify();
                    }
                }
                mAudioPlayer.play();
                if (dumpDataFalg) {
                    audioTestStart();
                }
            }
            return true;
        }
    }

    /**
     * When no observers remain, it releases PAControl's lock and clears mRecordFlag; if the
     * recorder is running, it stops it along with the canceller and player, which drops the record
     * loop into its wait block. Removing while already empty repeats the release and flag clear.
     */
    public void removeObserver(AudioWatcher o) {
        synchronized (audioServerLock) {
            observers.remove(o);
            if (observers.size() == 0) {
                PAControl.releaseLock(TAG);
                mRecordFlag = false;
                if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                    countOut = 0; // 需要凑20帧的音频才做回声消除
                    countMic = 0;
                    if (iEchoCancellation != null && aecEnable)
                        iEchoCancellation.stop();
                    mAudioPlayer.stop();
                    if (dumpDataFalg) {
                        audioTestStop();
                    }
                }
            }
        }
    }

    /**
     * 有新的数据时跟进观察者通知推送
     *
     * @param data
     */
    public void notifyObserver(AudioFrameData data) {
        // Frames reach each observer on the record thread. The countOut gate is shared with the
        // record loops, which only call here once countOut has reached 20, so their calls pass it.
        // An ArrayIndexOutOfBoundsException from an observer ends delivery of that frame to the
        // rest.
        try {
            if (countOut < 15) {
                countOut++;
                return;
            }
            for (AudioWatcher observer : observers) {
                observer.update(data);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends len G.711 bytes to the downlink ring and returns len, or 0 for the first 15 calls
     * after a reset. The write position advances by len whatever the read position, wrapping at
     * 65536.
     */
    public int audioPlay(byte[] buff, int len) {
        synchronized (mPlayBuff) {
            if (count < 15) {
                count++;
                return 0;
            }
            //循环写入
            if (mPlayBuffSize - mPlayWritePos < len) {
                System.arraycopy(buff, 0, mPlayBuff, mPlayWritePos, mPlayBuffSize - mPlayWritePos);
                System.arraycopy(buff, mPlayBuffSize - mPlayWritePos, mPlayBuff, 0, len - (mPlayBuffSize - mPlayWritePos));
                mPlayWritePos = len - (mPlayBuffSize - mPlayWritePos);
            } else {
                System.arraycopy(buff, 0, mPlayBuff, mPlayWritePos, len);
                mPlayWritePos += len;
                if (mPlayWritePos >= mPlayBuffSize) {
                    mPlayWritePos = 0;
                }
            }
            return len;
        }
    }

    // 立即通知音量调整
    public void notifySpkVolumeNow() {
        synchronized (volumeLock) {
            if (iAudioControl != null) {
                iAudioControl.setSpkVolume(currentSpkVolume);
            }
        }
    }


}
