package com.rensanex.h.os06.activity.system;

import android.view.View;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.SwitchAdapter;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.media.MediaBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置界面（设置菜单第一项），菜单见 R.array.set_system
 */
public class SystemSetActivity extends SetBaseActivity {

    //开锁方式开关，顺序与 R.array.unlock_mode、SwitchAdapter 的保存位置一致
    private static final String[] UNLOCK_SWITCHES = {"faceswich", "publicpwswich", "userpwswich"};

    private boolean mUnlockSetShow = false; //是否正在显示开锁设置

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.set_system);
    }

    @Override
    protected String getTittleString() {
        //标题取设置菜单中的对应项
        return getResources().getStringArray(R.array.set_string)[0];
    }

    @Override
    protected void confirmSkip(int position) {
        if (mUnlockSetShow) {
            //开关项点击右侧图标切换，最后一项修改公共密码
            if (position == UNLOCK_SWITCHES.length) {
                startActivity(ModifyPublicPwActivity.class);
            }
            return;
        }
        switch (position) {
            case 0:// 音量设置
                startActivity(VolumeSetActivity.class);
                break;
            case 1:// 待机广告音量
                startActivity(BannerVolumeActivity.class);
                break;
            case 2:// 其它提示音
                startActivity(OtherVolumeSwitchActivity.class);
                break;
            case 3:// 语言设置
                startActivity(LanguageSetActivity.class);
                break;
            case 4:// 开锁设置
                showUnlockSet();
                break;
            case 5:// 梯控联动
                startActivity(LiftLinkageActivity.class);
                break;
            case 6:// 韦根设置
                startActivity(WigenSetActivity.class);
                break;
            case 7:// 卡管理
                startActivity(CardManagerActivity.class);
                break;
            case 8:// 人脸设置
                startActivity(FaceManagerActivity.class);
                break;
            case 9:// 名单管理
                startActivity(NameListManage.class);
                break;
            case 10:// 灯光继电器
                startActivity(LightSetActivity.class);
                break;
            case 11:// 显示设置
                startActivity(DisplaySetActivity.class);
                break;
        }
    }

    /**
     * 开锁设置：人脸、公共密码、住户密码开锁的开关（点击图标切换并保存）和修改公共密码
     */
    private void showUnlockSet() {
        String[] modes = getResources().getStringArray(R.array.unlock_mode);
        List<SwitchAdapter.SwitchBean> list = new ArrayList<>();
        for (int i = 0; i < UNLOCK_SWITCHES.length; i++) {
            SwitchAdapter.SwitchBean bean = new SwitchAdapter.SwitchBean();
            bean.title = modes[i];
            bean.flag = MyApp.getSettingBusiness().readSettingItem(UNLOCK_SWITCHES[i]);
            list.add(bean);
        }
        SwitchAdapter.SwitchBean pwBean = new SwitchAdapter.SwitchBean();
        pwBean.title = getResources().getString(R.string.public_pw_modify);
        pwBean.flag = ""; //进入项
        list.add(pwBean);

        mUnlockSetShow = true;
        dataBinding.tvSetTitle.setText(mArrayList[4]);
        dataBinding.lvSetList.setAdapter(new SwitchAdapter(list, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back && mUnlockSetShow) {
            //从开锁设置返回系统设置菜单
            MyActivityManager.setLeftTime(30);
            MediaBusiness.playKeySound(11);
            mUnlockSetShow = false;
            dataBinding.tvSetTitle.setText(getTittleString());
            dataBinding.lvSetList.setAdapter(mSetListAdapter);
            return;
        }
        super.onClick(v);
    }
}
