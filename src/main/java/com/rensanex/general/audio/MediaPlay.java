/*
 * Routes play requests by flag to one of two independent MediaChanel instances, so a superposition
 * sound can play over a normal one. Stops whichever channel holds a given resource id.
 */
package com.rensanex.general.audio;

import android.content.Context;

import com.rensanex.general.toolutil.LogUtil;

public class MediaPlay {

    private static final String TAG = MediaPlay.class.getSimpleName();

    public static final int MEDIA_PLAY_FLAG_NORMAL = 0;
    public static final int MEDIA_PLAY_FLAG_SUPERPOSITION = 1;

    private static MediaPlay mediaPlay = null;
    private MediaChanel normalChanel = null;
    private MediaChanel superpositionChanl = null;

	public MediaPlay() {
		normalChanel = new MediaChanel("normalChanel1");
        superpositionChanl = new MediaChanel("superpositionChanl");
	}



    public static MediaPlay getInstance(){
        if(mediaPlay == null){
            synchronized (MediaPlay.class){
                mediaPlay = new MediaPlay();
            }
        }
        return mediaPlay;
    }

    /**
     * Unknown flags are logged and return false without touching either channel.
     */
    public boolean play(Context context,int resId,boolean looping,int priority,int flag) {
        if(flag == MEDIA_PLAY_FLAG_NORMAL) {
            return normalChanel.play(context, resId, looping, priority);
        }else if(flag == MEDIA_PLAY_FLAG_SUPERPOSITION){
            return superpositionChanl.play(context, resId, looping, priority);
        }else {
            LogUtil.e(TAG,"Media play flag unknow!");
        }
        return false;
    }
    /**
     * The normal channel is checked first, so if both hold the same resId only it is stopped. A
     * channel's resId stays set after playback ends, so a match can hit an idle channel; there
     * stop does nothing but true is still returned.
     */
    public boolean stop(int resId) {
        if(normalChanel.getResId() == resId) {
            normalChanel.stop();
            return true;
        }else if(superpositionChanl.getResId() == resId) {
            superpositionChanl.stop();
            return true;
        }else return false;
    }
}
