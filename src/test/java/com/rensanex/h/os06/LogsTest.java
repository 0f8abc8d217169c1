package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.h.os06.activity.engineering.CrashLogActivity;
import com.rensanex.h.os06.activity.engineering.CrashLogListActivity;
import com.rensanex.h.os06.activity.engineering.LogActivity;
import com.rensanex.h.os06.activity.engineering.TestCrashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The panel's logs: the crash log (CrashLogUtil) and the system/kernel logs (LogCollection, through the root
 * shell) in CrashLog/, read by the crash log list; the app's own log (SaveLogUtil) in Log/log.txt, read by LogActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Test
    public void crashAndCollectedLogsLandWhereTheLogScreensRead() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Panel.startToMain();
        String storage = Environment.getExternalStorageDirectory().getPath();
        File crashLogs = new File(storage, "CrashLog");

        // logcat and the kernel log are started through the root shell, writing into CrashLog/;
        // the su stand-in only records the commands, so no system or kernel log file appears here
        List<String> su = Files.readAllLines(new File("target/su/commands.log").toPath(), StandardCharsets.UTF_8);
        assertTrue(su.stream().anyMatch(c -> c.contains("logcat -v time -f " + crashLogs + "/system_log.txt")));
        assertTrue(su.stream().anyMatch(c -> c.contains("cat /proc/kmsg > " + crashLogs + "/kernel_log.txt")));

        // a crash is written to CrashLog/ by the handler the start installed
        try {
            Robolectric.buildActivity(TestCrashActivity.class).setup();
        } catch (RuntimeException crash) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        String[] files = crashLogs.list();
        assertEquals(Arrays.toString(files), 1, files.length);
        assertTrue(files[0].endsWith(".log"));

        // the crash log list shows it; choosing it opens its text
        CrashLogListActivity list = Robolectric.buildActivity(CrashLogListActivity.class).setup().get();
        ListView items = list.findViewById(R.id.lv_set_list);
        assertEquals(1, items.getAdapter().getCount());
        shadowOf(items).performItemClick(0);
        Intent open = Panel.nextStartedActivity(list);
        assertEquals(files[0], open.getStringExtra("fileName"));
        CrashLogActivity log = Robolectric.buildActivity(CrashLogActivity.class, open).setup().get();
        String text = log.<TextView>findViewById(R.id.tv_content).getText().toString();
        assertTrue(text.contains("java.lang.RuntimeException: 自定义异常"));
        assertTrue(text.contains("at " + TestCrashActivity.class.getName() + ".onCreate"));

        // the app's own log: a fresh Log/log.txt each start, shown by LogActivity; nothing in the app turns
        // file logging on (LogUtil.setSaveLogToFileEnable has no caller), so it stays empty
        File appLog = new File(storage, "Log/log.txt");
        assertTrue(appLog.isFile());
        assertEquals(0, appLog.length());
        LogActivity logScreen = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals("", logScreen.<TextView>findViewById(R.id.tv_content).getText().toString());
        assertFalse(new File(crashLogs, "system_log.txt").exists());
    }
}
