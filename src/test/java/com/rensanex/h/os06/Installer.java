package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;

import com.rensanex.h.os06.activity.FaceManageEntranceActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.SetActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The installer's hands: the way into the settings, list items, buttons, the MCU's frames. */
public final class Installer {

    private Installer() {
    }

    /** The logo tapped quickly opens the face management entrance; room 0000 and the project password open SetActivity. */
    public static SetActivity openSettings(MainActivity main, String projectPassword) {
        for (int i = 0; i < 5; i++) {
            click(main, R.id.iv_logo);
        }
        FaceManageEntranceActivity entrance = next(main, FaceManageEntranceActivity.class);
        LIFECYCLE.callActivityOnPause(main); // covered: the main screen no longer takes the panel's keys and cards
        type(entrance, "0000");
        click(entrance, R.id.btn_dial_ok);
        type(entrance, projectPassword);
        click(entrance, R.id.btn_dial_ok);
        SetActivity settings = next(entrance, SetActivity.class);
        // the entrance finished itself on opening the settings: destroyed, as the system does, it takes no more cards
        leave(entrance);
        return settings;
    }

    /** Back on the main screen: it resumes. */
    public static void backToMain(MainActivity main) {
        LIFECYCLE.callActivityOnResume(main);
        Panel.idle(0);
    }

    private static final Instrumentation LIFECYCLE = new Instrumentation();

    /** The screen the activity started, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Panel.idle(0);
        Intent intent = Panel.nextStartedActivity(from);
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SHOWN.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> SHOWN = new HashMap<>();

    /** Back on a screen that another one covered: it stops, then restarts and resumes. */
    public static void backTo(Activity screen) {
        SHOWN.get(screen).pause().stop().restart().resume();
        Panel.idle(0);
    }

    /** Leaves a screen: it pauses, stops and is destroyed. */
    public static void leave(Activity screen) {
        screen.finish();
        SHOWN.remove(screen).pause().stop().destroy();
        Panel.idle(0);
    }

    /** Taps an item of a settings list. */
    public static void item(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lv_set_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        Panel.idle(0);
    }

    /** Taps item {@code position} of the screen's settings list and shows the screen it starts. */
    public static <T extends Activity> T open(Activity screen, int position, Class<T> next) {
        item(screen, position);
        return next(screen, next);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Panel.idle(0);
    }

    /** Answers the dialog shown last: its confirm key (yes) or its back key. */
    public static void answer(boolean yes) {
        Panel.idle(0);
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.confirm : R.id.back).performClick();
        Panel.idle(0);
    }

    /** Digits on a screen's dial pad (btn_dial_0 … btn_dial_9). */
    public static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            int id = screen.getResources().getIdentifier("btn_dial_" + c, "id", screen.getPackageName());
            click(screen, id);
        }
    }
}
