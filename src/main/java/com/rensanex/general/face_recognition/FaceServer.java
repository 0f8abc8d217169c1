/*
 * Drives face registration, identification and detection by feeding camera frames from VideoServer
 * to a pluggable FaceModule and passing its results back to one caller-supplied IFaceCallBack. A
 * VideoWatcher, subscribed by registerFace, identifyFace or faceDetect, sends every frame to the
 * presenter for display. When calculateFlag is set, it also posts that frame to a background
 * HandlerThread, tagged with the message for the current faceState. installFaceModule must succeed
 * before those start methods work, since it opens the module and creates that thread. The module
 * reports back through the callback methods here, and faceStop returns the state to idle and
 * unsubscribes the watcher.
 */
package com.rensanex.general.face_recognition;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.rensanex.general.authority.AuthorizationControler;
import com.rensanex.general.authority.IAuthorityModule;
import com.rensanex.general.database.SQLiteHelper;
import com.rensanex.general.face_recognition.data.FaceDataManage;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.face_recognition.event.FacePerformEvent;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.face_recognition.modules.IFaceModule;
import com.rensanex.general.face_recognition.view.FacePresenter;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.utils.BitmapUtil;
import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.sync.DataSyncDao;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class FaceServer implements IFaceModule, IAuthorityModule {

    private static final String TAG = "FaceServer";

    /**
     * Mode codes held in faceState. The frame watcher uses them to pick which message the handler
     * gets, and in idle (0) no frame is posted.
     */
    private static final int FACE_STA_IDEL = 0;
    private static final int FACE_STA_REGISTER = 1;
    private static final int FACE_STA_IDENTIFY = 2;
    private static final int FACE_STA_DETECT = 3;

    /**
     * Name under which the constructor registers this server with AuthorizationControler. Calling
     * setModuleName later does not change that registration.
     */
    private String          moduleName          = "wffr";
    private int             faceState = FACE_STA_IDEL;
    private FaceModule faceModule = null;
    public  static final String FACE_PIC_PATH = "/mnt/sdcard/face";
    private static FaceServer   faceServer = null;
    /**
     * Guards module install and uninstall, anti-spoofing, presenter activity setup and face
     * deletion. The start and stop methods and the callbacks do not take it.
     */
    private Object               faceServerLock = new Object();
    /**
     * Set only after faceModuleOpen returns 0. The three start methods refuse with -1 while it is
     * false.
     */
    private boolean              moduleInitFlag = false;

    private VideoWatcher         videoWatcher = null;
    private IFaceCallBack        mIFaceCallBack;

    private HandlerThread        mFaceHandleThread;
    private CameraFrameHandler   mFaceHandler;


    private FaceDataManage       faceDataManage;

    private FacePresenter        facePresenter = null;

    private int                  registerCount;  //注册计数

    /**
     * One-shot gate: requstCalFrame and the start methods set it, and the frame watcher clears it
     * on the next frame. At most one frame per request therefore reaches the handler.
     */
    private boolean              calculateFlag;

    private FaceServer() {
        faceDataManage  = new FaceDataManage();
        facePresenter   = FacePresenter.getInstance();

        // Registers this object as an IAuthorityModule so the controller can call the authority
        // methods. These return false until a module is installed.
        AuthorizationControler.getInstance().register(moduleName, this);

        // Asks for 640x480 YUV420SP frames. Every frame is wrapped in a FaceVideoBean and shown,
        // even when no computation is pending.
        videoWatcher = new VideoWatcher("YUV420SP" ,
                640,
                480,
                true
        ) {
            @Override
            public void update(VideoFrameData videoFrameData) {
                FaceVideoBean faceVideoBean = new FaceVideoBean("YUV420SP",
                        videoFrameData.getWidth(),
                        videoFrameData.getHeight(),
                        videoFrameData.getBuff(),
                        videoFrameData.getLen()
                );

                FaceServer.this.faceVideoShow(faceVideoBean);
                if(calculateFlag && mFaceHandler != null){
                    // Cleared before posting, so later frames are only displayed until
                    // requstCalFrame or a start method sets the flag again. If the state is idle,
                    // the flag is still cleared and nothing is posted.
                    calculateFlag = false;
                    if (faceState ==  FACE_STA_REGISTER) {
                        mFaceHandler.obtainMessage(R.id.register_face, 0, 0, faceVideoBean).sendToTarget();

                    } else if (faceState ==  FACE_STA_IDENTIFY) {
                        mFaceHandler.obtainMessage(R.id.recongnition_face, 0, 0, faceVideoBean).sendToTarget();
                    } else if (faceState ==  FACE_STA_DETECT) {
                        mFaceHandler.obtainMessage(R.id.face_detect, 0, 0, faceVideoBean).sendToTarget();
                    }
                }
            }
        };
    }

    public int getFaceState() {
        return faceState;
    }

    public void setFaceState(int faceState) {
        this.faceState = faceState;
    }

    public FaceModule getFaceModule() {
        return faceModule;
    }

    public void setFaceModule(FaceModule faceModule) {
        this.faceModule = faceModule;
    }

    /**
     * Creation is synchronized on the class, so concurrent first callers get the same instance.
     */
    public static FaceServer getInstance() {
        synchronized (FaceServer.class) {
            if (faceServer == null) {
                faceServer = new FaceServer();
            }
        }
        return faceServer;
    }

    /**
     * Arms the one-shot gate so the next delivered frame is posted to the handler for the current
     * faceState.
     */
    public void requstCalFrame(){
        calculateFlag = true;
    }

    public void setFaceActivity(Class<?> faceRegisterClass, Class<?> faceIdentifyClass) {
        synchronized (faceServerLock) {
            facePresenter.setFaceActivity(faceRegisterClass, faceIdentifyClass);
        }
    }

    public void installFaceModule(FaceModule module) {
        synchronized (faceServerLock) {
            if (null != module) {
                faceModule = module;
                if (moduleInitFlag) {
                    LogUtil.i(TAG, "modlue uninstall ...");
                }
                // A return of 0 means the open succeeded. Only then is the callback set, the
                // face_handle thread started and the handler built on its looper. A failed open
                // still replaces faceModule but leaves moduleInitFlag and the handler as they
                // were.
                if(faceModule.faceModuleOpen() == 0) {
                    LogUtil.d(TAG, faceModule.moduleName + " open success!");

                    faceModule.setInterface(this);

                    mFaceHandleThread = new HandlerThread("face_handle");

                    mFaceHandleThread.start();

                    mFaceHandler = new CameraFrameHandler(mFaceHandleThread.getLooper());

                    moduleInitFlag = true;
                } else {
                    LogUtil.e(TAG, faceModule.moduleName + " open erro!");
                }
            }

        }
    }

    /**
     * Closes the installed module regardless of the argument. Nothing happens if no module was
     * opened successfully.
     */
    public void uninstallFaceMoudle(FaceModule module) {
        synchronized (faceServerLock) {
            if (moduleInitFlag) {
                faceModule.faceModuleClose();
                faceModule = null;
                moduleInitFlag = false;
            }
        }
    }

    public void enableAntiSpoofing(int enable) {
        synchronized (faceServerLock) {
            if (faceModule != null) {
                faceModule.faceEnableAntiSpoofing(enable);
            }
        }

    }

    /**
     * 功能：启动注册人脸
     * @return 0：注册成功,后台开始注册人脸, 其他值：注册失败
     */
    public int registerFace(IFaceCallBack callBack) {
        if (!moduleInitFlag) {
            LogUtil.e(TAG, "face module is not ready!");
            return -1;
        }

        // The UUID generated here only appears in the log line. The id saved later is the one
        // passed to faceRegCallBack.
        registerCount = 0;
        String faceId = UUID.randomUUID().toString();
        // Unlike faceDetect, no busy check is made, so this overrides any mode in progress and
        // replaces the callback.
        faceState = FACE_STA_REGISTER;

        mIFaceCallBack = callBack;
        if (mFaceHandler != null) {
            // The gate is armed and start_register is queued before the watcher subscribes, so the
            // first frame that arrives is posted as register_face.
            calculateFlag = true;

            mFaceHandler.obtainMessage(R.id.start_register).sendToTarget();
        }

        VideoServer.getInstance().setVideoModel(0);
        VideoServer.getInstance().addObserver(videoWatcher);
        facePresenter.showRegisterView();
        LogUtil.d(TAG, "Start register face, faceId:" + faceId);
        // Event code 1 announces registration. identifyFace posts 2, faceStop posts -1, and
        // faceDetect posts none.
        EventBus.getDefault().post(new FacePerformEvent(1));
        return 0;
    }

    /**
     * 功能：人脸识别
     * @return 0：开始识别人脸, 其他值：失败
     */
    public int identifyFace(IFaceCallBack callBack) {
        if (!moduleInitFlag) {
            LogUtil.e(TAG, "face module is not ready!");
            return -1;
        }

        faceState = FACE_STA_IDENTIFY;
        mIFaceCallBack = callBack;

        if (mFaceHandler != null) {
            calculateFlag = true;
            mFaceHandler.obtainMessage(R.id.start_identify).sendToTarget();
        }
        VideoServer.getInstance().setVideoModel(0);
        VideoServer.getInstance().addObserver(videoWatcher);
        facePresenter.showIdentifyView();
        EventBus.getDefault().post(new FacePerformEvent(2));
        return 0;
    }

    public int faceDetect(IFaceCallBack callBack)
    {
        if (!moduleInitFlag) {
            LogUtil.e(TAG, "face module is not ready!");
            return -1;
        }

        // Detection is the only mode that refuses to start while another mode is active.
        if(faceState != FACE_STA_IDEL) {
            LogUtil.e(TAG, "face server is busy!");
            return -1;
        }

        faceState = FACE_STA_DETECT;
        mIFaceCallBack = callBack;
        // No start message is sent here. Detection relies only on the armed gate, so the first
        // frame is posted as face_detect.
        if (mFaceHandler != null) {
            calculateFlag = true;
        }
        VideoServer.getInstance().setVideoModel(0);
        VideoServer.getInstance().addObserver(videoWatcher);
        facePresenter.showIdentifyView();
        return 0;
    }

    /**
     * 功能：根据人脸id删除指定人脸
     * @param id 待删除的人脸id
     */
    public void deleteFaceByFaceId(String id) {
        synchronized (faceServerLock) {
            // Removes the saved picture for the id under FACE_PIC_PATH, then asks the module to
            // drop the user from its own store.
            File faceFile = new File(FACE_PIC_PATH + '/' + id + ".jpg");
            if (faceFile.exists()) {
                faceFile.delete();
            }
            faceModule.faceDeleteUser(id);
        }
    }

    /**
     * 功能：停止人脸识别
     * @return 0:正常, 其他值：失败
     */
    public int faceStop() {
        LogUtil.d(TAG,"faceServerStop....");
        // Every non-idle mode falls back to idle. The view exit, watcher removal, event and module
        // release still run when the server was already idle, and the callback is kept.
        if (faceState == FACE_STA_REGISTER) {
            faceState = FACE_STA_IDEL;
        } else if (faceState == FACE_STA_IDENTIFY) {
            faceState = FACE_STA_IDEL;
        } else if (faceState == FACE_STA_DETECT) {
            faceState = FACE_STA_IDEL;
        }
        facePresenter.faceViewExit();
        VideoServer.getInstance().removeObserver(videoWatcher);
        EventBus.getDefault().post(new FacePerformEvent(-1));
        if (faceModule != null) {
            faceModule.release();
        }
        return 0;
    }

    /**
     * 功能：人脸注册结果回调
     * @param result 人脸注册结果
     * @return 0：正常 其他值：失败
     */
    @Override
    public int faceRegCallBack(int result, String faceId, Bitmap faceBmp) {
        // Saving happens only when a callback is registered. The bitmap is written as faceId plus
        // ".jpg", and a FaceInfoBean with the current time is added through DataSyncDao. A
        // TB_PICTURE_INFO row then stores the image path with sync_flags 1, and only after that is
        // the caller told the result.
        if (mIFaceCallBack != null) {
            String picPath = saveRegisterPicture(faceId, faceBmp);
            String date_time = TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis());
            DataSyncDao dataSyncDao = new DataSyncDao();
            FaceInfoBean faceInfoBean = new FaceInfoBean(faceId, 1, picPath, date_time);
            dataSyncDao.addFaceInfo(faceInfoBean);
            SQLiteDatabase database = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("local_path", faceInfoBean.getImages());
            values.put("sync_flags", 1);
            database.insert("TB_PICTURE_INFO", null, values);
            mIFaceCallBack.faceRegistrCallback(result, faceId, faceBmp);
        }
        return 0;
    }

    private String saveRegisterPicture(String id, Bitmap bmp) {
        return BitmapUtil.saveFile(FACE_PIC_PATH, bmp, id + ".jpg");
    }

    /**
     * 功能：人脸识别结果回调
     * @param result 人脸识别结果
     * @return 0：正常 其他值：失败
     */
    @Override
    public int faceIdentifyCallBack(int result, FaceModule.FaceDetectionInfo facInfo, boolean antiSpoofing) {
        if (mIFaceCallBack != null) {
            // Only the first entry of faceId is forwarded, and the antiSpoofing flag is not passed
            // on.
            mIFaceCallBack.faceIdentifyCallBack(result, facInfo.faceId[0]);
        }
        return 0;
    }

    @Override
    public int faceDetection(FaceModule.FaceDetectionInfo info) {
        if(mIFaceCallBack != null) {
            mIFaceCallBack.callbackFaceInfo(info);
        }
        return 0;
    }

    /**
     * 功能：送显视频流（YUV）
     * @return 0：正常 其他值：失败
     */
    @Override
    public int faceVideoShow(FaceVideoBean faceVideoBean) {
        // Called by the watcher for every frame, whatever the faceState.
        facePresenter.showVideo(faceVideoBean);
        return 0;
    }

    @Override
    public void faceRegProgressCallback(int processValue) {
        if(mIFaceCallBack != null) {
            mIFaceCallBack.callbackRegisterProgress(processValue);
        }
    }

    /**
     * 功能：执行授权
     * @return true：授权成功, false：授权失败
     */
    @Override
    public boolean doAuthorization() {
        // Each authority call returns false while no module is installed.
        if (faceModule == null) {
            return false;
        }
        return faceModule.doAuthorization();
    }

    /**
     * 功能：取消授权
     * @return true：取消成功, false：取消失败
     */
    @Override
    public boolean cancelAuthorization() {
        if (faceModule == null) {
            return false;
        }
        return faceModule.cancelAuthorization();
    }

    /**
     * 功能：模块授权查询接口
     * @return true：模块已授权, false：模块未授权
     */
    @Override
    public boolean checkAuthorization() {
        if (faceModule != null) {
            return  faceModule.checkAuthorization();
        }
        return false;
    }


    public boolean setReconigtionThredshold(int threshold) {
        if (faceModule == null) {
            return false;
        }
        // Returns false without a module. Otherwise the module's own answer decides whether the
        // threshold was accepted.
        return faceModule.setReconigtionThredshold(threshold);
    }

    public float getReconitionThredshold() {
        return faceModule.getReconitionThredshold();
    }

    /**
     * 清空人脸数据库
     * @return true（成功），false（失败）
     */
    public boolean clearFaceData() {
        if (faceModule == null) {
            return false;
        }
        return faceModule.clearFaceData();
    }

    /**
     * 注册人脸识别结果回调接口
     * @param iFaceCallBack 人脸识别结果回调接口
     */
    public void setFaceDetectionListener(IFaceCallBack iFaceCallBack) {
        // Replaces the receiver of results without changing faceState. Each start method also
        // overwrites it.
        mIFaceCallBack = iFaceCallBack;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public void detectionUpdate(FaceModule.FaceDetectionInfo facInfo) {
        facePresenter.detectionUpdate(facInfo);
    }

    public void startFaceRegister() {
        if (faceModule != null) {
            faceModule.startFaceRegister();
        }
    }

    public void startReconition() {
        if (faceModule != null) {
            faceModule.startReconition();
        }
    }

    /**
     * Registers a face from an image buffer instead of camera frames, bypassing faceState and the
     * handler. Returns null when no module is installed.
     */
    public FaceModule.FaceDetectionInfo registerByPic(byte[] imData, int imWidth, int imHeight, String faceId) {
        if (faceModule == null) {
            return null;
        } else {
            return faceModule.registerByjpeg(imData, imWidth, imHeight, faceId);
        }
    }

    /**
     * Results go to one implementer at a time: the registration result with its bitmap, the
     * identification result with the first face id, per-frame detection info, and registration
     * progress.
     */
    public interface IFaceCallBack {
        void faceRegistrCallback(int result, String faceId, Bitmap facePhoto);
        void faceIdentifyCallBack(int result, String faceId);
        void callbackFaceInfo(FaceModule.FaceDetectionInfo info);
        void callbackRegisterProgress(int progress);
    }
}
