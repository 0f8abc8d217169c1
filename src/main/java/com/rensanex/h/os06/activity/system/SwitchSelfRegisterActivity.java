package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 人脸自助注册开关设置页（SELFREGISTER，1：允许住户自助注册人脸）
 */
public class SwitchSelfRegisterActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        //标题取人脸设置菜单中的对应项
        return getResources().getStringArray(R.array.face_manage)[1];
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("SELFREGISTER");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SharedPreferencesTool.putString("SELFREGISTER", mCurrentSelect + "");
    }
}
