/*
 * Settings list that uses a switch-style adapter with a highlighted selected row. initView builds
 * the list and its click handler, and initData is left empty so the parent's plain adapter is not
 * installed. A click highlights the row, records it, calls confirmSkip and then redraws the list.
 */
package com.rensanex.h.os06.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.rensanex.h.os06.adapter.MySwitchListAdapter;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.databinding.ActivitySetBinding;

public class SetListBaseActivity extends SetBaseActivity {

    /**
     * Hides the parent field of the same name. Code here and in subclasses sees the switch
     * adapter, while SetBaseActivity's own code sees its own field.
     */
    protected MySwitchListAdapter mSetListAdapter;

    @Override
    protected void initView() {
        super.initView();
        mArrayList =  getListString();
        mSetListAdapter = new MySwitchListAdapter(mArrayList, this);
        dataBinding.lvSetList.setAdapter(mSetListAdapter);
        dataBinding.lvSetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaBusiness.playKeySound(11);
                mSetListAdapter.setSelectItem(position);
                mCurrentSelect = position;
                confirmSkip(position);
                mSetListAdapter.notifyDataSetChanged();
            }
        });
    }


    protected void setNum() {

    }

    protected void setCircleVisable(ImageView view) {

    }

    @Override
    protected void initData() {
    }
}
