package com.rensanex.general.utils;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;

/**
 * 公共常量
 */
public class Constants {

    /** 管理中心PC的IP, 默认10.0.0.1(与文件上传地址的默认值相同), 可由设置项"PC_IP"修改(重启后生效) */
    public static String PCIP = SharedPreferencesTool.getString("PC_IP", "10.0.0.1");

    /** 不操作进入屏保的时间(秒), 设置项ENTER_SCREENSAVER_TIME(默认60), 显示设置中修改 */
    public static int BANNERTIME = Integer.parseInt(SharedPreferencesTool.getString("ENTER_SCREENSAVER_TIME", "60"));
    /** 屏保后关闭背光的时间(秒), 0为不关闭, 设置项LCD_OFF_TIME(分钟, 默认0) */
    public static int LCDOFFTIME = Integer.parseInt(SharedPreferencesTool.getString("LCD_OFF_TIME", "0")) * 60;

    /** 设置项: 主题模式 */
    public static final String THEME_MODE = "THEME_MODE";

    /** 工程密码默认值 */
    public static final String PROJECTPWDEFAULT = "801801";
    /** 公共开锁密码默认值 */
    public static final String PUBLICPWDEFAULT = "123456";
    /** 超级密码: 开机60秒内输入可把工程密码恢复为默认值 */
    public static final String SUPERPWS = "147258";

    /** Intent参数: 呼叫的房号/呼叫事件 */
    public static final String CALLROOMNUM = "CALLROOMNUM";
    /** Intent参数: 主页按下的第一个数字键 */
    public static final String KEYCODE = "KEYCODE";

    /** 文件上传(卡名单、名称列表)的目标IP, 收到上传请求时记录请求方的IP */
    public static final String UPLOAD_ACCESS_CONTROL_FILE_IP = "UPLOAD_ACCESS_CONTROL_FILE_IP";

    /** 上报序号(SharedPreferences) */
    public static final String ALARMSECURITYORDER = "ALARMSECURITYORDER";
    public static final String REGISTERCARDORDER = "REGISTERCARDORDER";
    public static final String DELETECARDORDER = "DELETECARDORDER";
    public static final String DELETECARDTYPEORDER = "DELETECARDTYPEORDER";

    /** 门禁卡数据库及拷贝卡时接收的数据库 */
    public static final String CARDNAME = "card.db";
    public static final String CARDCOPYNAME = "card_copy.db";
    /** 拷贝卡时发送的本机卡数据库文件(应用的数据库目录, 设备上为/data/data/com.rensanex.h.os06/databases/) */
    public static final String PATH = MyApp.mContext.getDatabasePath(CARDNAME).getPath();

    /** 拷贝卡TCP传输命令: 文件申请/确认接收/接收完成 */
    public static final byte FT_DATABASE_REQUEST = 0x01;
    public static final byte FT_DATABASE_CONFIRM = 0x02;
    public static final byte FT_DATABASE_COMPLETE = 0x03;

    /** 电梯联动楼层位图(9字节): 无楼层权限 */
    public static final byte[] NO_CARD_LIFT = new byte[9];
    /** 电梯联动楼层位图: 巡更卡, 所有楼层 */
    public static final byte[] PRATROL_CARD_LIFT = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
}
