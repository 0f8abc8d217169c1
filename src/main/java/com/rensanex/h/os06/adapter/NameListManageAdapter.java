package com.rensanex.h.os06.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.system_config.data.NameBean;

import java.util.List;

/**
 * 名单管理列表适配器（NameListManage）：点击一行查看详情，点击删除键删除该条
 */
public class NameListManageAdapter extends NameListAdapter {

    /**
     * 列表项操作回调，position 为当前页中的位置
     */
    public interface IitemListener {
        void checkItem(int position);

        void deleteItem(int position);
    }

    private IitemListener mListener;

    public NameListManageAdapter(Context context, List<NameBean> list, IitemListener listener) {
        super(context, list);
        this.mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.namelist_manage_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getShowList().get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.checkItem(position);
            }
        });
        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.deleteItem(position);
            }
        });
        return convertView;
    }
}
