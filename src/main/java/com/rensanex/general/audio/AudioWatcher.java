/*
 * Observer hook that holds an audio format string and receives each new AudioFrameData through
 * update, whose body here is empty.
 */
package com.rensanex.general.audio;

/*
 * 观察者模式的时间点
 * 当收到新的Frame数据
 */
public class AudioWatcher {
    private String audioFormat;

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * 收到新的Frame数据
     * @param newAudioFrameData
     */
    public void update(AudioFrameData newAudioFrameData){

    }
}
