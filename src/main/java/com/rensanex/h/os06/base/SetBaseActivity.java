/*
 * Base settings screen: it shows a title and a list built from getListString, and the back button
 * finishes the screen. On an item click it plays a key sound, refills the idle timers through
 * MyActivityManager.setLeftTime, records the position and passes it to confirmSkip. Subclasses
 * override the three protected hooks to supply the title, the entries and the click action. The
 * defaults give the generic settings title, an empty list and no action.
 */
package com.rensanex.h.os06.base;

import android.view.View;
import android.widget.AdapterView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.MyListAdapter;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.databinding.ActivitySetBinding;
import com.rensanex.h.os06.viewmodel.SetBaseViewModel;

public class SetBaseActivity extends BaseActivity<SetBaseViewModel, ActivitySetBinding> {

    protected MyListAdapter mSetListAdapter;
    protected String[] mArrayList;
    protected int mCurrentSelect;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        super.initView();
        mCurrentSelect = 0;
        dataBinding.tvSetTitle.setText(getTittleString());
        dataBinding.back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.back){
            finish();
        }
    }

    @Override
    protected void initData() {
        mArrayList =  getListString();
        mSetListAdapter = new MyListAdapter(mArrayList,this);
        dataBinding.lvSetList.setAdapter(mSetListAdapter);
        dataBinding.lvSetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaBusiness.playKeySound(11);
                // Refilling the timers on each click keeps the return-to-main and screen-saver
                // countdowns from firing while the user works the list.
                MyActivityManager.setLeftTime(30);
                mCurrentSelect = position;
                confirmSkip(position);
            }
        });
    }

    protected void confirmSkip(int position) {
    }

    protected String getTittleString(){
        return getResources().getString(R.string.set);
    }

    protected String[] getListString(){
        return  new String[]{} ;
    }
    
}
