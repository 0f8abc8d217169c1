package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.widget.TextView;

import com.rensanex.h.os06.business.event_manage.EventBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * A start that does not finish: after 30 s InitService gives up and SplashActivity restores the files
 * registered with BackUpManage (nothing in the app registers one, so none is copied) and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    @Test
    public void startThatDoesNotFinishRunsTheRecoveryAndEndsTheApp() throws Exception {
        Panel.pointAtLoopback();
        Panel.installSystemApp();
        // a damaged setting: the start stops half way
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("lightthresholdset", "x").commit();
        Panel.launch();
        Panel.passAuthentication();

        long start = System.currentTimeMillis();
        Panel.waitFor("the start to give up", () -> Panel.event("CUSTOM_APP_INIT_FINISH_EVENT") != null, 40000);
        assertTrue(System.currentTimeMillis() - start > 25000);
        EventBean finish = Panel.event("CUSTOM_APP_INIT_FINISH_EVENT");
        assertFalse(finish.arg3);
        assertEquals(1, finish.arg1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_recovery),
                dialog.<TextView>findViewById(R.id.tv_dialog_content).getText().toString());
        Panel.waitFor("the app to end", () -> ShadowProcess.wasKilled(Process.myPid()), 10000);
    }
}
