/*
 * Singleton worker that handles notice packets on its BaseBusiness thread. When the operation code
 * is 1 and the first data byte is 0x03, it reads a 500-byte text field and decodes it to a string.
 * It posts that string on the default EventBus as a NoticeEvent under the key NOTICESTRING. It
 * then sends a reply built from data bytes 1 to 4 back to the sender's IP through
 * GVS_Protocol.noticeReplay.
 */
package com.rensanex.h.os06.business;

import android.os.Message;

import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.presenter.NoticeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 系统通知
 */
class NoticeBusiness extends BaseBusiness {

    private static NoticeBusiness mNoticeBusiness;

    public static NoticeBusiness getInstance() {
        synchronized (NoticeBusiness.class) {
            if (null == mNoticeBusiness)
                mNoticeBusiness = new NoticeBusiness();
        }
        return mNoticeBusiness;
    }

    @Override
    protected void messageDeal(Message msg) {
        BaseCommonData tmpCommonData =(BaseCommonData)msg.obj;

        switch (tmpCommonData.getOperationCode() ){
            case 1://主动发送的信息
                byte[] value = tmpCommonData.getData();

                switch (value[0]) {
                case 0x03:
                    byte[] linkDev = new byte[500];
                    // The text field starts at offset 127 (123 + 4) of the data and is 500 bytes
                    // long. UDPDataAnalyzer always hands over a 1126-byte data array, zero-padded
                    // when the packet is short, so bytes 127 to 626 are present.
                    System.arraycopy(value, 123 + 4, linkDev, 0, 500);

                    //unicode编码的文本
                    String txt = ChangNumUtils.byte2HexStr(linkDev, "");
                    String txt2 = ChangNumUtils.unicodeToString(txt);
                    JSONObject objects = new JSONObject();
                    try {
                        objects.put("NOTICESTRING", txt2);
                        NoticeEvent noticeEvent = new NoticeEvent(objects);
                        EventBus.getDefault().post(noticeEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //通知回复
                    byte[] tmpbuff = new byte[5];
                    // The reply body is 5 bytes: data bytes 1 to 4 copied in their order, then
                    // 0x01.
                    System.arraycopy(value, 1, tmpbuff, 0, 4);
                    tmpbuff[4] = (byte) 0x01;

                    GVS_Protocol.noticeReplay(tmpbuff, tmpCommonData.getDestIp());

                    break;
                default:

                    break;
                }

                break;

            default:
                break;
        }
    }


}
