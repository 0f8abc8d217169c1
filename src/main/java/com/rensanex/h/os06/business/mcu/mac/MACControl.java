/*
 * Keeps the MCU's MAC address in a static field that starts as all FF bytes. Building the
 * singleton sends a read request, and the reply arrives later through analyzeData. A reply with
 * operation code 130 replaces the cached value, saves it under "mac" in SharedPreferences and
 * posts the bean on EventBus. writeMcuMac updates the cache and sends the new address to the MCU
 * as raw bytes.
 */
package com.rensanex.h.os06.business.mcu.mac;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUMacBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.greenrobot.eventbus.EventBus;

/**
 * 读取MCU MAC 地址
 */
public class MACControl extends BaseMCUModule<MCUMacBean> {

    /**
     * MAC地址控制
     */
    private static MACControl instance;

    /**
     * MAC信息
     */
    private static String mac = "FF:FF:FF:FF:FF:FF";

    /**
     * 获取MAC 地址控制实例
     * @return 实例
     */
    public static MACControl getInstance(){
        if (null ==instance){
            instance = new MACControl();
        }
        return instance;
    }


    /**
     * The first getInstance call therefore queries the MCU at once; readMcuMac returns the default
     * until the reply is processed.
     */
    private MACControl(){
        //阻止外部创建示例
        readMac();
    }

    public void callbackMcuData(MCUMacBean data) {
        if(data.getOpCode() == 130){
            LogUtil.i("MACControl", "MAC:"+data.getMac());
            mac = data.getMac();//得到mac地址
            SharedPreferencesTool.putString("mac", mac);
            EventBus.getDefault().post(data);

        }
    }

    @Override
    public void analyzeData(McuFrameDataBean data) {
        // Each payload byte becomes a hex pair joined by ":", so a six-byte payload gives the
        // usual colon-separated MAC string.
        String s = ChangNumUtils.byte2HexStr(data.getData(),":");
        MCUMacBean mcuMacBean = new MCUMacBean(s);
        mcuMacBean.setOpCode(data.getOperationCode());
        callbackMcuData(mcuMacBean);
    }

    /**
     * 请求获取MACLA
     */
    public void requestMacUpdate(){
        readMac();
    }

    /*
     * 获取MAC 地址
     */
    public String readMcuMac(){
        // Returns the cached value without contacting the MCU.
        return mac;
    }

    /**
     * 修改Mac地址
     */
    public void writeMcuMac(String mac){
        if (MACControl.mac == null){
            return;
        }
        MACControl.mac = mac;
        // Colons are removed before hex decoding, e.g. "01:02:03:04:05:06" becomes "010203040506"
        // and then six bytes.
        MCU_Protocol.sendWriteMacAsk(ChangNumUtils.hexStr2Bytes(mac.replace(":", "")));
    }

    /**
     * 从Mcu读取MAC地址
     */
    private void readMac(){
        MCU_Protocol.sendReadMacAsk();
    }
}
