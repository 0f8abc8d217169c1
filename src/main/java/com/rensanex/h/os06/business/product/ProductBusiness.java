package com.rensanex.h.os06.business.product;

import com.rensanex.general.product.CustomCmd;
import com.rensanex.general.product.ICustomCmd;
import com.rensanex.general.product.IProductCallBack;
import com.rensanex.general.product.ProductManage;
import com.rensanex.general.product.ProductProtocol;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.VersionUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.util.Arrays;

/**
 * 产品设置业务：实现产测工具(ProductManage)的回调，并注册本机的工程命令
 *
 * 工程命令：
 *  ID(xxx-xx):楼栋单元-门号   设为门口机，如 011-01 为楼栋01单元1门号1
 *  ID(xx):编号              设为围墙机，编号1~32
 *  Mode(x :1=OS/2=GS):x     切换门口机(1)/围墙机(2)，号码格式不符时用默认号码
 *  Relay:继电器1,继电器2     外接继电器地址，0为不设置
 * 校验码(安全码)使用设置项customerCode。
 */
public class ProductBusiness implements IProductCallBack, ICustomCmd {

    private static final String TAG = ProductBusiness.class.getSimpleName();

    private static final String CMD_OS_ID = "ID(xxx-xx):";
    private static final String CMD_GS_ID = "ID(xx):";
    private static final String CMD_MODE = "Mode(x :1=OS/2=GS):";
    private static final String CMD_RELAY = "Relay:";

    private static final String OUTDOORSTATION = "OUTDOORSTATION";
    private static final String WALLDOORSTATION = "WALLDOORSTATION";

    private static ProductBusiness instance = null;

    private final SettingBusiness settingBusiness;

    private ProductBusiness() {
        settingBusiness = SettingBusiness.getInstance(MyApp.getAppContext());
        ProductProtocol.setUdpServer(MyApp.getUdpService());
        ProductManage productManage = ProductManage.getInstance();
        productManage.setSecurityCode(settingBusiness.readSettingItem("customerCode"));
        productManage.setProductCallBack(this);
        for (String cmd : new String[]{CMD_OS_ID, CMD_GS_ID, CMD_MODE, CMD_RELAY}) {
            CustomCmd customCmd = new CustomCmd();
            customCmd.setCmd(cmd);
            customCmd.setHandler(this);
            productManage.registerCustomCmd(customCmd);
        }
    }

    public static ProductBusiness getInstance() {
        synchronized (ProductBusiness.class) {
            if (instance == null) {
                instance = new ProductBusiness();
            }
        }
        return instance;
    }

    /**
     * 搜索应答的设备描述由ProductManage直接组装，此处不提供
     */
    @Override
    public String getDevDescribe() {
        return null;
    }

    /**
     * 不支持批号自动设置房号
     */
    @Override
    public boolean batchAutoSetRoomNumber() {
        LogUtil.w(TAG, "batch auto set room number not supported");
        return false;
    }

    @Override
    public boolean batchCustomCmdDeal(String comData) {
        return customCmdDeal(comData) == 0;
    }

    /**
     * 恢复参数设置：重启后按普通恢复处理
     */
    @Override
    public void preset() {
        SettingBusiness.setResetingFlag(1);
        reboot();
    }

    /**
     * 产测控制命令本机不支持
     */
    @Override
    public boolean testSetupDeal(String name, int testNum, byte[] key, byte isOn, byte isStartType) {
        return false;
    }

    @Override
    public void reboot() {
        RebootControl.getInstance().reboot();
    }

    /**
     * 恢复出厂设置：重启后按深度恢复处理(清卡、人脸、小区识别码及设置)
     */
    @Override
    public void reset() {
        SettingBusiness.setResetingFlag(2);
        reboot();
    }

    @Override
    public String readSoftwareVersion() {
        return "VIIP-PE7T" + "_" + VersionUtils.getLocalVersionName(MyApp.getAppContext());
    }

