package com.rensanex.general.face_recognition.view;

import android.content.Intent;

import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;

/**
 * 人脸界面的 Presenter：FaceServer 通过它打开注册/识别界面，并把视频、人脸框、进度送到当前界面
 */
public class FacePresenter {
    private static final String TAG = FacePresenter.class.getSimpleName();

    private static FacePresenter instance = null;

    private volatile IFaceView faceView = null;
    private Class<?> faceRegisterClass = null;  // 人脸注册界面
    private Class<?> faceIdentifyClass = null;  // 人脸识别界面

    private FacePresenter() {
    }

    public static FacePresenter getInstance() {
        synchronized (FacePresenter.class) {
            if (instance == null) {
                instance = new FacePresenter();
            }
        }
        return instance;
    }

    /**
     * 设置人脸注册、识别所用的界面
     */
    public void setFaceActivity(Class<?> faceRegisterClass, Class<?> faceIdentifyClass) {
        this.faceRegisterClass = faceRegisterClass;
        this.faceIdentifyClass = faceIdentifyClass;
    }

    public void setFaceView(IFaceView view) {
        faceView = view;
    }

    public void detachView() {
        faceView = null;
    }

    /** 打开人脸注册界面 */
    public void showRegisterView() {
        startFaceActivity(faceRegisterClass);
    }

    /** 打开人脸识别界面 */
    public void showIdentifyView() {
        startFaceActivity(faceIdentifyClass);
    }

    private void startFaceActivity(Class<?> activityClass) {
        if (activityClass == null) {
            LogUtil.e(TAG, "face activity is not set!");
            return;
        }
        IFaceView view = faceView;
        if (view != null && activityClass.isInstance(view)) {
            return; // 界面已在显示
        }
        Intent intent = new Intent(MyApp.getAppContext(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getAppContext().startActivity(intent);
    }

    public void showVideo(FaceVideoBean faceVideoBean) {
        IFaceView view = faceView;
        if (view != null) {
            view.showVideo(faceVideoBean);
        }
    }

    public void detectionUpdate(FaceModule.FaceDetectionInfo info) {
        IFaceView view = faceView;
        if (view != null) {
            view.detectionUpdate(info);
        }
    }

    public void showProgress(int progress) {
        IFaceView view = faceView;
        if (view != null) {
            view.showProgress(progress);
        }
    }

    /** 人脸业务结束，通知界面 */
    public void faceViewExit() {
        IFaceView view = faceView;
        if (view != null) {
            view.faceViewExit();
        }
    }

    /** 界面退出时停止人脸业务 */
    public void faceServerStop() {
        FaceServer.getInstance().faceStop();
    }
}
