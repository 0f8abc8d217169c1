package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 门状态告警提示音开关设置页（doorstatevolume，1：门未关告警时播放提示音）
 */
public class VolumeDoorStateSosActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        //标题取音量设置菜单中的对应项
        return getResources().getStringArray(R.array.set_volume)[2];
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("doorstatevolume");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SharedPreferencesTool.putString("doorstatevolume", mCurrentSelect + "");
    }
}
