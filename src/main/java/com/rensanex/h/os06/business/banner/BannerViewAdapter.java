/*
 * Supplies the banner pages to the view pager from a list of prebuilt views. Pictures are added as
 * they are, and videos are wrapped in an inflated layout. A missing video file falls back to a
 * fixed placeholder picture.
 */
package com.rensanex.h.os06.business.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.rensanex.h.os06.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerViewAdapter extends PagerAdapter {
    private Context context;
    public List<BannerModel> listBean;

    public BannerViewAdapter(Context mContext, List<BannerModel> listBeans) {
        this.context = mContext;
        // A null or empty list becomes a new empty list, so getCount never fails; BannerManager
        // later replaces listBean directly when the data reloads.
        if (listBeans == null || listBeans.size() == 0) {
            listBean = new ArrayList<>();
        } else {
            listBean = listBeans;
        }
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page key is the view itself, because instantiateItem returns the view it added.
        return arg0 == ((View) arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (listBean.get(position).getUrlType() == 0) {
            container.addView(listBean.get(position).getImageView());
            return listBean.get(position).getImageView();
        } else if (new File(listBean.get(position).getBannerUrl()).exists()) {
            View view = LayoutInflater.from(context).inflate(R.layout.viewpager_item, null);
            RelativeLayout rl_banner = view.findViewById(R.id.rl_banner);
            RelativeLayout rl_video = view.findViewById(R.id.rl_video);
            // The same VideoView is reused each time this page is recreated, so it is removed from
            // its old layout before it joins the new one.
            ViewGroup parent = (ViewGroup) listBean.get(position).getVideoView().getParent();
            if (null != parent)
                parent.removeView(listBean.get(position).getVideoView());
            rl_video.addView(listBean.get(position).getVideoView());
            // rl_banner is taken out of the inflated root so that the pager container can become
            // its parent.
            ViewGroup banner_parent = (ViewGroup) rl_banner.getParent();
            if (null != banner_parent)
                banner_parent.removeView(rl_banner);
            container.addView(rl_banner);
            return rl_banner;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.banner_00);
            container.addView(imageView);
            return imageView;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
