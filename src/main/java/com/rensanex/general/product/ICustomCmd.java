package com.rensanex.general.product;

/**
 * Return 0 makes the reply status 1; any other value sends status 0.
 */
public interface ICustomCmd {
    /**
     * 工厂自定义的命令字处理方法
     * @param ipAddr 对端的IP
     * @param cmd 命令字符串
     * @return 0:成功，非0:失败
     */
    public int handler(String ipAddr, String cmd);
}
