/*
 * Handles incoming protocol messages by operation code. Code 1 answers with the server account
 * from CloudServeBussiniss when the destination address matches this device. Code 2 asks
 * TalkBackPresenter to push to the app and then replies. Codes 132 and 3 decode ASCII text from
 * the payload and publish it as a CUSTOM_CELL_CODE_EVENT, and code 3 also replies with that text
 * when all six address bytes match. Other codes are only logged.
 */
package com.rensanex.h.os06.business.cloud_business;

import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.cloud.server.CloudServeBussiniss;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.presenter.TalkBackPresenter;

import java.io.UnsupportedEncodingException;

public class CloudManageBusiness extends BaseBusiness {
    private final String TAG = CloudManageBusiness.class.getSimpleName();
    private static CloudManageBusiness cloudManageBusiness = null;

    /**
     * Creates the shared instance lazily under the class lock, so concurrent first callers still
     * get one object.
     */
    public static CloudManageBusiness getInstance(){
        synchronized (CloudManageBusiness.class){
            if(cloudManageBusiness == null) {
                cloudManageBusiness = new CloudManageBusiness();
            }
            return cloudManageBusiness;
        }
    }


    @Override
    protected void messageDeal(Message msg) {
        // msg.obj must hold a BaseCommonData; any other object makes this cast throw before
        // anything is logged.
        BaseCommonData commonData = (BaseCommonData)msg.obj;
        LogUtil.d(TAG,"Cloud msg recv:" + commonData.getOperationCode());
        switch(commonData.getOperationCode()) {
            case 1:    //请求云账号
                // An outdoor station checks the first three bytes of the destination address
                // against localAddr. Any other door type checks only the first byte, so it answers
                // for a wider set of addresses.
                if (MyApp.getSettingBusiness().readSettingItem("doortype").equals("OUTDOORSTATION")) {
                    if (ChangNumUtils.bytesCompare(commonData.getDes_address(), 0, GVS_Protocol.localAddr, 0, 3)) {
                        GVS_Protocol.sendCloudAccountReply(commonData.getSour_address(), commonData.getDestIp(), commonData.getDestPort(), CloudServeBussiniss.getInstance().getServerAccount());
                    }
                }else{
                    if(commonData.getDes_address()[0] == GVS_Protocol.localAddr[0]){
                        GVS_Protocol.sendCloudAccountReply(commonData.getSour_address(),commonData.getDestIp(),commonData.getDestPort(),CloudServeBussiniss.getInstance().getServerAccount());
                    }
                }
                break;
            case 2:     //请求云对讲
                LogUtil.d(TAG,"IS request to push to app...\r\n");
                TalkBackPresenter.getInstance().pushToApp(GVS_Protocol.addrToStrWithType(commonData.getSour_address()));
                // The reply status is always 1, whatever pushToApp did.
                GVS_Protocol.sendCloudPushToReply(commonData.getSour_address(),commonData.getDestIp(),commonData.getDestPort(),1);
                break;
            case 132:    //Cell
                try {
                    // Decodes dataLen minus one bytes of the payload, so the last byte covered by
                    // the declared length is not part of the string; a declared length of 5 yields
                    // 4 characters.
                    int dataLen = ChangNumUtils.changeBytesToInt(commonData.getDataLength());
                    String cellCode = new String(commonData.getData(),0,dataLen - 1,"US-ASCII");
                    LogUtil.d(TAG,"Cell Code:" + cellCode);
                    EventBean eventBean = new EventBean("CUSTOM_CELL_CODE_EVENT");
                    eventBean.arg2 = cellCode;
                    EventManage.getInstance().sendEvent(eventBean);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    int dataLen = ChangNumUtils.changeBytesToInt(commonData.getDataLength());
                    String cellCode = new String(commonData.getData(),0,dataLen - 1,"US-ASCII");
                    LogUtil.d(TAG,"Cell Code:" + cellCode);
                    EventBean eventBean = new EventBean("CUSTOM_CELL_CODE_EVENT");
                    eventBean.arg2 = cellCode;
                    EventManage.getInstance().sendEvent(eventBean);
                    // The event above is sent for every code-3 message, but the reply goes out
                    // only when all six bytes of the destination match localAddr.
                    if(ChangNumUtils.bytesCompare(commonData.getDes_address(),0,GVS_Protocol.localAddr,0,6)){
                        GVS_Protocol.sendCloudCellCodeReply(commonData.getSour_address(),commonData.getDestIp(),commonData.getDestPort(),cellCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
