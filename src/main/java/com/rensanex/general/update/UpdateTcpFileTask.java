/*
 * Receives one file over TCP by listening on a local port. The constructor checks that the file
 * name stays inside the target folder, creates and opens the file, binds a ServerSocket, starts
 * the accept thread and starts a one-second timeout ticker. The first accepted client's bytes are
 * appended to the file under fileTaskLock, and each chunk resets the timeout count. Once
 * fileLength bytes have arrived, the ticker stops and a named ExTimerManage timer sends
 * end-of-file asks. destory releases every resource once and reports the outcome through the
 * callback, which is bound with setUpdateTaskCallBack after construction.
 */
package com.rensanex.general.update;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateTcpFileTask
{
    private final String TAG                 = UpdateTcpFileTask.class.getSimpleName();

    /**
     * Number of one-second ticks without data that the timeout ticker allows before destroying the
     * task.
     */
    private final int    TIMEOUT_COUNT       = 10;

    public UpdateTaskBean taskBean;

    private IUpdateTaskCallBack   updateTaskCallBack = null;

    private ServerSocket mServerSocket = null;
    private Socket clientSocket = null;
    private boolean isListen = true;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Total bytes written to the file so far. It is compared against taskBean.fileLength to detect
     * completion.
     */
    private int recvLen = 0;

    private FileOutputStream fileOutputStream = null;

    private Timer timer = null;
    private int timerCount = 0;

    /**
     * True until the first destory call. It makes destory run only once and keeps the reader
     * thread looping.
     */
    private boolean startFlag = true;

    /**
     * Guards the file writes, the progress and completion state, the timeout count, and destory.
     */
    private Object fileTaskLock  = new Object();

    /**
     * Last progress percentage reported to the callback, used to throttle the reports.
     */
    private float updateProcess = 0;

    private UpdateProtocol updateProtocol;

    /**
     * Set once fileLength bytes have arrived. Later chunks are then ignored, and read errors no
     * longer destroy the task.
     */
    private boolean recvDoneFlag = false;

    public UpdateTcpFileTask( UpdateTaskBean _taskBean, UpdateProtocol _protocol )
    {
        updateProtocol = _protocol;
        taskBean = _taskBean;

        if ( updateTaskCallBack != null )
        {
            boolean result = updateTaskCallBack.taskStart( _taskBean );
            if ( result == false )
            {
                destory( false, "start callback return false!" );
                return;
            }
        }

        // A name such as "../x" resolves outside filePath and is rejected before any file is
        // touched.
        if ( !isInsideFolder( taskBean.filePath, taskBean.fileName ) )
        {
            LogUtil.e( TAG, "invalid file name:" + taskBean.fileName );
            // Nothing has been opened yet, and updateTaskCallBack is still null during
            // construction, so this call only stops the task.
            destory( false, "invalid file name!" );
            return;
        }

        try
        {
            //创建文件
            File sdFile = new File( taskBean.filePath + taskBean.fileName );
            if ( sdFile.exists() == false )
            {
                LogUtil.d( TAG,
                        "Create the file:" + taskBean.filePath + taskBean.fileName );
                // Creates any missing parent folders before the empty file is created.
                sdFile.getParentFile().mkdirs();
                sdFile.createNewFile();
            }
        }
        catch ( Exception e )
        {
            LogUtil.e( TAG, "Error on creat File:" + e );
        }

        //打开文件流
        try
        {
            // FileOutputStream without append mode truncates an existing file, so each task writes
            // the file from its first byte.
            fileOutputStream = new FileOutputStream( new File( taskBean.filePath, taskBean.fileName ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            fileOutputStream = null;
            destory( false, "open file erro!" );
            return;
        }

        recvLen = 0;
        try
        {
            mServerSocket = new ServerSocket( _taskBean.localPort );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            //回调在构造之后才绑定，由定时器上报失败
            timer = new Timer();
            // The timer field is reused here, so startTimeOutTimer is skipped, and destory cancels
            // this timer when it fires one second later.
            timer.schedule( new TimerTask()
            {
                @Override
                public void run()
                {
                    destory( false, "open server socket erro!" );
                }
            }, 1000 );
            return;
        }

        // 等待客户端连接并接收文件数据
        new SocketAcceptThread().start();

        // The ticker starts before any client connects, so a client that never connects also ends
        // the task after about TIMEOUT_COUNT seconds.
        startTimeOutTimer();
    }

    //绑定下载的回调函数
    public void setUpdateTaskCallBack( IUpdateTaskCallBack _updateTaskCallBack )
    {
        updateTaskCallBack = _updateTaskCallBack;
    }

    private void startTimeOutTimer()
    {
        // The null check keeps a second call from starting another ticker.
        if ( timer == null )
        {
            timer = new Timer();
            timerCount = 0;
            // The first tick runs at once and then every 1000 ms. Each tick adds one to
            // timerCount, so with no refresh the tenth tick, about nine seconds in, destroys the
            // task.
            timer.schedule( new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized ( fileTaskLock )
                    {
                        timerCount++;
                        if ( timerCount >= TIMEOUT_COUNT )
                        {
                            //超出时间 ，任务销毁
                            LogUtil.d( TAG, "file transfer time out!" );
                            destory( false, "time out" );
                        }
                    }

                }
            }, 0, 1000 );
        }

    }

    private void refreshTimeOutTimer()
    {
        // A reset to zero gives the transfer another full TIMEOUT_COUNT ticks from the next tick
        // on.
        timerCount = 0;
    }

    private void stopTimeOutTimer()
    {
        if ( timer != null )
        {
            timer.cancel();
            timer = null;
        }
    }

    //graceful为true表示不是出错销毁的
    public void destory( boolean graceful, String reason )
    {
        synchronized ( fileTaskLock )
        {
            if ( startFlag )
            {
                //将文件结束请求的定时器销毁
                ExTimerManage.destoryExTimer( "UPDATE_FILE_END_ASK" );

                startFlag = false;

                // Stops the accept loop. Closing mServerSocket below then breaks its blocking
                // accept.
                isListen = false;
                if ( timer != null )
                {
                    timer.cancel();
                    timer = null;
                }

                if ( fileOutputStream != null )
                {
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }

                if ( inputStream != null )
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }

                if ( outputStream != null )
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }

                if ( clientSocket != null )
                {
                    try
                    {
                        clientSocket.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }

                if ( mServerSocket != null )
                {
                    try
                    {
                        mServerSocket.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }

                if ( updateTaskCallBack != null )
                {
                    updateTaskCallBack.taskFinsh( taskBean, graceful, reason );
                }
            }
        }
    }

    private void sendFileEndAsk()
    {
        // The callback sends an end-of-file ask to destIp:destPort on indexes 1 to 3 and destroys
        // the task on index 4 if destory has not already cancelled the timer.
        ExTimerManage.registerExTimer( "UPDATE_FILE_END_ASK", 4, 0, 1000, new ExTimerManage.TimerRun()
        {

            @Override
            public void run( String timerName, int curIndex )
            {
                if ( curIndex == 1 || curIndex == 2 || curIndex == 3 )
                {
                    updateProtocol.sendUpdateFileEndAsk( taskBean.destIp, taskBean.destPort, taskBean.cid,
                            taskBean.fileId, (byte) 1, (byte) 0, 0 );
                }
                else if ( curIndex == 4 )
                {
                    LogUtil.e( TAG, "file end ask timeout-->" + taskBean.fileName );
                    //超时了 销毁连接
                    destory( false, "file end ask time out" );
                }
            }
        } );
    }

    /**
     * Accepts connections until isListen is cleared. Only the first client is kept and gets a
     * reader thread, and later connections are closed at once.
     */
    private class SocketAcceptThread extends Thread
    {

        @Override
        public void run()
        {
            while ( isListen )
            {
                try
                {

                    Socket acceptSocket = null;
                    acceptSocket = mServerSocket.accept();

                    LogUtil.d( TAG, "client connect success, ip:"
                            + acceptSocket.getInetAddress().toString() + " port:" + acceptSocket.getPort() );

                    // Later connections are closed and skipped, so one reader thread at most is
                    // started for the task.
                    if ( clientSocket == null )
                    {
                        // A connection counts as activity, so the timeout count restarts.
                        refreshTimeOutTimer();
                        clientSocket = acceptSocket;
                    }
                    else
                    {
                        acceptSocket.close();
                        continue;
                    }

                    try
                    {
                        inputStream = clientSocket.getInputStream();
                    }
                    catch ( IOException e )
                    {
                        inputStream = null;
                        clientSocket.close();
                        clientSocket = null;

                        e.printStackTrace();
                        destory( false, "error" );
                        return;
                    }

                    new Thread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reads up to 4096 bytes at a time until destory clears startFlag. A
                            // read that fails because destory closed the stream lands in the catch
                            // block, where destory does nothing more.
                            byte[] RecvBuf = new byte[4096];
                            while ( startFlag )
                            {
                                if ( clientSocket != null && inputStream != null
                                        && clientSocket.isClosed() == false && clientSocket.isInputShutdown() == false )
                                {
                                    try
                                    {
                                        int rr = inputStream.read( RecvBuf );

                                        synchronized ( fileTaskLock )
                                        {
                                            // A read result of -1 (end of stream) or 0 writes
                                            // nothing and leaves the counters untouched.
                                            if ( rr > 0 &&  recvDoneFlag == false )
                                            {
                                                refreshTimeOutTimer();

                                                recvLen += rr;

                                                // The whole chunk is written even if it runs past
                                                // fileLength, so recvLen can end above fileLength.
                                                fileOutputStream.write( RecvBuf, 0, rr );

                                                // Completion is judged by byte count alone. The
                                                // ticker is stopped because the end-ask timer now
                                                // governs the timeout.
                                                if ( recvLen >= taskBean.fileLength )
                                                {
                                                    LogUtil.d( TAG,
                                                            "file recv done, fileLen=" + taskBean.fileLength + ", "
                                                                    + recvLen );

                                                    stopTimeOutTimer();
                                                    recvDoneFlag = true;

                                                    sendFileEndAsk();
                                                }

                                                //更新进度
                                                if ( caculeProcess( taskBean.fileLength, recvLen ) - updateProcess >= 5 ||
                                                        caculeProcess( taskBean.fileLength, recvLen ) == 100 )
                                                {
                                                    updateProcess = caculeProcess( taskBean.fileLength, recvLen );
                                                    if ( updateTaskCallBack != null )
                                                    {
                                                        updateTaskCallBack.processUpdate( taskBean, updateProcess );
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    catch ( IOException e )
                                    {
                                        e.printStackTrace();

                                        // An error after all bytes have arrived is ignored, so the
                                        // end-ask exchange can still finish the task.
                                        if ( recvDoneFlag == false )
                                        {
                                            destory( false, "socket erro!" );
                                        }
                                    }
                                }

                            }
                        }
                    } ).start();
                }
                catch ( IOException e2 )
                {
                    e2.printStackTrace();
                }

            }

        }
    }

    /**
     * Percentage as a float, computed as recvLen divided by allLen times 100. For example, 512 of
     * 1024 bytes gives 50.0.
     */
    private float caculeProcess( long allLen, long recvLen )
    {
        return recvLen / (float) allLen * 100;
    }

    /**
     * Both paths are made canonical, which resolves "..", ".", and links, and then the target's
     * ancestors are walked. With folder "/data/up", the name "sub/a.bin" finds /data/up as an
     * ancestor and returns true, while "../x" gives /data/x and returns false. A name that
     * resolves to the folder itself is also rejected, as are null input, an empty name and an
     * IOException.
     */
    private static boolean isInsideFolder( String folder, String name )
    {
        if ( folder == null || name == null || name.isEmpty() )
        {
            return false;
        }
        try
        {
            File base = new File( folder ).getAbsoluteFile().getCanonicalFile();
            File target = new File( base, name ).getCanonicalFile();
            for ( File p = target.getParentFile(); p != null; p = p.getParentFile() )
            {
                if ( p.equals( base ) )
                {
                    return true;
                }
            }
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        return false;
    }

}
