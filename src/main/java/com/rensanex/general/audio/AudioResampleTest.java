/*
 * Resamples a raw sample file into another file through a shared AudioConvertor and logs the
 * timings. The input is read in chunks sized for 80 input samples. Each chunk is fed to the
 * convertor, and whatever converted bytes are ready are pulled out and appended to the output.
 * After end of file, the convertor is flushed, the remaining output is written, and the convertor
 * is closed. Exceptions are only printed, so the caller gets no failure signal.
 */
package com.rensanex.general.audio;

import com.rensanex.general.toolutil.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 音频重采样测试
 */
public class AudioResampleTest {

	private static final String TAG = AudioResampleTest.class.getSimpleName();
	/**
	 * One convertor is shared by every call; each run initializes it and closes it again.
	 */
	private static AudioConvertor audioConvertor = new AudioConvertor();

	/**
	 * Returns channels × samples × bytes per sample; for example, STEREO S16 with 80 samples gives
	 * 2 × 80 × 2 = 320. An unlisted layout or format yields 0.
	 */
	private static int getBuffSize(Codec.ChannelLayout in_ch_layout,Codec.SampleFormat in_sample_fmt,int nb_samples){
		int ret = 0;
		int channel = 0;
		switch (in_ch_layout) {
		case MONO:
			channel = 1;
			break;
		case STEREO:
			channel = 2;
			break;
		default:
			break;
		}
		switch (in_sample_fmt) {
		case AV_SAMPLE_FMT_U8:
			ret = channel * nb_samples * 1;
			break;
		case AV_SAMPLE_FMT_S16:
			ret = channel * nb_samples * 2;
			break;
		case AV_SAMPLE_FMT_S32:
			ret = channel * nb_samples * 4;
			break;
		case AV_SAMPLE_FMT_FLT:
			ret = channel * nb_samples * 4;
			break;
		case AV_SAMPLE_FMT_DBL:
			ret = channel * nb_samples * 8;
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * 音频重采样测试函数 
	 * @param src 输入文件
	 * @param dst 输出文件
	 * @param in_ch_layout 输入音频 声道
	 * @param in_sample_fmt 输入音频 格式
	 * @param in_sample_rate 输入 采样率
	 * @param out_ch_layout  输出音频声道
	 * @param out_sample_fmt 输出音频格式
	 * @param out_sample_rate 输出音频采样率
	 */
	public static void audioResampleTest(String src, String dst,Codec.ChannelLayout in_ch_layout,Codec.SampleFormat in_sample_fmt,int in_sample_rate,
			Codec.ChannelLayout out_ch_layout,Codec.SampleFormat out_sample_fmt,int out_sample_rate) {

	    long startTime,costm;
	    startTime = System.currentTimeMillis();
	    LogUtil.d(TAG, "audioResampleTest start-->"+startTime);

		try {
			FileInputStream fis = new FileInputStream(new File(src));
			FileOutputStream fos = new FileOutputStream(new File(dst));
			
			// A zero size gives an empty buffer, so read returns 0 and the loop ends at once.
			int buffsize = getBuffSize(in_ch_layout, in_sample_fmt, 80);
			byte[] buff = new byte[buffsize];
			
			/** 初始化audio 重采样 */
			audioConvertor.init(in_ch_layout, in_sample_fmt, in_sample_rate, out_ch_layout, out_sample_fmt, out_sample_rate,80);
			
			int len = 0;
			int outlen = 0;

			long in_startTime;
			long in_cost  = 0;
			
			while (true) {

				len = fis.read(buff);
				in_startTime = System.currentTimeMillis();
				
				// read returns -1 at end of file; a short final chunk is still fed using its
				// actual length.
				if (len <= 0) {
					break;
				}
				
				audioConvertor.feedData(buff, len);
				
				outlen = audioConvertor.getConvertedSize();
				
				// The timer starts after the read, so this measures only feeding and the size
				// query.
				in_cost = System.currentTimeMillis() - in_startTime;
				LogUtil.d(TAG, "out len:"+ outlen + "  time:"+ in_cost);

				if (outlen > 0) {			
					byte[] tmp = new byte[outlen];
					outlen = audioConvertor.receiveConvertedData(tmp);
					// Writes the count that receiveConvertedData returns, not the size requested.
					fos.write(tmp, 0, outlen);
				}
			}
			LogUtil.d(TAG, "file read in finish!");

			// Called after the last chunk so that any output the convertor still holds can be
			// collected below.
			audioConvertor.flush();
			outlen = audioConvertor.getConvertedSize();
			LogUtil.d(TAG, "out len2:"+ outlen);

			if (outlen > 0) {
				byte[] tmp = new byte[outlen];
				outlen = audioConvertor.receiveConvertedData(tmp);
				fos.write(tmp, 0, outlen);
			}

			audioConvertor.close();

			fis.close();
			fos.close();
			
			costm  = System.currentTimeMillis() - startTime;
		    LogUtil.d(TAG, "audioResampleTest finish,cost "+costm +"ms");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
