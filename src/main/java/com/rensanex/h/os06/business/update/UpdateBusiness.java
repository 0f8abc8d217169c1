/*
 * Checks incoming upgrade packages and hands accepted ones to the upgrade screen. Building an
 * instance registers it as the callback of the UpdateManage singleton, which later calls
 * updateStart with the running version and the package name. Only a name containing the fixed
 * marker opens UpdateActivity, with both strings passed as extras. Progress and finish reports are
 * acknowledged with 0 and do nothing else.
 */
package com.rensanex.h.os06.business.update;

import android.content.Context;
import android.content.Intent;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.update.IUpdateCallback;
import com.rensanex.general.update.UpdateManage;
import com.rensanex.h.os06.activity.UpdateActivity;

/**
 * 升级流程
 */
public class UpdateBusiness implements IUpdateCallback {

    private final String TAG = UpdateBusiness.class.getSimpleName();

    private Context context;

    public UpdateBusiness(Context context){
        this.context = context;
        // Registration happens here, so the instance can receive upgrade callbacks as soon as it
        // is constructed.
        UpdateManage.getInstance().setiUpdateCallback(this);
    }

    @Override
    public int updateStart(String currentVersion, String updateFileName){
        //只接受名称含 “VIIP-PE7T_” 的升级包
        if(updateFileName.indexOf("VIIP-PE7T_") != -1){

            Intent updateActivityInent = new Intent(context, UpdateActivity.class);
            updateActivityInent.putExtra("currentVersion", currentVersion);
            updateActivityInent.putExtra("newVersion", updateFileName);
            // NEW_TASK is needed because the context is not necessarily an Activity, and Android
            // requires this flag to start an activity from such a context.
            updateActivityInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(updateActivityInent);
            // 0 reports the package as accepted and -1 reports it as rejected.
            return 0;
        }else{
            LogUtil.e(TAG, "Invalid upgrade package-->" + updateFileName+",current:"+currentVersion);
            return -1;
        }
    }

    @Override
    public int updateProcess(String version, int percent){

        return 0;
    }

    @Override
    public int updateFinish(String version, boolean success){

        return 0;
    }

}
