/*
 * Switch-style setting for unlocking with a patrol card. The chosen position is stored as decimal
 * text under the "cardulockset" preference, the same key passed to initBaseData.
 */
package com.rensanex.h.os06.activity.system;

import android.widget.TextView;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 巡更卡开锁
 */
public class CardPatrolUnLockActivity extends SetSwitchBaseActivity {
    @Override
    protected void initView() {
        super.initView();
        TextView tv_set_title=findViewById(R.id.tv_set_title);
        tv_set_title.setText(getResources().getString(R.string.unlock_set_card));
        initBaseData("cardulockset");
    }

    @Override
    protected void setItemDate(int position) {
        SharedPreferencesTool.putString("cardulockset", ""+position);
    }
    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        // Saves mCurrentSelect after the base class has handled confirm, so the stored value is
        // whatever selection the base class holds at that point.
        SharedPreferencesTool.putString("cardulockset", ""+mCurrentSelect);
    }
}
