package com.rensanex.h.os06.unlock;

import static org.junit.Assert.assertEquals;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.UnLockRandomPwActivity;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A random password the cloud server handed out to a resident opens the door as often as the server allows. */
@RunWith(RobolectricTestRunner.class)
public class RandomKeyUnlockTest {

    @Test
    public void aHandedOutKeyOpensOnce() throws Exception {
        CloudServer cloud = new CloudServer(Panel.cloudPort);
        try {
            Panel.startToMain();
            Panel.waitFor("the panel's cloud login", () -> LoginResultBean.getInstance().getSessionId() != null, 20000);
            String key = cloud.handOutKey("0-1-0101", "8613800000000", 1);
            int opens = Door.opens();

            UnLockRandomPwActivity screen = Robolectric.buildActivity(UnLockRandomPwActivity.class).setup().get();
            Door.press(screen, Door.digits(key.substring(0, 5)));
            Door.press(screen, R.id.btn_dial_ok);
            assertEquals(screen.getString(R.string.pw_error), Door.message());
            Door.press(screen, Door.digits(key));
            Door.press(screen, R.id.btn_dial_ok);
            Door.opened(opens);
            assertEquals(screen.getString(R.string.door_open), Door.message());

            // the key is spent: the server refuses it and the door stays closed
            UnLockRandomPwActivity again = Robolectric.buildActivity(UnLockRandomPwActivity.class).setup().get();
            Door.press(again, Door.digits(key));
            Door.press(again, R.id.btn_dial_ok);
            Panel.waitFor("the refusal", () -> again.getString(R.string.overdue_pw).equals(Door.message()), 5000);
            Door.stayedClosed(opens + 1);
        } finally {
            cloud.stop();
        }
    }
}
