/*
 * Runs the home screen of a door station. The keypad turns typed digits into a dash-separated
 * address, checks it in callOut, then opens CallingActivity and asks the shared TalkBackPresenter
 * to place the call. A name-list fragment and the keypad share the screen, and the user can switch
 * between them. Face identification can start from a broadcast, from motion-detection frames or
 * from the unlock button, and its results return through a static callback and a Handler. Card and
 * face events arrive over EventBus, and talkback state arrives through the ITalkbackView
 * callbacks. initData must run before onStart and onResume, because both use talkBackPresenter and
 * wakeLock, which it creates.
 */
package com.rensanex.h.os06.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.rensanex.general.MyPowerManager.WakeLockSet;
import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.general.database.IDatabaseUpdateListener;
import com.rensanex.general.database.SQLiteHelper;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.bean.SetBaseHideBean;
import com.rensanex.h.os06.business.cloud.talkback.CloudTalkBackBusiness;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.gvs_talkback.TalkBackBusiness;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.receivefile.TFTPServer;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.databinding.ActivityMainBinding;
import com.rensanex.h.os06.fragment.MainNameListFragment;
import com.rensanex.h.os06.model.MainModel;
import com.rensanex.h.os06.presenter.EntranceGuardEvent;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;
import com.rensanex.h.os06.viewmodel.MainViewModel;
import com.rensanex.www.systemservera.AssistiveTouchHelper;
import com.rensanex.www.systemservera.SystemConfigHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends BaseActivity<MainViewModel, ActivityMainBinding> implements ITalkbackView,
        IDatabaseUpdateListener {
    /**
     * Created in initData and not acquired there. onStart acquires it and onStop releases it, so
     * each visible period holds one acquisition. It stays null until initData runs, which is why
     * both lifecycle methods check it.
     */
    private PowerManager.WakeLock wakeLock;

    private static final String TAG = "MainActivity";
    private ProgressDialog updateDialog;
    private TalkBackPresenter talkBackPresenter = null;
    /**
     * Set true by showMonitorPage and false by showHandupPage. While it is true, any keypad click
     * or a motion-triggered face identification first hangs up the running session.
     */
    private boolean monitorFlag = false;
    /**
     * Broadcast action registered in initData. Receiving it starts face identification through
     * perFormFaceIdentity.
     */
    private static final String ACTION = "com.rensanex.h.os06.perform_identify";//启动人脸识别
    private MainModel mainModel;

    /**
     * All three are re-read on every onResume. devType "OUTDOORSTATION" selects one dialing scheme
     * and any other value selects the other. The two call-number settings are digit-count strings
     * that the dialing code compares literally with "0", "1" or "2".
     */
    private String mIndoorCallNum, mUnitCallNum, devType = "";
    /**
     * Upper bound on typed digits, used both by the LengthFilter and by inputToTextView. onResume
     * recomputes it. For example, an outdoor station with indoorunitcallnumber "1" gets 1+3 = 4,
     * and the other type with unit "1" and indoor "2" gets (1+1)+(2+2) = 6.
     */
    private int maxInputLen = 4;

    /**
     * True while the name-list fragment is shown and the keypad bar is hidden. onResume sets it
     * from "swichnamelist" and the switch-dial button toggles it.
     */
    private boolean isNameList = true;

    /**
     * Being static, it holds no reference to the activity; it reports only through EventManage
     * events and FaceServer calls. Result 0 sends CUSTOM_FACE_UNREGISTER, -1 sends
     * CUSTOM_RECONIZE_FAIL, and 1 sends CUSTOM_RECONIZE_SUCCESS for a known face. Any other result
     * sends nothing.
     */
    private static final FaceServer.IFaceCallBack mIFaceCallBack = new FaceServer.IFaceCallBack() {
        //回调人脸识别结果
        @Override
        public void faceIdentifyCallBack(int result, String faceid) {
            LogUtil.d(TAG, "face result" + result);
            switch (result) {
                case 0://人脸未注册
                    EventBean faceUnregister = new EventBean("CUSTOM_FACE_UNREGISTER");
                    EventManage.getInstance().sendEvent(faceUnregister);
                    break;
                case -1://检测人脸失败
                    EventBean event = new EventBean("CUSTOM_RECONIZE_FAIL");
                    EventManage.getInstance().sendEvent(event);
                    break;
                case 1:
                    //显示提醒信息，发送开锁指令
                    if (faceid != null) {
                        // A match in the face engine is not enough on its own: the trimmed id must
                        // also exist among the synced user records. If it does not, the face is
                        // deleted from the engine and no event is sent.
                        DataSyncDao faceDao = new DataSyncDao();
                        if (faceDao.findUserInfoByFaceid(faceid.trim()) == null) {
                            FaceServer.getInstance().deleteFaceByFaceId(faceid);
                            return;
                        }
                        EventBean event1 = new EventBean("CUSTOM_RECONIZE_SUCCESS");
                        // The trimmed face id travels in arg2 so listeners can look up the user. A
                        // success with a null faceid sends nothing.
                        event1.setArg2(faceid.trim());
                        EventManage.getInstance().sendEvent(event1);
                    }
                    break;
            }
        }

        //回调人脸追踪模式下人脸信息框
        @Override
        public void callbackFaceInfo(FaceModule.FaceDetectionInfo faceDetectionInfo) {
            // Passes the tracking-mode detection box straight back to FaceServer so it can update
            // its display.
            FaceServer.getInstance().detectionUpdate(faceDetectionInfo);
        }

        @Override
        public void callbackRegisterProgress(int i) {

        }

        @Override
        public void faceRegistrCallback(int result, String faceId, Bitmap faceImg) {

        }
    };
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds the
     * activity. What 0 shows the room-number error for 2000 ms and clears the input; callOut,
     * confirmCallout and inputToTextView all post it. Face success expects msg.obj to hold a room
     * number string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //字数错误提醒
                    showDialog2(getResources().getString(R.string.room_num_error), 2000);
                    dataBinding.tvRoomNumber.setText("");
                    break;
                case R.id.reconize_face_success://人脸识别成功
                    showDialog(getResources().getString(R.string.door_open));
                    // Records the face-unlock state in the shared motion value before unlocking.
                    // onClick and motion detection read this value and set their own.
                    MyActivityManager.motion = 4;
                    String roomNumber = (String) msg.obj;
                    UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                    // The unlock record gets the room with a "-1" suffix and lock number 0. For
                    // example, obj "0101" becomes room "0101-1". The same byte type is passed both
                    // in the bean and as the unlock argument.
                    unlockInfoBean.setRoomNumber(roomNumber + "-1");
                    unlockInfoBean.setIsOpen((byte) 1);
                    unlockInfoBean.setLockNo((byte) 0);
                    unlockInfoBean.setType((byte) -116);
                    UnlockBusiness.getInstance().unlock((byte) -116, unlockInfoBean);
                    break;
                case R.id.reconize_face_fail:
                    showDialog2(getResources().getString(R.string.idenfy_failed), 2000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Time of the previous logo or top-bar tap in milliseconds. It starts at 0, so the first tap
     * always counts as a slow tap.
     */
    private long mPreClick;
    /**
     * Registered in initData and unregistered in onDestroy. It only reacts to ACTION; other
     * actions fall through the switch.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION:
                    perFormFaceIdentity();
                    break;
            }
        }
    };

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        super.initView();

        // Routes the keypad and menu buttons to this activity's onClick. Every id reaching onClick
        // must appear in its switch, or onClick throws IllegalStateException.
        initKeyCode();
        // The room-number view is disabled so it can change only through inputToTextView and
        // deleteFromTextView, never by direct typing.
        dataBinding.tvRoomNumber.setEnabled(false);
        updateDialog = new ProgressDialog(this);

        //控制随心联的开启和关闭的ASSISTIVE TOUCH
        if (SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("swichassistivetouch").equals("1")) {
            AssistiveTouchHelper.getInstance().showAssistiveTouch();
        } else {
            AssistiveTouchHelper.getInstance().hideAssistiveTouch();
        }

        // Attaches the name-list fragment once the layout and bindings exist.
        changeFragment();
    }

    /**
     * Replaces whatever sits in the name-list container with a new MainNameListFragment.
     * updateNameListData also calls this after an FTP update, so the list is rebuilt from the
     * updated data.
     */
    private void changeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MainNameListFragment mainNameListFragment = new MainNameListFragment();
        transaction.replace(dataBinding.flNameList.getId(), mainNameListFragment);
        transaction.commit();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Fullscreen and keep-screen-on flags are set on the window before anything is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //申请电源锁
        PowerManager pm = (PowerManager) MyApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; acquisition is left to onStart.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "H-OS06:MainActivityWakelockTag");
        //检测是否需要更新数据库
        checkNeedUpdateDatabase();

        // Both modules are registered under their simple class names. callOut uses the same
        // TalkBackBusiness name as EVENT_MODULE_NAME, so the two names must stay in step.
        talkBackPresenter = TalkBackPresenter.getInstance();
        talkBackPresenter.registerLocalTalkBackModule(TalkBackBusiness.class.getSimpleName());
        talkBackPresenter.registerCloudTalkBackModule(CloudTalkBackBusiness.class.getSimpleName());
        talkBackPresenter.setTalkbackView(this);
        //注册广播，接收人脸识别请求
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // Maximum priority puts this receiver first when the face-identify broadcast is sent as an
        // ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver, filter);
        // Starts the file-receive server for as long as the app runs. Nothing in this class stops
        // it.
        TFTPServer.startServer();
    }


    // 初始化点击键盘事件监听
    private void initKeyCode() {

        dataBinding.includeKeyCodeNew.btn0.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn1.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn2.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn3.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn4.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn5.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn6.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn7.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn8.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btn9.setOnClickListener(this);
        dataBinding.includeMenu.ivCallManager.setOnClickListener(this);
        dataBinding.includeMenu.ivUnlock.setOnClickListener(this);
        dataBinding.includeMenu.ivSwitchDial.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btnDelete.setOnClickListener(this);
        dataBinding.includeKeyCodeNew.btnOk.setOnClickListener(this);
    }

    private void openBannerActivity() {
        // Shows BannerActivity with no transition animation only when "swichbanner" reads "1".
        String barnerswich = SettingBusiness.getInstance(this).readSettingItem("swichbanner");
        String barnerswich1 = SharedPreferencesTool.getString("swichbanner", "0");
        if (SettingBusiness.getInstance(this).readSettingItem("swichbanner").equals("1")) {
            this.startActivity(new Intent(this, BannerActivity.class));
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Activity 将要可以见时执行
     */
    @Override
    protected void onStart() {
        /* Activity 将要可以见时执行 */
        super.onStart();
        // Has the shared wake-lock helper recheck its own lock before this activity acquires its
        // full wake lock.
        WakeLockSet.getInstance(MyApp.mContext).checkWakeLock();
        if (wakeLock != null) {
            LogUtil.d(TAG, "request wakeLock....");
            // Acquired without a timeout. It stays held until onStop releases it, so the two calls
            // must remain paired.
            wakeLock.acquire();
        }

        /*以下是清除输入框内容*/
        dataBinding.tvRoomNumber.setText("");

        talkBackPresenter.setTalkbackView(this);
        talkBackPresenter.setTalkbackView(this);
        // onStart can run many times, but registration lasts until onDestroy. The check prevents a
        // duplicate-registration error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Marks the home screen active with no monitor session. onPause clears the first flag and
        // showMonitorPage sets the second.
        MyActivityManager.setOnMainActivity(true);
        MyActivityManager.setMonitor(false);
    }

    /**
     * Activity 将要可操作时执行
     */
    @Override
    protected void onResume() {
        /* Activity 将要可操作时执行 */
        super.onResume();
        // Turns the shared timer switch off while the home screen is in front; onPause turns it
        // back on.
        MyActivityManager.setTimmerSwich(false);
        // Screen-saver and brightness settings are re-read on every resume, so changes made on
        // other screens apply when the user returns.
        MyActivityManager.setScreenSaver("1".equals(SettingBusiness.getInstance(getApplicationContext()).readSettingItem("SCREENSAVER_SWITCH")));
        MyActivityManager.setScreenBrightness(SettingBusiness.getInstance(getApplicationContext()).readSettingItem("screenBrightness"));

        MyActivityManager.setOnMainActivity(true);
        //停止人脸识别
        FaceServer.getInstance().faceStop();

        // Re-enables talkback message handling, which onPause and the motion-detection path
        // disable.
        talkBackPresenter.talkbackEnable(true);

        // The device type and digit counts are read again here, so a settings change alters the
        // dialing rules from the next resume onward.
        devType = MyApp.getSettingBusiness().readSettingItem("doortype");
        /*单元拨号位数*/
        mUnitCallNum = SharedPreferencesTool.getString("unitCallNumber", "1");
        String doorNumber = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
        String swichcallmanager = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("switchcallmanager");

        dataBinding.setViewModel(mViewModel);
        // A new MainModel is built on each resume. "switchcallmanager" must be numeric, because
        // Integer.parseInt throws otherwise.
        mainModel = new MainModel();
        mainModel.setIsCallManager(Integer.parseInt(swichcallmanager));
        // Starts network-state listening and the view model's timer. onStop stops the timer.
        mViewModel.initNetStateListen();
        mViewModel.startTimer();
        dataBinding.setMianModel(mainModel);
        dataBinding.setLifecycleOwner(this);

        // Hides the call-manager entry and its separators when the switch is "0", and shows them
        // for any other value.
        if ("0".equals(MyApp.getSettingBusiness().readSettingItem("switchcallmanager"))) {
            dataBinding.includeMenu.view1.setVisibility(View.GONE);
            dataBinding.includeMenu.view2.setVisibility(View.GONE);
            dataBinding.includeMenu.llCallManager.setVisibility(View.GONE);
        } else {
            dataBinding.includeMenu.view1.setVisibility(View.VISIBLE);
            dataBinding.includeMenu.view2.setVisibility(View.VISIBLE);
            dataBinding.includeMenu.llCallManager.setVisibility(View.VISIBLE);
        }

        // Outdoor station: the input may hold the indoor digit count plus 3 digits. If parsing
        // fails, maxInputLen and the filters keep their previous values.
        if (devType.equals("OUTDOORSTATION")) {
            /*室内机拨号位数*/
            mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber", "1");
            try {
                maxInputLen = Integer.parseInt(mIndoorCallNum) + 3;
                dataBinding.tvRoomNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLen)});
            } catch (Exception e) {
                LogUtil.i("MainActivity", "error:" + e.getMessage());
            }

            // doorNumber must hold at least three dash-separated integers. For example, "1-2-3"
            // gives ins1*10+ins2 = 12 and a label of the os string followed by "12-3".
            String[] temp = doorNumber.split("-");
            int ins1 = Integer.parseInt(temp[0]);
            int ins2 = Integer.parseInt(temp[1]);
            int ins3 = Integer.parseInt(temp[2]);
            String os03Id = getResources().getString(R.string.os) + (ins1 * 10 + ins2) + "-" + ins3;
            dataBinding.tvDevid.setText(os03Id);
        } else {
            // Other device types read their own indoor digit-count key,
            // "indoorunitcallnumber_out", with a default of "1".
            mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber_out", "1");
            try {
                // Allows the unit digit count plus 1 and the indoor digit count plus 2. For
                // example, unit "1" and indoor "1" give 2+3 = 5 digits.
                int unitLen = Integer.parseInt(mUnitCallNum) + 1;
                int indoorLen = Integer.parseInt(mIndoorCallNum) + 2;
                LogUtil.i("MainActivity", "maxInputLen:" + maxInputLen);
                maxInputLen = unitLen + indoorLen;
                dataBinding.tvRoomNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLen)});
            } catch (Exception e) {
                LogUtil.i("MainActivity", "error:" + e.getMessage());
            }

            // Hidden here first; the name-list block below shows it again when "swichnamelist" is
            // "1".
            dataBinding.includeMenu.llSwitchDial.setVisibility(View.GONE);
            // For this device type doorNumber must be a plain integer. For example, "5" becomes
            // the gs string followed by 5.
            int ins2 = Integer.parseInt(doorNumber);
            String os03Id = getResources().getString(R.string.gs) + ins2;
            dataBinding.tvDevid.setText(os03Id);
        }

        // 切换名单和拨号
        if ("1".equals(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("swichnamelist"))) {
            isNameList = true;
            dataBinding.includeMenu.ivSwitchDial.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_dial));
            dataBinding.includeMenu.llSwitchDial.setVisibility(View.VISIBLE);
            dataBinding.includeMenu.view2.setVisibility(View.VISIBLE);
            dataBinding.flNameList.setVisibility(View.VISIBLE);
            dataBinding.llBottomBar.setVisibility(View.INVISIBLE);
        } else {
            isNameList = false;
            dataBinding.includeMenu.ivSwitchDial.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_namelist));
            dataBinding.includeMenu.llSwitchDial.setVisibility(View.GONE);
            dataBinding.flNameList.setVisibility(View.GONE);
            dataBinding.llBottomBar.setVisibility(View.VISIBLE);
        }

        LogUtil.i("MainActivity", "单元拨号位数:" + mUnitCallNum + "---室内机拨号位数:" + mIndoorCallNum);
        LogUtil.i("MainActivity", "maxInputLen:" + maxInputLen);
    }

    /**
     * Activity 将要不可操作时，不可见时执行
     */
    @Override
    protected void onPause() {
        /* Activity 将要不可操作时，不可见时执行 */
        super.onPause();

        //禁用消息处理
        talkBackPresenter.talkbackEnable(false);

        // Cancels any pending automatic call so it cannot fire while the home screen is hidden.
        ExTimerManage.destoryExTimer("Auto CallOut");

        // Clears the monitor and on-main flags and turns the shared timer switch back on, undoing
        // what onStart and onResume set.
        MyActivityManager.setMonitor(false);
        MyActivityManager.setOnMainActivity(false);
        MyActivityManager.setTimmerSwich(true);
    }

    /**
     * Activity 将要不可见时，依然可访问时执行
     */
    @Override
    protected void onStop() {
        /* Activity 将要不可见时，依然可访问时执行 */
        super.onStop();
        if (wakeLock != null) {
            LogUtil.d(TAG, "release wakeLock....");
            // Balances the acquire in onStart.
            wakeLock.release();
        }

        // Stops the timer that onResume started.
        mViewModel.stopTimer();

    }

    /**
     * Activity 完全不可见时执行
     */
    @Override
    protected void onDestroy() {
        /* Activity 完全不可见时执行 */
        super.onDestroy();
        // Unregisters from EventBus only at destruction, so events still arrive while the activity
        // is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pairs with registerReceiver in initData.
        unregisterReceiver(myReceiver);
        // Stops the timer registered under the name "dootStateTimer".
        ExTimerManage.destoryExTimer("dootStateTimer");
    }


    @Override
    public void onClick(View v) {
        // Every click resets the shared idle countdown to 30 and sets the motion state to 3.
        // Motion detection starts face identification only when that state is 0.
        MyActivityManager.setLeftTime(30);
        MyActivityManager.motion = 3;
        // Any key press ends a running monitor session before the key is handled.
        if (monitorFlag) {
            talkBackPresenter.handUp(true, "HandUp Interrupt");
        }
        switch (v.getId()) {
            case R.id.btn_1:
                // Each digit plays its own key-sound index, 0 to 8 for keys 1 to 9 and 15 for key
                // 0, and then appends the digit.
                MediaBusiness.playKeySound(0);
                inputToTextView("1");
                break;
            case R.id.btn_2:
                MediaBusiness.playKeySound(1);
                inputToTextView("2");
                break;
            case R.id.btn_3:
                MediaBusiness.playKeySound(2);
                inputToTextView("3");
                break;
            case R.id.btn_4:
                MediaBusiness.playKeySound(3);
                inputToTextView("4");
                break;
            case R.id.btn_5:
                MediaBusiness.playKeySound(4);
                inputToTextView("5");
                break;
            case R.id.btn_6:
                MediaBusiness.playKeySound(5);
                inputToTextView("6");
                break;
            case R.id.btn_7:
                MediaBusiness.playKeySound(6);
                inputToTextView("7");
                break;
            case R.id.btn_8:
                MediaBusiness.playKeySound(7);
                inputToTextView("8");
                break;
            case R.id.btn_9:
                MediaBusiness.playKeySound(8);
                inputToTextView("9");
                break;
            case R.id.btn_0:
                MediaBusiness.playKeySound(15);
                inputToTextView("0");
                break;
            // Toggles between the name list and the keypad bar, using the same visibility pairs as
            // onResume.
            case R.id.ll_switch_dial:
            case R.id.iv_switch_dial:
                MediaBusiness.playKeySound(14);
                if (isNameList) {
                    isNameList = false;
                    dataBinding.flNameList.setVisibility(View.GONE);
                    dataBinding.includeMenu.ivSwitchDial.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_namelist));
                    dataBinding.llBottomBar.setVisibility(View.VISIBLE);
                } else {
                    isNameList = true;
                    dataBinding.flNameList.setVisibility(View.VISIBLE);
                    dataBinding.includeMenu.ivSwitchDial.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_dial));
                    dataBinding.llBottomBar.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.iv_call_manager:
            case R.id.ll_call_manager:
                //呼叫管理中心
                MediaBusiness.playKeySound(14);
                // If "MANAGERCENTER" starts with "GUARDUNIT", it goes straight to the presenter
                // without callOut's numeric checks. Any other value is treated as a numeric
                // address, gets "-1" appended and is validated by callOut.
                String DEST = SettingBusiness.getInstance(MyApp.getContext()).readSettingItem("MANAGERCENTER");
                if (DEST.startsWith("GUARDUNIT")) {
                    talkBackPresenter.callOut(DEST);
                } else {
                    callOut(DEST + "-1");
                }
                break;
            case R.id.ll_unlock:
            case R.id.iv_unlock:
                MediaBusiness.playKeySound(13);
                // Indexes 0, 1 and 2 of the unlock-mode array map to the face, public-password and
                // user-password switches. A mode is hidden when its switch reads "0", and array
                // entries past index 2 are not added.
                String[] unlock_modes = getResources().getStringArray(R.array.unlock_mode);
                boolean isFirstShowFaceActivity = false;
                //判断按钮是否隐藏
                List<SetBaseHideBean> list = new ArrayList<>();
                for (int i = 0; i < unlock_modes.length; i++) {
                    switch (i) {
                        case 0:
                            // isFirstShowFaceActivity ends up true when the face switch is "0",
                            // meaning face unlock is hidden.
                            isFirstShowFaceActivity = "0".equals(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("faceswich"));
                            list.add(new SetBaseHideBean(isFirstShowFaceActivity, unlock_modes[i]));
                            break;
                        case 1:
                            String swichpsd = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("publicpwswich");
                            list.add(new SetBaseHideBean("0".equals(swichpsd), unlock_modes[i]));
                            break;
                        case 2:
                            swichpsd = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("userpwswich");
                            list.add(new SetBaseHideBean("0".equals(swichpsd), unlock_modes[i]));
                            break;
                        default:
                            break;
                    }
                }
                // Removes hidden entries in place; i-- re-examines the element that shifted into
                // the freed slot.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isHide()) {
                        list.remove(i);
                        i--;
                    }
                }

                // If face is hidden but a password mode remains, UnLockModeActivity opens;
                // otherwise face identification starts directly. For example, face "1" with both
                // password switches "0" starts face identification. All three at "0" shows the
                // function_switch message for 3000 ms.
                if (list.size() > 0){
                    if (isFirstShowFaceActivity){
                        startActivity(UnLockModeActivity.class);
                    }else{
                        perFormFaceIdentity();
                    }
                }else{
                    showDialog( getString(R.string.function_switch), 3000);
                }
                break;
            // Hidden multi-tap gesture: taps less than 500 ms apart raise clickCount, and a slower
            // tap resets it to 0. The check runs before the current tap is counted. Trace: taps
            // one to four leave the counts 0, 1, 2, 3, so the fifth quick tap opens
            // FaceManageEntranceActivity. Later quick taps raise the count past 3 and do not open
            // it again.
            case R.id.ll_top_bar:
            case R.id.iv_logo:
                Log.d(TAG, "onClick: clickCount " + clickCount);
                if (clickCount == 3) {
                    startActivity(FaceManageEntranceActivity.class);
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mPreClick < 500) {
                    clickCount++;
                    Log.d(TAG, "onClick: clickCount ++ ");
                } else {
                    clickCount = 0;
                    Log.d(TAG, "onClick: clickCount clear ");
                }
                mPreClick = currentTimeMillis;
                break;
            case R.id.btn_delete:
                // Removes the digit before the cursor; see deleteFromTextView.
                MediaBusiness.playKeySound(10);
                deleteFromTextView();
                break;
            case R.id.btn_ok:
                // Turns the typed digits into an address and dials; see confirmCallout.
                MediaBusiness.playKeySound(15);
                confirmCallout();
                break;
            default:
                // Any click id not listed above is treated as a programming error and crashes the
                // click.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }


    /**
     * Face identification counts as enabled only when "faceswich" is exactly "1". Motion detection
     * uses this check.
     */
    private boolean faceEnable() {
        String faceswich = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("faceswich");
        return "1".equals(faceswich);
    }

    /**
     * Counts consecutive quick taps on the logo or top bar for the gesture in onClick.
     */
    private int clickCount = 0;

    /**
     * Builds the destination address from the typed digits and dials it through callOut, or posts
     * handler message 0 when the input fits no pattern. Every address ends in "-1". The pending
     * automatic call is cancelled first, so only this explicit dial proceeds.
     */
    private void confirmCallout() {
        //停止定时器
        ExTimerManage.destoryExTimer("Auto CallOut");
        // Outdoor station: empty input is rejected. When the indoor digit count is "0", numbers
        // above 999 are rejected, or, if the input does not parse, inputs longer than 3
        // characters.
        if (devType.equals("OUTDOORSTATION")) {
            if (dataBinding.tvRoomNumber.length() < 1) {
                handler.sendEmptyMessage(0);
                return;
            }
            String roomNumber = dataBinding.tvRoomNumber.getText().toString();
            if ("0".equals(SharedPreferencesTool.getString("indoorunitcallnumber", "1"))) {
                try {
                    if (Integer.parseInt(roomNumber) > 999) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {
                    if (roomNumber.length() > 3) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                }
            }
            // The first two parts of this device's doorNumber are kept and the typed room is
            // inserted. For example, doorNumber "1-2-3" and input "0101" dial "1-2-0101-1".
            String doorNumber = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
            String[] temp = doorNumber.split("-");
            doorNumber = temp[0] + "-" + temp[1] + "-" + roomNumber + "-" + "1";
            callOut(doorNumber);
        } else {
            // Other device types: the address layout depends on the input length and on the unit
            // and indoor digit-count settings.
            String roomNumber = dataBinding.tvRoomNumber.getText().toString();
            String doorNumber = "";
            if (dataBinding.tvRoomNumber.length() == 0) {
                handler.sendEmptyMessage(0);
            } else {
                LogUtil.i("MAIN_INPUT", "unit:" + mUnitCallNum + "--->indoor:" + mIndoorCallNum);
                // One to three digits are zero-padded to four and placed in unit 0 of building 00.
                // For example, "12" dials "00-0-0012-1".
                if (dataBinding.tvRoomNumber.length() <= 3) {
                    doorNumber = "0-0-0" + roomNumber + "-" + "1";
                    if (dataBinding.tvRoomNumber.length() == 1) {
                        doorNumber = "00-0-000" + roomNumber + "-" + "1";
                    } else if (dataBinding.tvRoomNumber.length() == 2) {
                        doorNumber = "00-0-00" + roomNumber + "-" + "1";
                    } else if (dataBinding.tvRoomNumber.length() == 3) {
                        doorNumber = "00-0-0" + roomNumber + "-" + "1";
                    }
                    callOut(doorNumber);
                } else if (dataBinding.tvRoomNumber.length() == 4) {
                    // 1-1-3-3
                    if (mIndoorCallNum.equals("1")) {
                        String unitNum = roomNumber.substring(0, 1);
                        String left = roomNumber.substring(1, 4);
                        doorNumber = "00-" + unitNum + "-" + "0" + left + "-" + "1";
                        callOut(doorNumber);
                    } else {
                        if (roomNumber.startsWith("0")) {
                            doorNumber = "00-0-" + roomNumber + "-" + "1";
                            callOut(doorNumber);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                } else if (dataBinding.tvRoomNumber.length() == 5) {
                    // 1-1-3-3
                    if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("1")) {
                        String gjjm = roomNumber.substring(0, 1);
                        String dy = roomNumber.substring(1, 2);
                        String room = roomNumber.substring(2, 5);
                        callOut("0" + gjjm + "-" + dy + "-" + "0" + room + "-" + "1");
                    } else if (mUnitCallNum.equals("0") && mIndoorCallNum.equals("2")) {
                        // Parsing drops leading zeros, so the number of significant digits picks
                        // the layout. "12345" dials "00-1-2345-1", "00123" falls back to
                        // "00-0-0123-1", and four significant digits such as "01234" are rejected.
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left = roomNumber.substring(1, 5);
                            callOut("00-" + unitNum + "-" + left + "-" + "1");
                        } else if (numStr.length() == 3) {
                            callOut("00-0-0" + numStr + "-" + "1");
                        } else if (numStr.length() == 2) {
                            callOut("00-0-00" + numStr + "-" + "1");
                        } else if (numStr.length() == 1) {
                            callOut("00-0-000" + numStr + "-" + "1");
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left = roomNumber.substring(1, 5);
                            callOut("00-" + unitNum + "-" + left + "-" + "1");
                        } else if (numStr.length() == 3) {
                            callOut("00-0-0" + numStr + "-" + "1");
                        } else if (numStr.length() == 2) {
                            callOut("00-0-00" + numStr + "-" + "1");
                        } else if (numStr.length() == 1) {
                            callOut("00-0-000" + numStr + "-" + "1");
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                        String gjjm = roomNumber.substring(0, 1);
                        String dy = roomNumber.substring(1, 2);
                        String room = roomNumber.substring(2, 5);
                        callOut("0" + gjjm + "-" + dy + "-" + "0" + room + "-" + "1");
                    } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("2")) {
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left = roomNumber.substring(1, 5);
                            callOut("00-" + unitNum + "-" + left + "-" + "1");
                        } else if (numStr.length() == 3) {
                            callOut("00-0-0" + numStr + "-" + "1");
                        } else if (numStr.length() == 2) {
                            callOut("00-0-00" + numStr + "-" + "1");
                        } else if (numStr.length() == 1) {
                            callOut("00-0-000" + numStr + "-" + "1");
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        // Unit and indoor combinations not listed above place no call from
                        // confirmCallout.
                        autoCallOut("", false);
                    }
                } else if (dataBinding.tvRoomNumber.length() == 6) {
                    // 2-1-3-3
                    if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                        String gjjm = roomNumber.substring(0, 2);
                        String dy = roomNumber.substring(2, 3);
                        String room = roomNumber.substring(3, 6);
                        callOut(gjjm + "-" + dy + "-" + "0" + room + "-" + "1");
                    } else {
                        // Otherwise, five or more significant digits split as unit, next digit and
                        // last four. For example, "123456" dials "01-2-3456-1" and "012345" dials
                        // "00-1-2345-1". Exactly four significant digits are rejected.
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() >= 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left1 = roomNumber.substring(1, 2);
                            String left2 = roomNumber.substring(2, 6);
                            callOut("0" + unitNum + "-" + left1 + "-" + left2 + "-" + "1");
                        } else if (numStr.length() == 3) {
                            callOut("00-0-0" + numStr + "-" + "1");
                        } else if (numStr.length() == 2) {
                            callOut("00-0-00" + numStr + "-" + "1");
                        } else if (numStr.length() == 1) {
                            callOut("00-0-000" + numStr + "-" + "1");
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    // Seven or more digits: two building digits, one unit digit and four room
                    // digits. For example, "1234567" dials "12-3-4567-1". Digits beyond the
                    // seventh are not used.
                    doorNumber = roomNumber.substring(0, 2) + "-" + roomNumber.substring(2, 3) + "-" + roomNumber.substring(3, 7) + "-" + "1";

                    callOut(doorNumber);
                }
            }
        }
    }

    /**
     * Cancels the pending automatic call, because the input it was built from is changing.
     */
    private void deleteFromTextView() {
        //停止定时器
        ExTimerManage.destoryExTimer("Auto CallOut");
        if (dataBinding.tvRoomNumber.length() > 0) {
            // Deletes the one character just before the selection start. The length guard skips
            // the call when the field is empty.
            dataBinding.tvRoomNumber.getText().delete(dataBinding.tvRoomNumber.getSelectionStart() - 1, dataBinding.tvRoomNumber.getSelectionStart());
        }
    }

    /**
     * Appends one digit unless maxInputLen is reached, then cancels any pending automatic call.
     * For other device types it then rebuilds a candidate address from the new input and passes it
     * to autoCallOut. NumberFormatException and NullPointerException are printed and swallowed, so
     * bad settings or input do not crash the key press.
     */
    protected void inputToTextView(String input) {
        try {
            LogUtil.i("MainActivity", "unit:" + mUnitCallNum + "--->indoor:" + mIndoorCallNum);
            if (devType.equals("OUTDOORSTATION")) {
                if (dataBinding.tvRoomNumber.length() < maxInputLen) {
                    dataBinding.tvRoomNumber.append(input);
                }
                ExTimerManage.destoryExTimer("Auto CallOut");
                if (dataBinding.tvRoomNumber.length() == 4 || (dataBinding.tvRoomNumber.length() == 3 && SharedPreferencesTool.getString("indoorunitcallnumber", "1").equals("0"))) {
                    String doorNumber = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
                    String[] temp = doorNumber.split("-");
                }

            } else {
                if (dataBinding.tvRoomNumber.length() < maxInputLen) {
                    dataBinding.tvRoomNumber.append(input);
                }
                String doorNumber = "";
                String roomNumber = dataBinding.tvRoomNumber.getText().toString();
                ExTimerManage.destoryExTimer("Auto CallOut");
                // One to three digits produce the same zero-padded unit-0 address that
                // confirmCallout dials.
                if (dataBinding.tvRoomNumber.length() <= 3) {
                    doorNumber = "0-0-0" + roomNumber + "-" + "1";
                    if (dataBinding.tvRoomNumber.length() == 1) {
                        doorNumber = "00-0-000" + roomNumber + "-" + "1";
                    } else if (dataBinding.tvRoomNumber.length() == 2) {
                        doorNumber = "00-0-00" + roomNumber + "-" + "1";
                    } else if (dataBinding.tvRoomNumber.length() == 3) {
                        doorNumber = "00-0-0" + roomNumber + "-" + "1";
                    }
                    autoCallOut(doorNumber, true);
                } else if (dataBinding.tvRoomNumber.length() == 4) {
                    // 1-1-3-3
                    if (mIndoorCallNum.equals("1")) {
                        String unitNum = roomNumber.substring(0, 1);
                        String left = roomNumber.substring(1, 4);
                        doorNumber = "00-" + unitNum + "-" + "0" + left + "-" + "1";
                        if (!mUnitCallNum.equals("0")) {
                            autoCallOut(doorNumber, true);
                        }
                    } else {
                        if (roomNumber.startsWith("0")) {
                            doorNumber = "00-0-" + roomNumber + "-" + "1";
                            autoCallOut(doorNumber, true);
                        } else {
                            autoCallOut("", true);
                        }
                    }
                } else if (dataBinding.tvRoomNumber.length() == 5) {
                    // 1-1-3-3
                    if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("1")) {
                        String gjjm = roomNumber.substring(0, 1);
                        String dy = roomNumber.substring(1, 2);
                        String room = roomNumber.substring(2, 5);
                    } else if (mUnitCallNum.equals("0") && mIndoorCallNum.equals("2")) {
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left = roomNumber.substring(1, 5);
                        } else if (numStr.length() > 3) {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                        String gjjm = roomNumber.substring(0, 1);
                        String dy = roomNumber.substring(1, 2);
                        String room = roomNumber.substring(2, 5);
                        autoCallOut("0" + gjjm + "-" + dy + "-" + "0" + room + "-" + "1", true);
                    } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                        // With three or fewer significant digits, the last four typed digits are
                        // used as the room. For example, "00123" parses to 123 and yields
                        // "00-0-0123-1". Four significant digits pass an empty candidate.
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left = roomNumber.substring(1, 5);
                            autoCallOut("00-" + unitNum + "-" + left + "-" + "1", true);
                        } else if (numStr.length() <= 3) {
                            autoCallOut("00-0-" + roomNumber.substring(1, 5) + "-" + "1", true);
                        } else {
                            autoCallOut("", false);
                        }
                    } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("2")) {
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 5) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left = roomNumber.substring(1, 5);
                            autoCallOut("00-" + unitNum + "-" + left + "-" + "1", true);
                        } else if (numStr.length() <= 3) {
                            autoCallOut("00-0-" + roomNumber.substring(1, 5) + "-" + "1", true);
                        } else {
                            autoCallOut("", false);
                        }
                    } else {
                        autoCallOut("", false);
                    }
                } else if (dataBinding.tvRoomNumber.length() == 6) {
                    // 2-1-3-3
                    if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                        String gjjm = roomNumber.substring(0, 2);
                        String dy = roomNumber.substring(2, 3);
                        String room = roomNumber.substring(3, 6);
                    } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 6) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left1 = roomNumber.substring(1, 2);
                            String left2 = roomNumber.substring(2, 6);
                        } else if (numStr.length() == 5) {
                            String left1 = roomNumber.substring(1, 2);
                            String left2 = roomNumber.substring(2, 6);
                        } else if (numStr.length() != 3 && numStr.length() != 2 && numStr.length() != 1) {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("2")) {
                        // Unit "2" with indoor "2": "123456" yields "01-2-3456-1", "012345" yields
                        // "00-1-2345-1", and 3 or fewer significant digits are zero-padded into
                        // unit 0. Other combinations post the error message.
                        int num = Integer.parseInt(roomNumber);
                        String numStr = "" + num;
                        if (numStr.length() == 6) {
                            String unitNum = roomNumber.substring(0, 1);
                            String left1 = roomNumber.substring(1, 2);
                            String left2 = roomNumber.substring(2, 6);
                            autoCallOut("0" + unitNum + "-" + left1 + "-" + left2 + "-" + "1", true);
                        } else if (numStr.length() == 5) {
                            String left1 = roomNumber.substring(1, 2);
                            String left2 = roomNumber.substring(2, 6);
                            autoCallOut("00-" + left1 + "-" + left2 + "-" + "1", true);
                        } else if (numStr.length() == 3) {
                            autoCallOut("00-0-0" + numStr + "-" + "1", true);
                        } else if (numStr.length() == 2) {
                            autoCallOut("00-0-00" + numStr + "-" + "1", true);
                        } else if (numStr.length() == 1) {
                            autoCallOut("00-0-000" + numStr + "-" + "1", true);
                        } else {
                            autoCallOut("", false);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // Seven digits are split as 2, 1 and 4. An input such as "0001234" (building
                    // 00, unit 0, room 1234 above 999) posts the error message.
                    String unitNum = roomNumber.substring(0, 2);
                    String left1 = roomNumber.substring(2, 3);
                    String left2 = roomNumber.substring(3, 7);
                    int ins3 = Integer.parseInt(left2);
                    if ("00".equals(unitNum) && "0".equals(left1) && ins3 > 999) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the candidate address built while digits are typed, with isKeyIn true for keypad
     * input. Callers pass an empty string when the input forms no address.
     */
    private void autoCallOut(String doorNumber, boolean isKeyIn) {

    }


    /**
     * The listener is set before the writable database is opened, so any update reported during
     * opening reaches callbackUpdateResult.
     */
    private void checkNeedUpdateDatabase() {
        SQLiteHelper.getInstance(MyApp.getAppContext()).setDatabaseUpdateListener(this);
        SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
    }

    /**
     * 检测到刷卡：加密卡则查询本地保存的卡信息，标记后上报卡注册信息；
     * 未加密卡则通知UI更新
     */
    @Override
    public void Event(MCUCardBean event) {
        // Base handling runs only while the home screen is marked as main. The registration path
        // below runs whatever that flag is.
        LogUtil.v(TAG, "MCUCardBean" + MyActivityManager.mIsMain + "Type" + event.getType());
        if (MyActivityManager.mIsMain) {
            super.Event(event);
        }
        //门禁卡注册，
        if (event.getType() == 3) {//刷卡注册
            LogUtil.v(TAG, "加密");
            if (event.getIsEncrypt() == 1) {
                // The card-number bytes become a decimal string left-padded to 10 digits, matching
                // the key used for saved cards. For example, 12345 becomes "0000012345".
                String ins1 = "" + ChangNumUtils.bytes2Long(event.getCardNumber());
                if (ins1.length() < 10) {
                    for (int i = ins1.length(); i < 10; i++) {
                        ins1 = "0" + ins1;
                    }
                }
                // Unknown cards end here with nothing reported. A known card is flagged with ref
                // "1" and saved again before the report.
                CardInfoBean card_bean = CardManager.quaryCardIsSaveBean(ins1);
                if (card_bean != null) {
                    card_bean.setRef("1");
                    CardManager.editCardMessage(card_bean);

                    String auth = card_bean.getAuth();
                    // Empty auth or auth starting with "0" sends 5 bytes: the 4 card bytes and a
                    // trailing 1, with flag 0. Otherwise 14 bytes are sent: the 4 card bytes, 9
                    // bytes from my_atoi(auth) and a trailing 1, with flag 1.
                    if (auth.length() == 0 || auth.substring(0, 1).equals("0")) {
                        byte[] data = new byte[5];
                        data[4] = (byte) 1;
                        System.arraycopy(event.getCardNumber(), 0, data, 0, 4);
                        GVS_Protocol.cardRegisterReported((byte) card_bean.getType(), (byte) 0, data);
                    } else {
                        byte[] data = new byte[14];
                        System.arraycopy(event.getCardNumber(), 0, data, 0, 4);
                        System.arraycopy(ChangNumUtils.my_atoi(auth), 0, data, 4, 9);
                        data[13] = 1;
                        GVS_Protocol.cardRegisterReported((byte) card_bean.getType(), (byte) 1, data);
                    }
                }
            } else {//未加密刷卡，上一层发消息给UI更新
                CardManager.postCardUiEvent(UiEventDefine.UI_EVENT_CARD, UiEventDefine.UI_ECP_CARD_FAIL);
            }
        }
    }

    /**
     * 处理门禁卡的开锁事件
     */
    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Eventcard(EntranceGuardEvent event) {
        // Runs on an EventBus background thread. If the message has no "CARD_UNLOCK" key,
        // JSONException is printed and feeState is left unchanged.
        JSONObject json = event.getMessage();
        try {
            byte[] card = (byte[]) json.get("CARD_UNLOCK");
            /**
             * 进行消息过滤，状态转换
             */
            if (card != null) {
                // Maps the card-unlock reply state to feeState: 5 gives 1, 4 gives 2, and any
                // other state gives 0.
                int state = CardManager.unlockByCardPCReplay(card);
                if (state == 5) {
                    feeState = 1;
                } else if (state == 4) {
                    feeState = 2;
                } else {
                    feeState = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Eventface(McuFrameDataBean event) {
        // Runs on a background thread and only while the home screen is main. Operation code 1
        // resets the idle countdown to 30 every time.
        if (MyActivityManager.mIsMain) {
            if (event.getOperationCode() == 1) {//移动侦测
                MyActivityManager.setLeftTime(30);
                // Identification starts only when the motion state is 0, motion detection is "1"
                // and faceEnable is true. Setting the state to 3 afterwards makes later frames
                // skip this block until something resets the state to 0.
                if (MyActivityManager.motion == 0 && SettingBusiness.getInstance(this).readSettingItem("motiondetection").equals("1") && faceEnable()) {
                    //视频通话中断
                    if (monitorFlag) {
                        talkBackPresenter.handUp(true, "HandUp Interrupt");
                    }
                    LogUtil.i(TAG, "video flag :" + monitorFlag);

                    LogUtil.v("MotionControl-getOperationCode", "移动侦测");
                    //禁用消息处理
                    talkBackPresenter.talkbackEnable(false);
                    perFormFaceIdentity();
                    MyActivityManager.motion = 3;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNameListData(EventBean event) {
        // Runs on the main thread, which is where the fragment replacement in changeFragment has
        // to be committed.
        if (event.getEvent().equals("FTP_UPDATE_NAME_LIST")) {
            //数据更新成功
            changeFragment();
        }
    }

    /**
     * Validates a dash address and starts the call. Every part except the last must parse as an
     * integer, or parseInt throws. This is why GUARDUNIT destinations never come here.
     */
    private void callOut(String DEST) {
        LogUtil.d(TAG, "Call:" + DEST);
        String[] addr = DEST.split("-");
        boolean result = true;
        // result stays true only when every part before the last is zero. For example,
        // "00-0-0000-1" is treated as an empty address and the error message is shown.
        for (int i = 0; i < addr.length - 1; i++) {
            if (Integer.parseInt(addr[i]) != 0) {
                result = false;
                break;
            }
        }
        //判断呼叫的是否为空地址，是的话弹出文本提示，无法拨号
        byte[] addrs = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, DEST);
        // The address is rejected when it has no IP mapping or when it is all zeros. Both cases
        // post handler message 0, which clears the input.
        if (ConvertIP.change_IDToIP(addrs) == null || result == true) {
            handler.sendEmptyMessage(0);
        } else {
            // Accepted addresses are converted back to a typed string. CallingActivity is started
            // with a CALL_OUT TalkBackEvent, and then the presenter places the call to the same
            // dest.
            String dest = GVS_Protocol.addrToStrWithType(addrs);
            //打开CallingActivity

            JSONObject obj = new JSONObject();
            try {
                obj.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
                obj.put("EVENT_TYPE", "CALL_OUT");
                obj.put("DEST", dest);

                TalkBackEvent mTalkBackEvent = new TalkBackEvent(obj);
                Intent intent = new Intent(MainActivity.this, CallingActivity.class);
                intent.putExtra(com.rensanex.general.utils.Constants.CALLROOMNUM, mTalkBackEvent);
                intent.putExtra("TYPE", "CallOut");
                MainActivity.this.startActivity(intent);
                talkBackPresenter.callOut(dest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void perFormFaceIdentity() {
        // Reads "faceswich" from shared preferences rather than SettingBusiness. "1" runs full
        // identification and any other value only detection; both report to mIFaceCallBack.
        if (SharedPreferencesTool.getString("faceswich", "0").equals("1")) {
            FaceServer.getInstance().identifyFace(mIFaceCallBack);
        } else {
            FaceServer.getInstance().faceDetect(mIFaceCallBack);
        }
    }

    @Override
    public void showMonitorPage(String state, TalkBackEvent baseEvent) {
        // Records a running monitor session so key presses and motion detection can hang it up.
        monitorFlag = true;
        MyActivityManager.setMonitor(true);
    }

    @Override
    public void showRingPage(String state, TalkBackEvent baseEvent) {


    }

    @Override
    public void showCallOutPage(String state, TalkBackEvent baseEvent) {

        try {
            LogUtil.i(TAG, "MainActivity showCallOutPage 打开呼出界面...");
            // Opens CallingActivity in CallOut mode with the presenter's event and no transition.
            // Any failure is printed and ignored.
            Intent intent = new Intent(this, CallingActivity.class);
            intent.putExtra(com.rensanex.general.utils.Constants.CALLROOMNUM, baseEvent);
            intent.putExtra("TYPE", "CallOut");
            this.startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showTalkPage(String state, TalkBackEvent baseEvent) {

        try {
            // Same as showCallOutPage, but in Talking mode.
            Intent intent = new Intent(this, CallingActivity.class);
            intent.putExtra(com.rensanex.general.utils.Constants.CALLROOMNUM, baseEvent);
            intent.putExtra("TYPE", "Talking");
            this.startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHandupPage(String state, TalkBackEvent baseEvent) {

        // Clears the monitor state set by showMonitorPage.
        monitorFlag = false;
        MyActivityManager.setMonitor(false);
    }

    @Override
    public void showSuspendPage(String state, TalkBackEvent baseEvent) {
    }

    @Override
    public void showUnlockPage(String state, TalkBackEvent baseEvent) {
        try {
            // DEST is expected as "PREFIX:room". The door-open message is shown first, and a DEST
            // without a colon returns with nothing unlocked.
            String DEST = baseEvent.getMessage().getString("DEST");
            showDialog(getResources().getString(R.string.door_open), true, 1000, null);
            LogUtil.d(TAG, "开锁" + DEST);

            String[] addr = DEST.split(":");
            if (addr.length < 2) {
                return;
            }
            UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
            unlockInfoBean.setIsOpen((byte) 1);
            // IS takes its lock number from "LOCK_NUM", while GUARD and GUARDUNIT use lock 0. For
            // example, "GUARD:12" unlocks room "12" on lock 0.
            if (addr[0].equals("IS")) {
                unlockInfoBean.setSourceAddr(DEST);
                unlockInfoBean.setRoomNumber(addr[1]);
                unlockInfoBean.setLockNo((byte) baseEvent.getMessage().getInt("LOCK_NUM"));
                unlockInfoBean.setType((byte) -124);
                UnlockBusiness.getInstance().unlock((byte) -124, unlockInfoBean);
            } else if (addr[0].equals("GUARD") || addr[0].equals("GUARDUNIT")) {
                unlockInfoBean.setSourceAddr(DEST);
                unlockInfoBean.setRoomNumber(addr[1]);
                unlockInfoBean.setLockNo((byte) 0);
                unlockInfoBean.setType((byte) -124);
                UnlockBusiness.getInstance().unlock((byte) -124, unlockInfoBean);
            } else if (addr[0].equals("APP")) {
                // APP sources take the room from "ROOMNUMBER" and add "-1". Unknown prefixes only
                // show the message, and a missing JSON key is printed and ignored.
                String appRoomNumber = baseEvent.getMessage().getString("ROOMNUMBER");
                unlockInfoBean.setSourceAddr(DEST);
                unlockInfoBean.setRoomNumber(appRoomNumber + "-1");
                unlockInfoBean.setLockNo((byte) 0);
                unlockInfoBean.setType((byte) -118);
                UnlockBusiness.getInstance().unlock((byte) -118, unlockInfoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showCallTransferPage(String state, TalkBackEvent baseEvent) {
    }

    @Override
    public void showCallTurnPage(String state, TalkBackEvent baseEvent) {

    }

    @Override
    public void showCountDown(String state, TalkBackEvent baseEvent) {

    }

    /**
     * 数据库更新结果回调：开始时显示进度框，完成后提示并重启应用
     *
     * @param result 1 开始更新，2 更新完成
     */
    @Override
    public void callbackUpdateResult(final int result) {
        // Posted to the UI thread because it touches dialogs. 1 shows the progress dialog and 2
        // shows the finished message. Any other value is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 1) {
                    updateDialog.show();
                } else if (result == 2) {
                    showDialog(getString(R.string.database_updated), 2000);
                    // After 2000 ms, on the Timer's own thread, the app force-stops its own
                    // package through a root shell, so it starts fresh on the updated database.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "REBOOT。。。");
                            execute("am force-stop com.rensanex.h.os06");
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * 执行shell命令
     *
     * @param command 命令（机器需要先获取root权限）
     * @return 0 为成功， 其它为错误
     */
    private int execute(String command) {
        DataOutputStream outputStream = null;
        try {
            /* 获取root权限 */
            Process process = Runtime.getRuntime().exec("su");
            outputStream = new DataOutputStream(process.getOutputStream());

            /* 执行命令 */
            outputStream.writeBytes(command + "\n");
            outputStream.flush();

            outputStream.writeBytes("exit\n"); /* 关闭 */
            outputStream.flush();
            process.waitFor();
            return process.exitValue(); /* 返回值 */
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity returning result code 3 dials the room in its "room" extra with "-1"
        // appended, whatever the request code.
        if (resultCode == 3) {
            callOut(data.getStringExtra("room") + "-1");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
