/*
 * Receives sync messages from the PC side, parses each as JSON and routes it by its type and
 * action to the face and user-info sync modules. The constructor registers with EventBus and
 * starts a thread that waits for the stored database version to match before it creates the
 * modules and sets initFinish. Until then, incoming messages are dropped. Face-processing events
 * from EventBus stop or restart the three face modules, and a device-address event tells both
 * full-sync modules about the change.
 */
package com.rensanex.h.os06.business.sync;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensanex.general.database.SQLiteDataBaseConfig;
import com.rensanex.general.face_recognition.event.FacePerformEvent;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.sync.face.Task;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;
import com.rensanex.h.os06.business.sync.face.bean.FaceSyncAllParams;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncAllModule;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncCommitModule;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncNowModule;
import com.rensanex.h.os06.business.sync.userinfo.UserInfoSyncAllModule;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SyncBussiness extends BaseBusiness {
    private static final String TAG = SyncBussiness.class.getSimpleName();
    private static final String HTTP_ROOT_PATH = "/mnt/sdcard/http/";

    private static SyncBussiness instance = null;

    /**
     * Set by the waiting thread once the modules exist; while it is false, messageDeal ignores
     * every message.
     */
    private boolean initFinish;

    private SyncBussiness() {
        super();
        EventBus.getDefault().register(this);
        File rootPathFile = new File(HTTP_ROOT_PATH);
        if (!rootPathFile.exists()) {
            rootPathFile.mkdirs();
        }
        // Wait until the database upgrade has finished before initializing the sync modules
        new Thread() {
            @Override
            public void run() {
                // Polls once a second until the stored databaseVersion equals the configured
                // database version; if no version is stored, the default of -1 keeps the thread
                // waiting.
                while (SharedPreferencesTool.getInt("databaseVersion", -1) != SQLiteDataBaseConfig.getInstance(MyApp.getAppContext()).getVersion()) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                init();
                LogUtil.i(TAG, "数据库更新完成，开始进行初始化...");
            }
        }.start();
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static SyncBussiness getInstance() {
        if (instance == null) {
            instance = new SyncBussiness();
        }
        return instance;
    }

    /**
     * msg.obj must be a BaseCommonData whose bytes are decoded with the platform charset, trimmed
     * and parsed as JSON. The outer catch covers a failed cast, bad JSON or a missing type, and
     * the inner catch covers errors while handling an action. Unknown types and actions are
     * ignored.
     */
    @Override
    protected void messageDeal(Message msg) {
        try {
            // Messages that arrive before init finishes are dropped, not queued.
            if (!initFinish) {
                LogUtil.i(TAG, "初始化没完成，不处理...");
                return;
            }

            BaseCommonData data = (BaseCommonData) msg.obj;
            String str = new String(data.getData()).trim();
            LogUtil.d(TAG, "udp recv:" + str);
            JSONObject jsonObject = new JSONObject(str);
            String type = jsonObject.getString("type");
            try {
                if ("face".equals(type)) {
                    String action = jsonObject.getString("action");
                    switch (action) {
                        // This action is accepted but does nothing.
                        case "syncAllAsk":
                            break;
                        case "syncAllReply":
                            LogUtil.i(TAG, "PC发送全同步应答...");
                            // params holds a JSON string, which Gson maps to a bean carrying the
                            // URL of the full-sync file.
                            FaceSyncAllParams paramsBean = new Gson().fromJson(jsonObject.getString("params"), FaceSyncAllParams.class);
                            String url = paramsBean.getUrl();
                            FaceSyncAllModule.getInstance().handleSyncAllReply(url);
                            break;
                        case "syncNowAsk":
                            LogUtil.i(TAG, "PC发送即时同步请求...");
                            String taskId = jsonObject.getString("taskId");
                            String params = jsonObject.getString("params");
                            LogUtil.i(TAG, "SYNC NOW :" + params);
                            FaceOperationBean bean = new Gson().fromJson(params, FaceOperationBean.class);
                            FaceSyncNowModule.getInstance().syncNow(taskId, bean);
                            break;
                        case "syncCommitFinishAsk":
                            LogUtil.i(TAG, "PC发送提交完成请求...");
                            String result = jsonObject.getString("result");
                            // Any result other than "ok" is ignored, and no reply is sent.
                            if ("ok".equals(result)) {
                                String taskIdStr = jsonObject.getString("taskId");
                                Task FetchedTask = FaceSyncCommitModule.getInstance().findTaskByTaskId(taskIdStr);
                                // A task id this device does not know is still answered with "ok".
                                if (FetchedTask == null) {
                                    FaceSyncCommitModule.getInstance().sendSyncCommitFinishReply(taskIdStr, "ok");
                                } else {
                                    FaceSyncCommitModule.getInstance().handleFinishTask(FetchedTask, "ok");
                                }
                            }
                            break;
                        case "syncCommitReply":
                            LogUtil.i(TAG, "收到PC的提交应答...");
                            String replyResult = jsonObject.getString("result");
                            String replyTaskId = jsonObject.getString("taskId");
                            if ("ok".equals(replyResult)) {
                                String modifiedPics = jsonObject.getString("pics");
                                // The anonymous TypeToken subclass keeps the generic List type, so
                                // Gson can build Picture objects.
                                List<FaceOperationBean.Picture> picures = new Gson().fromJson(modifiedPics, new TypeToken<List<FaceOperationBean.Picture>>() {
                                }.getType());
                                String userId = jsonObject.getString("userId");
                                Task ReplyTask = FaceSyncCommitModule.getInstance().findTaskByTaskId(replyTaskId);
                                // Replies for unknown task ids are dropped.
                                if (ReplyTask == null) {
                                    return;
                                }
                                // Only the first picture's URL is passed on; an empty list throws
                                // here, and the inner catch handles it.
                                String filePath = picures.get(0).getUrl();
                                FaceSyncCommitModule.getInstance().handleReplyTask("ok", ReplyTask, filePath, userId);
                            } else {
                                Task ReplyTask = FaceSyncCommitModule.getInstance().findTaskByTaskId(replyTaskId);
                                if (ReplyTask == null) {
                                    return;
                                }
                                FaceSyncCommitModule.getInstance().handleReplyTask("error", ReplyTask, null, null);
                            }
                            break;
                        case "syncNowFinishReply":
                            // Removes the finished task from the immediate-sync module.
                            String ReplyTaskId = jsonObject.getString("taskId");
                            FaceSyncNowModule.getInstance().removeTask(ReplyTaskId);
                            break;
                        case "versionPublish":
                            LogUtil.i(TAG, "pc发布人脸版本...");
                            String FaceVersion = jsonObject.getString("version");
                            FaceSyncAllModule.getInstance().handleVersionPublish(FaceVersion);
                            break;
                        case "versionReply":
                            LogUtil.i(TAG, "pc发送版本查询应答...");
                            String version = jsonObject.getString("version");
                            // Versions are compared as exact strings, so "1.0" and "1" count as
                            // different. When no version is stored, the default "-1.0" makes any
                            // reported version start a full sync.
                            String lastVersion = SharedPreferencesTool.getString("faceVersion", "-1.0");
                            if (!version.equals(lastVersion)) {
                                LogUtil.i(TAG, "版本号不一致，需要进行全同步...");
                                FaceSyncAllModule.getInstance().startModule(0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if ("userInfo".equals(type)) {
                    String action = jsonObject.getString("action");
                    switch (action) {
                        case "syncAllReply":
                            String syncAllParamsStr = jsonObject.getString("params");
                            // params is itself a JSON string, so it is parsed a second time to
                            // read url.
                            String syncAllFileUrl = new JSONObject(syncAllParamsStr).getString("url");
                            UserInfoSyncAllModule.getInstance().requestSyncAllFile(syncAllFileUrl);
                            break;
                        case "versionReply":
                            LogUtil.i(TAG, "pc发送版本查询应答...");
                            String versionStr = jsonObject.getString("version");
                            // Same exact string comparison as for faces, made against the
                            // separately stored user-info version.
                            String currentVersion = SharedPreferencesTool.getString("userInfoVersion", "-1.0");
                            LogUtil.i(TAG, "PC人员信息版本:"+versionStr+"--->门口机人员信息版本:"+currentVersion);
                            if (!versionStr.equals(currentVersion)){
                                LogUtil.i(TAG, "版本号不一致，需要进行全同步...");
                                UserInfoSyncAllModule.getInstance().startModule();
                            } else {
                                LogUtil.i(TAG, "版本一致，不进行全同步...");
                            }
                            break;
                        case "versionPublish":
                            LogUtil.i(TAG, "pc发布人员信息版本...");
                            String versionNumber = jsonObject.getString("version");
                            UserInfoSyncAllModule.getInstance().handleVersionPublish(versionNumber);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Each getInstance call creates its module singleton, so all four exist before initFinish lets
     * messages through.
     */
    private void init() {
        FaceSyncAllModule.getInstance();
        FaceSyncCommitModule.getInstance();
        FaceSyncNowModule.getInstance();
        UserInfoSyncAllModule.getInstance();

        initFinish = true;
    }

    /**
     * In BACKGROUND mode EventBus delivers this event off the main thread. Event types 1 and 2
     * stop the three face modules and -1 restarts them; any other type does nothing, and the
     * user-info module is never touched.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoonEvent(FacePerformEvent event) {
        try {
            switch (event.getEventType()){
                case 1:
                    FaceSyncAllModule.getInstance().stopModule();
                    FaceSyncCommitModule.getInstance().stopModule();
                    FaceSyncNowModule.getInstance().stopModule();
                    break;
                case -1:
                    FaceSyncAllModule.getInstance().startModule(1);
                    FaceSyncCommitModule.getInstance().startModule();
                    FaceSyncNowModule.getInstance().startModule();
                    break;
                case 2:
                    FaceSyncAllModule.getInstance().stopModule();
                    FaceSyncCommitModule.getInstance().stopModule();
                    FaceSyncNowModule.getInstance().stopModule();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only CUSTOM_DEVICE_ADDR_EVENT is acted on: both full-sync modules are told that the device
     * address changed. Other event names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventDeal(EventBean eventBean){
        String event = eventBean.getEvent();
        switch (event) {
            case "CUSTOM_DEVICE_ADDR_EVENT":
                LogUtil.i(TAG, "设备编号改变，各个模块需要启动全同步...");
                FaceSyncAllModule.getInstance().handleDeviceChangeEvent();
                UserInfoSyncAllModule.getInstance().handleDeviceChangeEvent();
                break;
            default:
                break;
        }
    }
}
