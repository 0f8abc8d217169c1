package com.rensanex.general.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.www.systemservera.SystemConfigHelper;

/**
 * 网络管理: 设置本机MAC/IP, 监听网络连接变化, 连接后用arpping检测IP冲突,
 * 状态变化时通过INetworkCallBack通知(0:未连接 1:已连接 2:IP冲突)
 */
public class NetworkManage {

    private static final String TAG = NetworkManage.class.getSimpleName();
    private static final String ETHERNET_DEV = "eth0";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_IP_CONFLICT = 2;

    private static NetworkManage instance;

    private INetworkCallBack networkCallBack;
    private volatile int networkStat = STATE_DISCONNECTED;
    private String mac = "";
    private String ip = "";
    private boolean receiverRegistered = false;

    public static NetworkManage getInstance() {
        synchronized (NetworkManage.class) {
            if (instance == null) {
                instance = new NetworkManage();
            }
        }
        return instance;
    }

    public void setNetworkCallBack(INetworkCallBack callBack) {
        networkCallBack = callBack;
    }

    public int getNetworkStat() {
        return networkStat;
    }

    /**
     * 设置本机网络: MAC或IP与当前设置不同时保存并应用到网卡, 然后开始监听网络状态
     */
    public synchronized void setNetwork(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
        Context context = MyApp.getAppContext();
        SystemConfigHelper helper = SystemConfigHelper.getInstance(context);
        if (!mac.equals(helper.readSettingItem("mac")) || !ip.equals(helper.readSettingItem("ip"))) {
            LogUtil.d(TAG, "apply network, mac:" + mac + " ip:" + ip);
            helper.setSettingItem("mac", mac);
            helper.setSettingItem("ip", ip);
            helper.applyEthernetConfig();
        }
        if (!receiverRegistered) {
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
        checkNetwork();
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    };

    /**
     * 检查连接状态, 已连接时发起IP冲突检测
     */
    private void checkNetwork() {
        int type = NetWorkTools.getCurrentNetWorkType(MyApp.getAppContext());
        if (type == NetWorkTools.NETWORK_NONE) {
            updateState(type, STATE_DISCONNECTED);
            return;
        }
        if (networkStat != STATE_IP_CONFLICT) {
            updateState(type, STATE_CONNECTED);
        }
        final int netType = type;
        SuperServer.getInstance().arpping(ip, ETHERNET_DEV, new SuperServer.IArpping() {
            @Override
            public void arppingResultDeal(String ip_result, String mac_result, int status_result) {
                // status>0: 有主机应答了本机IP, 应答的MAC不是本机时即为IP冲突
                boolean conflict = status_result > 0 && ip_result.equals(ip) && !mac_result.equalsIgnoreCase(mac);
                LogUtil.d(TAG, "arpping " + ip_result + " -> " + mac_result + " status:" + status_result);
                updateState(netType, conflict ? STATE_IP_CONFLICT : STATE_CONNECTED);
            }
        });
    }

    private void updateState(int type, int state) {
        if (state == networkStat) {
            return;
        }
        networkStat = state;
        LogUtil.i(TAG, "network state:" + state);
        if (networkCallBack != null) {
            networkCallBack.networkChangeDeal(typeName(type), stateName(state), state);
        }
    }

    private static String typeName(int type) {
        switch (type) {
            case NetWorkTools.NETWORK_ETHERNET:
                return "ETHERNET";
            case NetWorkTools.NETWORK_WIFI:
                return "WIFI";
            case NetWorkTools.NETWORK_MOBILE:
                return "MOBILE";
            default:
                return "NONE";
        }
    }

    private static String stateName(int state) {
        switch (state) {
            case STATE_CONNECTED:
                return "CONNECTED";
            case STATE_IP_CONFLICT:
                return "IP_CONFLICT";
            default:
                return "DISCONNECTED";
        }
    }
}
