/*
 * Reads the MCU firmware version. requestReadMcuVersion sends the query. The reply's first six
 * payload bytes fill an MCUVersionBean, and callbackMcuData, for operation code 130, formats them
 * into a string saved under "mcuversion" in SharedPreferences and posts the bean on EventBus.
 * readMcu only returns that saved string.
 */
package com.rensanex.h.os06.business.mcu.mcu_version;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUVersionBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.greenrobot.eventbus.EventBus;

/**
 * Mcu版本号控制
 */
public class MCUVersionControll extends BaseMCUModule<MCUVersionBean>{

    private static MCUVersionControll instance;

    private MCUVersionControll(){

    }

    public static MCUVersionControll getInstance(){
        if(null == instance){
            instance = new MCUVersionControll();
        }
        return instance;
    }

    public void callbackMcuData(MCUVersionBean data) {
        if(data.getOpCode() == 130){
            LogUtil.i("MCUVersionControll", "mcu version code:"+data.getMainVersion() + "--->second:" + data.getSecondVersion() + "--->yh:" + data.getYearHeihg() + "--->yl:" + data.getYearLow() + "--->m:" + data.getMonth() + "--->day:" + data.getDay());
            // Every field except the main version is padded to two digits and the last four are
            // joined without separators. For example, main 1, second 2 and then 3, 14, 5, 6 give
            // "V1.02_03140506".
            String secondVs = data.getSecondVersion()+"";
            if(secondVs.length() < 2)secondVs = "0"+secondVs;
            String yh = data.getYearHeihg()+"";
            if(yh.length() < 2)yh = "0"+yh;
            String yl = data.getYearLow()+"";
            if(yl.length() < 2)yl = "0"+yl;
            String mm = data.getMonth()+"";
            if(mm.length() < 2)mm = "0"+mm;
            String dd = data.getDay()+"";
            if(dd.length() < 2)dd = "0"+dd;
            SharedPreferencesTool.putString("mcuversion", "V" + data.getMainVersion()+"."+secondVs+"_"+yh+yl+mm+dd);
            EventBus.getDefault().post(data);
        }
    }

    @Override
    public void analyzeData(McuFrameDataBean data) {
        MCUVersionBean version = new MCUVersionBean();
        byte[] databuffer = data.getData();
        version.setOpCode(data.getOperationCode());
        // Bytes 0 to 5 are read in this fixed order; a payload shorter than six bytes throws, and
        // MCUDataAnalyzer catches it.
        version.setMainVersion(databuffer[0]);
        version.setSecondVersion(databuffer[1]);
        version.setYearHeihg(databuffer[2]);
        version.setYearLow(databuffer[3]);
        version.setMonth(databuffer[4]);
        version.setDay(databuffer[5]);
        callbackMcuData(version);
    }

    public void requestReadMcuVersion(){
        MCU_Protocol.sendReadVersionAsk();
    }

    /**
     * 获取MCU版本号
     */
    public String readMcu(){
        // Returns the last saved string, or "" if no reply has been stored yet; it does not query
        // the MCU.
        return SharedPreferencesTool.getString("mcuversion","");
    }

}
