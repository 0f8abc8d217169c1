/*
 * Lets the user edit two stored settings, RELAYS_ADDRESS and RELAYS_DELAY, through four touch
 * buttons that step each value inside fixed bounds, then saves both when leaving through the
 * return button. initView wires the buttons and must run before initData, which reads the stored
 * values into the TextViews it found. Every button sends its events through touchClick, which
 * turns a quick tap into one step and a held press into repeated steps. The four buttons share the
 * press-timing state in currentTime and isLongPressed.
 */
package com.rensanex.h.os06.activity.system;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;

public class LightSetActivity extends BaseActivity{
    private TextView tvAddress;
    private TextView tvDelay;
    
    private int relaysAddress;
    private int relaysDelay;
    
    /**
     * Holds the time of ACTION_DOWN, then of the last hold-to-repeat switch or repeated step; it
     * is shared by all four buttons.
     */
    private long currentTime;
    /**
     * Minimum gap in milliseconds between two repeated steps while a press is held.
     */
    private final int ACTIVATE_VALUE=20;
    /**
     * A press held longer than this many milliseconds switches from single-step to repeat mode.
     */
    private final int LONG_PRESSED_TIME=1000;
    
    /**
     * The bounds are inclusive and are applied only by increase and decrease, not to the values
     * read in initData.
     */
    private final int MAX_ADDRESS=64;//最大地址
    private final int MIN_ADDRESS=8;//最小地址
    private final int MAX_DELAY=60;//最大延时
    private final int MIN_DELAY=1;//最小延时
    /**
     * Set once a press passes LONG_PRESSED_TIME; it decides whether ACTION_UP still adds a step,
     * and it is cleared on release or any other action.
     */
    private boolean isLongPressed=false;
    @Override
    protected void initView() {
        super.initView();
        tvAddress=findViewById(R.id.tv_relays_address);
        tvDelay=findViewById(R.id.tv_relays_delay);
        
        // Returning true consumes ACTION_DOWN, so Android keeps delivering the MOVE and UP events
        // of this press to the same listener.
        findViewById(R.id.address_increase).setOnTouchListener((View v, MotionEvent event) -> {
            touchClick(event,()->{//设置地址加
                relaysAddress=increase(relaysAddress,MAX_ADDRESS,tvAddress);
            });
            return true;
        });
        findViewById(R.id.address_decrease).setOnTouchListener((View v, MotionEvent event) -> {
            touchClick(event,()->{//设置地址减
                relaysAddress=decrease(relaysAddress,MIN_ADDRESS,tvAddress);
            });
            return true;
        });
        findViewById(R.id.delay_increase).setOnTouchListener((View v, MotionEvent event) -> {
            touchClick(event,()->{//设置延时加
                relaysDelay=increase(relaysDelay,MAX_DELAY,tvDelay);
            });
            return true;
        });
        findViewById(R.id.delay_decrease).setOnTouchListener((View v, MotionEvent event) -> {
            touchClick(event,()->{//设置延时减
                relaysDelay=decrease(relaysDelay,MIN_DELAY,tvDelay);
            });
            return true;
        });
        findViewById(R.id.btn_return).setOnClickListener((View v) -> {
            MediaBusiness.playKeySound(11);
            saveData();
        });
    }
    
    @Override
    protected void initData() {
        super.initData();
        // Integer.parseInt throws NumberFormatException if the stored text is not a decimal
        // integer.
        relaysAddress=Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("RELAYS_ADDRESS"));
        relaysDelay=Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("RELAYS_DELAY"));
        tvAddress.setText(String.valueOf(relaysAddress));
        tvDelay.setText(String.valueOf(relaysDelay));
    }
    
    /**
     * Steps are triggered only by events, not by a timer: a tap gives one step on ACTION_UP; a
     * hold passes 1000 ms on some ACTION_MOVE, and then every later ACTION_MOVE that comes more
     * than 20 ms after the previous step adds one more.
     */
    private void touchClick(MotionEvent event,OnTouchEventListener onTouchEventListener) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            currentTime = System.currentTimeMillis();
            MediaBusiness.playKeySound(14);
        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            // After the switch, currentTime is restarted, so the first repeated step needs another
            // 20 ms on top of the 1000 ms hold.
            if(isLongPressed){
                if(System.currentTimeMillis() - currentTime>ACTIVATE_VALUE){//按住20ms连加一次
                    onTouchEventListener.onLongPressedOnceActivate();
                    currentTime = System.currentTimeMillis();
                }
            }else{
                if(System.currentTimeMillis() - currentTime>LONG_PRESSED_TIME){
                    isLongPressed=true;
                    currentTime = System.currentTimeMillis();
                }
            }
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            // A released long press has already stepped while held, so only a short tap steps
            // here.
            if(!isLongPressed){
                onTouchEventListener.onLongPressedOnceActivate();
            }
            isLongPressed=false;
        }else{
            // Any other action, such as ACTION_CANCEL, ends the press without stepping.
            isLongPressed=false;
        }
    }
    /**
     * At the bound, the value and text stay unchanged; for example, an address of 64 with max 64
     * stays 64, while 63 becomes 64 and the text is updated.
     */
    private int increase(int value,int max,TextView textView) {
        if (value < max) {
            value++;
            textView.setText(String.valueOf(value));
        }
        return value;
    }
    private int decrease(int value, int min, TextView textView) {
        if (value > min) {
            value--;
            textView.setText(String.valueOf(value));
        }
        return value;
    }
    
    /**
     * Compares the edited values with the freshly read stored ones; if both match, it closes at
     * once without writing or showing a dialog.
     */
    private void saveData(){
        int readRelaysAddress=Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("RELAYS_ADDRESS"));
        int readRelaysDelay=Integer.parseInt(SettingBusiness.getInstance(this).readSettingItem("RELAYS_DELAY"));
        if(readRelaysAddress==relaysAddress&&readRelaysDelay==relaysDelay){
            finish();
        }else{
            // Both items are written together, even when only one of them changed.
            SettingBusiness.getInstance(this).setSettingItem("RELAYS_ADDRESS",String.valueOf(relaysAddress));
            SettingBusiness.getInstance(this).setSettingItem("RELAYS_DELAY",String.valueOf(relaysDelay));
            // The activity closes only when the success dialog's callback runs.
            showDialog(getResources().getString(R.string.set_success),2000,(int result)->{
                finish();
            });
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_set;
    }
    
    interface OnTouchEventListener{//触摸事件回调接口
        void onLongPressedOnceActivate();//单次激活
    }
}
