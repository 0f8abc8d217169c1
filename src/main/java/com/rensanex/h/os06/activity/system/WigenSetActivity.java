/*
 * Top-level Wegen settings list built from set_wigen. Row 0 opens the order screen, row 1 selects
 * "output off", and any higher row opens the output-mode screen and saves that row under
 * "wigenswich". The list uses a MySwitchListAdapter, whose highlighted row shows the current
 * choice. Tapping row 1 only highlights it. The close command and the save happen on confirm or
 * back, through mCurrentSelect, which the click listener sets before it calls confirmSkip.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;
import android.widget.AdapterView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.MySwitchListAdapter;
import com.rensanex.h.os06.base.SetListBaseActivity;
import com.rensanex.h.os06.business.mcu.wegen.WegenSettingControl;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.databinding.ActivitySetBinding;

public class WigenSetActivity extends SetListBaseActivity {


    @Override
    protected String[] getListString() {
        return this.getResources().getStringArray(R.array.set_wigen);
    }

    @Override
    protected String getTittleString() {
        return this.getResources().getString(R.string.wigen_set);
    }

    @Override
    protected void initView() {
        super.initView();


        // Replaces the list and adapter with a MySwitchListAdapter so each row shows a selection
        // circle, then attaches this screen's own click handler.
        mArrayList = getListString();
        mSetListAdapter = new MySwitchListAdapter(mArrayList, this);
        ((ActivitySetBinding) dataBinding).lvSetList.setAdapter(mSetListAdapter);
        ((ActivitySetBinding) dataBinding).lvSetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plays key sound 11 and records the row in mCurrentSelect before confirmSkip, so
                // confirm and back can act on it later; then redraws the rows.
                MediaBusiness.playKeySound(11);
                mCurrentSelect = position;
                confirmSkip(position);
                mSetListAdapter.notifyDataSetChanged();
            }
        });

        // The default "1" means a fresh start closes the output and highlights row 1. A stored 0
        // returns early: the output is not touched and the adapter keeps its initial selection of
        // 0. A stored 2 or higher only highlights that row.
        int position = Integer.parseInt(SharedPreferencesTool.getString("wigenswich", "1"));
        LogUtil.i("dev", "wegen setting :" + position);
        if (position == 0) {
            return;
        } else if (position == 1) {
            WegenSettingControl.getInstance().closeWegenOutput();
        }

        mSetListAdapter.setSelectItem(position);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void confirmSkip(int position) {

        if (position == 0) {
            startActivity(WigenOrderActivity.class);
        } else if (position == 1) {
            // 关闭输出的选择在返回或确认时才保存
            mSetListAdapter.setSelectItem(position);
            mSetListAdapter.notifyDataSetChanged();
        } else {
            startActivity(WigenOpenActivity.class);
            // Saved at once, unlike row 1, so this row is restored as the choice the next time the
            // screen opens.
            SharedPreferencesTool.putString("wigenswich", position + "");
            mSetListAdapter.setSelectItem(position);
            mSetListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.confirm:
                // Closes the output and saves "1" only when row 1 was the last row tapped; back
                // does the same, so leaving either way commits that choice.
                if (mCurrentSelect == 1) {
                    WegenSettingControl.getInstance().closeWegenOutput();
                    SharedPreferencesTool.putString("wigenswich", mCurrentSelect + "");
                }
                finish();
                break;
            case R.id.back:
                if (mCurrentSelect == 1) {
                    WegenSettingControl.getInstance().closeWegenOutput();
                    SharedPreferencesTool.putString("wigenswich", mCurrentSelect + "");
                }
                finish();
                break;
            default:
                break;
        }
    }
}
