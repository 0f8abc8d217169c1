/*
 * Routes speaker, microphone and power-amplifier calls to one of two backends chosen by
 * AudioServer.softwareAec. With software AEC it sets mixer levels through tinymix commands run by
 * SuperServer's shell and through the Android music stream. Otherwise it drives the FM1188 chip,
 * and the amplifier methods also switch the MCU power amplifier. The *SOUND and *GAIN strings are
 * SharedPreferences keys, and the int constants are their defaults.
 */
package com.rensanex.h.os06.business.media;

import android.content.Context;
import android.media.AudioManager;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.audio.IAudioControl;
import com.rensanex.general.fm1188.FM1188;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.mcu.audio_control.MCUAudioControl;
import com.rensanex.h.os06.business.mcu.audio_control.PowerAmplifierSwitch;

/**
 * 将各业务的音量调用抽象到该类，方便各模块管理
 */

public class AudioControl implements IAudioControl {
    private  static final String TAG="AudioControl";
    public static String SPKSOUND="SPKSOUND_v2";
    public static String MICADCSOUND="MICADCSOUND_v2";
    public static String MICNUMGAIN="MICNUMGAIN_v2";
    public static String SPKDACSOUND="SPKDACSOUND_v2";
    public static String MICGAIN="MICGAIN_v2";
    public static final int MIC_VOLUME_ADC =165;
    public static final int SPK_DAC_VOLUME =160;
    public static final int MIC_NUM_GAIN =1;
    public static final int MIC_GAIN=1;
    public static final int SPK_VOLUME=20;
    @Override
    public void setSpkVolume(int vol) {
        // Software AEC path: mixer control 14 gets the stored SPKSOUND level (default SPK_VOLUME,
        // 20) while vol goes to STREAM_MUSIC. Any exception is printed and swallowed, so a failure
        // after the tinymix step leaves the stream volume unchanged.
        if(AudioServer.softwareAec){
           try{
               int soundValue= SharedPreferencesTool.getInt(SPKSOUND,SPK_VOLUME);
               SuperServer.getInstance().shell(String.format("tinymix 14 %d",soundValue));
               AudioManager amanager=(AudioManager)MyApp.getAppContext(). getSystemService(Context.AUDIO_SERVICE);
               LogUtil.e(TAG,"媒体音量最大值:"+amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)+"设置音量:"+vol);
               amanager.setStreamVolume(AudioManager.STREAM_MUSIC,vol,AudioManager.FLAG_PLAY_SOUND);
           }catch (Exception e){
               e.printStackTrace();
           }
        }else{
            FM1188.getInstance().setSpkVol((short) vol);
        }
    }

    @Override
    public void setMicVolume(int vol) {
        // In this path vol is not used: control 17 gets MIC_GAIN, and control 9 gets the stored
        // MICADCSOUND level (default 165) on both of its values.
        if(AudioServer.softwareAec){
            try{
                int adcSound= SharedPreferencesTool.getInt(MICADCSOUND,MIC_VOLUME_ADC);
                SuperServer.getInstance().shell(String.format("tinymix 17 %d",MIC_GAIN));
                SuperServer.getInstance().shell(String.format("tinymix 9 %d %d",adcSound,adcSound));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            FM1188.getInstance().setMicVol((short) vol);
        }

    }

    @Override
    public void paEnable() {
        // Order matters: the amplifier is powered before the FM1188 speaker is unmuted, and
        // paDisable reverses this by muting first and then powering off. Both methods do nothing
        // under software AEC.
        if (!AudioServer.softwareAec) {
            MCUAudioControl.getInstance().powerAmplifier(PowerAmplifierSwitch.OPEN);
            FM1188.getInstance().setSpkMute(false);
        }
    }

    @Override
    public void paDisable() {
        if (!AudioServer.softwareAec) {
            FM1188.getInstance().setSpkMute(true);
            MCUAudioControl.getInstance().powerAmplifier(PowerAmplifierSwitch.CLOSE);
        }
    }
}
