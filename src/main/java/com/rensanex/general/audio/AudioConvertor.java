package com.rensanex.general.audio;

/**
 * 音频转换：采样格式、声道与采样率（线性插值重采样）的转换
 * 用法：init -> feedData -> getConvertedSize / receiveConvertedData ... -> flush -> close
 * 数据均为小端交错存放的 PCM。
 */
public class AudioConvertor {

    private int inChannels;
    private int outChannels;
    private Codec.SampleFormat inFormat;
    private Codec.SampleFormat outFormat;
    private int inBytes;              // 输入每个采样的字节数
    private int outBytes;             // 输出每个采样的字节数

    private double step;              // 每个输出采样对应的输入采样间隔（inRate / outRate）
    private double pos;               // 下一个输出采样在待处理帧中的位置

    private double[] pending = new double[0]; // 待插值的输入帧（已转为输出声道数）
    private int pendingFrames;

    private byte[] converted = new byte[0];   // 已转换、待取走的数据
    private int convertedLen;

    /**
     * 初始化
     * @param nbSamples 每次送入的采样数（用于预分配缓冲）
     */
    public void init(Codec.ChannelLayout inLayout, Codec.SampleFormat inFmt, int inRate,
                     Codec.ChannelLayout outLayout, Codec.SampleFormat outFmt, int outRate, int nbSamples) {
        inChannels = channels(inLayout);
        outChannels = channels(outLayout);
        inFormat = inFmt;
        outFormat = outFmt;
        inBytes = bytes(inFmt);
        outBytes = bytes(outFmt);
        step = (double) inRate / outRate;
        pos = 0;
        pendingFrames = 0;
        pending = new double[(nbSamples + 2) * outChannels];
        converted = new byte[(int) ((nbSamples + 2) / step + 2) * outChannels * outBytes];
        convertedLen = 0;
    }

    /**
     * 送入待转换的数据
     * @param data 输入数据
     * @param len 字节数
     */
    public void feedData(byte[] data, int len) {
        int frames = len / (inBytes * inChannels);
        ensurePending(pendingFrames + frames + 1);
        for (int i = 0; i < frames; i++) {
            int p = i * inBytes * inChannels;
            int d = (pendingFrames + i) * outChannels;
            if (inChannels == outChannels) {
                for (int c = 0; c < inChannels; c++) {
                    pending[d + c] = readSample(data, p + c * inBytes);
                }
            } else if (inChannels == 1) {            // 单声道 -> 双声道：复制
                double v = readSample(data, p);
                for (int c = 0; c < outChannels; c++) {
                    pending[d + c] = v;
                }
            } else {                                  // 多声道 -> 单声道：取平均
                double sum = 0;
                for (int c = 0; c < inChannels; c++) {
                    sum += readSample(data, p + c * inBytes);
                }
                pending[d] = sum / inChannels;
            }
        }
        pendingFrames += frames;
        resample();
    }

    /**
     * @return 可取走的已转换数据字节数
     */
    public int getConvertedSize() {
        return convertedLen;
    }

    /**
     * 取走已转换的数据
     * @param out 输出缓冲，最多取 out.length 字节（整帧）
     * @return 取走的字节数
     */
    public int receiveConvertedData(byte[] out) {
        int n = Math.min(convertedLen, out.length);
        n -= n % (outBytes * outChannels);
        System.arraycopy(converted, 0, out, 0, n);
        System.arraycopy(converted, n, converted, 0, convertedLen - n);
        convertedLen -= n;
        return n;
    }

    /**
     * 输入结束：把缓存中剩余的输入全部转换出来
     */
    public void flush() {
        if (pendingFrames > 0) {
            // 末帧重复一次，使最后的采样也能插值输出
            ensurePending(pendingFrames + 1);
            System.arraycopy(pending, (pendingFrames - 1) * outChannels, pending, pendingFrames * outChannels, outChannels);
            pendingFrames++;
            resample();
        }
        pendingFrames = 0;
        pos = 0;
    }

    /**
     * 释放资源
     */
    public void close() {
        pending = new double[0];
        pendingFrames = 0;
        converted = new byte[0];
        convertedLen = 0;
        pos = 0;
    }

