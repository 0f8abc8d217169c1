/*
 * Stand-in for LitePal's LitePalApplication (org.litepal, not served by any registry here):
 * an Application that keeps its context for LitePal's static calls.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
