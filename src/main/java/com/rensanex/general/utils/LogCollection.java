package com.rensanex.general.utils;

import android.os.Environment;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;

import java.io.File;

/**
 * 系统日志(logcat)与内核日志(/proc/kmsg)的收集.
 * 命令通过超级命令通道(SuperServer.shell)在后台运行, 日志写入 /sdcard/CrashLog/,
 * 可在工程设置的日志列表(CrashLogListActivity/CrashLogActivity)中查看;
 * 后台进程号记录在 /sdcard/Log/ 下, 用于关闭收集或重新开启前结束上一次的进程.
 */
public class LogCollection {

    private static final String TAG = "LogCollection";

    private static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";
    private static final String PID_PATH = Environment.getExternalStorageDirectory().getPath() + "/Log/";

    private static final String SYSTEM_LOG_FILE = LOG_PATH + "system_log.txt";
    private static final String KERNEL_LOG_FILE = LOG_PATH + "kernel_log.txt";
    private static final String SYSTEM_PID_FILE = PID_PATH + "system_log.pid";
    private static final String KERNEL_PID_FILE = PID_PATH + "kernel_log.pid";

    /** 系统日志单个文件的大小(KB), 超过后logcat轮转, 保留1个旧文件 */
    private static final int SYSTEM_LOG_SIZE_KB = 2048;

    /**
     * 开启/关闭系统日志收集
     */
    public static void enableSystemLogCollecter(boolean enable) {
        if (enable) {
            startCollecter("logcat -v time -f " + SYSTEM_LOG_FILE + " -r " + SYSTEM_LOG_SIZE_KB + " -n 1",
                    SYSTEM_PID_FILE);
        } else {
            stopCollecter(SYSTEM_PID_FILE);
        }
    }

    /**
     * 开启/关闭内核日志收集(每次开启重新写文件)
     */
    public static void enableKernelLogCollecter(boolean enable) {
        if (enable) {
            startCollecter("cat /proc/kmsg > " + KERNEL_LOG_FILE, KERNEL_PID_FILE);
        } else {
            stopCollecter(KERNEL_PID_FILE);
        }
    }

    private static void startCollecter(String cmd, String pidFile) {
        new File(LOG_PATH).mkdirs();
        new File(PID_PATH).mkdirs();
        LogUtil.d(TAG, "start log collecter:" + cmd);
        // 先结束上一次启动的收集进程, 再在后台启动并记录进程号
        SuperServer.getInstance().shell(killCmd(pidFile) + "; " + cmd + " & echo $! > " + pidFile);
    }

    private static void stopCollecter(String pidFile) {
        LogUtil.d(TAG, "stop log collecter:" + pidFile);
        SuperServer.getInstance().shell(killCmd(pidFile) + "; rm -f " + pidFile);
    }

    private static String killCmd(String pidFile) {
        return "[ -f " + pidFile + " ] && kill $(cat " + pidFile + ")";
    }
}
