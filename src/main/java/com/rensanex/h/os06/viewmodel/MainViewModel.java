/*
 * Backs the main screen: it keeps the resident name list, pages it by a configured row count,
 * publishes the clock once a second and the network state, and turns a list selection into an
 * outgoing call. Lists are loaded from LitePal on a worker thread and published through LiveData
 * with postValue, so results can arrive from any thread. Calls go through the shared
 * TalkBackPresenter and a navigation event carrying an Intent plus CallingActivity.class. Errors
 * reach the user through the base class's dialog event.
 */
package com.rensanex.h.os06.viewmodel;

import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.rensanex.general.network.INetworkCallBack;
import com.rensanex.general.network.NetworkManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.CallingActivity;
import com.rensanex.h.os06.activity.ITalkbackView;
import com.rensanex.h.os06.business.cloud.talkback.CloudTalkBackBusiness;
import com.rensanex.h.os06.business.gvs_talkback.TalkBackBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.h.os06.model.NameItem;
import com.rensanex.h.os06.model.TimeData;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;
import com.rensanex.h.os06.presenter.TimeSettingPresenter;
import com.rensanex.h.os06.time.ITimeSyncCallBack;
import com.rensanex.h.os06.time.TimeSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class MainViewModel extends BaseViewModel implements INetworkCallBack, ITalkbackView {

    private static final String TAG = "MainViewModel";
    private MutableLiveData<List<NameItem>> mNameLiveData;
    private MutableLiveData<TimeData> mTimeLiveData;
    private MutableLiveData<Integer> mNetStateLiveData;
    private MutableLiveData<Integer> mTotalPageData;
    private TalkBackPresenter talkBackPresenter = null;

    /**
     * The loader thread replaces this as a whole list rather than modifying it, and volatile lets
     * other threads see the new reference.
     */
    private volatile List<NameItem> nameItemList = new ArrayList<>();//名称列表

    /**
     * After initNameList finishes, this is the same list instance as nameItemList, not a copy.
     */
    private volatile List<NameItem> oldNameItems = new ArrayList<>();//旧名称列表

    Thread initThread;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean isStart;
    /**
     * Holds the last state from networkChangeDeal and seeds the net state LiveData if that is
     * created later.
     */
    private int saveNetSate = 0;//当前网络状态
    /**
     * Rows per page; the constructor overwrites it from the NAMELIST_DISPLAY_LINE setting.
     */
    private int pageLine = 6;//默认分页显示6行

    public MainViewModel() {
        initInterface();
        //获取名称本地数据
        nameItemList = new ArrayList<>();
        // Settings are read as strings, so a non-numeric value makes parseInt throw
        // NumberFormatException and construction fails.
        int mode = Integer.parseInt(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("NAMELIST_CHOOSE_MODE"));
        pageLine = Integer.parseInt(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("NAMELIST_DISPLAY_LINE"));
        //1：分页显示 ;0：不分页显示
        if (mode == 0) {
            // nameItemList is still empty here, so this only publishes an empty list, and in paged
            // mode a page count of 0; initNameList supplies the real data.
            getNameList();
        } else {
            getNamePage(0, pageLine);
        }
    }

    /**
     * 获取网络状态
     */
    public MutableLiveData<Integer> getNetStateLiveData() {
        if (mNetStateLiveData == null) {
            mNetStateLiveData = new MutableLiveData<>();
            // setValue seeds the value synchronously, so the first observer sees saveNetSate at
            // once.
            mNetStateLiveData.setValue(saveNetSate);
        }
        return mNetStateLiveData;
    }

    /**
     * 获取时间
     */
    public MutableLiveData<TimeData> getTimeLiveData() {
        if (mTimeLiveData == null) {
            mTimeLiveData = new MutableLiveData<>();
            // Placeholder time and date, shown until the timer's first tick one second after
            // startTimer.
            mTimeLiveData.setValue(new TimeData("00:00", "2021/11/20"));
        }
        return mTimeLiveData;
    }

    /**
     * 获取名称列表数据
     */
    public MutableLiveData<List<NameItem>> getNameLiveData() {
        if (mNameLiveData == null) {
            mNameLiveData = new MutableLiveData<>();
            // Observers receive null until the first list is posted.
            mNameLiveData.setValue(null);
        }
        return mNameLiveData;
    }

    /**
     * 获取分页总页数
     */
    public MutableLiveData<Integer> getTotalPageData() {
        if (mTotalPageData == null) {
            mTotalPageData = new MutableLiveData<>();
            // With postValue the 0 is delivered later on the main thread, so getValue does not
            // return it right away.
            mTotalPageData.postValue(0);
        }
        return mTotalPageData;
    }

    /**
     * 获取旧列表数据
     */
    public List<NameItem> getOldNameLiveData() {
        return oldNameItems;
    }

    /**
     * 监听网络状态变化通知信息
     *
     * @param netWorkName 网络类型名称
     * @param netState    网络状态，只接受0、1、2；1时同步系统时间
     */
    @Override
    public void networkChangeDeal(String netWorkName, String state, int netState) {
        // Only 0, 1 and 2 are accepted; any other value throws IllegalStateException before the
        // state is saved or published. Only state 1 starts a time sync, and its callback hands the
        // returned time string to a new TimeSettingPresenter to set the system clock.
        switch (netState) {
            case 0:
                break;
            case 1:
                TimeSync.getInstance().sync(true, new ITimeSyncCallBack() {
                    @Override
                    public void onTimeSyncCallBack(boolean syncIsSuccess, String timeData) {
                        TimeSettingPresenter timeSettingPresenter = new TimeSettingPresenter();
                        timeSettingPresenter.setSystemTime(timeData);
                    }
                });
                break;
            case 2:

                break;
            default:
                throw new IllegalStateException("Unexpected value: " + netState);
        }
        saveNetSate = netState;
        // postValue lets this run from whatever thread delivers the network callback.
        getNetStateLiveData().postValue(netState);
    }

    /**
     * 设置分页显示行数
     */
    public void setPageLine(int pageLine) {
        // The list is not repaged here; only later getNamePage calls that pass pageLine, such as
        // initNameList's refresh, use the new value.
        this.pageLine = pageLine;
    }

    /**
     * 初始化TalkBack接口
     */
    public void initInterface() {
        // Registers both talkback modules on the shared presenter instance by their class simple
        // names.
        talkBackPresenter = TalkBackPresenter.getInstance();
        talkBackPresenter.registerLocalTalkBackModule(TalkBackBusiness.class.getSimpleName());
        talkBackPresenter.registerCloudTalkBackModule(CloudTalkBackBusiness.class.getSimpleName());
    }

    /**
     * 初始化网络状态监听
     */
    public void initNetStateListen() {
        NetworkManage.getInstance().setNetworkCallBack(this);
        int state = NetworkManage.getInstance().getNetworkStat();
        // setValue must run on the main thread, so this method has to be called from it.
        getNetStateLiveData().setValue(state);
    }

    /**
     * 查询所有名称数据
     */
    public void getNameList() {
        // Publishes the whole list reference, not a copy.
        getNameLiveData().postValue(nameItemList);
    }

    /**
     * @param page 页码
     * @param pageSize  每页行数
     */
    public void getNamePage(int page, int pageSize) {

        // Reads the volatile field once, so the whole paging pass works on one list even if the
        // loader swaps it meanwhile.
        List<NameItem> items = nameItemList;
        if (items == null) return;
        Log.d(TAG, "getNamePage: " + page);
        int total_line = items.size();
        int remainder = total_line % pageSize;
        // Example: 14 items with pageSize 6 give remainder 2 and total_page 3; page 2 starts at
        // index 12, and maxIndex 18 is clamped to 14, so two items are posted. A pageSize of 0
        // throws ArithmeticException at the modulo.
        int total_page = total_line / pageSize + ((remainder == 0) ? 0 : 1);
        int minIndex = page * pageSize;
        // A page starting exactly at the end still passes and posts an empty list. A page starting
        // past the end posts nothing, not even the page count.
        if (minIndex > total_line) return;
        int maxIndex = minIndex + pageSize;
        if (maxIndex > total_line) {
            maxIndex = total_line;
        }
        LogUtil.i(TAG, "查询条数:" + total_line + "--->页数:" + total_page);
        getTotalPageData().postValue(total_page);
        // Copies the slice into a new list, so observers get a list separate from nameItemList.
        List<NameItem> list = new ArrayList<>();
        for (int i = minIndex; i < maxIndex; i++) {
            list.add(items.get(i));
        }
        getNameLiveData().postValue(list);
    }

    /**
     * 呼叫房间号
     *
     * @param text 0041-0001
     */
    private void callOut(String text) {
        LogUtil.d(TAG, "Call:" + text);
        String[] addrs = text.split("-");
        int sum = -99;
        boolean isVerify = false;
        //检查房间号是否合法：除最后一段外不能全为0
        for (int i = 0; i < addrs.length - 1; i++) {
            sum = Integer.parseInt(addrs[i]);
            if (sum != 0) {
                isVerify = true;
                break;
            }
        }

        byte[] bytes = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, text);
        //验证房间号
        if (ConvertIP.change_IDToIP(bytes) == null || !isVerify) {
            showDialog(R.string.room_num_error);
            return;
        }

        String callRoom = GVS_Protocol.addrToStrWithType(bytes);
        // The event JSON names the local TalkBackBusiness module and the formatted destination,
        // and it travels to CallingActivity inside the Intent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            obj.put("EVENT_TYPE", "CALL_OUT");
            obj.put("DEST", callRoom);
            TalkBackEvent event = new TalkBackEvent(obj);
            Intent intent = new Intent();
            intent.putExtra(Constants.CALLROOMNUM, event);
            intent.putExtra("TYPE", "CallOut");
            // The two-argument navigate puts the Intent as key and CallingActivity.class as value
            // in a one-entry map for the view to start.
            navigate(intent, CallingActivity.class);
            talkBackPresenter.callOut(callRoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showDialog(int resId) {
        Map<Integer, Integer> maps = new HashMap<>();
        // 2000 is the display duration paired with the string resource ID.
        maps.put(resId, 2000);
        showDialog(maps);
    }

    @Override
    public void showCallOutPage(String event, TalkBackEvent extern) {
        Log.d(TAG, "showCallOutPage: ");
        Intent intent = new Intent();
        // Builds the same Intent shape as callOut, so CallingActivity receives identical extras
        // whichever path opens it.
        intent.putExtra(Constants.CALLROOMNUM, extern);
        intent.putExtra("TYPE", "CallOut");
        navigate(intent, CallingActivity.class);
    }

    /**
     * Left empty, so transfer events cause no change on this screen.
     */
    @Override
    public void showCallTransferPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showCallTurnPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showCountDown(String event, TalkBackEvent extern) {

    }

    @Override
    public void showHandupPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showMonitorPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showRingPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showSuspendPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showTalkPage(String event, TalkBackEvent extern) {

    }

    @Override
    public void showUnlockPage(String event, TalkBackEvent extern) {

    }

    /**
     * 启动计时器
     */
    public void startTimer() {
        // isStart stops repeated calls from stacking timers. The task first runs after one second
        // and then every second on the Timer's own thread, which is why it uses postValue.
        if (!isStart) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    //刷新时间
                    long time = System.currentTimeMillis();
                    // Replaces the date's '-' separators with '/' to match the placeholder format.
                    String date = TimeUtil.getDateFromMillisecond(time).replace("-", "/");
                    String sysTimer = TimeUtil.getTimeFromMillisecond(time);
                    getTimeLiveData().postValue(new TimeData(sysTimer, date));
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 1000, 1000);
            isStart = true;
        }
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // Both objects are cancelled and nulled so startTimer can create fresh ones, because a
        // cancelled Timer cannot be scheduled again.
        if (isStart) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            isStart = false;
        }
    }


    /**
     * 初始化名称列表数据
     */
    public void initNameList() {
        // Runs the LitePal query off the calling thread; each call starts a new thread.
        initThread = new Thread() {
            @Override
            public void run() {
                List<NameBean> nameBeans = LitePal.findAll(NameBean.class);
                // The built list replaces both fields by reference, so any list already handed to
                // observers is left unchanged.
                if (nameItemList != null) {
                    List<NameItem> newItems = new ArrayList<>();
                    for (NameBean bean : nameBeans) {
                        NameItem item = new NameItem(bean.getUserName(), bean.getApartMentNo(), bean.getLogicAddress());
                        newItems.add(item);
                    }
                    nameItemList = newItems;
                    oldNameItems = newItems;
                    //1：分页显示 ;0：不分页显示
                    int mode = Integer.parseInt(SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("NAMELIST_CHOOSE_MODE"));
                    if (mode == 0) {
                        getNameList();
                    } else {
                        getNamePage(0, pageLine);
                    }
                }

            }
        };
        initThread.start();
    }

    /**
     * 将名称列表置为旧列表数据
     */
    public void refreshOldNameList() {
        // Takes whatever list reference is current at call time.
        oldNameItems = getNameItemList();
    }

    /**
     * 释放名称列表加载线程的引用
     */
    public void stopThread() {
        // Only drops the reference; a loader that has already started keeps running to completion.
        initThread = null;
    }

    public List<NameItem> getNameItemList() {
        return nameItemList;
    }

    public void setNameItemList(List<NameItem> nameItemList) {
        this.nameItemList = nameItemList;
    }

    /**
     * 点呼列表名称
     *
     * @param index 列表位置
     */
    public void callName(int index) {
        // Example: a room of "123" becomes "123-1", splits into 123 and 1, and yields area "12"
        // and building "3", so callOut gets "12-3-1-1". An index outside the list throws
        // IndexOutOfBoundsException.
        String room = nameItemList.get(index).getRoom() + "-1";
        String[] splitRoom = room.split("-");
        int roomInt = Integer.parseInt(splitRoom[0]);
        //将房号首段拆为十位与个位两段
        String area = "" + roomInt / 10;
        String buildingNo = "" + (roomInt % 10);
        room = area + "-" + buildingNo + "-" + splitRoom[1] + "-1";
        callOut(room);
    }

    /**
     * 数据刷新，刷新名称列表数据，并记录为旧列表数据
     */
    public void refreshData() {
        // initNameList only starts the loader, so refreshOldNameList runs right away on the
        // calling thread with the current reference. The loader sets oldNameItems again when it
        // finishes.
        initNameList();
        refreshOldNameList();
    }
}
