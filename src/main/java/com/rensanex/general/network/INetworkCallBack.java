package com.rensanex.general.network;

/**
 * 网络状态变化通知
 */
public interface INetworkCallBack {
    /**
     * @param netWorkName 网络类型名称(ETHERNET/WIFI/MOBILE/NONE)
     * @param state       状态描述(DISCONNECTED/CONNECTED/IP_CONFLICT)
     * @param netState    网络状态 0:未连接 1:已连接 2:IP冲突
     */
    void networkChangeDeal(String netWorkName, String state, int netState);
}
