package com.rensanex.general.update;

/**
 * Settings for one file-receive task. filePath should end with a separator, since the file is
 * first created from filePath + fileName.
 */
public class UpdateTaskBean
{
    //任务id
    public String taskId;

    //文件名
    public String fileName;

    //文件路径
    public String filePath;

    //文件长度
    public long   fileLength;

    //服务端ip和端口
    public String destIp;
    public int    destPort;

    //设备CID
    public byte[] cid;

    //文件(任务对象)ID
    public byte[] fileId;

    //传输类型
    public int    type;

    //每次升级包的大小
    public int    packSize;

    //本地端口号
    public int    localPort;

    //允许的请求超时重传总时间
    public int    timeOutMax;

    //重传时间间隔
    public int    resendDelay;
}
