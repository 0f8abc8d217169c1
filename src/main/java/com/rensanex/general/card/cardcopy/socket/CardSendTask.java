/*
 * Pushes one file to a peer as the client side of the exchange that CardRecvTask serves. run
 * connects to destIp:destPort, opens the file, sends a six-byte request carrying its length, and
 * waits up to 10 seconds for FT_DATABASE_CONFIRM. recvDeal then writes the whole file and waits up
 * to 30 seconds for the next reply, succeeding only if its first byte is FT_DATABASE_COMPLETE.
 * Every failure, every timeout and the final reply go through destoy, which closes resources and
 * reports the result to the CardManager callback.
 */
package com.rensanex.general.card.cardcopy.socket;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class CardSendTask extends Thread {

    private final String TAG = CardSendTask.class.getSimpleName();
    private final int STA_IDEL = 0;
    private final int STA_WAIT_CARD_REPLY = 1;
    private final int STA_WAIT_FINISH_ASK = 2;

    private Socket socket = null;
    private boolean flag = true;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * The state stays STA_IDEL until the request is sent and returns to it once the final reply is
     * seen, so bytes arriving then are ignored.
     */
    private int state = STA_IDEL;
    private CardManager.TaskFinishCallback finishCallback = null;
    private Timer timer = null;
    private FileInputStream fileInputStream = null;

    public String filePath;
    public String destIp;
    public int destPort;

    public CardSendTask(String path, String ip, int port, CardManager.TaskFinishCallback toFinish) {
        filePath = path;
        destIp = ip;
        destPort = port;
        finishCallback = toFinish;
    }

    /**
     * Write failures are printed and not rethrown, so a lost connection surfaces through the read
     * loop or a timer.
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

    /**
     * Frame layout: byte 0 is 0x00, byte 1 is FT_DATABASE_REQUEST, and bytes 2-5 hold the length
     * in big-endian order. For example, len 5000 = 0x1388 gives 00 00 13 88.
     */
    public void sendFileAsk(int len) {
        byte[] cmd = new byte[6];
        cmd[0] = 0x00;
        cmd[1] = Constants.FT_DATABASE_REQUEST;
        cmd[2] = (byte) ((len >> 24) & 0xFF);
        cmd[3] = (byte) ((len >> 16) & 0xFF);
        cmd[4] = (byte) ((len >> 8) & 0xFF);
        cmd[5] = (byte) (len & 0xFF);
        send(cmd, 6);
    }

    /**
     * Streams the file in writes of up to 4096 bytes until read returns -1; a read error ends the
     * task with failure. It runs on the reader thread inside recvDeal, so no reply is processed
     * until the whole file has been written.
     */
    public void sendFileData() {
        int len;
        byte[] buffer = new byte[4096];
        try {
            while ((len = fileInputStream.read(buffer, 0, 4096)) != -1) {
                send(buffer, len);
            }
            fileInputStream.close();
            fileInputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
            destoy(false);
            return;
        }
    }

    @Override
    public void run() {
        int len = 0;
        byte[] recv_data = new byte[1024];
        try {
            // Failures to connect or to set up a stream each end the task with false before any
            // frame is sent.
            this.socket = new Socket(destIp, destPort);
        } catch (IOException e) {
            this.socket = null;
            e.printStackTrace();
            destoy(false);
            return;
        }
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
        // 文件准备工作
        File file = new File(filePath);
        try {
            fileInputStream = new FileInputStream(file);
            state = STA_WAIT_CARD_REPLY;
            // The length sent is whatever available() reports at open time; the receiver treats it
            // as the file size and stops counting at that many bytes.
            sendFileAsk(fileInputStream.available());
            LogUtil.d(TAG, "file size:" + fileInputStream.available());
            // Sets a 10-second limit for the confirm reply; recvDeal cancels it when the confirm
            // arrives.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (CardSendTask.class) {
                        LogUtil.d(TAG, "wait file reply timeout");
                        destoy(false);
                    }
                }
            }, 10000L);
        } catch (IOException e) {
            fileInputStream = null;
            e.printStackTrace();
            destoy(false);
            return;
        }
        // 准备工作完成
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
     * The first call wins: flag is cleared under the lock and later calls return, so
     * finishCallback fires at most once even when a timer and the reader both call this.
     */
    public void destoy(boolean result) {
        synchronized (CardRecvTask.class) {
            LogUtil.d(TAG, "destory: " + result);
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
                if (null != fileInputStream) {
                    fileInputStream.close();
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
                case STA_WAIT_CARD_REPLY:
                    // Only a chunk whose first byte equals FT_DATABASE_CONFIRM advances the state;
                    // any other chunk is ignored and the 10-second timer keeps running.
                    if (data[0] == Constants.FT_DATABASE_CONFIRM) {
                        if (null != timer) {
                            timer.cancel();
                            timer = null;
                        }
                        state = STA_WAIT_FINISH_ASK;
                        sendFileData();
                        // Armed after sendFileData returns, so the 30 seconds cover only the wait
                        // for the completion reply.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (CardSendTask.class) {
                                    LogUtil.e(TAG, "send card data timeout!");
                                    destoy(false);
                                }
                            }
                        }, 30000L);
                    }
                    break;
                case STA_WAIT_FINISH_ASK:
                    // Any chunk in this state ends the exchange: the timer is cancelled, and the
                    // result depends only on the chunk's first byte.
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }
                    state = STA_IDEL;
                    if (data[0] == Constants.FT_DATABASE_COMPLETE) {
                        LogUtil.d(TAG, "send card data success!");
                        destoy(true);
                    } else {
                        LogUtil.e(TAG, "send card data erro!");
                        destoy(false);
                    }

                    break;
            }
        }
    }
}
