/*
 * Lets the user copy this device's card data to another device chosen by number, and shows how
 * that transfer is going. initView reads the stored device type: when it is "WALLDOORSTATION" only
 * target type 2 is offered; otherwise type 1 is preselected and both types can be chosen. On
 * confirm, onClick checks the entered number, builds the target address with
 * GVS_Protocol.strToAddr and ConvertIP.change_IDToIP, and passes it to CardManager.copyCardMess.
 * CardManager then calls back connetting, sending, success or error, and each posts a what code
 * from 0 to 3 that handleUiEventMessage turns into status text.
 */
package com.rensanex.h.os06.activity.system;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.SendCardBack;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 拷贝卡数据
 */
public class CardCopyMessageActivity extends BaseActivity implements SendCardBack{
    private EditText mEt_num;
    /**
     * Target type: 1 builds a DEV_DOORSTATION address and 2 builds a DEV_PERIMETERGATE address. It
     * is set in initView and by the two option rows.
     */
    private int nCurrentSelect=2;
    private ImageView mCircle_one;
    private ImageView mCircle_two;
    private int selectType=0;//拷贝卡类型
    private TextView mTv_sending;
    /**
     * Created by sendingTimer and replaced on every sending callback; error cancels it.
     */
    private Timer mTimer;
    /**
     * Transfer state shared by the callbacks, the timer thread and onClick: -1 while sending, when
     * confirm is ignored; 1 after success; 0 otherwise.
     */
    private int sendState=0;

    @Override
    public void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        // The what codes come from the CardManager callbacks below: 0 is connecting, 1 is sending,
        // 2 is success, and 3 is failure, posted by error or by the timeout.
        switch (msg.what){
            case 0://请求连接
                mTv_sending.setVisibility(View.VISIBLE);
                mTv_sending.setText(getResources().getString(R.string.sending));
                break;
            case 1://发送中
                mTv_sending.setVisibility(View.VISIBLE);
                mTv_sending.setText(getResources().getString(R.string.sending));
                break;
            case 2://发送成功
                mTv_sending.setVisibility(View.VISIBLE);
                mTv_sending.setText(getResources().getString(R.string.send_success));
                break;
            case 3://发送失败
                mTv_sending.setVisibility(View.VISIBLE);
                mTv_sending.setText(getResources().getString(R.string.send_failed));
                break;
                default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_copy;
    }

