/*
 * Reassembles byte frames carried inside MCU transparent-transmission messages and hands each
 * complete frame to one registered listener; it also forwards outgoing data to the MCU.
 * analyzeData splits an incoming MCU frame into channel, length and payload, then feeds the
 * payload to callbackMcuData. callbackMcuData is a byte-at-a-time state machine whose position,
 * expected length and 192-byte buffer are instance fields, so a frame split over several messages
 * is joined across calls. setOnDataReceiverListener has to be called before the first complete
 * frame arrives.
 */
package com.rensanex.h.os06.business.mcu.data_transmission;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.bean.TransparentTransmissionBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import java.util.ArrayList;
import java.util.List;

public class TransparentTransmission extends BaseMCUModule<TransparentTransmissionBean> {

    private static final int MAX_OBSERVERS = 20;

    private static TransparentTransmission instance = null;

    private List<TransparentTransmissonObser> mObservers = new ArrayList<TransparentTransmissonObser>();

    /**
     * Index of the next byte to store in serialRecvBuff, and also the parser state: 0 and 1 expect
     * the header bytes, 4 expects the length byte.
     */
    private int serialRecvPos = 0;
    /**
     * Total length of the frame being built, header and length byte included; it is 0 after a
     * reset until the length byte is read.
     */
    private int serialRecvLen = 0;
    /**
     * Holds the frame being assembled; a frame that reaches 192 stored bytes is discarded.
     */
    private byte serialRecvBuff[] = new byte[192];

    private OnDataReceiver listener;

    public static TransparentTransmission getInstance() {
        if (instance == null) {
            instance = new TransparentTransmission();
        }
        return instance;
    }

    /**
     * Scans each payload byte and advances serialRecvPos through the frame: a 0x55 then 0xaa
     * header, bytes at positions 2 and 3 stored as they are, a length byte at 4, then the rest.
     * The state survives between calls, so a frame may arrive in pieces.
     */
    public void callbackMcuData(TransparentTransmissionBean dataBean) {
        try {
            int pos = 0;
            LogUtil.i("", "serial recv run...");

            byte data[] = dataBean.getData();

            pos = data.length;
            // An empty payload leaves the parser state untouched.
            if (pos <= 0) {
                return;
            }
            pos = 0;
            while (pos < data.length) {
                switch (serialRecvPos) {
                    case 0:
                        if (data[pos] == (byte) 0x55) {
                            serialRecvBuff[serialRecvPos] = data[pos];
                            serialRecvPos++;
                        }
                        break;

                    case 1:
                        if (data[pos] == (byte) 0xaa) {
                            serialRecvBuff[serialRecvPos] = data[pos];
                            serialRecvPos++;
                        } else {
                            // Anything but 0xaa after 0x55 restarts the search, and this byte
                            // itself is not rechecked as a new 0x55.
                            serialRecvPos = 0;
                        }
                        break;

                    case 4:
                        int len = data[pos] & 0xff;
                        // The frame is positions 0 to 4, then len bytes, then one more byte. For
                        // example, a length byte of 0x03 gives a 9-byte frame.
                        serialRecvLen = 6 + len;

                        if (serialRecvLen < -100) {
                            serialRecvLen = serialRecvLen + 128;
                            serialRecvLen = serialRecvLen + 128;
                        }
                        LogUtil.e("", "serialRecvLen---->" + serialRecvLen);

                        if (serialRecvLen < 0 || serialRecvPos < 0) {
                            serialRecvLen = 0;
                            serialRecvPos = 0;
                            break;
                        }

                        serialRecvBuff[serialRecvPos] = data[pos];
                        serialRecvPos++;

                        break;

                    // Handles positions 2, 3 and 5 onward; position 4 is handled by the case
                    // above.
                    default:

                        if (serialRecvPos < 0) {
                            serialRecvLen = 0;
                            serialRecvPos = 0;
                            break;
                        }

                        serialRecvBuff[serialRecvPos] = data[pos];
                        serialRecvPos++;

                        // serial buffer full
                        if (serialRecvPos >= 192) {
                            // A length byte above 186 asks for more than 192 bytes, so such a
                            // frame always ends here and is dropped.
                            serialRecvPos = 0;
                            serialRecvLen = 0;
                            break;
                        }
                        // The serialRecvPos > 4 test stops positions 2 and 3 from matching a
                        // serialRecvLen of 0 left from a reset, before the length byte has been
                        // read.
                        if (serialRecvPos > 4 && serialRecvPos >= serialRecvLen) {

                            if (serialRecvLen < 0) {
                                serialRecvLen = 0;
                                serialRecvPos = 0;
                                break;
                            }

                            // The frame is copied out so the listener gets an array that later
                            // bytes cannot overwrite; the parser then resets to look for the next
                            // 0x55.
                            byte[] validBuff = new byte[serialRecvLen];

                            System.arraycopy(serialRecvBuff, 0, validBuff, 0, serialRecvLen);

                            listener.setDataReceiver(validBuff);

                            PrintUtil.printBufferHex("serialRecvBuff:", validBuff, serialRecvLen);

                            serialRecvLen = 0;
                            serialRecvPos = 0;
                        }
                        break;
                }
                pos++;
            }
        } catch (Exception e) {
            // An exception stops the scan of the rest of this payload; the parser fields keep
            // their values for the next call.
            e.printStackTrace();
        }
    }

    /**
     * Byte 0 is the channel and byte 1 the unsigned data length; the bytes from index 2 on are the
     * payload sent through the frame parser. A message of two bytes or fewer is logged but not
     * parsed.
     */
    @Override
    public void analyzeData(McuFrameDataBean mcuBean) {
        TransparentTransmissionBean bean = new TransparentTransmissionBean();
        byte[] data = mcuBean.getData();
        bean.setChannel(data[0]);
        bean.setDataLen(data[1] & 0xff);

        {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                String temp = "";
                // Negative bytes are masked to 0..255 so they print as two hex digits; for
                // example, (byte)0xAB is logged as "AB--".
                if (data[i] < 0) {
                    temp = String.format("%02x", data[i] & 0xff);
                } else {
                    temp = String.format("%02x", data[i]);
                }
                temp = temp.toUpperCase();
                s.append(temp + "--");
            }
            LogUtil.e("analyzeData", "====data====" + s);
        }


        if (data.length > 2) {
            byte[] realData = new byte[data.length - 2];
            System.arraycopy(data, 2, realData, 0, data.length - 2);
            bean.setData(realData);

            this.callbackMcuData(bean);
        }
    }


    /***
     * 函数说明：添加透传数据观察对象
     */
    public boolean addTransparentTransmissionObserver(TransparentTransmissonObser obj) {
        // The test is size > MAX_OBSERVERS, so additions stop once 21 observers are held; an
        // observer already in the list, compared by equals, is also refused.
        if (mObservers.size() > MAX_OBSERVERS) {
            return false;
        }
        if (mObservers.contains(obj)) {
            return false;
        }
        mObservers.add(obj);
        return true;
    }

    /**
     * Only one receiver is kept, and a later call replaces the earlier one.
     */
    public void setOnDataReceiverListener(OnDataReceiver listener) {
        this.listener = listener;
    }

    /**
     * Receives each complete frame, header and length byte included, as a newly allocated array.
     */
    public interface OnDataReceiver {
        void setDataReceiver(byte[] datas);
    }

    /**
     * Passes channel, length and data as they are to MCU_Protocol; no framing is added in this
     * method.
     */
    public void transportData(byte channel, int dataLen, byte[] data) {

        MCU_Protocol.sendTransportDataAsk(channel, dataLen, data);

    }
}
