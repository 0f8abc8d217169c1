/*
 * Receives one byte range of the file on its own Android Looper thread. startTransfer starts the
 * thread, waits until its Handler exists and sends the first request. Each packet posted by
 * fillData is handled on the looper in writeFile: it is trimmed to the range end, gathered in a 1
 * MiB buffer that is flushed through the callback when full, and followed by a request for the
 * next packet. After the last byte it flushes and calls stoptTransfer(true), which reports to the
 * callback and quits the looper.
 */
package com.rensanex.general.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import com.rensanex.general.toolutil.LogUtil;

public class UpdateFileThread extends Thread
{
    private final String TAG = UpdateFileThread.class.getSimpleName();
    private final int    RECV_TEMP_BUFFSIZE = 1024 * 1024;

    private UpdateThreadBean    updateThreadBean = null;  //任务描述实体类
    private IUpdateThreadCallback iUpdateThreadCallback = null;

    /**
     * Next byte expected; the task matches incoming packets against it through getCurrentOffset.
     */
    private long                recvOffset = 0;           //接收的偏移位置
    /**
     * Bytes kept for this range, trimmed so it never exceeds updateThreadBean.len.
     */
    private int                 recvLen = 0;              //接收的长度
    private boolean             threadResult = true;      //任务结果
    private boolean             startFlag = false;        //启动标志

    private volatile Looper              looper = null;
    private volatile android.os.Handler  handler = null;
    /**
     * Released in run once handler is set, so the first request is never sent before a Handler
     * exists to take the reply.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    private byte[]              recvTempBuff;             //接收缓存
    private int                 tempBuffLen = 0;
    /**
     * File position of the next buffer flush; it lags recvOffset by the bytes still buffered.
     */
    private long                writeOffset = 0;

    /**
     *
     * @param threadBean 线程描述实体类
     */
    public UpdateFileThread(UpdateThreadBean threadBean, IUpdateThreadCallback t)
    {
        this.updateThreadBean = threadBean;
        this.iUpdateThreadCallback = t;

        recvOffset = updateThreadBean.fileStart;
        writeOffset = updateThreadBean.fileStart;

        this.recvTempBuff = new byte[RECV_TEMP_BUFFSIZE];//申请写缓存内存
        tempBuffLen = 0;
    }

    /**
     * 开始传输
     */
    public void startTransfer()
    {
        if(!startFlag)
        {
            LogUtil.d(TAG, String.format("file thread %d start transfer--->start:%d, len:%d, pack size:%d",
                            updateThreadBean.threadId, updateThreadBean.fileStart
                            ,updateThreadBean.len, updateThreadBean.packSize));
            start();
            try
            {
                // Blocks the caller until run has created the Handler; if interrupted, the
                // interrupt flag is restored and startup goes on.
                handlerReady.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }

            startFlag = true;

            if(null != iUpdateThreadCallback)
            {
                iUpdateThreadCallback.sendFileAsk(updateThreadBean.threadId, recvOffset, updateThreadBean.packSize);
            }
        }
    }

    /**
     * 停止传输
     */
    public void stoptTransfer(boolean result)
    {
        threadResult = result;
        startFlag = false;

        LogUtil.d(TAG, String.format("file thread %d finish!--->%s", updateThreadBean.threadId, threadResult));
        if(null != iUpdateThreadCallback)
        {
            // Reported before the looper quits; the task then drops this worker from its list.
            iUpdateThreadCallback.recvDoneCallback(updateThreadBean.threadId, threadResult);
        }

        if(null != looper)
        {
            looper.quit();
        }
        this.interrupt();
    }

    /**
     * 传输数据
     */
    public void fillData(byte[] buff, int start, int len)
    {

        // Before run creates the Handler the data is dropped, and after the looper quits Android's
        // sendMessage drops it too.
        if(null != handler)
        {
            Message msg = handler.obtainMessage();
            msg.arg1 = start;
            msg.arg2 = len;
            msg.obj = buff;

            handler.sendMessage(msg);
        }
    }

    /**
     * 写入文件
     */
    private void writeFile(byte[] buff, int start, int len)
    {
        // Runs on the looper thread; packets arriving after stoptTransfer are ignored.
        if(startFlag)
        {
            // 完整的最后一包数据

            if(updateThreadBean.len - recvLen <= len)
            {
                len = updateThreadBean.len - recvLen;
            }

            //是否缓存溢出
            if(RECV_TEMP_BUFFSIZE - tempBuffLen > len)
            {
                System.arraycopy(buff, start, recvTempBuff,
                        tempBuffLen, len);
                tempBuffLen += len;
            }
            else
            {
                if(null != iUpdateThreadCallback)
                {
                    iUpdateThreadCallback.writeFile(this.recvTempBuff, 0, writeOffset, tempBuffLen);
                    writeOffset += tempBuffLen;
                }

                System.arraycopy(buff, start, recvTempBuff,0, len);
                tempBuffLen = len;
            }

            // recvOffset moves forward before the next request goes out, so the reply's offset
            // matches getCurrentOffset.
            recvOffset += len;
            recvLen += len;

            // 请求完毕
            if (recvLen >= updateThreadBean.len)
            {
                if(null != iUpdateThreadCallback)
                {
                    // The final flush comes before stoptTransfer, so this range is written before
                    // the task learns the worker is done.
                    iUpdateThreadCallback.writeFile(this.recvTempBuff, 0, writeOffset, tempBuffLen);
                    writeOffset += tempBuffLen;
                }

                this.stoptTransfer(true);
            }
            else
            {
                //发送流请求
                this.iUpdateThreadCallback.sendFileAsk(updateThreadBean.threadId, recvOffset, updateThreadBean.packSize);
            }
        }
    }


    /**
     * 1.在run方法里面开启循环
     * 2.在handler里面接收消息
     * 3.开启子线程发送消息
     */
    @Override
    public void run()
    {
        super.run();
        Looper.prepare();
        looper = Looper.myLooper();

        handler = new Handler(looper){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                int start = msg.arg1;
                int len = msg.arg2;
                byte[] buff = (byte[]) msg.obj;

                writeFile(buff, start, len);
            }
        };
        // Counted down only after handler is set; Looper.loop then blocks this thread until
        // stoptTransfer quits the looper, so it has to come last.
        handlerReady.countDown();

        //---必须在最后写
        Looper.loop();
    }

    public long getCurrentOffset()
    {
        return recvOffset;
    }

    public int getThreadId()
    {
        return updateThreadBean.threadId;
    }
}
