/*
 * Runs a background thread that sends pending face registrations and deletions to the remote side
 * over GVS_Protocol. When the queue is empty, the loop asks DataSyncDao for a face id waiting to
 * be registered, or else one waiting to be deleted, and commitRegister or commitDelete turns it
 * into a Task. A queued head task is serialized to compact JSON and sent again every 10 seconds
 * until removeTask drops it. handleReplyTask moves a task to state 3, and handleFinishTask acts
 * only on state-3 tasks: it updates local records, posts a SyncEvent, removes the task and answers
 * the finish request. The mTasks list and moduleFlag are shared between the loop thread and
 * callers.
 */
package com.rensanex.h.os06.business.sync.face.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.general.utils.FileUtils;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.sync.face.Task;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean.Picture;
import com.rensanex.h.os06.business.sync.face.event.SyncEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交模块
 *
 */
public class FaceSyncCommitModule extends Thread{

    private static final String TAG = FaceSyncCommitModule.class.getSimpleName();

    private static FaceSyncCommitModule instance = null;
    private FaceSyncCommitModule() {}
    /**
     * The first call creates the single instance and also starts its thread, so the send loop
     * begins as soon as anything asks for the module. Later calls return that same running thread.
     */
    public static FaceSyncCommitModule getInstance(){
        if(instance ==null){
            instance = new FaceSyncCommitModule();
            instance.start();
        }
        return instance;
    }
    /**
     * Tasks waiting to be sent. The head stays in the list after sending and is only taken out by
     * removeTask, which is what ends its resending.
     */
    private List<Task> mTasks = new ArrayList<Task>();
    /**
     * addSyncCommitTask admits a task while the size is at most 20, so the list can reach 21
     * entries. checkModlueState reports room only while there are fewer than 20.
     */
    private int MAX_TASK = 20;
    /**
     * When false, the loop only sleeps in 3-second steps. addSyncCommitTask and startModule set
     * it; stopModule and an empty database queue clear it.
     */
    private boolean moduleFlag = true;

