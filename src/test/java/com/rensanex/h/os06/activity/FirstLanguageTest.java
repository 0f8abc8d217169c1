package com.rensanex.h.os06.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.www.systemservera.proxy.A23ServiceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first start asks for one of six languages: the choice is kept, handed to the system app, and spoken. */
@RunWith(RobolectricTestRunner.class)
public class FirstLanguageTest {

    @Test
    public void theChosenLanguageIsSavedAndSetInTheSystem() throws Exception {
        Panel.pointAtLoopback();
        Panel.installSystemApp();
        A23ServiceProxy system = Panel.systemApp;
        ActivityController<SplashActivity> splash = Panel.launch();
        Panel.passAuthentication();

        FirstLanguageActivity language = Robolectric.buildActivity(FirstLanguageActivity.class,
                Panel.waitForStart(splash.get(), FirstLanguageActivity.class, 30000)).setup().get();
        ListView list = language.findViewById(R.id.lv_set_list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("_IT", system.getLanguage());    // Italian until one is chosen

        shadowOf(list).performItemClick(3);    // Deutsch
        assertEquals("3", MyApp.getSettingBusiness().readSettingItem("language"));
        assertEquals("_DE", system.getLanguage());
        Intent main = Panel.waitForStart(language, MainActivity.class, 5000);

        // the system switches its locale to what it was told; the main screen then speaks German
        RuntimeEnvironment.setQualifiers("+" + system.getLanguage().substring(1).toLowerCase());
        MainActivity german = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Löschen", german.<TextView>findViewById(R.id.btn_delete).getText().toString());
    }
}
