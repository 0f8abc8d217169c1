package com.brivono.commsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用清单中的 SDK 配置（meta-data）
 */
class PackageUtils {

    /** 清单 application 下的 SDK 授权配置项 */
    private static final String META_DATA_KEY = "BRIVONO_LICENSE";

    /**
     * @return meta-data BRIVONO_LICENSE 的值，未配置时为空串
     */
    static String obtainMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_DATA_KEY) != null) {
                return String.valueOf(info.metaData.get(META_DATA_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
