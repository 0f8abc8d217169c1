/*
 * Builds and updates an intercom call screen. It turns the DEST address of the launching
 * TalkBackEvent into a caption naming the called guard post, app or room, then keeps that caption,
 * a countdown label and pop-up dialogs in step with TalkBackPresenter callbacks. initData parses
 * the intent and only then registers this activity as the presenter's view; after that the show*
 * callbacks redraw the screen as call events arrive. A hang-up state machine in state, guarded by
 * lock, is shared by the hang-up button and the non-empty callbacks: once it reaches
 * STA_WAITDESTROY those callbacks return at once and the activity stack is closed. Between onStart
 * and onStop the activity is subscribed to EventBus, and door-state and security alarms are
 * suspended.
 */
package com.rensanex.h.os06.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.general.toolutil.LanguageClass;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;
import com.rensanex.h.os06.viewutils.CustomDialog;
import com.rensanex.h.os06.viewutils.RoomAddZero;
import com.rensanex.www.systemservera.SystemConfigHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.litepal.LitePal;

public class CallingActivity extends BaseActivity implements ITalkbackView{

    /**
     * Log tag passed to every LogUtil call in this activity.
     */
    private final String TAG = CallingActivity.class.getSimpleName();
    /**
     * Presenter singleton, assigned at the end of initData together with setTalkbackView(this);
     * onClick and the hang-up and countdown callbacks call into it, so they rely on initData
     * having run.
     */
    private TalkBackPresenter talkBackPresenter = null;
    private TextView mTv_calling_aim;
    private ImageView mHandupButton;
    private ImageView iv_cloud_call;
    private TextView tv_lefttime;
    /**
     * Monitor for state: onClick and every non-empty show* callback hold it while they read or
     * change state, so a button press and a presenter event cannot interleave their checks.
     */
    private Object lock = new Object();
    /**
     * Value of the "doortype" setting. "OUTDOORSTATION" switches captions to the room-only form
     * and enables the resident-name lookup in initData.
     */
    private String devType;
    /**
     * Raw DEST address of the launching event, stored as read, before an empty value is replaced
     * by "".
     */
    private String mCallNumberIn;

    /**
     * Hang-up states. The first press moves STA_NORMAL to STA_HANDUP. A second press, or a final
     * hang-up event in showHandupPage, moves to STA_WAITDESTROY, which the non-empty show*
     * callbacks treat as "ignore".
     */
    private final int STA_NORMAL = 0;//正常模式
    private final int STA_HANDUP = 1;//按下了挂机按钮
    private final int STA_WAITDESTROY = 2;//接收到挂机事件，并退出了activity,视为将被释放状态

    /**
     * Caption suffix for the callee. It defaults to the R.string.user text. On an outdoor station
     * it is replaced by the userName of the matching NameBean row, padded with one space on each
     * side.
     */
    private String userName;
    /**
     * Language code from LanguageClass. Only "_ZH" and "_IT" select special caption layouts; every
     * other code uses the default layout.
     */
    private String mLanguage;
    /**
     * Starts in STA_NORMAL. Only onClick and showHandupPage change it.
     */
    private int state = STA_NORMAL;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * Looks up the caption, hang-up button, cloud icon and countdown views. Clicks on the hang-up
     * button are routed to this activity's onClick. The cloud icon starts invisible, and no code
     * in this activity ever makes it visible again.
     */
    @Override
    protected void initView() {
        super.initView();

        mTv_calling_aim = findViewById(R.id.tv_callinfo);
        mHandupButton = findViewById(R.id.btn_handup);
        iv_cloud_call = findViewById(R.id.iv_cloud_call);
        tv_lefttime = findViewById(R.id.tv_lefttime);
        mHandupButton.setOnClickListener(this);
        iv_cloud_call.setVisibility(View.INVISIBLE);
        // mLanguage is read only here, so every caption uses the language in force when the view
        // was built.
        mLanguage = LanguageClass.getLanguage(MyApp.mContext);
    }

