/*
 * Static 16-bit PCM helpers: level-based gain with a peak limiter, little-endian byte/short
 * conversion, and Q10/Q15 fixed-point scaling. Both aecSetDaVolume overloads first scale samples
 * by a Q10 gain from getAecVolume and measure the peak. They then choose a Q15 output gain from
 * that peak and targetAmplitude and apply it in place. The byte overload converts through getShort
 * and writes the result back into the caller's array.
 */
package com.rensanex.general.audio;

public class JniAudio {
    public static byte[] aecSetDaVolume(byte[] pcmData,int level,float targetAmplitude){
        short[] data = getShort(pcmData);
        float daGain = getAecVolume(level);
        float target_level = F16Q15(0.75f);
        float limiter_max = F16Q15(targetAmplitude);
        float gain = -32768f;
        short max_amplitude = 0;
        int i = 0,j=0;

        for(; i<data.length; i++) {
            // daGain is Q10, so >>10 undoes the 1024 scale; at level 4 a sample of 10000 gives
            // 10000*724.992 = 7249920, then >>10 = 7080.
            data[i] = (short)(((int)(data[i]*daGain))>>10);
            if(data[i] >= 0)
                max_amplitude = max_amplitude>data[i]? max_amplitude:data[i];
            else
                max_amplitude = max_amplitude>-data[i]? max_amplitude:(short)-data[i];
        }

        // limiter_max is targetAmplitude in Q15, and the shift below stays within int only while
        // targetAmplitude is under 2.0. A gain below 24576 (0.75) is kept as is; otherwise it is
        // blended 99% toward that level. Example: targetAmplitude 0.5 gives 16384, and a peak of
        // 20000 gives 536870912/20000 = 26843. That is not below 24576, so it becomes
        // (24576*32440.32 + 26843*327.68)>>15, about 24598.
        if(max_amplitude > limiter_max) {
            gain = (((int)limiter_max)<<15) / max_amplitude;
            if(gain < target_level)
                ;
            else
                gain = (int)(target_level*F16Q15(0.99f) + gain*F16Q15(0.01f)) >>15;
        }
        else {
            // At or below the limit a fixed gain is used: 24576*16547.84 is about 406679715, and
            // >>14 gives about 24821, roughly 0.757 in Q15. For this constant the clamps never
            // trigger.
            float gain_dB = (int)(target_level*F16Q15(0.505f))>>14;
            if(gain_dB > 32767f) gain_dB = 32767f;
            if(gain_dB < -32768f) gain_dB = -32768f;
            gain = (int)gain_dB;
        }

        for(i=0,j=0; i<data.length; i++){
            // Final Q15 multiply; with gain 24821 a sample of 10000 becomes 248210000>>15 = 7574.
            data[i] = (short)((((int)(data[i]*gain)))>>15);
            // Written back little-endian over the input bytes, so the returned array is pcmData
            // itself.
            pcmData[j++] = (byte) (data[i] & 0xFF);
            pcmData[j++] = (byte) ((data[i]>>8) & 0xFF);
        }

        return pcmData;
    }
    /**
     * Same computation on a short array, changed in place and returned.
     */
    public static short[] aecSetDaVolume(short[] data,int level,float targetAmplitude){
        float daGain = getAecVolume(level);
        float target_level = F16Q15(0.75f);
        float limiter_max = F16Q15(targetAmplitude);
        float gain = -32768f;
        short max_amplitude = 0;
        int i = 0;

        for(; i<data.length; i++) {
            data[i] = (short)(((int)(data[i]*daGain))>>10);
            if(data[i] >= 0)
                max_amplitude = max_amplitude>data[i]? max_amplitude:data[i];
            else
                max_amplitude = max_amplitude>-data[i]? max_amplitude:(short)-data[i];
        }

        if(max_amplitude > limiter_max) {
            gain = (((int)limiter_max)<<15) / max_amplitude;
            if(gain < target_level)
                ;
            else
                gain = (int)(target_level*F16Q15(0.99f) + gain*F16Q15(0.01f)) >>15;
        }
        else {
            float gain_dB = (int)(target_level*F16Q15(0.505f))>>14;
            if(gain_dB > 32767f) gain_dB = 32767f;
            if(gain_dB < -32768f) gain_dB = -32768f;
            gain = (int)gain_dB;
        }

        for(i=0; i<data.length; i++){
            data[i] = (short)((((int)(data[i]*gain)))>>15);
        }

        return data;
    }
    /**
     * Pairs bytes little-endian and expects an even length, since with an odd one data[i+1] runs
     * past the end. The low byte is masked and the high byte keeps its sign, so 0xFE, 0xFF gives
     * -2.
     */
    public static short[] getShort(byte[] data){
        short[] tempshort = new short[data.length/2];

        for(int i = 0,index=0;i<data.length;i+=2){
            tempshort[index] = (short) ((data[i] & 0xFF) | (data[i+1] << 8));
            index++;
        }
        return  tempshort;
    }
    /**
     * Inverse of getShort, writing the low byte first.
     */
    public static byte[] getByte(short[] data){
        byte[] tempbyte = new byte[data.length * 2];

        for(int i=0,index=0;i<data.length;i++){
            tempbyte[index++] = (byte) (data[i] & 0xFF);
            tempbyte[index++] = (byte) ((data[i] >> 8) & 0xFF);
        }
        return  tempbyte;
    }

    /**
     * Levels 0 to 4 return increasing Q10 factors, from 0.178*1024 (about 182.3) to 0.708*1024
     * (about 725). Any other level, negatives included, returns 1024, which is unity after the
     * >>10 in aecSetDaVolume.
     */
    public static float getAecVolume(int vol){
        switch(vol){
            case 0:return F16Q10(0.178f);
            case 1:return F16Q10(0.251f);
            case 2:return F16Q10(0.355f);
            case 3:return F16Q10(0.501f);
            case 4:return F16Q10(0.708f);
            default:return F16Q10(1);
        }
    }


    /**
     * Results are unrounded floats; F16Q15(0.75f) is 24576.0.
     */
    public static float F16Q10(float a){return (a)*1024;}
    public static float F16Q15(float a){return (a)*32768;}
}
