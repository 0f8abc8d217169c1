/*
 * Connects local camera frames and audio to the streaming library's Media and Command objects, so
 * the device can stream video, send and receive talk audio, and answer snapshot and control
 * requests. The constructor configures the streamer, registers this object for every media and
 * command callback, starts audio I/O and builds a VideoEncoder. When the server asks for video, a
 * VideoWatcher joins the VideoServer and passes each frame to the encoder, which uses a hardware
 * encoder or the X264 software codec. A snapshot request waits under yuvLock until the watcher
 * copies one frame, then turns that frame into JPEG.
 */
package com.rensanex.h.os06.business.cloud_talkback;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;
import com.rensanex.h.os06.MyApp;
import com.taltavik.athome.avs.libavs.X264VideoCodec;
import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.streamer.Command;
import com.taltavik.rvs.streamer.Media;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.streamer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.streamer.bean.ScheduleSetting;
import com.taltavik.rvs.streamer.callback.AudioCallback;
import com.taltavik.rvs.streamer.callback.CommandCallback;
import com.taltavik.rvs.streamer.callback.MediaChannelListener;
import com.taltavik.rvs.streamer.callback.MotionDetectCallback;
import com.taltavik.rvs.streamer.callback.MotionDetectSettingsCallback;
import com.taltavik.rvs.streamer.callback.RecordCallback;
import com.taltavik.rvs.streamer.callback.RevAudioCallback;
import com.taltavik.rvs.streamer.callback.TimeRecordSettingsCallback;
import com.taltavik.rvs.streamer.callback.VideoCallback;
import com.taltavik.rvs.streamer.codec.AACEncoder;
import com.taltavik.rvs.streamer.codec.AudioType;
import com.taltavik.rvs.streamer.codec.G711;
import com.taltavik.rvs.streamer.codec.VideoType;
import com.taltavik.rvs.streamer.constant.JpegType;
import com.taltavik.rvs.streamer.constant.MotionDetectState;
import com.taltavik.rvs.streamer.constant.RvsRecordState;
import com.taltavik.rvs.streamer.constant.RvsRecordType;
import com.taltavik.rvs.streamer.param.AudioProperty;
import com.taltavik.rvs.streamer.param.CameraCapacity;
import com.taltavik.rvs.streamer.param.Capacity;
import com.taltavik.rvs.streamer.param.StreamProperty;
import com.taltavik.rvs.streamer.ui.HardwareEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 云端语音回调接口实现
 * <p>
 * 该类实现语音、视频数据采集、编码，云端呼叫后的数据发送等功能 1、视频数据通过VideoWatcher从VideoServer获取后编码向云端发送
 * 2、回调音频数据采集、编码，处理云端语音
 */
