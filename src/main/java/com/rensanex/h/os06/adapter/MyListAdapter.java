/*
 * ListView adapter that shows each string of mData in the tv_data view of list_item, recycling
 * rows through a holder stored in the view tag. getItem returns null, so callers read mData by
 * position. setDatas swaps the array but leaves notifyDataSetChanged to the caller.
 */
package com.rensanex.h.os06.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanex.h.os06.R;

/**
 * 自定义适配器
 */
public class MyListAdapter extends BaseAdapter {

    public String[] mData;
    Context mContext;

    public MyListAdapter(String[] data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list.
        if (mData != null) {
            return mData.length;
        }
        return 0;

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
        // Inflates the row and looks up its text view only for a new row; a recycled row reuses
        // the holder kept in its tag.
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
            myViewHolder.tv_function = convertView.findViewById(R.id.tv_data);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        myViewHolder.tv_function.setText(mData[position]);

        return convertView;
    }


    public void setDatas(String[] datas) {
        this.mData = datas;
    }

    class MyViewHolder {
        TextView tv_function;
    }
}
