/*
 * Plays the sound chosen from a list for testing, stopping the previous one first. While the
 * screen is open it sets the "othervolume" preference to "0" and suspends the door and security
 * alarms, restoring both on pause.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;

/**
 * 类名 : TestRingActivity
 * 功能描述 : 测试铃声音频
 */
public class TestRingActivity extends SetBaseActivity {
    /**
     * Resource id of the sound now playing, or -1 before the first selection. It is passed to
     * stopPlayTestRing before each new sound and on pause.
     */
    private int currentPlayRing = -1;
    //下列数组是按照设置列表ListView设置的
    private int[] ringList = {
            R.raw.accept,//允许业呼
            R.raw.deny,//拒绝业呼
            R.raw.key4,//键盘声音
            R.raw.ringtone,//呼叫铃声
            R.raw.door_open_ch,//开锁成功中文
            R.raw.door_open_en,//开锁成功英文
            R.raw.fee_notify_ch,//中文
            R.raw.fee_notify_en//英文
    };
    private String state;

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.ring_test);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.test_ring);
    }

    @Override
    protected void initView() {
        super.initView();
        // The old value is kept in state for onPause to restore. When the key is unset it defaults
        // to "1", so onPause writes "1" back in that case.
        state = SharedPreferencesTool.getString("othervolume", "1");
        SharedPreferencesTool.putString("othervolume", "0");

    }

    /**
     * 点击ListView事件
     * @param position 所点击的项
     */
    @Override
    protected void confirmSkip(int position) {
        MediaBusiness.stopPlayTestRing(currentPlayRing);
        // The position indexes ringList directly, so the ring_test list must not have more entries
        // than the eight sounds here.
        MediaBusiness.playTestRing(ringList[position]);
        currentPlayRing = ringList[position];
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoorStateBusiness.getInstance().suspendAlarm();
        SecurityAlarmBusiness.getInstance().suspendAlarm();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoorStateBusiness.getInstance().restoreAlarm();
        SecurityAlarmBusiness.getInstance().restoreAlarm();
        MediaBusiness.stopPlayTestRing(currentPlayRing);
        SharedPreferencesTool.putString("othervolume", state);
    }
}
