/*
 * Registers user cards (card type 1) and patrol cards (any other type), either from a number typed
 * into the card field or from a card read delivered as an MCUCardBean through EventBus. Typed
 * input goes through doRegister and card reads through Event and registerCard. Both paths left-pad
 * the number to ten digits, check whether it is already stored, store it with CardManager and
 * report the registration through GVS_Protocol. When liftlinkswich is "1" and doortype is
 * OUTDOORSTATION, a user card is not stored at once. Instead isCardnum, mCardNum and mLongCard
 * hold the pending card until the next doRegister call reads a floor from the same field. Screen
 * updates are posted as codes to handler, and handleUiEventMessage shows them.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardRegisterActivity extends BaseActivity {

    private TextView mCardId;

    private TextView mRnTextView;

    private TextView mCardTittle;

    private RelativeLayout rg_card_layout;

    private TextView mTv_enter_num;

    /**
     * Zero-padded number of the card waiting for its floor. It is set together with a non-zero
     * isCardnum and passed to CardManager.registerCard once a valid floor is entered.
     */
    private String mCardNum;

    /**
     * Numeric value from the last typed entry or card read. Its four bytes from longToByte4 start
     * each report built in doRegister, including the floor report sent on a later call.
     */
    private long mLongCard;

    /**
     * Read from the CARD_TYPE_REGISTER extra and defaults to 0. A value of 1 selects the user-card
     * flow, and every other value selects the patrol-card flow.
     */
    private int mCardType;

    private int intputFinish = 0;

    // 0: 等待读卡/输入卡号；非0: 等待输入楼层
    private int isCardnum = 0;

    private CustomDialog.DialogDismissCallback dialogDismissCallback = new CustomDialog.DialogDismissCallback() {

        @Override
        public void dismissDeal(int which) {
        }
    };

    private boolean regFinishFlag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_register;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy, so Event receives card reads only between
        // these two points.
        EventBus.getDefault().register(this);
        mCardId = findViewById(R.id.et_card_number);
        mRnTextView = findViewById(R.id.et_rn_number);
        mCardTittle = findViewById(R.id.card_register_tittle);
        mTv_enter_num = findViewById(R.id.tv_enter_num);
        rg_card_layout = findViewById(R.id.rgcard_layout);
        rg_card_layout.setOnClickListener(this);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        LinearLayout ll_confirm = findViewById(R.id.ll_confirm);
        ll_confirm.setOnClickListener(this);

        mCardId.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Done on the soft keyboard registers, the same as the confirm button.
                // Returning false leaves the action to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MediaBusiness.playKeySound(11);
                    doRegister();
                }
                return false;
            }
        });
        // For example, CardUserActivity passes 1, which gives the user-card title. A missing extra
        // gives 0 and the patrol title.
        mCardType = getIntent().getIntExtra("CARD_TYPE_REGISTER", 0);
        if (mCardType == 1) {
            mCardTittle.setText(getResources().getString(R.string.register_user_card));
        } else {
            mCardTittle.setText(getResources().getString(R.string.register_patrol_card));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        // These are the codes posted by doRegister and registerCard: -1000 carries an input error
        // in arg1, 1001 shows a read card number, 1002 switches to the floor prompt, and 1003 to
        // 1009 report register results.
        switch (msg.what) {
            case -1000:
                // arg1 1 and 5 mean an empty card number, 2 a bad card number, 3 an empty floor,
                // and 4 a floor that is out of range or not a number.
                switch (msg.arg1) {
                    case 1:
                        showDialog(getResources().getString(R.string.enter_card_num), 1500);
                        break;

                    case 2:
                        showDialog(getResources().getString(R.string.card_error), 1500);
                        break;

                    case 3:
                        showDialog(getResources().getString(R.string.door_floor_null), 1500);
                        break;
                    case 4:
                        showDialog(getResources().getString(R.string.door_floor_over), 1500);
                        break;

                    case 5:
                        showDialog(getResources().getString(R.string.enter_card_num), 1500);
                        break;

                    default:
                        break;
                }
                break;

            case 1001:
                mCardId.setText((String) msg.obj);
                break;
            case 1002:
                mTv_enter_num.setText(getResources().getString(R.string.can_get_floor));
                mCardId.setText("");
                break;

            // Success puts back the card-number prompt and clears the field for the next card.
            case 1003:
                showDialog(getResources().getString(R.string.u_register_card_success), 2000, dialogDismissCallback);
                mTv_enter_num.setText(getResources().getString(R.string.register_by_card_num));
                mCardId.setText("");
                break;
            case 1004:
                showDialog(getResources().getString(R.string.protrol_carded), 2000, dialogDismissCallback);
                // 已经注册巡逻卡
                break;
            case 1005:
                // 用户卡已经注册
                showDialog(getResources().getString(R.string.card_is_have), 2000, dialogDismissCallback);
                break;
            case 1006:
                showDialog(getResources().getString(R.string.p_register_card_success), 2000, dialogDismissCallback);
                mTv_enter_num.setText(getResources().getString(R.string.register_by_card_num));
                mCardId.setText("");
                break;
            case 1007:
                showDialog(getResources().getString(R.string.failed_carded), 2000, dialogDismissCallback);
                break;
            case 1008:
                showDialog(getResources().getString(R.string.user_carded), 2000, dialogDismissCallback);
                break;
            case 1009:
                showDialog(getResources().getString(R.string.register_card_limit), 2000, dialogDismissCallback);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running for an object that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_return:
                LogUtil.i("xby", "card:" + mCardId.getText().toString() + "rn:" + mCardId.getText().toString());

                if (regFinishFlag) {
                    regFinishFlag = false;
                    doRegister();
                    regFinishFlag = true;
                }
                break;
            // Tapping the layout outside the field hides the soft keyboard.
            case R.id.rgcard_layout:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.ll_back:
                finish();
                break;

            case R.id.ll_confirm:
                if (regFinishFlag) {
                    regFinishFlag = false;
                    doRegister();
                    regFinishFlag = true;
                }
                break;

            default:

                break;
        }
    }


    /**
     * 注册卡
     */
    private void doRegister() {
        String card = mCardId.getText().toString();
        // The pattern matches only digits, and it also matches the empty string, which each branch
        // checks before using this result.
        boolean isInt = Pattern.compile("[0-9]*").matcher(card).matches();

        if (mCardType == 1) {
            // isCardnum is non-zero only after a user card was accepted with lift linking on, so
            // the field now holds a floor rather than a card number.
            if (isCardnum != 0) {
                if (mCardId.length() == 0) {
                    handler.obtainMessage(-1000, 3, 0).sendToTarget();
                    return;
                }
                // Allows digits or a leading minus, so "-3" goes on, while "3a" or "+3" clear the
                // field with error 4.
                if (isInt || card.startsWith("-")) {
                    if (card.equals("-")) {
                        handler.obtainMessage(-1000, 4, 0).sendToTarget();
                        mCardId.setText("");
                        return;
                    }

                    int cardNum;
                    try {
                        // Parsing fails for input such as "--3" or a number too large for an int,
                        // and both give error 4.
                        cardNum = Integer.parseInt(card);
                    } catch (NumberFormatException e) {
                        handler.obtainMessage(-1000, 4, 0).sendToTarget();
                        mCardId.setText("");
                        return;
                    }

                    // Accepted floors are -8 to -1 and 1 to 64. For example, 12 and -8 pass, while
                    // 0, 65 and -9 clear the field with error 4.
                    if (cardNum <= 64 && cardNum != 0 && cardNum >= -8) {
                        byte[] intbyte = ChangNumUtils.intToByteLift(Integer.parseInt(card));
                        String liftRoutes = ChangNumUtils.my_itoa(intbyte, true);
                        int res = 0;
                        byte ditigalRnSwitch = 0;
                        // The switch byte is 1 only when the pending card came from an encrypted
                        // read (isCardnum 1). Typed cards (3) and plain reads (2) keep 0.
                        if (isCardnum == 1) {
                            ditigalRnSwitch = 1;
                        }
                        res = CardManager.registerCard(mCardNum, mCardType, "resident", "0", card, liftRoutes, TimeUtil.getDate(), "1970-01-01", "" + ditigalRnSwitch);
                        // A result of -1 returns before isCardnum is reset, so the next entry is
                        // again taken as a floor for the same pending card.
                        if (res == -1) {
                            handler.obtainMessage(1009).sendToTarget();
                            return;
                        }
                        isCardnum = 0;
                        handler.obtainMessage(1003, res).sendToTarget();

                        //卡注册事件上报
                        byte[] message = new byte[14];
                        // The 14-byte report holds the card value from mLongCard in bytes 0-3,
                        // nine bytes of the floor encoding in bytes 4-12, and the switch in byte
                        // 13.
                        byte[] cardByte = ChangNumUtils.longToByte4(mLongCard);
                        byte[] roomByte = ChangNumUtils.intToByteLift(cardNum);
                        System.arraycopy(cardByte, 0, message, 0, 4);
                        System.arraycopy(roomByte, 0, message, 4, 9);
                        message[13] = ditigalRnSwitch;

                        GVS_Protocol.cardRegisterReported((byte) 1, (byte) 1,
                                message);
                    } else {
                        handler.obtainMessage(-1000, 4, 0).sendToTarget();
                        mCardId.setText("");
                        return;
                    }
                } else {
                    handler.obtainMessage(-1000, 4, 0).sendToTarget();
                    mCardId.setText("");
                    return;
                }

            } else {
                // For a user card number: an empty field gives error 1, and any non-digit gives
                // error 2 and clears the field.
                if (card.equals("")) {
                    handler.obtainMessage(-1000, 1, 0).sendToTarget();
                    return;
                } else if (!isInt) {
                    handler.obtainMessage(-1000, 2, 0).sendToTarget();
                    mCardId.setText("");
                    return;
                } else {
                    try {
                        mLongCard = Long.parseLong(card);
                    } catch (NumberFormatException e) {
                        handler.obtainMessage(-1000, 2, 0).sendToTarget();
                        mCardId.setText("");
                        return;
                    }
                    // Accepts 1 to 4294967294. Zero and larger values give error 2, and digit
                    // strings too long for a long already fail in the parse above.
                    if (mLongCard == 0 || mLongCard > Long.parseLong("4294967294")) {
                        handler.obtainMessage(-1000, 2, 0).sendToTarget();
                        mCardId.setText("");
                        return;
                    }
                }

                int len = card.length();
                // Left-pads to ten characters, so "12345" becomes "0000012345". Longer strings
                // stay as they are.
                for (int i = len; i < 10; i++) {
                    card = "0" + card;
                }

                // A result of -1 means the card is not stored. A result of 1 shows card_is_have
                // (1005), and any other result shows protrol_carded (1004).
                int res = CardManager.quaryCardIsSave(card);
                if (res != -1) {
                    if (res == 1) {
                        handler.obtainMessage(1005).sendToTarget();
                    } else {
                        handler.obtainMessage(1004).sendToTarget();
                    }
                    return;
                }

                // 当电梯联动功能打开并且此分机为小区门口机时，先提示输入楼层，再按楼层注册;
                // 否则直接注册；
                String liftlinkswich = SharedPreferencesTool.getString("liftlinkswich", "0");
                String doortype = SharedPreferencesTool.getString("doortype", "0");

                // Lift linking on an OUTDOORSTATION defers registration. The padded number goes to
                // mCardNum, isCardnum 3 marks a typed card, and the cleared field waits for a
                // floor.
                if (liftlinkswich.equals("1") && doortype.equals("OUTDOORSTATION")) {

                    mTv_enter_num.setText(getResources().getString(R.string.can_get_floor));
                    isCardnum = 3;
                    mCardNum = card;
                    mCardId.setText("");
                    return;
                } else {

                    mCardId.setText(card);
                    // A result of 0 stores the card and sends a report, 1 shows 1005 and 2 shows
                    // 1004. Any other value shows nothing.
                    res = CardManager.registerCard(card, mCardType, "resident", "0", "USERFLOOR", ChangNumUtils.my_itoa(Constants.NO_CARD_LIFT, false), TimeUtil.getDate(), "1970-01-01", "not set");
                    if (res == 0) {
                        handler.obtainMessage(1003).sendToTarget();

                        //卡注册事件上报
                        byte[] cardByte = ChangNumUtils.longToByte4(mLongCard);
                        // The 5-byte report holds the card value in bytes 0-3. Byte 4 stays 0 for
                        // typed cards.
                        byte message[] = new byte[5];
                        System.arraycopy(cardByte, 0, message, 0, 4);
                        GVS_Protocol.cardRegisterReported((byte) mCardType, (byte) 0,
                                message);
                    } else if (res == 1) {
                        handler.obtainMessage(1005).sendToTarget();
                    } else if (res == 2) {
                        handler.obtainMessage(1004).sendToTarget();
                    }
                }
            }
        } else {
            // Patrol cards are checked the same way as typed user cards but have no floor step.
            mCardId.setText(card);
            if (card.equals("")) {
                handler.obtainMessage(-1000, 1, 0).sendToTarget();
                return;
            } else if (!isInt) {
                handler.obtainMessage(-1000, 2, 0).sendToTarget();
                mCardId.setText("");
                return;
            } else {
                try {
                    mLongCard = Long.parseLong(card);
                } catch (NumberFormatException e) {
                    handler.obtainMessage(-1000, 2, 0).sendToTarget();
                    mCardId.setText("");
                    return;
                }
            }

            if (mLongCard == 0 || mLongCard > Long.parseLong("4294967294")) {
                handler.obtainMessage(-1000, 2, 0).sendToTarget();
                mCardId.setText("");
                return;
            }

            int len = card.length();
            for (int i = len; i < 10; i++) {
                card = "0" + card;
            }

            int res = 0;
            //当电梯联动功能打开并且此分机为小区门口机时，巡逻卡使用巡逻卡的电梯权限
            //否则不单独设置电梯权限
            String liftlinkswich = SharedPreferencesTool.getString("liftlinkswich", "0");
            String doortype = SharedPreferencesTool.getString("doortype", "0");

            // With lift linking on an OUTDOORSTATION, the PRATROL_CARD_LIFT list is stored instead
            // of NO_CARD_LIFT.
            if (liftlinkswich.equals("1") && doortype.equals("OUTDOORSTATION")) {
                res = CardManager.registerCard(card, mCardType, "resident", "0", "USERFLOOR",
                        ChangNumUtils.my_itoa(Constants.PRATROL_CARD_LIFT, false), TimeUtil.getDate(), "1970-01-01",
                        "not set");
            } else {

                res = CardManager.registerCard(card, mCardType, "resident", "0", "USERFLOOR",
                        ChangNumUtils.my_itoa(Constants.NO_CARD_LIFT, false), TimeUtil.getDate(), "1970-01-01",
                        "not set");
            }
            // A result of 0 shows 1006 and sends a 5-byte report, 1 shows user_carded (1008), and
            // 2 shows card_is_have (1005).
            if (res == 0) {
                handler.obtainMessage(1006).sendToTarget();

                //卡注册事件上报
                byte[] cardByte = ChangNumUtils.longToByte4(mLongCard);
                byte message[] = new byte[5];
                System.arraycopy(cardByte, 0, message, 0, 4);
                GVS_Protocol.cardRegisterReported((byte) mCardType, (byte) 0,
                        message);
            } else if (res == 1) {
                handler.obtainMessage(1008).sendToTarget();
            } else if (res == 2) {
                handler.obtainMessage(1005).sendToTarget();
            }
        }
    }

    /**
     * 读取卡号
     *
     * @param mcucard
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void Event(MCUCardBean mcucard) {
        // Event runs on an EventBus background thread, so every screen change below and in
        // registerCard is posted through handler rather than made directly.
        MyActivityManager.setLeftTime(30);
        byte[] number = mcucard.getCardNumber();
        // The card bytes become a number that is padded to ten digits, so a read card is stored in
        // the same form as a typed one.
        mLongCard = ChangNumUtils.bytes2Long(number);
        String card = mLongCard + "";
        int len = card.length();
        for (int i = len; i < 10; i++) {
            card = "0" + card;
        }
        // Reads are ignored while a floor is awaited (isCardnum non-zero).
        if (isCardnum == 0) {

            // Type 1 registers at once. Type 2 sends an encryption request instead when
            // cardcopyprevention is "1" and the card is not marked encrypted. Type 3 registers
            // only cards marked encrypted and otherwise shows failed_carded (1007).
            if (mcucard.getType() == 1) {
                registerCard(mcucard, number, card);
            } else if (mcucard.getType() == 2) {
                // 当设置卡防拷贝密钥且未验证成功，请求验证
                if (mcucard.getIsEncrypt() != 1
                        && SettingBusiness.getInstance(this).readSettingItem("cardcopyprevention")
                        .equals("1")) {
                    MCU_Protocol.sendCardEncryptAsk(mcucard.getCardNumber());
                } else {
                    registerCard(mcucard, number, card);
                }

            } else if (mcucard.getType() == 3) {

                if (mcucard.getIsEncrypt() == 1) {//防拷贝卡，直接注册
                    registerCard(mcucard, number, card);
                } else {
                    MediaBusiness.playKeySound(15);

                    handler.obtainMessage(1007).sendToTarget();
                }

            }


        }
    }

    private void registerCard(MCUCardBean mcucard, byte[] number, String card) {
        int res = 0;
        // A result of -1 means the card is new. For an existing card, user cards map 1 to 1005 and
        // 2 to 1004, while patrol cards map 1 to 1008 and 2 to 1005.
        res = CardManager.quaryCardIsSave(card);
        if (res == -1) {
            MediaBusiness.playKeySound(15);

            if (mCardType == 1) {
                // 当电梯联动功能打开并且此分机为小区门口机时，等待输入楼层后再注册，否则直接注册；

                String liftlinkswich = SharedPreferencesTool.getString("liftlinkswich", "0");
                String doortype = SharedPreferencesTool.getString("doortype", "0");

                if (liftlinkswich.equals("1") && doortype.equals("OUTDOORSTATION")) {

                    handler.obtainMessage(1001, card).sendToTarget();

                    try {
                        // 1001 puts the number in the field and 1002 later clears it. The pause
                        // keeps the read number on screen for about a second first, and it blocks
                        // only this background thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Sets isCardnum to 1 for encrypted reads and to 2 otherwise. doRegister uses
                    // this value to set the switch byte in the floor report.
                    if (mcucard.getIsEncrypt() == 1) {

                        isCardnum = 1;
                    } else {

                        isCardnum = 2;
                    }
                    mCardNum = card;
                    handler.obtainMessage(1002).sendToTarget();
                    return;

                } else {
                    handler.obtainMessage(1001, card).sendToTarget();
                    // The card is stored with an empty floor field and with the encrypt flag as
                    // text. A result of -1 shows register_card_limit (1009).
                    res = CardManager.registerCard(card, mCardType, "resident", "0", "", ChangNumUtils.my_itoa(Constants.NO_CARD_LIFT, false), TimeUtil.getDate(), "1970-01-01", mcucard.getIsEncrypt() + "");
                    if (res == -1) {
                        handler.obtainMessage(1009).sendToTarget();
                    } else {
                        handler.obtainMessage(1003).sendToTarget();
                        //卡注册事件上报
                        byte message[] = new byte[5];
                        // Byte 4 carries the encrypt flag. Bytes 0-3 are copied straight from the
                        // card bytes, so number must hold at least four bytes.
                        message[4] = mcucard.getIsEncrypt();
                        System.arraycopy(number, 0, message, 0, 4);
                        GVS_Protocol.cardRegisterReported((byte) mCardType, (byte) 0,
                                message);
                    }
                }
            } else {
                // Patrol card reads are stored at once with NO_CARD_LIFT, whatever the lift-link
                // setting.
                res = CardManager.registerCard(card, mCardType, "resident", "0", "", ChangNumUtils.my_itoa(Constants.NO_CARD_LIFT, false), TimeUtil.getDate(), "1970-01-01", mcucard.getIsEncrypt() + "");
                if (res == -1) {
                    handler.obtainMessage(1009).sendToTarget();
                } else {
                    handler.obtainMessage(1006).sendToTarget();
                    //卡注册事件上报
                    byte message[] = new byte[5];
                    message[4] = mcucard.getIsEncrypt();
                    System.arraycopy(number, 0, message, 0, 4);
                    GVS_Protocol.cardRegisterReported((byte) mCardType, (byte) 0,
                            message);
                }
            }

        } else {
            if (res == 1) {
                MediaBusiness.playKeySound2(1);
                handler.obtainMessage(1001, card).sendToTarget();
                if (mCardType == 1) {
                    handler.obtainMessage(1005).sendToTarget();
                } else {
                    handler.obtainMessage(1008).sendToTarget();
                }
            } else if (res == 2) {
                MediaBusiness.playKeySound2(1);
                handler.obtainMessage(1001, card).sendToTarget();
                if (mCardType == 1) {
                    handler.obtainMessage(1004).sendToTarget();
                } else {
                    handler.obtainMessage(1005).sendToTarget();
                }
            }
        }
    }
}
