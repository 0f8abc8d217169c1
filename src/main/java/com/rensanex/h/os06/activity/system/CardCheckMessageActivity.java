/*
 * Lists the IDs of stored cards of one type and shows how many there are. initView reads the type
 * from the intent and sets the heading. initData then queries the card manager with that type as
 * text, copies each card's ID into the array behind the list adapter and writes the count label.
 * initData depends on the views and on mType, which initView sets.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.MyListAdapter;
import com.rensanex.h.os06.base.BaseActivity;

import java.util.List;

public class CardCheckMessageActivity extends BaseActivity{
	private TextView mCard_mess;
	private ListView mLv_cardId;
	private MyListAdapter mListAdapter;
	protected int mCurrentSelect;
	private List<CardInfoBean> mCardInfoBeen;
	private int mType;
	private String[] mArrayList;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_check;
	}

	@Override
	protected void initData() {
		mCurrentSelect = 0;
		// The type is passed as a string, so 1 becomes "1"; an empty result gives an empty list
		// and a count of 0.
		mCardInfoBeen = CardManager.quaryCard(""+mType);
		mArrayList = new String[mCardInfoBeen.size()];
		for (int i = 0; i < mCardInfoBeen.size(); i++) {
			mArrayList[i] = mCardInfoBeen.get(i).getId();
		}
		mListAdapter = new MyListAdapter(mArrayList, this);
		mLv_cardId.setAdapter(mListAdapter);
		mLv_cardId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A tap only redraws the list and scrolls to mCurrentSelect, which is set only in
			// initData, to 0.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListAdapter.notifyDataSetChanged();
				mLv_cardId.setSelection(mCurrentSelect);  
			}
		});
		scrolListMess();
		
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_mess = findViewById(R.id.tv_mess_check);
		mLv_cardId = findViewById(R.id.lv_cardId);
		mCard_mess = findViewById(R.id.card_mess);
		// 1: user card, otherwise patrol card (default 2)
		mType = this.getIntent().getIntExtra("CARD_TYPE_REGISTER", 2);
		if(mType==1){
			tv_mess.setText(getResources().getString(R.string.check_user_card));
		}else{
			tv_mess.setText(getResources().getString(R.string.check_patrol_card));
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		
		}
	}
	
	/**
	 * Both branches write the label followed by the card count, so an empty result reads as the
	 * label plus "0".
	 */
	private void scrolListMess(){
		if(mCardInfoBeen.size()==0){
			mCard_mess.setText(getResources().getString(R.string.card_message) + "0");
		}else{
			mCard_mess.setText(getResources().getString(R.string.card_message) + mCardInfoBeen.size());
		}
	}
	

}