    @Override
    public String readHardwareVersion() {
        return settingBusiness.readSettingItem("hardwareversion");
    }

    @Override
    public boolean writeHardwareVersion(String hardwareVersion) {
        return settingBusiness.setSettingItem("hardwareversion", hardwareVersion);
    }

    @Override
    public byte[] readMacAddr() {
        String mac = settingBusiness.readSettingItem("mac");
        if (!mac.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}")) {
            return null;
        }
        return ChangNumUtils.hexStr2Bytes(mac.replace(":", ""));
    }

    @Override
    public boolean writeMacAddr(byte[] macAddr) {
        return settingBusiness.setMacAddr(ChangNumUtils.byte2HexStr(macAddr, ":"));
    }

    /**
     * 头配置为协议公共头的前6字节
     */
    @Override
    public byte[] readHead() {
        return Arrays.copyOf(GVS_Protocol.publicHead, 6);
    }

    @Override
    public boolean configHead(byte[] head, byte[] newHead) {
        if (!Arrays.equals(head, readHead())) {
            LogUtil.w(TAG, "config head: current head not match");
            return false;
        }
        byte[] publicHead = Arrays.copyOf(GVS_Protocol.publicHead, GVS_Protocol.publicHead.length);
        System.arraycopy(newHead, 0, publicHead, 0, 6);
        GVS_Protocol.setPublicHead(publicHead);
        return settingBusiness.setSettingItem("PUBLIC_HEAD", ChangNumUtils.byte2HexStr(publicHead, ""));
    }

    @Override
    public int handler(String ipAddr, String cmd) {
        return customCmdDeal(cmd);
    }

    /**
     * 工程命令处理
     *
     * @return 0:成功，非0:失败
     */
    private int customCmdDeal(String cmd) {
        LogUtil.d(TAG, "custom cmd:" + cmd);
        try {
            String value = cmd.substring(cmd.lastIndexOf(':') + 1).trim();
            if (cmd.startsWith(CMD_OS_ID)) {
                String[] parts = value.split("-");
                int building = Integer.parseInt(parts[0].substring(0, parts[0].length() - 1));
                int unit = Integer.parseInt(parts[0].substring(parts[0].length() - 1));
                int door = Integer.parseInt(parts[1]);
                if ((building == 0 && unit == 0) || building > 99 || door < 1 || door > 16) {
                    return 1;
                }
                return setRoomNumber(OUTDOORSTATION, building + "-" + unit + "-" + door);
            } else if (cmd.startsWith(CMD_GS_ID)) {
                int number = Integer.parseInt(value);
                if (number < 1 || number > 32) {
                    return 1;
                }
                return setRoomNumber(WALLDOORSTATION, "" + number);
            } else if (cmd.startsWith(CMD_MODE)) {
                String number = settingBusiness.readSettingItem("doorNumber");
                if ("1".equals(value)) {
                    return setRoomNumber(OUTDOORSTATION, number.contains("-") ? number : "0-1-1");
                } else if ("2".equals(value)) {
                    return setRoomNumber(WALLDOORSTATION, number.contains("-") ? "1" : number);
                }
                return 1;
            } else if (cmd.startsWith(CMD_RELAY)) {
                String[] numbers = value.split("[^0-9]+");
                int max = WALLDOORSTATION.equals(settingBusiness.readSettingItem("doortype")) ? 32 : 16;
                int relay1 = Integer.parseInt(numbers[0]);
                int relay2 = Integer.parseInt(numbers[1]);
                if (relay1 > max || relay2 > max) {
                    return 1;
                }
                settingBusiness.setSettingItem("RELAY_1_NUMBER", "" + relay1);
                settingBusiness.setSettingItem("RELAY_2_NUMBER", "" + relay2);
                return 0;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "custom cmd error:" + cmd);
        }
        return 1;
    }

    private int setRoomNumber(String deviceModel, String roomNumber) {
        return settingBusiness.setRoomNumber(deviceModel, roomNumber) ? 0 : 1;
    }
}
