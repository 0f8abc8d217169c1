/*
 * Central place for the device's sounds. Short cues (keys, card result, door-open speech) are
 * preloaded and played through SondPoolPlay, while the ringtone, alarms and fee notices go through
 * MediaPlay. Before playing, each method asks VolumeControl for a tagged volume with a priority,
 * so the highest-priority active sound sets the speaker level; stop methods release that tag.
 * Levels come from HardwareSetConfig entries chosen by user settings, and the optional cues play
 * only when the "othervolume" or "opendoorvolume" preference is "1".
 */
package com.rensanex.h.os06.business.media;

import android.content.Context;
import android.media.AudioManager;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.audio.MediaPlay;
import com.rensanex.general.audio.SondPoolPlay;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.toolutil.LanguageClass;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;

/**
 * 统一管理所有的铃声
 */

public class MediaBusiness {
    private static final String TAG = MediaBusiness.class.getSimpleName();
    /**
     * 按键音上码
     */
    private static final int[] keySoundList=new int[]{
            R.raw.key1_1,
            R.raw.key2_1,
            R.raw.key3_1,
            R.raw.key4_1,
            R.raw.key5_1,
            R.raw.key6_1,
            R.raw.key7_1,
            R.raw.key8_1,
            R.raw.key9_1,
            R.raw.key10_1,
            R.raw.key11_1,
            R.raw.key12_1,
            R.raw.key13_1,
            R.raw.key14_1,
            R.raw.key15_1,
            R.raw.key16_1
    };

    /**
     * 预加载所有的音频文件
     */
    public static void mediaBusinessPreInit(){
        // Loads every entry of both lists into SondPoolPlay ahead of use. ringList is declared
        // further down, but static initializers have all run before this method can be called, so
        // it is already filled.
        for (int i = 0; i <keySoundList.length ; i++) {
            SondPoolPlay.getInstance().load(keySoundList[i],0);
        }
        for (int i = 0; i <ringList.length ; i++) {
            SondPoolPlay.getInstance().load(ringList[i],0);
        }
    }

    /**
     * 通话音量 $CallVolume
     * @return
     */
    public static int getCallVolume() {
        // The "callvolume" setting selects a HardwareSetConfig entry: 0 gives CallVolume1, 1 gives
        // CallVolume2, 2 gives CallVolume3, and any other number falls back to CallVolume2. A
        // non-numeric setting makes Integer.valueOf throw NumberFormatException.
        int volume = Integer.valueOf(MyApp.getSettingBusiness().readSettingItem("callvolume"));
        switch (volume) {
            case 0:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume1");
            case 1:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume2");
            case 2:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume3");
            default:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume2");
        }
    }

    /**
     * 回铃音量 $RingVolume
     *
     * @return
     */
    public static int getRingVolume() {
        // "ringback" values 0 to 3 map to RingVolume0 to RingVolume3, and any other value maps to
        // RingVolume2; for example, setting "3" returns the RingVolume3 config value. A result of
        // 0 or less makes playRingtone skip playback.
        int volume = Integer.valueOf(MyApp.getSettingBusiness().readSettingItem("ringback"));
        switch (volume) {
            case 0:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume0");
            case 1:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume1");
            case 2:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume2");
            case 3:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume3");
            default:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume2");
        }
    }

    /**
     * 铃声列表，开门语音按语言放在固定的位置
     */
    private static int[] ringList =new int[]{
        //注意该数组的位置开头的不能调，并且开门语音部分不要调整因为有指定在前面这部分的语言
            R.raw.accept,
            R.raw.deny,
            R.raw.key4,
            R.raw.ringtone,
            R.raw.door_open_ch,
            R.raw.door_open_en,
            R.raw.door_open_it,
            R.raw.door_open_sp,
            R.raw.door_open_fr,
            R.raw.door_open_ge,
            R.raw.fee_notify_ch,
            R.raw.fee_notify_en
    };

