/*
 * Buffers formatted log lines and appends them to Log/log.txt on external storage from one
 * background thread. Creating the singleton deletes and recreates the file, so each process starts
 * with an empty log. saveLogToFile tags the message with its caller on the calling thread, then
 * queues a task. The task timestamps the line and adds it to a shared buffer, writing the buffer
 * only once it grows past CACHE_SIZE characters. If the file has grown past FILE_SIZE, the task
 * empties the file instead.
 */
package com.rensanex.general.toolutil;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveLogUtil {
    private final static String TAG = "SaveLogUtil";
    private final static String PATH = Environment.getExternalStorageDirectory().getPath() + "/Log/";
    /**
     * 10 MiB, or 10485760, compared against file.length() in bytes.
     */
    private final int FILE_SIZE = 10 * 1024 * 1024;
    /**
     * Counted in buffered characters, not bytes.
     */
    private final int CACHE_SIZE = 50 * 1000;

    private static volatile SaveLogUtil saveLogUtil;
    /**
     * Shared by all tasks; the single-thread executor means only one task touches it at a time.
     */
    private StringBuffer tempContent = new StringBuffer();

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside tasks on the executor thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static MyRunnable myRunnable;
    private static ExecutorService executorService;

    private SaveLogUtil() {
        File dir = new File(PATH);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(PATH + "log.txt");
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // Deleting and recreating clears the log left by the previous run.
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SaveLogUtil getInstance() {
        if (saveLogUtil == null) {
            synchronized (SaveLogUtil.class) {
                if (saveLogUtil == null) {
                    saveLogUtil = new SaveLogUtil();
                }
            }
        }
        return saveLogUtil;
    }

    public void saveLogToFile(String logType, String msg) {
        if (executorService == null)
            executorService = Executors.newSingleThreadExecutor();
        // A fresh runnable per call, so every queued task keeps its own arguments; the static
        // field only ever holds the latest one.
        myRunnable = new MyRunnable();
        // createMessage must run here, on the caller's thread, because it reads the caller from
        // the current stack.
        myRunnable.setArgs(logType, createMessage(msg));
        executorService.execute(myRunnable);
    }

    private class MyRunnable implements Runnable {
        private String logType;
        private String content;

        public void setArgs(String logType, String content) {
            this.logType = logType;
            this.content = content;
        }

        @Override
        public void run() {
            File file = new File(PATH + "log.txt");
            if (!file.isFile()) {
                Log.d(TAG, "Log File not exist!");
                return;
            }

            try {
                long fileSize = file.length();
                // Once over the limit the file is emptied, and this message is dropped rather than
                // written; earlier buffered lines remain.
                if (fileSize > FILE_SIZE) {
                    FileWriter fw = new FileWriter(file, false);
                    fw.write("");
                    fw.flush();
                    fw.close();
                } else {
                    // Yields lines such as "yyyy-MM-dd HH:mm:ss:d:Caller.method(): text".
                    content = sdf.format(new Date(System.currentTimeMillis())) + ":" + logType + ":" + content + "\n";
                    tempContent.append(content);
                    // Lines still under the threshold sit only in memory until a later message
                    // pushes the buffer past 50000 characters.
                    if (tempContent.length() > CACHE_SIZE) {
                        FileWriter fw = new FileWriter(file, true);
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(tempContent.toString());
                        bw.flush();
                        bw.close();
                        tempContent.setLength(0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String createMessage(String msg) {
        StackTraceElement[] stes = new Throwable().getStackTrace();
        // Index 3 assumes the chain is caller, then a LogUtil method, then saveLogToFile, then
        // this method. Frames 0 to 2 are this method, saveLogToFile and LogUtil, so frame 3 is the
        // caller. Calling saveLogToFile directly records the wrong frame.
        StackTraceElement current = stes[3];
        String callerClazzName = current.getClassName();
        // Keeps the text after the last dot; a name with no dot gives -1+1=0 and is kept whole.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String methodName = current.getMethodName();
        return (callerClazzName + "." + methodName + "(): " + msg);
    }
}
