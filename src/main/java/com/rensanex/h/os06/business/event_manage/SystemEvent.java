/*
 * Turns Android boot-completed and media-mounted broadcasts into SYS_ named EventBean events on
 * the shared bus, so subscribers can react without being broadcast receivers; any other action is
 * ignored.
 */
package com.rensanex.h.os06.business.event_manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemEvent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //开机完成
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            EventBean eventBean = new EventBean(EventDefine.SYS_BOOT_COMPLETED_EVENT);
            EventManage.getInstance().sendEvent(eventBean);
        } /* U盘挂载 */ else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {

            EventBean eventBean = new EventBean(EventDefine.SYS_MEDIA_MOUNTED_EVENT);
            EventManage.getInstance().sendEvent(eventBean);

        }
    }

}
