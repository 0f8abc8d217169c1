/*
 * Runs one background thread that works through immediate face-sync tasks queued by syncNow,
 * handling one picture per pass. syncNow queues a Task, skipping duplicate task ids, and answers
 * the server at once with ok or error. run then takes the head task and has findPicture mark its
 * next unhandled picture as 3. It either downloads and registers the face, linking or creating the
 * local user, or removes the face for a delete. Once no picture is left, run sends a finish
 * request listing each picture's URL and state until removeTask drops the task, and moduleFlag,
 * set by startModule, stopModule and addSyncNowTask, pauses or resumes the loop.
 */
package com.rensanex.h.os06.business.sync.face.modules;

import com.google.gson.Gson;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.general.utils.FileUtils;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.sync.face.Task;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean.Picture;
import com.rensanex.h.os06.business.sync.face.callback.IFaceSyncHttpCallback;
import com.rensanex.h.os06.business.sync.face.event.SyncEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FaceSyncNowModule extends Thread{
	
	private static final String TAG = FaceSyncNowModule.class.getSimpleName();
	private static FaceSyncNowModule instance = null;
	
	/**
	 * Shared by run and the callers of syncNow and removeTask; run only ever works on the head
	 * entry, and entries leave only through removeTask.
	 */
	private List<Task> mTasks = new ArrayList<Task>();
	
	private int MAX_TASK = 20;
	
	private boolean moduleFlag = true; 
	
	private FaceSyncNowModule(){
		
	}
	
	/**
	 * Creates the instance and starts its thread on the first call; later calls return the same
	 * running instance.
	 */
	public static FaceSyncNowModule getInstance(){
		if(instance == null){
			instance = new FaceSyncNowModule();
			instance.start();
		}
		return instance;
	}
	
	
	/**
	 * Accepts while the queue holds at most MAX_TASK entries, so with 20 queued it can grow to 21.
	 * A task whose id is already queued is not added again but still counts as success. Both the
	 * accepted and the full branch set moduleFlag, so adding work resumes a stopped loop.
	 */
	private boolean addSyncNowTask(Task task){
		LogUtil.i(TAG, "添加即时同步任务...");
		if(mTasks.size() > MAX_TASK){
			LogUtil.i(TAG, "即时同步任务已满，添加任务失败...");
			moduleFlag = true;
			return false;
		}
		for(Task bean : mTasks){
			if(bean.getTaskId().equals(task.getTaskId())){
				return true;
			}
		}
		mTasks.add(task);
		moduleFlag = true;
		return true;
	}
	
	
	
	/**
	 * Looks up the local path stored for the picture URL and removes the face record for it. If a
	 * face id comes back, it posts a FACE_SYNC_COMMIT_DEL_FINISH event carrying that id as faceId;
	 * the result is true in every case.
	 */
	private boolean delete(FaceOperationBean bean, FaceOperationBean.Picture picture){
				DataSyncDao mSyncDao = new DataSyncDao();
				String savePath = mSyncDao.checkRemoteUrlExist(picture.getUrl());
				if(savePath != null){
					String faceId = mSyncDao.deleteFaceIdInfoByPath(savePath);
					if(faceId != null){
						try{
							JSONObject mJson = new JSONObject();
							mJson.put("faceId", faceId);
							SyncEvent event = new SyncEvent(mJson);
							event.setType("FACE_SYNC_COMMIT_DEL_FINISH");
							EventBus.getDefault().post(event);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
		return true;
	}
	
	
	
	
	private void requestPictureBuffer(String url, String token, IFaceSyncHttpCallback callback){
		HttpManager.getInstance().sendGetRequest(url, token, callback);
	}
	
	
	
	/**
	 * Queues the task and replies at once with a syncNowReply JSON of type, taskId, action and
	 * result; the actual sync happens later on the run thread. The log line names only the first
	 * picture's op.
	 */
	public void syncNow(String taskId, FaceOperationBean bean){
			try{
				boolean flag = addSyncNowTask(new Task(taskId, bean));
				JSONObject mJson = new JSONObject();
				mJson.put("type", "face");
				mJson.put("taskId", taskId);
				mJson.put("action", "syncNowReply");
				List<Picture> pList = bean.getPictureList();
				if(flag){
					mJson.put("result", "ok");
					String content = mJson.toString();
					LogUtil.i(TAG, "即时同步应答:" + content);
					GVS_Protocol.syncNowReply(content.getBytes());
					if(pList != null && pList.size() > 0){
						saveLog("即时同步开始,进入队列成功：---任务ID:" + 
								taskId + "---同步操作:" + pList.get(0).getOp());
					}
					
				}else{
					mJson.put("result", "error");
					String content = mJson.toString();
					LogUtil.i(TAG, "即时同步应答:" + content);
					GVS_Protocol.syncNowReply(content.getBytes());
					saveLog("即时同步开始,进入队列失败：---任务ID:" + 
							taskId + "---同步操作:" + pList.get(0).getOp());
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	
	public void stopModule(){
		LogUtil.i(TAG, "模块停止...");
		moduleFlag = false;
	}
	
	public void startModule(){
		LogUtil.i(TAG, "模块启动...");
		moduleFlag = true;
	}
	
	
	/**
	 * Each pass handles at most one picture of the head task and then sleeps 1 s, or sleeps 3 s
	 * when paused or when the queue is empty. Exceptions are printed and the loop carries on.
	 */
	@Override
	public void run() {
		while(true){
			if(moduleFlag){
				try{
					if(mTasks.size() <= 0){
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					
					Task task = mTasks.get(0);
					FaceOperationBean bean = task.getBean();
					Picture mPic = findPicture(bean);
					// Ops other than add and delete leave the picture at 3, so later findPicture
					// calls skip it.
					if(mPic != null){
						if("add".equals(mPic.getOp())){  //添加人员操作
							DataSyncDao mSyncDao = new DataSyncDao();
							// A URL already mapped to a local file needs no download; the picture
							// is just marked 4 in the database and in the task.
							String path = mSyncDao.checkRemoteUrlExist(mPic.getUrl());
							if(path != null){  //图片已存在本地
								mSyncDao.setPicSyncFlag(path, 4);
								mPic.setState(4);
							}else{  //同步图片
								// Blocking POST on this thread. A null response marks the picture
								// -1, and a body that inserFaceInfo cannot turn into a face marks
								// it -2.
								Response mResponse = HttpManager.getInstance().sendSyncPostRequest(mPic.getUrl(), "123");
								if(mResponse != null){
									LogUtil.i(TAG, "图片result code：" + mResponse.code() );
									FaceInfoBean mFaceInfo = mSyncDao.inserFaceInfo(mResponse.body().bytes());
									if(mFaceInfo == null){
										mPic.setState(-2);
									}else{
										mSyncDao.insertUrlReflectInfo(mPic, mFaceInfo.getImages());
										
										//向人员信息表添加数据
										String localUserId = mSyncDao.checkRemoteUserIdExist(task.getBean().getUserId());
										// An existing local user just gets the new face id.
										// Otherwise a user is created from the bean, with the
										// remote user id parsed as an int, and is then given rooms
										// and the face.
										if(localUserId != null){
											mSyncDao.insertUserFace(localUserId, mFaceInfo.getFaceid());
										}else{  //人员在本地不存在
											String name = task.getBean().getName();
											int age = task.getBean().getAge();
											int gender = task.getBean().getGender();
											int personType = task.getBean().getPersonType();
											String cid = task.getBean().getCid();
											UserInfo userInfo = new UserInfo(name, age, gender, cid);
											userInfo.setRemote_userid(Integer.parseInt(task.getBean().getUserId()));
											userInfo.setSync(4);
											userInfo.setPersonType(personType);
											int userId = mSyncDao.addUserInfo(userInfo);
											
											//向人员房间表添加数据
											String rf = task.getBean().getRoomList();
											// Rooms arrive as comma-separated area-build-room
											// entries, with 99-9-9999 used when none are given.
											// Area is zero-padded to 2 chars and room to 4, while
											// build is kept, so 1-2-35 becomes 01-2-0035. An entry
											// with fewer than three parts throws, and the outer
											// catch prints it.
											if(StringUtil.isEmpty(rf))rf = "99-9-9999";
											String[] rfArray = rf.split(",");
											for(int i = 0; i < rfArray.length; i++){
												String[] everyRF = rfArray[i].split("-");
												String area = everyRF[0];
												String build = everyRF[1];
												String room = everyRF[2];
												
												if(everyRF[0].length() < 2){
													int size = 2 - everyRF[0].length();
													if(size == 1){
														area = "0" + everyRF[0];
													}
												}
												if(everyRF[2].length() < 4){
													int size = 4 - everyRF[2].length();
													if(size == 1){
														room = "0" + everyRF[2];
													}else if(size == 2){
														room = "00" + everyRF[2];
													}else if(size == 3){
														room = "000" + everyRF[2];
													}
												}
												mSyncDao.insertUserRoom(userId, area + "-" + build + "-" + room);
											}
											mSyncDao.insertUserFace(userId + "", mFaceInfo.getFaceid());
										}
										mPic.setState(4);
										
									}
		
								}else{
									mPic.setState(-1);
								}
							}
						}else if("delete".equals(mPic.getOp())){ //删除人员操作
							delete(task.getBean(), mPic);
							mPic.setState(4);
						}
					}else{  //即时同步完成，应答任务完成
						// Reached once every picture has state -1, -2, 3 or 4; each state is sent
						// as a string next to its URL.
						List<Picture> mList = task.getBean().getPictureList();
						List<UrlBean> mUrlList = new ArrayList<UrlBean>();
						for(int i = 0; i < mList.size(); i++){
							mUrlList.add(new UrlBean(mList.get(i).getUrl(), mList.get(i).getState() + ""));
						}
						FinishReply finishReply = new FinishReply("face", task.getTaskId(),
								"syncNowFinishAsk", "ok", mUrlList);
						String json = new Gson().toJson(finishReply);
						// The task stays at the head of mTasks, so this request is resent on every
						// pass until removeTask drops it.
						GVS_Protocol.syncNowFinishAsk(json.getBytes());
						
						LogUtil.i(TAG, "发送即时同步完成请求...CONTENT:" + json);
						
						saveLog("发送即时同步任务完成请求：---任务ID:" + task.getTaskId());
					}
					sleep(1000);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
	
	/**
	 * Returns the first picture whose state is none of -1, -2, 3 and 4, setting it to 3 first so
	 * it is not picked again. Null means the task has nothing left to process.
	 */
	private Picture findPicture(FaceOperationBean bean){
		for(int i = 0; i < bean.getPictureList().size(); i++){
			if(bean.getPictureList().get(i).getState() != -1 && 
					bean.getPictureList().get(i).getState() != 4 &&
					bean.getPictureList().get(i).getState() != -2
					&& bean.getPictureList().get(i).getState() != 3
					){ //尚未处理的图片，标记为处理中
				bean.getPictureList().get(i).setState(3);
				return bean.getPictureList().get(i);
			}
		}
		
		return null;
	}
	
	
	/**
	 * Removes every queued task with this id through the iterator, which lets run move on to the
	 * next task.
	 */
	public void removeTask(String taskId){
		saveLog("收到即时同步任务应答：---任务ID:" + taskId);
		Iterator<Task> mIterator = mTasks.iterator();
		while(mIterator.hasNext()){
			Task mTask = mIterator.next();
			if(mTask.getTaskId().equals(taskId)){
				LogUtil.i(TAG, "移除即时同步任务...");
				mIterator.remove();
			}
		}
	}
	
	/**
	 * Gson serialises these fields by name, so the finish request carries type, taskId, action,
	 * result and syncResult keys.
	 */
	class FinishReply{
		private String type;
		private String taskId;
		private String action;
		private String result;
		List<UrlBean> syncResult ;
		public FinishReply(String type, String taskId, String action,
				String result, List<UrlBean> syncResult) {
			super();
			this.type = type;
			this.taskId = taskId;
			this.action = action;
			this.result = result;
			this.syncResult = syncResult;
		}
		
	}
	
	class UrlBean{
		String url;
		String state;
		public UrlBean(String url, String state){
			this.url = url;
			this.state = state;
		}
	}
	
	/**
	 * Deletes the log once it passes 500 KB (512000 bytes), then appends the message and the
	 * current time as two CRLF-ended lines.
	 */
	private void saveLog(String log){
		String time = TimeUtil.getTimeFromMillisecond(System.currentTimeMillis());
		File file = new File("/mnt/sdcard/log.txt");
		if(file.exists() && file.length() > 500 * 1024)file.delete();
		FileUtils.saveString(log + "\r\n", "/mnt/sdcard/log.txt");
		FileUtils.saveString(time + "\r\n", "/mnt/sdcard/log.txt");
	}
	
	
	
}
