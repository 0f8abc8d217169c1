/*
 * Carries one module's registration: the local address and port to open, a priority value, and the
 * Handler that receives datagrams. UDPService uses the address and port to find or create the
 * matching UDPConnect.
 */
package com.rensanex.general.udp;

import android.os.Handler;

public class UDPRegisterBean {
    private String moduleName = "";
    private String ip = "";
    private int port = 0;;
    private int priority = 0;;
    private Handler handler = null;

    /**
     * port is unboxed into an int field, so passing null throws NullPointerException; getPort
     * boxes the value again.
     */
    public UDPRegisterBean(String moduleName, String ip, Integer port, int priority, Handler handler) {
        this.moduleName = moduleName;
        this.ip = ip;
        this.port = port;
        this.priority = priority;
        this.handler = handler;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
