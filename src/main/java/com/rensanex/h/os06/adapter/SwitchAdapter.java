/*
 * ListView adapter for on/off setting rows described by SwitchBean. A flag of "1" or "0" shows an
 * enabled or disabled switch icon, and any other flag shows an enter arrow. Tapping the icon flips
 * a "1"/"0" flag in the bean and redraws the list. For rows 0, 1 and 2, the new state is then
 * saved through MyApp's setting business under faceswich, publicpwswich and userpwswich, so the
 * order of the list decides which setting each bean controls.
 */
package com.rensanex.h.os06.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;

import java.util.List;
import java.util.Locale;

public class SwitchAdapter extends BaseAdapter {

    public List<SwitchBean> mData;
    Context mContext;

    /**
     * One row: title is the text shown, and flag is the switch state kept as a string.
     */
    public static class SwitchBean {
        public String title;
        public String flag;
    }

    class MyViewHolder {
        TextView tv_function;
        ImageView iv_switch;
    }

    public SwitchAdapter(List<SwitchBean> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder myViewHolder;
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.switch_item, parent, false);
            myViewHolder.tv_function = convertView.findViewById(R.id.tv_data);
            myViewHolder.iv_switch = convertView.findViewById(R.id.btn_swithch);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        myViewHolder.tv_function.setText(mData.get(position).title);
        LogUtil.i("LAGUAGE", Locale.getDefault().getLanguage());
        // flag must not be null, since equals is called on it.
        if (mData.get(position).flag.equals("1")) {
            myViewHolder.iv_switch.setVisibility(View.VISIBLE);
            myViewHolder.iv_switch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unlock_enabled));
        } else if (mData.get(position).flag.equals("0")) {
            myViewHolder.iv_switch.setVisibility(View.VISIBLE);
            myViewHolder.iv_switch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unlock_unenabled));
        } else {
            LogUtil.i("position", position + "");
            myViewHolder.iv_switch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.item_enter));
        }
        // A new listener is set on each bind, so it captures this row's position.
        myViewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flags other than "1" and "0" are left unchanged.
                if (mData.get(position).flag.equals("1")) {
                    mData.get(position).flag = "0";
                } else if (mData.get(position).flag.equals("0")) {
                    mData.get(position).flag = "1";
                }
                notifyDataSetChanged();

                // Derives the saved value from the new flag: e.g. a "0" flag that is tapped
                // becomes "1", so "1" is saved. For a non-switch flag, position_switch stays 0,
                // and rows 0 to 2 would save "0".
                int position_switch = 0;
                if (mData.get(position).flag.equals("1")) {
                    position_switch = 1;
                } else if (mData.get(position).flag.equals("0")) {
                    position_switch = 0;
                }

                // Only the first three rows are saved; on later rows a tap changes the bean and
                // its icon, but nothing is stored here.
                switch (position) {
                    case 0:
                        MyApp.getSettingBusiness().setSettingItem("faceswich", position_switch + "");
                        break;
                    case 1:
                        MyApp.getSettingBusiness().setSettingItem("publicpwswich", position_switch + "");
                        break;
                    case 2:
                        MyApp.getSettingBusiness().setSettingItem("userpwswich", position_switch + "");
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }


}
