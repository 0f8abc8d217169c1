/*
 * Asks a lift for its floor by resending a query through a named timer and passes the reply to
 * UnlockBusiness. liftFloorAsk starts the timer; on operation code 138 messageDeal cancels it by
 * the same name and forwards the floor with the sender's address.
 */
package com.rensanex.h.os06.business.lift;

import android.os.Message;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;

public class LiftBusiness extends BaseBusiness {
    private final String TAG = this.getClass().getSimpleName();
    private static volatile LiftBusiness liftBusiness;
    private final String TIMER_SEND_LIFT_FLOOR = "TIMER_SEND_LIFT_FLOOR";

    public static LiftBusiness getInstance() {
        if (liftBusiness == null) {
            synchronized (LiftBusiness.class) {
                if (liftBusiness == null) {
                    liftBusiness = new LiftBusiness();
                }
            }
        }
        return liftBusiness;
    }


    public LiftBusiness() {
        super();
    }

    @Override
    protected void messageDeal(Message msg) {
        // msg.obj must be a BaseCommonData, or the cast throws ClassCastException.
        BaseCommonData baseData = (BaseCommonData) msg.obj;
        int optCode = baseData.getOperationCode();
        switch (optCode) {
            case 138:
                ExTimerManage.destoryExTimer(TIMER_SEND_LIFT_FLOOR);
                byte[] buff = baseData.getData();
                // The floor is the first data byte, read as signed and cast back to a byte for
                // linkLift.
                int liftFloor = buff[0];
                UnlockBusiness.getInstance().linkLift((byte) liftFloor, baseData.getSour_address());
                break;
            default:
                break;
        }
    }

    public void liftFloorAsk(final String liftID) {
        // Each tick resends the query; once the counter i reaches 4 a timeout is also logged, and
        // the query is still sent.
        ExTimerManage.registerExTimer(TIMER_SEND_LIFT_FLOOR, 4, 1000, 1000, (s, i) -> {
            if (i >= 4) {
                LogUtil.d(TAG, "ask lift floor time out");
            }
            GVS_Protocol.sendLiftFloorAsk(liftID);
        });
    }
}