    @Override
    protected void initView() {
        mTv_sending = findViewById(R.id.tv_sending);
        LinearLayout mLl_one = findViewById(R.id.ll_one);
        LinearLayout mLl_two = findViewById(R.id.ll_two);
        //线条布局设置点击事件，设置拷贝的卡类型
        mLl_one.setOnClickListener(this);
        mLl_two.setOnClickListener(this);
        mEt_num = findViewById(R.id.et_num);
        mCircle_one = findViewById(R.id.circle_one);
        mCircle_two = findViewById(R.id.circle_two);
        //通过SharedPreferences获取当前设备类型
        String deviceType = SharedPreferencesTool.getString("doortype",
                "WALLDOORSTATION");
        // Because the default is "WALLDOORSTATION", a device with nothing stored gets the
        // type-2-only layout.
        if (deviceType.equals("WALLDOORSTATION")){//围墙机模式
            nCurrentSelect=2;
            mLl_one.setVisibility(View.GONE);
        }else {
            nCurrentSelect=1;
        }
        //传入当前选择的拷贝卡类型
        updateSelectLayout(nCurrentSelect);
        //设置卡操作任务回调接口
        CardManager.setSendCardCallback(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.ll_one://设置拷贝卡类型为户内机
                nCurrentSelect=1;
                //更新拷贝的卡类型UI显示
                updateSelectLayout(1);
                break;
            case R.id.ll_two://设置拷贝卡类型为围墙机
                nCurrentSelect=2;
                updateSelectLayout(2);
                break;
            case R.id.ll_confirm://确定设置拷贝卡类型
                // sendState stays -1 from the sending callback until success, error or the
                // 2-second timeout changes it, so repeated presses cannot start overlapping
                // copies.
                if (sendState==-1){//判断是否正在发送中
                    return;
                }
                //获取要拷贝到的地址
                String targetNumber = mEt_num.getText().toString();
                // Empty input shows a dialog and stops here, before the text is parsed as an int
                // below.
                if (targetNumber.equals("")) {
                    showDialog(getResources().getString(R.string.room_no_null),2000);
                    return;
                }
                int num=Integer.parseInt(targetNumber);
                if (nCurrentSelect==2){//判断是否是拷贝围墙机卡
                    //获取本机的房号
                    String strNo=SharedPreferencesTool.getString("doorNumber","0");
                    // Comparing ""+num instead of the raw text drops leading zeros: input "03"
                    // becomes "3" before it is compared with the stored doorNumber.
                    if ((""+num).equals(strNo)){//判断输入的地址是否跟本机地址一样
                        showDialog(getResources().getString(R.string.local_no),2000);
                    }else {//判断输入的房号是否符合范围
                        // Accepts 1 to 32; "0" or "33" shows out_num_error.
                        if (num>0&&num<33) {
                            // The address text is the entered number followed by "-0", so input
                            // "5" gives "5-0".
                            byte[] strToAddr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE,
                                    targetNumber + "-0");
                            // The request type, the path and 8000 are passed with the address; the
                            // outcome arrives only through the callbacks.
                            CardManager.copyCardMess(Constants.FT_DATABASE_REQUEST, Constants.PATH,
                                    ConvertIP.change_IDToIP(strToAddr),8000);
                        }else {
                            showDialog(getResources().getString(R.string.out_num_error),2000);
                        }
                    }
                }else if (nCurrentSelect==1){//判断是否是拷贝户内机卡
                    // Type 1 accepts 1 to 16.
                    if (num>0&&num<17){
                        String strNo=SharedPreferencesTool.getString("doorNumber","0");
                        // Expects doorNumber to have at least three dash-separated parts; the
                        // third part is this device's own number.
                        String[] split = strNo.split("-");
                        if (Integer.parseInt(split[2])==num){
                            showDialog(getResources().getString(R.string.local_no),2000);
                            return;
                        }
                        // Keeps the first two parts of the local number and swaps in the input as
                        // the third: local "1-2-5" with input "7" gives "1-2-7", which becomes
                        // "1-2-7-0" below.
                        String s = split[0] + "-"+split[1]+"-" + targetNumber;
                        byte[] strToAddr = GVS_Protocol.strToAddr(
                                GVS_Protocol.DEV_DOORSTATION,
                                s +"-0");
                        CardManager.copyCardMess(Constants.FT_DATABASE_REQUEST, Constants.PATH,
                                ConvertIP.change_IDToIP(strToAddr),8000);
                    } else {
                        showDialog(getResources().getString(R.string.num_error),2000);
                    }
                }

                break;
        }
    }

    /**
     * 更新拷贝的卡类型UI显示
     */
    private void updateSelectLayout(int select){
        // Any value other than 1 or 2 leaves both circles as they are.
        if (select==1){
            mCircle_one.setVisibility(View.VISIBLE);
            mCircle_two.setVisibility(View.INVISIBLE);
        }else if (select==2){
            mCircle_one.setVisibility(View.INVISIBLE);
            mCircle_two.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void connetting() {//正在连接中
        handler.sendEmptyMessage(0);
    }

    @Override
    public void sending() {//正在发送数据
        sendingTimer();
    }

    /**
     * 发送超时定时
     */
    private void sendingTimer() {
        // Marks the state as sending before the timer is scheduled, so both the timeout task and
        // onClick see it.
        sendState=-1;
        handler.sendEmptyMessage(1);
        // Cancels any earlier timer so that only the timeout from the latest sending callback can
        // fire.
        if (mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        mTimer=new Timer();
        //创建一个定时器开启一个任务
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread after 2000 ms. If success or error has already moved
                // sendState off -1 nothing happens; otherwise the state resets to 0 and failure is
                // posted.
                if (sendState==-1){
                    sendState=0;
                    handler.sendEmptyMessage(3);
                }
            }
        },2000);
    }

    @Override
    public void success() {//拷贝卡信息成功
        // Setting 1 here is what stops a pending timeout from reporting failure, because this path
        // does not cancel the timer.
        sendState=1;//发送完成状态
        handler.sendEmptyMessage(2);
    }

    @Override
    public void error() {//拷贝卡信息失败
        // Cancelling the timer stops a second failure message from following this one.
        if (mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        sendState=0;
        handler.sendEmptyMessage(3);
    }
}
