package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 梯控联动开关设置页（liftlinkswich，1：开锁时联动电梯）
 */
public class SwitchLiftLinkActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        //标题取梯控联动菜单中的对应项
        return getResources().getStringArray(R.array.lift_set)[0];
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("liftlinkswich");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SharedPreferencesTool.putString("liftlinkswich", mCurrentSelect + "");
    }
}
