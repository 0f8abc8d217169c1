/*
 * Lets the user choose whether the name list shows avatars with text (index 0) or text only (index
 * 1), and how many rows each page shows. initData loads both values through SettingBusiness, and
 * setAvatarDisplaySet keeps the two preview images' selected state in step with selectIndex. The
 * shown code writes the values back only from the btn_return click, which calls confirm and then
 * finishes the activity.
 */
package com.rensanex.h.os06.activity.engineering;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.setting.SettingBusiness;

/**
 * description：名称显示方式
 */
public class SetNameListDisplayModeActivity extends BaseActivity{
    private ImageView mIvWithAvatarNameList, mIvNoAvatarNameList;
    private EditText etRowsEachPage; // 每页显示的行数

    /**
     * Changed only through setAvatarDisplaySet, so it always matches which preview image is
     * selected.
     */
    private int selectIndex = 0;//0:显示头像与文字 1:仅显示文字

    @Override
    protected int getLayoutId() {
        return R.layout.activity_namelist_display_mode;
    }

    @Override
    protected void initView() {
        super.initView();
        mIvWithAvatarNameList = findViewById(R.id.iv_with_avatar_list);
        mIvNoAvatarNameList = findViewById(R.id.iv_no_avatar_list);
        etRowsEachPage = findViewById(R.id.et_display_each_page);
    }

    @Override
    protected void initData() {
        // The stored mode is parsed as an int; any value other than 0 is treated as text-only by
        // setAvatarDisplaySet, so a stored "2" becomes 1.
        selectIndex = Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("NAMELIST_DISPLAY_MODE"));
        String rows = SettingBusiness.getInstance(this).readSettingItem("NAMELIST_DISPLAY_LINE");
        setAvatarDisplaySet(selectIndex);
        etRowsEachPage.setText(rows);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_return:
                confirm();
                finish();
                break;
            case R.id.ll_with_avatar_list:
                // Clicking the option that is already selected returns early and leaves the
                // selection unchanged.
                if(selectIndex == 0) {
                    return;
                }
                setAvatarDisplaySet(0);
                break;
            case R.id.ll_no_avatar_list:
                if(selectIndex == 1) {
                    return;
                }
                setAvatarDisplaySet(1);
                break;
        }
    }

    /**
     * 保存显示设置
     */
    private void confirm() {
        String rows = etRowsEachPage.getText().toString();
        SettingBusiness.getInstance(this).setSettingItem("NAMELIST_DISPLAY_MODE",selectIndex+"");
        // An empty rows field keeps the previously stored line count, while the display mode is
        // always written.
        if (!TextUtils.isEmpty(rows))
            SettingBusiness.getInstance(this).setSettingItem("NAMELIST_DISPLAY_LINE",rows);
    }

    /**
     * 设置当前显示方式
     * @param index 0显示头像、1不显示头像
     */
    private void setAvatarDisplaySet(int index) {
        // Any index other than 0 is handled as 1, so selectIndex stays within 0..1.
        if (index == 0) {
            mIvWithAvatarNameList.setSelected(true);
            mIvNoAvatarNameList.setSelected(false);
            selectIndex = 0;
        } else {
            mIvWithAvatarNameList.setSelected(false);
            mIvNoAvatarNameList.setSelected(true);
            selectIndex = 1;
        }
    }
}
