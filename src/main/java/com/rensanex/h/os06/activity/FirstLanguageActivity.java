/*
 * First-boot language picker built on SetBaseActivity's list. On entry it hides back, marks
 * "firstin" as "1", presets language "0" and sets a 30-second idle timeout. Confirming stores the
 * chosen index, marks "firstin" as "2" and opens MainActivity.
 */
package com.rensanex.h.os06.activity;

import android.util.Log;
import android.view.View;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.www.systemservera.SystemConfigHelper;

/**
 * 首次开机的语言选择
 */

public class FirstLanguageActivity extends SetBaseActivity {
    private boolean isDefaulted = true;

    @Override
    protected void initView() {
        super.initView();
        LogUtil.d("First", "initView:");
        findViewById(R.id.back).setVisibility(View.INVISIBLE);//隐藏返回键
        if (SharedPreferencesTool.getString("firstin", "1").equals("1")) {
            isDefaulted = false;
        }
        // "firstin" is written as "1" on every entry; confirmSkip later writes "2" and onClick
        // writes "0".
        SharedPreferencesTool.putString("firstin", "1");

        SystemConfigHelper.getInstance(this).setSettingItem("language", "0");//第一次默认选第一个意大利语


        MyActivityManager.setLeftTime(30);//默认30秒无操作
    }

    @Override
    protected String[] getListString() {
        // The position in this array becomes the stored language value; for example, choosing
        // English (index 1) saves "1".
        return new String[]{"Italiano", "English","Français","Deutsch","Español","\u0627\u0644\u0639\u0631\u0628\u064A\u0629"};
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.language_set);
    }

    @Override
    protected void confirmSkip(int i) {
        super.confirmSkip(i);
        isDefaulted = false;
        // The language is saved as the decimal string of the chosen index.
        SystemConfigHelper.getInstance(this).setSettingItem("language", "" + i);
        SharedPreferencesTool.putString("firstin", "2");
        Log.v("FirstLangeageActivity", "confirmSkip:" + i);
        startActivity(MainActivity.class);//语言确认好后跳转主界面
        finish();
    }

    @Override
    public void onClick(View view) {
        //做了返回键公共监听
        startActivity(MainActivity.class);
        isDefaulted = false;
        SharedPreferencesTool.putString("firstin", "0");
        super.onClick(view);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
