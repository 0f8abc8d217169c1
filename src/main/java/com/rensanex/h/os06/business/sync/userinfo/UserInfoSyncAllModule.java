/*
 * Drives the full user-info sync from a background thread. A timer started in run fires first
 * after 30 to 90 s and then every 5 days, and handleVersionPublish or handleDeviceChangeEvent can
 * also request a sync. Each request sets moduleState to 0, which makes run send a syncAllAsk every
 * 3 s. handleSyncAllFile takes the downloaded JSON, moves the state to 1 so those asks stop, and
 * rebuilds local users and rooms on a separate thread. Afterwards it resets the state to -1 and
 * stores the new version, while moduleFlag gates the loop.
 */
package com.rensanex.h.os06.business.sync.userinfo;

import com.google.gson.Gson;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.sync.DataSyncDao;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserInfoSyncAllModule extends Thread{
	
	private static final String TAG = UserInfoSyncAllModule.class.getSimpleName();
	
	private static UserInfoSyncAllModule instance = null;
	
	
	
	private int moduleState = -1;  //-1为停止状态，0为请求同步完成文件，1为同步完成文件中
	private boolean moduleFlag = false;  //标志位，为false时，线程休眠
	
	private UserInfoSyncAllModule(){
		
	}
	
	public static UserInfoSyncAllModule getInstance(){
		if(instance == null){
			instance = new UserInfoSyncAllModule();
			instance.start();
		}
		return instance;
	}
	
	
	@Override
	public void run() {
		Random rand = new Random();
		// nextInt(90) gives 0..89, mod 61 folds that to 0..60, and adding 30 gives a first delay
		// of 30 to 90 s; for example 75 becomes 14 and then 44 s.
		int num = rand.nextInt(90) % (91 - 30) + 30;
		long timerValue = num * 1000;
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					moduleFlag = true;
					moduleState = 0;
					LogUtil.i(TAG, "请求人员信息全同步..."); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The period is 3600*24*1000*5 = 432000000 ms, which is 5 days and still fits in an int.
		// The timer only raises the flags; the request itself goes out from the loop below.
		timer.schedule(timerTask, timerValue, (3600 * 24) * 1000 * 5);
		while(true){
			if(moduleFlag){
				// Re-sends the ask every 3 s for as long as the state stays 0; handleSyncAllFile
				// ends this by setting 1.
				if(moduleState == 0){
					try {
						JSONObject mJson = new JSONObject();
						mJson.put("type", "userInfo");
						mJson.put("action", "syncAllAsk");
						mJson.put("version", "1.0");
						GVS_Protocol.sendSyncAllAsk(mJson.toString().getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else if(moduleState == 2){
					moduleState = 1;
				}else if(moduleState == 1){
					LogUtil.i(TAG, "正在进行人员信息全同步...");
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else{  //线程休眠
				LogUtil.i(TAG, "人员信息全同步线程正休眠...模块状态:" + moduleState);
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public void stopModule(){
		LogUtil.i(TAG, "模块停止...");
		moduleFlag = false;
	}
	
	public void startModule(){
		LogUtil.i(TAG, "模块启动...");
		moduleFlag = true;
		if(moduleState == 2)moduleState = 1;
	}
	
	
	
	/**
	 * Always answers with the stored version, or -1.0 if none is stored, then compares the
	 * published version with it. On a mismatch the loop is enabled, but a sync is requested only
	 * from the idle state -1, so an import already running is not restarted.
	 */
	public void handleVersionPublish(String version){
		try{
			String localVersion = SharedPreferencesTool.getString("userInfoVersion", "-1.0");
			JSONObject mJson = new JSONObject();
			mJson.put("type", "userInfo");
			mJson.put("action", "versionReply");
			mJson.put("version", localVersion);
			GVS_Protocol.sendVersionPublishReply(mJson.toString().getBytes());
			
			if(!version.equals(SharedPreferencesTool.getString("userInfoVersion", "-1.0"))){
				LogUtil.i(TAG, "人员信息版本不一致,需要进行全同步...");
				moduleFlag = true;
				if(moduleState == -1)moduleState = 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void requestSyncAllFile(String url){
		// Asynchronous GET; IUserInfoSyncAllHttpCallback hands the outcome back to
		// handleSyncAllFile.
		HttpManager.getInstance().sendGetRequest(url, "123", new IUserInfoSyncAllHttpCallback());
	}
	
	
	/**
	 * Ignores a failed result (0) or an empty body, and ignores a new file while an import is in
	 * state 1 or 2. Setting 1 before the worker starts stops the ask loop at once.
	 */
	public void handleSyncAllFile(int result, final byte[] responseBuffer){
		if(result == 0 || responseBuffer == null || responseBuffer.length <= 0){
			LogUtil.i(TAG, "拉取全同步json文本失败...");
			return;
		}
		if(moduleState == 1 || moduleState == 2)return;
		
		moduleState = 1;
		new Thread(){
			@Override
			public void run() {
				try{
					
					String jsonText = new String(responseBuffer, "utf-8");
					LogUtil.i(TAG, "JSON :" + jsonText);
					Gson mGson = new Gson();
					
					SyncAllBean mSyncAllBean;
					mSyncAllBean = mGson.fromJson(jsonText, SyncAllBean.class);
					
					List<UserInfoOperationBean> mUsers = mSyncAllBean.getUsers();
					
					DataSyncDao mSyncDao = new DataSyncDao();
					
					// cleanSyncUserFlag runs before the users are written and
					// deleteSyncUserFailInfo after them, as a pair around the loop.
					mSyncDao.cleanSyncUserFlag();
					
					for(int i = 0; i < mUsers.size(); i++){
						
						// A new request, meaning state 0 with the loop enabled, aborts this import
						// at the next user and leaves state 0, so run asks for a fresh file.
						if(moduleState == 0 && moduleFlag){
							return;
						}
						
						String localUserId = mSyncDao.checkRemoteUserIdExist(mUsers.get(i).getUserId());
						String userRoomId = mSyncDao.checkUserIdRoomExist(localUserId);
						
						String name = mUsers.get(i).getName();
						int age = mUsers.get(i).getAge();
						int gender = mUsers.get(i).getGender();
						String cid = mUsers.get(i).getCid();
						int cType = mUsers.get(i).getcType();
						int personType = mUsers.get(i).getPersonType();
						int remoteUserId = Integer.parseInt(mUsers.get(i).getUserId());
						
						UserInfo userInfo = new UserInfo(name, age, gender, cid);
						userInfo.setSync(4);
						userInfo.setcType(cType);
						userInfo.setPersonType(personType);
						userInfo.setRemote_userid(remoteUserId);
						// A user counts as existing only when both the remote-id lookup and its
						// room lookup return a value; otherwise a new user row and its room rows
						// are added.
						if(localUserId != null && userRoomId != null){   //本地已有人员更新数据
							userInfo.setId(Integer.parseInt(localUserId));
							mSyncDao.updateUserInfo(userInfo);
							String rf = mUsers.get(i).getRoomList();
							if(rf != null){
								String[] rfArray = rf.split(",");
								for(int m = 0; m < rfArray.length; m++){
									String[] everyRF = rfArray[m].split("-");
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
								}
							}
						}else{ //向数据库添加数据
							int userId = mSyncDao.addUserInfo(userInfo);
							
							String rf = mUsers.get(i).getRoomList();
							if(rf != null){
								String[] rfArray = rf.split(",");
								for(int a = 0; a < rfArray.length; a++){
									String[] everyRF = rfArray[a].split("-");
									String area = everyRF[0];
									String build = everyRF[1];
									String room = everyRF[2];
									
									// Area is padded to 2 chars and room to 4, while build is
									// kept, so 3-1-7 becomes 03-1-0007. An entry with fewer than
									// three parts throws and ends the import through the catch.
									if(everyRF[0].length() < 2){ //每个数据位数小于2要添零对齐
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
							}
						}
					}
					
					boolean state = false;
					// Calls deleteSyncUserFailInfo every 10 ms until it reports a nonzero count;
					// only then is the module set idle.
					while(state == false){
						int num = mSyncDao.deleteSyncUserFailInfo();
						if(num != 0){
							state = true;
						}
						sleep(10);
					}
					
					moduleFlag = false;
					moduleState = -1;
					
					// Saving the version last means an aborted or failed import keeps the old
					// version, so the next version publish still sees a mismatch.
					SharedPreferencesTool.putString("userInfoVersion", mSyncAllBean.getVersion());
					LogUtil.i(TAG, "人员信息同步完成，保存当前的版本号...");
					
					
				}catch(Exception e){
					// Any exception, such as unparsable JSON or a non-numeric user id, stops the
					// module and leaves the stored version unchanged.
					e.printStackTrace();
					LogUtil.i(TAG, "人员信息同步异常，模块停止...");
					moduleFlag = false;
					moduleState = -1;
				}
			}
		}.start();
		
	}
	
	
	/**
	 * Forces a new request whatever the current state is, which also makes a running import abort
	 * at its next user.
	 */
	public void handleDeviceChangeEvent(){
		moduleFlag = true;
		moduleState = 0;
	}
	
	
	
	
	/**
	 * Gson fills version and users from the downloaded JSON by field name.
	 */
	class SyncAllBean{
		private String version;
		private List<UserInfoOperationBean> users;
		public SyncAllBean(String version, List<UserInfoOperationBean> users){
			this.version = version;
			this.users = users;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public List<UserInfoOperationBean> getUsers() {
			return users;
		}
		public void setUsers(List<UserInfoOperationBean> users) {
			this.users = users;
		}
		
	}
}
