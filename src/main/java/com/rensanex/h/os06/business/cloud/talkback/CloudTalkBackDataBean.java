package com.rensanex.h.os06.business.cloud.talkback;

import com.rensanex.h.os06.business.cloud_talkback.CloudDataBean;

/**
 * 云对讲消息(JSON)：sessionId、source、destination、action，整条消息作为参数
 */
public class CloudTalkBackDataBean extends CloudDataBean {
}
