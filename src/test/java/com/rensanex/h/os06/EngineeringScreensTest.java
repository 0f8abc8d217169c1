package com.rensanex.h.os06;

import static com.rensanex.h.os06.Panel.dialogText;
import static com.rensanex.h.os06.Panel.started;
import static com.rensanex.h.os06.Panel.suSince;
import static com.rensanex.h.os06.Panel.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.general.utils.Constants;
import com.rensanex.general.video.VideoServer;
import com.rensanex.h.os06.activity.EnterRoomActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.NameListActivity;
import com.rensanex.h.os06.activity.engineering.CompanyInfoActivity;
import com.rensanex.h.os06.activity.engineering.LightThresholdSetActivity;
import com.rensanex.h.os06.activity.engineering.ServerSwitchActivity;
import com.rensanex.h.os06.activity.engineering.SetManageCenterActivity;
import com.rensanex.h.os06.activity.engineering.SwitchAssistiveTouchAcitvity;
import com.rensanex.h.os06.activity.engineering.SwitchBannerActivity;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.h.os06.configuration.ConfigManage;
import com.rensanex.www.systemservera.view.AssistiveTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The engineering screens that only their intent opens: switches, management centre, room entry, name list. */
@RunWith(RobolectricTestRunner.class)
public class EngineeringScreensTest {


    @Test
    public void screensOpenedByTheirIntentDoWhatTheyShow() throws Exception {
        Panel.pointAtLoopback();
        Panel.installSystemApp();
        AssistiveTouch touch = Panel.assistiveTouch;
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        config.edit().putString("firstin", "0").commit();
        Panel.launch();
        Panel.passAuthentication();
        Panel.waitFor("the start to finish", () -> Panel.event("CUSTOM_APP_INIT_FINISH_EVENT") != null, 30000);

        // switches: the choice is the setting, and takes effect
        choose(SwitchBannerActivity.class, 1);
        assertEquals("1", config.getString("swichbanner", ""));
        choose(SwitchAssistiveTouchAcitvity.class, 1);
        assertEquals("1", config.getString("swichassistivetouch", ""));
        assertTrue(touch.isShown());
        choose(SwitchAssistiveTouchAcitvity.class, 0);
        assertFalse(touch.isShown());
        choose(LightThresholdSetActivity.class, 0);
        assertEquals("0", config.getString("lightthresholdset", ""));
        assertEquals(-1, VideoServer.getInstance().getVideoBrightnessRef());
        // the server: chosen, kept, then the app is stopped to start again on it
        long suMark = Panel.SU_LOG.length();
        Activity servers = choose(ServerSwitchActivity.class, 0);
        assertEquals(ConfigManage.getInstance().getServerConfigBeans().get(0), ConfigManage.getInstance().getCurrentServerConfig());
        assertEquals("Local", config.getString("ServerConfig", ""));
        Panel.waitFor("the app to stop", () -> suSince(suMark).contains("am force-stop com.rensanex.h.os06"), 5000);
        // the start's own threads may give the shell other commands in between: only the order of these two counts
        List<String> commands = Arrays.asList(suSince(suMark).split("\n"));
        assertTrue(commands.subList(0, commands.indexOf("am force-stop com.rensanex.h.os06")).contains("sync"));

        // the management centre: a room of this building, or the message for a wrong one
        SetManageCenterActivity centre = Robolectric.buildActivity(SetManageCenterActivity.class).setup().get();
        press(centre, R.id.btn_1, R.id.btn_2, R.id.btn_ok);
        assertEquals(text(R.string.room_num_error), dialogText());
        assertEquals("", centre.<TextView>findViewById(R.id.tv_room_number_input).getText().toString());
        press(centre, R.id.btn_1, R.id.btn_0, R.id.btn_1, R.id.btn_ok);
        assertEquals("00-1-0101", config.getString("MANAGERCENTER", ""));
        assertEquals(text(R.string.set_success), dialogText());
        Panel.waitFor("the main screen", () -> started(centre, MainActivity.class), 5000);

        // room entry: the door's own building, unit and number, and the key pressed on the main screen
        EnterRoomActivity room = Robolectric.buildActivity(EnterRoomActivity.class,
                new Intent().putExtra(Constants.KEYCODE, 5)).setup().get();
        assertEquals(text(R.string.build_num) + "0", room.<TextView>findViewById(R.id.tv_building).getText().toString());
        assertEquals(text(R.string.unit_num) + "1", room.<TextView>findViewById(R.id.tv_unit).getText().toString());
        assertEquals("5", room.<TextView>findViewById(R.id.et_room).getText().toString());

        // the name list: pages of ten, a search, and the chosen room handed back
        for (int i = 1; i <= 12; i++) {
            new NameBean("u" + i, String.format("0101-%04d", i), "Name" + i, "", "", "").save();
        }
        NameListActivity names = Robolectric.buildActivity(NameListActivity.class).setup().get();
        TextView page = names.findViewById(R.id.pagetips);
        ListView list = names.findViewById(R.id.lv_namelist);
        Panel.waitFor("the list", () -> "1/2".equals(page.getText().toString()), 5000);
        assertEquals(10, list.getAdapter().getCount());
        names.findViewById(R.id.next_paget).performClick();
        assertEquals("2/2", page.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        names.<TextView>findViewById(R.id.et_search).setText("Name12");
        Panel.waitFor("the search", () -> "1/1".equals(page.getText().toString()), 5000);
        shadowOf(list).performItemClick(0);
        assertEquals(3, shadowOf(names).getResultCode());
        assertEquals("0101-0012", shadowOf(names).getResultIntent().getStringExtra("room"));
        assertTrue(names.isFinishing());

        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        info.findViewById(R.id.confirm).performClick();
        assertTrue(info.isFinishing());
    }

    /** Opens a list screen and taps one of its items. */
    private static Activity choose(Class<? extends Activity> screen, int item) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(activity.<ListView>findViewById(R.id.lv_set_list)).performItemClick(item);
        return activity;
    }

    private static void press(Activity activity, int... buttons) {
        for (int button : buttons) {
            activity.findViewById(button).performClick();
        }
    }
}
