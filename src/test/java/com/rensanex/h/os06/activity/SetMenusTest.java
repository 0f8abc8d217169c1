package com.rensanex.h.os06.activity;

import static com.rensanex.h.os06.Installer.*;
import static com.rensanex.h.os06.Panel.mcuFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.engineering.*;
import com.rensanex.h.os06.activity.system.*;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;

/** SetActivity's two menus, and each kind of settings screen saving where the code that uses it reads it. */
@RunWith(RobolectricTestRunner.class)
public class SetMenusTest {

    @Test
    public void everyItemOpensItsScreenAndEachKindOfScreenSavesWhereItIsRead() throws Exception {
        MainActivity main = Panel.startToMain();
        SetActivity set = openSettings(main, "801801");

        SystemSetActivity system = open(set, 0, SystemSetActivity.class);
        List<Class<? extends Activity>> systemScreens = Arrays.asList(VolumeSetActivity.class, BannerVolumeActivity.class,
                OtherVolumeSwitchActivity.class, LanguageSetActivity.class, null /* unlock modes, in place */,
                LiftLinkageActivity.class, WigenSetActivity.class, CardManagerActivity.class, FaceManagerActivity.class,
                NameListManage.class, LightSetActivity.class, DisplaySetActivity.class);
        assertEquals(systemScreens.size(), system.<ListView>findViewById(R.id.lv_set_list).getCount());
        for (int i = 0; i < systemScreens.size(); i++) {
            if (systemScreens.get(i) != null) {
                leave(open(system, i, systemScreens.get(i)));
            }
        }
        // without the face licence the engineering menu ends with the authorization
        ProjectSetActivity project = open(set, 1, ProjectSetActivity.class);
        List<Class<? extends Activity>> projectScreens = Arrays.asList(SystemAttributeActivity.class,
                DeviceAttributeActivity.class, FaceSetActivity.class, SwichMotionDetectionActivity.class,
                RelaySetActivity.class, ModifyEngineerPwActivity.class, SetNameListActivity.class,
                CallManagerSwitchActivity.class, HelpActivity.class, SwitchIndoorActivity.class, AuthorizationActivity.class);
        assertEquals(projectScreens.size(), project.<ListView>findViewById(R.id.lv_set_list).getCount());
        for (int i = 0; i < projectScreens.size(); i++) {
            leave(open(project, i, projectScreens.get(i)));
        }

        // switch list: the unlock modes shown in place; face off, public password on
        item(system, 4);
        ListView switches = system.findViewById(R.id.lv_set_list);
        shadowOf(switches).populateItems();
        switches.getChildAt(0).findViewById(R.id.btn_swithch).performClick();
        switches.getChildAt(1).findViewById(R.id.btn_swithch).performClick();
        click(system, R.id.back); // back from the unlock modes to the menu, then in again
        assertEquals(systemScreens.size(), switches.getCount());
        assertFalse(system.isFinishing());
        item(system, 4);
        // password change: the public password, from the same list
        ModifyPublicPwActivity publicPw = open(system, 3, ModifyPublicPwActivity.class);
        for (String step : new String[]{"123456", "246802", "246802"}) {
            type(publicPw, step);
            click(publicPw, R.id.btn_dial_ok);
        }

        // the main screen's unlock key offers only the public password now, and it takes the new one
        backToMain(main);
        click(main, R.id.iv_unlock);
        UnLockModeActivity modes = next(main, UnLockModeActivity.class);
        assertEquals(1, modes.<ListView>findViewById(R.id.lv_set_list).getCount());
        ProjectPWactivity pw = open(modes, 0, ProjectPWactivity.class);
        String unlock = mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR, 0, 1);
        type(pw, "123456");
        click(pw, R.id.btn_dial_ok);
        Panel.idle(300);
        assertFalse(Panel.mcuSentSinceLaunch().contains(unlock));
        type(pw, "246802");
        click(pw, R.id.btn_dial_ok);
        Panel.waitFor("the door to open", () -> Panel.mcuSentSinceLaunch().contains(unlock), 3000);

        // number entry: relay 1's number decides which relay module the exit button of lock 2 opens
        RelaySetActivity relays = open(project, 4, RelaySetActivity.class);
        relays.<EditText>findViewById(R.id.et_relay1).setText("5");
        click(relays, R.id.btn_return);
        byte[] relay5 = {GVS_Protocol.DEV_ELEVOTAR, 0, 1, 0, 0x21, 0}; // relay 5 of unit 0-1: 5 + 16 as BCD
        DatagramSocket module = Panel.peer(ConvertIP.change_IDToIP(relay5), GVS_Protocol.COMMON_PORT);
        Panel.mcuSend(mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.INDOOR_UNLOCK, 2));
        // GVS head: 10 bytes, destination ID, source ID, 16 bytes of key; then command and subcommand
        Panel.receive(module, p -> Arrays.equals(relay5, Arrays.copyOfRange(p.getData(), 10, 16))
                && p.getData()[38] == 0x08 && p.getData()[39] == GVS_Protocol.COM_UNLOCK_FOR_ELECTRIC_RELAY_ASK, 5000);
        module.close();
    }
}
