/*
 * Shows live levels for three inputs: the door sensor, the indoor unlock signal and the tamper
 * input. The activity registers with EventBus in onStart and unregisters in onStop, so its three
 * main-thread subscribers update the text views only while it is visible. Door and tamper events
 * carry a state that is mapped to high or low text. An indoor-unlock event shows low, and a Timer
 * switches it back to high after 1000 ms. The back and confirm buttons both just finish the
 * screen.
 */
package com.rensanex.h.os06.activity.engineering;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.mcu.bean.AlarmBean;
import com.rensanex.h.os06.business.mcu.bean.IndoorUnlockBean;
import com.rensanex.h.os06.business.mcu.bean.MCUDoorBean;
import com.rensanex.h.os06.business.media.MediaBusiness;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：端口监测
 */
public class TestPortActivity extends BaseActivity {
    private String TAG;
    private TextView mDoor_state, mIndoor_state,mState_temp;//门磁状态,室内开锁,防拆
    private LinearLayout bn_back,bn_ok;

    /**
     * Holds the timer from the latest indoor-unlock event; the timer's own task cancels it and
     * clears this field after it runs.
     */
    private Timer mTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_port;
    }

    @Override
    protected void initView() {
        super.initView();
        mIndoor_state = findViewById(R.id.indoor_state);
        mDoor_state = findViewById(R.id.door_state);
        mState_temp = findViewById(R.id.state_temp);
        bn_back = findViewById(R.id.back);
        bn_ok = findViewById(R.id.confirm);
        bn_back.setOnClickListener(this);
        bn_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the guarded unregister in onStop, so events arrive only between start and
        // stop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 监听门传感器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDoorState(MCUDoorBean bean) {
        int state = bean.getState();
        Log.d(TAG, "onEventDoorState: " + state);
        // State 1 shows high and any other value shows low; the tamper handler below uses the
        // opposite test, so only 0 shows low there.
        if (state == 1)
            mDoor_state.setText(getResources().getString(R.string.high_));
        else
            mDoor_state.setText(getResources().getString(R.string.low_));
    }

    /**
     * 防拆状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmState(AlarmBean bean) {
        int state = bean.getState();
        // Only 0 shows low; any nonzero state, such as 2, shows high.
        if (state == 0)
            mState_temp.setText(getResources().getString(R.string.low_));
        else
            mState_temp.setText(getResources().getString(R.string.high_));
    }

    /**
     * 室内开锁信号，1秒后恢复为高电平显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInDoorState(IndoorUnlockBean bean) {
        // The bean's contents are not read; any event counts as the line going low.
        mIndoor_state.setText(getResources().getString(R.string.low_));
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               // TimerTask runs on the Timer's own thread, so the text change is posted back to
               // the UI thread.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       mIndoor_state.setText(getResources().getString(R.string.high_));
                       if (mTimer != null)
                       {
                        // Cancelling after the single task ends the Timer's background thread.
                        mTimer.cancel();
                        mTimer = null;
                       }

                   }
               });
            }
        }, 1000);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Checked first, so unregister runs only for a subscriber EventBus still holds.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Every click resets the left time to 30 and plays key sound 11 before the view id is
        // checked.
        MyActivityManager.setLeftTime(30);
        MediaBusiness.playKeySound(11);
        switch (v.getId()){
            case R.id.back:
            // Confirm behaves like back, since this screen only displays values and has nothing to
            // save.
            case R.id.confirm:
                finish();
                break;
        }
    }
}
