package com.rensanex.general.randomkey_unlock;

/**
 * 云端下发的随机开锁密钥及其剩余可用次数
 */
public class KeyBean {
    private String key;
    private String count;

    public KeyBean(String key, String count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
