/*
 * Runs a looping banner slideshow of pictures and videos inside one shared view pager.
 * getViewPager builds the pager, model list and adapter once, and start shows the item at
 * autoCurrIndex. Pictures are advanced by a background countdown thread, and videos are advanced
 * by their completion or error callbacks. Both paths call triggerNext, which moves the index and
 * publishes a BANNER_VIEW_UPDATE event; EventBanner, subscribed on the main thread, turns that
 * event into setItem. The public controls share state under bannerLock, and setUpdateFlag blocks
 * start until a BANNER_DATA_UPDATE event reloads the list and restarts from the first item.
 */
package com.rensanex.h.os06.business.banner;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.rensanex.general.audio.PAControl;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener{
    private final String TAG = "BannerManager";
    private List<BannerModel> mBannerModelList;
    private BannerViewAdapter mAdapter;
    private NoPreloadViewPager mViewPager;
    /**
     * Seconds left before the current picture advances. The countdown thread decrements it once
     * per second and fires at zero, so setting it to 0, as reset does, halts the countdown without
     * a trigger.
     */
    private int mPeroid = 5;
    private boolean mViewPagerIsPlay = false;
    /**
     * Index into mBannerModelList of the item now shown; triggerNext and pause wrap it to 0 after
     * the last item.
     */
    private int autoCurrIndex = 0;
    /**
     * Video position in milliseconds, saved by pause and applied in onPrepared so a resumed video
     * continues where it stopped; showing a new item clears it to 0.
     */
    private int mSeekPosition = 0;
    private boolean audioPlayEnable = true;
    private MediaPlayer mediaPlayer = null;
    private Thread mThread;
    private static BannerManager mBannerManager;
    /**
     * Guards the list, the index and the play flag across the public controls, triggerNext and the
     * event handler. The nested calls work because Java monitors are reentrant: setUpdateFlag
     * calls pause, and audioPlayEnable calls pause and start.
     */
    private Object bannerLock = new Object();
    /**
     * While set, start refuses to play; only the BANNER_DATA_UPDATE event clears it.
     */
    private boolean updateFlag = false;
    /**
     * Creates the single instance on first use; the constructor registers it with EventBus so that
     * EventBanner receives events from then on.
     */
    public static BannerManager getInstance() {
        if (mBannerManager == null) {
            mBannerManager = new BannerManager();
        }
        return mBannerManager;
    }

    private BannerManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Restarts the picture countdown with the given play time in seconds. A time of 0 is raised to
     * 1, because the thread only counts while mPeroid is above 0; otherwise that picture would
     * never advance.
     */
    private void sendMessageScroll(int time) {
        mPeroid = time;
        if (mPeroid == 0) {
            LogUtil.e(TAG, "wrong delay time");
            mPeroid = 1;
        }
        LogUtil.d(TAG, "banner show peroid:" + mPeroid);
        // The thread is created only on the first call and runs in an endless loop; later calls
        // just reload mPeroid, which it picks up on its next tick. Example: a play time of 3
        // counts 2, 1, 0 and calls triggerNext on the third tick, about three seconds later.
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // Counting stops while the banner is paused, and it stays at 0 after a
                        // trigger until setItem reloads it for the next picture.
                        if (mViewPagerIsPlay && mPeroid > 0) {
                            mPeroid--;
                            LogUtil.v(TAG, "banner count down:" + mPeroid);
                            if (mPeroid == 0) {
                                triggerNext();
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    private void notifyDataChange() {
        synchronized (bannerLock) {
            // Rebuilds every model and view from storage and gives the new list to the adapter, so
            // the pager's pages are recreated from the fresh data.
            mBannerModelList = BannerUtils.getBannerList(MyApp.getAppContext());
            mAdapter.listBean = mBannerModelList;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setItem(int pos) {
        // The scroll mode depends on the item at autoCurrIndex, not on pos; callers pass pos equal
        // to that index. Jumping to page 0 (the wrap after the last item) or to a video switches
        // without animation, while moving to the next picture scrolls smoothly.
        if (pos == 0 || mBannerModelList.get(autoCurrIndex).getUrlType() == 1) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(pos, false);
            }
        } else {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(pos);
            }
        }

        if (mBannerModelList.get(autoCurrIndex).getUrlType() == 1) {
            VideoView currView = mBannerModelList.get(autoCurrIndex).getVideoView();
            // Clears the first-frame background set by getBannerList so it does not cover the
            // video; playback itself begins only in onPrepared.
            currView.setBackground(null);
            currView.setOnPreparedListener(BannerManager.this.getInstance());
            currView.setOnCompletionListener(BannerManager.this.getInstance());
            currView.setOnErrorListener(BannerManager.this.getInstance());
            String bannerUrl = mBannerModelList.get(autoCurrIndex).getBannerUrl();
            Uri uri = Uri.parse(bannerUrl);
            currView.setVideoURI(uri);
        } else {
            // Pictures have no player callback to end them, so the countdown thread advances them
            // after their play time.
            sendMessageScroll(mBannerModelList.get(autoCurrIndex).getPlayTime());
        }
    }

    /**
     * Changing the setting while playing restarts the banner through pause and start, so
     * onPrepared runs again and applies the new volume. A video resumes at its saved position, but
     * a picture is skipped to the next one by pause.
     */
    public void audioPlayEnable(boolean enable){
        synchronized (bannerLock) {

            LogUtil.d(TAG, "audioPlayEnable-->"+enable+", mViewPagerIsPlay-->"+mViewPagerIsPlay);
            if (audioPlayEnable != enable) {
                audioPlayEnable = enable;
                if (mViewPagerIsPlay) {
                    pause();
                    start();
                }
            }
        }
    }
    /**
     * Stops any playing video and rewinds to the first item without starting. Leaving
     * mViewPagerIsPlay false lets the next start call show item 0.
     */
    public void reset() {
        synchronized (bannerLock) {
            LogUtil.d(TAG, "banner reset...");
            // check if playing video
            if (mViewPagerIsPlay && mBannerModelList.get(autoCurrIndex).getUrlType() == 1) {
                mBannerModelList.get(autoCurrIndex).getVideoView().pause();
                mBannerModelList.get(autoCurrIndex).getVideoView().stopPlayback();
            }
            autoCurrIndex = 0;
            mViewPagerIsPlay = false;
            mPeroid = 0;
            mSeekPosition = 0;
        }
    }
    public void start() {
        synchronized (bannerLock) {
            if (updateFlag) {
                LogUtil.w(TAG, "banner updating...");
                return;
            }

            if (!mViewPagerIsPlay) {
                LogUtil.d(TAG, "banner start...");
                mViewPagerIsPlay = true;
                if (mBannerModelList.size() > 0) {
                    setItem(autoCurrIndex);
                } else {
                    LogUtil.e(TAG, "no resource for banner player!");
                }
            } else {
                LogUtil.w(TAG, "bannner already start...");
            }
        }
    }

    /**
     * Stops the current item and remembers where to resume. A video keeps its position in
     * mSeekPosition, while a picture moves autoCurrIndex on, so the next start shows the following
     * picture.
     */
    public void pause() {
        synchronized (bannerLock) {
            if (mViewPagerIsPlay) {
                LogUtil.d(TAG, "bannner pause...");
                mViewPagerIsPlay = false;
                if (mBannerModelList.get(autoCurrIndex).getUrlType() == 1) {
                    mBannerModelList.get(autoCurrIndex).getVideoView().pause();
                    // The position must be read before stopPlayback, which releases the underlying
                    // player.
                    mSeekPosition = mBannerModelList.get(autoCurrIndex).getVideoView().getCurrentPosition();
                    mBannerModelList.get(autoCurrIndex).getVideoView().stopPlayback();
                    MediaBusiness.stopPlayBannerAudio();
                    // Uses the same key as requestLock(TAG) in onPrepared, since TAG also holds
                    // BannerManager.
                    PAControl.releaseLock("BannerManager");
                    LogUtil.d(TAG, "PauseViewPager: video seek position-->" + mSeekPosition);
                } else {
                    LogUtil.d(TAG, "PauseViewPager: picture seek position-->" + autoCurrIndex);
                    if (++autoCurrIndex >= mBannerModelList.size()) {
                        autoCurrIndex = 0;
                    }
                }
            } else {
                LogUtil.w(TAG, "bannner already pause...");
            }
        }
    }

    /**
     * Keeps playback paused and start ignored until a BANNER_DATA_UPDATE event clears the flag and
     * reloads the list.
     */
    public void setUpdateFlag() {
        synchronized (bannerLock) {
            updateFlag = true;
            pause();
        }
    }

    public void clearUpdateFlag() {
        synchronized (bannerLock) {
            updateFlag = false;
        }
    }

    public boolean isPlaying() {
        synchronized (bannerLock) {
            return mViewPagerIsPlay;
        }
    }

    /**
     * A view can have only one parent, so the shared pager is removed from any earlier container
     * before it is added here.
     */
    public void addViewPager(RelativeLayout rlSamllScreenShow, Context context) {
        NoPreloadViewPager viewPager = getViewPager(context);
        ViewGroup parent = (ViewGroup) viewPager.getParent();
        if (parent != null)
            parent.removeView(viewPager);
        rlSamllScreenShow.addView(viewPager);
    }
    /**
     * Called from the countdown thread or a player callback, so it does not touch views; it only
     * moves the index and publishes it in arg1. Example with three items: index 2 becomes 3, which
     * wraps to 0.
     */
    private void triggerNext() {
        synchronized (bannerLock) {

            if (++autoCurrIndex >= mBannerModelList.size()) {
                autoCurrIndex = 0;
            }
            LogUtil.v(TAG, "banner change to " + autoCurrIndex);
            EventBean vb = new EventBean("BANNER_VIEW_UPDATE");
            vb.setSource(TAG);
            vb.setArg1(autoCurrIndex);
            EventManage.getInstance().sendEvent(vb);
        }
    }

    /**
     * Creates the pager, model list and adapter together, only while no pager exists; after
     * removeViewPager the next call rebuilds all three from storage.
     */
    public NoPreloadViewPager getViewPager(Context context) {
        synchronized (bannerLock) {
            if (mViewPager == null) {
                mViewPager = new NoPreloadViewPager(context);
                mBannerModelList = BannerUtils.getBannerList(context);
                mAdapter = new BannerViewAdapter(context, mBannerModelList);
                mViewPager.setOffscreenPageLimit(0);
                mViewPager.setAdapter(mAdapter);
                mViewPager.setDuration(2000);
            }
            return mViewPager;
        }
    }

    public void removeViewPager() {
        if (mViewPager != null) {
            ViewGroup parent = (ViewGroup) mViewPager.getParent();
            if (parent != null)
                parent.removeView(mViewPager);
            mViewPager = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBanner(EventBean vb) {
        switch (vb.event) {
            case "BANNER_VIEW_UPDATE":
                LogUtil.d(TAG, "show " + vb.arg1);
                // Clearing the saved position makes a newly shown video start from its beginning,
                // not where an earlier one was paused.
                mSeekPosition = 0;
                setItem(vb.arg1);
                break;
            case "BANNER_DATA_UPDATE":
                LogUtil.d(TAG, "notify banner data change...");
                // The order matters. Clearing the flag first lets the final start run, and reset
                // stops the old item and rewinds to 0 before the list is swapped.
                clearUpdateFlag();
                reset();
                notifyDataChange();
                start();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.v(TAG, "Video onCompletion...");
        mediaPlayer = null;
        // A finished video gives up the banner audio and its lock before the next item is chosen.
        MediaBusiness.stopPlayBannerAudio();
        PAControl.releaseLock("BannerManager");
        triggerNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.v(TAG, "Video onError...");
        mediaPlayer = null;
        MediaBusiness.stopPlayBannerAudio();
        PAControl.releaseLock("BannerManager");
        triggerNext();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the item advances only once.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.v(TAG, "Video onPrepared...");
        // A prepare that finishes after the banner was paused is ignored, so a stopped banner
        // stays silent.
        if (mViewPagerIsPlay) {
            LogUtil.d(TAG, "video seek to " + mSeekPosition);
            mediaPlayer = mp;
            mp.seekTo(mSeekPosition);
            mp.start();
            // Sound plays only when audio is enabled and the bannervolume setting is not "0";
            // otherwise the video plays muted and the audio lock is released.
            if (audioPlayEnable && !SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("bannervolume").equals("0")) {
                mp.setVolume(1.0f, 1.0f);
                MediaBusiness.playBannerAudio();
                PAControl.requestLock(TAG);
            } else {
                mp.setVolume(0.0f, 0.0f);
                MediaBusiness.stopPlayBannerAudio();
                PAControl.releaseLock("BannerManager");
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.v(TAG, "Video onSeekComplete...");
    }

}
