/*
 * RecyclerView adapter in which each entry of list is a directory path. Each row shows, as its
 * image, the first file that listFiles returns for that directory. A tap on the row's delete icon
 * is reported through ClickCallback with the row position. Rows are inflated from R.layout.item.
 */
package com.rensanex.h.os06.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensanex.general.toolutil.ImageUtil;
import com.rensanex.h.os06.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> list;
    private List<String> urls;

    ClickCallback callback;

    /**
     * Implemented by the owner to handle a delete tap; it receives the position the row was bound
     * with.
     */
    public interface ClickCallback {
        void click(int position);
    }

    public MyAdapter(Context context, ArrayList<String> list, ClickCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        File file = new File(list.get(position));
        // listFiles returns null for a path that is not a readable directory and an empty array
        // for an empty one, so indexing [0] needs at least one file; its order is not sorted.
        File[] files = file.listFiles();
        String imgname = files[0].getAbsolutePath();
        ImageUtil.getInstance().displayFromSDCard(imgname, holder.imageView);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, which can differ from the row's current
                // place if items move without a rebind.
                callback.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list.
        if (list != null){
            return list.size();
        }else
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView iv_delete;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
