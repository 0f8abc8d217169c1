/*
 * Full-screen banner driven by BannerManager that closes on any touch and holds a full wake lock
 * while started. It is registered on EventBus only between onStart and onStop. In that window, an
 * MCU frame with operation code 1 can, when motion detection is enabled, close the banner and
 * broadcast an identification request. As an ITalkbackView it tracks monitoring through
 * showMonitorPage and showHandupPage, so leaving the banner during monitoring hangs up first. It
 * also opens CallingActivity for an outgoing call.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensanex.general.MyPowerManager.WakeLockSet;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.banner.BannerManager;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerActivity extends BaseActivity implements View.OnClickListener ,ITalkbackView{
    private String TAG = BannerActivity.class.getSimpleName();
    private RelativeLayout banner;
    /**
     * Set by showMonitorPage and cleared by showHandupPage, and mirrored into
     * MyActivityManager.setMonitor. The touch, click and motion paths read it to hang up before
     * finishing.
     */
    private boolean monitorFlag = false;
    private Timer timer;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_banner;
    }


    @Override
    protected void initView() {
        banner = findViewById(R.id.banner);
        BannerManager.getInstance().addViewPager(banner,this);
        MyActivityManager.setScreenSaver(false);
    }

    @Override
    protected void initData() {
        PowerManager pm = (PowerManager) MyApp.getAppContext().getSystemService(POWER_SERVICE);
        // Only created here; it is acquired in onStart and released in onStop, and both guard
        // against null.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "H-OS06:BannerActivityWakelockTag");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         /*触屏即结束banner，监视中需先挂断*/
        if (monitorFlag){
            TalkBackPresenter.getInstance().handUp(true,"HandUp Interrupt");
        }
        // Called for every touch event, including the first down, and the event is still
        // dispatched afterwards.
        finish();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.banner:

                if (monitorFlag){
                    TalkBackPresenter.getInstance().handUp(true,"HandUp Interrupt");
                }
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WakeLockSet.getInstance(MyApp.mContext).checkWakeLock();
        if (wakeLock!=null){
            LogUtil.d(TAG,"request wakeLock....");
            // This acquire pairs with the release in onStop, so each visible period holds the lock
            // once.
            wakeLock.acquire();
        }
        MyActivityManager.setTimmerSwich(false);
        // The registration here and unregistration in onStop limit Eventface to while the activity
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalkBackPresenter.getInstance().talkbackEnable(false);
        // Resets the banner timer to Constants.BANNERTIME each time the banner loses the
        // foreground.
        MyActivityManager.bannerTime = Constants.BANNERTIME;
        BannerManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Talkback is enabled only while resumed and is disabled again in onPause.
        TalkBackPresenter.getInstance().talkbackEnable(true);
        BannerManager.getInstance().audioPlayEnable(true);
        BannerManager.getInstance().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (wakeLock!=null){
            LogUtil.d(TAG,"release wakeLock....");
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // The view pager is detached before super.onDestroy runs.
        BannerManager.getInstance().removeViewPager();
        super.onDestroy();
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }

   /*移动侦测触发人脸识别*/

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Eventface(McuFrameDataBean mcuFrameDataBean){
        // Delivered on an EventBus background thread. Only operation code 1 is handled; all other
        // codes are ignored.
        switch (mcuFrameDataBean.getOperationCode()){
            case 1://准备分析
                // Left time is set to 30 for every code-1 frame, even when the check below fails.
                MyActivityManager.setLeftTime(30);
                // Acts only when motion is 0 and the "motiondetection" setting is "1". Setting
                // motion to 3 below makes later code-1 frames skip this branch until motion is set
                // back to 0.
                if (MyActivityManager.motion == 0 && SettingBusiness.getInstance(BannerActivity.this).readSettingItem("motiondetection").equals("1")){
                    if (monitorFlag){
                        TalkBackPresenter.getInstance().handUp(true,"HandUp Interrupt");
                    }
                    LogUtil.i(BannerActivity.class.getSimpleName(),"video flag :"+ monitorFlag);
                    LogUtil.v("MotionControl-getOperationCode","移动侦测");
                        /*关闭对讲，转入人脸识别*/
                    TalkBackPresenter.getInstance().talkbackEnable(false);
                    MyActivityManager.motion = 3;
                    // The broadcast asks another part of the app to perform identification, and
                    // the banner then closes itself.
                    sendBroadcast(new Intent("com.rensanex.h.os06.perform_identify"));
                    finish();
                }
                break;
        }
    }

    /*talkbackview 存在本地的呼叫*/

    @Override
    public void showTalkPage(String requestId, TalkBackEvent event) {//通话
    }

    @Override
    public void showUnlockPage(String requestId, TalkBackEvent event) {//开锁
    }

    @Override
    public void showCountDown(String requestId, TalkBackEvent event) {
    }

    @Override
    public void showRingPage(String requestId, TalkBackEvent event) {//呼叫
    }

    @Override
    public void showSuspendPage(String requestId, TalkBackEvent event) {//呼叫暂停
    }

    @Override
    public void showCallTurnPage(String requestId, TalkBackEvent event) {//呼叫跳转页面
    }

    @Override
    public void showCallTransferPage(String requestId, TalkBackEvent event) {//呼叫转移
    }

    @Override
    public void showMonitorPage(String requestId, TalkBackEvent event) {//监视
        monitorFlag = true;
        MyActivityManager.setMonitor(monitorFlag);
    }

    @Override
    public void showCallOutPage(String requestId, TalkBackEvent event) {//呼出
        LogUtil.i("9527"," banner showCallOutPage 打开呼出界面...");
        MyActivityManager.setMonitor(false);
        Intent intent = new Intent(BannerActivity.this,CallingActivity.class);
        // The event travels under Constants.CALLROOMNUM, and TYPE "CallOut" tells the calling
        // screen which mode to use.
        intent.putExtra(Constants.CALLROOMNUM,event);
        intent.putExtra("TYPE","CallOut");
        startActivity(intent);
        // Passing 0 for both animations makes the switch to the calling screen immediate.
        overridePendingTransition(0,0);
    }

    @Override
    public void showHandupPage(String requestId, TalkBackEvent event) {//挂断
        // Clearing the flag stops later touches or motion frames from sending another hang-up.
        monitorFlag = false;
        MyActivityManager.setMonitor(monitorFlag);
    }
}
