/*
 * Holds seven integer settings with plain getters and setters. No setter checks its value or
 * relates it to another field, so any int, including zero or a negative, is stored as given.
 */
package com.rensanex.general.update;

import com.rensanex.general.toolutil.LogUtil;

public class UpdateDestDescriptor {
    private int udpSupport;
    private int tcpSupport;
    private int packSize;
    private int concurrency;
    private int timeout;
    private int resendTime;
    private int protocol;

    public int getUdpSupport() {
        return udpSupport;
    }

    public void setUdpSupport(int udpSupport) {
        this.udpSupport = udpSupport;
    }

    public int getTcpSupport() {
        return tcpSupport;
    }

    public void setTcpSupport(int tcpSupport) {
        this.tcpSupport = tcpSupport;
    }

    public int getPackSize() {
        return packSize;
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
    }

    public int getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getResendTime() {
        return resendTime;
    }

    public void setResendTime(int resendTime) {
        this.resendTime = resendTime;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Logs all seven fields as name:value lines in one debug message, with %d printing each int in
     * decimal, so a maintainer can see what a descriptor holds.
     */
    public void printInfo() {
        LogUtil.d(UpdateDestDescriptor.class.getSimpleName(),
                String.format("udpSupport:%d\ntcpSupport:%d\npackSize:%d\nconcurrency:%d\n" +
                                "timeout:%d\nresendTime:%d\nprotocol:%d\n",
                        udpSupport, tcpSupport, packSize, concurrency, timeout, resendTime, protocol));
    }
}