    /** 线性插值输出 pending 中能算出的所有采样，并丢弃不再需要的输入帧 */
    private void resample() {
        int frameBytes = outBytes * outChannels;
        while ((int) pos + 1 < pendingFrames) {
            int i = (int) pos;
            double frac = pos - i;
            ensureConverted(convertedLen + frameBytes);
            for (int c = 0; c < outChannels; c++) {
                double a = pending[i * outChannels + c];
                double b = pending[(i + 1) * outChannels + c];
                writeSample(a + (b - a) * frac, converted, convertedLen + c * outBytes);
            }
            convertedLen += frameBytes;
            pos += step;
        }
        int used = Math.min((int) pos, pendingFrames);
        System.arraycopy(pending, used * outChannels, pending, 0, (pendingFrames - used) * outChannels);
        pendingFrames -= used;
        pos -= used;
    }

    private void ensurePending(int frames) {
        if (pending.length < frames * outChannels) {
            double[] temp = new double[frames * outChannels * 2];
            System.arraycopy(pending, 0, temp, 0, pendingFrames * outChannels);
            pending = temp;
        }
    }

    private void ensureConverted(int len) {
        if (converted.length < len) {
            byte[] temp = new byte[len * 2];
            System.arraycopy(converted, 0, temp, 0, convertedLen);
            converted = temp;
        }
    }

    /** 读一个采样，归一化到 [-1, 1] */
    private double readSample(byte[] b, int p) {
        switch (inFormat) {
            case AV_SAMPLE_FMT_U8:
                return ((b[p] & 0xFF) - 128) / 128.0;
            case AV_SAMPLE_FMT_S16:
                return (short) ((b[p] & 0xFF) | (b[p + 1] << 8)) / 32768.0;
            case AV_SAMPLE_FMT_S32:
                return readInt(b, p) / 2147483648.0;
            case AV_SAMPLE_FMT_FLT:
                return Float.intBitsToFloat(readInt(b, p));
            default:
                return Double.longBitsToDouble((readInt(b, p) & 0xFFFFFFFFL) | ((long) readInt(b, p + 4) << 32));
        }
    }

    /** 按输出格式写一个采样（超出范围时限幅） */
    private void writeSample(double v, byte[] b, int p) {
        switch (outFormat) {
            case AV_SAMPLE_FMT_U8:
                b[p] = (byte) clamp(Math.round(v * 128 + 128), 0, 255);
                break;
            case AV_SAMPLE_FMT_S16: {
                long s = clamp(Math.round(v * 32768), Short.MIN_VALUE, Short.MAX_VALUE);
                b[p] = (byte) s;
                b[p + 1] = (byte) (s >> 8);
                break;
            }
            case AV_SAMPLE_FMT_S32:
                writeInt((int) clamp(Math.round(v * 2147483648.0), Integer.MIN_VALUE, Integer.MAX_VALUE), b, p);
                break;
            case AV_SAMPLE_FMT_FLT:
                writeInt(Float.floatToIntBits((float) v), b, p);
                break;
            default: {
                long bits = Double.doubleToLongBits(v);
                writeInt((int) bits, b, p);
                writeInt((int) (bits >> 32), b, p + 4);
                break;
            }
        }
    }

    private static long clamp(long v, long min, long max) {
        return v < min ? min : (v > max ? max : v);
    }

    private static int readInt(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | b[p + 3] << 24;
    }

    private static void writeInt(int v, byte[] b, int p) {
        b[p] = (byte) v;
        b[p + 1] = (byte) (v >> 8);
        b[p + 2] = (byte) (v >> 16);
        b[p + 3] = (byte) (v >> 24);
    }

    private static int channels(Codec.ChannelLayout layout) {
        return layout == Codec.ChannelLayout.STEREO ? 2 : 1;
    }

    private static int bytes(Codec.SampleFormat format) {
        switch (format) {
            case AV_SAMPLE_FMT_U8:
                return 1;
            case AV_SAMPLE_FMT_S16:
                return 2;
            case AV_SAMPLE_FMT_DBL:
                return 8;
            default:
                return 4;
        }
    }
}
