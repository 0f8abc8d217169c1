package com.rensanex.h.os06.unlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.FaceUnlockActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.PersonalPwUnlockActivity;
import com.rensanex.h.os06.activity.ProjectPWactivity;
import com.rensanex.h.os06.activity.UnLockModeActivity;
import com.rensanex.h.os06.adapter.MyListAdapter;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.Arrays;

/** The main screen's unlock button, the public password and the personal password checked by the flat's monitor. */
@RunWith(RobolectricTestRunner.class)
public class PasswordUnlockTest {

    @Test
    public void unlockButtonPublicAndPersonalPasswords() throws Exception {
        Panel.passFaceLicence(); // the face choice below
        MainActivity main = Panel.startToMain();
        SettingBusiness settings = SettingBusiness.getInstance(MyApp.mContext);

        // 1. face unlock off, both passwords on: the unlock button lists the two password methods
        settings.setSettingItem("faceswich", "0");
        settings.setSettingItem("publicpwswich", "1");
        settings.setSettingItem("userpwswich", "1");
        main.findViewById(R.id.iv_unlock).performClick();
        Intent next = Panel.nextStartedActivity(main);
        assertEquals(UnLockModeActivity.class.getName(), next.getComponent().getClassName());
        UnLockModeActivity modes = Robolectric.buildActivity(UnLockModeActivity.class, next).setup().get();
        ListView list = modes.findViewById(R.id.lv_set_list);
        String[] all = modes.getResources().getStringArray(R.array.unlock_mode);
        assertArrayEquals(new String[]{all[1], all[2]}, ((MyListAdapter) list.getAdapter()).mData);

        // 2. public password: empty and wrong ones are refused with the screen's message, the right one opens
        shadowOf(list).performItemClick(0);
        ProjectPWactivity publicPw = Robolectric.buildActivity(ProjectPWactivity.class, Panel.nextStartedActivity(modes)).setup().get();
        int opens = Door.opens();
        Door.press(publicPw, R.id.btn_dial_ok);
        assertEquals(publicPw.getString(R.string.pw_error), Door.message());
        Door.press(publicPw, Door.digits("123457"));
        Door.press(publicPw, R.id.btn_dial_ok);
        assertEquals(publicPw.getString(R.string.pw_error), Door.message());
        Door.stayedClosed(opens);
        Door.press(publicPw, Door.digits("123456"));
        Door.press(publicPw, R.id.btn_dial_ok);
        assertEquals(publicPw.getString(R.string.door_open), Door.message());
        Door.opened(opens);

        // 3. personal password: the flat's monitor (its room group address) checks it and answers
        byte[] flat = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "0-1-0101-1");
        DatagramSocket monitor = Panel.peer(ConvertIP.getMulticastIP(3, flat), GVS_Protocol.COMMON_PORT);
        PersonalPwUnlockActivity personal = Robolectric.buildActivity(PersonalPwUnlockActivity.class).setup().get();
        for (String password : new String[]{"654321", "123456"}) {
            Door.press(personal, Door.digits("0101"));
            Door.press(personal, R.id.btn_dial_ok);
            Door.press(personal, Door.digits(password));
            Door.press(personal, R.id.btn_dial_ok);
            byte[] ask = Panel.frameData(Panel.receive(monitor, p -> Panel.isFrame(p, GVS_Protocol.ENTRANCEGUARD_FUNCTION, GVS_Protocol.COM_CARD_PW_UNLOCK), 3000));
            assertArrayEquals(new byte[]{0x00, 0x01, 0x01, 0x01}, Arrays.copyOf(ask, 4));
            byte[] digits = new byte[8];
            GVS_Encrypt.teaDecrypt(Arrays.copyOfRange(ask, 4, 12), digits);
            boolean right = Arrays.equals(digits, new byte[]{1, 2, 3, 4, 5, 6, 0, 0});
            Panel.sendFrame(monitor, GVS_Protocol.localAddr, flat, 4, GVS_Protocol.COM_CARD_PW_UNLOCK_REPLAY, new byte[]{(byte) (right ? 1 : 0)});
            if (right) {
                Door.opened(opens + 1);
                assertEquals(personal.getString(R.string.door_open), Door.message());
            } else {
                Door.stayedClosed(opens + 1);
                assertEquals(personal.getString(R.string.userpw_error), Door.message());
            }
        }
        // no answer from the monitor: the screen says so after a second
        Door.press(personal, Door.digits("0102"));
        Door.press(personal, R.id.btn_dial_ok);
        Door.press(personal, Door.digits("123456"));
        Door.press(personal, R.id.btn_dial_ok);
        Panel.waitFor("the no-answer message", () -> personal.getString(R.string.error_noanster).equals(Door.message()), 3000);
        Door.stayedClosed(opens + 2);

        // 1. face unlock on: the unlock button starts face identification
        settings.setSettingItem("faceswich", "1");
        main.findViewById(R.id.iv_unlock).performClick();
        assertEquals(FaceUnlockActivity.class.getName(), Panel.nextStartedActivity(main).getComponent().getClassName());
    }
}
