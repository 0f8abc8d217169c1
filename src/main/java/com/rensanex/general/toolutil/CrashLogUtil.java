/*
 * Installs itself as the process's default uncaught-exception handler. When a thread crashes, it
 * writes a timestamped report to a CrashLog folder on external storage and then passes the
 * throwable back to the handler it replaced. getInstance builds the single instance lazily, and
 * the constructor registers it, so call it once early. uncaughtException writes the report through
 * dumpExceptionToSDCard, which first prunes the folder through checkFileCount and adds device
 * details through dumpPhoneInfo. It then either delegates to the earlier handler or kills the
 * process.
 */
package com.rensanex.general.toolutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class CrashLogUtil implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashLogUtil";
	/**
	 * Ends with a slash because file names are appended straight onto it.
	 */
	private final String PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/CrashLog/";
	private final String FILE_NAME = "crash";
	// .log后缀
	private final String FILE_NAME_SUFFIX = ".log";

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile CrashLogUtil instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	private CrashLogUtil(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to the
		// caller's shorter-lived context.
		mContext = context.getApplicationContext();

		// The previous default must be read before the next line replaces it; in the other order
		// this object would delegate to itself.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static CrashLogUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (CrashLogUtil.class) {
				if (instance == null) {
					// Only the first call's context is used; contexts passed to later calls are
					// ignored.
					instance = new CrashLogUtil(context);
				}
			}
		}
		return instance;
	}

	public void uncaughtException(Thread thread, Throwable ex) {

		// The report is written before delegating, because the previous handler may end the
		// process.
		dumpExceptionToSDCard(ex);
		uploadExceptionToServer();

		ex.printStackTrace();

		// 如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己
		if (uncaughtExceptionHandler != null) {
			uncaughtExceptionHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler to end the process, it kills its own process.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void dumpExceptionToSDCard(Throwable ex) {
		// 如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LogUtil.d(TAG, "no sdcard!");
			return;
		}

		File dir = new File(PATH);
		// 目录不存在则自动创建目录
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The listing is taken before the new report is created, so the new file is never among
		// those pruned.
		checkFileCount(PATH, dir.list());

		long current = System.currentTimeMillis();
		// Minute resolution: two crashes in the same minute get the same name, and the
		// non-appending FileWriter below overwrites the earlier report.
		String time = new SimpleDateFormat("yyyyMMdd HHmm").format(new Date(current));
		File file = new File(PATH + time + FILE_NAME_SUFFIX);

		try {
			// 不存在则自动创建该文件
			if (!file.exists()) {
				file.createNewFile();
			}

			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println(time);
			dumpPhoneInfo(pw);
			pw.println();
			ex.printStackTrace(pw);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "dump crash info failed!");
		}
	}

	private void dumpPhoneInfo(PrintWriter pw) {
		// 获取应用程序的PackageManager
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			pw.print("App version:");
			pw.print(pi.versionName + "_" + pi.versionCode + "\n");
			// Android版本号
			pw.print("OS version:");
			pw.print(Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "\n");
			// 手机制造商
			pw.print("Vendor:");
			pw.println(Build.MANUFACTURER);
			// 手机型号
			pw.print("Model:");
			pw.println(Build.MODEL);
			// CPU架构
			pw.print("CPU ABI:");
			pw.println(Build.CPU_ABI);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void uploadExceptionToServer() {
	}

	/**
	 * Acts only when the folder holds more than 1000 entries. It deletes every entry except the
	 * last two in File.list order, which is not guaranteed to be sorted. For example, with 1001
	 * names the loop runs j from 0 to 998 and deletes 999 files. Deletion runs on a new thread.
	 */
	private void checkFileCount(final String dir,final String[] strName){
        /* 文件个数大于1000个时，在新线程中删除除最后两个以外的文件 */
        if (strName != null && strName.length - 1000 > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < strName.length - 2; j++){
                        File file = new File(dir + strName[j]);
                        // 判断文件
                        if (file.isFile()){
                            file.delete(); // 删除文件
                        }
                    }
                }
            }).start();
        }

    }

}
