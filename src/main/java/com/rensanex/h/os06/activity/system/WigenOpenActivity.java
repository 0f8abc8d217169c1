/*
 * Two-row switch screen that keeps the Wegen output mode in the "wigennum" preference and sends it
 * to WegenSettingControl, both when the screen opens and on each confirm. On open, a stored 0
 * sends byte 0x00 to openWegenOutput and any other stored value sends 0x01. On confirm, only rows
 * 0 and 1 send a command.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.mcu.wegen.WegenSettingControl;

public class WigenOpenActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return this.getResources().getString(R.string.wegen_open);
    }

    @Override
    protected String[] getListString() {
        return this.getResources().getStringArray(R.array.open_wigen);
    }

    @Override
    protected void initView() {
        super.initView();
        // With nothing stored, the default "1" makes a fresh start send 0x01 and highlight row 1.
        // A stored value that is not a number makes parseInt throw NumberFormatException.
        int position = Integer.parseInt(SharedPreferencesTool.getString("wigennum", "1"));
        if (position == 0) {
            WegenSettingControl.getInstance().openWegenOutput((byte) 0x00);
        } else {
            WegenSettingControl.getInstance().openWegenOutput((byte) 0x01);
        }
        mSetListAdapter.setSelectItem(position);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        mSetListAdapter.setSelectItem(position);
        // The position argument is saved before the command is sent; a position other than 0 or 1
        // is still saved but sends nothing.
        SharedPreferencesTool.putString("wigennum", position + "");

        if (position == 0) {
            WegenSettingControl.getInstance().openWegenOutput((byte) 0x00);
        } else if (position == 1) {
            WegenSettingControl.getInstance().openWegenOutput((byte) 0x01);
        }
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Confirm and back both just close the screen after the base handling, because confirmSkip
        // has already saved and applied the choice.
        switch (view.getId()) {
            case R.id.confirm:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

}
