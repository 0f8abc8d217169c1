/*
 * Presents a two-entry face menu for one room, whose number comes from the launching intent. The
 * first entry checks authorization and sync state, then on a worker thread enforces a per-room and
 * an overall face limit before starting registration through FaceServer. Failed checks post
 * message codes to the UI handler, which shows timed dialogs, while registration results leave
 * through FaceCallBack as named events. The second entry opens FaceEditActivity for the same room.
 * mStartRegFinish keeps a second selection from starting registration while one is being started.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.rensanex.general.authority.AuthorizationControler;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.face_recognition.view.FacePresenter;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.BitmapUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.sync.face.bean.FaceIdBean;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncAllModule;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class FaceRegisterActivity extends SetActivity {
    /**
     * Set when the first menu entry starts its checks; while true, further selections of that
     * entry are ignored.
     */
    private boolean mStartRegFinish = false;

    private String mRoomNumber;
    private CustomDialog registerOutDialog;

    /**
     * Handed to FaceServer when registration starts, so its callbacks reach this activity only
     * through a weak reference.
     */
    private final FaceCallBack mFaceCallBack = new FaceCallBack(this);

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard each time the screen comes back to the foreground, so registration can
        // be started again.
        mStartRegFinish = false;
    }

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.face_manage_menu);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.face_manage);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // This room number is used to count the room's faces, is put into the success event, and
        // is passed on to FaceEditActivity.
        mRoomNumber = intent.getStringExtra("roomNumber");

        registerOutDialog = new CustomDialog(this, R.style.DialogStyle, R.layout.dialog_warn);
    }

    @Override
    protected void confirmSkip(int position) {
        // The position indexes the face_manage_menu array: 0 starts registration and 1 opens the
        // face edit screen.
        switch (position) {
            case 0:
                if (!mStartRegFinish) {
                    mStartRegFinish = true;
                    //判断是否有人脸识别授权
                    if (!AuthorizationControler.getInstance().checkAuthorityState("wffr")) {
                        // The -10000 code makes the handler show the no_authorization dialog for
                        // 2000 ms.
                        handler.sendEmptyMessage(-10000);
                        return;
                    }
                    int state = FaceSyncAllModule.getInstance().getModuleState();
                    //正在同步名单，不能调用人脸sdk的方法
                    if (state == 1) {
                        handler.sendEmptyMessage(-10001);
                    } else {
                        // The database queries and the SDK call run off the UI thread, so their
                        // outcome reaches the UI only through handler messages or callback events.
                        new Thread() {
                            @Override
                            public void run() {
                                DataSyncDao dao = new DataSyncDao();
                                List<FaceIdBean> allFaceIdBeans = dao.findFaceIdBeansByRoom(mRoomNumber);
                                // The facenumber setting picks the per-room cap: 0 gives 10, 1
                                // gives 20, and any other number gives 30. For example, with
                                // setting 1 and 20 faces already in the room, 20 >= 20 sends
                                // register_face_out.
                                int faceLimitOption = Integer.parseInt(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("facenumber"));
                                int totalFaceCount = dao.getAllFaceIds();
                                LogUtil.d("FaceRegisterActivity", "人脸总数" + totalFaceCount);
                                int maxSize = 10;
                                switch (faceLimitOption) {
                                    case 0:
                                        maxSize = 10;
                                        break;
                                    case 1:
                                        maxSize = 20;
                                        break;
                                    default:
                                        maxSize = 30;
                                        break;
                                }
                                // The per-room cap is checked before the overall cap of 10000
                                // faces, and registration starts only when both checks pass.
                                if (allFaceIdBeans.size() >= maxSize) {
                                    handler.sendEmptyMessage(R.id.register_face_out);
                                } else if (totalFaceCount >= 10000) {
                                    handler.sendEmptyMessage(R.id.register_face_out_all);
                                } else {
                                    FaceServer.getInstance().registerFace(mFaceCallBack);
                                }
                                // The guard is cleared once the checks and the registration call
                                // have returned, whatever their outcome.
                                mStartRegFinish = false;
                            }
                        }.start();
                    }
                }
                break;
            case 1:
                Intent intent = new Intent();
                intent.setClass(MyApp.getAppContext(), FaceEditActivity.class);
                intent.putExtra("roomNumber", mRoomNumber);
                startActivity(intent);
                break;
        }
    }

    /**
     * This handler is created as a field on the thread that builds the activity, the main thread,
     * so each dialog is shown on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -10000:
                    showDialog(getResources().getString(R.string.no_authorization), 2000);
                    break;
                case -10001:
                    showDialog(getResources().getString(R.string.face_busy), 2000);
                    break;
                case R.id.register_face_success:
                    showDialog(getResources().getString(R.string.register_success), 2000);
                    break;
                case R.id.register_face_fail:
                    showDialog(getResources().getString(R.string.register_failed), 2000);
                    break;
                case R.id.register_face_out:
                    // This dialog stays 5000 ms. A dismiss type above 0 opens FaceEditActivity for
                    // the same room, and any other type does nothing.
                    showDialog(getResources().getString(R.string.register_face_out), 5000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int type) {
                            if (type > 0) {
                                Intent intent = new Intent();
                                intent.setClass(MyApp.getAppContext(), FaceEditActivity.class);
                                intent.putExtra("roomNumber", mRoomNumber);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }
        }
    };

    private String saveRegisterPicture(String faceId, Bitmap bmp) {
        String fileFullName = "/mnt/sdcard/face" + faceId;
        BitmapUtil.saveFile(bmp, fileFullName);
        return fileFullName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Being a static class, it holds no hidden reference to the activity, only the WeakReference
     * below.
     */
    private static class FaceCallBack implements FaceServer.IFaceCallBack {
        private final WeakReference<FaceRegisterActivity> mActivity;

        public FaceCallBack(FaceRegisterActivity activity) {
            mActivity = new WeakReference<FaceRegisterActivity>(activity);
        }

        @Override
        public void faceRegistrCallback(int state, String faceId, Bitmap bmp) {
            LogUtil.i("FaceRegisterManagerActivity", "faceId:" + faceId);
            // Clears the start guard as soon as any registration result arrives.
            mActivity.get().mStartRegFinish = false;
            // Success needs state 1 and both a face id and a bitmap. It sends
            // CUSTOM_REGISTER_SUCCESS with the room and faceId in a JSON argument. Any other
            // outcome sends CUSTOM_REGISTER_FAIL with no argument. These are the names
            // FaceRegisteringActivity.faceEvent handles.
            if (state == 1 && (faceId != null & bmp != null)) {
                try {
                    JSONObject arg = new JSONObject();
                    arg.put("room", mActivity.get().mRoomNumber);
                    arg.put("faceId", faceId);
                    EventBean event = new EventBean("CUSTOM_REGISTER_SUCCESS");
                    event.setArg(arg);
                    EventManage.getInstance().sendEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EventBean event = new EventBean("CUSTOM_REGISTER_FAIL");
                EventManage.getInstance().sendEvent(event);
            }
        }

        @Override
        public void callbackFaceInfo(FaceModule.FaceDetectionInfo result) {
            // Detection info passes straight back into FaceServer.
            FaceServer.getInstance().detectionUpdate(result);
        }

        @Override
        public void callbackRegisterProgress(int progress) {
            // Registration progress goes to the shared FacePresenter.
            FacePresenter.getInstance().showProgress(progress);
        }

        /**
         * Identification results are not used while registering.
         */
        @Override
        public void faceIdentifyCallBack(int result, String faceId) {

        }
    }
}
