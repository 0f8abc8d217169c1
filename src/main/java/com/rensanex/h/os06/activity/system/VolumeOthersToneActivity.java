/*
 * Settings screen for the "other tones" option, built on the base switch activity, which supplies
 * the list, the selection and the inherited mCurrentSelect. This subclass supplies the title and
 * passes the "othervolume" preference key to initBaseData. The selected row index is stored under
 * that key, and confirming row 0 also turns off system touch sound effects.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

public class VolumeOthersToneActivity extends SetSwitchBaseActivity {
    private static final String TAG = "VolumeOthersToneActivit";

    private AudioManager mAudioManager;
    private int sound;


    @Override
    protected String getTittleString() {
        return this.getResources().getString(R.string.swicth_other_tips);
    }


    @Override
    protected void initView() {
        super.initView();
        initBaseData("othervolume");
    }

    @Override
    protected void setItemDate(int position) {
        // Stores the row index as its decimal string, e.g. position 2 is saved as "2".
        SharedPreferencesTool.putString(
                "othervolume", position + "");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);

        // Row 0 only switches touch sounds off; this method never turns them back on for other
        // rows.
        if (mCurrentSelect == 0) {
            closeSystemTouchTone();
        }
        // Saves mCurrentSelect rather than the position argument, so the stored value is whatever
        // the base class left in mCurrentSelect.
        SharedPreferencesTool.putString(
                "othervolume", mCurrentSelect + "");
    }


    /**
     * 关闭系统触摸音效
     */
    private void closeSystemTouchTone() {
        try {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // getInt without a default throws SettingNotFoundException when the setting is absent;
            // the catch below only logs it, and nothing is changed.
            sound = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
            // Writes 0 and unloads the effect sounds only while effects are on (1), so a repeated
            // confirm does nothing more.
            if (sound == 1) {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
                mAudioManager.unloadSoundEffects();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


    }

}
