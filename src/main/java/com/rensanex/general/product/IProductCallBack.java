package com.rensanex.general.product;

/**
 * ProductManage calls these on its UDP message thread. Hardware version and MAC writes count as
 * successful only when the matching read returns the written value, so reads must reflect a
 * completed write. Batch-mode calls get no reply, so their return values are ignored.
 */
public interface IProductCallBack {
    /**
     * 获得设备的描述，首行为型号标识，第二行起为json字符串
     * @return 设备描述，不支持的返回null
     */
    public String getDevDescribe();

    /**
     * 批号模式下自动设置房号
     * @return true-操作成功 false-操作不成功
     */
    public boolean batchAutoSetRoomNumber();

    /**
     * 批号交互通道，将用户定义的批号命令传递到上层进行处理
     * @param comData 命令字符串
     * @return true-操作成功 false-操作不成功
     */
    public boolean batchCustomCmdDeal(String comData);
    /**
     * 开始准备进行，测试设备处理
     */
    public void preset();

    /**
     * 测试设备处理
     * @param name
     * @param testNum
     * @param key
     * @param isOn
     * @param isStartType
     * @return
     */
    public boolean testSetupDeal(String name, int testNum, byte[] key, byte isOn, byte isStartType);

    /**
     * 重启设备
     */
    public void reboot();
    /**
     * 设置数据恢复到出厂值，进行出厂设置
     */
    public void reset();

    /**
     * 读取当前设备的软件版本号
     * @return
     */
    public String readSoftwareVersion();

    /**
     * 读取当前设备的硬件版本号
     * @return
     */
    public String readHardwareVersion();

    /**
     * 写硬件版本号
     * @param hardwareVersion 软件定义的硬件版本号
     * @return true-写入成功，false-写入失败
     */
    public boolean writeHardwareVersion(String hardwareVersion);

    /**
     * 读取MAC地址
     * @return 6字节的MAC地址，读取不到返回null
     */
    public byte[] readMacAddr();

    /**
     * 写入MAC地址，写入后会再读回进行校验
     * @param macAddr
     * @return true-写入成功，false-写入失败
     */
    public boolean writeMacAddr(byte[] macAddr);

    /**
     * 读取设备的头配置（6字节）
     * @return 读取不到返回null
     */
    public byte[] readHead();

    /**
     * 设置设备头配置
     * @param head 6字节的头配置
     * @param newHead 6字节的新头配置
     * @return true-配置成功，false-配置失败
     */
    public boolean configHead(byte[] head, byte[] newHead);
}