public class CloudMedia extends Object implements VideoCallback,  AudioCallback, 
        MotionDetectCallback, MotionDetectSettingsCallback,
        RevAudioCallback, RecordCallback, TimeRecordSettingsCallback,
        MediaChannelListener, CommandCallback,
        AudioIOHandler.AuidoCallback {
    private static final String TAG = CloudMedia.class.getSimpleName();

    // 配置视频码率、帧率、Iframe间隔
    protected static final int VIDEO_BITRATE_320 = 384 * 1000;
    /**
     * With these values, 480p is 768000 bps and 720p is 1024000 bps, because the 720 constant
     * multiplies by 1024 rather than 1000.
     */
    protected static final int VIDEO_BITRATE_480 = 768 * 1000;
    protected static final int VIDEO_BITRATE_720 = 1000 * 1024;
    protected static final int VIDEO_BITRATE_1080 = 1728 * 1000;
    protected static final int[] VIDEO_320 = { 320, 240 };
    protected static final int[] VIDEO_480 = { 640, 480 };
    protected static final int[] VIDEO_720 = { 1280, 720 };
    protected static final int[] VIDEO_1080 = { 1920, 1080 };

    /**
     * Used by initMedia and both encoders at construction; later changes only take effect through
     * onSetStreamQuality level 50, which reads it again.
     */
    public int videoBitrate = VIDEO_BITRATE_480;
    public int frameRate = 15;
    public int iframeInterval = 30;

    // 配置音频输入采集、输出播放关键参数
    private static final int PCM_INPUT_SIZE = 2048;
    /**
     * Half of the 2048-sample input size, so 1024; both sizes go to
     * AudioIOHandler.setAuidoCallback.
     */
    private static final int PCM_OUTPUT_SIZE = PCM_INPUT_SIZE / 2;
    /**
     * Static, and initMedia overwrites it with 8000 on both of its branches before AudioProperty
     * and AACEncoder.init read it.
     */
    public static int audioSampleRateInHz = 8000;
    protected int channelConfig = 1;
    protected int bitsPerSample = 16;

    protected Streamer streamer;
    protected Media media;
    protected Command command;
    /**
     * Set by onVideoDataNotify and read on the frame thread; it decides whether writeYuvData
     * encodes frames.
     */
    private boolean mNeedEncodeVideo;
    /**
     * Set by onYuvDataNotify; when true, writeYuvData also writes raw YUV through
     * media.writeYUVData.
     */
    private boolean mInMotionDetect;
    private Handler mHandler;
    private int screenOritation = Configuration.ORIENTATION_LANDSCAPE;
    protected int videoWidth = 640;
    protected int videoHeight = 480;


    private Camera.PreviewCallback previewCallback;
    private boolean enableTimeWatermark;
    private AudioIOHandler audioHanlder;
    /**
     * Stream id from the latest onRevAudioStatus; onPcmInput reads received audio from it.
     */
    private long revAudioStream;
    /**
     * Each received byte is one mu-law sample, so one read gives at most 2048 samples.
     */
    private byte[] audioData = new byte[PCM_INPUT_SIZE];
    /**
     * Write channel that onPcmOutput feeds into the AAC encoder; set in initMedia.
     */
    private long audioChannel;
    private boolean customVideoParam = false;
    protected int previewformat = ImageFormat.NV21;

    /**
     * Built last in the constructor, after initMedia has set up the stream property it depends on.
     */
    private VideoEncoder mVideoEncoder;

    private boolean flip = false;
    private boolean autoOpenCamera;
    private boolean isRecording = false;
    private int mFrontCameraColorMode = 0;
    private int mBackCameraColorMode = 0;

    // 定义回调函数：状态改变回调
    private CloudMediaStateChangeCallback cloudMediaStateChangeCallback = null;

    /**
     * The streamer singleton supplies both Media and Command. videoWatcher already exists at this
     * point, because instance initializers run before the constructor body.
     */
    public CloudMedia() {
        media = (streamer = Streamer.getStreamer()).getMedia();
        // Runs before the callbacks are registered, so capacity, stream and audio properties are
        // in place before any notification arrives.
        initMedia(false);
        media.setVideoCallback(this);
        media.setAudioCallback(this);
        media.setChannelLister(this);
        media.setRecordCallback(this);
        media.setRevAudioCallback(this);
        media.setMotionDetectCallback(this);
        media.setRecordSettingsCallback(this);
        media.setMotionDetectSettingsCallback(this);
        command = streamer.getCommand();
        command.setCallback(this);
        audioHanlder = AudioIOHandler.getInstance(MyApp.getAppContext());
        // Registers this object for PCM exchange with 2048-sample input and 1024-sample output
        // buffers, then starts audio I/O.
        audioHanlder.setAuidoCallback(this, PCM_INPUT_SIZE, PCM_OUTPUT_SIZE);
        audioHanlder.startAudio(false, false);
            
        // Uses the 640x480 defaults; the encoder opens its own video write channel.
        mVideoEncoder = new VideoEncoder(videoWidth, videoHeight);
        
    }

  

    /**
     * True only for one exact Build.MODEL string.
     */
    private boolean isChe2UL00() {
        return "Che2-UL00".equals(Build.MODEL);
    }
    
    /**
     * True if the brand matches ignoring case. Otherwise it checks by reflection whether Build
     * declares the named method. getMethod throws instead of returning null, so any method it
     * finds gives true.
     */
    private boolean isMeizu() {
        if ("meizu".equalsIgnoreCase(Build.BRAND))
            return true;
        try {
            Method hasPermanentMenuKey = Build.class
                    .getMethod("hasSmartBar");
            return hasPermanentMenuKey != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }


    /**
     * Reports a frame as usable if any of twelve randomly sampled bytes is non-zero. An empty
     * array gives false, and an all-zero frame always fails. The check is random, so a frame with
     * very few non-zero bytes can also fail.
     */
    private boolean checkYUV(byte[] yuv) {
        if (yuv.length <= 0)
            return false;
        Random random = new Random();
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        if (yuv[random.nextInt(yuv.length)] != 0) {
            return true;
        }
        return false;
    }

    // 定义云端状态变化回调函数
    public void setCloudMediaStateChangeCallback(
            CloudMediaStateChangeCallback callback) {
        cloudMediaStateChangeCallback = callback;
    }

    // 状态变化回调接口：1）本地视频开启状态；2）本地音频开启状态；3）云端是否有声音
    public interface CloudMediaStateChangeCallback {
        // 本地视频开启状态
        void videoStateChange(boolean open);

        // 本地音频Record状态
        void audioStateRecordChange(boolean open);

        // 云端音频Play状态
        void audioStatePlayChange(boolean open);
    }

    @Override
    public int onPcmInput(short[] pcm, int frames) {
        // Pulls received audio from the current stream into audioData and returns the byte count;
        // a count of zero or less leaves pcm untouched.
        int ret = media.getRevAudioData(revAudioStream, audioData);
        if (ret > 0) {
            // Expands each mu-law byte into one 16-bit linear sample, so pcm must hold at least
            // ret entries; for example, 160 bytes become 160 shorts.
            for (int i = 0; i < ret; ++i) {
                pcm[i] = (short) G711.ulaw2linear(audioData[i]);
            }
        }

        // The sample count written, or the library's non-positive result when no audio was
        // available.
        return ret;
    }

    @Override
    public void onPcmOutput(short[] pcm, int frames) {
        // Passes captured PCM to the AAC encoder on the audio write channel from initMedia.
        AACEncoder.writeAudioData(audioChannel, pcm, frames);
    }

    // 抓图时获取Yuv数据的同步变量
    private final Lock yuvLock = new ReentrantLock();
    /**
     * onGetOneJpegFrame waits on this condition and the frame watcher signals it after copying a
     * frame.
     */
    private final Condition needGetYuvCondt = yuvLock.newCondition();
    /**
     * Snapshot frame; written only by the watcher while holding yuvLock.
     */
    private byte[] yuvData;
    /**
     * Request flag shared by the snapshot thread and the frame thread; the watcher clears it once
     * it has copied a frame, which is how the waiter can tell a signal from a timeout.
     */
    private boolean needGetYuv = false;
    /**
     * Never changed here, so onVideoDataNotify always picks the back-camera color mode.
     */
    private boolean mOpenBackCamera = true;

    /**********
     * @param on：服务器要求开启|关闭本地音频采集功能时的回调接口
     *********/
    @Override
    public void onAudioDataNotify(boolean on) {
        // The server turns local microphone capture on or off; recording is paused, not stopped,
        // so it can be resumed later.
        LogUtil.d(TAG, "onAudioDataNotify() need write:" + on);
        if (on)
            audioHanlder.resumeAudioRecord();
        else
            audioHanlder.pauseAudioRecord();
        if (cloudMediaStateChangeCallback != null) {
            cloudMediaStateChangeCallback.audioStateRecordChange(on);
        }
    }

    /**********
     * Device(Client)端设置用户名、密码，用于校验云端用户
     * 
     * @param sessionId
     *            taltavik user id
     * @param password
     *            user password
     *********/
    @Override
    public void onSetUserInfo(String sessionId, String password) {
        LogUtil.d(TAG, "onSetUserInfo......");
        streamer.setUserNameAndPwd(sessionId, password);
    }

    /**********
     * 该回调接口处理画面质量设置(25：降低码率，50：增大码率，其他：不设置）
     *********/
    @Override
    public void onSetStreamQuality(long cid, long sessionId, int msgId,
            int level, int idrReset, int streamIndex, int videoResolution,
            int streamQuality, int res) {
        LogUtil.d(TAG, "onSetStreamQuality()streamQuality:" + streamQuality);
        // On SDK 10 or lower the bitrate is left as it is, but the request is still acknowledged.
        if(!isLowVersion()) {
            // Level 25 drops to 192000 bps, level 50 restores videoBitrate (768000 by default),
            // and any other level changes nothing.
            if (streamQuality == 25) {
                mVideoEncoder.adjustStreamQuality(streamIndex, 192 * 1000, res);
            } else if (streamQuality == 50) {
                mVideoEncoder.adjustStreamQuality(streamIndex, videoBitrate, res);
            }
            
        }
        // Replies OK for every level, including ones that were ignored.
        command.submitProcessResult(cid, sessionId, msgId, Command.ResultCode.OK);
    }

    /**********
     * 不支持前后摄像头切换
     **********/
    @Override
    public void onSwitchFrontRearCamera(long cid, long sessionId, int msgId) {
        LogUtil.d(TAG, "onSwitchFrontRearCamera......");
        // Both camera-switch and torch requests are answered UNSUPPORT, so the caller gets a
        // definite reply.
        command.submitProcessResult(cid, sessionId, msgId, Command.ResultCode.UNSUPPORT);
    }

    /**********
     * 不支持开启闪光灯
     **********/
    @Override
    public void onSwitchTorch(long cid, long sessionId, int msgId) {
        LogUtil.d(TAG, "onSwitchTorch......");
        command.submitProcessResult(cid, sessionId, msgId, Command.ResultCode.UNSUPPORT);
    }

    /**********
     * 不使用该回调接口,PTZ控制，空函数
     **********/
    @Override
    public void onPTZorMove(long cid, int direction, int speed,
            int stepNumber, int stepLength, int time) {
        LogUtil.d(TAG, "onPTZorMove......");
    }

    /**********
     * 不使用该回调接口
     **********/
    
    @Override
    public void onMediaChannelState(long mediaCid, int msg, int clientCid) {
        LogUtil.d(TAG, "onMediaChannelState......");

    }

    /**********
     * 不使用该回调接口
     **********/
    @Override
    public void onMotionDetectState(MotionDetectState state) {
        LogUtil.d(TAG, "onMotionDetectState......");

    }

    /**********
     * 不使用该回调接口
     **********/
    @Override
    public void onMotionDetectSettingUpdate(RvsAlarmRecordInfo info) {
        LogUtil.d(TAG, "onMotionDetectSettingUpdate......");
    }

    /**********
     * 不使用该回调接口
     **********/
    @Override
    public void onRecordState(RvsRecordType type, RvsRecordState state) {
        LogUtil.d(TAG, "onRecordState() onRecordState : " + type.toString()
                + "," + state.toString());
    }

    /**********
     * 不使用该回调接口
     **********/
    @Override
    public void onRecordError(int type, int code) {
        LogUtil.d(TAG, "onRecordError......");
    }

    @Override
    public void onRevAudioStatus(long audioStreamId, long clientCid, int status) {
        LogUtil.d(TAG,
                "onRevAudioStatus() clientCid:" + clientCid + ",status:" + status + ",audioStreamId:"
                + audioStreamId);
        // The stream id is stored before the status check, so the close call below targets the
        // stream this status belongs to.
        revAudioStream = audioStreamId;
        // Status 2 starts playback. Any other status pauses playback and closes the stream, after
        // which onPcmInput reads from a closed id.
        if (status == 2) {
                audioHanlder.resumeAudioPlay();
                LogUtil.d(TAG, "onRevAudioStatus()resumeAudioPlay");
            if (cloudMediaStateChangeCallback != null) {
                cloudMediaStateChangeCallback.audioStatePlayChange(true);
            }
        } else {
            // Playback is paused before the stream closes, so the audio callback stops pulling
            // data first.
            audioHanlder.pauseAudioPlay();
            media.closeRevAudioStream(revAudioStream);
            LogUtil.d(TAG, "onRevAudioStatus() closeRevAudioStream");
            if (cloudMediaStateChangeCallback != null) {
                cloudMediaStateChangeCallback.audioStatePlayChange(false);
            }
        }
    }
    
    /**********
     * 不使用该回调接口
     **********/

    @Override
    public void onTimeRecordSettingUpdate(RvsTimeRecordInfo info) {
        LogUtil.d(TAG, "onTimeRecordSettingUpdate......");
        // Only logs the schedule entries; no recording settings are changed.
        if (info != null && info.getScheduleSettings() != null) {
            for (ScheduleSetting scheduleSetting : info.getScheduleSettings()) {
                LogUtil.d(TAG, "onTimeRecordSettingUpdate()time record:"
                        + scheduleSetting.isEnable() + ","
                        + scheduleSetting.getStartSecond() + ","
                        + scheduleSetting.getEndSecond() + ","
                        + scheduleSetting.getWeekFlag());
            }
        }
    }

    /**********
     * 云端请求关键帧时回调
     **********/
    @Override
    public void onKeyFrameRequired() {
        LogUtil.d(TAG, "onKeyFrameRequired......");
        // reqIframe acts only when X264 is the active codec; with the hardware encoder this
        // request does nothing.
        if(!isLowVersion())
            mVideoEncoder.reqIframe();
    }

    /**********
     * 云端请求抓图时回调，返回Jpeg数据
     **********/
    @Override
    public byte[] onGetOneJpegFrame(int type) {
        LogUtil.d(TAG, "onGetOneJpegFrame() type = "
                + JpegType.valueToString(type));
        // tryLock makes a second concurrent snapshot, or one that races the watcher's brief hold,
        // return null at once instead of queuing.
        if (!yuvLock.tryLock()) {
            LogUtil.d(TAG, "onGetOneJpegFrame()yuvLock fail.");
            return null;
        }
        try {
            // The flag is set while holding the lock; await releases the lock so the frame thread
            // can acquire it, copy a frame and signal.
            needGetYuv = true;
            // Waits up to 500 ms for one frame. If it times out (the flag is still set) or the
            // sampled bytes are all zero, it asks again and waits one more 500 ms, so the total
            // wait is at most about one second.
            needGetYuvCondt.await(500, TimeUnit.MILLISECONDS);
            if (needGetYuv || !checkYUV(yuvData)) {
                needGetYuv = true;
                needGetYuvCondt.await(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "onGetOneJpegFrame() needGetYuvCondt.await fail.");
        }
        // Cleared unconditionally, so a late frame after a timeout is not copied.
        needGetYuv = false;
        byte[] retJpeg = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Stamps the time into the copied frame, not into the buffer the encoder is using.
            media.addTimewatermark(yuvData, videoWidth, videoHeight);
            YuvImage yuvImage;
            Rect rect;
            // In portrait the width and height are swapped for both the image and the crop rect.
            if (screenOritation == Configuration.ORIENTATION_PORTRAIT){
                yuvImage = new YuvImage(yuvData, previewformat, videoHeight, videoWidth, null);
                rect = new Rect(0, 0, videoHeight, videoWidth);
            } else {
                yuvImage = new YuvImage(yuvData, previewformat, videoWidth, videoHeight, null);
                rect = new Rect(0, 0, videoWidth, videoHeight);
            }

            // type 0、1、2 对应不同的压缩质量和缩放比例
            int quality = 100;
            // Each type sets a quality: 0 gives 100, 1 gives 80, 2 gives 60. For any other type
            // nothing is written, so the decode below gets an empty buffer, returns null, and the
            // catch leaves retJpeg null.
            if (type == 0) {
                yuvImage.compressToJpeg(rect, 100, stream);
            } else if (type == 1) {
                quality = 80;
                yuvImage.compressToJpeg(rect, quality, stream);
            } else if (type == 2) {
                quality = 60;
                yuvImage.compressToJpeg(rect, quality, stream);
            }

            // Sample sizes 2 and 4 shrink each side; a 640x480 frame becomes 320x240 for type 1
            // and 160x120 for type 2, while type 0 keeps full size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (type == 1) {
                options.inSampleSize = 2;
            } else if (type == 2) {
                options.inSampleSize = 4;
            }
            // The first JPEG is only an intermediate; it is decoded at reduced size and compressed
            // again at the same quality into the reset stream.
            byte[] jpegBuf = stream.toByteArray();
            stream.reset();
            BitmapFactory.decodeByteArray(jpegBuf, 0, jpegBuf.length, options).compress(Bitmap.CompressFormat.JPEG, quality, stream);
            retJpeg = stream.toByteArray();
        } catch (Exception e) {
            LogUtil.d(TAG, "onGetOneJpegFrame() get image fail.");

        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
            // Releases the lock taken by tryLock on every path, including failures.
            yuvLock.unlock();
        }
        return retJpeg;
    }
    
    private boolean isSamsungS4() {
        return "GT-I9502".equals(Build.MODEL);
    }
    
    /**
     * SDK 10 or lower; on these versions stream-quality and key-frame requests leave the encoder
     * untouched.
     */
    private boolean isLowVersion() {
        return Build.VERSION.SDK_INT <= 10;
    }

    // 视频数据编码、写入Channel
    // Yuv数据持续更新，主动向云端发送视频流，正常监控状态
    private VideoWatcher videoWatcher;

    {
        // Receives each frame from VideoServer while it is registered; the size matches the
        // encoder's 640x480.
        videoWatcher = new VideoWatcher("YUV420SP", videoWidth, videoHeight) {
            @Override
            public void update(VideoFrameData videoFrameData) {
                // The unlocked flag check keeps the normal path cheap, and tryLock means the frame
                // thread never blocks on the snapshot.
                if (needGetYuv && yuvLock.tryLock()) {
                    try {
                        // Checked again under the lock, because the snapshot thread may have
                        // cleared the flag after its timeout.
                        if (needGetYuv) {
                            // Cloned so the snapshot keeps its own array, separate from the buffer
                            // passed on to the encoder.
                            yuvData = videoFrameData.getBuff().clone();
                            needGetYuv = false;
                            needGetYuvCondt.signalAll();
                        }
                    } finally {
                        yuvLock.unlock();
                    }
                }
                // Every frame reaches the encoder, which decides from the two flags whether to
                // encode it, write it raw, or both.
                mVideoEncoder
                        .writeYuvData(videoFrameData.getBuff(),
                                mNeedEncodeVideo, mInMotionDetect);
            }
        };
    }

    // 视频数据开启状态回调，可以在此开启、关闭本地采集视频，回调Yuv数据
    @Override
    public void onVideoDataNotify(boolean needEncodeVideo) {
        LogUtil.d(TAG, "onVideoDataNotify......" + needEncodeVideo);
        if (needEncodeVideo) {
            // The color mode is set before the watcher is registered, so the first encoded frame
            // already uses it.
            int colorMode = mOpenBackCamera ? mBackCameraColorMode : mFrontCameraColorMode;
            mVideoEncoder.setColorMode(colorMode);
            // Adding the watcher starts frame delivery; removing it stops delivery, so no frames
            // reach the encoder while video is off.
            VideoServer.getInstance().addObserver(videoWatcher);
        } else {
            VideoServer.getInstance().removeObserver(videoWatcher);
        }
        // Updated after registration, so the first frames may arrive while the flag is still false
        // and are not encoded.
        mNeedEncodeVideo = needEncodeVideo;
        if (cloudMediaStateChangeCallback != null) {
            cloudMediaStateChangeCallback.videoStateChange(needEncodeVideo);
        }
    }

    @Override
    public void onYuvDataNotify(boolean moveRecord) {
        LogUtil.d(TAG, "onYuvDataNotify......" + moveRecord);
        // Switches the raw-YUV write path in writeYuvData on or off for the following frames.
        mInMotionDetect = moveRecord;

    }

    public void enableTimeWatermark(boolean enable) {
        enableTimeWatermark = enable;
    }

    /**
     * Returns a new two-element array of width then height each time.
     */
    public int[] getVideoSize() {
        return new int[] { videoWidth, videoHeight };
    }

    // 媒体属性初始化，包括Capacity、Camera属性、AudioRecord属性
    private void initMedia(boolean openEchoCancel) {
        // Capacity设置，用于初始化、回调函数注册
        Capacity capacity = new Capacity();
        // Only the echo-cancel mode differs between the two branches; the sample rate is 8000 in
        // both.
        if (openEchoCancel) {
            capacity.setEchoCancelMode(1);
            audioSampleRateInHz = 8000;
        } else {
            capacity.setEchoCancelMode(0);
            audioSampleRateInHz = 8000;
        }
        // These mode values are passed through unchanged and go to the streamer in one Capacity
        // object.
        capacity.setRecordMode(2);
        capacity.setRunMode(3);
        capacity.setTimeZoneMode(0);
        streamer.setCapacity(capacity);

        // Camera属性设置：码流类型、是否开启闪光灯
        CameraCapacity cameraCapacity = new CameraCapacity();
        cameraCapacity.setStreamType(0);
        cameraCapacity.setTorchEnable(true);
        media.setCameraCapacity(cameraCapacity);
        // Camera属性设置：视频大小（新增）、码率、帧率、KeyFrame间隔、视频编码格式
        int[] videoSize = getVideoSize();
        // 640x480, 768000 bps, 15 fps and key-frame interval 30, using the H264 stream type.
        StreamProperty property = new StreamProperty(videoSize[0], videoSize[1], 0, videoBitrate, frameRate, iframeInterval, VideoType.H264);
        LogUtil.d(TAG, "initMedia()Video param : " + "videoSize = " + videoSize + ", videoBitrate = " + videoBitrate + ", frameRate = " + frameRate + ", iframeInterval = " + iframeInterval);
        media.setCameraStreamProperty(property);

        // AudioRecord属性设置：根据硬件条件 audioSampleRateInHz、 channelConfig（单、双声道）、位宽bitsPerSample
        AudioProperty audioProperty = new AudioProperty(audioSampleRateInHz,
                channelConfig, bitsPerSample, AudioType.AAC);
        LogUtil.d(TAG, "initMedia()Audio param : " + "audioSampleRateInHz = " + audioSampleRateInHz +
                ", channelConfig = " + channelConfig + ", bitsPerSample = " + bitsPerSample);
        media.setMicProperty(audioProperty);

        // 初始化Aac编码属性，用户引用编码、写入audioChannel的编码pcm
        audioChannel = media.getAudioWriteChannel();
        // Must run before onPcmOutput writes any samples, because it sets up the encoder with the
        // same channel count, rate and bit depth as the microphone property.
        AACEncoder.init(64000, channelConfig, audioSampleRateInHz,
                bitsPerSample);
    }

    /**
     * Chooses one of two encoders per instance and routes frames, bitrate changes and key-frame
     * requests to whichever is active; a hardware failure switches it to X264 for good.
     */
    class VideoEncoder {
        private int videoWidth;
        private int videoHeight;

        private final VideoType colorspace = VideoType.NV21;
        private long videoChannel;
        private int colorMode;
        private int previewformat;

        private HardwareEncoder avcEncoder;
        /**
         * True while the hardware encoder is active; once cleared, nothing in this class sets it
         * back.
         */
        private boolean useMediaCodec = false;
        /**
         * Counts -1 results from the hardware encoder and is never reset, so ten failures in total
         * trigger the switch even if successes come between them.
         */
        private int tryTime = 0;
        private int loop = 0;

        private Media media;
        private byte[] yv12;

        /**
         * Uses the outer frameRate, videoBitrate and iframeInterval, so those must be set before
         * construction.
         */
        public VideoEncoder(int width, int height) {
            this.media = Streamer.getStreamer().getMedia();
            this.videoWidth = width;
            this.videoHeight = height;
            videoChannel = media.getVideoWriteChannel();
           
            // Hardware encoding needs SDK 16 or newer, and the two model checks below also force
            // software encoding.
            if (Build.VERSION.SDK_INT < 16) {
                useMediaCodec = false;
            } else {
                useMediaCodec = true;
            }
            
            if (isSamsungS4()) {
                LogUtil.d(TAG, "VideoEncoder()isSamsungS4");
                useMediaCodec = false;
            }
            if (isChe2UL00()) {
                LogUtil.d(TAG, "VideoEncoder()isisChe2UL00");
                useMediaCodec = false;
            }
            
            if (useMediaCodec) {
                initAvcEncoder();

            } else {
                initX264Codec();
            }
        }

        /**
         * If the hardware encoder cannot be built, it falls back to X264 during construction, so a
         * codec is always set up after the constructor.
         */
        private void initAvcEncoder() {
            LogUtil.d(TAG, "initAvcEncoder()hard encoder");
            try {
                avcEncoder = new HardwareEncoder(
                        media, videoWidth, videoHeight,
                        frameRate, videoBitrate, iframeInterval);
            } catch (Exception e) {
                avcEncoder = null;
                LogUtil.d(TAG, "onSwitchTorch()init hardware encoder error: " + e.getMessage());
            }
            if (avcEncoder == null) {
                useMediaCodec = false;
                initX264Codec();
            }
        }

        /**
         * Uses the NV21 colorspace value; the codec is set up through static calls rather than
         * held in a field.
         */
        private void initX264Codec() {
            LogUtil.d(TAG, "initX264Codec()soft encoder");
            X264VideoCodec.init(videoWidth, videoHeight,
                    colorspace.intValue(), videoBitrate, frameRate,
                    iframeInterval);
        }

        /**
         * Runs on the frame thread for every frame. Motion-detect writing and encoding are
         * independent, so one frame can do both.
         */
        public void writeYuvData(byte[] yuv, boolean needEncodeVideo,
                boolean moveRecord) {
            // Stamps the time only when the frame is not also being encoded, because the encoding
            // calls take their own watermark flag.
            if (moveRecord) {
                // 检测到物体移动
                if (!needEncodeVideo)
                    media.addTimewatermark(yuv, videoWidth, videoHeight);
                // Writes the whole raw buffer, so its length must match the full frame size.
                media.writeYUVData(yuv, 0, yuv.length);
            }
            // Frames are encoded only while the server has asked for video.
            if (needEncodeVideo) {
                if (useMediaCodec) {
                    int ret = avcEncoder.sendVideoData(yuv, colorMode,
                            enableTimeWatermark);
                    // A result of -1 is tolerated until it has happened ten times; -2 switches at
                    // once. Other results keep the hardware encoder.
                    if (ret == -1) {
                        if (++tryTime == 10) {
                            // 失败累计十次，改用X264
                            LogUtil.d(
                                    TAG,
                                    "writeYuvData()hardware encocer encode fail, use soft encoder, 1");
                            switchX264();
                        }
                    } else if (ret == -2) {
                        LogUtil.d(
                                TAG,
                                "writeYuvData()hardware encocer encode fail, use soft encoder, 2");
                        // 编码错误，改用X264
                        switchX264();
                    }

                } else {
                    // The software codec writes to the channel opened in the constructor.
                    X264VideoCodec.sendVideoData(videoChannel, yuv,
                            enableTimeWatermark);
                }
            }
        }



        /**
         * Clears the flag first so later frames and requests go to X264, then frees the hardware
         * encoder before starting the software codec.
         */
        private void switchX264() {
            useMediaCodec = false;
            if (avcEncoder != null) {
                avcEncoder.release();
                avcEncoder = null;
            }
            initX264Codec();
        }

        /**
         * Only the software codec has a counter to reset.
         */
        public void resetLoop() {
            if (!useMediaCodec) {
                X264VideoCodec.resetLogloop();
            }
        }

        /**
         * Same routing as resetLoop: only X264 can be asked for a key frame here.
         */
        public void reqIframe() {
            if (!useMediaCodec) {
                X264VideoCodec.reqIframe();
            }
        }

        /**
         * Routes to the active encoder; it is called only when the SDK is newer than 10.
         */
        public void adjustStreamQuality(int streamIndex, int codeRate,
                int quality) {
            if (useMediaCodec) {
                avcEncoder.adjustStreamQuality(streamIndex, codeRate, quality);
            } else {
                X264VideoCodec.adjustStreamQuality(streamIndex, codeRate,
                        quality);
            }
        }

        /**
         * Frees whichever encoder is active; after a switch the hardware encoder is already
         * released and set to null.
         */
        public void destroy() {
            if (useMediaCodec) {
                if (avcEncoder != null) {
                    avcEncoder.release();
                }
            } else {
                X264VideoCodec.destroy();
            }
        }

        /**
         * Read on each hardware encode call, so a change applies to the next frame.
         */
        public void setColorMode(int colorMode) {
            this.colorMode = colorMode;
        }

        public void setPreviewformat(int previewformat) {
            this.previewformat = previewformat;
            // Sized from bits per pixel; NV21 uses 12, so a 640x480 frame needs 640*480*12/8 =
            // 460800 bytes.
            this.yv12 = new byte[this.videoWidth * this.videoHeight
                    * ImageFormat.getBitsPerPixel(previewformat) / 8];
        }

    }
}
