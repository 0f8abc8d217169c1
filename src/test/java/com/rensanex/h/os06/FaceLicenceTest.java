package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.h.os06.activity.FaceRegisterActivity;
import com.rensanex.h.os06.activity.FaceUnlockActivity;
import com.rensanex.h.os06.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The plain start: the face engine has no licence, so the unlock button offers no face identification and the face menu's registration says so. */
@RunWith(RobolectricTestRunner.class)
public class FaceLicenceTest {

    @Test
    public void withoutTheLicenceRegistrationIsRefused() throws Exception {
        MainActivity main = Panel.startToMain();
        // face unlock on: the unlock button starts no face identification that nothing would process
        MyApp.getSettingBusiness().setSettingItem("faceswich", "1");
        main.findViewById(R.id.iv_unlock).performClick();
        assertFalse(Panel.started(main, FaceUnlockActivity.class));

        MyApp.getSettingBusiness().setSettingItem("SELFREGISTER", "1");
        FaceRegisterActivity menu = FaceTest.openFaceMenu(main);
        shadowOf(menu.<ListView>findViewById(R.id.lv_set_list)).performItemClick(0);
        Panel.idle(500);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        assertEquals(menu.getString(R.string.no_authorization), message.getText().toString());
    }
}
