package com.rensanex.h.os06.business.deviceinfo;

import android.content.Context;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.www.systemservera.SystemConfigHelper;

import org.json.JSONObject;

/**
 * 设备信息管理：启动时及设备地址/网络改变后，汇总并记录本机的设备信息
 * (型号、客户码、硬件/MCU版本、设备类型与号码、IP、掩码、网关、MAC)。
 * 直接读取系统配置，SettingBusiness初始化过程中也可调用。
 */
public class DeviceInfoManage {

    private static final String TAG = DeviceInfoManage.class.getSimpleName();
    private static final String[] INFO_KEYS = {"deviceModel", "customerCode", "hardwareversion", "mcuversion",
            "doortype", "doorNumber", "ip", "marks", "gateWay", "mac"};

    private static DeviceInfoManage instance = null;

    private Context mContext;

    public static DeviceInfoManage getInstance() {
        synchronized (DeviceInfoManage.class) {
            if (instance == null) {
                instance = new DeviceInfoManage();
            }
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        updateDeviceInfo();
    }

    public void updateDeviceInfo() {
        SystemConfigHelper helper = SystemConfigHelper.getInstance(mContext);
        JSONObject info = new JSONObject();
        try {
            for (String key : INFO_KEYS) {
                info.put(key, helper.readSettingItem(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "device info:" + info);
    }
}
