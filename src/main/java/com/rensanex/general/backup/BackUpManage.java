/*
 * Keeps a list of watched files and copies each to its backup path, on demand and from a
 * background thread that polls once a second. The thread copies only while enableBackUp(true) is
 * in effect; it then backs up any entry flagged dirty by its observer and any entry whose backup
 * copy is missing. recoveryAllFile and backUpAllFile run one full pass on a new thread and report
 * the combined result through a callback that is cleared after it fires. The list, the enable
 * switch and every pass share backUpLock.
 */
package com.rensanex.general.backup;

import com.rensanex.general.toolutil.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BackUpManage {
    private final String TAG = BackUpManage.class.getSimpleName();

    private static BackUpManage mBackUpManage = null;

    /**
     * Guards mBackUpFileList and backUpFlag; Java monitors are re-entrant, so searchBackUpFile can
     * take it again on a thread that already holds it.
     */
    private Object backUpLock = new Object();

    private List<BackUpFile> mBackUpFileList = new ArrayList<BackUpFile>();

    private Thread backUpThread = null;
    /**
     * Master switch set by enableBackUp; while false the polling thread skips all copying, even
     * for dirty entries.
     */
    private boolean backUpFlag = false;
    /**
     * Loop condition of the polling thread; it starts true and no method in this class changes it.
     */
    private boolean runFlag = true;

    /**
     * Returned by getDefaultBackupPath; no other code in this class reads it.
     */
    public static final String DEFAULT_BACKUP_PATH = "/mnt/sdcard/app_backup/";

    /**
     * Holds the callback for the recovery pass in progress; each recoveryAllFile call replaces it
     * and the pass clears it after use.
     */
    private RecoveryCallback recoveryCallback = null;
    
    private BackUpCallback backUpCallback = null;
    
    /**
     * Creates the shared instance once under the class lock; the constructor is public, so each
     * direct construction starts another polling thread.
     */
    public static BackUpManage getInstance() {
        
        synchronized(BackUpManage.class) {
            if(mBackUpManage == null) {
                mBackUpManage = new BackUpManage();
            }
        }
        
        return mBackUpManage;
    }

    /**
     * Starts the polling thread right away, so building an instance begins the once-per-second
     * loop.
     */
    public BackUpManage() {
        backUpThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (runFlag) {
                    
                    // The whole pass holds backUpLock, so registration changes and the on-demand
                    // passes wait until it ends.
                    synchronized (backUpLock) {
                        LogUtil.d(TAG, "是否暗屏" + backUpFlag);
                        if (backUpFlag) {
                            
                            for(BackUpFile temp : mBackUpFileList) {
                                // 源文件不存在
                                if(!fileIsExists(temp.getBackUpBean().getFile())) {
                                    continue;
                                }
                                
                                // Clearing the flag before copying means a change arriving during
                                // the copy sets it again and is copied on the next pass.
                                if(temp.getBackUpBean().isBackUpFlag()) {
                                    temp.getBackUpBean().setBackUpFlag(false);
                                    
                                    // backUpFile looks the entry up again by source path,
                                    // re-entering backUpLock on this same thread.
                                    if (backUpFile(temp.getBackUpBean().getFile())) {
                                        LogUtil.d(TAG, "backup " + temp.getBackUpBean().getFile() + " to " + temp.getBackUpBean().getBackUpFile() + " success!");
                                    } else {
                                        LogUtil.d(TAG, "backup " + temp.getBackUpBean().getFile() + " to " + temp.getBackUpBean().getBackUpFile() + " error!");
                                    }
                                }
                                
                                // A missing backup copy is recreated even without a change event;
                                // if the copy fails the backup stays missing and the next pass one
                                // second later retries it.
                                if(!fileIsExists(temp.getBackUpBean().getBackUpFile())) {
                                    temp.getBackUpBean().setBackUpFlag(false);
                                    
                                    if (backUpFile(temp.getBackUpBean().getFile())) {
                                        LogUtil.d(TAG, "backup " + temp.getBackUpBean().getFile() + " to " + temp.getBackUpBean().getBackUpFile() + " success!");
                                    } else {
                                        LogUtil.d(TAG, "backup " + temp.getBackUpBean().getFile() + " to " + temp.getBackUpBean().getBackUpFile() + " error!");
                                    }
                                    
                                    // The observer is stopped and started again on the source path
                                    // after the copy.
                                    temp.stopWatching();
                                    temp.startWatching();
                                }
                            }
                            
                        }
                    }
                    
                    try {
                        // One-second gap between passes; an interrupt is only printed and the loop
                        // carries on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        });
        
        backUpThread.start();
    }
    
    public void enableBackUp(boolean flag) {
        // Waits for any pass in progress to finish, so the new value applies from the next pass.
        synchronized (backUpLock) {
            LogUtil.d(TAG, "set backUp flag--->" + flag);
            backUpFlag = flag;
        }
    }

    /**
     * Returns false for a missing path or for any exception thrown by File, such as one from a
     * null path.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Creates missing parent directories and the target, then overwrites it from the source in 10
     * KB chunks (1024 * 10 = 10240 bytes). Returns true only after the whole stream is copied; any
     * exception is printed and gives false, and both streams are closed in finally.
     */
    private boolean copyFile(String src, String des) {
        boolean ret = false;
        final int FILECOPY_BUFFER_SIZE = 1024 * 10;

        File destFile = null;

        // 打开文件输入流
        InputStream inFile = null;
        OutputStream outFile = null;

        byte[] buffer = new byte[FILECOPY_BUFFER_SIZE];
        int bytesRead = 0;
        try {
            destFile = new File(des);
            if (!destFile.exists()) {
                LogUtil.d(TAG, "Create the file:" + des);
                destFile.getParentFile().mkdirs();
                destFile.createNewFile();
            }

            // 打开源文件的输入流
            inFile = new FileInputStream(src);
            // 打开目标文件的输出流，这里已经创建了目标文件,用输出流写内容到目标文件中去
            outFile = new FileOutputStream(destFile);

            // 利用循环从输入流读取 buffer字节
            while ((bytesRead = inFile.read(buffer)) != -1) {
                // 利用输出流写buffer个字节到备份文件中去
                outFile.write(buffer, 0, bytesRead);
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }
    
    /**
     * Linear search by exact source path; returns null when no entry matches.
     */
    private BackUpFile searchBackUpFile(String file) {
       
        synchronized (backUpLock) {
            for (BackUpFile temp : mBackUpFileList) {

                if (temp.getBackUpBean().getFile().equals(file)) {
                    return temp;
                }
            } 
        }
       
        return null;
    }
    
    /**
     * Rejects an empty source or backup path and a source already watched, each with false; a null
     * path throws at equals. On success the observer starts at once, so later edits mark the entry
     * dirty.
     */
    public boolean registerBackUpFile(BackUpBean bean) {
        
        synchronized (backUpLock) {
            // 路径为空
            if(bean.getFile().equals("") || bean.getBackUpFile().equals("")) {
                return false;
            }
            
            // 文件正在监视
            if(searchBackUpFile(bean.getFile()) != null) {
                return false;
            }
            
            BackUpFile temp = new BackUpFile(bean);
            
            mBackUpFileList.add(temp);
            temp.startWatching();
            
            return true;
        }
    }
    
    public boolean unregisterBackUpFile(String strFile) {

        // Stops the observer before removing the entry so no later event marks a bean the thread
        // no longer polls.
        synchronized (backUpLock) {
            BackUpFile temp = searchBackUpFile(strFile);

            if (temp != null) {
                // 取消File监听
                temp.stopWatching();
                // 取消File备份
                mBackUpFileList.remove(temp);
                return true;
            }

            return false;
        }
    }
    
    /**
     * Copies the backup path back over the source path, the reverse of backUpFile; a path with no
     * entry returns false.
     */
    public boolean recoveryFile(String strFile) {
        BackUpFile temp = searchBackUpFile(strFile);
        
        if(temp == null) {
            return false;
        }
        
        return copyFile(temp.getBackUpBean().getBackUpFile(), temp.getBackUpBean().getFile());
    }
    
    /**
     * The argument is matched against source paths; the matching entry's source is copied to its
     * backup path, and a path with no entry returns false.
     */
    public boolean backUpFile(String backUpFile) {
        BackUpFile temp = searchBackUpFile(backUpFile);
        
        if(temp == null) {
            return false;
        }
        
        return copyFile(temp.getBackUpBean().getFile(), temp.getBackUpBean().getBackUpFile());
    }
    
    /**
     * Stores the callback and recovers on a new thread; entries with no backup copy are skipped
     * without making the result false, so with no backups at all the callback receives true.
     */
    public void recoveryAllFile(RecoveryCallback callback) {
        LogUtil.d(TAG, "recoveryAllFile...");
        recoveryCallback = callback;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (backUpLock) {
                    boolean result = true;
                    for(BackUpFile temp : mBackUpFileList) {
                        if(!fileIsExists(temp.getBackUpBean().getBackUpFile())) {
                            LogUtil.d(TAG, "file is not exist!");
                            continue;
                        }
                        
                        if (!recoveryFile(temp.getBackUpBean().getFile())) {
                            result = false;
                        }
                    }
                    LogUtil.d(TAG, "recoveryAllFile success!");
                    
                    // The callback runs on the worker thread while backUpLock is still held, then
                    // the field is cleared so it fires once.
                    if(recoveryCallback != null) {
                        recoveryCallback.onRecoveryResult(result);
                        recoveryCallback = null;
                    }
                }
                
            }
        });
        
        t.start();
    }
    
    /**
     * Same pattern as recoveryAllFile in the backup direction; entries whose source does not exist
     * are skipped without affecting the result.
     */
    public void backUpAllFile(BackUpCallback callback) {
        LogUtil.d(TAG, "backUpAllFile...");
        backUpCallback = callback;
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                synchronized (backUpLock) {
                    boolean result = true;
                    for (BackUpFile temp : mBackUpFileList) {
                        if (!fileIsExists(temp.getBackUpBean().getFile())) {
                            LogUtil.d(TAG, "file is not exist!");
                            continue;
                        }

                        if (!backUpFile(temp.getBackUpBean().getFile())) {
                            result = false;
                        }
                    }
                    LogUtil.d(TAG, "backUpAllFile success!");

                    if(backUpCallback != null) {
                        backUpCallback.onBackUpResult(result);
                        backUpCallback = null;
                    }
                }

            }
        });
        t.start();
    }
    
    public String getDefaultBackupPath() {
        return DEFAULT_BACKUP_PATH;
    }
    
    /**
     * Receives true when every recovery attempted in the pass succeeded, including when none were
     * attempted.
     */
    public interface RecoveryCallback {
        
        public void onRecoveryResult(boolean result);
        
    }
    
    /**
     * Receives true when every backup attempted in the pass succeeded, including when none were
     * attempted.
     */
    public interface BackUpCallback {
        
        public void onBackUpResult(boolean result);
        
    }
}
