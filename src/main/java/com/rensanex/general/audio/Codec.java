package com.rensanex.general.audio;

/**
 * 音频参数定义（声道布局、采样格式），供重采样 AudioConvertor 使用
 */
public class Codec {

    /** 声道布局 */
    public enum ChannelLayout {
        MONO,   // 单声道
        STEREO  // 双声道（交错存放）
    }

    /** 采样格式（与 ffmpeg 的 AVSampleFormat 同名，均为小端交错存放） */
    public enum SampleFormat {
        AV_SAMPLE_FMT_U8,   // 8bit 无符号
        AV_SAMPLE_FMT_S16,  // 16bit 有符号
        AV_SAMPLE_FMT_S32,  // 32bit 有符号
        AV_SAMPLE_FMT_FLT,  // 32bit 浮点
        AV_SAMPLE_FMT_DBL   // 64bit 浮点
    }
}
