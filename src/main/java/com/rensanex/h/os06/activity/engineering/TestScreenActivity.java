/*
 * Cycles the screen through solid colours to check the display. A one-second timer posts message 0
 * while time is above 0 and message 1 when it reaches 0. mHandler, on the UI thread, then either
 * paints the next colour or shows the color7 layout, and the cycle repeats until the activity is
 * left.
 */
package com.rensanex.h.os06.activity.engineering;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名 : TestScreenActivity
 * 功能描述 : 屏幕测试
 */
public class TestScreenActivity extends BaseActivity {

    private TextView iv_screen;
    private LinearLayout mColor7;
    private LinearLayout bn_back, bn_ok;

    /**
     * Index of the next colour in color. It counts down from 6 and is reset to 6 by message 1.
     */
    private int time = 6;
    private Timer mTimer;
    /**
     * Message 0 reads indices 6 down to 1, since the timer sends it only while time is above 0.
     */
    int[] color = {Color.parseColor("#ffffffff"), Color.parseColor("#ffff0000"),
            Color.parseColor("#ffe59545"), Color.parseColor("#ffe3da25"), Color.parseColor("#ff00ff00"),
            Color.parseColor("#ff0000ff"), Color.parseColor("#ffffffff")
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_screen;
    }

    @Override
    protected void initView() {
        iv_screen = findViewById(R.id.iv_screen);
        mColor7 = findViewById(R.id.color7);
        mTimer = new Timer();
        // One cycle takes seven ticks: six colour frames from index 6 to 1, then at time 0 one
        // tick that shows color7 and resets the count.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (time > 0) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }, 0, 1000);
        bn_back = findViewById(R.id.back);
        bn_ok = findViewById(R.id.confirm);
        bn_back.setOnClickListener(this);
        bn_ok.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    @Override
    protected void initData() {

    }

    /**
     * 点击事件
     * @param v 所点击的View
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
            case R.id.confirm:
                finish();
                break;
        }

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Hides the color7 layout on every colour frame, since message 1 left it
                    // visible.
                    mColor7.setVisibility(View.GONE);
                    iv_screen.setVisibility(View.VISIBLE);
                    iv_screen.setBackgroundColor(color[time]);
                    time--;
                    LogUtil.wtf("TestScreenActivity1", time + "");
                    break;
                case 1:
                    iv_screen.setVisibility(View.GONE);
                    mColor7.setVisibility(View.VISIBLE);
                    time = 6;
                    LogUtil.wtf("TestScreenActivity2", time + "");
                    break;
            }
        }
    };
}
