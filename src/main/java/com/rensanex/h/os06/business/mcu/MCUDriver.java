/*
 * Singleton that wires up the MCU link. Construction creates the control singletons, starts a send
 * and a receive HandlerThread, registers itself as the I2C receive callback and starts the I2C
 * driver. sendMessageToMCU posts outgoing data to the send handler. recvDeal forwards each frame
 * from the I2C poll thread to MCUDataAnalyzer, so parsing runs on the mcuReceive thread.
 */
package com.rensanex.h.os06.business.mcu;

import android.os.HandlerThread;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.mcu.audio_control.MCUAudioControl;
import com.rensanex.h.os06.business.mcu.card_report.CardReportControl;
import com.rensanex.h.os06.business.mcu.door.DoorControl;
import com.rensanex.h.os06.business.mcu.fill_light.FillLightControl;
import com.rensanex.h.os06.business.mcu.key.KeyboardControll;
import com.rensanex.h.os06.business.mcu.protocol.MCUDataAnalyzer;
import com.rensanex.h.os06.business.mcu.protocol.MCUProtocolSendHandler;

public class MCUDriver implements MCU_I2C.MCU_Recv_Callback {

    private static MCUDriver instance = null;

    private HandlerThread mcuSendThread;
    private HandlerThread mcuReceiveThread;
    private MCUDataAnalyzer receiveHandler;
    private MCUProtocolSendHandler sendHandler;

    private MCUDriver() {
        init();
    }

    public void init() {
        // Called only to create these singletons before I2C starts delivering frames.
        DoorControl.getInstance();
        CardReportControl.getInstance();
        KeyboardControll.getInstance();
        MCUAudioControl.getInstance();
        FillLightControl.getInstance();

        mcuSendThread = new HandlerThread("mcuSend");
        // Priority 10 is Android's background thread priority.
        mcuReceiveThread = new HandlerThread("mcuReceive", 10);
        mcuReceiveThread.start();
        receiveHandler = new MCUDataAnalyzer(mcuReceiveThread.getLooper());

        mcuSendThread.start();
        sendHandler = new MCUProtocolSendHandler(mcuSendThread.getLooper());

        // The callback is registered before start so frames read after start reach this driver.
        MCU_I2C.getInstance().setRecvCallback(this);

        MCU_I2C.getInstance().start();

    }

    public static MCUDriver getInstance() {
        if (instance == null) {
            instance = new MCUDriver();
        }
        return instance;
    }

    public void sendMessageToMCU(int msgType,byte[] data){
        sendHandler.obtainMessage(msgType,data).sendToTarget();
    }

    @Override
    public void recvDeal(byte[] data, int len) {
        // len is not used; the frame array itself is handed to the analyzer.
        receiveHandler.obtainMessage(R.id.mcu_receive,data).sendToTarget();
    }
}
