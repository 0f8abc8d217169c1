/*
 * Listens on a TCP port and hands an accepted client to a CardRecvTask, serving one transfer at a
 * time. A background accept thread closes any client that connects while the tasks list is
 * non-empty. When a task finishes successfully, a new thread copies every row of the copy database
 * into the main card table through CardManager; the task is removed from the list either way.
 */
package com.rensanex.general.card.cardcopy.socket;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.toolutil.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MyServerSocket {
    private final String TAG = MyServerSocket.class.getSimpleName();
    private boolean isListen = true;
    private ServerSocket mServerSocket;

    public interface TaskFinishCallback {
        void finishDeal(CardRecvTask t, boolean result);
    }

    private List<CardRecvTask> tasks = new ArrayList<CardRecvTask>();

    /**
     * If the server socket cannot be opened, mServerSocket stays null and the accept thread
     * returns at once, so nothing listens.
     */
    public MyServerSocket(int port) {
        try {
            mServerSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startAcceptThread();
    }

    /**
     * 启动服务器监听Client端的连接
     */
    private void startAcceptThread() {
        new SocketAcceptThread().start();
    }

    class SocketAcceptThread extends Thread {
        public void run() {
            while (isListen) {
                try {
                    if (null == mServerSocket) {
                        return;
                    }
                    Socket client = mServerSocket.accept();
                    LogUtil.d(TAG, "client connect success, ip:" + client.getInetAddress().toString()
                            + " port:" + client.getPort());
                    // A client that connects while a transfer is in progress is closed without any
                    // reply.
                    if (tasks.size() != 0) {
                        client.close();
                        continue;
                    }
                    CardRecvTask recvTask = new CardRecvTask(client, new TaskFinishCallback() {
                        @Override
                        public void finishDeal(CardRecvTask task, boolean result) {
                            LogUtil.d(TAG, "card recv task finish, result:" + result);
                            if (result) {
                                // The merge runs on its own thread, so the database work does not
                                // hold up the task's teardown under its lock.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CardManager.SaveCopyCard(CardManager.quaryAllCopyCard());
                                    }
                                }).start();
                            }
                            tasks.remove(task);
                        }
                    });
                    tasks.add(recvTask);
                    recvTask.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
