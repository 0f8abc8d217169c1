/*
 * Looks up hardware settings from string-array resources whose entries are "name,value" text
 * pairs, choosing the array by the AudioServer.softwareAec flag and then by Build.DEVICE. One
 * shared instance is created on the first getInstance call. String lookups return the value of the
 * first matching name, and the int variant parses that string.
 */
package com.rensanex.general.hardware;

import android.content.Context;
import android.os.Build;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;

/**
 * 获取硬件配置参数类
 */
public class HardwareSetConfig {
    private final String TAG = HardwareSetConfig.class.getSimpleName();
    private static HardwareSetConfig hardwareSetConfig;

    public static HardwareSetConfig getInstance() {
        if (hardwareSetConfig == null) {
            hardwareSetConfig = new HardwareSetConfig();
        }
        return hardwareSetConfig;
    }

    /**
     * The softwareAec flag wins over the device name. Only "tulip-p2" gets its own array; every
     * other device reads A64_hareware. Each entry is split on commas, and field 0 is compared with
     * paramsName. For example, the entry "mic,5" with name "mic" returns "5". The first match
     * wins, and no match returns "".
     */
    public String getStringConfigByName(Context context, String paramsName) {
        LogUtil.d(TAG, "Build.HARDWARE:" + Build.DEVICE);
        String hardware[] = null;
        if (AudioServer.softwareAec) {
            hardware = context.getResources().getStringArray(R.array.Hareware_mode);
        } else if (Build.DEVICE.equals("tulip-p1")) {
            hardware = context.getResources().getStringArray(R.array.A64_hareware);
        } else if (Build.DEVICE.equals("tulip-p2")) {
            hardware = context.getResources().getStringArray(R.array.A64_hareware_lingdong);
        } else {
            hardware = context.getResources().getStringArray(R.array.A64_hareware);
        }
        if (hardware != null) {
            for (int i = 0; i < hardware.length; i++) {
                String hardwares[] = hardware[i].split(",");
                if (paramsName.equals(hardwares[0])) {
                    return hardwares[1];
                }
            }
        }
        return "";
    }


    /**
     * A name with no entry yields "", so parseInt throws NumberFormatException.
     */
    public int getIntConfigByName(Context context, String paramsName) {
        return Integer.parseInt(getStringConfigByName(context, paramsName));
    }


    /**
     * 获取FM1188配置
     */
    public String[] getFm1188Config(Context context) {
        // All three branches load A64_fm1188_config, so the result does not depend on
        // Build.HARDWARE.
        LogUtil.d(TAG, "Build.HARDWARE:" + Build.HARDWARE);
        String hardware[];
        if (Build.HARDWARE.equals("sun8i")) {
            hardware = context.getResources().getStringArray(R.array.A64_fm1188_config);
        } else if (Build.HARDWARE.equals("sun50i")) {
            hardware = context.getResources().getStringArray(R.array.A64_fm1188_config);
        } else {
            hardware = context.getResources().getStringArray(R.array.A64_fm1188_config);
        }
        return hardware;
    }
}
