package com.rensanex.general.update;

/**
 * Callbacks for one upgrade file, named by fileName, covering start, progress percentages and the
 * final result.
 */
public interface IUpdateCallback {
    /*
    * description  开始升级回调函数
    * param fileName 升级文件名
    * param newVersion 新的版本信息
    * */
    public int updateStart(String fileName, String newVersion);

    /*
    * description  升级进度发生变化调用此函数
    * param fileName 升级文件名
    * param percent 升级进度百分比
    * */
    public int updateProcess(String fileName, int percent);

    /*
    * description  升级完成调用此函数
    * param fileName 升级文件名
    * param result 升级结果
    * */
    public int updateFinish(String fileName, boolean result);
}
