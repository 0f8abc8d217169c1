/*
 * Downloads one file from a remote device over UDP by splitting it into 2, 3 or 5 byte ranges,
 * each fetched by its own UpdateFileThread. The constructor opens the connection and calls
 * downloadPreDeal, which creates and opens the target file, builds the ranges and starts each
 * worker. Each worker asks for one packet at a time through sendFileAsk. recvPackDeal hands each
 * reply to the worker whose current offset equals the packet's offset, and workers pass their
 * buffered bytes back through writeFile. fileTaskLock serialises startFLag, the worker list and
 * the file writes across the receive thread, the timers and the worker threads. When the last
 * worker reports done, an end request is sent, and destory stops everything and reports the
 * result.
 */
package com.rensanex.general.update;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备软件更新类
 * updateTaskCallBack传入null后不会会调会再回调
 */
public class UpdateFileTask implements IUpdateConnect, IUpdateThreadCallback {
    private final String TAG = UpdateFileTask.class.getSimpleName();
    private final int RECV_BUFF_MAX = 1024 * 64;

    public UpdateTaskBean taskBean = null;//任务描述实体类
    private UpdateProtocol updateProtocol = null;//协议处理类
    private UpdateConnect connect = null;//连接类

    /**
     * Total payload bytes accepted by recvPackDeal across all workers; it only feeds the progress
     * percentage.
     */
    private long recvLen = 0;//接收的文件长度
    /**
     * Set false when any worker reports failure; destory overwrites it with its own argument.
     */
    private boolean taskResult = true;//最终处理结果
    /**
     * While false, incoming data, file writes and worker completion reports are ignored.
     */
    private boolean startFLag = true;//是否启动标志
    /**
     * Workers still running; each is removed when it reports done, and an empty list starts the
     * end request.
     */
    private List<UpdateFileThread> updateFileThreads;
    private Object fileTaskLock = new Object();//文件锁

    private RandomAccessFile randomAccessFile = null;//文件操作类
    private IUpdateTaskCallBack updateTaskCallBack = null;//任务回调

    /**
     * 构造函数
     */
    public UpdateFileTask(UpdateTaskBean updateTaskBean, UpdateProtocol updateProtocol) {
        updateFileThreads = new ArrayList<>();
        this.taskBean = updateTaskBean;
        this.updateProtocol = updateProtocol;

        if (null != updateTaskCallBack) {
            if (!updateTaskCallBack.taskStart(this.taskBean)) {
                destory(false, "start callback return false!");
                return;
            }
        }

        //创建连接类
        try {
            // Replies reach recvPackDeal once this object is registered as the receive callback.
            connect = new UpdateConnect(taskBean.localPort);
            connect.setRecvCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            connect = null;
            destory(false, "creat update connect erro!");
            return;
        }

        //下载预处理
        downloadPreDeal();
    }