    /**
     * 播放开门语音
     */
    public static void playDoorOpen() {
        // Only logs whether music is playing; nothing below depends on it.
        LogUtil.d("UNLOCK_TAG","playDoorOpen musicActive:"+((AudioManager) MyApp.mContext.getSystemService(Context.AUDIO_SERVICE)).isMusicActive());
            // Plays only when "opendoorvolume" is "1", which is also the default when the key is
            // absent. The speech uses the RingVolume1 level at notify priority 1.
            if (SharedPreferencesTool.getString("opendoorvolume", "1").equals("1")) {
                int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume1");
                VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Notify Volume",vol, 1));
                // The language code picks a ringList index: _ZH 4, _EN 5, _IT 6, _ES 7, _FR 8, _DE
                // 9. _AR and any other code get the English clip at 5. Reordering ringList changes
                // which clip each language hears.
                switch (LanguageClass.getLanguage( MyApp.mContext)){
                    case "_ZH":
                            SondPoolPlay.getInstance().playResId(ringList[4]);
                        break;
                    case "_EN":
                            SondPoolPlay.getInstance().playResId( ringList[5]);
                        break;
                    case "_IT":
                            SondPoolPlay.getInstance().playResId( ringList[6]);
                        break;
                    case "_ES":
                            SondPoolPlay.getInstance().playResId( ringList[7]);
                        break;
                    case "_FR":
                            SondPoolPlay.getInstance().playResId( ringList[8]);
                        break;
                    case "_DE":
                            SondPoolPlay.getInstance().playResId( ringList[9]);
                        break;
                    case "_AR":
                            SondPoolPlay.getInstance().playResId( ringList[5]);
                        break;
                    default:
                            SondPoolPlay.getInstance().playResId( ringList[5]);
                        break;
                }
            }
    }

