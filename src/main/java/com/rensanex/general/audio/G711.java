package com.rensanex.general.audio;

/**
 * G.711 A-law 编解码（ITU-T G.711）
 * 对讲音频为 8000Hz 16bit 单声道 PCM，每个采样编码为 1 字节；
 * 无数据时播放缓冲填充 0x55，即 A-law 的静音码字。
 */
public class G711 {

    private static final int SIGN_BIT = 0x80;   // A-law 符号位
    private static final int QUANT_MASK = 0x0F; // 段内量化值
    private static final int SEG_SHIFT = 4;     // 段号位移
    private static final int SEG_MASK = 0x70;   // 段号
    private static final int[] SEG_AEND = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF}; // 各段上限（13bit）

    /**
     * 编码 16bit PCM（short）
     * @param pcm 输入 PCM
     * @param offset 起始采样
     * @param samples 采样数
     * @param out 输出，长度 >= samples
     */
    public static void encode(short[] pcm, int offset, int samples, byte[] out) {
        for (int i = 0; i < samples; i++) {
            out[i] = linear2alaw(pcm[offset + i]);
        }
    }

    /**
     * 编码 16bit 小端 PCM（byte）
     * @param pcm 输入 PCM
     * @param offset 起始字节
     * @param len 字节数
     * @param out 输出，长度 >= len / 2
     */
    public static void encode(byte[] pcm, int offset, int len, byte[] out) {
        for (int i = 0; i < len / 2; i++) {
            int p = offset + i * 2;
            out[i] = linear2alaw((short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8)));
        }
    }

    /**
     * 解码为 16bit 小端 PCM
     * @param g711 输入 A-law 数据
     * @param offset 起始字节
     * @param len 字节数
     * @param out 输出，长度 >= len * 2
     */
    public static void decode(byte[] g711, int offset, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            short s = alaw2linear(g711[offset + i]);
            out[i * 2] = (byte) s;
            out[i * 2 + 1] = (byte) (s >> 8);
        }
    }

    private static byte linear2alaw(short pcm) {
        int val = pcm >> 3; // 13bit
        int mask;
        if (val >= 0) {
            mask = 0xD5; // 符号位置 1，偶数位取反
        } else {
            mask = 0x55;
            val = -val - 1;
        }
        int seg = 0;
        while (seg < 8 && val > SEG_AEND[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << SEG_SHIFT;
        if (seg < 2) {
            aval |= (val >> 1) & QUANT_MASK;
        } else {
            aval |= (val >> seg) & QUANT_MASK;
        }
        return (byte) (aval ^ mask);
    }

    private static short alaw2linear(byte alaw) {
        int a = (alaw & 0xFF) ^ 0x55;
        int t = (a & QUANT_MASK) << 4;
        int seg = (a & SEG_MASK) >> SEG_SHIFT;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
                break;
        }
        return (short) ((a & SIGN_BIT) != 0 ? t : -t);
    }
}
