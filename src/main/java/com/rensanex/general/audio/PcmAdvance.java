/*
 * Scales 16-bit PCM samples in place by a float factor, saturating to the short range, for both
 * short arrays and little-endian byte arrays.
 */
package com.rensanex.general.audio;

class PcmAdvance {
    private static short SHRT_MAX = 32767;
    private static short SHRT_MIN = -32768;
    //读取PCM数据
    private static short getShort(byte[] data, int i) {
        int bLow = data[i] & 0xff;
        int bHight = data[i + 1] << 8;
        return (short) (bHight | bLow);
    }

    /***
     * @param originData samples to scale in place
     * @param multiple  scale factor vol=originData*multiple
     * @return 0
     */
    public static int amplifyPCMData(short[] originData, float multiple) {
        int tempData = 0;
        for (int i = 0; i < originData.length; i++) {
            // The product is truncated toward zero, then clamped: 20000*2.0 = 40000 becomes 32767,
            // and -20000*2.0 becomes -32768.
            tempData = (int) (originData[i] * multiple);
            if (tempData >= SHRT_MIN
                    && tempData <= SHRT_MAX) {
                originData[i] = (short) tempData;
            } else if (tempData < SHRT_MIN) {
                originData[i] = SHRT_MIN;
            } else if (tempData > SHRT_MAX) {
                originData[i] = SHRT_MAX;
            }
        }

        return 0;
    }
    public static int amplifyPCMDataByte(byte[] originByte, float multiple) {
        int tempData = 0;
        for (int i = 0; i < originByte.length; i+=2) {
            // Bytes are read as little-endian pairs, so the length should be even; with an odd
            // length getShort reads past the end.
            tempData = (int) (getShort(originByte,i) * multiple);
            if (tempData >= SHRT_MIN
                    && tempData <= SHRT_MAX) {
            } else if (tempData < SHRT_MIN) {
                tempData = SHRT_MIN;
            } else if (tempData > SHRT_MAX) {
                tempData = SHRT_MAX;
            }
            originByte[i] = (byte) (tempData & 0xFF);
            // The high byte comes from bits 8 to 15, which also works for negatives: -2 is 0xFFFE,
            // giving 0xFE then 0xFF.
            originByte[i+1] = (byte) ((tempData & 0xFF00) >> 8);
        }

        return 0;
    }
}
