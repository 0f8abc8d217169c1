/*
 * Lets the user set a screen brightness level, the delay before the screensaver starts and the
 * screen-off delay with minus and plus buttons, and toggle the screensaver. initData loads the
 * stored values, and onClick moves one value by one step per tap. onTouch adds hold-to-repeat:
 * after a 700 ms hold, a background thread posts a message every 100 ms to the main-thread
 * handler, which applies the same bounded step. Brightness is written to storage on every change.
 * The screensaver switch, screensaver time and screen-off time stay in fields until back is
 * pressed, which saves them and pushes them to MyActivityManager.
 */
package com.rensanex.h.os06.activity.system;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.setting.SettingBusiness;

/**
 * 显示设置界面
 */
public class DisplaySetActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Message codes for the hold-to-repeat handler. Each maps one minus or plus button to a step
     * and must match the cases in both the touch runnable and handleMessage.
     */
    private static final int CLICK_BRIGHTNESS_LEFT = 0;
    private static final int CLICK_BRIGHTNESS_RIGHT = 1;
    private static final int CLICK_SCREENSAVER_TIME_LEFT = 2;
    private static final int CLICK_SCREENSAVER_TIME_RIGHT = 3;
    private static final int CLICK_LCD_OFF_LEFT = 4;
    private static final int CLICK_LCD_OFF_RIGHT = 5;
    /**
     * Inclusive bounds: a step is refused when the value is already at the limit. Stored values
     * outside a range are shown as read and can only move back toward it; for example, a stored
     * screensaver time of 20 can be raised but not lowered.
     */
    private static final int MIN_BRIGHTNESS = 1;
    private static final int MAX_BRIGHTNESS = 5;
    private static final int MIN_SCREENSAVER_TIME = 30;
    private static final int MAX_SCREENSAVER_TIME = 300;
    private static final int MIN_LCD_OFF_TIME = 0;
    private static final int MAX_LCD_OFF_TIME = 600;

    /**
     * Working copies edited by onClick and by handleMessage, both of which run on the main thread.
     */
    private boolean screensaverSwitch; // 待机图片开关
    private int brightnessLevel; // 屏幕亮度等级
    private int enterScreensaverTime; // 进入待机时间
    private int lcdOffTime; // 屏幕熄屏时间
    private TextView brightnessTv;
    private TextView screensaverTv;
    private TextView lcdOffTv;
    private ImageView enterScreensaverIv;

    /**
     * Bound to the main looper so the repeat thread never touches views itself; it only sends
     * message codes here. Each message moves one value by one within its bounds, so brightness 5
     * with CLICK_BRIGHTNESS_RIGHT stays at 5. Brightness changed here is saved later, when the
     * finger lifts.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case CLICK_BRIGHTNESS_LEFT:
                if (brightnessLevel > MIN_BRIGHTNESS) {
                    brightnessLevel--;
                    brightnessTv.setText(brightnessLevel + "");
                }
                break;
            case CLICK_BRIGHTNESS_RIGHT:
                if (brightnessLevel < MAX_BRIGHTNESS) {
                    brightnessLevel++;
                    brightnessTv.setText(brightnessLevel + "");
                }
                break;
            case CLICK_SCREENSAVER_TIME_LEFT:
                if (enterScreensaverTime > MIN_SCREENSAVER_TIME) {
                    enterScreensaverTime--;
                    screensaverTv.setText(enterScreensaverTime + "");
                }
                break;
            case CLICK_SCREENSAVER_TIME_RIGHT:
                if (enterScreensaverTime < MAX_SCREENSAVER_TIME) {
                    enterScreensaverTime++;
                    screensaverTv.setText(enterScreensaverTime + "");
                }
                break;
            case CLICK_LCD_OFF_LEFT:
                if (lcdOffTime > MIN_LCD_OFF_TIME) {
                    lcdOffTime--;
                    lcdOffTv.setText(lcdOffTime + "");
                }
                break;
            case CLICK_LCD_OFF_RIGHT:
                if (lcdOffTime < MAX_LCD_OFF_TIME) {
                    lcdOffTime++;
                    lcdOffTv.setText(lcdOffTime + "");
                }
                break;
            }
        }
    };
    /**
     * Set by the delayed runnable once a hold reaches 700 ms and cleared on release or cancel; the
     * repeat thread loops while it is true.
     */
    private boolean isLongClicking;
    /**
     * Holds the most recently started repeat thread. It is never joined; its loop ends once
     * isLongClicking becomes false.
     */
    private Thread thread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_set;
    }

    @Override
    protected void initView() {
        super.initView();
        // Each step button gets both listeners: onClick handles a single tap and onTouch drives
        // hold-to-repeat.
        findViewById(R.id.display_set_iv_brightness_left).setOnClickListener(this);
        findViewById(R.id.display_set_iv_brightness_left).setOnTouchListener(this);
        findViewById(R.id.display_set_iv_brightness_right).setOnClickListener(this);
        findViewById(R.id.display_set_iv_brightness_right).setOnTouchListener(this);
        findViewById(R.id.display_set_iv_enter_time_left).setOnClickListener(this);
        findViewById(R.id.display_set_iv_enter_time_left).setOnTouchListener(this);
        findViewById(R.id.display_set_iv_enter_time_right).setOnClickListener(this);
        findViewById(R.id.display_set_iv_enter_time_right).setOnTouchListener(this);
        findViewById(R.id.display_set_iv_lcd_off_left).setOnClickListener(this);
        findViewById(R.id.display_set_iv_lcd_off_left).setOnTouchListener(this);
        findViewById(R.id.display_set_iv_lcd_off_right).setOnClickListener(this);
        findViewById(R.id.display_set_iv_lcd_off_right).setOnTouchListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        brightnessTv = findViewById(R.id.display_set_tv_brightness);
        screensaverTv = findViewById(R.id.display_set_tv_enter_time);
        lcdOffTv = findViewById(R.id.display_set_tv_lcd_off);
        enterScreensaverIv = findViewById(R.id.display_set_iv_screensaver_switch);
    }

    @Override
    protected void initData() {
        super.initData();
        // The switch is on only when the stored text is exactly "1"; any other value, including
        // null, reads as off.
        screensaverSwitch = "1".equals(SettingBusiness.getInstance(this).readSettingItem("SCREENSAVER_SWITCH"));
        brightnessLevel = brightness2Level(SettingBusiness.getInstance(this).readSettingItem("screenBrightness"));
        // Integer.parseInt throws NumberFormatException if a stored item is not a whole number, so
        // these keys must hold numeric text.
        enterScreensaverTime = Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("ENTER_SCREENSAVER_TIME"));
        lcdOffTime = Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("LCD_OFF_TIME"));
        brightnessTv.setText(brightnessLevel + "");
        screensaverTv.setText(enterScreensaverTime + "");
        lcdOffTv.setText(lcdOffTime + "");
        if (screensaverSwitch) {
            enterScreensaverIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock_enabled));
        } else {
            enterScreensaverIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock_unenabled));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.back:
            // Only this branch writes the switch, the screensaver time and the screen-off time,
            // and then applies them through MyActivityManager before closing.
            SettingBusiness.getInstance(this).setSettingItem("SCREENSAVER_SWITCH", screensaverSwitch ? "1" : "0");
            SettingBusiness.getInstance(this).setSettingItem("ENTER_SCREENSAVER_TIME", "" + enterScreensaverTime);
            SettingBusiness.getInstance(this).setSettingItem("LCD_OFF_TIME", "" + lcdOffTime);
            Constants.BANNERTIME = enterScreensaverTime;
            // The stored screen-off value is multiplied by 60 for the runtime constant, so 5
            // becomes 300. A value of 0 also makes lcdCanOff false below.
            Constants.LCDOFFTIME = lcdOffTime * 60;
            MyActivityManager.setScreenSaver(screensaverSwitch);
            MyActivityManager.updateBannerTime(Constants.BANNERTIME);
            MyActivityManager.updateLcdOffTime(Constants.LCDOFFTIME);
            MyActivityManager.lcdCanOff = lcdOffTime != 0;
            finish();
            break;
        case R.id.display_set_iv_screensaver_switch:
            if (screensaverSwitch) {
                screensaverSwitch = false;
                enterScreensaverIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock_unenabled));
            } else {
                screensaverSwitch = true;
                enterScreensaverIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock_enabled));
            }
            break;
        case R.id.display_set_iv_brightness_left:// 亮度减
            if (brightnessLevel > MIN_BRIGHTNESS) {
                brightnessLevel--;
                brightnessTv.setText("" + brightnessLevel);
                // Brightness is saved on every tap, both to SharedPreferences and to the settings
                // store, as level × 51; for example, level 4 is stored as "204".
                SharedPreferencesTool.putString("screenBrightness", "" + level2Brightness(brightnessLevel));// 保存亮度值
                SettingBusiness.getInstance(this).setSettingItem("screenBrightness", level2Brightness(brightnessLevel));
            }
            break;
        case R.id.display_set_iv_brightness_right:// 亮度加
            if (brightnessLevel < MAX_BRIGHTNESS) {
                brightnessLevel++;
                brightnessTv.setText("" + brightnessLevel);
                SharedPreferencesTool.putString("screenBrightness", "" + level2Brightness(brightnessLevel));// 保存亮度值
                SettingBusiness.getInstance(this).setSettingItem("screenBrightness", level2Brightness(brightnessLevel));
            }
            break;
        case R.id.display_set_iv_enter_time_left:// 待机时间减
            // Screensaver and screen-off times change only in memory here and are saved on back.
            if (enterScreensaverTime > MIN_SCREENSAVER_TIME) {
                enterScreensaverTime--;
                screensaverTv.setText("" + enterScreensaverTime);
            }
            break;
        case R.id.display_set_iv_enter_time_right:// 待机时间加
            if (enterScreensaverTime < MAX_SCREENSAVER_TIME) {
                enterScreensaverTime++;
                screensaverTv.setText("" + enterScreensaverTime);
            }
            break;
        case R.id.display_set_iv_lcd_off_left:// 关屏时间减
            if (lcdOffTime > MIN_LCD_OFF_TIME) {
                lcdOffTime--;
                lcdOffTv.setText("" + lcdOffTime);
            }
            break;
        case R.id.display_set_iv_lcd_off_right:// 关屏时间加
            if (lcdOffTime < MAX_LCD_OFF_TIME) {
                lcdOffTime++;
                lcdOffTv.setText("" + lcdOffTime);
            }
            break;
        }
    }

    /**
     * 将亮度值转换为等级
     *
     * @param brightness
     * @return
     */
    private int brightness2Level(String brightness) {
        // Integer division by 51 turns the stored value into a level: "255" gives 5, "153" gives 3
        // and "100" gives 1. The remainder is dropped, so a round trip can change the stored value
        // (100 → level 1 → 51).
        return Integer.parseInt(brightness) / 51;
    }

    /**
     * 将等级转换为亮度值
     *
     * @param level
     * @return
     */
    private String level2Brightness(int level) {
        // Inverse of brightness2Level, returned as text for storage; levels 1 to 5 give "51" to
        // "255".
        return "" + level * 51;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A hold is detected by a runnable posted with a 700 ms delay on the same handler.
        // Releasing sooner removes it before it runs, so a short tap yields only the onClick step.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLongClicking = true;
                    switch (view.getId()) {
                    case R.id.display_set_iv_brightness_left:
                        sendLongClickMsg(CLICK_BRIGHTNESS_LEFT);
                        break;
                    case R.id.display_set_iv_brightness_right:
                        sendLongClickMsg(CLICK_BRIGHTNESS_RIGHT);
                        break;
                    case R.id.display_set_iv_enter_time_left:
                        sendLongClickMsg(CLICK_SCREENSAVER_TIME_LEFT);
                        break;
                    case R.id.display_set_iv_enter_time_right:
                        sendLongClickMsg(CLICK_SCREENSAVER_TIME_RIGHT);
                        break;
                    case R.id.display_set_iv_lcd_off_left:
                        sendLongClickMsg(CLICK_LCD_OFF_LEFT);
                        break;
                    case R.id.display_set_iv_lcd_off_right:
                        sendLongClickMsg(CLICK_LCD_OFF_RIGHT);
                        break;
                    }
                }
            }, 700);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // Passing null removes every pending callback and message: the 700 ms runnable if it
            // has not run yet, and any queued step messages. Clearing the flag ends the repeat
            // thread's loop after its current sleep.
            handler.removeCallbacksAndMessages(null);
            isLongClicking = false;
            switch (view.getId()) {
            // A held brightness button changes only the field through handleMessage, so the final
            // level is saved here on release.
            case R.id.display_set_iv_brightness_left:
            case R.id.display_set_iv_brightness_right:
                SettingBusiness.getInstance(this).setSettingItem("screenBrightness", level2Brightness(brightnessLevel));
                // 亮度值
                SettingBusiness.getInstance(this).setSettingItem("screenBrightness", level2Brightness(brightnessLevel));
                break;
            }
        }
        // Returning false leaves the event to the view's own handling, so the click listener still
        // fires on a tap.
        return false;
    }

    /**
     * Starts a worker that sends longClickType to the handler every 100 ms while the hold lasts,
     * about ten steps per second. Going from brightness 1 to 5 takes four messages, about 0.4 s.
     */
    private void sendLongClickMsg(final int longClickType) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLongClicking) {
                    // Called once per step, so this reset repeats every 100 ms for as long as the
                    // hold lasts.
                    MyActivityManager.setLeftTime(30);// 长按过程中重置剩余时间
                    handler.sendEmptyMessage(longClickType);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }
}
