/*
 * Records raw microphone PCM to a file on external storage at one of three sample rates, chosen
 * for each start. getInstance builds one shared object, and its constructor starts three worker
 * threads, one per rate. Each worker waits on its own Thread monitor until startRecord opens the
 * matching AudioRecord and output stream and wakes it. A woken worker reads 256-byte chunks under
 * the AudioTest monitor and appends them to its file. stopRecord clears the flags, releases the
 * recorders under that same monitor and closes the streams; only one start is honoured until it
 * runs.
 */
package com.rensanex.general.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.rensanex.general.toolutil.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioTest {
    private String TAG = AudioTest.class.getSimpleName();
    private static AudioTest audioTest;
    /**
     * Each thread is also the monitor its own loop waits on and startRecord notifies.
     */
    private static Thread recordThread1,recordThread2,recordThread3;

    private String micFileName1 = Environment.getExternalStorageDirectory()+"/mic_44100.pcm";
    private String micFileName2 = Environment.getExternalStorageDirectory()+"/mic_16000.pcm";
    private String micFileName3 = Environment.getExternalStorageDirectory()+"/mic_8000.pcm";

    private AudioRecord mAudioRecord1=null,mAudioRecord2=null,mAudioRecord3=null;
    /**
     * Guards startRecord and stopRecord, so a second start is ignored until a stop.
     */
    private boolean startFlag = false;

    private FileOutputStream fileOutputStream1=null,fileOutputStream2=null,fileOutputStream3=null;


    /**
     * Tells the worker loops whether to read or to go back to waiting.
     */
    private boolean recordFlag = false;
    private AudioTest(){
        recordThread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                int readlen;
                // 256 bytes per read are 128 16-bit mono samples; at 44100 Hz that is about 2.9 ms
                // of audio.
                byte[] readByte = new byte[256];
                while (true){
                    if(recordFlag){
                        if(mAudioRecord1==null)
                            continue;
                    }else {
                        // When not recording, the thread parks here until startRecord notifies it,
                        // then re-checks the flag from the top of the loop.
                        try {
                            synchronized (recordThread1) {
                                recordThread1.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Reading under the AudioTest monitor means stopRecord cannot release the
                    // recorder in the middle of a read. The null re-check covers a stop that ran
                    // between the flag test and taking the lock.
                    synchronized (AudioTest.this) {
                        if (mAudioRecord1 == null)
                            continue;
                        readlen = mAudioRecord1.read(readByte, 0, 256);
                    }
                    LogUtil.d(TAG,"mAudioRecord1-->" + readlen);
                    // Only positive counts are written, so zero and AudioRecord's negative error
                    // codes are skipped. If the file could not be opened the stream is null and
                    // the chunk is dropped.
                    if (readlen > 0) {
                        try {
                            if(fileOutputStream1 != null)
                                fileOutputStream1.write(readByte, 0, readlen);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Same loop as recordThread1, for the 16000 Hz recorder and file.
        recordThread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                int readlen;
                byte[] readByte = new byte[256];
                while (true){
                    if(recordFlag){
                        if(mAudioRecord2==null)
                            continue;
                    }else {
                        try {
                            synchronized (recordThread2) {
                                recordThread2.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    synchronized (AudioTest.this) {
                        if (mAudioRecord2 == null)
                            continue;
                        readlen = mAudioRecord2.read(readByte, 0, 256);
                    }
                    LogUtil.d(TAG,"mAudioRecord2-->" + readlen);
                    if (readlen > 0) {
                        try {
                            if(fileOutputStream2 != null)
                                fileOutputStream2.write(readByte, 0, readlen);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Same loop again, for the 8000 Hz recorder and file.
        recordThread3 = new Thread(new Runnable() {
            @Override
            public void run() {
                int readlen;
                byte[] readByte = new byte[256];
                while (true){
                    if(recordFlag){
                        if(mAudioRecord3==null)
                            continue;
                    }else {
                        try {
                            synchronized (recordThread3) {
                                recordThread3.wait();
                            }
                        } catch ( InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    synchronized (AudioTest.this) {
                        if (mAudioRecord3 == null)
                            continue;
                        readlen = mAudioRecord3.read(readByte, 0, 256);
                    }
                    LogUtil.d(TAG,"mAudioRecord3-->" + readlen);
                    if (readlen > 0) {
                        try {
                            if(fileOutputStream3 != null)
                                fileOutputStream3.write(readByte, 0, readlen);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The loops have no exit, so these threads keep running once started; with recordFlag
        // false they go straight to waiting.
        recordThread1.start();
        recordThread2.start();
        recordThread3.start();
    }
    public static AudioTest getInstance(){
        // Creates the single instance lazily under the class lock, so the worker threads are
        // started only once.
        synchronized (AudioTest.class){
            if(audioTest == null)
                audioTest = new AudioTest();
        }
        return audioTest;
    }

    /**
     * Mode 1, 2 or 3 selects 44100, 16000 or 8000 Hz. Any other value still sets both flags but
     * opens nothing, and later starts are then ignored until stopRecord.
     */
    public void startRecord(int mode){
        if(!startFlag) {

            startFlag = true;
            LogUtil.d("AudioTest","startRecord..."+mode);
            recordFlag = true;
            switch (mode){
                case 1:
                    //define the minimum buffer size
                    mAudioRecord1 = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT));
                    try {
                        // Opening the stream without append overwrites an earlier recording at the
                        // same rate. If it cannot be opened the stream stays null, and the worker
                        // reads but discards the audio.
                        fileOutputStream1 = new FileOutputStream(new File(micFileName1));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Recording starts before the notify, so the woken thread finds an active
                    // recorder.
                    mAudioRecord1.startRecording();
                    // notify must be called while holding the thread's monitor, matching the wait
                    // in its loop.
                    synchronized (recordThread1) {
                        recordThread1.notify();
                    }
                    break;
                case 2:
                    mAudioRecord2 = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT));
                    try {
                        fileOutputStream2 = new FileOutputStream(new File(micFileName2));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mAudioRecord2.startRecording();
                    synchronized (recordThread2) {
                        recordThread2.notify();
                    }
                    break;
                case 3:
                    mAudioRecord3 = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT));
                    try {
                        fileOutputStream3 = new FileOutputStream(new File(micFileName3));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mAudioRecord3.startRecording();
                    synchronized (recordThread3) {
                        recordThread3.notify();
                    }
                    break;
            }
        }
    }
    public void stopRecord(){
        // Does nothing unless a start is active.
        if(startFlag) {
            LogUtil.d("AudioTest","stopRecord...");
            startFlag = false;
            // Clearing recordFlag first makes each worker park on its next pass instead of reading
            // again.
            recordFlag = false;
            // The release runs under the same monitor the workers read under, so no read overlaps
            // it. Nulling the fields makes a worker that enters afterwards skip the read.
            synchronized (this) {
            if(mAudioRecord1 != null) {
                mAudioRecord1.release();
                mAudioRecord1 = null;
            }
            if(mAudioRecord2 != null) {
                mAudioRecord2.release();
                mAudioRecord2 = null;
            }
            if(mAudioRecord3 != null) {
                mAudioRecord3.release();
                mAudioRecord3 = null;
            }
            }

            // Closing and nulling each stream lets the next startRecord reopen its file from
            // scratch.
            try {
                if(fileOutputStream1 != null){
                    fileOutputStream1.close();
                    fileOutputStream1 = null;
                }
                if(fileOutputStream2 != null) {
                    fileOutputStream2.close();
                    fileOutputStream2 = null;
                }
                if(fileOutputStream3 != null) {
                    fileOutputStream3.close();
                    fileOutputStream3 = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
