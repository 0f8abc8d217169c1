/*
 * Plays one raw resource at a time through a MediaPlayer, and a priority check decides whether a
 * new request may replace the current one. play, stop, the delayed start task and both MediaPlayer
 * callbacks all change state and player under playLock. Each successful play takes a PAControl
 * lock named after the channel, and every path back to idle releases it: stop, completion and
 * error. That keeps the amplifier held exactly while the channel is in STA_PLAYING.
 */
package com.rensanex.general.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import com.rensanex.general.toolutil.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MediaChanel implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
    private final String TAG = MediaChanel.class.getSimpleName();

    private final int STA_IDEL = 0;
    private final int STA_PLAYING = 1;

    private String chanelName;

    /**
     * Priority of the current or last request; it is only compared while playing.
     */
    private int priority = 0;
    private int resId;
    private int state = STA_IDEL;
    private boolean isLoop = false;
    private MediaPlayer player = null;
    /**
     * Guards player, state and the request fields across callers, the start Timer thread and the
     * MediaPlayer callbacks.
     */
    private Object playLock = null;

    public MediaChanel(String chanelName) {
        playLock = new Object();
        this.chanelName = chanelName;
    }

    public int getState() {
        return state;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public String getChanelName() {
        return chanelName;
    }

    public void setChanelName(String chanelName) {
        this.chanelName = chanelName;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    private MediaPlayer getMediaPlayer(Context context){
        int version= Build.VERSION.SDK_INT;
        MediaPlayer mp = new MediaPlayer();
        if(version < 19)
            return mp;

        // Attach a SubtitleController to the player via reflection
        java.lang.Class mediaTimeProviderClass;
        java.lang.Class subtitleControllerClass;
        java.lang.Class anchorClass;
        java.lang.Class listenerClass;
        java.lang.reflect.Constructor subtitleControllerClassC;

        try {
            mediaTimeProviderClass = java.lang.Class.forName(
                    "android.media.MediaTimeProvider");
            subtitleControllerClass = java.lang.Class.forName(
                    "android.media.SubtitleController");
            anchorClass = java.lang.Class.forName(
                    "android.media.SubtitleController$Anchor");
            listenerClass = java.lang.Class.forName(
                    "android.media.SubtitleController$Listener");

            subtitleControllerClassC = subtitleControllerClass.getConstructor(
                    new Class[]{Context.class, mediaTimeProviderClass, listenerClass});

            Object subtitleController = subtitleControllerClassC.newInstance(context, null, null);

            java.lang.reflect.Field fhHandler = subtitleControllerClass.getDeclaredField("mHandler");

            fhHandler.setAccessible(true);
            try{
                fhHandler.set(subtitleController,new Handler());
            }
            catch (IllegalAccessException e)
                { return mp; }
            finally {
                fhHandler.setAccessible(false);
            }
            mp.getClass().getMethod("setSubtitleAnchor", new Class[]{
                    subtitleControllerClass, anchorClass}).invoke(mp, subtitleController, null);

        } catch (Exception e) {
            LogUtil.d(TAG,"getMediaPlayer crash ,exception = " + e);
        }

        return mp;
    }

    public boolean play(Context context,int resId,boolean looping,int priority) {
        synchronized (playLock) {
            // Replacement rule while playing: a looping request needs a strictly higher priority,
            // while a one-shot request needs an equal or higher one. Example: with current
            // priority 2, a looping request at 2 is refused but a one-shot at 2 replaces it.
            if(state == STA_PLAYING) {
                if(looping == true) {
                    if(priority <= this.priority) {
                        LogUtil.w(TAG, "playing higher priority audio...-->" + chanelName);
                        return false;
                    }else {
                        // The old player is released but state stays STA_PLAYING and the PA lock
                        // is kept; requestLock below then does nothing for a name already held.
                        if(player != null) {
                            if (player.isPlaying())
                                player.stop();
                            player.release();
                            player = null;
                        }
                    }
                }else {
                    if (priority < this.priority){
                        LogUtil.w(TAG, "playing higher priority audio...-->" + chanelName);
                        return false;
                    }else {

                        if(player != null) {
                            if (player.isPlaying())
                                player.stop();
                            player.release();
                            player = null;
                        }
                    }
                }
            }
            // These fields are updated before creation, so even a failed create leaves resId set
            // to the new id, which MediaPlay.stop matches on.
            this.priority = priority;
            this.resId = resId;
            this.isLoop = looping;
            // MediaPlayer.create returns a prepared player, or null on failure.
            player = MediaPlayer.create(context,resId);

            if(player != null) {
                player.setLooping(looping);
                // Both listeners are this object, so end of playback and errors go to onCompletion
                // and onError.
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                // When PAControl is closed, requestLock opens it and playback starts 20 ms later
                // on a Timer thread. The task re-takes playLock and re-checks player, so a stop
                // within those 20 ms leaves nothing to start.
                if (PAControl.getState() == PAControl.PA_CLOSE) {
                    PAControl.requestLock(chanelName);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (playLock) {
                                if(player != null)
                                    player.start();
                            }
                        }
                    }, 20);
                    LogUtil.d(TAG, "open pa first, media play delay start!-->" + chanelName);
                } else {
                    PAControl.requestLock(chanelName);
                    player.start();
                    LogUtil.d(TAG, "media play start!-->" + chanelName);
                }
                // Set even while the start is still pending, so a stop before the timer fires
                // still releases the PA lock.
                state = STA_PLAYING;
                return true;
            }else {
                // This only acts if a previous playback was replaced above: its lock is released
                // and state returns to idle. Otherwise it does nothing, and false is returned
                // either way.
                stop();
                LogUtil.e(TAG, "media creat erro!-->" + chanelName);
            }
        }
        return false;
    }

    public void stop() {
        synchronized (playLock) {
            if(state == STA_PLAYING) {
                LogUtil.d(TAG,"media play stop!-->" + chanelName);
                // The lock release and state change happen before the player is torn down, all
                // under playLock.
                PAControl.releaseLock(chanelName);
                state = STA_IDEL;
                if(player != null) {
                    if (player.isPlaying())
                        player.stop();
                    player.release();
                    player = null;
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        synchronized (playLock) {
            if (player != null) {
                player.release();
                player = null;
            }
            PAControl.releaseLock(chanelName);
            state = STA_IDEL;
            LogUtil.d(TAG,"media play done!-->" + chanelName);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (playLock) {
            if (player != null) {
                player.release();
                player = null;
            }
            PAControl.releaseLock(chanelName);
            state = STA_IDEL;
            LogUtil.d(TAG,"media play erro!-->" + chanelName);
            return true;
        }
    }
}
