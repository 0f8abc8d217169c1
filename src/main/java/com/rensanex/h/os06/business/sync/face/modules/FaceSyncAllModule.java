/*
 * Runs the full face sync with a background thread and a timer, steered by moduleState and
 * moduleFlag, which outside calls also change. A timer tick, a version mismatch or a device change
 * sets state 0, and run then sends syncAllAsk every 30 seconds. handleSyncAllReply downloads the
 * list, and IFaceSyncAllHttpCallback hands it to handleSyncAllFile. That method sets state 1 and
 * registers each picture in turn through DataSyncDao. It pauses while state is 2 and gives up if
 * state goes back to 0. After the last picture it deletes leftover records, stores the new version
 * and returns to state -1.
 */
package com.rensanex.h.os06.business.sync.face.modules;

import com.google.gson.Gson;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.general.utils.FileUtils;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;
import com.rensanex.h.os06.business.sync.face.callback.IFaceSyncAllHttpCallback;
import com.rensanex.h.os06.business.sync.face.callback.IFaceSyncHttpCallback;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONObject;

public class FaceSyncAllModule extends Thread {

    private static final String TAG = FaceSyncAllModule.class.getSimpleName();

    private static FaceSyncAllModule instance = null;

    /**
     * -1 is idle, 0 asks for a full sync, 1 is a pass running in handleSyncAllFile, and 2 is that
     * pass paused by stopModule.
     */
    private int moduleState = -1;

    /**
     * While this is false, run only sleeps in 5 second steps, whatever the state.
     */
    private boolean moduleFlag = false;

