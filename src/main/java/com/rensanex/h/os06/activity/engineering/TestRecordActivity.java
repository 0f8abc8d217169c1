/*
 * Runs a two-phase voice loop test. On start it opens an AudioTrack for 8 kHz 16-bit playback,
 * registers an AudioWatcher that appends every captured audio frame to a file, and starts a
 * one-second timer. The timer counts leftTime down from 10. At 1 it ends the current phase: it
 * posts to mHandler to update the tips and flips isRecoding. At 0 the back and confirm buttons
 * become active. Confirm then starts the next phase, which is either another recording or a
 * background thread that decodes the file in G.711 blocks and streams it to the AudioTrack. Alarms
 * and the PAControl lock are held only while the screen is resumed.
 */
package com.rensanex.h.os06.activity.engineering;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.audio.AudioFrameData;
import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.audio.AudioWatcher;
import com.rensanex.general.audio.G711;
import com.rensanex.general.audio.PAControl;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.utils.RecordPlayerUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.media.VolumeControl;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;
import com.rensanex.h.os06.viewutils.MyVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名 : TestRecordActivity
 * 功能描述 : 语音测试
 */
public class TestRecordActivity extends BaseActivity {
    private static final String TAG = "TestRecordActivity";
    private LinearLayout bn_back, bn_ok;
    private RecordPlayerUtils mPlayer;
    private Timer mTimer;
    private MyVideoView mIv_voice;
    private AudioTrack mAudioPlayer;
    private TextView mVoice_tips;
    /**
     * Seconds left in the current phase. The timer thread decrements it, and onClick acts only
     * when it is 0, then sets it back to 10.
     */
    private int leftTime = 10;
    /**
     * Tells the timer which phase it ends next and, once leftTime is 0, tells confirm which phase
     * to start: true means record, false means play back.
     */
    private boolean isRecoding = true;

    /**
     * 设置播放器的采样率，要和发送端一致
     */
    private int mSampleRateInHz = 8000;
    /**
     * 音频数据的多少字节
     */
    public final int AUDIO_FRAME_SIZE = 256;
    /**
     * Observer registered with AudioServer while recording; the timer removes it when the
     * recording phase ends, so no frames are written after that.
     */
    private AudioWatcher mAudioWatcher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_voice;
    }

    @Override
    protected void initView() {
        mVoice_tips = findViewById(R.id.tv_test_voice_tips);
        TextView tv_title = findViewById(R.id.tv_test_voice);
        tv_title.setText(getResources().getString(R.string.call_voice_test));
        mIv_voice = findViewById(R.id.iv_voice);
        bn_back = findViewById(R.id.back);
        bn_ok = findViewById(R.id.confirm);
        bn_back.setOnClickListener(this);
        bn_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The buffer size of 512 bytes equals one decoded block of 2 × AUDIO_FRAME_SIZE. The track
        // is started before any data exists so the playback thread's writes go straight to output.
        // A failure here is only printed, and recording still starts.
        try {
            // 构造播放器对象
            mAudioPlayer = new AudioTrack(
                    AudioManager.STREAM_MUSIC, mSampleRateInHz, 4,
                    AudioFormat.ENCODING_PCM_16BIT, 512,
                    AudioTrack.MODE_STREAM);
            mAudioPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordAudio();
        // Fires at once and then every 1000 ms. From 10, the first tick makes 9, the tick at 8 s
        // reaches 1 and closes the phase, and the tick at 9 s reaches 0, where the counter stays
        // until confirm resets it.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (leftTime > 0) {
                    leftTime--;
                    // The phase switch happens at 1, not 0, so the UI update and volume release
                    // come one tick before the buttons unlock.
                    if (leftTime == 1) {
                        if (isRecoding) {
                            // Detaching the observer stops writes to the recording file; message 0
                            // shows the recorded state on the UI thread.
                            AudioServer.getInstance().removeObserver(mAudioWatcher);
                            mHandler.sendEmptyMessage(0);
                            isRecoding = false;
                        } else {
                            VolumeControl.getInstance().releaseVolume("TestCall Volume");
                            mHandler.sendEmptyMessage(1);
                            isRecoding = true;
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    private File recordFile;

    private void recordAudio() {
        recordFile = new File("/mnt/sdcard", "kk.amr");
        try {
            // Append is false, so each recording phase empties and replaces the previous recording
            // instead of extending it.
            file = new FileOutputStream(recordFile, false);
            mAudioWatcher = new AudioWatcher() {
                @Override
                public void update(AudioFrameData data) {
                    try {
                        file.write(data.getBuff(), 0, data.getLen());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioServer.getInstance().addObserver(mAudioWatcher);
        mVoice_tips.setText(getResources().getString(R.string.recording));
        mIv_voice.setVisibility(View.VISIBLE);
    }

    FileOutputStream file = null;

    /**
     * 点击事件
     * @param v 所点击的View
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                if (leftTime == 0) {
                    finish();
                }
                break;
            case R.id.confirm:
                if (leftTime == 0) {
                    mIv_voice.setVisibility(View.VISIBLE);
                    leftTime = 10;
                    if (isRecoding) {
                        recordAudio();
                    } else {
                        //播放
                        if (playFlag) {
                            return;
                        }
                        playFlag = true;
                        mVoice_tips.setText(getResources().getString(R.string.playing));
                        new Thread() {
                            public void run() {
                                try {
                                    int j = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext,"CallVolume1");
                                    VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("TestCall Volume", j,2));
                                    FileInputStream pcmFis = new FileInputStream(recordFile);
                                    byte[] bytePcm = new byte[AUDIO_FRAME_SIZE];
                                    byte[] byte2 = new byte[AUDIO_FRAME_SIZE * 2];
                                    // Each 256-byte block read from the file is decoded into 512
                                    // bytes, two per sample for 16-bit PCM, and written to the
                                    // track. In stream mode write waits until the data is queued,
                                    // which paces the loop to the 8000 Hz output.
                                    while (pcmFis.read(bytePcm, 0, AUDIO_FRAME_SIZE) != -1) {
                                        G711.decode(bytePcm, 0, AUDIO_FRAME_SIZE,
                                                byte2);
                                        mAudioPlayer.write(byte2, 0, byte2.length);
                                    }
                                    playFlag = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    MyActivityManager.setLeftTime(30);
                    leftTime = 10;
                }
                break;
        }
    }

    private boolean playFlag = false;
    /**
     * Created on the thread that constructs the activity, so the timer's messages 0 and 1 are
     * handled on the UI thread, where the views may be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mIv_voice.setVisibility(View.INVISIBLE);
                    mVoice_tips.setText(getResources().getString(R.string.recorded));
                    break;
                case 1:
                    mIv_voice.setVisibility(View.INVISIBLE);
                    mVoice_tips.setText(getResources().getString(R.string.played));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Alarms are suspended and the PAControl lock is taken under this class name while the
        // screen is in the foreground; onPause undoes each of these.
        DoorStateBusiness.getInstance().suspendAlarm();
        SecurityAlarmBusiness.getInstance().suspendAlarm();
        PAControl.requestLock("TestRecordActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoorStateBusiness.getInstance().restoreAlarm();
        SecurityAlarmBusiness.getInstance().restoreAlarm();
        PAControl.releaseLock("TestRecordActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no more messages are posted to mHandler once the activity is gone.
        mTimer.cancel();
    }
}
