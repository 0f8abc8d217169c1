package com.rensanex.h.os06.business.banner;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.rensanex.general.toolutil.LogUtil;

import java.lang.reflect.Field;

/**
 * 待机广告的 ViewPager，可设置翻页滑动时长。
 * 广告页不靠预加载：BannerViewAdapter 的页面视图由 BannerModel 持有，播放由 BannerManager.setItem 启动，
 * 因此 setOffscreenPageLimit(0) 沿用 androidx ViewPager 的行为（至少保留相邻一页）。
 */
public class NoPreloadViewPager extends ViewPager {
    private static final String TAG = "NoPreloadViewPager";

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    /**
     * 设置翻页的滑动时长
     *
     * @param duration 毫秒
     */
    public void setDuration(int duration) {
        try {
            //ViewPager 以 mScroller 执行翻页滑动，替换为固定时长的 Scroller
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FixedDurationScroller(getContext(), duration));
        } catch (Exception e) {
            LogUtil.e(TAG, "setDuration: " + e.getMessage());
        }
    }

    /**
     * 忽略 ViewPager 按距离计算的时长，以固定时长滑动
     */
    private static class FixedDurationScroller extends Scroller {
        private final int mDuration;

        FixedDurationScroller(Context context, int duration) {
            super(context);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
