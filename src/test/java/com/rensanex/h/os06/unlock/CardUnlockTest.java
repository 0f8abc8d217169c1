package com.rensanex.h.os06.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.UnLockModeActivity;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.snappic.SnapPicBusiness;
import com.rensanex.h.os06.business.snappic.SnapPicRequestBean;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Card swipes from the MCU against the panel's card table, on the main screen and on any other. */
@RunWith(RobolectricTestRunner.class)
public class CardUnlockTest {

    @Test
    public void cardSwipesOpenForRegisteredCardsOnly() throws Exception {
        Panel.startToMain();
        DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT);
        register(12345678L, 1, "0");  // a resident card
        register(12345679L, 2, "0");  // a patrol card
        register(12345680L, 1, "1");  // a resident card registered as an encrypted one

        int opens = Door.opens();
        swipe(12345678L, false);
        Door.opened(opens);
        assertEquals(MyApp.mContext.getString(R.string.door_open), Door.message());

        // an unknown card: refused, and its unlock record (not opened) goes to the management PC
        swipe(87654321L, false);
        Door.stayedClosed(opens + 1);
        assertEquals(MyApp.mContext.getString(R.string.card_no_register), Door.message());
        byte[] record = Panel.frameData(Panel.receive(pc, p -> Panel.isFrame(p, GVS_Protocol.ENTRANCEGUARD_FUNCTION,
                GVS_Protocol.COM_UNLOCK_REPORT_ASK) && new String(p.getData(), 0, p.getLength()).contains("0087654321"), 10000));
        assertEquals(0, record[2]);
        assertEquals(UnlockBusiness.CARD_UNLOCK, record[3]);

        // a patrol card opens only when the patrol-card unlock is set
        swipe(12345679L, false);
        Door.stayedClosed(opens + 1);
        assertEquals(MyApp.mContext.getString(R.string.protrol_card), Door.message());
        SettingBusiness.getInstance(MyApp.mContext).setSettingItem("cardulockset", "1");
        swipe(12345679L, false);
        Door.opened(opens + 1);

        // copy prevention: a card registered as encrypted that comes without its encryption is a copy
        swipe(12345680L, false);
        Door.stayedClosed(opens + 2);
        assertEquals(MyApp.mContext.getString(R.string.card_illegal), Door.message());

        // on another screen (one that does not listen to the MCU itself) the encrypted card opens, the message shows there
        UnLockModeActivity other = Robolectric.buildActivity(UnLockModeActivity.class).setup().get();
        swipe(12345680L, true);
        Door.opened(opens + 2);
        assertEquals(other.getString(R.string.door_open), Door.message());

        // the snapshot the records rest on: a request still waiting when the snapshot stops (3 s after the last
        // request) is answered by the stop, once, as failed, before its own 6 s timeout
        List<Boolean> results = new CopyOnWriteArrayList<>();
        long asked = System.currentTimeMillis();
        SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(null, (result, file, tag) -> results.add(result), 6));
        Panel.waitFor("the snapshot's answer", () -> !results.isEmpty(), 5500);
        long answered = System.currentTimeMillis() - asked;
        assertTrue("answered after " + answered + " ms", answered >= 3000);
        Panel.idle(7000 - answered); // past the request's own timeout: no second answer
        assertEquals(Collections.singletonList(false), results);
    }

    /** As the card registration screen registers a card (CardRegisterActivity). */
    private static void register(long card, int type, String encrypted) {
        assertEquals(CardManager.DEFAULT, CardManager.registerCard(String.valueOf(card), type, "resident", "0", "",
                ChangNumUtils.my_itoa(Constants.NO_CARD_LIFT, false), "2024-01-01", "1970-01-01", encrypted));
    }

    /** The MCU's card report: card type, card number (4 bytes, low first), 0 when the card's encryption checked out. */
    private static void swipe(long card, boolean encrypted) throws IOException {
        byte[] number = ChangNumUtils.longToByte4(card);
        Panel.mcuSend(Panel.mcuFrame(MCU_Protocol.CARD_CONTROL, 1, 1, number[0], number[1], number[2], number[3], encrypted ? 0 : 1));
    }
}