    /**
     * 播放按键音
     */
    public static void playKeySound(int value ){
        LogUtil.d(TAG,"keyValue:"+value);
        // Values outside 0..15 are only logged, which keeps the keySoundList index in bounds for
        // its 16 entries.
        if(value>=0&&value<16){
            if (SharedPreferencesTool.getString("othervolume", "1").equals("1")){
                int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "Key_Spk_Vol_2");
                VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Notify Volume", vol, 1));
                SondPoolPlay.getInstance().playResId( keySoundList[value]);
            }
        }
    }
    /**
     * 播放按键音音量由设置界面控制
     *
     * @param value
     */
    public static void playKeySound2(int value) {
        LogUtil.d(TAG, "keyValue:" + value);
        // Unlike playKeySound, value indexes ringList, so 0..11 are valid; for example, 3 plays
        // R.raw.ringtone through the sound pool at the Key_Spk_Vol_2 level.
        if (value >= 0 && value < ringList.length) {
            if (SharedPreferencesTool.getString("othervolume", "1").equals("1")) {
                int vol = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "Key_Spk_Vol_2");
                VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Notify Volume", vol, 1));
                SondPoolPlay.getInstance().playResId(ringList[value]);
            }
        }
    }

    /**
     * 费用通知提示音
     *
     * @param type
     */
    public static void playFeeNotify(int type) {
        // The notify volume is requested before the "othervolume" check, so it is registered even
        // when the notice itself is not played.
        int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume2");
        VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Notify Volume",vol, 1));
        if (SharedPreferencesTool.getString("othervolume", "1").equals("1")) {
            // Only _ZH gets the Chinese clips, and every other language gets English. type 1 plays
            // the notify clip; any other type plays the overdue clip.
            if (LanguageClass.getLanguage( MyApp.mContext).equals("_ZH")) {
                if (type == 1) {
                    MediaPlay.getInstance().play(MyApp.mContext, R.raw.fee_notify_ch, false, 2, 0);
                } else {
                    MediaPlay.getInstance().play(MyApp.mContext, R.raw.fee_overdue_ch, false, 2, 0);
                }
            } else {
                if (type == 1) {
                    MediaPlay.getInstance().play(MyApp.mContext, R.raw.fee_notify_en, false, 2, 0);
                } else {
                    MediaPlay.getInstance().play(MyApp.mContext, R.raw.fee_overdue_en, false, 2, 0);
                }
            }

        }
    }

    /**
     * 刷卡开门
     *
     * @param isSuccess
     */
    public static void doorOpenCard(boolean isSuccess) {
        // Success plays ringList[0] (accept) and failure ringList[1] (deny), both at the
        // RingVolume1 level with notify priority.
        if (SharedPreferencesTool.getString("othervolume", "1").equals("1")){
        int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume1");
        VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Notify Volume",vol, 1));
            if (isSuccess)
                SondPoolPlay.getInstance().playResId( ringList[0]);
            else
                SondPoolPlay.getInstance().playResId( ringList[1]);
        }
    }

    public static void playTestRing(int ringid){
        int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "RingVolume1");
        // Priority 2 lets a test ring override notify cues, but it yields to ringtone, call and
        // alarm volumes.
        VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("TestRing Volume",vol, 2));
        SondPoolPlay.getInstance().playResId(ringid);
    }

    public static void stopPlayTestRing(int ringid){
        // The tag is released first, so the speaker drops back to the next-highest request before
        // playback is stopped.
        VolumeControl.getInstance().releaseVolume("TestRing Volume");
        SondPoolPlay.getInstance().stopPlayResId(ringid);
    }

    /**
     *播放铃声
     */
    public static void playRingtone() {
        int ringVolume = getRingVolume();
        // When the ringback config value is 0 or less, no volume is requested and nothing plays.
        if(ringVolume>0){
            VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Ringtone Volume",ringVolume, 3));
            MediaPlay.getInstance().play(MyApp.getAppContext(), R.raw.ringtone , true, 2, 1);
        }

    }

    public static void stopRingtone() {
        // Repeats the same check so this release pairs with the request made in playRingtone.
        if(getRingVolume()>0) {
            MediaPlay.getInstance().stop(R.raw.ringtone);
            VolumeControl.getInstance().releaseVolume("Ringtone Volume");
        }
    }

    /**
     * 异常取机告警
     */
    public static void playDetachAlarm() {
        // Alarms use priority 5, the highest used here, so they override call and ringtone volumes
        // while they sound.
        int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "HighestVolume");
        VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("DetachAlarm Volume",vol, 5));
        MediaPlay.getInstance().play(MyApp.mContext, R.raw.alarm, true,1,1);
    }

    public static void stopDetachAlarm() {
        VolumeControl.getInstance().releaseVolume("DetachAlarm Volume");
        MediaPlay.getInstance().stop(R.raw.alarm);
        // After the alarm stops and its volume is released, control passes to
        // DoorStateBusiness.continueAlarm.
        DoorStateBusiness.getInstance().continueAlarm();
    }

    /**
     * Stops playback by id only and releases no volume tag, so any volume requested for that sound
     * stays registered.
     */
    public static void stopPlayRingtone(int id) {
        MediaPlay.getInstance().stop(id);
    }

    /**
     * 开关门告警
     */
    public static void playDoorOpenAlarm() {
        int vol= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "HighestVolume");
        VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("DoorOpenAlarm Volume",vol, 5));
        MediaPlay.getInstance().play(MyApp.getAppContext(), R.raw.doorstate, true,1,1);
    }

    public static void stopDoorOpenAlarm() {
        VolumeControl.getInstance().releaseVolume("DoorOpenAlarm Volume");
        MediaPlay.getInstance().stop(R.raw.doorstate);
        // Mirrors stopDetachAlarm: release the tag, stop the clip, then call
        // SecurityAlarmBusiness.continueAlarm.
        SecurityAlarmBusiness.getInstance().continueAlarm();
    }

    /**
     * 开始通话
     */
    public static void startCalling(){
        // Call volume uses priority 4, above the ringtone's 3, so a call started during ringing
        // sets the level until stopCall releases it.
        VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Call Volume",getCallVolume(), 4));
        if(AudioServer.softwareAec){
            // With software AEC the microphone is also set, to a fixed 240; stopCall does not undo
            // this.
            AudioServer.getInstance().setMicVolume(240);
        }
    }

    /**
     * 结束通话
     */
    public static void stopCall(){
        VolumeControl.getInstance().releaseVolume("Call Volume");
    }

    /**
     * 广告音量 $BannerVolume
     *
     * @return
     */
    public static int getBannerVolume() {
        // "bannervolume" 0 returns -1, meaning no banner volume. 1 and 2 map to BannerVolume1 and
        // BannerVolume2, and other values map to BannerVolume1.
        int volume = Integer.valueOf(MyApp.getSettingBusiness().readSettingItem("bannervolume"));
        switch (volume) {
            case 0:
                return -1;
            case 1:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "BannerVolume1");
            case 2:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "BannerVolume2");
            default:
                return HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "BannerVolume1");

        }
    }

    /**
     * 播放广告音频
     */
    public static void playBannerAudio() {
        int vol = getBannerVolume();
        // -1 is the muted value from getBannerVolume. This method only requests the volume; it
        // does not start the audio.
        if (vol != -1) {
            VolumeControl.getInstance().requestVolume(new VolumeControl.VolumeBean("Banner Volume",vol, 2));
        }
    }

    /**
     * 停止广告音频
     */
    public static void stopPlayBannerAudio() {
        // Releasing an absent tag, as after a muted banner, returns false and leaves the speaker
        // level untouched.
        VolumeControl.getInstance().releaseVolume("Banner Volume");
    }

}
