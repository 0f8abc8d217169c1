package com.rensanex.h.os06.business.protocol;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.www.systemservera.SystemConfigHelper;

/**
 * 设备地址(6字节ID)与IP地址的换算
 *
 * ID格式(见GVS_Protocol.strToAddr)：[设备类型][楼栋][单元][房号高][房号低][分机号]，楼栋/单元/房号/编号均为BCD码。
 *
 * IP = 网络号 | 主机号：
 *  网络号取本机网络设置(设置项"ip"与"marks")，即 ip & marks；
 *  主机号由ID换算为24位数：主机号 = (楼栋*10 + 单元) << 14 | 槽位，楼栋0~99，单元0~9。
 *  槽位：
 *   室内机(0x61)/miniOS(0x62)：房号*8 + 分机号，房号0~1900，分机号0~7(分机号0为房间组地址)；
 *   其它设备：15360 + 类别*100 + 编号(0~99)，类别：
 *     0 门口机(0x32，编号为ID第5字节)  1 电梯/继电器控制(0x35，编号为ID第5字节)
 *     2 围墙机(0x13)  3 管理单元(0x31)  4 管理机(0x12)  5 门禁单元(0x34)  6 读卡器(0x14)  7 管理中心PC(0x11)
 *       (2~7楼栋单元为0，编号为ID第3字节)
 *     8 围墙机的继电器控制(0x35，第2字节为0xA0，编号为ID第5字节)
 *     9 组播组(组号为ID第6字节)：本机网络为回环网络(127.0.0.0/8，不传送组播)时用此主机号，否则为组播地址238.0.0.组号
 *       (组1为管理机、组2为管理单元的组播地址，见GVS_Protocol.guardIp/guardUnitIp)
 *  主机号超出网络设置的主机位、为0或为广播地址时，ID无效，返回null。
 * 例：ip=127.0.0.1、marks=255.0.0.0 时，门口机0-1-1 为127.0.124.1，室内机1-1-0101-1 为127.2.195.41。
 */
public class ConvertIP {

    private static final String TAG = ConvertIP.class.getSimpleName();

    private static final int ROOM_MAX = 1900;
    private static final int EXT_MAX = 7;
    private static final int DEV_SLOT_BASE = 15360;

    private static final int CLASS_DOORSTATION = 0;
    private static final int CLASS_ELEVOTAR = 1;
    private static final int CLASS_PERIMETERGATE = 2;
    private static final int CLASS_GUARDUINT = 3;
    private static final int CLASS_GUARD = 4;
    private static final int CLASS_CARDUINT = 5;
    private static final int CLASS_CARD = 6;
    private static final int CLASS_PC = 7;
    private static final int CLASS_WALL_RELAY = 8;
    private static final int CLASS_GROUP = 9;

    /**
     * 设备ID转IP
     *
     * @return IP字符串，ID无效返回null
     */
    public static String change_IDToIP(byte[] addr) {
        if (addr == null || addr.length < 6) {
            return null;
        }
        switch (addr[0]) {
            case GVS_Protocol.DEV_INDOORPHONE:
            case GVS_Protocol.DEV_MINIOS:
                return roomToIP(addr, bcdToInt(addr[5]));
            case GVS_Protocol.DEV_DOORSTATION:
                return unitDevToIP(addr, CLASS_DOORSTATION);
            case GVS_Protocol.DEV_ELEVOTAR:
                return unitDevToIP(addr, CLASS_ELEVOTAR);
            case GVS_Protocol.DEV_PERIMETERGATE:
                return numberDevToIP(addr, CLASS_PERIMETERGATE);
            case GVS_Protocol.DEV_GUARDUINT:
                return numberDevToIP(addr, CLASS_GUARDUINT);
            case GVS_Protocol.DEV_GUARD:
                return numberDevToIP(addr, CLASS_GUARD);
            case GVS_Protocol.DEV_CARDUINT:
                return numberDevToIP(addr, CLASS_CARDUINT);
            case GVS_Protocol.DEV_CARD:
                return numberDevToIP(addr, CLASS_CARD);
            case GVS_Protocol.DEV_PC:
                return numberDevToIP(addr, CLASS_PC);
            default:
                LogUtil.w(TAG, "change_IDToIP: unknown device type " + (addr[0] & 0xff));
                return null;
        }
    }

    /**
     * 围墙机第三路(外接)继电器控制地址转IP：[0x35][0xA0][0][0][编号][0]
     */
    public static String change_IDToIPForUnlockThree(byte[] addr) {
        if (addr == null || addr.length < 6 || addr[0] != GVS_Protocol.DEV_ELEVOTAR || addr[1] != (byte) 0xA0) {
            return null;
        }
        return devToIP(0, CLASS_WALL_RELAY, bcdToInt(addr[4]));
    }

