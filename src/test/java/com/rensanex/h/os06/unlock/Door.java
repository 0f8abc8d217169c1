package com.rensanex.h.os06.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.widget.TextView;

import com.rensanex.general.audio.SondPoolPlay;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The lock as the MCU stand-in sees it, and what the panel shows and plays when it opens. */
final class Door {

    /** MCU_Protocol.sendUnlockAsk(0) and sendCloseDoorAsk(0): lock 0 opened, closed. */
    static final String OPEN = Panel.mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR, 0, 1);
    static final String CLOSE = Panel.mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR, 0, 0);

    private Door() {
    }

    static int opens() {
        return Collections.frequency(Panel.mcuSentSinceLaunch(), OPEN);
    }

    /** The lock opened once more than before, the door-open sound played, and the lock closed again. */
    static void opened(int before) {
        Panel.waitFor("the unlock frame", () -> opens() > before, 8000);
        Panel.waitFor("the lock to close", () -> {
            List<String> sent = Panel.mcuSentSinceLaunch();
            return sent.lastIndexOf(CLOSE) > sent.lastIndexOf(OPEN);
        }, 8000);
        assertEquals(before + 1, opens());
        assertTrue("the door-open sound", shadowOf(soundPool()).wasResourcePlayed(R.raw.door_open_en));
        shadowOf(soundPool()).clearPlayed();
    }

    static void stayedClosed(int before) {
        Panel.idle(1500);
        assertEquals(before, opens());
        assertTrue(!shadowOf(soundPool()).wasResourcePlayed(R.raw.door_open_en));
    }

    /** The text of the panel's last message dialog. */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
    }

    static void press(Activity screen, int... keys) {
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
    }

    static int[] digits(String number) {
        int[] keys = {R.id.btn_dial_0, R.id.btn_dial_1, R.id.btn_dial_2, R.id.btn_dial_3, R.id.btn_dial_4,
                R.id.btn_dial_5, R.id.btn_dial_6, R.id.btn_dial_7, R.id.btn_dial_8, R.id.btn_dial_9};
        int[] pressed = new int[number.length()];
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = keys[number.charAt(i) - '0'];
        }
        return pressed;
    }

    private static SoundPool soundPool() {
        try {
            Field field = SondPoolPlay.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return (SoundPool) field.get(SondPoolPlay.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
