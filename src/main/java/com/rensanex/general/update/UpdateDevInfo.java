package com.rensanex.general.update;

/**
 * 软件升级所需的本机信息: 升级搜索/请求时按型号、地址、识别码过滤, 应答时带上各版本号和MAC
 */
public class UpdateDevInfo {

    private String devModel = "";
    private String hardwareVersion = "";
    private String mcuVersion = "";
    private String secCode = "";
    private String softwareVersion = "";
    private String mac = "";
    private String ip = "";
    private String mask = "";
    private String gateWay = "";
    private byte[] addr = new byte[6];

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    /** 客户识别码 */
    public String getSecCode() {
        return secCode;
    }

    public void setSecCode(String secCode) {
        this.secCode = secCode;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }

    /** 本机6字节设备地址 */
    public byte[] getAddr() {
        return addr;
    }

    public void setAddr(byte[] addr) {
        this.addr = addr;
    }
}
