/*
 * Binds NameItem rows (name, room and avatar) for a quick-adapter list. Each name and room is
 * written to two text views, one in the with-avatar layout and one in the without-avatar layout,
 * and the isAvatarShow flag decides which layout is visible. Avatars load from a file named by the
 * item's logic address and are cropped to a circle.
 */
package com.rensanex.h.os06.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensanex.general.utils.FileUtils;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.model.NameItem;

import java.io.File;
import java.util.List;

public class MainNameListAdapter extends BaseQuickAdapter<NameItem, BaseViewHolder> {

    /**
     * Read only when a row is bound, so rows already on screen change only after the caller
     * refreshes the list.
     */
    private boolean isAvatarShow;

    public MainNameListAdapter(List<NameItem> datas, boolean isAvatarShow) {
        super(R.layout.names_list_item);
        this.isAvatarShow = isAvatarShow;
    }

    @Override
    protected void convert(BaseViewHolder helper, NameItem item) {

        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_name_no, item.getName());

        helper.setText(R.id.tv_room, item.getRoom());
        helper.setText(R.id.tv_room_no, item.getRoom());

        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        LinearLayout llNoAvatar = helper.getView(R.id.ll_no_avatar);
        LinearLayout llHaveAvatar = helper.getView(R.id.ll_have_avatar);
        if (isAvatarShow) {
            ivAvatar.setVisibility(View.VISIBLE);
            llNoAvatar.setVisibility(View.GONE);
            llHaveAvatar.setVisibility(View.VISIBLE);
        } else {
            ivAvatar.setVisibility(View.GONE);
            llNoAvatar.setVisibility(View.VISIBLE);
            llHaveAvatar.setVisibility(View.GONE);
        }

        // 加载图片
        if (TextUtils.isEmpty(item.getLogicAddress())) {
            // With no logic address, a placeholder drawable is shown and no file is loaded.
            ivAvatar.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.ic_avatar_placeholder));
        } else {
            File file = new File("/sdcard/name_list/" + item.getLogicAddress());
            // The value from FileUtils.fileToMD5 becomes part of Glide's cache key, so a different
            // value makes Glide load the file again instead of reusing the cached bitmap.
            Glide.with(mContext)
                    .load(file)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .apply(RequestOptions.signatureOf(new ObjectKey(FileUtils.fileToMD5(file))))
                    .into(ivAvatar);
        }

        // Routes clicks on the row's ll view to the adapter's child-click listener, set by whoever
        // owns the list.
        helper.addOnClickListener(R.id.ll);
    }

    public void setAvatarShow(boolean avatarShow) {
        isAvatarShow = avatarShow;
    }
}
