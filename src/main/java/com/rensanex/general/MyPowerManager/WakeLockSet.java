/*
 * Keeps the screen on and the CPU running by holding one full wake lock, which the constructor
 * creates from the system power service. getInstance lazily creates one shared instance, and the
 * acquire, release and check methods all act on that instance's lock. The check also re-acquires
 * the lock whenever it is found not held.
 */
package com.rensanex.general.MyPowerManager;

import android.content.Context;
import android.os.PowerManager;

import com.rensanex.general.toolutil.LogUtil;

//休眠管理
public class WakeLockSet {
	private static final String TAG = "WakeLockSet";
	//定义 WakeLock 对象
	private PowerManager.WakeLock wakeLock = null;
	private static WakeLockSet mWakeLockSet = null;

	public static WakeLockSet getInstance(Context context)
	{
		// Not synchronized, and once the instance exists, any context passed on later calls is
		// ignored.
		if(mWakeLockSet == null)
		{
			mWakeLockSet = new WakeLockSet(context);
		}
		return mWakeLockSet;
	}

	public WakeLockSet(Context context)
	{
		//获取wakelock:保持屏幕常亮与CPU运行
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "H-OS06:MyWakelockTag");
	}

	public void acquireWakeLock()
	{
		//锁定休眠
		if (null != wakeLock)
		{
			// Acquired with no timeout, so it stays held until released.
			wakeLock.acquire();
		}
	}

	public void releaceWakeLock()
	{
		//释放锁定
		if (null != wakeLock)
		{
			// Wake locks are reference counted by default, so each acquire needs its own matching
			// release here.
			wakeLock.release();
		}
	}
	//检查wakelock
	public void checkWakeLock(){
		if(wakeLock != null ){
			if(wakeLock.isHeld()){
				LogUtil.w(TAG, "wakeLock is held!");
			}else{
				LogUtil.w(TAG, "acquireWakeLock again!");
				// Runs only when the lock is not held, so it does not stack a second hold on top
				// of a held one.
				wakeLock.acquire();
			}
		}else{
			LogUtil.w(TAG, "wakeLock is null");
		}
	}
}
