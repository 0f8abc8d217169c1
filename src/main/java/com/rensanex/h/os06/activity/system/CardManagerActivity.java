/*
 * Card management menu: the entries come from the card_manager string array and confirmSkip opens
 * the screen for the chosen position, so the array order must match the cases below.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

/**
 * 卡管理界面
 */
public class CardManagerActivity extends SetBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.card_manager);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.card_manager);
    }

    @Override
    protected void confirmSkip(int position) {
        // Any position other than 0 to 3 does nothing.
        switch (position){
            case 0:
                startActivity(CardUserActivity.class);
                break;
            case 1:
                startActivity(CardPatrolActivity.class);
                break;
            case 2:
                startActivity(CardCopyMessageActivity.class);
                break;
            case 3:
                startActivity(SwichCardPreventionActivity.class);
                break;
        }
    }
}
