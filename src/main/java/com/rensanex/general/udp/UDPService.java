/*
 * Keeps one process-wide list of UDPConnect objects, one per distinct ip string and port, and
 * routes registrations, unregistrations and outgoing data to them. register creates a connection
 * the first time an ip and port are seen and otherwise adds the module to the existing one.
 * unregister destroys and drops a connection once its last module leaves. Every public method
 * holds udpLock for its whole run, so list changes and lookups do not interleave.
 */
package com.rensanex.general.udp;

import com.rensanex.general.toolutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UDPService {

    private static final String TAG = "UDPService";

    private List<UDPConnect> mConnectList = null;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static UDPService udpService = null;
    /**
     * Guards mConnectList. The private lookups take it again, which Java's reentrant monitors
     * allow when the public methods call them.
     */
    private Object udpLock = new Object();

    private UDPService() {
        mConnectList = new ArrayList<>();
    }

    public static UDPService getInstance() {
        synchronized (UDPService.class){
            if(udpService == null)
                udpService = new UDPService();
        }
        return udpService;
    }

    /**
     * Returns the first connection whose ip string and port both match. The ip is compared as
     * text, so two spellings of one address are different keys.
     */
    private UDPConnect getUdpConnect(String ip, int port) {
        synchronized (udpLock) {
            for (int i = 0; i < mConnectList.size(); i++) {
                if (mConnectList.get(i).getIp().equals(ip) &&
                        mConnectList.get(i).getPort() == port) {
                    return mConnectList.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Matches on ip alone and returns the earliest connection in the list, whatever its port.
     */
    private UDPConnect getUdpConnect(String ip) {
        synchronized (udpLock) {
            for (int i = 0; i < mConnectList.size(); i++) {
                if (mConnectList.get(i).getIp().equals(ip)) {
                    return mConnectList.get(i);
                }
            }
            return null;
        }
    }

    private UDPConnect getUdpConnect(int port) {
        synchronized (udpLock) {
            for (int i = 0; i < mConnectList.size(); i++) {
                if (mConnectList.get(i).getPort() == port) {
                    return mConnectList.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Returns the first connection holding a module with this name, so a name registered on
     * several connections resolves to the earliest one added.
     */
    private UDPConnect getModuleUdpConnect(String moduleName) {
        synchronized (udpLock) {
            for (int i = 0; i < mConnectList.size(); i++) {
                if (mConnectList.get(i).getModuleInfo(moduleName) != null) {
                    return mConnectList.get(i);
                }
            }

            return null;
        }
    }

    public void printfConnectList() {
        synchronized (udpLock) {
            LogUtil.d(TAG, "Connected List size:" + mConnectList.size());
            for (int i = 0; i < mConnectList.size(); i++) {
                LogUtil.d(TAG, "connect" + i + ": " + mConnectList.get(i).getIp() +
                        " " + mConnectList.get(i).getPort());
                mConnectList.get(i).printfModuleInfoList();
            }
        }
    }

    public boolean register(UDPRegisterBean udpRegisterBean) {
        synchronized (udpLock) {
            UDPConnect udpConnect = getUdpConnect(udpRegisterBean.getIp(),
                                                    udpRegisterBean.getPort());
            if(udpConnect == null) { //不存在此连接
                UDPConnect connect = new UDPConnect(udpRegisterBean);
                mConnectList.add(connect);
            } else { //存在此连接，则添加新的模块信息
                udpConnect.register(udpRegisterBean);
            }
            return true;
        }
    }

    /**
     * Returns false when no connection matches the bean's ip and port, or when the module is not
     * on that connection. The bean's handler is not compared.
     */
    public boolean unregister(UDPRegisterBean udpRegisterBean) {
        synchronized (udpLock) {
            UDPConnect udpConnect = getUdpConnect(udpRegisterBean.getIp(),
                    udpRegisterBean.getPort());
            if (udpConnect == null) { //不存在此udp连接信息
                return false;
            } else { //存在此连接，移除此模块
                if (udpConnect.unregister(udpRegisterBean.getModuleName())) {
                    // Destroying before removal stops the connection's threads and closes its
                    // socket, so a later register can bind the port again.
                    if(udpConnect.getModuleCount() == 0) {
                        udpConnect.destory();
                        mConnectList.remove(udpConnect);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tries looser matches on the bean's source fields in turn: ip and port, then ip alone, then
     * port alone, then module name. Example: with connections A:5000 and B:6000, a bean with
     * source A:6000 has no exact match and goes to A:5000 through the ip-only step. Returns true
     * as soon as a connection is found, whatever that connection's sendData returns.
     */
    public boolean sendData(UDPDataBean dataBean) {
        synchronized (udpLock) {
            UDPConnect udpConnect = null;

            udpConnect = getUdpConnect(dataBean.getSrcIp(), dataBean.getSrcPort());
            if(udpConnect != null) {
                udpConnect.sendData(dataBean);
                return true;
            }

            udpConnect = getUdpConnect(dataBean.getSrcIp());
            if(udpConnect != null) {
                udpConnect.sendData(dataBean);
                return true;
            }

            udpConnect = getUdpConnect(dataBean.getSrcPort());
            if(udpConnect != null) {
                udpConnect.sendData(dataBean);
                return true;
            }

            udpConnect = getModuleUdpConnect(dataBean.getModuleName());
            if(udpConnect != null) {
                udpConnect.sendData(dataBean);
                return true;
            }

            return false;
        }
    }
}
