/*
 * Receives one file that a peer pushes over an accepted socket and writes it over the card-copy
 * database path. run reads up to 1024 bytes at a time and hands each chunk to recvDeal, a small
 * state machine. A request whose first two bytes are 0 and 1 carries the file length in four bytes
 * starting at index 2; it opens the file, replies FT_DATABASE_CONFIRM and arms a 30-second timer.
 * Later chunks are appended until the count reaches that length, then FT_DATABASE_COMPLETE is sent
 * and the task ends with success. destoy is the single exit that closes everything and reports the
 * result.
 */
package com.rensanex.general.card.cardcopy.socket;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class CardRecvTask extends Thread {

    private final String TAG = CardRecvTask.class.getSimpleName();
    private final int STA_IDEL = 0;
    private final int STA_WAIT_CARD_ASK = 1;
    private final int STA_CARD_RECVING = 2;
    private String savePath = com.rensanex.h.os06.MyApp.mContext.getDatabasePath(Constants.CARDCOPYNAME).getPath();

    private Socket socket = null;
    private boolean flag = true;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * The task starts in STA_WAIT_CARD_ASK, so the first chunk read is treated as the request;
     * STA_IDEL ignores all input.
     */
    private int state = STA_WAIT_CARD_ASK;
    private int recvLen = 0;
    private int fileSize = 0;
    private FileOutputStream fileOutputStream = null;
    private MyServerSocket.TaskFinishCallback finishCallback = null;
    private Timer timer = null;

    /**
     * If either stream cannot be obtained, destoy(false) runs from the constructor and clears
     * flag, so run returns at once.
     */
    public CardRecvTask(Socket s, MyServerSocket.TaskFinishCallback toFinish) {
        finishCallback = toFinish;
        socket = s;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            inputStream = null;
            e.printStackTrace();
            destoy(false);
            return;
        }
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            outputStream = null;
            e.printStackTrace();
            destoy(false);
            return;
        }
    }

    /**
     * Write failures are printed and not rethrown, so a broken link shows up later as a read error
     * or as the timeout.
     */
    public void send(byte[] data, int len) {

        if (null == this.outputStream) {
            return;
        }
        try {
            this.outputStream.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendFileReply(byte reply) {
        byte[] reply_data = {reply};
        send(reply_data, 1);
    }

    @Override
    public void run() {
        int len = 0;
        byte[] recv_data = new byte[1024];
        // The loop blocks in read. A result of -1 (peer closed) or an IOException ends the task
        // with failure, which clears flag and stops the loop.
        while (flag) {
            if (null == this.socket || null == inputStream
                    || this.socket.isClosed() || this.socket.isInputShutdown()) {
                continue;
            }
            len = 0;
            try {
                len = inputStream.read(recv_data);
                if (len > 0) {
                    recvDeal(recv_data, len);
                } else if (len < 0) {
                    destoy(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                destoy(false);
            }
        }

    }

    /**
     * flag acts as a once-only guard under the class lock. Only the first call cancels the timer,
     * closes the file, streams and socket, and invokes finishCallback; later calls return at once.
     */
    public void destoy(boolean result) {
        synchronized (CardRecvTask.class) {
            if (flag) {
                flag = false;
            } else {
                return;
            }
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            try {
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != socket) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != finishCallback) {
                finishCallback.finishDeal(this, result);
            }
        }

    }

    private void recvDeal(byte[] data, int len) {
        synchronized (CardRecvTask.class) {
            switch (state) {
                case STA_IDEL:
                    break;
                case STA_WAIT_CARD_ASK:
                    // 收到文件申请
                    if (data[1] == 1 && data[0] == 0) {
                        // 可以收文件了
                        fileSize = ChangNumUtils.bytes2Int(data, 2, 4);
                        recvLen = 0;
                        LogUtil.d(TAG, "recv file ask, file len:" + fileSize);
                        state = STA_CARD_RECVING;
                        try {
                            // The file is opened with append set to false, so any earlier copy
                            // database is overwritten. If it cannot be opened, the task ends
                            // before any reply is sent.
                            fileOutputStream = new FileOutputStream(new File(savePath), false);
                        } catch (FileNotFoundException e) {
                            fileOutputStream = null;
                            e.printStackTrace();
                            destoy(false);
                            return;
                        }
                        // 文件打开成功，可以发送确认了
                        sendFileReply(Constants.FT_DATABASE_CONFIRM);
                        // The 30-second limit covers the whole transfer from this point. It is
                        // cancelled only when the last byte arrives or when destoy runs.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                LogUtil.e(TAG, "card recv timeout!");
                                destoy(false);
                            }
                        }, 30000L);
                    }
                    break;
                case STA_CARD_RECVING:
                    // 收文件数据
                    if (null == fileOutputStream) {
                        break;
                    }
                    try {
                        // Every byte of the chunk is written, even past fileSize. For example,
                        // with fileSize 5000, reads of 4096 and 904 bytes reach recvLen 5000 on
                        // the second read and finish the transfer.
                        fileOutputStream.write(data, 0, len);
                        recvLen += len;
                        if (recvLen >= fileSize) {
                            // 接收完了
                            LogUtil.d(TAG, "card recv done!");
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            fileOutputStream.close();
                            fileOutputStream = null;
                            state = STA_IDEL;
                            sendFileReply(Constants.FT_DATABASE_COMPLETE);
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        destoy(false);
                        break;
                    }
                    // Reached only after the completion reply, and ends the task with success; the
                    // write-error path breaks out earlier with failure.
                    destoy(true);
                    break;
            }
        }
    }

}
