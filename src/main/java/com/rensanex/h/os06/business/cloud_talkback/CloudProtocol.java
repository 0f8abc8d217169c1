package com.rensanex.h.os06.business.cloud_talkback;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.MD5Util;
import com.rensanex.h.os06.MyApp;

import java.util.Iterator;

/**
 * 云对讲协议：消息以"#"分隔的"名=值"组成(与CloudDataParsing.handleMsg的解析相反)，经云模块透传给目标
 */
public class CloudProtocol {
    private static final String TAG = CloudProtocol.class.getSimpleName();

    public static void cloudSendData(CloudDataBean bean) {
        StringBuilder sb = new StringBuilder();
        sb.append("SESSIONID=").append(bean.getSessionId())
                .append("#SRC=").append(bean.getSrcAddr())
                .append("#DEST=").append(bean.getDestAddr())
                .append("#CMD=").append(bean.getCmd());
        if (bean.getArg() != null) {
            Iterator<String> keys = bean.getArg().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append('#').append(key).append('=').append(bean.getArg().optString(key));
            }
        }
        String sendData = sb.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (MyApp.getmCloudModule() != null) {
            MyApp.getmCloudModule().sendCloudData(bean.getDestAddr(), sendData);
        }
    }

    public static String cloudEncrypt(String strSrc) {
        return MD5Util.getMD5(strSrc);
    }
}