    /**
     * 更新预处理
     */
    private void downloadPreDeal() {
        startFLag = true;
        taskResult = true;

        //创建文件
        try {
            File file = new File(taskBean.filePath + taskBean.fileName);
            if (!file.exists()) {
                LogUtil.d(TAG, "Create the file:" + taskBean.filePath + taskBean.fileName);
                // Parent directories are made first because createNewFile fails when they are
                // missing.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            // A failure here is only logged; opening in "rw" mode below also creates the file, and
            // only that step ends the task on error.
            LogUtil.e(TAG, "Error on creat File:" + e);
        }

        //打开文件
        try {
            randomAccessFile = new RandomAccessFile(new File(taskBean.filePath, taskBean.fileName), "rw");
        } catch (Exception e) {
            e.printStackTrace();
            randomAccessFile = null;
            destory(false, "open file erro!");
            return;
        }

        //分配线程
        int threadCount;
        // Worked: a 3,000,000-byte file is at least 1 MiB and under 5 MiB, so it gets 3 workers.
        if (taskBean.fileLength < 1024 * 1024L) {
            threadCount = 2;
        } else if (taskBean.fileLength < 5 * 1024 * 1024) {
            threadCount = 3;
        } else {
            threadCount = 5;
        }

        int offset = (int) (taskBean.fileLength / threadCount);
        // Range length per worker: 3,000,000 / 3 = 1,000,000, and with packSize 1024 the remainder
        // 576 is added, giving 1,000,576.
        offset = offset + offset % taskBean.packSize;

        //开始下载
        for (int i = 0; i < threadCount; i++) {
            UpdateThreadBean updateThreadBean;
            // The last worker takes whatever remains, so the ranges reach the file end; in the
            // example it starts at 2,001,152 and takes 998,848 bytes.
            if (i == threadCount - 1) {
                long startT = i * offset;
                updateThreadBean = new UpdateThreadBean(i, taskBean.packSize, startT, (int) (taskBean.fileLength - startT));
            } else {
                updateThreadBean = new UpdateThreadBean(i, taskBean.packSize, i * offset, offset);
            }

            UpdateFileThread updateFileThread = new UpdateFileThread(updateThreadBean, this);
            updateFileThreads.add(updateFileThread);
            // Blocks until the worker's Handler exists and then sends that worker's first request.
            updateFileThread.startTransfer();
        }

        this.recvLen = 0;
    }

    /**
     * 设置任务回调
     *
     * @param callBack 任务回调接口
     */
    public void setUpdateTaskCallBack(IUpdateTaskCallBack callBack) {
        this.updateTaskCallBack = callBack;
    }

    /**
     * 结束任务
     *
     * @param result 任务结果
     * @param msg    结果描述
     */
    public void destory(boolean result, String msg) {
        ExTimerManage.destoryExTimer("UPDATE_FILE_END_ASK");

        taskResult = result;
        // startFLag is cleared before the workers are stopped, so their recvDoneCallback calls
        // return early and never remove entries from updateFileThreads while this loop walks it.
        startFLag = false;

        for (UpdateFileThread updateFileThread : updateFileThreads) {
            ExTimerManage.destoryExTimer("UPDATE_FILE_STREAM_ASK:" + updateFileThread.getThreadId());
            updateFileThread.stoptTransfer(taskResult);
        }

        if (this.connect != null) {
            this.connect.destroy();
            this.connect = null;
        }

        if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.close();
                this.randomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != updateTaskCallBack) {
            updateTaskCallBack.taskFinsh(taskBean, result, msg);
        }
    }

    /**
     * 查找对应偏移的下载线程
     *
     * @param offset 偏移地址
     * @return 线程类
     */
    public UpdateFileThread findFileThread(int offset) {
        // Compares a packet's offset with each worker's next expected offset, so only the reply to
        // a worker's pending request is accepted; anything else gets null.
        for (UpdateFileThread thread : updateFileThreads) {
            if (thread.getCurrentOffset() == offset) {
                return thread;
            }
        }

        return null;
    }

    /**
     * 查找对应线程id的下载线程
     *
     * @param threadID 线程ID
     * @return 线程类
     */
    public UpdateFileThread findFileThreadByThreadId(int threadID) {
        for (UpdateFileThread thread : updateFileThreads) {
            if (thread.getThreadId() == threadID) {
                return thread;
            }
        }

        return null;
    }

    /**
     * 回调收到数据处理
     *
     * @param recvpack 收到的数据包
     */
    @Override
    public void recvPackDeal(DatagramPacket recvpack) {
        byte[] pdata = recvpack.getData();
        int packLen = recvpack.getLength();
        int destPort = recvpack.getPort();
        String destIP = recvpack.getAddress().getHostAddress();

        // Bytes 16-17 hold the file id and byte 18 the message type; packets for another file are
        // dropped.
        byte[] fid = Arrays.copyOfRange(pdata, 16, 18);
        byte fMsg = pdata[18];

        if (!ChangNumUtils.bytesCompare(fid, 0, taskBean.fileId, 0, 2)) {
            return;
        }

        if (fMsg == 1) {//更新包
            // For type 1, a 4-byte offset at 19 and a 4-byte length at 23 come before the payload,
            // which starts at byte 27.
            int offset = ChangNumUtils.bytes2IntSmallEnd(pdata, 19, 4);
            int len = ChangNumUtils.bytes2IntSmallEnd(pdata, 23, 4);
            // The payload must fit in the datagram after the 27-byte header; a 1,051-byte datagram
            // allows at most 1,024 bytes.
            if (len < 0 || len > packLen - (19 + 8)) {
                LogUtil.w(TAG, "invalid file data length");
                return;
            }
            synchronized (fileTaskLock) {
                if (startFLag) {
                    UpdateFileThread thread = findFileThread(offset);
                    if (null != thread) {
                        //销毁定时器
                        ExTimerManage.destoryExTimer("UPDATE_FILE_STREAM_ASK:" + thread.getThreadId());

                        //填充数据
                        thread.fillData(pdata, 19 + 8, len);
                        // Counts the length as received, before the worker trims it to its range
                        // end.
                        this.recvLen += len;

                        //回调处理
                        if (null != this.updateTaskCallBack) {
                            updateTaskCallBack.processUpdate(taskBean, caculeProcess(taskBean.fileLength, recvLen));
                        }
                    } else {
                        LogUtil.w(TAG, "unknow file data");
                    }
                }
            }
        }
    }

