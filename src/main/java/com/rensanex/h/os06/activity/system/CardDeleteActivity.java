/*
 * Deletes one registered card of the type given in the "CARD_TYPE_REGISTER" extra, found either
 * from a card event or from a number typed into the field. Both paths look the card up with
 * CardManager.quaryCardIsSave and post a what code from 1001 to 1004; handleUiEventMessage turns
 * these into a confirm prompt or an error message. The card is deleted only after the user
 * confirms through deleteCallback. The delete removes it locally, reports it with
 * GVS_Protocol.cardDeleteReported and posts 1000 for the success message. The id field carries the
 * card number from the lookup to the delete.
 */
package com.rensanex.h.os06.activity.system;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.viewutils.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardDeleteActivity extends BaseActivity {
    private EditText mCardNum;
    /**
     * A value of 1 shows the user-card title; any other value shows the patrol title. The value is
     * compared with the quaryCardIsSave result.
     */
    private int mType;//要删除的卡类型，由启动界面传入
    private boolean mDelete=false;
    private byte[] mCardNumber;
    /**
     * Card number as decimal text, written by the latest lookup and read by the delete thread.
     */
    private String id;

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy; without both, the bus would keep
        // delivering events to a finished screen.
        EventBus.getDefault().register(this);
        mCardNum = findViewById(R.id.et_card_number);
        TextView t_c_tittle = findViewById(R.id.tv_deletea_card);
        mType = getIntent().getIntExtra("CARD_TYPE_REGISTER", 0);

        if (mType==1){
            t_c_tittle.setText(getResources().getString(R.string.delete_user_card));
        } else {
            t_c_tittle.setText(getResources().getString(R.string.delete_ptrol_card));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)//接收主机上传指令
    public void Event(MCUCardBean mcuCardBean) {
        // Events of any other type are ignored.
        if (mcuCardBean.getType()==1||
                mcuCardBean.getType()==2){
            mCardNumber = mcuCardBean.getCardNumber();
            MyActivityManager.setLeftTime(30);
            MediaBusiness.playKeySound(15);
            //获取录入卡的ID
            id=ChangNumUtils.bytes2Long(mCardNumber)+"";
            if (StringUtil.isNotEmpty(id)) {
                // Left-pads the id to 10 digits, so 12345 becomes "0000012345"; ids of 10 or more
                // digits are left as they are.
                for (int i = id.length(); i < 10; i++) {
                    id= "0" + id;
                }
                int res = CardManager.quaryCardIsSave(id);//判断要删除的卡是否和注册的卡是同种类型
                // A result equal to mType means the card is registered as this type and -1 means
                // it is not registered. Any other result means it is registered as the other type,
                // reported as 1003 or 1004 depending on mType.
                if (res == mType) {
                    // Handler messages carry the result from the EventBus background thread to the
                    // UI thread.
                    handler.obtainMessage(1001).sendToTarget();
                }else if (res == -1 ){//判断注册卡不存在
                    handler.obtainMessage(1002).sendToTarget();
                } else if (mType == 1) {//本地存在卡，不存在用户
                    handler.obtainMessage(1003).sendToTarget();
                } else {//本地存在卡，不存在巡更卡
                    handler.obtainMessage(1004).sendToTarget();
                }

            }
        }
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        switch (msg.what) {
            case 1000://删除成功
                mCardNum.setText("");
                if (mType == 1) {
                    showDialog(getResources().getString(R.string.u_delete_card), 2000);
                }else {
                    showDialog(getResources().getString(R.string.p_delete_card), 2000);
                }


                break;
            case 1001://卡已注册
                // Puts the looked-up id in the field, with the cursor at its end, before asking
                // for confirmation.
                mCardNum.setText(id);
                mCardNum.setSelection(mCardNum.length());
                showDialog(getResources().getString(R.string.or_delete_card),false,2000, deleteCallback);//提示是否删除
                break;
            case 1002:
                showDialog(getResources().getString(R.string.card_no_register),2000);
                break;
            case 1003://不是用户卡
                showDialog(getResources().getString(R.string.no_user),2000);
                break;
            case 1004://不是巡更卡
                showDialog(getResources().getString(R.string.no_pratol),2000);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_delete;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_return:
                // With an empty field, enter_card_num is shown and the screen closes when that
                // dialog is dismissed.
                if (mCardNum.length()==0){
                    showDialog(getResources().getString(R.string.enter_card_num),2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int flag) {
                            finish();
                        }
                    });
                    return;
                }
                long number;
                // Non-numeric or overlong input becomes 0, so it falls into the card_error branch.
                try {
                    number = Long.parseLong(mCardNum.getText().toString());
                } catch (NumberFormatException e) {
                    number = 0;
                }
                long longNumber = Long.parseLong("4294967294");
                // Accepts 1 to 4294967294. For example "4294967295" is rejected, and the screen
                // closes once the dialog is dismissed.
                if (number==0||number>longNumber){
                    showDialog(getResources().getString(R.string.card_error),2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int flag) {
                            finish();
                        }
                    });
                }else {
                    // The lookup runs off the UI thread and reports back with the same codes as
                    // the card event path.
                    new Thread(){
                        @Override
                        public void run() {
                            // The typed text becomes id as entered, without the 10-digit padding
                            // the event path applies.
                            id=mCardNum.getText().toString();
                            int res = CardManager.quaryCardIsSave(id);//判断要删除的卡是否和注册的卡是同种类型
                            if (res == mType) {
                                handler.obtainMessage(1001).sendToTarget();
                            }else if (res == -1 ){//判断注册卡不存在
                                handler.obtainMessage(1002).sendToTarget();
                            } else if (mType == 1) {//本地存在卡，不存在用户
                                handler.obtainMessage(1003).sendToTarget();
                            } else {//本地存在卡，不存在巡更卡
                                handler.obtainMessage(1004).sendToTarget();
                            }
                        }
                    }.start();

                }
                break;
        }
    }
    private CustomDialog.DialogDismissCallback  deleteCallback= new CustomDialog.DialogDismissCallback(){

        @Override
        public void dismissDeal(int flag) {
            // Only flag 1 deletes; any other flag leaves the card in place.
            if (flag==1){
                new Thread(){
                    @Override
                    public void run() {
                        // The local delete runs before the report, and both use the same id.
                        CardManager.deleteACard(id);
                        long id_card = Long.parseLong(id);
                        // For the report the id becomes four bytes, sent along with mType as a
                        // byte.
                        byte[] card = ChangNumUtils.longToByte4(id_card);
                        GVS_Protocol.cardDeleteReported((byte) mType, card);
                        handler.obtainMessage(1000).sendToTarget();
                    }
                }.start();

            }
        }
    };
}
