package com.rensanex.general.update;

import com.rensanex.general.udp.UDPDataBean;

/**
 * 升级协议待发送的UDP数据(目的地址、端口与数据，同UDPDataBean)
 */
public class UpdateUdpBean extends UDPDataBean {
}
