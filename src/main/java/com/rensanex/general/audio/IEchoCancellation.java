package com.rensanex.general.audio;

/**
 * Each 256-byte input holds 128 16-bit samples, matching the 128 shorts written to outdata.
 */
public interface IEchoCancellation {
    int start(int audio_rate);//audio_rate >= 8000Hz

    void stop();

    /**
     *
     * @param micData PCM input, size == 256
     * @param spkData PCM input, size == 256
     * @param outdata PCM output, size == 128, short array
     * @return -1 : fail; >=0 : success
     */
    int echoCancellation(byte[] micData, byte[] spkData, short[] outdata);
}
