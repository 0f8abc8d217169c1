package com.rensanex.h.os06.activity.system;

import static com.rensanex.h.os06.Installer.*;
import static com.rensanex.h.os06.Panel.dialogText;
import static com.rensanex.h.os06.Panel.mcuFrame;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.general.card.CardManager;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User cards: registered by a swipe (with its floor when lift linkage is on), listed, copied to another panel, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

    /** A user card swiped on the reader: card 1234567, its number little-endian, not an encrypted card. */
    private static final String SWIPE = mcuFrame(6, 1, 1, 0x87, 0xD6, 0x12, 0x00, 1);

    @Test
    public void aSwipedCardIsRegisteredListedCopiedAndDeleted() throws Exception {
        MainActivity main = Panel.startToMain();
        SystemSetActivity system = open(openSettings(main, "801801"), 0, SystemSetActivity.class);

        // lift linkage on: a user card is then registered with its floor
        item(open(open(system, 5, LiftLinkageActivity.class), 0, SwitchLiftLinkActivity.class), 1);
        CardUserActivity user = open(open(system, 7, CardManagerActivity.class), 0, CardUserActivity.class);
        CardRegisterActivity register = open(user, 0, CardRegisterActivity.class);
        EditText number = register.findViewById(R.id.et_card_number);
        // a typed number longer than any card's is refused as a wrong card number
        number.setText("12345678901234567890");
        click(register, R.id.ll_confirm);
        assertEquals(register.getString(R.string.card_error), dialogText());
        Panel.mcuSend(SWIPE);
        TextView prompt = register.findViewById(R.id.tv_enter_num);
        Panel.waitFor("the floor prompt", () -> register.getString(R.string.can_get_floor).equals(prompt.getText().toString()), 5000);
        number.setText("5");
        click(register, R.id.ll_confirm);
        assertEquals(register.getString(R.string.u_register_card_success), dialogText());
        leave(register);

        CardCheckMessageActivity check = open(user, 1, CardCheckMessageActivity.class);
        ListView cards = check.findViewById(R.id.lv_cardId);
        assertEquals(1, cards.getCount());
        org.robolectric.Shadows.shadowOf(cards).populateItems();
        assertEquals("0001234567", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_data)).getText().toString());
        leave(check);

        // copy to door station 2 of this unit: its card receiver takes the card database over TCP
        CardCopyMessageActivity copy = open(open(system, 7, CardManagerActivity.class), 2, CardCopyMessageActivity.class);
        copy.<EditText>findViewById(R.id.et_num).setText("2");
        click(copy, R.id.ll_confirm);
        TextView sending = copy.findViewById(R.id.tv_sending);
        Panel.waitFor("the copy", () -> copy.getString(R.string.send_success).equals(sending.getText().toString()), 15000);
        assertEquals("0001234567", CardManager.quaryAllCopyCard().get(0).getId());
        leave(copy);

        // delete it by a swipe, after the question
        CardDeleteActivity delete = open(user, 2, CardDeleteActivity.class);
        Panel.mcuSend(SWIPE);
        Panel.waitFor("the question", () -> delete.getString(R.string.or_delete_card).equals(dialogText()), 5000);
        answer(true);
        Panel.waitFor("the deletion", () -> delete.getString(R.string.u_delete_card).equals(dialogText()), 5000);
        assertEquals(-1, CardManager.quaryCardIsSave("0001234567"));
        assertEquals(0, open(user, 1, CardCheckMessageActivity.class).<ListView>findViewById(R.id.lv_cardId).getCount());
    }
}
