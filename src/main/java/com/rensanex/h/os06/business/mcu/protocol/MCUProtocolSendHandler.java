/*
 * Handler that writes outgoing frames to the MCU through MCU_I2C on the looper it is given, so
 * requests posted to it are sent one at a time in queue order. msg.what picks a case by resource
 * id, but every listed case sends the whole msg.obj array the same way. Ids not listed are
 * ignored.
 */
package com.rensanex.h.os06.business.mcu.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.mcu.MCU_I2C;

public class MCUProtocolSendHandler extends Handler{

    public MCUProtocolSendHandler(Looper looper){
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

        // The cast runs before the switch, so a non-byte[] obj throws even for an unlisted id.
        // Nothing in handleMessage catches exceptions, so they leave this method.
        byte[] data = (byte[]) msg.obj;
        switch (msg.what){
            case R.id.mcu_transparent_transmission:
                // The full array length is sent, so the sender must post a frame that is already
                // complete.
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.fill_light:
                //控制补光灯
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_unlock:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_getdoorstate:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_key:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_card_encrypt:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_encrypt:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_watchdog:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_audio_control:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_version:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.motion_level:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_mac:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            case R.id.mcu_wegen:
                MCU_I2C.getInstance().sendData(data,data.length);
                break;
            // This last case falls through into default, which only breaks, so the result matches
            // the other cases.
            case R.id.mcu_reboot:
                MCU_I2C.getInstance().sendData(data,data.length);
            default:
                break;
        }
    }

}
