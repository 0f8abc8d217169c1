/*
 * Queues file transfers and sends them one at a time from a background thread, which starts when
 * the singleton is first created. Whenever the manager is idle, that thread takes the head of the
 * list, marks the manager busy and registers a timer that repeats the file-start message. The busy
 * state ends either when nextFile reports the file done or when the timer gives up on it. Every
 * entry point that wakes the thread calls notify on the thread object, which is the monitor its
 * loop waits on.
 */
package com.rensanex.general.upload;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import java.util.ArrayList;
import java.util.List;

public class UploadFileManager {

    /**
     * volatile, so the double-checked getInstance publishes a fully built manager to other
     * threads.
     */
    private static volatile UploadFileManager uploadTaskManager;

    private List<FileDataBean> fileDataBeans = new ArrayList<>();

    /**
     * Gates the loop: it is false from the moment a file is picked until nextFile or the timer's
     * last tick sets it back.
     */
    private boolean isIdle = true;

    private FileDataBean currentFile;

    private UploadFileManager() {
        uploadThread.start();
    }

    public static UploadFileManager getInstance() {
        if (uploadTaskManager == null) {
            synchronized (UploadFileManager.class) {
                if (uploadTaskManager == null) {
                    uploadTaskManager = new UploadFileManager();
                }
            }
        }
        return uploadTaskManager;
    }
    public FileDataBean getCurrentFile(){
        return currentFile;
    }

    
    /**
     * Only queues the file; the thread is not woken. Call startUploadFile afterwards, or use
     * uploadFile, which does both.
     */
    public void addFile(FileDataBean fileDataBean) {
        fileDataBeans.add(fileDataBean);
    }
    public void deleteFile(FileDataBean fileDataBean){
         // Removal goes by equals, which FileDataBean does not override, so only that same
         // instance is removed.
         if (fileDataBeans.contains(fileDataBean))
             fileDataBeans.remove(fileDataBean);
    }

    public void startUploadFile() {
        synchronized (uploadThread) {
            uploadThread.notify();
        }
    }
    public void uploadFile(FileDataBean fileDataBean){
        fileDataBeans.add(fileDataBean);
        synchronized (uploadThread) {
            uploadThread.notify();
        }
    }

    /**
     * An acknowledgement for a different serial number leaves the queue unchanged but still frees
     * the manager. The same head file is then picked and started again.
     */
    public void nextFile(int fileSerialNo) {
        if( fileSerialNo ==currentFile.getFileSerialNO()){
            if (fileDataBeans.contains(currentFile))
                fileDataBeans.remove(currentFile);
        }

        isIdle = true;
        synchronized (uploadThread) {
            uploadThread.notify();
        }
    }

    private Thread uploadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while(true){
                synchronized (UploadFileManager.class) {
                    if (fileDataBeans.size() > 0 && isIdle) {
                        isIdle = false;
                        currentFile = fileDataBeans.get(0);
                        // Sends the file start up to three times; on the fourth tick the file is dropped
                        ExTimerManage.registerExTimer("upload_file_start_timer", 4, 0, 500, new ExTimerManage.TimerRun() {
                            @Override
                            public void run(String name, int count) {
                                switch (count) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        GVS_Protocol.sendFileStart(currentFile);
                                        break;
                                    case 4:
                                        if(fileDataBeans.contains(currentFile)){
                                            fileDataBeans.remove(currentFile);
                                        }
                                        isIdle = true;
                                        synchronized (uploadThread) {
                                            uploadThread.notify();
                                        }
                                }
                            }
                        });
                    }else{
                        try {
                            synchronized (uploadThread){
                            uploadThread.wait();
                            }
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    });
}
