package com.rensanex.general.randomkey_unlock;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.business.cloud_talkback.CloudDataBean;
import com.rensanex.h.os06.business.cloud_talkback.CloudProtocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机密钥列表：云端通过UNLOCK_KEY_ASK/UNLOCK_PASSWD_ASK下发开锁密钥(KEY或PASSWD)及可用次数(COUNT，缺省1次)，
 * 开锁时由UnlockController比对
 */
public class RandomKeyListManager {
    private static final String TAG = RandomKeyListManager.class.getSimpleName();
    private static RandomKeyListManager instance = null;

    private List<KeyBean> keyList = new ArrayList<KeyBean>();

    private RandomKeyListManager() {
    }

    public static RandomKeyListManager getInstance() {
        synchronized (RandomKeyListManager.class) {
            if (instance == null) {
                instance = new RandomKeyListManager();
            }
            return instance;
        }
    }

    public List<KeyBean> getKeyList() {
        return keyList;
    }

    public void handleRandomKeyBean(CloudDataBean bean) {
        JSONObject arg = bean.getArg();
        String key = "UNLOCK_PASSWD_ASK".equals(bean.getCmd()) ? arg.optString("PASSWD") : arg.optString("KEY");
        String count = arg.optString("COUNT", "1");
        boolean added = false;
        if (!key.isEmpty()) {
            synchronized (RandomKeyListManager.class) {
                Iterator<KeyBean> iterator = keyList.iterator();
                while (iterator.hasNext()) {
                    if (key.equals(iterator.next().getKey())) {
                        iterator.remove();
                    }
                }
                keyList.add(new KeyBean(key, count));
                added = true;
            }
        }
        LogUtil.d(TAG, bean.getCmd() + " key added:" + added + " count:" + count);

        CloudDataBean reply = new CloudDataBean();
        reply.setSessionId(bean.getSessionId());
        reply.setCmd(bean.getCmd().replace("_ASK", "_REPLY"));
        reply.setSrcAddr(bean.getDestAddr());
        reply.setDestAddr(bean.getSrcAddr());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RESULT", added ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reply.setArg(jsonObject);
        CloudProtocol.cloudSendData(reply);
    }
}
