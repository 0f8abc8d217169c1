package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 开门提示音开关设置页（opendoorvolume，1：开门时播放语音提示）
 */
public class VolumeOpenDoorActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        //标题取音量设置菜单中的对应项
        return getResources().getStringArray(R.array.set_volume)[3];
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("opendoorvolume");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SharedPreferencesTool.putString("opendoorvolume", mCurrentSelect + "");
    }
}
