package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensanex.h.os06.activity.FirstLanguageActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.SplashActivity;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: SplashActivity → InitService → the MCU authentication → the first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startHoldsAtTheAuthenticationThenRunsBehindIt() throws Exception {
        Panel.pointAtLoopback();
        Panel.installSystemApp();
        ActivityController<SplashActivity> splash = Panel.launch();

        // the stand-in MCU does not answer the challenge: after its retries the app asks the MCU to reboot
        String reboot = String.format("FF5506%02X%02X", MCU_Protocol.REBOOT, MCU_Protocol.DO_REBOOT);
        Panel.waitFor("the reboot frame", () -> Panel.mcuSentSinceLaunch().stream().anyMatch(f -> f.startsWith(reboot)), 20000);
        assertTrue(Panel.event("CUSTOM_APP_INIT_FINISH_EVENT") == null);

        // behind the check, by the test's own call
        Panel.passAuthentication();
        Panel.waitFor("the start to finish", () -> Panel.event("CUSTOM_APP_INIT_FINISH_EVENT") != null, 30000);
        EventBean finish = Panel.event("CUSTOM_APP_INIT_FINISH_EVENT");
        assertTrue(finish.arg3);
        assertEquals(0, finish.arg1);

        // a first start asks for the language, then shows the main screen
        Intent first = Panel.nextStartedActivity(splash.get());
        assertEquals(FirstLanguageActivity.class.getName(), first.getComponent().getClassName());
        FirstLanguageActivity language = Robolectric.buildActivity(FirstLanguageActivity.class, first).setup().get();
        shadowOf(language.<android.widget.ListView>findViewById(R.id.lv_set_list)).performItemClick(1);
        Intent main = Panel.nextStartedActivity(language);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
