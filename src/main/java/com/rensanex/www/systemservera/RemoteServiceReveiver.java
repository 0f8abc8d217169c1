/*
 * Receiver that logs one fixed message at wtf level for any broadcast, ignoring the intent; the
 * empty constructor lets the system create it.
 */
package com.rensanex.www.systemservera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemoteServiceReveiver extends BroadcastReceiver {

    public RemoteServiceReveiver(){

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.wtf("RemoteServiceReveiver","初始化成功");
    }
}
