/*
 * Handler that checks and parses raw MCU frames arriving as byte[] in msg.obj, then routes each
 * frame by function code to one module singleton's analyzeData. The last byte must equal the CRC-8
 * of all earlier bytes, and the frame must hold at least six bytes. Frame layout: bytes 0-1 sync,
 * 2 frame length, 3 function code, 4 operation code, then the payload, with the CRC last. Every
 * exception, including those thrown by the modules, is caught and printed, so a bad frame is
 * dropped and the handler keeps running.
 */
package com.rensanex.h.os06.business.mcu.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.toolutil.CRC8;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.business.mcu.alram.AlarmControl;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.card_report.CardReportControl;
import com.rensanex.h.os06.business.mcu.data_transmission.TransparentTransmission;
import com.rensanex.h.os06.business.mcu.door.DoorControl;
import com.rensanex.h.os06.business.mcu.encrypt.DevEncrypt;
import com.rensanex.h.os06.business.mcu.key.KeyboardControll;
import com.rensanex.h.os06.business.mcu.mac.MACControl;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;
import com.rensanex.h.os06.business.mcu.motion.MotionControl;
import com.rensanex.h.os06.business.mcu.wegen.WegenSettingControl;

/**
 * 分析MCU发送过来的数据数据解析处理
 */
public class MCUDataAnalyzer extends Handler{
    /**
     * MCU数据最小长度
     */
    private static final int MIN_MCU_DATA_LENGTH = 6;

    public MCUDataAnalyzer(Looper looper){
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        try{

            //转化
            byte[] databuffer = (byte[]) msg.obj;

            // Copies every byte except the trailing CRC, so the checksum covers sync, header and
            // payload. An empty array makes the length -1 and throws, which the catch below
            // handles.
            byte[] newByte = new byte[databuffer.length-1];
            for (int i = 0; i < databuffer.length -1; i++) {
                newByte[i] = databuffer[i];
            }
            byte crc = CRC8.calcCrc8(newByte);
            byte opcrc = databuffer[databuffer.length - 1];
            LogUtil.i("MCUDataAnalyzer", "mycrc8:"+ crc+ "--->opcrc:"+opcrc);
            // A mismatch drops the frame; only the log line above records it.
            if (crc != opcrc){
                return;
            }

            // The minimum is two sync bytes, length, function code, operation code and CRC, which
            // leaves zero payload bytes.
            if (null != databuffer && databuffer.length < MIN_MCU_DATA_LENGTH){
                return;
            }
            McuFrameDataBean mcuDatabean = changeBufferBean(databuffer);
            //根据功能码 指定相应模块分析数据
            switch (mcuDatabean.getFunctionCode()) {
                case 1:
                    DevEncrypt.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.KEY_REPORT:
                    KeyboardControll.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.DOOR_CONTROL:
                    DoorControl.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.CARD_CONTROL:
                    CardReportControl.getInstance().analyzeData(mcuDatabean);
                    break;
                case 7:
                    AlarmControl.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.DATA_TRANSMISSION:
                    TransparentTransmission.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.MAC_CONTROL:
                    MACControl.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.MCU_VERSION_CONTROL:
                    MCUVersionControll.getInstance().analyzeData(mcuDatabean);
                    break;
                case MCU_Protocol.WEGEN_CONTROL:
                    WegenSettingControl.getInstance().analyzeData(mcuDatabean);
                    break;
                case 14:
                    MotionControl.getInstance().analyzeData(mcuDatabean);
                    break;
                default:
                    break;
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private McuFrameDataBean changeBufferBean(byte[] databuffer) {

        McuFrameDataBean mcuDatabean = new McuFrameDataBean();
        //设置数据字段 0,1字节为Tag的
        System.arraycopy(databuffer, 0, mcuDatabean.getSynCode(), 0, 2);
        //FrameLength
        int frameLength = databuffer[2] & 0xff;
        //功能码
        int functionCode = databuffer[3] & 0xff;
        //操作码
        int operationCode = databuffer[4] & 0xff;

        //设置数据
        mcuDatabean.setData(new byte[frameLength - 6]);
        // The payload size comes from the length byte, not from the array: frameLength 9 gives 9 -
        // 6 = 3 bytes at indexes 5-7 and the CRC at 8. A length byte below 6 or larger than the
        // buffer throws here, and handleMessage catches it.
        System.arraycopy(databuffer, 5, mcuDatabean.getData(), 0, frameLength - 6);
        mcuDatabean.setCrc(databuffer[frameLength-1]);

        mcuDatabean.setFunctionCode(functionCode);
        mcuDatabean.setOperationCode(operationCode);

        return mcuDatabean;
    }
}