    @Override
    public void run() {

        // The loop has no exit, so the thread runs for the life of the process.
        while (true){
            if(moduleFlag){
                try {
                    if(mTasks.size()>0){
                        LogUtil.i(TAG,"提交任务列表数："+mTasks.size());
                        Task task = mTasks.get(0);
                        FaceOperationBean bean = task.getBean();

                        // Wraps the operation with type "face" and action "syncCommitAsk". Gson
                        // writes these fields of CommitBean as the JSON keys.
                        CommitBean commitBean = new CommitBean("face","syncCommitAsk",task.getTaskId(),bean);

                        // Pretty printing is turned on, and the whitespace it adds is stripped by
                        // the loop below. Disabling HTML escaping keeps characters such as '<',
                        // '=' and '&' literal in names and paths.
                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setPrettyPrinting();
                        gsonBuilder.disableHtmlEscaping();
                        Gson gson = gsonBuilder.create();
                        String str = gson.toJson(commitBean);

                        // Removes spaces, CR and LF outside JSON strings only. inString toggles on
                        // unescaped quotes, and escaped makes the character after a backslash
                        // inert, so \" does not end a string. Example: {\n  "name": "A B"\n}
                        // becomes {"name":"A B"}, and the space inside "A B" is kept.
                        StringBuilder sb = new StringBuilder();
                        boolean inString = false;
                        boolean escaped = false;
                        for(int i =0;i<str.length();i++){

                            char ch = str.charAt(i);
                            if(inString){
                                if(escaped){
                                    escaped = false;
                                }else if(ch == '\\'){
                                    escaped = true;
                                }else if(ch == '"'){
                                    inString = false;
                                }
                                sb.append(ch);
                                continue;
                            }
                            if(ch == '"'){
                                inString = true;
                            }
                            if(ch !='\r' && ch !='\n' && ch !=' '){
                                sb.append(ch);
                            }
                        }
                        String params = sb.toString();
                        LogUtil.i(TAG,"params:"+params);
                        // getBytes() uses the platform default charset.
                        GVS_Protocol.sendSyncCommitAsk(params.getBytes());
                        try {
                            // After the wait, the same head task is sent again unless a reply or
                            // finish handler removed it in the meantime.
                            sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Registrations are checked first; a pending deletion is only queued when
                        // no registration is waiting.
                        DataSyncDao dao = new DataSyncDao();
                        String faceId = dao.findToCommitFaceid();
                        String delFaceId = dao.findToCommitDeleteFaceid();
                        // 数据库中查询待提交队列
                        if(faceId != null){
                            LogUtil.i(TAG,"待提交队列不为空，添加到提交队列...");
                            commitRegister(faceId);

                        }else if(delFaceId != null){
                            commitDelete(delFaceId);

                        }else {
                            LogUtil.i(TAG,"数据库待提交队列为空，线程进入休眠...");
                            // Nothing is pending, so the loop idles until addSyncCommitTask or
                            // startModule sets the flag again.
                            moduleFlag = false;
                        }
                    }
                }catch (Exception e){
                    // An exception in one pass is only printed, so the thread keeps looping.
                    e.printStackTrace();
                }
            }else {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }



    /**
     * 添加一个同步任务
     * @param task
     * @return
     */
    public boolean addSyncCommitTask(Task task){
        // Locks on the class object, the same lock removeTask uses. The run loop and
        // findTaskByTaskId read mTasks without taking it.
        synchronized (FaceSyncCommitModule.class){
            LogUtil.i(TAG,"收到提交请求，提交提交任务..."+task.getTaskId());
            if(mTasks.size() <= MAX_TASK){
                LogUtil.i(TAG,"提交任务队列，添加任务成功..."+task.getTaskId());
                // A duplicate taskId counts as success. It returns true without adding the task or
                // waking the loop.
                for(Task t: mTasks){
                    // 根据taskId来去重
                    if(t.getTaskId().equals(task.getTaskId())){
                        return true;
                    }
                }

                mTasks.add(task);
                // Wakes the loop in case the database queue had emptied and put it to sleep.
                moduleFlag = true;
                return true;
            }else{
                LogUtil.i(TAG,"提交任务队列已满，添加任务失败..."+task.getTaskId());
            }
            return false;
        }

    }

    public boolean checkModlueState(){
        if(mTasks.size() < MAX_TASK){
            return true;
        }
        return false;
    }


    /**
     * Removes every entry with this id. Removing the head stops the run loop from resending it.
     */
    public void removeTask(String task_id){
        synchronized (FaceSyncCommitModule.class){
            LogUtil.i(TAG,"收到提交完成请求，移除提交任务:"+task_id);
            Iterator<Task> iter = mTasks.iterator();
            while (iter.hasNext()){
                Task t = iter.next();
                if(t.getTaskId().equals(task_id)){
                    LogUtil.i(TAG,"找到提交任务，移除成功..."+task_id);
                    iter.remove();
                }
            }
        }

    }

    /**
     * SyncCommitFinishReply {"type":"face","taskId":"taskId","action":"syncCommitFinishReply","result":"ok"}
     */
    public void sendSyncCommitFinishReply(String task_id,String result){

        try {
            // Only the result text varies with the call. handleFinishTask always passes "ok".
            JSONObject object = new JSONObject();
            object.put("type","face");
            object.put("taskId",task_id);
            object.put("action","syncCommitFinishReply");
            object.put("result",result);

            LogUtil.i(TAG,"发送同步提交完成应答:"+object.toString());
            GVS_Protocol.sendSyncCommitFinishReply(object.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据taskId查询
     * @param taskId
     * @return
     */
    public Task findTaskByTaskId(String taskId){

        // Linear search without the lock. It returns the first match, or null when no task has
        // this id.
        for(Task task: mTasks){
            if(task.getTaskId().equals(taskId)){
                return  task;
            }
        }

        return null;
    }


    /**
     * The op of the first picture chooses the branch, and an empty picture list throws here. For
     * an add with "ok", the remote photo id is stored against the local image path. The matching
     * local user then gets the remote user id and sync 4, unless another user already holds that
     * remote id. remote_userid must parse as an int, or parseInt throws.
     */
    public void handleReplyTask(String result,Task task,String remote_photoid,String remote_userid){
        FaceOperationBean bean = task.getBean();


        DataSyncDao dao = new DataSyncDao();
        if(bean.getPictureList().get(0).getOp().equals("add")){
            if("ok".equals(result)){
                String localUrl = null;
                Picture picture = bean.getPictureList().get(0);
                localUrl = picture.getUrl();
                DataSyncDao dao2 = new DataSyncDao();
                // Skips the whole update when this remote photo id is already recorded, so one
                // remote photo never maps to two local images.
                if(dao2.checkRemoteUrlExist(remote_photoid) == null){
                    dao2.updatePicInfo(localUrl,remote_photoid);
                    String face_id = dao.findFaceInfoByPath(localUrl).getFaceid();

                    UserInfo localRegInfo = dao2.findUserInfoByFaceid(face_id);
                    if(localRegInfo!=null && localRegInfo.getId()!=-1) {
                        UserInfo findResult = dao.findUserInfoByRemoteUserId(remote_userid);
                        if (findResult == null) {
                            // Builds a fresh record from the bean but keeps the existing local row
                            // id, so updateUserInfo rewrites that user rather than creating one.
                            UserInfo regInfo = new UserInfo(bean.getName(), bean.getAge(), bean.getGender(), bean.getCid());
                            regInfo.setId(localRegInfo.getId());
                            regInfo.setRemote_userid(Integer.parseInt(remote_userid));
                            regInfo.setcType(bean.getcType());
                            regInfo.setPersonType(bean.getPersonType());
                            regInfo.setcType(bean.getcType());
                            regInfo.setPersonType(bean.getPersonType());
                            regInfo.setSync(4);
                            dao.updateUserInfo(regInfo);
                        }
                    }
                }

            }else {
                // Any add result other than "ok" drops the task and the local face record. It then
                // posts the registration-finished event with the task id, which is the face id
                // used to create the task.
                FaceSyncCommitModule.getInstance().removeTask(task.getTaskId());
                dao.deleteFaceIdInfoByFaceId(task.getTaskId());
                LogUtil.i(TAG,"PC提交应答出错，移除任务...");
                JSONObject object = new JSONObject();
                try {
                    object.put("faceId",task.getTaskId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SyncEvent event = new SyncEvent(object);
                event.setType("FACE_SYNC_COMMIT_REG_FINISH");
                EventBus.getDefault().post(event);
            }

        }else {
            LogUtil.i(TAG,"收到删除应答...");
            // For a deletion, only the literal "error" counts as failure; any other result just
            // advances the task to state 3.
            if("error".equals(result)){
                FaceSyncCommitModule.getInstance().removeTask(task.getTaskId());
                dao.deleteFaceIdInfoByFaceId(task.getTaskId());
                LogUtil.i(TAG,"PC提交应答出错，移除任务...");
                JSONObject object = new JSONObject();
                try {
                    object.put("faceId",task.getTaskId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SyncEvent event = new SyncEvent(object);
                event.setType("FACE_SYNC_COMMIT_DEL_FINISH");
                EventBus.getDefault().post(event);
            }

        }

        // Set on every branch, including after a failed task was removed. handleFinishTask returns
        // early for any task not in this state.
        task.setState(3);


    }

    /**
     * Returns early unless the task is in state 3. For an add it sets the picture sync flag to 4
     * on the task's URL; for a delete it removes the local face record. Either way it posts the
     * finish event, drops the task and sends an "ok" finish reply. The result parameter is not
     * read.
     */
    public void handleFinishTask(Task task,String result){
        try {
            if(task.getState() != 3){
                return;
            }
            LogUtil.i(TAG,"同步提交完成事件上报...");
            FaceOperationBean bean = task.getBean();
            Picture picture = bean.getPictureList().get(0);
            String url = picture.getUrl();

            JSONObject object = new JSONObject();
            // The event carries the task id under "faceId", matching the events posted by
            // handleReplyTask and commitDelete.
            object.put("faceId",task.getTaskId());

            SyncEvent event = new SyncEvent(object);
            DataSyncDao dao = new DataSyncDao();
            if(picture.getOp().equals("add")){
                dao.setPicSyncFlag(url,4);
                // 构造同步事件
                event.setType("FACE_SYNC_COMMIT_REG_FINISH");
                saveLog("收到PC的提交注册完成请求，上报提交注册完成事件："+"---任务ID:"+task);


            }else {
                String face_id = task.getTaskId();
                dao.deleteFaceIdInfoByFaceId(face_id);

                LogUtil.i(TAG,"更新UI 1002..."+face_id);

                event.setType("FACE_SYNC_COMMIT_DEL_FINISH");
                saveLog("收到PC的提交删除完成请求，上报提交删除完成事件："+"---任务ID:"+task);

            }

            EventBus.getDefault().post(event);
            // Removing the task after the event stops the run loop from sending it again.
            removeTask(task.getTaskId());

            sendSyncCommitFinishReply(task.getTaskId(),"ok");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pauses the sending and database polling. The thread keeps running and checks again
     * every 3 seconds.
     */
    public void stopModule(){
        LogUtil.i(TAG,"模块停止...");
        moduleFlag = false;
    }

    public void startModule(){
        LogUtil.i(TAG,"模块启动...");
        moduleFlag = true;
    }


    /**
     * Shape of the syncCommitAsk message. Gson serializes these four fields, with the operation
     * bean nested under "params".
     */
    class CommitBean{
        String type;        // 数据类型
        String action;      // 操作动作
        String taskId;      // 任务Id
        FaceOperationBean params;


        public CommitBean() {
        }

        public CommitBean(String type, String action, String taskId, FaceOperationBean params) {
            this.type = type;
            this.action = action;
            this.taskId = taskId;
            this.params = params;
        }
    }

    /**
     * Returns false and posts the delete-finished event when no user is linked to the face id. It
     * returns true without queuing when there is no face record or image path. When no remote URL
     * is known, it deletes the local record, drops any task and posts the event, then returns
     * false. Otherwise it queues a delete task and returns whether it was accepted.
     */
    public boolean commitDelete(String face_id){
        DataSyncDao dao = new DataSyncDao();
        UserInfo userInfo = dao.findUserInfoByFaceid(face_id);
        if(userInfo == null) {
            try {
                // commitfinish
                JSONObject object2 = new JSONObject();
                object2.put("faceId", face_id);
                SyncEvent event = new SyncEvent(object2);
                event.setType("FACE_SYNC_COMMIT_DEL_FINISH");
                EventBus.getDefault().post(event);
            }catch (Exception e){
                e.printStackTrace();
            }

            return  false;
        }
        String room = dao.findRoomByUserid(""+userInfo.getId());
        FaceInfoBean faceInfoBean = dao.findFaceInfoByFaceid(face_id);
        // 取这个faceid对应的Url，然后去查询远程Url，有的话就执行同步的删除请求
        if(faceInfoBean!=null && faceInfoBean.getImages()!=null){
            // The local image path is the key used to look up the URL the remote side assigned.
            String local_path =faceInfoBean.getImages();
            String remoteUrl = dao.getRemoteUrlByLocalPath(local_path);
            if(StringUtil.isEmpty(remoteUrl)){
                LogUtil.i(TAG,"远端url不存在，不添加提交队列...");
                dao.deleteFaceIdInfoByFaceId(face_id);
                JSONObject object = new JSONObject();
                try {
                    object.put("faceId",face_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                removeTask(face_id);

                SyncEvent event = new SyncEvent(object);
                event.setType("FACE_SYNC_COMMIT_DEL_FINISH");
                EventBus.getDefault().post(event);

            }else{
                // split never returns an empty array for a non-empty string, so this check passes
                // whenever remoteUrl is set. The last segment becomes the picture's face id, for
                // example "photos/17" gives "17".
                String[] items = remoteUrl.split("/");
                if(items.length>0){
                    FaceOperationBean bean = new FaceOperationBean();
                    bean.setRoom(room);
                    bean.setName(userInfo.getName());
                    bean.setGender(userInfo.getGender());
                    bean.setAge(userInfo.getAge());
                    bean.setCid(userInfo.getCid());
                    bean.setcType(1);
                    bean.setPersonType(1);
                    bean.setLocal_userid(userInfo.getId());
                    // Deletions carry the remote user id saved during registration. Registrations
                    // send an empty user id instead.
                    bean.setUserId(userInfo.getRemote_userid()+"");

                    Picture picture = new Picture();
                    picture.setState(1);
                    picture.setFaceId(remoteUrl.split("/")[items.length-1]);
                    picture.setHeight(122);
                    picture.setWidth(122);
                    picture.setOp("delete");
                    String url = faceInfoBean.getImages();
                    String url2 = url.replaceAll("\\\\", "");
                    LogUtil.i("face","url"+url);
                    // A deletion sends the remote URL, while a registration sends the local image
                    // path.
                    picture.setUrl(remoteUrl);

                    List<Picture> pictures = new ArrayList<Picture>();
                    pictures.add(picture);
                    bean.setPictureList(pictures);
                    LogUtil.i("SyncCommitModule", "门口机发送同步提交请求...");
                    // Marks the local picture with sync flag 2 before the task is queued.
                    dao.updateSyncPicFlag(faceInfoBean.getImages(),2);

                    // The face id doubles as the task id. The reply handlers use that id to delete
                    // the face record and tag events.
                    Task task = new Task(face_id,bean);
                    boolean isTaskAddSuccess = FaceSyncCommitModule.getInstance().addSyncCommitTask(task);

                    if(isTaskAddSuccess){
                        LogUtil.i("SyncCommitModule","添加提交任务成功...");
                        saveLog("提交删除开始,进入队列成功："+"---任务ID:"+face_id);
                    }else {
                        LogUtil.i("SyncCommitModule","添加提交任务失败...");
                        saveLog("提交删除开始,进入队列失败："+"---任务ID:"+face_id);
                    }
                    return  isTaskAddSuccess;

                }

            }
            return false;

        }else{
            return true;
        }

    }

    /**
     * Returns false for a null id. It also returns false when no user is linked, after deleting
     * the orphaned face record so the database query stops returning it. Otherwise it builds an
     * add operation from the user and face records and returns whether the queue accepted it.
     * Because the task id is the face id, a repeated call for a face already queued is accepted as
     * a duplicate.
     */
    public boolean commitRegister(String faceid){

        if(faceid==null){
            return  false;
        }

          DataSyncDao dao = new DataSyncDao();
          UserInfo userInfo = dao.findUserInfoByFaceid(faceid);
          if(userInfo == null) {
              LogUtil.i(TAG,"faceid 和用户id关联表不存在，。。。");
              dao.deleteFaceIdInfoByFaceId(faceid);
              return false;
          }
          FaceInfoBean faceInfoBean = dao.findFaceInfoByFaceid(faceid);
          String room = dao.findRoomByUserid(""+userInfo.getId());

          FaceOperationBean operationBean = new FaceOperationBean();
          operationBean.setRoom(room);
          operationBean.setName(userInfo.getName());
          operationBean.setGender(userInfo.getGender());
          operationBean.setAge(userInfo.getAge());
          operationBean.setCid(userInfo.getCid());
          operationBean.setcType(1);
          operationBean.setPersonType(1);
          operationBean.setLocal_userid(userInfo.getId());
          // The remote user id is unknown before registration; handleReplyTask stores it once the
          // remote side answers.
          operationBean.setUserId("");

          Picture picture = new Picture();
          picture.setState(1);
          picture.setFaceId("122");
          picture.setHeight(122);
          picture.setWidth(122);
          picture.setOp("add");
          String url = faceInfoBean.getImages();
          String url2 = url.replaceAll("\\\\", "");
          LogUtil.i("face","url"+url);
          // The local image path is sent as the URL, and on an "ok" reply handleReplyTask maps it
          // to the remote photo id.
          picture.setUrl(faceInfoBean.getImages());

          List<Picture> pictures = new ArrayList<Picture>();
          pictures.add(picture);
          operationBean.setPictureList(pictures);
          LogUtil.i("SyncCommitModule", "门口机发送同步提交请求...");

          Task task = new Task(faceid,operationBean);
          boolean isTaskAddSuccess = FaceSyncCommitModule.getInstance().addSyncCommitTask(task);

          if(isTaskAddSuccess){
              LogUtil.i("SyncCommitModule","添加提交任务成功...");
              saveLog("提交注册开始,进入队列成功："+"---任务ID:"+faceid);

          }else {
              LogUtil.i("SyncCommitModule","添加提交任务失败...");
              saveLog("提交注册开始,进入队列失败："+"---任务ID:"+faceid);

          }


          return isTaskAddSuccess ;
    }

    /**
     * Appends the message and then the current time as two CRLF-terminated lines. Once the file
     * exceeds 512000 bytes it is deleted first, so logging starts over in a new file.
     */
    private void saveLog(String log){
        File file = new File("/mnt/sdcard/log.txt");
        if(file.exists() && file.length()>512000){
            file.delete();
        }
        String time = TimeUtil.getTimeFromMillisecond(System.currentTimeMillis());
        FileUtils.saveString(log+"\r\n","/mnt/sdcard/log.txt");
        FileUtils.saveString(time+"\r\n","/mnt/sdcard/log.txt");
    }
}
