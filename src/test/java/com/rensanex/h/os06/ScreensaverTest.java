package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.rensanex.h.os06.activity.BannerActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.business.banner.BannerModel;
import com.rensanex.h.os06.business.banner.BannerViewAdapter;
import com.rensanex.h.os06.business.banner.NoPreloadViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Idle: back to the main screen, then the screensaver rotating the banner folder's pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class ScreensaverTest {

    @Test
    public void idlePanelReturnsToMainAndRotatesTheBannerFolder() throws Exception {
        File banner = new File(Environment.getExternalStorageDirectory(), "banner");
        banner.mkdirs();
        Files.write(new File(banner, "a.png").toPath(), new byte[]{1});
        Files.write(new File(banner, "b.mp4").toPath(), new byte[]{1});
        // the screensaver as the display settings left it before this start: on, after 30 s
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("SCREENSAVER_SWITCH", "1").putString("ENTER_SCREENSAVER_TIME", "30").commit();
        MainActivity main = Panel.startToMain();

        // nobody touches the panel: after 30 s it goes back to the main screen and opens the screensaver
        long start = System.currentTimeMillis();
        List<String> started = new ArrayList<>();
        Panel.waitFor("the screensaver", () -> {
            for (Intent next; (next = Panel.nextStartedActivity(main)) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(BannerActivity.class.getName());
        }, 40000);
        assertTrue(System.currentTimeMillis() - start > 25000);
        assertTrue(started.contains(MainActivity.class.getName()));

        // the screensaver shows the banner folder: the picture for 3 s, the video to its end, then again
        ActivityController<BannerActivity> saver = Robolectric.buildActivity(BannerActivity.class,
                new Intent(main, BannerActivity.class)).setup();
        RelativeLayout layout = saver.get().findViewById(R.id.banner);
        NoPreloadViewPager pager = (NoPreloadViewPager) layout.getChildAt(0);
        List<BannerModel> pages = ((BannerViewAdapter) pager.getAdapter()).listBean;
        assertEquals(2, pages.size());
        for (int shown = 0; shown < 3; shown++) {
            int page = pager.getCurrentItem();
            BannerModel model = pages.get(page);
            long since = System.currentTimeMillis();
            if (model.getUrlType() == 1) {
                ShadowVideoView video = shadowOf(model.getVideoView());
                assertEquals(new File(banner, "b.mp4").getAbsolutePath(), video.getVideoURIString());
                Panel.idle(4000);
                assertEquals(page, pager.getCurrentItem());
                video.getOnCompletionListener().onCompletion(null); // the player reaches the end of the video
            }
            Panel.waitFor("the next page", () -> pager.getCurrentItem() != page, 5000);
            if (model.getUrlType() == 0) {
                assertTrue(System.currentTimeMillis() - since > 2000);
            }
        }

        // a touch ends the screensaver
        saver.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(saver.get().isFinishing());
    }
}
