/*
 * Shows a live camera preview for face-based door unlocking and reacts to recognition outcomes.
 * FacePresenter feeds frames to showVideo and detection boxes to detectionUpdate. Recognition
 * outcomes arrive as EventBus EventBean events, which faceEvent handles on the main thread: it
 * shows a success, failure or unregistered prompt through showIdentifyResultView and, on success,
 * looks up the user on a background thread and asks UnlockBusiness to unlock. Every result path
 * first reads the "faceswich" preference and does nothing while it is "0". EventBus registration
 * happens in onStart and onResume; onPause unregisters, detaches the presenter and stops
 * FaceServer.
 */
package com.rensanex.h.os06.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FacePresenter;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.face_recognition.view.IFaceView;
import com.rensanex.general.toolutil.ImageUtil;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.general.userinfo.UserInfoManage;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.bean.SetBaseHideBean;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;
import com.rensanex.h.os06.view.FaceDetectView;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 人脸识别开锁
 */
public class FaceUnlockActivity extends BaseActivity implements ITalkbackView,IFaceView {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = FaceUnlockActivity.class.getSimpleName();

    private LinearLayout mEnrollButton;
    private LinearLayout mBackButton;
    private LinearLayout mFaceManageButton;
    /**
     * Overlay that draws the rectangle of the first detected face.
     */
    private FaceDetectView faceDetectView;
    private FaceGLSurfaceView glSurfaceView;
    /**
     * Shared FacePresenter singleton; this activity sets itself as its view in initView, initData
     * and onResume, because onPause detaches it.
     */
    private FacePresenter facePresenter;
    private String mSelfRegister;
    /**
     * Built in initData and passed to the success and failure dialogs, so closing either one
     * finishes every activity tracked by MyActivityManager.
     */
    private CustomDialog.DialogDismissCallback mDialogDismissCallback;  //提示框窗口消失回调
    /**
     * Face id from the latest success event; it is set before showIdentifyResultView(1) runs so
     * the dialog can load that face's stored image.
     */
    private String mFaceId;
    /**
     * The R.id.view1 view, shown and hidden together with mFaceManageButton in initData.
     */
    private View view;

    /**
     * Binds the buttons and overlays, attaches to the face presenter, picks the notice text and
     * registers with the talkback presenter.
     */
    @Override
    protected void initView() {
        super.initView();

        mBackButton = findViewById(R.id.btn_register_back_identify);
        mEnrollButton = findViewById(R.id.btn_reconigtion_enroll_identify);
        mFaceManageButton = findViewById(R.id.btn_face_manage_identify);
        view = findViewById(R.id.view1);
        faceDetectView = findViewById(R.id.face);

        mBackButton.setOnClickListener(this);
        mEnrollButton.setOnClickListener(this);
        mFaceManageButton.setOnClickListener(this);

        glSurfaceView = findViewById(R.id.videoPreView_identify);
        facePresenter = FacePresenter.getInstance();
        facePresenter.setFaceView(this);
        mFaceManageButton.setOnClickListener(this);

        //读取业务数据
        TextView tv = findViewById(R.id.face_notice);
        mSelfRegister = SettingBusiness.getInstance(this).readSettingItem("SELFREGISTER");
        // The "livingdetection" preference is stored as a string and parsed as an int, so a
        // non-numeric value throws NumberFormatException. The default "2" means a missing key also
        // shows the live-detection notice; any value above 0 does.
        if (Integer.parseInt(SharedPreferencesTool.getString("livingdetection", "2")) > 0) {
            tv.setText((getResources().getString(R.string.face_center_live)));

        }

        // The talkback view is set before handUp is called, so this activity is the registered
        // talkback view at the time of the call.
        TalkBackPresenter.getInstance().setTalkbackView(this);
        TalkBackPresenter.getInstance().handUp();

    }

