/*
 * Process-wide client for a floating touch control hosted by another app. init stores the context,
 * parses the content provider URI and binds the remote service. The binding completes
 * asynchronously, so the AIDL interface stays null until onServiceConnected fires, and it is
 * cleared again on disconnect; while it is null, show and hide only log an error. Per-app flags
 * are written as provider updates matched by package name. The broadcast variants skip the binding
 * and run an am broadcast command through SuperServer. init must run before the provider or binder
 * calls, since they rely on the context, URI or binding it sets up.
 */
package com.rensanex.www.systemservera;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;

public class AssistiveTouchHelper {
    private final String TAG = AssistiveTouchHelper.class.getSimpleName();
    private final String SERVER_PACKAGE_NAME = "com.rensanex.www.systemservera";
    private final String SERVER_SERVICCE_NAME = "com.rensanex.www.systemservera.view.AssistiveTouch";

    /**
     * Provider that holds the per-app rows; the constants below are its column names.
     */
    private static final String URI_STRING = "content://com.rensanex.www.systemservera.util.AppListProvider";
    private static final String PACKAGENAME = "packageName";
    private static final String NAME = "appName";
    private static final String PICTURE = "picture";
    private static final String TYPE = "type";
    private static final String SYSTEMFLAG = "systemFlag";
    private Uri mUri;
    private static AssistiveTouchHelper assistiveTouchHelper = null;

    private AssistiveTouchInterface assistiveTouchInterface = null;

    private Context mContext;


    public static AssistiveTouchHelper getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        synchronized (AssistiveTouchHelper.class) {
            if (assistiveTouchHelper == null) {
                assistiveTouchHelper = new AssistiveTouchHelper();
            }
            return assistiveTouchHelper;
        }
    }

    public void init(Context context) {
        mContext = context;
        mUri = Uri.parse(URI_STRING);
        bindAssistiveTouchService();
    }


    public void setAppShowState(String appPackage, boolean flag) {
        // Before init, mContext is null and the call does nothing. The type column is set to 1
        // when flag is true and 0 otherwise, on every row whose packageName equals appPackage.
        if (mContext != null) {
            ContentValues values = new ContentValues();
            if (flag) {
                values.put(TYPE, 1);
            } else {
                values.put(TYPE, 0);
            }

            try {
                // The count of updated rows is discarded and exceptions are only printed, so the
                // caller is not told whether any row changed.
                mContext.getContentResolver().update(mUri, values, PACKAGENAME + "=?", new String[]{appPackage});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public void setAppUninstallFlag(String appPackage,boolean flag){
        if (mContext != null){
            ContentValues values = new ContentValues();
            if (flag){
                // Same update path as setAppShowState, but this writes the systemFlag column as 1
                // or 0.
                values.put(SYSTEMFLAG,1);
            }else {
                values.put(SYSTEMFLAG,0);
            }
            try {
                mContext.getContentResolver().update(mUri, values, PACKAGENAME + "=?", new String[]{appPackage});
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void showAssistiveTouch() {
        if (assistiveTouchInterface != null) {
            LogUtil.d(TAG,"showAssistiveTouch...");
            try {
                assistiveTouchInterface.showMiniMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e(TAG,"assistiveTouchInterface is null");
        }

    }

    public void hideAssistiveTouch() {
        if (assistiveTouchInterface != null) {
            try {
                LogUtil.d(TAG,"hideAssistiveTouch...");
                assistiveTouchInterface.hideMiniMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e(TAG,"assistiveTouchInterface is null");
        }

    }

    public void showAssistiveTouchByBroadcast() {
        LogUtil.d(TAG,"showAssistiveTouchByBroadcast...");
        // This path does not need the binding, so it works before onServiceConnected and relies on
        // SuperServer to run the shell command.
        SuperServer.getInstance().shell("am broadcast -a custom.intent.systemserver.showassistivetouch");
    }

    public void hideAssistiveTouchByBroadcast() {
        LogUtil.d(TAG,"hideAssistiveTouchByBroadcast...");
        SuperServer.getInstance().shell("am broadcast -a custom.intent.systemserver.hideassistivetouch");

    }


    private void bindAssistiveTouchService() {
        LogUtil.d(TAG,"bindAssistiveTouchService...");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SERVER_PACKAGE_NAME, SERVER_SERVICCE_NAME));
        // BIND_AUTO_CREATE starts the service if it is not running; bindService returns before
        // conn is called.
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }


    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.d(TAG,"AssistiveTouchService:connect success...");
            assistiveTouchInterface = AssistiveTouchInterface.Stub.asInterface(iBinder);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.e(TAG,"AssistiveTouchService:disconnect...");
            assistiveTouchInterface = null;

        }
    };


}