    /**
     * 获取组播地址
     *
     * @param type 1：组播组，组号为ID第6字节；3：房间组，ID为室内机地址，该房所有分机共用
     * @return IP字符串，无效返回null
     */
    public static String getMulticastIP(int type, byte[] addr) {
        if (addr == null || addr.length < 6) {
            return null;
        }
        switch (type) {
            case 1:
                return groupToIP(bcdToInt(addr[5]));
            case 3:
                if (addr[0] != GVS_Protocol.DEV_INDOORPHONE && addr[0] != GVS_Protocol.DEV_MINIOS) {
                    return null;
                }
                return roomToIP(addr, 0);
            default:
                return null;
        }
    }

    public static byte IntToBCD(int value) {
        return (byte) ((((value / 10) % 10) << 4) | (value % 10));
    }

    public static int BCDToInt(byte value) {
        return ((value >> 4) & 0x0f) * 10 + (value & 0x0f);
    }

    //BCD码转整数，非法BCD码返回-1
    private static int bcdToInt(byte value) {
        int high = (value >> 4) & 0x0f;
        int low = value & 0x0f;
        if (high > 9 || low > 9) {
            return -1;
        }
        return high * 10 + low;
    }

    //楼栋单元号，楼栋0~99、单元0~9，非法返回-1
    private static int block(byte[] addr) {
        int building = bcdToInt(addr[1]);
        int unit = bcdToInt(addr[2]);
        if (building < 0 || unit < 0 || unit > 9) {
            return -1;
        }
        return building * 10 + unit;
    }

    private static String roomToIP(byte[] addr, int ext) {
        int block = block(addr);
        int roomHigh = bcdToInt(addr[3]);
        int roomLow = bcdToInt(addr[4]);
        if (block < 0 || roomHigh < 0 || roomLow < 0 || ext < 0 || ext > EXT_MAX) {
            return null;
        }
        int room = roomHigh * 100 + roomLow;
        if (room > ROOM_MAX) {
            return null;
        }
        return hostToIP((block << 14) | (room * 8 + ext));
    }

    //带楼栋单元的设备，编号为ID第5字节
    private static String unitDevToIP(byte[] addr, int devClass) {
        if (addr[3] != 0) {
            return null;
        }
        return devToIP(block(addr), devClass, bcdToInt(addr[4]));
    }

    //全区设备，编号为ID第3字节
    private static String numberDevToIP(byte[] addr, int devClass) {
        if (addr[1] != 0) {
            return null;
        }
        return devToIP(0, devClass, bcdToInt(addr[2]));
    }

    //组播组：238.0.0.组号；本机网络为回环网络时为网络内该组的主机地址
    private static String groupToIP(int group) {
        if (group < 0) {
            return null;
        }
        String ip = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("ip");
        if ((ipToInt(ip) >>> 24) != 127) {
            return "238.0.0." + group;
        }
        return devToIP(0, CLASS_GROUP, group);
    }

    private static String devToIP(int block, int devClass, int number) {
        if (block < 0 || number < 0) {
            return null;
        }
        return hostToIP((block << 14) | (DEV_SLOT_BASE + devClass * 100 + number));
    }

    //主机号加上本机网络设置的网络号
    private static String hostToIP(int host) {
        SystemConfigHelper helper = SystemConfigHelper.getInstance(MyApp.getAppContext());
        int ip = ipToInt(helper.readSettingItem("ip"));
        int mask = ipToInt(helper.readSettingItem("marks"));
        if (ip == 0 || mask == 0) {
            LogUtil.e(TAG, "invalid network setting!");
            return null;
        }
        int hostMask = ~mask;
        if (host == 0 || (host & ~hostMask) != 0 || host == hostMask) {
            return null;
        }
        return intToIP((ip & mask) | host);
    }

    /**
     * 本机网段的广播地址：网络号 | 全部主机位(设置项"ip"与"marks")，如10.x.x.x/255.0.0.0为10.255.255.255
     *
     * @return 网络设置无效返回null
     */
    public static String getBroadcastIP() {
        SystemConfigHelper helper = SystemConfigHelper.getInstance(MyApp.getAppContext());
        int ip = ipToInt(helper.readSettingItem("ip"));
        int mask = ipToInt(helper.readSettingItem("marks"));
        if (ip == 0 || mask == 0) {
            LogUtil.e(TAG, "invalid network setting!");
            return null;
        }
        return intToIP(ip | ~mask);
    }

    private static String intToIP(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    //点分十进制转整数，格式错误返回0
    private static int ipToInt(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int result = 0;
        try {
            for (String part : parts) {
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) {
                    return 0;
                }
                result = (result << 8) | value;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }
}
