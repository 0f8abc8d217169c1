/*
 * Callback that UpdateConnect calls from its receive thread with each datagram it reads.
 */
package com.rensanex.general.update;

import java.net.DatagramPacket;

public interface IUpdateConnect {
    void recvPackDeal(DatagramPacket inPack);
}
