/*
 * Adjusts five audio values stored under AudioControl's MICADCSOUND, MICGAIN, MICNUMGAIN, SPKSOUND
 * and SPKDACSOUND keys, using up and down buttons. Each value is loaded from SharedPreferences
 * with a default, shown in its TextView, and written back after every press. onClick chooses the
 * bound for each button, and setUpVolume or setDownVolume steps the value by one.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;
import android.widget.TextView;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.media.AudioControl;

/**
 *
 * 爱音管理
 */
public class TestSoundActivity extends BaseActivity {


    private int mic_adc;
    private int mic_gain;
    private int mic_num;
    private int spk;
    private int spk_dac;
    private TextView tv_adc,tv_mic_gain,tv_mic_num,tv_spk,tv_spk_dac;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_sound;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_adc = findViewById(R.id.tv_adc);
        tv_mic_gain = findViewById(R.id.tv_mic_gain);
        tv_mic_num = findViewById(R.id.tv_mic_num);
        tv_spk = findViewById(R.id.tv_spk);
        tv_spk_dac = findViewById(R.id.tv_spk_dac);

        findViewById(R.id.iv_adc_up).setOnClickListener(this);
        findViewById(R.id.iv_adc_down).setOnClickListener(this);
        findViewById(R.id.iv_mic_gain_down).setOnClickListener(this);
        findViewById(R.id.iv_mic_gain_up).setOnClickListener(this);
        findViewById(R.id.iv_mic_numdown).setOnClickListener(this);
        findViewById(R.id.iv_mic_numup).setOnClickListener(this);
        findViewById(R.id.iv_spk_sub).setOnClickListener(this);
        findViewById(R.id.iv_spk_add).setOnClickListener(this);
        findViewById(R.id.iv_dac_down).setOnClickListener(this);
        findViewById(R.id.iv_dac_up).setOnClickListener(this);
        // Defaults used when a key was never saved are 165, 1, 1, 20 and 160, each inside the
        // bounds that onClick applies.
        mic_adc = SharedPreferencesTool.getInt(AudioControl.MICADCSOUND, 165);
        mic_gain = SharedPreferencesTool.getInt(AudioControl.MICGAIN, 1);
        mic_num = SharedPreferencesTool.getInt(AudioControl.MICNUMGAIN, 1);
        spk = SharedPreferencesTool.getInt(AudioControl.SPKSOUND, 20);
        spk_dac = SharedPreferencesTool.getInt(AudioControl.SPKDACSOUND, 160);
        tv_adc.setText(""+mic_adc);
        tv_mic_gain.setText(""+mic_gain);
        tv_mic_num.setText(""+mic_num);
        tv_spk.setText(""+spk);
        tv_spk_dac.setText(""+spk_dac);
    }

    /**
     * 点击事件
     * @param v 所点击的View
     */
    @Override
    public void onClick(View v){
        super.onClick(v);
        // Bounds per value: mic_adc 140 to 200, mic_gain and mic_num 1 to 10, spk 1 to 31, spk_dac
        // 150 to 180. The returned value must be stored back into the field, since the helpers
        // only receive a copy.
        switch(v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_adc_up:
                mic_adc = setUpVolume(mic_adc, 200, tv_adc,AudioControl.MICADCSOUND);
                break;
            case R.id.iv_adc_down:
                mic_adc = setDownVolume(mic_adc, 140, tv_adc,AudioControl.MICADCSOUND);
                break;
            case R.id.iv_mic_gain_down:
                mic_gain = setDownVolume(mic_gain, 1, tv_mic_gain, AudioControl.MICGAIN);
                break;
            case R.id.iv_mic_gain_up:
                mic_gain = setUpVolume(mic_gain, 10, tv_mic_gain, AudioControl.MICGAIN);
                break;
            case R.id.iv_mic_numdown:
                mic_num = setDownVolume(mic_num, 1, tv_mic_num, AudioControl.MICNUMGAIN);
                break;
            case R.id.iv_mic_numup:
                mic_num = setUpVolume(mic_num, 10, tv_mic_num, AudioControl.MICNUMGAIN);
                break;
            case R.id.iv_spk_add:
                spk = setUpVolume(spk, 31, tv_spk, AudioControl.SPKSOUND);
                break;
            case R.id.iv_spk_sub:
                spk = setDownVolume(spk, 1, tv_spk, AudioControl.SPKSOUND);
                break;
            case R.id.iv_dac_up:
                spk_dac = setUpVolume(spk_dac, 180, tv_spk_dac, AudioControl.SPKDACSOUND);
                break;
            case R.id.iv_dac_down:
                spk_dac = setDownVolume(spk_dac, 150, tv_spk_dac, AudioControl.SPKDACSOUND);
                break;
        }
    }

    /**
     * Lowers value by one only while it is above min, updating the TextView when it changes. The
     * value is saved either way, so pressing at the bound rewrites the same number. With a stored
     * 130 against min 140, nothing moves down, while the up button would step it to 131.
     */
    private int setDownVolume(int value, int min, TextView valueView, String prefKey) {
        if(value > min){
            value--;
            valueView.setText(""+value);
        }
        SharedPreferencesTool.putInt(prefKey, value);
        return value;
    }

    /**
     * Mirror of setDownVolume with an upper bound. With spk at 31, pressing add leaves 31 and
     * saves it again; at 30 it becomes 31 and the label changes.
     */
    private int setUpVolume(int value, int max, TextView valueView, String prefKey) {
        if(value < max){
            value++;
            valueView.setText(""+value);
        }
        SharedPreferencesTool.putInt(prefKey, value);
        return value;
    }
}