    /**
     * Reads the call described by the intent and writes the first caption. Any exception while
     * parsing is caught by the single catch below: a missing extra, an address without ':' or a
     * JSON error all leave the caption as the layout set it. The presenter binding after the try
     * still runs in every case.
     */
    @Override
    protected void initData() {
        // Read before the try, so devType is set before the caption code compares it.
        devType = SystemConfigHelper.getInstance(this).readSettingItem("doortype");
        //获取页面的属性
        TalkBackEvent talkBackEvent = getIntent().getParcelableExtra(Constants.CALLROOMNUM);
        // Stays "" if DEST is empty. An empty string splits into a single field, which sends it
        // down the room branch below.
        String callNumber = "";
        try {
            talkBackEvent.getMessage();
            callNumber = talkBackEvent.getMessage().getString("DEST");//呼叫的地址
            mCallNumberIn = callNumber;
            LogUtil.i(TAG, "呼叫的房号:" + callNumber);
            if (StringUtil.isEmpty(callNumber)) {
                callNumber = "";
            }
            // Default callee name. Below, it is replaced only for outdoor stations whose address
            // matches a NameBean row.
            userName = getResources().getString(R.string.user);

            if(devType.equals("OUTDOORSTATION")){
                String[] address = callNumber.split(":");//地址总规则格式  模块类型: 楼栋号-单元号-楼层号-房间号
                // Example: DEST "IS:1-02-3-4" gives two parts, and the second part splits into
                // four fields. Building "1" is padded to "01", and unit "02" is kept. The third
                // field "3" is left-padded to four digits as "0003", giving the lookup key
                // "0102-0003". Addresses of any other shape skip the lookup and keep the default
                // name.
                if(address.length == 2){
                    String[] addressSub = address[1].split("-");
                    if(addressSub.length == 4){
                        String tbbNo = addressSub[0];
                        if(tbbNo.length() < 2){
                            tbbNo = "0" + tbbNo;
                        }
                        String unitnumber = addressSub[1];
                        String roomNumber = addressSub[2];
                        // Pads fields of one to three characters to four digits. Fields of four or
                        // more characters are used unchanged.
                        if(roomNumber.length() == 1){
                            roomNumber= "000" + roomNumber ;
                        }else if (roomNumber.length() == 2) {
                            roomNumber= "00" + roomNumber ;
                        }else if (roomNumber.length() == 3) {
                            roomNumber= "0" + roomNumber ;
                        }
                        String realAddress = tbbNo + unitnumber + "-" + roomNumber;
                        // Parameterised LitePal query. Only the first matching row is used; if no
                        // row matches, userName keeps its default.
                        String sql = "select *from NameBean where apartMentNo = ?";
                        Cursor cursor = LitePal.findBySQL(sql, realAddress);
                        if (cursor.moveToNext()) {
                            userName = (cursor.getString(cursor.getColumnIndex("userName")));
                            userName = " " + userName + " ";
                        }
                    }
                }
            }

            //获取呼叫类型 呼叫OR正在呼叫
            String type = getIntent().getStringExtra("TYPE");

            // The module prefix before ':' picks the caption. GUARD and GUARDUNIT name the
            // management centre, APP names a phone, and any other prefix is read as a room
            // address. The TYPE extra "CallOut" selects the "call …" wording; any other value
            // selects "calling with … calling". A missing TYPE throws on equals and is caught
            // below.
            String[] picSourAddr = callNumber.split(":");
            //区分呼叫模块 是物业 分机 出户门 APP
            if (picSourAddr[0].equals("GUARD") || picSourAddr[0].equals("GUARDUNIT")) {
                if (type.equals("CallOut")) {
                    mTv_calling_aim.setText(getResources().getString(R.string.calling_managers));
                } else {
                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + getResources().getString(R.string.managers) + getResources().getString(R.string.calling));
                }
            } else if (picSourAddr[0].equals("APP")) {
                iv_cloud_call.setVisibility(View.INVISIBLE);
                // For APP calls the room comes from ROOMNUMBER, not DEST. A null value becomes "",
                // which splits into one field and falls through to the generic APP caption.
                String roomNumber = talkBackEvent.getMessage().getString("ROOMNUMBER");//呼叫房间号
                if (roomNumber != null) {
                    roomNumber = RoomAddZero.addZero(roomNumber);
                } else roomNumber = "";
                String[] roomNumSplit = roomNumber.split("-");

                if (roomNumSplit.length >= 3) {
                    if(devType.equals("OUTDOORSTATION")){
                        if (type.equals("CallOut")) {
                            // The outdoor-station form shows only the third field. In the CallOut
                            // case it appends the R.string.user text, not userName.
                            mTv_calling_aim.setText(getResources().getString(R.string.call) + getResources().getString(R.string.room) + roomNumSplit[2] + getResources().getString(R.string.user));
                        } else {
                            mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + getResources().getString(R.string.room) + roomNumSplit[2] + userName + getResources().getString(R.string.calling));
                        }
                    }else {
                        // A villa address is detected when hexStr2Bytes gives a zero first byte
                        // for both the first and second fields, as for the address 000-000-0102.
                        // In that case only the third field is shown, after the villa and room
                        // labels.
                        if (ChangNumUtils.hexStr2Bytes(roomNumSplit[0])[0] == 0x00 && ChangNumUtils.hexStr2Bytes(roomNumSplit[1])[0] == 0x00) {
                            String text1 = "\n" + getResources().getString(R.string.villa) + " " + getResources().getString(R.string.room);
                            mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumSplit[2] + userName + getResources().getString(R.string.calling));
                        } else {
                            String text1;
                            // 这里已经是显示的 栋-单元-楼层
                            if (mLanguage.equals("_ZH")) {
                                // Example: fields "01", "02", "0304". With _ZH the caption text is
                                // [room]0102, a newline, [unit], a space, then 0304 and userName.
                                String strDo = getResources().getString(R.string.room);
                                String strDong = roomNumSplit[0];
                                String strDanyuan = roomNumSplit[1];
                                String strDanyuan2 = getResources().getString(R.string.unit);
                                String space = " ";
                                text1 = strDo+strDong+strDanyuan+"\n"+strDanyuan2+space;
                                mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumSplit[2] + userName + getResources().getString(R.string.calling));
                            } else {
                                // For the same fields, other languages put the third field first:
                                // [room]0304, a newline, [unit], a space, then 0102 and userName.
                                text1 = getResources().getString(R.string.room) + roomNumSplit[2] + "\n" + getResources().getString(R.string.unit) + " ";
                                mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumSplit[0] + roomNumSplit[1] + userName + getResources().getString(R.string.calling));
                            }
                        }
                    }
                } else {
                    // Fewer than three dash fields give only the generic "calling with APP
                    // calling" caption.
                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + "APP" + getResources().getString(R.string.calling));
                }
            } else {
                // Room branch. It needs a part after ':'. Without one, the index error is caught
                // by the catch below and no caption is set.
                picSourAddr[1] = RoomAddZero.addZero(picSourAddr[1]);
                String[] roomNumber = picSourAddr[1].split("-");
                if(devType.equals("OUTDOORSTATION")){
                    if (type.equals("CallOut")) {
                        if(mLanguage.equals("_IT")){
                            // Italian outdoor CallOut places the literal "utente " before the room
                            // number and leaves out userName.
                            mTv_calling_aim.setText(getResources().getString(R.string.call) + getResources().getString(R.string.room) + "utente " + roomNumber[2]);
                        }else
                            mTv_calling_aim.setText(getResources().getString(R.string.call) + getResources().getString(R.string.room) + roomNumber[2] + userName);
                    } else {
                        mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + getResources().getString(R.string.room) + roomNumber[2] + userName + getResources().getString(R.string.calling));
                    }
                }else{
                    String text1;
                    // Same villa test as in the APP branch, applied to the DEST fields after
                    // addZero.
                    if (ChangNumUtils.hexStr2Bytes(roomNumber[0])[0] == 0x00 && ChangNumUtils.hexStr2Bytes(roomNumber[1])[0] == 0x00) {
                        //ADDR 000-000-0102
                        text1 = "\n" + getResources().getString(R.string.villa) + " " + getResources().getString(R.string.room);
                        if (type.equals("CallOut")) {
                            if(mLanguage.equals("_IT")){
                                // Italian CallOut for a villa leaves out the villa and room labels
                                // and shows only the third field.
                                mTv_calling_aim.setText(getResources().getString(R.string.call) + " " + roomNumber[2] + userName);
                            }else
                            mTv_calling_aim.setText(getResources().getString(R.string.call) + text1 + roomNumber[2] + userName);
                        } else {
                            mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[2] + userName + getResources().getString(R.string.calling));
                        }
                    } else {
                        // 这里已经是显示的 栋-单元-楼层
                        if (mLanguage.equals("_ZH")) {
                            // Uses the same _ZH layout as the APP branch, with the "call" prefix
                            // for CallOut.
                            String strDo = getResources().getString(R.string.room);
                            String strDong = roomNumber[0];
                            String strDanyuan = roomNumber[1];
                            String strDanyuan2 = getResources().getString(R.string.unit);
                            String space = " ";
                            text1 = strDo+strDong+strDanyuan+"\n"+strDanyuan2+space;
                            if (type.equals("CallOut")) {
                                mTv_calling_aim.setText(getResources().getString(R.string.call) + text1 + roomNumber[2] + userName);
                            } else {
                                mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[2] + userName + getResources().getString(R.string.calling));
                            }
                        } else {
                            // In the default layout the third field comes first, and the first two
                            // fields are joined after the unit label.
                            text1 = getResources().getString(R.string.room) + roomNumber[2] + "\n" + getResources().getString(R.string.unit) + " ";
                            if (type.equals("CallOut")) {
                                if(mLanguage.equals("_IT")){
                                    // Italian form: fields 0 and 1 joined, then " - " and field 2;
                                    // for example "0102 - 0304" followed by userName.
                                    mTv_calling_aim.setText(getResources().getString(R.string.call) + " " + roomNumber[0] + "" + roomNumber[1] + " - " + roomNumber[2] + userName);
                                }else
                                    mTv_calling_aim.setText(getResources().getString(R.string.call) + text1 + roomNumber[0] + roomNumber[1] + userName);
                            } else {
                                if(mLanguage.equals("_IT")){
                                    // The Italian branch uses the R.string.call prefix here as
                                    // well, so its incoming caption matches its CallOut caption.
                                    mTv_calling_aim.setText(getResources().getString(R.string.call) + " " + roomNumber[0] + "" + roomNumber[1] + " - " + roomNumber[2] + userName);
                                }else
                                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[0] + roomNumber[1] + userName + getResources().getString(R.string.calling));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Outside the try, so the activity becomes the presenter's view even when caption parsing
        // failed.
        talkBackPresenter = TalkBackPresenter.getInstance();
        talkBackPresenter.setTalkbackView(this);
    }


    /**
     * Resets MyActivityManager's left time to 30 and sets its timer switch to false. It then
     * subscribes to EventBus and suspends both alarm businesses; onStop reverses the last two
     * steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MyActivityManager.setLeftTime(30);
        MyActivityManager.setTimmerSwich(false);
        EventBus.getDefault().register(this);
        //暂停报警
        DoorStateBusiness.getInstance().suspendAlarm();
        SecurityAlarmBusiness.getInstance().suspendAlarm();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The isRegistered check makes unregistering conditional, so onStop works even if register did
     * not happen. Each restoreAlarm here pairs with a suspendAlarm in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        //恢复报警
        DoorStateBusiness.getInstance().restoreAlarm();
        SecurityAlarmBusiness.getInstance().restoreAlarm();
    }

    /**
     * First press: the state becomes STA_HANDUP and handUp is sent once. Second press: handUp is
     * sent again, every activity is finished, and the state becomes STA_WAITDESTROY. Later presses
     * repeat those last steps. If showHandupPage has already set STA_WAITDESTROY, a press closes
     * the stack at once instead of waiting for the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_handup) {
            synchronized (lock) {
                switch (state) {
                    case STA_NORMAL://没有挂机
                        state = STA_HANDUP;
                        talkBackPresenter.handUp();//执行挂机动作
                        break;

                    case STA_HANDUP:
                    case STA_WAITDESTROY:
                        talkBackPresenter.handUp();//执行挂机动作
                        MyActivityManager.finishAll();
                        state = STA_WAITDESTROY;
                        break;
                }
            }
        }
    }

    @Override
    public void showCallTurnPage(String talkBackModuleType, TalkBackEvent event) {
    }

    /**
     * 显示呼叫页面
     */
    @Override
    public void showCallOutPage(String moduleType, TalkBackEvent event) {
        // Returns at once after a final hang-up. Otherwise it redraws the caption in the "call …"
        // form from DEST.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }

            try {
                String address = event.getMessage().getString("DEST");//呼叫的地址

                String[] picSourAddr = address.split(":");
                // There is no APP case here. An APP address with two parts takes the room branch.
                // A non-guard DEST without ':' leaves the caption unchanged.
                if (picSourAddr[0].equals("GUARD") || picSourAddr[0].equals("GUARDUNIT")) {
                    mTv_calling_aim.setText(getResources().getString(R.string.calling_managers));
                } else if (picSourAddr.length >= 2) {
                    picSourAddr[1] = RoomAddZero.addZero(picSourAddr[1]);
                    String[] roomNumber = picSourAddr[1].split("-");
                    if(devType.equals("OUTDOORSTATION")){
                        if(mLanguage.equals("_IT")){
                            // Italian outdoor form: literal "utente " before the room number, with
                            // no userName.
                            mTv_calling_aim.setText(getResources().getString(R.string.call) + getResources().getString(R.string.room)+ "utente " + roomNumber[2]);
                        }else
                        mTv_calling_aim.setText(getResources().getString(R.string.call) + getResources().getString(R.string.room) + roomNumber[2] + userName);
                    }else{
                        String text1;
                        // Villa test on the hexStr2Bytes first bytes, as in initData.
                        if (ChangNumUtils.hexStr2Bytes(roomNumber[0])[0] == 0x00 && ChangNumUtils.hexStr2Bytes(roomNumber[1])[0] == 0x00) {
                            text1 = "\n" + getResources().getString(R.string.villa) + " " + getResources().getString(R.string.room);
                            mTv_calling_aim.setText(getResources().getString(R.string.call) + text1 + roomNumber[2]+userName);
                        } else {
                            // 这里已经是显示的 栋-单元-楼层
                            if(mLanguage.equals("_ZH")){
                                String strDo = getResources().getString(R.string.room);
                                String strDong = roomNumber[0];
                                String strDanyuan = roomNumber[1];
                                String strDanyuan2 = getResources().getString(R.string.unit);
                                String space = " ";
                                text1 = strDo+strDong+strDanyuan+"\n"+strDanyuan2+space;
                                mTv_calling_aim.setText(getResources().getString(R.string.call) + text1 + roomNumber[2]+userName);
                            }else{
                                text1 = getResources().getString(R.string.room) + roomNumber[2] + "\n" + getResources().getString(R.string.unit) + " ";
                                mTv_calling_aim.setText(getResources().getString(R.string.call) + text1 + roomNumber[0] + roomNumber[1] + userName);
                            }

                        }
                    }

                }
                // A Cloud_TalkBack event only hides the cloud icon; it never shows it.
                if (moduleType.equals("Cloud_TalkBack")) {
                    iv_cloud_call.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示对讲页面
     */
    @Override
    public void showTalkPage(String moduleType, TalkBackEvent event) {
        // Redraws the caption in the "calling with … calling" form. An address without ':' leaves
        // the caption unchanged.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }

            try {
                String address = event.getMessage().getString("DEST");//呼叫的地址
                String[] picSourAddr = address.split(":");
                if (picSourAddr.length < 2) {
                } else {
                    if (picSourAddr[0].equals("GUARD") || picSourAddr[0].equals("GUARDUNIT")) {
                        mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + getResources().getString(R.string.managers) + getResources().getString(R.string.calling));
                    } else if (picSourAddr[0].equals("APP")) {
                        iv_cloud_call.setVisibility(View.INVISIBLE);
                        // APP calls again take the room from ROOMNUMBER. A null value falls back
                        // to the generic APP caption below.
                        address = event.getMessage().getString("ROOMNUMBER");//呼叫房间号
                        if (address != null) {
                            address = RoomAddZero.addZero(address);
                        } else address = "";
                        String[] roomNumber = address.split("-");
                        if (roomNumber.length >= 3) {
                            if(devType.equals("OUTDOORSTATION")){
                                // The outdoor form uses the R.string.user text, not userName.
                                mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + getResources().getString(R.string.room) + roomNumber[2] + getResources().getString(R.string.user) + getResources().getString(R.string.calling));
                            }else {
                                String text1;
                                // In this method the villa test compares the fields as text after
                                // addZero: the first must be exactly "00" and the second exactly
                                // "0". It does not use the hexStr2Bytes byte test found in
                                // initData and showCallOutPage.
                                if (roomNumber[0].equals("00") && roomNumber[1].equals("0")) {
                                    text1 = "\n" + getResources().getString(R.string.villa) + " " + getResources().getString(R.string.room);
                                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[2] + userName + getResources().getString(R.string.calling));
                                } else {

                                    if (mLanguage.equals("_ZH")) {
                                        String strDo = getResources().getString(R.string.room);
                                        String strDong = roomNumber[0];
                                        String strDanyuan = roomNumber[1];
                                        String strDanyuan2 = getResources().getString(R.string.unit);
                                        String space = " ";
                                        text1 = strDo+strDong+strDanyuan+"\n"+strDanyuan2+space;
                                        mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[2] + userName + getResources().getString(R.string.calling));
                                    } else {
                                        text1 = getResources().getString(R.string.room) + roomNumber[2] + "\n" + getResources().getString(R.string.unit) + " ";
                                            mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[0] + roomNumber[1] + userName + getResources().getString(R.string.calling));
                                    }
                                }
                            }
                        } else {
                            mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + "APP" + getResources().getString(R.string.calling));
                        }
                    } else {
                        // Room branch for any prefix other than guard or APP.
                        picSourAddr[1] = RoomAddZero.addZero(picSourAddr[1]);
                        String[] roomNumber = picSourAddr[1].split("-");
                        if(devType.equals("OUTDOORSTATION")){
                            mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + getResources().getString(R.string.room) + roomNumber[2] + userName + getResources().getString(R.string.calling));
                        }else {
                            String text1;
                            // Same text-based villa test as the APP branch above.
                            if (roomNumber[0].equals("00") && roomNumber[1].equals("0")) {
                                text1 = "\n" + getResources().getString(R.string.villa) + " " + getResources().getString(R.string.room);
                                mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[2] + userName + getResources().getString(R.string.calling));
                            } else {
                                // 这里已经是显示的 栋-单元-楼层
                                if (mLanguage.equals("_ZH")) {
                                    String strDo = getResources().getString(R.string.room);
                                    String strDong = roomNumber[0];
                                    String strDanyuan = roomNumber[1];
                                    String strDanyuan2 = getResources().getString(R.string.unit);
                                    String space = " ";
                                    text1 = strDo+strDong+strDanyuan+"\n"+strDanyuan2+space;
                                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[2] + userName + getResources().getString(R.string.calling));
                                }else if (mLanguage.equals("_IT")) {
                                    // Italian form: calling_with, ": ", then for example "0102 -
                                    // 0304", userName and calling.
                                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + ": " + roomNumber[0] + "" + roomNumber[1] + " - " + roomNumber[2] + userName + getResources().getString(R.string.calling));
                                } else {
                                    text1 = getResources().getString(R.string.room) + roomNumber[2] + "\n" + getResources().getString(R.string.unit) + " ";
                                    mTv_calling_aim.setText(getResources().getString(R.string.calling_with) + text1 + roomNumber[0] + roomNumber[1] + userName + getResources().getString(R.string.calling));
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示振铃页面
     */
    @Override
    public void showRingPage(String moduleType, TalkBackEvent event) {
    }

    /**
     * 显示开锁页面
     */
    @Override
    public void showUnlockPage(String moduleType, TalkBackEvent event) {
        // Shows the door-open dialog for 2 seconds before any parsing. After that it builds an
        // UnlockInfoBean with isOpen 1 and passes it to UnlockBusiness when the DEST prefix is
        // known.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }

            try {
                String sourAddr = event.getMessage().getString("DEST");//开锁的地址
                String lockNo = event.getMessage().getString("LOCK_NUM");//锁编号
                showDialog(getResources().getString(R.string.door_open), true, 2 * 1000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int position) {

                    }
                });
                LogUtil.d(TAG, "开锁" + sourAddr);
                String[] picSourAddr = sourAddr.split(":");
                // A DEST without ':', or with a prefix other than IS, GUARD, GUARDUNIT or APP,
                // shows the dialog but sends no unlock.
                if (picSourAddr.length >= 2) {
                    UnlockInfoBean infoDto = new UnlockInfoBean();
                    infoDto.setIsOpen((byte) 1);
                    if (picSourAddr[0].equals("IS")) {
                        infoDto.setSourceAddr(sourAddr);
                        infoDto.setRoomNumber(picSourAddr[1]);
                        // LOCK_NUM must parse as a decimal integer. The byte cast keeps only the
                        // low 8 bits, so "300" becomes 44.
                        infoDto.setLockNo((byte) Integer.parseInt(lockNo));
                        infoDto.setType((byte) 0x84);
                        UnlockBusiness.getInstance().unlock((byte) 0x84, infoDto);
                    } else if (picSourAddr[0].equals("GUARD") || picSourAddr[0].equals("GUARDUNIT")) {
                        infoDto.setSourceAddr(sourAddr);
                        infoDto.setRoomNumber(picSourAddr[1]);
                        infoDto.setLockNo((byte) Integer.parseInt(lockNo));
                        infoDto.setType((byte) 0x84);
                        UnlockBusiness.getInstance().unlock((byte) 0x84, infoDto);
                    } else if (picSourAddr[0].equals("APP")) {
                        String roomNumber = event.getMessage().getString("ROOMNUMBER");//呼叫房间号
                        infoDto.setSourceAddr(sourAddr);
                        // APP unlocks take the room from ROOMNUMBER with "-1" appended, so
                        // "01-02-0304" becomes "01-02-0304-1", and are sent with type 0x8A instead
                        // of 0x84.
                        infoDto.setRoomNumber(roomNumber + "-1");
                        infoDto.setLockNo((byte) Integer.parseInt(lockNo));
                        infoDto.setType((byte) 0x8A);
                        UnlockBusiness.getInstance().unlock((byte) 0x8A, infoDto);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 响应handup消息
     */
    @Override
    public void showHandupPage(String moduleType, TalkBackEvent event) {
        // Handles a hang-up event from either module and decides whether the call screen closes.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }

            try {
                String handupType = event.getMessage().getString("TYPE");//挂机类型
                LogUtil.d(TAG, moduleType + "-->" + handupType);
                if (moduleType.equals("Cloud_TalkBack")) {
                    iv_cloud_call.setVisibility(View.INVISIBLE);
                }
                // While either module reports a nonzero status, the hang-up is skipped and the
                // page stays open, so the state does not change.
                if (talkBackPresenter.getTalkBackModuleStat("Cloud_TalkBack") != 0 || talkBackPresenter.getTalkBackModuleStat("Local_TalkBack") != 0) {
                    LogUtil.d(TAG, "跳过");
                    return;
                }
                // Shared by all closing dialogs: when the dialog is dismissed, every activity is
                // finished.
                CustomDialog.DialogDismissCallback dialogDismissCallback = new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int position) {
                        MyActivityManager.finishAll();
                    }
                };
                // No Answer, Disconnected, No User, Busy and any unknown type set STA_WAITDESTROY
                // before showing a 2000 ms dialog, so events arriving during the dialog are
                // ignored. Turn, Transfer and Interrupt change nothing and show nothing.
                if (handupType.equals("HandUp No Answer")) {
                    state = STA_WAITDESTROY;//调整状态为将被释放
                    showDialog(getResources().getString(R.string.no_repet), 2000, dialogDismissCallback);
                } else if (handupType.equals("HandUp Turn") || handupType.equals("HandUp Transfer") ||
                        handupType.equals("HandUp Interrupt")) {
                } else if (handupType.equals("HandUp Disconnected")) {
                    state = STA_WAITDESTROY;//调整状态为将被释放
                    showDialog(getResources().getString(R.string.handup_disconnect), 2000, dialogDismissCallback);
                } else if (handupType.equals("HandUp No User")) {
                    state = STA_WAITDESTROY;//调整状态为将被释放
                    LogUtil.d(TAG, "handup_no_user");
                    showDialog(getResources().getString(R.string.handup_no_user), 2000, dialogDismissCallback);
                } else if (handupType.equals("HandUp Busy")) {
                    state = STA_WAITDESTROY;//调整状态为将被释放
                    showDialog(getResources().getString(R.string.handup_busy), 2000, dialogDismissCallback);
                } else {
                        // Fallback for any other TYPE text: it shows the generic hanging-up
                        // message and then closes like the named cases.
                        state = STA_WAITDESTROY;//调整状态为将被释放
                        //正在挂机
                        showDialog(getResources().getString(R.string.hand_uping), 2000, dialogDismissCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示监听页面
     */
    @Override
    public void showMonitorPage(String moduleType, TalkBackEvent event) {
    }

    /**
     * 呼叫转移
     */
    @Override
    public void showCallTransferPage(String moduleType, TalkBackEvent event) {
        // Shows a 2000 ms notice for a call transfer, with a separate message when TRANSFER starts
        // with GUARD or GUARDUNIT. The dismiss callback is empty and the state is unchanged, so
        // the page stays open.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }
            try {
                String transferAddr = event.getMessage().getString("TRANSFER");//转移的地址
                String[] addrSplit = transferAddr.split(":");
                //转移给物业
                if (addrSplit[0].equals("GUARD") || addrSplit[0].equals("GUARDUNIT")) {
                    showDialog(getResources().getString(R.string.call_transfer_to_guard), true, 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int position) {

                        }
                    });
                } else {
                    showDialog(getResources().getString(R.string.call_transfer), true, 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int position) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 呼叫剩余时间
     */
    @Override
    public void showCountDown(String moduleType, TalkBackEvent event) {
        // Example: a Local_TalkBack event with COUNT 12 always shows "12". An event from another
        // module shows its COUNT only while the Local_TalkBack status is 0, so the local countdown
        // takes priority.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }
            try {
                int time = event.getMessage().getInt("COUNT");//剩余时间
                if (moduleType.equals("Local_TalkBack")) {
                    tv_lefttime.setText(String.valueOf(time));
                } else if (0 == talkBackPresenter.getTalkBackModuleStat("Local_TalkBack")) {
                    tv_lefttime.setText(String.valueOf(time));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 响应暂停消息
     */
    @Override
    public void showSuspendPage(String moduleType, TalkBackEvent event) {
        // Replaces the caption with the wait-for-guard text. The module and the event content are
        // not read.
        synchronized (lock) {
            if (state == STA_WAITDESTROY) {
                return;
            }

            mTv_calling_aim.setText(getResources().getString(R.string.wait_for_guard));
        }
    }

}