    /**
     * Decides whether the face-manage button is shown, based on which unlock modes are enabled.
     */
    @Override
    protected void initData() {
        glSurfaceView = findViewById(R.id.videoPreView_identify);
        facePresenter = FacePresenter.getInstance();
        facePresenter.setFaceView(this);


        //提示框消失后关闭所有界面
        mDialogDismissCallback = new CustomDialog.DialogDismissCallback() {
            @Override
            public void dismissDeal(int resultCode) {
                MyActivityManager.finishAll();
            }
        };
        //动态设置界面
        boolean isFaceHide=false;
        // Only indexes 0 (face), 1 (public password) and 2 (user password) of R.array.unlock_mode
        // are mapped; any further entries match no case and are never added.
        String[] modes = getResources().getStringArray(R.array.unlock_mode);
        List<SetBaseHideBean> selfList = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            switch (i) {
                case 0:
                    String faceSwitch = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("faceswich");
                    // A mode counts as hidden only when its setting is exactly "0"; null or any
                    // other value counts as enabled.
                    isFaceHide=  "0".equals(faceSwitch);

                    selfList.add(new SetBaseHideBean(isFaceHide, modes[i]));

                    break;
                case 1:
                    String publicPassword = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("publicpwswich");
                    selfList.add(new SetBaseHideBean("0".equals(publicPassword), modes[i]));
                    break;
                case 2:
                    String privatePassword = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("userpwswich");
                    selfList.add(new SetBaseHideBean("0".equals(privatePassword), modes[i]));
                    break;

            }

        }
        // Removes hidden modes in place. The i-- undoes the index shift after remove(i): for
        // [hidden, hidden, shown], index 0 is removed twice, leaving [shown].
        for(int i = 0; i < selfList.size(); i++)
        {
            if(selfList.get(i).isHide())
            {
                selfList.remove(i);
                i--;
            }
        }
        // With exactly one enabled mode: if face is enabled, that single mode is face and the
        // button leading to UnLockModeActivity is hidden; otherwise the single mode is a password
        // mode and the button is shown. With zero or several modes the layout's visibility is
        // kept.
        if(selfList.size()==1)
        {
            if(!isFaceHide)
            {
                mFaceManageButton.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
            else
            {
                mFaceManageButton.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_face_unlock;
    }

    /**
     * Re-attaches as the face view because onPause detached it. The isRegistered guard is needed
     * because onStart may already have registered, and EventBus throws on a second registration of
     * the same subscriber.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume。。。");
        facePresenter.setFaceView(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart。。。");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    /**
     * Stops event delivery, detaches from the presenter and stops FaceServer while the screen is
     * not in front.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtil.i(TAG, "onPause。。。");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if(facePresenter!=null)
        {
            facePresenter.detachView();
        }

        FaceServer.getInstance().faceStop();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop。。。");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy。。。");
    }


    /**
     * The base class handles the click first; the switch then routes by view id.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_face_manage_identify:

                // Opens unlock-mode selection and closes this screen.
                startActivity(UnLockModeActivity.class);
                finish();
                break;
            case R.id.videoPreView_identify:

                LogUtil.i("xby", "saving the picture...");

                break;
            case R.id.btn_register_back_identify:

                // Back closes every activity tracked by MyActivityManager, not just this one.
                MyActivityManager.finishAll();
                break;
            case R.id.btn_reconigtion_enroll_identify:

                // Opens the face management entry screen and closes this one.
                startActivity(FaceManageEntranceActivity.class);
                finish();
                break;

            default:

                break;
        }
    }

    @Override
    public void showVideo(FaceVideoBean faceVideoBean) {
        glSurfaceView.refreshView(faceVideoBean);
    }

    @Override
    public void detectionUpdate(final FaceModule.FaceDetectionInfo info) {
        // A missing key reads as the default "0", so face detection drawing stays off until the
        // switch is set to another value.
        if(SharedPreferencesTool.getString("faceswich", "0").equals("0"))
        {
            return;
        }
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the first rectangle is drawn, its float coordinates truncated to int. A
                // null or empty result hides the overlay.
                if(info != null && info.dinates != null && info.dinates.length > 0)
                {

                    faceDetectView.setVisibility(View.VISIBLE);
                    faceDetectView.setRectValuesArray((int)info.dinates[0].left, (int)info.dinates[0].top , (int)info.dinates[0].width, (int)info.dinates[0].height);

                }
                else
                {
                    faceDetectView.setVisibility(View.INVISIBLE);
                }
            }
        });


    }

    @Override
    public void showIdentifyResultView(int error_code) {

        if(SharedPreferencesTool.getString("faceswich", "0").equals("0"))
        {
            return;
        }
        if (error_code == 1) {

            // The success dialog uses the face_view layout; its image view is made visible and
            // then filled if the face is found.
            ImageView iv = (ImageView) showDialog(R.layout.face_view, getResources().getString(R.string.door_open), true, 2000, mDialogDismissCallback).findViewById(R.id.iv_face);
            iv.setVisibility(View.VISIBLE);
            DataSyncDao dao = new DataSyncDao();
            // Relies on mFaceId having been set by faceEvent just before this call. If no stored
            // face matches, the image stays empty.
            FaceInfoBean faceInfo = dao.findFaceInfoByFaceid(mFaceId);
            if (faceInfo != null) {
                ImageUtil.getInstance().displayFromSDCard(faceInfo.getImages(), iv);
            }


        } else if (error_code == -1) {
            // Failure shows a text dialog with the same dismiss callback, so closing it also
            // finishes all activities.
            showDialog(getResources().getString(R.string.reconize_fail), true, 2000, mDialogDismissCallback);
        } else if (error_code == 0) {
            // An unregistered face only gets a short Toast: no dialog is shown, the dismiss
            // callback is not used, and the screen stays open.
            Toast.makeText(this, getResources().getString(R.string.face_unregister), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showRegisterResultView(int error_code) {

    }

    @Override
    public void faceViewExit() {
        LogUtil.i(TAG, "识别界面退出...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faceEvent(EventBean eventBean) {
        if(SharedPreferencesTool.getString("faceswich", "0").equals("0"))
        {
            return;
        }

        try
        {
            switch (eventBean.getEvent())
            {
                case "CUSTOM_RECONIZE_SUCCESS":
                    mFaceId = eventBean.getArg2();

                    // The success dialog is shown before the unlock runs and does not wait for its
                    // result.
                    showIdentifyResultView(1);
                    String faceId = eventBean.getArg2();
                    if(faceId != null) {
                        // Each success event starts a new background thread for the user and room
                        // lookups and the unlock request. A null face id skips the unlock
                        // entirely.
                        new Thread(){
                            @Override
                            public void run() {
                                UserInfo userInfo = UserInfoManage.getInstance().findUserByFaceId(faceId);
                                // An unknown face id means no unlock, even though the success
                                // dialog is already showing.
                                if (userInfo==null){
                                    return;
                                }
                                // The room lookup uses the trimmed face id, while the user lookup
                                // above uses it untrimmed.
                                String roomId = UserInfoManage.getInstance().getRoomByFaceId(faceId.trim());
                                if(StringUtil.isEmpty(roomId)){
                                    // An empty or missing room falls back to "00-0-0000".
                                    roomId = "00-0-0000";
                                }
                                MyActivityManager.motion = 4;
                                UnlockInfoBean unlockBean = new UnlockInfoBean();

                                unlockBean.setRoomNumber(roomId+"-"+1);
                                //设置开锁号码
                                if(roomId.equals("99-9-9999")){
                                    unlockBean.setRoomNumber("");
                                }
                                //设置开锁成功
                                unlockBean.setIsOpen((byte) 0x01);
                                //开锁编码
                                unlockBean.setLockNo((byte)0x00);
                                unlockBean.setRoomNumber(roomId);
                                // The same byte value is used as the bean type and as the first
                                // argument to unlock.
                                unlockBean.setType((byte) -116);

                                int remote_id = userInfo.getRemote_userid();
                                // A positive remote user id is passed as a string to the
                                // three-argument unlock; zero or a negative id uses the
                                // two-argument form.
                                if (remote_id>0){
                                    UnlockBusiness.getInstance().unlock((byte) -116,unlockBean,""+remote_id);
                                }else {
                                    UnlockBusiness.getInstance().unlock((byte) -116,unlockBean);
                                }

                            }
                        }.start();
                    }

                    break;
                case "CUSTOM_RECONIZE_FAIL":
                    showIdentifyResultView(-1);
                    break;
                case "CUSTOM_FACE_UNREGISTER":
                    showIdentifyResultView(0);
                    break;
                default:

                    break;
            }




        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*--------------------------------------- 对讲接口 ---------------------------------------*/

    @Override
    public void showMonitorPage(String title, TalkBackEvent event) {

    }

    /**
     * The talkback callbacks are empty, so talkback state changes produce no UI on this screen.
     */
    @Override
    public void showCallOutPage(String title, TalkBackEvent event) {

    }

    @Override
    public void showCallTurnPage(String title, TalkBackEvent event) {

    }

    @Override
    public void showHandupPage(String title, TalkBackEvent event) {

    }

    @Override
    public void showSuspendPage(String title, TalkBackEvent event) {

    }

    @Override
    public void showCallTransferPage(String title, TalkBackEvent event) {

    }

    @Override
    public void showUnlockPage(String title, TalkBackEvent event) {

    }

    @Override
    public void showCountDown(String text, TalkBackEvent event) {

    }

    @Override
    public void showTalkPage(String text, TalkBackEvent event) {

    }

    @Override
    public void showRingPage(String text, TalkBackEvent event) {

    }

    @Override
    public void showProgress(int progress) {

    }

}
