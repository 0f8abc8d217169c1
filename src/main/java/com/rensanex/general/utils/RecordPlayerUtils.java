package com.rensanex.general.utils;

/**
 * 录音播放工具: 语音测试界面(TestRecordActivity)持有它的引用, 但录音经AudioServer的观察者完成,
 * 播放用界面自己的AudioTrack, 没有调用这里的任何方法, 所以不需要成员.
 */
public class RecordPlayerUtils {
}
