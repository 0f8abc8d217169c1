package com.rensanex.h.os06.activity.engineering;

import static com.rensanex.h.os06.Installer.*;
import static com.rensanex.h.os06.Panel.mcuFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensanex.general.audio.SondPoolPlay;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.general.utils.VersionUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.FaceManageEntranceActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.media.AudioControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engineering tree: its password, the help screen (versions, crash logs, reboot, factory reset) and the factory tests. */
@RunWith(RobolectricTestRunner.class)
public class EngineeringTest {

    @Test
    public void passwordHelpScreenAndFactoryTests() throws Exception {
        MainActivity main = Panel.startToMain();
        ProjectSetActivity project = open(openSettings(main, "801801"), 1, ProjectSetActivity.class);

        // the engineer password: the entrance then takes the new one only
        ModifyEngineerPwActivity password = open(project, 5, ModifyEngineerPwActivity.class);
        for (String step : new String[]{"801801", "135790", "135790"}) {
            type(password, step);
            click(password, R.id.btn_dial_ok);
        }
        assertEquals("135790", MyApp.getSettingBusiness().readSettingItem("projectpwset_ave"));
        backToMain(main);

        // a minute after the start the super password at the entrance resets nothing
        Field superTime = MyActivityManager.class.getDeclaredField("superpw");
        superTime.setAccessible(true);
        int window = superTime.getInt(null);
        superTime.setInt(null, 0);
        for (int i = 0; i < 5; i++) {
            click(main, R.id.iv_logo);
        }
        FaceManageEntranceActivity entrance = next(main, FaceManageEntranceActivity.class);
        type(entrance, "0000");
        click(entrance, R.id.btn_dial_ok);
        type(entrance, Constants.SUPERPWS);
        click(entrance, R.id.btn_dial_ok);
        assertEquals("135790", MyApp.getSettingBusiness().readSettingItem("projectpwset_ave"));
        leave(entrance);
        superTime.setInt(null, window);
        Panel.idle(500); // the logo counts its taps anew
        project = open(openSettings(main, "135790"), 1, ProjectSetActivity.class);

        // help: the versions, with the MCU's answer to the version request
        HelpActivity help = open(project, 8, HelpActivity.class);
        sent("the MCU version request", mcuFrame(MCU_Protocol.MCU_VERSION_CONTROL, MCU_Protocol.READ_MCU_VERSION));
        Panel.mcuSend(mcuFrame(11, 130, 2, 6, 20, 18, 4, 2));
        Panel.waitFor("the MCU version", () -> "V2.06_20180402".equals(MyApp.getSettingBusiness().readSettingItem("mcuversion")), 3000);
        VersionNumActivity versions = open(help, 0, VersionNumActivity.class);
        assertEquals("VIIP-PE7T_" + VersionUtils.getLocalVersionName(versions), text(versions, R.id.tv_version));
        assertEquals("MCU :V2.06_20180402", text(versions, R.id.tv_mcu));
        assertEquals("IP : 127.0.124.1", text(versions, R.id.tv_ip));
        leave(versions);

        // crash logs: the list of the crash folder, newest first, each opened in full
        File crashes = new File(Environment.getExternalStorageDirectory(), "CrashLog");
        crashes.mkdirs();
        try (FileWriter log = new FileWriter(new File(crashes, "crash-2024.txt"))) {
            log.write("java.lang.IllegalStateException\n\tat Somewhere");
        }
        CrashLogListActivity list = open(help, 2, CrashLogListActivity.class);
        ListView logs = list.findViewById(R.id.lv_set_list);
        shadowOf(logs).populateItems();
        int position = -1;
        for (int i = 0; i < logs.getChildCount(); i++) {
            if ("crash-2024.txt".equals(((TextView) logs.getChildAt(i).findViewById(R.id.tv_data)).getText().toString())) {
                position = i;
            }
        }
        CrashLogActivity crash = open(list, position, CrashLogActivity.class);
        assertEquals("java.lang.IllegalStateException\n\tat Somewhere\n", text(crash, R.id.tv_content));
        leave(crash);
        leave(list);

        factoryTests(open(help, 1, FactoryTestActivity.class));

        // reboot: asked, then the MCU is told
        int rebootsBefore = count(mcuFrame(MCU_Protocol.REBOOT, MCU_Protocol.DO_REBOOT));
        item(help, 3);
        answer(true);
        Panel.waitFor("the reboot frame", () -> count(mcuFrame(MCU_Protocol.REBOOT, MCU_Protocol.DO_REBOOT)) == rebootsBefore + 1, 3000);

        // factory reset: the watchdog is closed, the settings go back to their defaults, then the reboot
        item(help, 4);
        answer(true);
        sent("the watchdog to be closed", mcuFrame(MCU_Protocol.WATCH_DOG, MCU_Protocol.SWITCH_WATCH_DOG, 0));
        Panel.waitFor("the reset's reboot", () -> count(mcuFrame(MCU_Protocol.REBOOT, MCU_Protocol.DO_REBOOT)) == rebootsBefore + 2, 12000);
        assertEquals("801801", MyApp.getSettingBusiness().readSettingItem("projectpwset_ave"));
    }

