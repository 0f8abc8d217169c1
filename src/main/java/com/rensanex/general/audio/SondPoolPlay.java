/*
 * Keeps one SoundPool, limited to two simultaneous streams on the system audio stream, and a list
 * recording how each sound was loaded. Each load overload loads the sound and appends an entry;
 * playResId looks the entry up by resource id, plays it and stores the stream id so stopPlayResId
 * can stop it. play holds a PAControl lock under this class's tag, and a one-second timer releases
 * it once five ticks pass without another play. Every method, and the timer task, synchronizes on
 * the class object.
 */
package com.rensanex.general.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rensanex.h.os06.MyApp;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SondPoolPlay {
	private final String TAG = SondPoolPlay.class.getSimpleName();
	
	private final int MAX_STREAMS = 2;
	/**
	 * Idle ticks of the one-second timer before the lock is released.
	 */
	private final int DELAY_COUNT_MAX = 5;
	private SoundPool soundPool = null;
	private Context mContext = null;
	private List<SondPoolBean> sondList = null;
	private static SondPoolPlay sondPoolPlay = null;
	private Timer timer = null;
	/**
	 * Ticks since the last play; reset by play and advanced by the timer task.
	 */
	private int count = 0;
	
	public  static SondPoolPlay getInstance(){
		synchronized (SondPoolPlay.class) {
			if(sondPoolPlay==null){
				sondPoolPlay = new SondPoolPlay();
			}
		}
		return sondPoolPlay;
	}
	
	public SondPoolPlay(){
		mContext = MyApp.getAppContext();
		sondList = new ArrayList<SondPoolBean>();
		soundPool = new SoundPool(MAX_STREAMS,AudioManager.STREAM_SYSTEM, 0); 
	}
	
	/**
	 * Returns the SoundPool sound id, which is also the key unload matches entries by.
	 */
	public int load(int resId,int priority){
		synchronized (SondPoolPlay.class) {
			int soundId = soundPool.load(mContext, resId, priority);
			SondPoolBean mSondPoolBean = new SondPoolBean();
			mSondPoolBean.setType(0);
			mSondPoolBean.setResId(resId);
			mSondPoolBean.setPority(priority);
			mSondPoolBean.setSondId(soundId);
			sondList.add(mSondPoolBean);
			return soundId;
		}
	}
	public int load(String path,int priority){
		synchronized (SondPoolPlay.class) {
			int soundId = soundPool.load(path, priority);
			SondPoolBean mSondPoolBean = new SondPoolBean();
			mSondPoolBean.setType(1);
			mSondPoolBean.setPath(path);
			mSondPoolBean.setPority(priority);
			mSondPoolBean.setSondId(soundId);
			sondList.add(mSondPoolBean);
			return soundId;
		}
	}
	public int load(AssetFileDescriptor afd,int priority){
		synchronized (SondPoolPlay.class) {
			int soundId = soundPool.load(afd, priority);
			SondPoolBean mSondPoolBean = new SondPoolBean();
			mSondPoolBean.setType(2);
			mSondPoolBean.setAfd(afd);
			mSondPoolBean.setPority(priority);
			mSondPoolBean.setSondId(soundId);
			sondList.add(mSondPoolBean);
			return soundId;
		}
	}
	public int load(FileDescriptor fd,long offset,long length,int priority){
		synchronized (SondPoolPlay.class) {
			int soundId = soundPool.load(fd, offset, length, priority);
			SondPoolBean mSondPoolBean = new SondPoolBean();
			mSondPoolBean.setType(3);
			mSondPoolBean.setFd(fd);
			mSondPoolBean.setFdOffet(offset);
			mSondPoolBean.setFdLength(length);
			mSondPoolBean.setPority(priority);
			mSondPoolBean.setSondId(soundId);
			sondList.add(mSondPoolBean);
			return soundId;
		}
	}
	
	public int unload(int soundId){
		synchronized (SondPoolPlay.class) {
			soundPool.unload(soundId);
			// Iterates backwards so removing an entry does not skip the next one; every entry with
			// this id is removed, and the result is 0 regardless.
			for(int i = sondList.size() - 1; i >= 0; i--){
				if(sondList.get(i).getSondId()==soundId){
					sondList.remove(i);
				}
			}
			return 0;
		}
	}
	public int getSoundId(int resId){
		synchronized (SondPoolPlay.class) {
			// Only type 0 entries match; the first match wins, and -1 means none.
			for(SondPoolBean mSondPoolBean:sondList){
				if(mSondPoolBean.getType()==0
						&&mSondPoolBean.getResId()==resId){
					return mSondPoolBean.getSondId();
				}
			}
			return -1;
		}
	}
	public int getStreamId(int resId){
		synchronized (SondPoolPlay.class) {
			for(SondPoolBean mSondPoolBean:sondList){
				if(mSondPoolBean.getType()==0
						&&mSondPoolBean.getResId()==resId){
					return mSondPoolBean.getStreamId();
				}
			}
			return -1;
		}
	}
	public boolean setStreamId(int resId,int streamId){
		synchronized (SondPoolPlay.class) {
			for(SondPoolBean mSondPoolBean:sondList){
				if(mSondPoolBean.getType()==0
						&&mSondPoolBean.getResId()==resId){
					mSondPoolBean.setStreamId(streamId);
					return true;
				}
			}
			return false;
		}
	}
	public void playResId(int resId){
		synchronized (SondPoolPlay.class) {
			int soundId = getSoundId(resId);
			if(soundId!=-1){
				int streamId = play(soundId);
				setStreamId(resId, streamId);
			}
		}
	}
	public void stopPlayResId(int resId){
		synchronized (SondPoolPlay.class) {
			int streamId = getStreamId(resId);
			// An entry never played still holds stream id 0, which passes this check and is handed
			// to stop.
			if(streamId!=-1){
				soundPool.stop(streamId);
			}
		}
	}
	
	public int play(int soundId){
		synchronized (SondPoolPlay.class) {
			PAControl.requestLock(TAG);
			// Full volume on both channels, priority 0, no loop, normal rate.
			int streamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
			// 每次播放后重新计时，空闲若干秒后释放锁
			if(timer==null){
				count = 0;
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						synchronized (SondPoolPlay.class) {
							count ++;
							// Since the first tick runs at once, the lock is released on the fifth
							// tick, about four to five seconds after the last play.
							if(count >= DELAY_COUNT_MAX){
								PAControl.releaseLock(TAG);
								timer.cancel();
								timer = null;
							}
						}
					}
				};
				timer.schedule(timerTask, 0, 1000);
			}else {
				// A running timer is kept and its idle count restarted instead.
				count = 0;
			}
			return streamId;
		}
	}

}
