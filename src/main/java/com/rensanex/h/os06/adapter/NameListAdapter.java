package com.rensanex.h.os06.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.system_config.data.NameBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 名单列表适配器（NameListActivity）：显示当前页（showList），
 * 检索结果为 selectBeanList，检索完成后以 EventBus 发送 "select" 通知界面重新分页
 */
public class NameListAdapter extends BaseAdapter implements Filterable {

    protected Context mContext;
    private List<NameBean> allList; //全部名单
    private List<NameBean> selectBeanList; //检索结果
    private List<NameBean> showList = new ArrayList<>(); //当前页显示的名单
    private NameFilter mFilter;

    public NameListAdapter(Context context, List<NameBean> list) {
        this.mContext = context;
        this.allList = list;
        this.selectBeanList = list;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.namelist_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(showList.get(position));
        return convertView;
    }

    public List<NameBean> getSelectBeanList() {
        return selectBeanList;
    }

    public List<NameBean> getShowList() {
        return showList;
    }

    public void setShowList(List<NameBean> showList) {
        this.showList = showList;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new NameFilter();
        }
        return mFilter;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvRoom;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tv_name);
            tvRoom = view.findViewById(R.id.tv_room);
        }

        void bind(NameBean bean) {
            tvName.setText(bean.getUserName());
            tvRoom.setText(bean.getApartMentNo());
        }
    }

    /**
     * 按姓名或房号检索
     */
    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<NameBean> list;
            if (constraint == null || constraint.length() == 0) {
                list = allList;
            } else {
                String key = constraint.toString();
                list = new ArrayList<>();
                for (NameBean bean : allList) {
                    if ((bean.getUserName() != null && bean.getUserName().contains(key))
                            || (bean.getApartMentNo() != null && bean.getApartMentNo().contains(key))) {
                        list.add(bean);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            selectBeanList = (List<NameBean>) results.values;
            EventBus.getDefault().post("select");
        }
    }
}