    private FaceSyncAllModule() {

        Random random = new Random();
        long time = 0;
        // Gives a first delay of 90 to 120 seconds. For example, nextInt returning 100 gives 100 %
        // 31 = 7, then 7 + 90 = 97, so 97000 ms.
        time = (random.nextInt(120) % (120 - 90 + 1) + 90) * 1000;

        Timer timer = new Timer();
        // Fires after the first delay and then every 25 hours, which is 90000000 ms and fits in an
        // int. A tick during a running pass sets state 0, which makes handleSyncAllFile return at
        // its next check.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    moduleFlag = true;
                    moduleState = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, time, 25 * 3600 * 1000);

    }

    /**
     * Starts the thread right on creation, so the timer and the run loop exist as soon as anything
     * asks for the instance.
     */
    public static FaceSyncAllModule getInstance() {
        if (instance == null) {
            instance = new FaceSyncAllModule();
            instance.start();
        }
        return instance;
    }

    @Override
    public void run() {
        // Polls forever. Only state 0 with the flag set sends anything, and the ask repeats every
        // 30 seconds until the state changes, for example to 1 in handleSyncAllFile.
        while (true) {
            if (moduleFlag) {
                //执行同步
                if (moduleState == 0) {//发送同步请求
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "face");
                        jsonObject.put("action", "syncAllAsk");
                        jsonObject.put("version", "1.0");
                        GVS_Protocol.sendSyncAllAsk(jsonObject.toString().getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                //全同步重启
                if (moduleState == 2) {
                    // Resumes a paused pass as soon as the flag is set again, with no sleep,
                    // because handleSyncAllFile keeps polling for state 1.
                    moduleState = 1;
                    continue;
                }

                try {
                    sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            try {
                sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            continue;
        }
    }

    /**
     * Gson fills these fields in handleSyncAllFile from JSON keys named version and faces.
     */
    class SyncAllBean {

        private String version;
        private List<FaceOperationBean> faces;

        public SyncAllBean(String version, List<FaceOperationBean> faces) {
            this.version = version;
            this.faces = faces;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public List<FaceOperationBean> getFaces() {
            return faces;
        }

        public void setFaces(List<FaceOperationBean> faces) {
            this.faces = faces;
        }
    }

    /**
     * Only state 1 becomes 2, and handleSyncAllFile waits that out. The flag is cleared in every
     * case.
     */
    public void stopModule() {
        LogUtil.i(TAG, "模块停止...");
        if (moduleState == 1) {
            moduleState = 2;
        }
        moduleFlag = false;
    }

    /**
     * With type 1 a paused pass resumes at once. Other types leave state 2 for run to turn into 1
     * on its next turn, within about 5 seconds.
     */
    public void startModule(int type) {
        LogUtil.i(TAG, "模块启动...");
        moduleFlag = true;
        // 需要重启正在执行的同步任务
        if (type == 1) {
            if (moduleState == 2) {
                moduleState = 1;
            }
        }
    }

    /**
     * True for every state except -1, that is, while a sync is asked, running or paused.
     */
    public boolean checkModlueState() {
        if (moduleState == -1) {
            return false;
        } else {
            return true;
        }
    }


    private void requestSyncAllFile(String httpUrl) {
        HttpManager.getInstance().sendGetRequest(httpUrl, "123", new IFaceSyncAllHttpCallback());
    }

    /**
     * Blocks its caller until the pass ends, is abandoned or throws. Any exception ends in the
     * catch at the bottom.
     */
    public void handleSyncAllFile(int result, byte[] buffer) {
        try {
            // A result of 0 or an empty body leaves the state unchanged, so while it is 0 the asks
            // from run go on.
            if (result == 0 || buffer == null || buffer.length <= 0) {
                LogUtil.i(TAG, "拉取全同步json文本失败...");
                return;
            }

            // Allows one pass at a time, so a list that arrives while a pass is running or paused
            // is dropped.
            if (moduleState == 1 || moduleState == 2) {
                return;
            }
            moduleState = 1;

            DataSyncDao dataSyncDao = new DataSyncDao();

            // Runs before any picture is handled. Each handled picture then gets flag 4 through
            // setPicSyncFlag, and deleteSyncFaceFailInfo runs only after the last one.
            dataSyncDao.cleanSyncFaceFlag();

            String json = new String(buffer, "utf-8");
            saveLog("全同步开始：---json 长度:" + json.length());
            LogUtil.i(TAG, "JSON :" + json);
            SyncAllBean jsonBean = new Gson().fromJson(json, SyncAllBean.class);
            List<FaceOperationBean> personList = jsonBean.getFaces();

            boolean flag = false;
            // Each turn handles at most one picture, then sleeps one second. In state 2, or any
            // state but 0 and 1, it only sleeps; state 0 abandons the pass.
            while (!flag) {
                if (moduleState == 1) {
                    // findPerson picks the first person with a picture not in state 4, and
                    // findPicture marks that person's first picture outside states 3 and 4 as 3.
                    // registerFace sets 4 on every path, so state 3 lasts only while one picture
                    // is handled.
                    FaceOperationBean faceOperationBean = findPerson(personList);
                    if (faceOperationBean != null) {
                        FaceOperationBean.Picture picture = findPicture(faceOperationBean);
                        if (picture != null) {
                            //去配准
                            LogUtil.i(TAG, "人员总数:" + personList.size() + "请求的url:" + picture.getUrl());
                            // A URL that is already stored gets only flag 4. The continue then
                            // skips the one second sleep.
                            String path = dataSyncDao.checkRemoteUrlExist(picture.getUrl());
                            if (path != null) {
                                picture.setState(4);
                                dataSyncDao.setPicSyncFlag(path, 4);
                                LogUtil.i(TAG, "URL 已经同步，不请求图片...");
                                continue;
                            }
                            LogUtil.i(TAG, "url不存在，请求图片...");
                            // Downloads synchronously on this thread. A null response goes on as
                            // result 0, which registerFace marks as done.
                            Response response = HttpManager.getInstance().sendSyncGetRequest(picture.getUrl());
                            if (response != null) {
                                LogUtil.i(TAG, "图片result code：" + response.code());
                                registerFace(1, faceOperationBean, picture, response.body().bytes());
                            } else {
                                registerFace(0, faceOperationBean, picture, null);
                            }
                        }
                    } else {
                        LogUtil.i(TAG, "全同步任务完成,清除所有为修改同步状态的记录。。");
                        int delFlag = -1;
                        // Retries the cleanup every 10 ms until it returns a nonzero value.
                        while (delFlag == -1) {
                            int ret = dataSyncDao.deleteSyncFaceFailInfo();
                            if (ret != 0) {
                                delFlag = 1;
                            }
                            sleep(10);
                        }
                        moduleFlag = false;
                        // Because the state is back to -1 here, the stopModule call below only
                        // clears the flag.
                        moduleState = -1;
                        flag = true;
                    }
                } else if (moduleState == 0) {
                    return;
                }
                sleep(1000);
            }

            LogUtil.i(TAG, "全同步完成，全同步模块进入休眠...");
            //修改版本号
            String newVersion = jsonBean.getVersion();
            SharedPreferencesTool.putString("faceVersion", newVersion);
            saveLog("全同步完成：---版本号:" + newVersion);
            stopModule();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when every picture is in state 3 or 4.
     */
    private FaceOperationBean.Picture findPicture(FaceOperationBean faceOperationBean) {
        for (int k = 0; k < faceOperationBean.getPictureList().size(); k++) {
            if (faceOperationBean.getPictureList().get(k).getState() == 4 || faceOperationBean.getPictureList().get(k).getState() == 3) {
                continue;
            } else {
                faceOperationBean.getPictureList().get(k).setState(3);
                return faceOperationBean.getPictureList().get(k);
            }
        }
        return null;
    }

    /**
     * Goes in list order and skips people with no pictures. null means every picture is in state
     * 4, and that ends the pass.
     */
    private FaceOperationBean findPerson(List<FaceOperationBean> personList) {
        for (int i = 0; i < personList.size(); i++) {
            FaceOperationBean temp = personList.get(i);
            for (int j = 0; j < temp.getPictureList().size(); j++) {
                if (temp.getPictureList().get(j).getState() == 4) {
                    continue;
                } else {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Stores one downloaded image and links it to a local user, creating the user when its remote
     * id is unknown. Every path leaves the picture in state 4, so a failure is not retried within
     * the pass.
     */
    private void registerFace(int result, FaceOperationBean faceOperationBean, FaceOperationBean.Picture picture, byte[] data) {
        DataSyncDao dataSyncDao = new DataSyncDao();
        if (result == 0 || data == null || data.length <= 0) {
            picture.setState(4);
            return;
        }
        // Repeats the URL check from handleSyncAllFile, so an already stored URL is only flagged
        // and not inserted again.
        String path = dataSyncDao.checkRemoteUrlExist(picture.getUrl());
        if (path != null) {
            picture.setState(4);
            dataSyncDao.setPicSyncFlag(path, 4);
            return;
        } else {
            LogUtil.i(TAG, "远端url不存在，进行特征提取..." + picture.getUrl());
        }

        FaceInfoBean faceInfoBean = dataSyncDao.inserFaceInfo(data);
        // A null result skips all linking, and the picture is still marked 4 in the else branch.
        if (faceInfoBean != null) {
            //插入url 关联记录
            boolean flag = dataSyncDao.insertUrlReflectInfo(picture, faceInfoBean.getImages());
            LogUtil.i(TAG, "增加url 关联记录...");
            // If the URL link was not inserted, no user link is made, but the image is still
            // flagged 4 below.
            if (flag) {
                String id = dataSyncDao.checkRemoteUserIdExist(faceOperationBean.getUserId());
                // An existing local user only gets the new face, found again by its image path.
                if (id != null) {
                    //说明有，关联照片即可
                    FaceInfoBean info = dataSyncDao.findFaceInfoByPath(faceInfoBean.getImages());
                    dataSyncDao.insertUserFace(id, info.getFaceid());

                } else {
                    //没有，需要根据人员信息建立联系后关联照片

                    String userName = faceOperationBean.getName();
                    int age = faceOperationBean.getAge();
                    int gender = faceOperationBean.getGender();

                    String roomStr = faceOperationBean.getRoom();
                    if (StringUtil.isEmpty(roomStr)) {
                        //房间不存在
                        roomStr = "99-9-9999";
                    }
                    // The room must have three parts joined by '-'. With fewer, the indexing below
                    // throws and ends the pass in handleSyncAllFile's catch.
                    String[] temp = roomStr.split("-");
                    String buildId = temp[0];
                    String unitId = temp[1];
                    String fId = temp[2];

                    // Pads the first part to 2 digits and the third part to 4, so "3-1-201"
                    // becomes "03-1-0201". The middle part and longer parts stay as they are.
                    if (temp[0].length() < 2) {
                        int length = 2 - temp[0].length();
                        if (length == 1) {
                            buildId = "0" + temp[0];
                        }
                    }
                    if (temp[2].length() < 4) {
                        int length = 4 - temp[2].length();
                        if (length == 1) {
                            fId = "0" + temp[2];
                        } else if (length == 2) {
                            fId = "00" + temp[2];
                        } else if (length == 3) {
                            fId = "000" + temp[2];
                        }
                    }
                    roomStr = buildId + "-" + unitId + "-" + fId;
                    String cardId = faceOperationBean.getCid();
                    UserInfo userInfo = new UserInfo(userName, age, gender, cardId);
                    // The remote user id must be a decimal integer, or parseInt throws and ends
                    // the pass.
                    userInfo.setRemote_userid(Integer.parseInt(faceOperationBean.getUserId()));
                    userInfo.setSync(4);
                    userInfo.setcType(faceOperationBean.getcType());
                    userInfo.setPersonType(faceOperationBean.getPersonType());
                    // The local id returned here is used for both the room link and the face link.
                    int userId = dataSyncDao.addUserInfo(userInfo);
                    dataSyncDao.insertUserRoom(userId, roomStr);
                    //关联
                    dataSyncDao.insertUserFace("" + userId, faceInfoBean.getFaceid());
                }
            }
            picture.setState(4);
            dataSyncDao.setPicSyncFlag(faceInfoBean.getImages(), 4);
            LogUtil.i(TAG, "将同步标志设置为4..." + faceInfoBean.getFaceid());
        } else {
            picture.setState(4);
        }
        return;
    }

    private void requestPictureBuffer(String httpUrl, String picUrl, IFaceSyncHttpCallback iFaceSyncHttpCallback) {
        HttpManager.getInstance().sendGetRequest(httpUrl, picUrl, iFaceSyncHttpCallback);
    }


    /**
     * Always replies with the stored version, which is "-1.0" if none is saved, before comparing.
     * Any difference, not only a newer version, sets state 0.
     */
    public void handleVersionPublish(String version) {
        try {
            String myVersion = SharedPreferencesTool.getString("faceVersion", "-1.0");
            JSONObject reply = new JSONObject();
            reply.put("type", "face");
            reply.put("action", "versionReply");
            reply.put("version", myVersion);
            GVS_Protocol.sendVersionPublishReply(reply.toString().getBytes());

            if (!version.equals(SharedPreferencesTool.getString("faceVersion", "-1.0"))) {

                LogUtil.i(TAG, "人脸版本不一致,需要进行全同步...");

                moduleState = 0;
                moduleFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleSyncAllReply(String httpUrl) {
        // Receives the list address from the syncAllAsk reply and starts an asynchronous download.
        requestSyncAllFile(httpUrl);
    }

    /**
     * Forces a full sync whatever the version. A running pass returns at its next state check, and
     * the next list starts again from the beginning.
     */
    public void handleDeviceChangeEvent() {
        moduleFlag = true;
        moduleState = 0;
    }

    public int getModuleState() {
        return moduleState;
    }

    public void setModuleState(int moduleState) {
        this.moduleState = moduleState;
    }


    /**
     * Deletes the log once it is over 500 KB (512000 bytes). It then writes the text line,
     * followed by a timestamp line.
     */
    private void saveLog(String content) {
        String logPath = "/mnt/sdcard/log.txt";
        File Fpath = new File(logPath);
        if (Fpath.exists()) {
            if (Fpath.length() > 500 * 1024) {
                Fpath.delete();
            }
        }
        String timeMillisecond = TimeUtil.getTimeFromMillisecond(System.currentTimeMillis());

        FileUtils.saveString(content + "\r\n", logPath);
        FileUtils.saveString(timeMillisecond + "\r\n", logPath);
    }
}
