/*
 * Patrol card menu whose options either open card screens with "CARD_TYPE_REGISTER" set to 2 or
 * clear every patrol card. Clearing asks for confirmation first. deleteAllCallback then runs the
 * delete on a background thread and posts what 0 or 1, so handleUiEventMessage can show the result
 * on the UI thread.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Intent;
import android.os.Message;

import com.rensanex.general.card.CardManager;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.viewutils.CustomDialog;

/**
 *  巡更卡功能
 */
public class CardPatrolActivity extends SetBaseActivity {
    private boolean isgone=true;

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.card_patrol);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.protrol_card);
    }

    /**
     * Positions follow the order of the card_patrol string array; unmatched positions are ignored.
     */
    @Override
    protected void confirmSkip(int position) {
        switch (position){
            //添加巡更卡
            case 0:
                Intent intent=new Intent(this,CardRegisterActivity.class);
                // The value 2 selects patrol cards in the register, query and delete screens.
                intent.putExtra("CARD_TYPE_REGISTER",2);
                startActivity(intent);
                break;
            case 1:
                // Opens the unlock setting screen without a type extra.
                startActivity(CardPatrolUnLockActivity.class);
                break;
            case 2://查询巡更卡
                Intent intent1=new Intent(this,CardCheckMessageActivity.class);
                intent1.putExtra("CARD_TYPE_REGISTER",2);
                startActivity(intent1);
                break;
            case 3://删除巡更卡
                Intent intent3=new Intent(this,CardDeleteActivity.class);
                intent3.putExtra("CARD_TYPE_REGISTER",2);
                startActivity(intent3);
                break;
            case 4://清空巡更卡
                showDialog(getResources().getString(R.string.is_delete_all_patrol_card),deleteAllCallback);
                break;
        }
    }

    @Override
    public void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        // 0 is posted after a successful delete-all and 1 after a failed one.
        switch (msg.what){
            case 0:
                showDialog(getResources().getString(R.string.delete_all_patrol_card_s),2000);
                break;
            case 1:
                showDialog(getResources().getString(R.string.delete_all_patrol_card_f),2000);
                break;
        }
    }


    private CustomDialog.DialogDismissCallback  deleteAllCallback= new CustomDialog.DialogDismissCallback(){

        @Override
        public void dismissDeal(int flag) {
            if (flag==1){
                new Thread(){
                    @Override
                    public void run() {
                        // Here the type is passed as the string "2", while the other screens
                        // receive the int 2.
                        if (CardManager.deleteAllCard("2")){
                            // On success the UI message is posted before cardDeleteTypeReported is
                            // sent; on failure no report is sent.
                            handler.sendEmptyMessage(0);
                            GVS_Protocol.cardDeleteTypeReported((byte) 2);
                        }else {
                            handler.sendEmptyMessage(1);
                        }

                    }
                }.start();

            }
        }
    };
}
