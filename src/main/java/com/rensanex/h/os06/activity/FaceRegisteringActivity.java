/*
 * Shows the camera preview, the detected face rectangle and registration progress as the view of
 * the shared FacePresenter. Between onStart and onStop it listens on EventBus for the events
 * FaceRegisterActivity's callback sends. A result dialog finishes the screen when it is dismissed.
 * On success, the face id is also stored for the room and committed on a background thread. The
 * face server is stopped in onPause and the view detached from the presenter in onDestroy.
 */
package com.rensanex.h.os06.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FacePresenter;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.face_recognition.view.IFaceView;
import com.rensanex.general.userinfo.UserInfoManage;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncCommitModule;
import com.rensanex.h.os06.view.FaceDetectView;
import com.rensanex.h.os06.viewutils.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FaceRegisteringActivity extends BaseActivity implements IFaceView {


    private FaceGLSurfaceView glSurfaceView;

    private FaceDetectView faceDetectView;

    private FacePresenter facePresenter;

    private ProgressBar reg_progressbar;


    private Button enrollButton;
    private Button faceManageButton;
    private Button returnButton;

    private Handler handler = new Handler();

    /**
     * 对话框隐藏时的回调
     */
    private CustomDialog.DialogDismissCallback mDialogDismissCallback;

    @Override
    protected void initView() {
        super.initView();
        glSurfaceView = findViewById(R.id.videoPreView);
        faceDetectView = findViewById(R.id.face);
        reg_progressbar = findViewById(R.id.reg_progressbar);
        // The progress bar starts from zero each time the screen is created.
        reg_progressbar.setProgress(0);
    }

    @Override
    protected void initData() {
        facePresenter = FacePresenter.getInstance();
        // Attaching this activity lets the presenter call back with video frames, detection info
        // and progress.
        facePresenter.setFaceView(this);
        mDialogDismissCallback = new CustomDialog.DialogDismissCallback() {
            @Override
            public void dismissDeal(int type) {
                finish();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here ends the face session whenever the screen leaves the foreground.
        facePresenter.faceServerStop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means result events are delivered only
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detectionUpdate(final FaceModule.FaceDetectionInfo result) {
        // Detection updates may come from a non-UI thread, so the overlay is changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first detected rectangle is drawn, with its float values cut to int; a
                // null or empty result hides the overlay.
                if (result != null && result.dinates != null && result.dinates.length > 0) {
                    faceDetectView.setVisibility(View.VISIBLE);
                    faceDetectView.setRectValuesArray((int) result.dinates[0].left, (int) result.dinates[0].top, (int) result.dinates[0].width, (int) result.dinates[0].height);
                } else {
                    faceDetectView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showVideo(FaceVideoBean frameData) {
        glSurfaceView.refreshView(frameData);
    }

    @Override
    public void showIdentifyResultView(int result) {
    }

    @Override
    public void showRegisterResultView(int result) {
        // A result of 0 means failure and any other value means success; both dialogs last 2000 ms
        // and finish the activity when dismissed.
        if (result == 0) {
            showDialog(getResources().getString(R.string.register_failed), true, 2000, mDialogDismissCallback);
        } else {
            showDialog(getResources().getString(R.string.register_success), true, 2000, mDialogDismissCallback);
        }
    }

    @Override
    public void showProgress(final int progress) {
        // Progress may also arrive off the UI thread, so the bar is updated through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reg_progressbar.setProgress(progress);
            }
        });
    }


    @Override
    public void faceViewExit() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The confirm button closes the screen.
            case R.id.confirm:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_face;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this view from the presenter that initData attached it to.
        facePresenter.detachView();
    }

    /**
     * 监听人脸注册结果的回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faceEvent(EventBean event) {
        try {
            switch (event.getEvent()) {
                case "CUSTOM_REGISTER_SUCCESS":
                    showRegisterResultView(1);
                    JSONObject args = event.getArg();
                    // The success dialog is already shown before the arguments are read. If a key
                    // is missing, getString throws, the catch below prints it, and nothing is
                    // stored.
                    if (args != null) {
                        final String room = args.getString("room");
                        final String faceId = args.getString("faceId");
                        // The face id is stored locally first and then committed, both on a new
                        // thread so the main thread is not blocked.
                        new Thread() {
                            @Override
                            public void run() {
                                //把人脸信息存到数据库中
                                UserInfoManage.getInstance().registerFaceId(room, faceId);
                                //提交人脸注册信息数据
                                FaceSyncCommitModule.getInstance().commitRegister(faceId);
                            }
                        }.start();
                    }
                    break;
                case "CUSTOM_REGISTER_FAIL":
                    showRegisterResultView(0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
