/*
 * Shares the speaker volume among overlapping sounds. Each caller registers a VolumeBean with a
 * tag, a level and a priority, and after every change the level of the highest-priority bean is
 * sent to AudioServer.setSpkVolume. All list access is guarded by volumeLock; the nested
 * synchronized calls work because Java monitors are reentrant.
 */
package com.rensanex.h.os06.business.media;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.toolutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 各业务进行播放属于自己业务的音量，当播放的过程中有别的业务来调用音量就自动切换为高优先级的音量来播放
 * 当高优先级的音量播放完成后则恢复成低优先级的音量播放。
 */
public class VolumeControl {

    private final String TAG = VolumeControl.class.getSimpleName();
    private static VolumeControl volumeControl =null;
    /**
     * Holds at most one bean per tag, since requestVolume removes the old bean before adding its
     * replacement.
     */
    private List<VolumeBean> volumeBeanList;
    private Object volumeLock=new Object();

    public static class VolumeBean{
        public String tag;
        public int volume;
        /**
         * Higher numbers win; callers use 1 for notifications and up to 5 for alarms.
         */
        public int pority;

        public VolumeBean(String tag,int volume,int pority){
            this.tag=tag;
            this.volume=volume;
            this.pority=pority;
        }

    }

    public VolumeControl(){
        volumeBeanList=new ArrayList<>();
    }

    public static VolumeControl getInstance() {
        synchronized (VolumeControl.class){
            if(volumeControl==null){
                volumeControl= new VolumeControl();
            }
            return volumeControl;
        }
    }

    /**
     * 某个低级音量在使用某个业务时而有高优先级的业务来了。则应该用高优先级的业务来播放
     */
    public boolean requestVolume(VolumeBean volumeBean){
        synchronized (volumeLock){
            LogUtil.d(TAG,"requestVolume-->"+volumeBean.tag+" vol="+volumeBean.volume+" pority="+volumeBean.pority);
            // A known tag with a new volume replaces the old bean, taking the new priority too,
            // and moves to the end of the list. The same tag with the same volume changes nothing,
            // even if the priority differs. The method always returns true.
            VolumeBean oldVolume=findVolumeBean(volumeBean.tag);
            if(oldVolume==null){
                volumeBeanList.add(volumeBean);
                updateVolume();
            }else{
                if(volumeBean.volume!=oldVolume.volume) {//同一个标签的声音再调直接切换音量。
                    removeVolumeBean(volumeBean.tag);
                    volumeBeanList.add(volumeBean);
                    updateVolume();
                }
            }
            return true;
        }

    }

    /**
     * 某个业务释放的时候。则应该用高优先级的业务来播放；
     */
    public boolean releaseVolume(String tag){
        synchronized (volumeLock) {
            LogUtil.d(TAG,"releaseVolume-->"+tag);
            boolean restult = removeVolumeBean(tag);
            // updateVolume runs only when a bean was removed; an unknown tag returns false with no
            // side effect.
            if (restult) {
                updateVolume();
            }
            return restult;
        }
    }

    private VolumeBean findVolumeBean(String tag){
        synchronized (volumeLock) {
            for (VolumeBean volumeBean : volumeBeanList) {
                if (volumeBean.tag.equals(tag)) {
                    return volumeBean;
                }
            }
            return null;
        }
    }

    private VolumeBean findHighPorityBean(){
        synchronized (volumeLock) {
            if(volumeBeanList.size()<=0){
                return null;
            }
            // The strict > keeps the earliest bean on ties, so among equal priorities the one
            // added first wins. Example: with Notify(1), Ringtone(3) and Call(4) registered, the
            // call level is applied; releasing Call restores the ringtone level.
            VolumeBean volumeBeanGroester = volumeBeanList.get(0);
            for(VolumeBean volumeBean:volumeBeanList) {
                if (volumeBean.pority > volumeBeanGroester.pority) {
                    volumeBeanGroester = volumeBean;
                }
            }
            return volumeBeanGroester;
        }
    }

    private boolean removeVolumeBean(String tag){
        synchronized (volumeLock) {
            VolumeBean oldVolume = findVolumeBean(tag);
            if (oldVolume != null) {
                volumeBeanList.remove(oldVolume);
                return true;
            } else
                return false;
        }
    }

    private void updateVolume(){
        synchronized (volumeLock) {
            VolumeBean highBean = findHighPorityBean();
            // With an empty list nothing is sent, so the speaker keeps the last level applied.
            if (highBean != null) {//当高优先级任务释放之后 恢复到低优先级的任务；
                LogUtil.d(TAG, "update Volume to " + highBean.volume+" tag="+highBean.tag);
                AudioServer.getInstance().setSpkVolume(highBean.volume);
            }
        }
    }
}
