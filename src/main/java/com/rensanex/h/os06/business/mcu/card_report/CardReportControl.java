/*
 * Turns each card-report frame into an MCUCardBean, logs it, and posts it on the default EventBus.
 * analyzeData takes the card type from payload byte 0, four card bytes from bytes 1 to 4, and an
 * encryption flag from the last byte, then calls callbackMcuData. Unlike the alarm and audio
 * controllers, it posts every operation code. The code only picks a verbose log line afterwards.
 */
package com.rensanex.h.os06.business.mcu.card_report;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 刷卡上报
 */

public class CardReportControl extends BaseMCUModule<MCUCardBean> {

    private static CardReportControl instance;

    /**
     * Creates the single instance on first use. The private constructor keeps other classes from
     * making more.
     */
    public static CardReportControl getInstance() {
        if(instance==null){
            instance=new CardReportControl();
        }
        return instance;
    }

    private CardReportControl() {
    }

    public void callbackMcuData(MCUCardBean cardBean) {
        PrintUtil.printBuffer("CardReportControl",cardBean.getCardNumber());
        LogUtil.i("CardReportControl","card id:--->"+"card type:"
                + cardBean.getCardType());

        EventBus.getDefault().post(cardBean);
    }

    @Override
    public void analyzeData(McuFrameDataBean mcuFrameDataBean) {
        byte[] buffer = mcuFrameDataBean.getData();
        MCUCardBean cardBean = new MCUCardBean();
        cardBean.setCardType(buffer[0]);
        cardBean.setOpCode(mcuFrameDataBean.getOperationCode());
        byte[] card = new byte[4];//截取卡号或密码
        // A payload shorter than five bytes makes this copy throw before anything is posted.
        System.arraycopy(buffer, 1, card, 0, 4);
        cardBean.setCardNumber(card);
        cardBean.setType(mcuFrameDataBean.getOperationCode());
        // The flag is inverted from the last payload byte: 0 gives isEncrypt 0x01, and any other
        // value gives 0x00.
        if(buffer[buffer.length-1]==0){
            cardBean.setIsEncrypt((byte)0x01);
        }else{
            cardBean.setIsEncrypt((byte)0x00);
        }

        callbackMcuData(cardBean);

        // Runs after the bean has been posted, so subscribers already have it. Codes 0x02 and 0x03
        // only change the log label.
        switch (mcuFrameDataBean.getOperationCode()) {
            case 0x02:
                LogUtil.v("CardReportControl","check"+(buffer[buffer.length-1]));
                break;

            case 0x03:
                LogUtil.v("CardReportControl","encrypt"+(buffer[buffer.length-1]));
                break;

        }
    }
}