    private void factoryTests(FactoryTestActivity tests) throws Exception {
        // touch panel: a stroke is drawn where the finger goes
        TestTouchPanelActivity touch = open(tests, 2, TestTouchPanelActivity.class);
        ImageView canvas = touch.findViewById(R.id.iv_canvas);
        long now = SystemClock.uptimeMillis();
        for (int[] at : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, at[0], at[1], at[1], 0));
        }
        assertNotNull(canvas.getDrawable());
        leave(touch);

        // screen: full-screen colours in turn
        TestScreenActivity screen = open(tests, 3, TestScreenActivity.class);
        TextView colour = screen.findViewById(R.id.iv_screen);
        Panel.waitFor("blue", () -> colour.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) colour.getBackground()).getColor() == 0xff0000ff, 3000);
        leave(screen);

        // ring: the chosen tone plays while the key tones keep quiet
        TestRingActivity ring = open(tests, 4, TestRingActivity.class);
        item(ring, 3);
        assertEquals("0", SharedPreferencesTool.getString("othervolume", ""));
        Field pool = SondPoolPlay.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(SondPoolPlay.getInstance())).wasResourcePlayed(R.raw.ringtone));
        leave(ring);
        assertEquals("1", SharedPreferencesTool.getString("othervolume", ""));

        // record and play back: the microphone's sound goes to the test file, then back to the speaker
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size / 2; i++) {
                    short sample = (short) (i % 8 < 4 ? 6000 : -6000);
                    audio[offset + 2 * i] = (byte) sample;
                    audio[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                SystemClock.sleep(size / 16); // 8000 samples of 2 bytes a second
                return size;
            }

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = (short) (i % 8 < 4 ? 6000 : -6000);
                }
                SystemClock.sleep(size / 8); // 8000 samples a second
                return size;
            }
        });
        List<Short> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                played.add((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            }
        });
        TestRecordActivity record = open(tests, 5, TestRecordActivity.class);
        assertEquals(record.getString(R.string.recording), text(record, R.id.tv_test_voice_tips));
        Panel.waitFor("the recording", () -> record.getString(R.string.recorded).equals(text(record, R.id.tv_test_voice_tips)), 12000);
        assertTrue(new File("/mnt/sdcard/kk.amr").length() > 0);
        Panel.waitFor("the playback", () -> {
            click(record, R.id.confirm);
            return played.stream().anyMatch(sample -> Math.abs(sample) > 4000);
        }, 5000);
        leave(record);

        // lamp: the fill light through the MCU, the screen brightness through the system app
        TestLampActivity lamp = open(tests, 6, TestLampActivity.class);
        item(lamp, 0);
        sent("the fill light on", mcuFrame(MCU_Protocol.FILL_LIGHT_CONTROL, MCU_Protocol.SWITCH_FILL_LIGHT, 1));
        item(lamp, 3);
        assertEquals(51, Panel.systemApp.getBrightness().getmBrightness());
        leave(lamp);

        // unlock: locks 1 and 2 through the MCU
        TestUnlockActivity unlock = open(tests, 10, TestUnlockActivity.class);
        int lock1 = count(mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR, 0, 1));
        click(unlock, R.id.unlock1);
        click(unlock, R.id.unlock2);
        sent("lock 2", mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR, 1, 1));
        assertTrue(count(mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR, 0, 1)) > lock1);
        leave(unlock);

        // ports: the door sensor, the tamper switch and the indoor unlock input as the MCU reports them
        TestPortActivity ports = open(tests, 7, TestPortActivity.class);
        Panel.mcuSend(mcuFrame(4, 3, 0, 1));
        Panel.mcuSend(mcuFrame(7, 4, 1, 1));
        String high = ports.getString(R.string.high_), low = ports.getString(R.string.low_);
        Panel.waitFor("the door sensor and the tamper switch",
                () -> high.equals(text(ports, R.id.door_state)) && high.equals(text(ports, R.id.state_temp)), 3000);
        Panel.mcuSend(mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.INDOOR_UNLOCK, 0));
        Panel.waitFor("the indoor input", () -> low.equals(text(ports, R.id.indoor_state)), 3000);
        Panel.waitFor("the indoor input to rise again", () -> high.equals(text(ports, R.id.indoor_state)), 3000);
        Panel.mcuSend(mcuFrame(7, 4, 1, 0));
        Panel.waitFor("the tamper switch closed", () -> low.equals(text(ports, R.id.state_temp)), 3000);
        leave(ports);

        // relays: light relay, delayed 10 s, sent through the MCU's transparent channel
        TestRelaysActivity relays = open(tests, 8, TestRelaysActivity.class);
        relays.<RadioButton>findViewById(R.id.type_light).setChecked(true);
        relays.<RadioButton>findViewById(R.id.state_delay).setChecked(true);
        relays.<RadioButton>findViewById(R.id.delay_10s).setChecked(true);
        click(relays, R.id.confirm);
        Panel.waitFor("the relay frame", () -> Panel.mcuSentSinceLaunch().stream()
                .anyMatch(f -> f.startsWith("FF5518080101") && f.contains("55AA0471000701000000010001000A")), 3000);
        leave(relays);

        // sound: the speaker volume goes up to its limit and is kept for the audio control
        TestSoundActivity sound = open(tests, 9, TestSoundActivity.class);
        for (int i = 0; i < 12; i++) {
            click(sound, R.id.iv_spk_add);
        }
        assertEquals("31", text(sound, R.id.tv_spk));
        assertEquals(31, SharedPreferencesTool.getInt(AudioControl.SPKSOUND, 0));
        leave(sound);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(String frame) {
        List<String> sent = Panel.mcuSentSinceLaunch();
        return (int) sent.stream().filter(frame::equals).count();
    }

    private static void sent(String what, String frame) {
        Panel.waitFor(what, () -> Panel.mcuSentSinceLaunch().contains(frame), 3000);
    }
}
