/*
 * Single-choice ListView adapter: each string in mData is shown next to a circle image, and only
 * the row whose index equals selectItem has its circle set selected. Screens set the choice with
 * setSelectItem and then call notifyDataSetChanged to redraw. selectItem starts at 0, so the first
 * row is marked until another row is set.
 */
package com.rensanex.h.os06.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.h.os06.R;

/**
 * 自定义适配器
 */
public class MySwitchListAdapter extends BaseAdapter {

    public String[] mData;
    Context mContext;
    /**
     * Any int is accepted; a value outside 0 to count-1 leaves no row marked.
     */
    private int selectItem;

    public MySwitchListAdapter(String[] mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.length;
        }
        return 0;
    }


    public void setSelectItem(int select) {
        selectItem = select;
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder myViewHolder = null;
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.switch_list_item, parent, false);
            myViewHolder.tv_function = convertView.findViewById(R.id.tv_one);
            myViewHolder.circle = convertView.findViewById(R.id.circle_one);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        myViewHolder.tv_function.setText(mData[position]);
        // Cleared first because a recycled row keeps the selected state of the row it showed
        // before.
        myViewHolder.circle.setSelected(false);

        if (selectItem == position) {
            myViewHolder.circle.setSelected(true);
        }
        return convertView;
    }


    class MyViewHolder {
        ImageView circle;
        TextView tv_function;

    }
}
