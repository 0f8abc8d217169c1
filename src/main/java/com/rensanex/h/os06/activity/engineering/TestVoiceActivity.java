/*
 * Speaker test that plays the ringtone for about ten seconds, then stops it and shows a prompt.
 * Back either cuts playback short or, once it has stopped, leaves; confirm replays it only after
 * it has stopped. A one-second timer counts the shared leftTime field down from 10. Once leftTime
 * is 0, every tick stops the ringtone and posts message 0 so the handler updates the views.
 * Door-state and security alarms are suspended while the screen is in the foreground.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;
import com.rensanex.h.os06.viewutils.MyVideoView;

import java.util.Timer;
import java.util.TimerTask;

public class TestVoiceActivity extends BaseActivity {
	private MyVideoView mIv_voice;
	private Timer mTimer;
	private TextView mVoice_tips;
	/**
	 * Seconds of playback left, where 0 means stopped; both the timer thread and the click handler
	 * read and write it.
	 */
	private int leftTime = 10;
	private LinearLayout bn_back;
	private LinearLayout bn_ok;
	/**
	 * Created as an activity field, so it is bound to the looper of the thread that builds the
	 * activity; the timer thread posts here instead of touching views itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mIv_voice.setVisibility(View.INVISIBLE);
				mVoice_tips.setText(getResources().getString(R.string.mode_close_reset));
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_test_voice;
	}

	@Override
	protected void initView() {
		mVoice_tips = findViewById(R.id.tv_test_voice_tips);
		mIv_voice = findViewById(R.id.iv_voice);
		bn_back = findViewById(R.id.back);
		bn_ok = findViewById(R.id.confirm);
		bn_back.setOnClickListener(this);
		bn_ok.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		MediaBusiness.playRingtone();
		MyActivityManager.setLeftTime(30);
		mTimer = new Timer();
		// Runs at once and then every 1000 ms: from 10 it reaches 0 after ten ticks, and from then
		// on each tick repeats the stop and the message, so the icon stays hidden.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (leftTime > 0) {
					leftTime--;
				} else {
					MediaBusiness.stopRingtone();
					mHandler.sendEmptyMessage(0);
				}
			}
		}, 0, 1000);
		mVoice_tips.setText(getResources().getString(R.string.playing));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			if (leftTime == 0) {
				this.finish();
			} else {
				// Setting leftTime to 0 makes the next timer tick post the hide message, and a
				// second back press then finishes.
				leftTime = 0;
				MediaBusiness.stopRingtone();
				mVoice_tips.setText(getResources().getString(R.string.mode_close_reset));
			}
			break;
		case R.id.confirm:
			// A restart resets the counter to 10 and the 30-second timeout, so the timer starts
			// counting down again.
			if (leftTime == 0) {
				mIv_voice.setVisibility(View.VISIBLE);
				mVoice_tips.setText(getResources().getString(R.string.playing));
				MyActivityManager.setLeftTime(30);
				MediaBusiness.playRingtone();
				leftTime = 10;
				break;
			}
		}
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from calling stopRingtone or posting to the
		// handler after the screen is gone.
		mTimer.cancel();
		MediaBusiness.stopRingtone();
	}
}
