/*
 * Runs the update screen. onStart makes this activity the UpdateManage callback. Each callback
 * becomes a handler message (what 0 start, 1 progress, 2 download finished, 3 install failed, 4
 * install succeeded), and handleUiEventMessage applies it to the views. After a successful
 * download, the package is found under /mnt/sdcard/app_update/ by the new version string. A worker
 * thread then installs it, with pm install for an .apk or by unpacking a .tar and running its
 * update.sh. installFlag, shared with those threads, blocks new starts and drops reports while an
 * install runs.
 */
package com.rensanex.h.os06.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensanex.general.super_server.ExeCommand;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.update.IUpdateCallback;
import com.rensanex.general.update.UpdateManage;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;
import com.rensanex.h.os06.business.mcu.watchdog.WatchdogSwitch;
import com.rensanex.h.os06.business.mcu.watchdog.WatdogControll;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends BaseActivity implements IUpdateCallback {
	
	   private Button mBtn_cut_call;
 	private final String TAG = UpdateActivity.class.getSimpleName();
	private TextView currentVersion = null;
	private TextView newVersion = null;
	private TextView infoText = null;
	private ProgressBar mProgressBar  = null;
	/**
	 * Version strings from the launching intent; newStr is also the text getPacketName looks for
	 * in the downloaded file names.
	 */
	private String currentStr = "null";
	private String newStr = "null";
	private Timer mTimer = null;

	/**
	 * Set when an install thread starts and cleared when it ends or the success message is
	 * handled; while true, updateStart answers -1 and progress and finish reports are dropped.
	 */
	private boolean installFlag = false;
	@Override
	protected int getLayoutId() {

		return R.layout.activity_update;
	}
	@Override
	protected void handleUiEventMessage(Message msg) {
		switch (msg.what) {
		// Download accepted by updateStart: show the new version and hide the exit button until an
		// outcome arrives.
		case 0:
		    mBtn_cut_call.setVisibility(View.INVISIBLE);
			newVersion.setText((String)msg.obj);
			infoText.setText("downloading...");
			break;
			
		// Install success clears the busy flag and shows a 2000 ms dialog whose dismissal reboots
		// the device through RebootControl.
		case 4:
			installFlag  = false;
			showDialog("update success!", true,2000, new CustomDialog.DialogDismissCallback() {
				@Override
				public void dismissDeal(int which) {
					RebootControl.getInstance().reboot();
				}
			});
			infoText.setText("update success!");
			mBtn_cut_call.setVisibility(View.VISIBLE);
			break;
		case 3:
			infoText.setText("install app fail, please retry:\r\n" + msg.obj);
			mBtn_cut_call.setVisibility(View.VISIBLE);
			break;
		case 1:
			{
				// arg1 is a percentage, since initData sets the bar maximum to 100; a report of 0
				// marks a fresh download, so the button is hidden again.
				mProgressBar.setProgress(msg.arg1);	
				if (msg.arg1 == 0) {
					mBtn_cut_call.setVisibility(View.INVISIBLE);
					infoText.setText("downloading...");
				}
			}
			break;
		case 2:
		{
		    Bundle b = msg.getData();
		    boolean result = b.getBoolean("result");
		    if (result) {
		    	infoText.setText("Download success, installing...");
		    	// The extension of the matching file picks the install path; a null result or any
		    	// other extension ends in the unsupported-file message.
		    	final String packName = getPacketName();
		    	if (packName != null && packName.endsWith(".apk")) {
					LogUtil.d(TAG, "install apk--->" + packName);
			    	installFlag  = true;
			    	new Thread(new TimerTask() {
			    		@Override
			    		public void run() {
			    			ExeCommand command = new ExeCommand();
			    			// The -r and -d flags of pm install replace the installed app and
			    			// allow a lower version code; the output must contain "Success" to
			    			// count, and anything else is passed on as the failure text.
			    			command = command.run("pm install -r -d " + packName, -1);
			    			String info = command.getResult();
			    			LogUtil.d(TAG, "install result:" + info);
			    			if (info.indexOf("Success") != -1) {
			    				notifyInstallSuccess();
			    			}
			    			else {
			    				notifyInstallFail(info);
			    			}
			    			installFlag  = false;
			    		}
			    	}).start();
		    	}
		    	else if(packName != null && packName.endsWith(".tar")) {
					LogUtil.d(TAG, "incrementalUpgrade--->" + packName);
			    	installFlag  = true;
			    	new Thread(new Runnable() {
						@Override
						public void run() {
							//增量升级
							if (incrementalUpgrade(packName)) {
								notifyInstallSuccess();
							}
							else {
								notifyInstallFail("incremental upgrade fail");
							}
			    			installFlag  = false;
						}
					}).start();
		    	}
		    	else {
					infoText.setText("unsupport update file, please retry");
					mBtn_cut_call.setVisibility(View.VISIBLE);
				}
		    }
		    else {
		    	infoText.setText("update fail, please retry...");
		    	mBtn_cut_call.setVisibility(View.VISIBLE);
			}
		}
		default:
			break;
		}
	}
	
	/**
	 * Called from the worker threads; queues a what=3 message carrying the command output, which
	 * case 3 of handleUiEventMessage shows, and always returns 0.
	 */
	public int notifyInstallFail(String info) {
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.obj = info;
		handler.sendMessage(msg);
		return 0;
	}
	
	public int notifyInstallSuccess() {
		Message msg = handler.obtainMessage();
		msg.what = 4;
		handler.sendMessage(msg);
		return 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Keeps the activity timer and the watchdog off while this screen runs; the exit button
		// switches the watchdog on again.
		MyActivityManager.setTimmerSwich(false);
		WatdogControll.getInstance().swichtWatchdog(WatchdogSwitch.CLOSE);
		
		//设置升级平台回调接口
		UpdateManage.getInstance().setiUpdateCallback(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//恢复应用默认的升级回调接口
		UpdateManage.getInstance().setiUpdateCallback(MyApp.getUpdateBusiness());
	}
	
	@Override
	protected void initView() {
		currentVersion = this.findViewById(R.id.current_version_value);
		newVersion = this.findViewById(R.id.new_version_value);
		infoText = this.findViewById(R.id.updating);
		mBtn_cut_call = findViewById(R.id.btn_cut_call);
		mProgressBar =  this.findViewById(R.id.update_progress);
		mBtn_cut_call.setOnClickListener(this);
	}
	@Override
	protected void initData() {
	    currentStr = getIntent().getStringExtra("currentVersion");
		newStr = getIntent().getStringExtra("newVersion");
		currentVersion.setText(currentStr);
		newVersion.setText(newStr);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		
	}
	
	
	/**
	 * Returns the full path of the first non-directory file whose name contains newStr. For
	 * example, newStr "v2" matches "app_v2.apk" and gives "/mnt/sdcard/app_update/app_v2.apk"; it
	 * returns null when nothing matches.
	 */
	public String getPacketName() {
		String packet = null;
		File root = new File("/mnt/sdcard/app_update/");
		File files[] = root.listFiles();
		for (int i = 0; i < files.length; i++) {  
		    if (files[i].isDirectory()) {
		    }
		    else {
		    	String packName = files[i].getName();
		    	if (packName.indexOf(newStr) != -1) {
		    		packet = "/mnt/sdcard/app_update/" + packName;
		    		break;
				}
		    }
		}
		
		return packet;
	}
	
	
	public boolean incrementalUpgrade(String updateFilePackage) {
		// Strips the file name, so "/mnt/sdcard/app_update/p.tar" gives "/mnt/sdcard/app_update",
		// where the archive is unpacked.
		String updateFileDir = updateFilePackage.substring(0, updateFilePackage.lastIndexOf("/"));
		File root = new File(updateFileDir);
		if (!root.exists()) {
			SuperServer.getInstance().shell("mkdir " + updateFileDir);
		}
		
		//解压升级包
		
		ExeCommand command = new ExeCommand();
		command = command.run("tar xvf " + updateFilePackage + " -C " + updateFileDir, -1);
		String info = command.getResult();
		LogUtil.d(TAG, "Extract upgrade package finish-->" + info);
		
		boolean result = false;
		// Only the first subdirectory found after unpacking is used, and its update.sh runs with
		// that directory as the base for relative paths; with no subdirectory the result stays
		// false.
		File subDir[] = root.listFiles();
		for (int i = 0; i < subDir.length; i++) {  
		    if (subDir[i].isDirectory()) {
		    	String rootPlat = subDir[i].getAbsolutePath();
		    	result = executeSh(rootPlat + "/update.sh",rootPlat);
		    	break;
		    }
		}	
		
		// The whole directory, archive and unpacked files included, is removed whether or not the
		// script ran.
		SuperServer.getInstance().shell("rm -r " + updateFileDir);
		return result;
	}
	
	
	/**
	 * Runs each non-empty line of the script as its own command. Every "./" becomes the base
	 * directory, so "./bin/setup" with base "/mnt/sdcard/app_update/pkg" becomes
	 * "/mnt/sdcard/app_update/pkg/bin/setup". Command output is only logged. True means the file
	 * was read to its end; false means opening or reading it threw.
	 */
	public boolean executeSh(String shellPath,String rootPlat) {
		FileInputStream fis;
		InputStreamReader isr;
		BufferedReader br;
		try {
			fis = new FileInputStream(new File(shellPath));  
			isr = new InputStreamReader(fis);  
	         br = new BufferedReader(isr);  
	         String temp = "";  
	         while((temp = br.readLine())!=null){  
	        	 	if (temp.equals("")) {
						continue;
					}
	        		temp = temp.replace("./", rootPlat+"/");
					ExeCommand com = new ExeCommand();
					com = com.run(temp, -1);
					String info = com.getResult();

	        	 	LogUtil.d(TAG, temp + "-->" + info);
	         }  
	         fis.close();  
	         isr.close();  
	         br.close(); 
	         
	         return true;
	        	 
		} catch (IOException e) {
			e.printStackTrace();
		}  
         
         
		return false;
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
		}
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		 switch (view.getId()) {
		 case R.id.btn_cut_call:
			    if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
		 	// Re-opens the watchdog closed in onStart before every activity is finished.
		 	WatdogControll.getInstance().swichtWatchdog(WatchdogSwitch.OPEN);
		 	MyActivityManager.finishAll();
			 break;

		 default:
			 break;
		 }
	}
	@Override
	public int updateStart(String curver, String newver) {
		// Only a new version name containing this fixed marker is accepted; any other is logged
		// and refused with -1, as is any start while an install runs.
		if (newver.indexOf("VIIP-PE7T_") != -1) {
			if(installFlag)
			{
				LogUtil.w(TAG, "installing now!");
				return -1;
			}
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = newver;
			handler.sendMessage(msg);
			return 0;
		}
		else
		{
			LogUtil.e(TAG, "Invalid upgrade package-->" + newver + ",current:" + curver);
			return -1;
		}
			
	}
	@Override
	public int updateProcess(String packageName, int process) {
		// Progress reports are dropped while installing, so the bar keeps its last value.
		if (installFlag)
		{
		}
		else
		{
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = process;
			handler.sendMessage(msg);
		}
		return 0;
	}
	@Override
	public int updateFinish(String packageName, boolean isSuccess) {
		// Dropped while installing, so a late finish report cannot start a second install.
		if (installFlag) {
			
		}
		else
		{
			Message msg = handler.obtainMessage();
			msg.what = 2;
			Bundle b = new Bundle();
			b.putBoolean("result", isSuccess);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		return 0;
	}
}
