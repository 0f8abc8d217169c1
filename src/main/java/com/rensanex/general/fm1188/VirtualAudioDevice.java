package com.rensanex.general.fm1188;

import android.util.SparseArray;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.audio.Speechenhancement;
import com.rensanex.general.toolutil.LogUtil;

/**
 * 虚拟音频设备：使用软件回声消除（Speechenhancement）时没有 FM1188 芯片，
 * 以 FM1188 的寄存器方式把软件音频参数提供给 FM_Debug 调试工具读写。
 * 音量寄存器与 FM1188 同址；回声消除参数使用 0x1F00 起的虚拟寄存器；其他寄存器只保存在内存中。
 */
public class VirtualAudioDevice implements IAudioDevice {
    private final String TAG = VirtualAudioDevice.class.getSimpleName();

    private static final short REG_MIC_VOLUME = 0x1E3D;    // 麦克风音量（同 FM1188）
    private static final short REG_SPK_VOLUME = 0x1E3E;    // 喇叭音量（同 FM1188）
    private static final short REG_AEC_TRAINING = 0x1F00; // 回声消除训练帧数，下次启动回声消除时生效
    private static final short REG_AEC_DELAY = 0x1F01;    // 回声延时（帧数，每帧20ms）
    private static final short REG_AEC_ENABLE = 0x1F02;   // 回声消除开关 0：关 1：开

    private static VirtualAudioDevice instance = null;

    private final Speechenhancement speechenhancement;
    private final SparseArray<Short> registers = new SparseArray<>();
    private short aecEnable = 1;

    private VirtualAudioDevice(Speechenhancement enhancement) {
        speechenhancement = enhancement;
    }

    public static VirtualAudioDevice getInstance(Speechenhancement enhancement) {
        synchronized (VirtualAudioDevice.class) {
            if (instance == null) {
                instance = new VirtualAudioDevice(enhancement);
            }
        }
        return instance;
    }

    @Override
    public int writeRegister(short reg, short value) {
        LogUtil.d(TAG, String.format("write reg %x = %x", reg, value));
        switch (reg) {
            case REG_MIC_VOLUME:
                AudioServer.getInstance().setMicVolume(value);
                break;
            case REG_SPK_VOLUME:
                AudioServer.getInstance().setSpkVolume(value);
                break;
            case REG_AEC_TRAINING:
                speechenhancement.setTraining(value);
                break;
            case REG_AEC_DELAY:
                AudioServer.getInstance().setEchoDelayCount(value);
                break;
            case REG_AEC_ENABLE:
                aecEnable = value;
                AudioServer.getInstance().setAecEnable(value != 0);
                break;
            default:
                synchronized (registers) {
                    registers.put(reg, value);
                }
                break;
        }
        return 0;
    }

    @Override
    public short readRegister(short reg) {
        switch (reg) {
            case REG_MIC_VOLUME:
                return (short) AudioServer.getInstance().getMicVolume();
            case REG_SPK_VOLUME:
                return (short) AudioServer.getInstance().getSpkVolume();
            case REG_AEC_TRAINING:
                return (short) speechenhancement.getTraining();
            case REG_AEC_DELAY:
                return (short) AudioServer.getInstance().getEchoDelayCount();
            case REG_AEC_ENABLE:
                return aecEnable;
            default:
                synchronized (registers) {
                    return registers.get(reg, (short) 0);
                }
        }
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    public int initModule() {
        LogUtil.d(TAG, "virtual audio device init, training=" + speechenhancement.getTraining());
        return 0;
    }

    @Override
    public int closeModule() {
        LogUtil.d(TAG, "virtual audio device close");
        return 0;
    }
}
