package com.rensanex.general.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionUtils {

    /**
     * 本应用的版本名(versionName), 读取失败时返回空串
     */
    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 系统(内核)版本, 显示在版本信息的内核版本一栏, 并回复给管理机
     */
    public static String getSystemVersion() {
        return System.getProperty("os.version");
    }
}