    /**
     * 发送文件结束确认
     */
    private void sendFileEndAsk() {
        ExTimerManage.registerExTimer("UPDATE_FILE_END_ASK", 4, 0, 1000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String timerName, int time) {
                // Time values 1 to 3 resend the end request; value 4 ends the task as failed.
                if (time == 1 || time == 2 || time == 3) {
                    updateProtocol.sendUpdateFileEndAsk(taskBean.destIp, taskBean.destPort, taskBean.cid,
                            taskBean.fileId, (byte) 1, (byte) 0, 0);
                } else if (time == 4) {
                    // The lock keeps this teardown from running in the middle of packet handling
                    // or a worker report.
                    synchronized (fileTaskLock) {
                        LogUtil.e(TAG, "file end ask timeout-->" + taskBean.fileName);
                        destory(false, "file end ask time out");
                    }
                }
            }
        });
    }

    /**
     * 发送文件传输请求
     *
     * @param offset 请求共位移
     * @param len    请求长度
     */
    @Override
    public void sendFileAsk(int thread, long offset, long len) {
        // One timer per worker, named with its id; recvPackDeal cancels it when the requested data
        // arrives, and the next request registers it again.
        ExTimerManage.registerExTimer("UPDATE_FILE_STREAM_ASK:" + thread, 4, 0, taskBean.resendDelay + 500, new ExTimerManage.TimerRun() {
            @Override
            public void run(String timerName, int time) {
                if (time == 1 || time == 2 || time == 3) {
                    updateProtocol.sendUpdateStreamAsk(taskBean.destIp, taskBean.destPort, taskBean.cid,
                            taskBean.fileId, offset, len);
                } else if (time == 4) {
                    synchronized (fileTaskLock) {
                        // The worker id is taken from the part of the timer name after the colon.
                        int id = Integer.valueOf(timerName.split(":")[1]);
                        LogUtil.e(TAG, "file thread " + id + " send ask timeout-->" + taskBean.fileName);

                        UpdateFileThread thread = findFileThreadByThreadId(id);
                        if (null != thread) {
                            // Stopping the worker as failed reaches recvDoneCallback on this same
                            // thread; Java monitors are reentrant, so taking fileTaskLock again
                            // there does not block.
                            thread.stoptTransfer(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 写文件
     */
    @Override
    public void writeFile(byte[] buff, int start, long offset, int len) {
        synchronized (fileTaskLock) {
            // Ignored once the task is stopped or the file is closed.
            if (startFLag && null != randomAccessFile) {
                try {
                    // Called from a worker's looper thread with its buffered bytes; the seek puts
                    // each flush at that worker's own file position, and the lock keeps one
                    // worker's seek and write together.
                    randomAccessFile.seek(offset);
                    randomAccessFile.write(buff, start, len);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 线程下载结束
     */
    @Override
    public void recvDoneCallback(int thread, boolean result) {
        synchronized (fileTaskLock) {
            if (startFLag) {
                UpdateFileThread t = findFileThreadByThreadId(thread);
                if (null != t) {
                    // One failed worker marks the whole task failed, while the other workers keep
                    // going.
                    if (!result) {
                        taskResult = false;
                    }

                    updateFileThreads.remove(t);
                    // When the last worker leaves the list, even after a failure, the end request
                    // exchange starts.
                    if (updateFileThreads.size() == 0) {
                        sendFileEndAsk();
                    }
                } else {
                    LogUtil.e(TAG, "unknow thread id");
                }
            }
        }
    }

    /**
     * 计算下载进度
     *
     * @param total   文件总长度
     * @param current 已接收长度
     */
    private float caculeProcess(long total, long current) {
        // 524,288 of 2,097,152 bytes gives 25.0; a total of 0 yields a non-finite float, not an
        // exception.
        return ((float) current / (float) total) * 100f;
    }
}
