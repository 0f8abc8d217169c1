/*
 * Captures single JPEG frames from the shared video server and saves them to a rotating set of
 * numbered files, on request. A call to snapPic starts a capture session if none is running: it
 * subscribes the video watcher, starts a one-second timer that counts down each request's timeout,
 * and restarts a three-second stop timer on every call. Frames pass from the watcher through a
 * Handler to a dedicated Looper thread, where messageDeal saves one frame and answers every
 * pending request with that file. The lock guards state shared by the caller, timer and worker
 * threads.
 */
package com.rensanex.h.os06.business.snappic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


public class SnapPicBusiness {

    private final String TAG = SnapPicBusiness.class.getSimpleName();

    private static SnapPicBusiness snapPicBusiness;

    /**
     * Guards the request list, timers, session flag, file counter and settings across the caller,
     * timer and worker threads.
     */
    private Object lock = new Object();

    /**
     * File names are built by appending the counter and ".jpg" directly to this prefix, so it
     * needs a trailing separator.
     */
    private String filePath = "/mnt/sdcard/snap_pic/";

    /**
     * Number of file slots before the counter wraps to 0 and older files are overwritten.
     */
    private int fileCountMax = 200;

    /**
     * Frames received since the current session subscribed; snapPic resets it to 0.
     */
    private int frameNo = 0;

    private List<SnapPicRequestBean> snapPicRequestBeanList = new ArrayList<>();

    private boolean sanpingFlag = false;

    /**
     * Ends the session three seconds after the most recent snapPic call.
     */
    private Timer delayStoptimer = null;

    /**
     * Ticks once a second to count down and expire pending requests.
     */
    private Timer updateTimer = null;

    /**
     * Next file slot. It is loaded from and saved to shared preferences, so numbering continues
     * across restarts.
     */
    private int fileNo = 0;

    /**
     * Assigned on the worker thread, so it can still be null just after construction; frames that
     * arrive then are dropped.
     */
    private Handler mHandler = null;
    private Thread mMessageDealThread;

    // Skips the first frames after subscribing, then forwards frames to the worker thread
    private VideoWatcher videoWatcher = new VideoWatcher("JPEG", 640, 480, true) {
        @Override
        public void update(VideoFrameData obj) {
            // The first 10 frames after each subscription only raise frameNo from 0 to 10; the
            // 11th frame is the first one sent to the worker thread.
            if (frameNo < 10) {
                frameNo++;
            } else {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.obj = obj;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    public SnapPicBusiness() {

        // Integer.valueOf throws NumberFormatException if the stored value is not numeric; a
        // stored value at or beyond the limit restarts at slot 0.
        fileNo = Integer.valueOf(SharedPreferencesTool.getString("snapPicFileNo", "0"));
        if (fileNo >= fileCountMax) {
            fileNo = 0;
        }

         // The Handler is built after Looper.prepare on this thread, so messageDeal runs here
         // rather than on the video callback thread.
         mMessageDealThread =new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();
                mHandler = new Handler(){

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        messageDeal(msg);
                    }
                };
                // loop blocks for the life of the thread, so the worker never exits.
                Looper.loop();

            }
        });
        mMessageDealThread.start();
    }

    /**
     * Synchronizing on the class stops two callers from creating two instances, each with its own
     * worker thread.
     */
    public static SnapPicBusiness getInstance() {
        synchronized (SnapPicBusiness.class) {
            if (snapPicBusiness == null) {
                snapPicBusiness = new SnapPicBusiness();
            }
            return snapPicBusiness;
        }
    }

    /**
     * One frame answers all requests pending at that moment: it is written to a single file and
     * every callback gets the same name. With the default limit of 200, fileNo 199 writes 199.jpg,
     * then 200 wraps to 0 and "0" is saved.
     */
    private void messageDeal(Message msg){
        synchronized (lock) {
            VideoFrameData videoFrameData = (VideoFrameData) msg.obj;

            // Frames that arrive after every request has been answered or has timed out are
            // dropped, though the watcher stays subscribed until the stop timer fires.
            if (snapPicRequestBeanList.size() > 0) {
                LogUtil.d(TAG, "get video data...");

                String fileName = getNewFileName();

                // A failure here is only logged; the write below is still attempted.
                try {
                    File file = new File(fileName);
                    if (!file.exists()) {
                        LogUtil.d(TAG, "Create the file:" + fileName);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "Error on creat File:" + e);
                }

                try {
                    // FileOutputStream truncates an existing file, so a reused slot overwrites the
                    // older picture.
                    FileOutputStream FOS = new FileOutputStream(new File(fileName));
                    FOS.write(videoFrameData.getBuff(), 0, videoFrameData.getLen());
                    FOS.close();

                    // The counter advances only after a successful write, so after a failed write
                    // the next attempt reuses the same slot.
                    fileNo++;
                    if (fileNo >= fileCountMax) {
                        fileNo = 0;
                    }
                    SharedPreferencesTool.putString("snapPicFileNo", String.valueOf(fileNo));

                    // Callbacks run on the worker thread while the lock is held.
                    for (SnapPicRequestBean sprb : snapPicRequestBeanList) {
                        if (sprb.iSnaPicCallBack != null) {
                            sprb.iSnaPicCallBack.onSnapPicResult(true, fileName, sprb.customParameter);
                        }
                    }
                    // Once the list is cleared, later frames in the same session are ignored until
                    // a new request arrives.
                    snapPicRequestBeanList.clear();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues a request and makes sure a session is running. Only the first call of a session
     * subscribes and starts the update timer, while every call moves the session end to three
     * seconds later.
     */
    public void snapPic(SnapPicRequestBean snapPicRequestBean) {
        synchronized (lock) {
            snapPicRequestBeanList.add(snapPicRequestBean);

            if (!sanpingFlag) {
                LogUtil.d(TAG, "statr snap pic...");

                sanpingFlag = true;
                // Resetting here makes each new subscription skip its own first 10 frames.
                frameNo = 0;
                VideoServer.getInstance().addObserver(videoWatcher);
                updateTimer = new Timer();
                // First tick after 1 s, then every 1 s. A request with timeOutCount 3 reaches 0 on
                // the third tick after it joins and is answered with false.
                updateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (lock) {
							// Expired requests are collected and removed after the loop, because
							// removing inside the for-each loop would break its iteration.
							List<SnapPicRequestBean> removeList = new ArrayList<>();
							
                            for (SnapPicRequestBean snapPicRequestBean : snapPicRequestBeanList) {
                                snapPicRequestBean.timeOutCount--;
                                if (snapPicRequestBean.timeOutCount <= 0) {
                                    LogUtil.e(TAG, "snap pic timeout...");
                                    if (snapPicRequestBean.iSnaPicCallBack != null) {
                                        snapPicRequestBean.iSnaPicCallBack.onSnapPicResult(false, null, snapPicRequestBean.customParameter);
                                    }
									removeList.add(snapPicRequestBean);
                                }
                            }
							for(SnapPicRequestBean spbr:removeList){
								snapPicRequestBeanList.remove(spbr);
							}
							removeList.clear();
                        }
                    }
                }, 1000, 1000);

            }

            // Cancelling the earlier stop timer makes the session last three seconds from the
            // latest request, not from the first.
            if (delayStoptimer != null) {
                delayStoptimer.cancel();
                delayStoptimer = null;
            }
            delayStoptimer = new Timer();
            delayStoptimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        LogUtil.d(TAG, "snap pic stop...");
                        // Clearing the flag lets the next snapPic start a fresh session.
                        sanpingFlag = false;

                        if (updateTimer != null) {
                            updateTimer.cancel();
                            updateTimer = null;
                        }
                        VideoServer.getInstance().removeObserver(videoWatcher);

                        // Requests still pending when the session ends are answered with false.
                        for (SnapPicRequestBean sprb : snapPicRequestBeanList) {
                            if (sprb.iSnaPicCallBack != null) {
                                sprb.iSnaPicCallBack.onSnapPicResult(false, null, sprb.customParameter);
                            }
                        }
                        snapPicRequestBeanList.clear();

                        // A timer may be cancelled from inside its own task; this lets the timer's
                        // thread finish.
                        delayStoptimer.cancel();
                        delayStoptimer = null;
                    }
                }
            }, 3000);
        }
    }

    /**
     * A null path is ignored. The new path applies to the next file written, not to files already
     * saved.
     */
    public void setSnapPicPath(String filePath) {
        synchronized (lock) {
            if (filePath != null) {
                this.filePath = filePath;
            }
        }
    }

    /**
     * Values of zero or less are ignored. The counter is not rewrapped here: with fileNo 150 and a
     * new limit of 100, the next write still uses 150.jpg and only then wraps to 0.
     */
    public void setFileCountMax(int fileCountMax) {
        synchronized (lock) {
            if (fileCountMax > 0) {
                this.fileCountMax = fileCountMax;
            }
        }
    }

    /**
     * Deletes every entry in the directory, not only pictures; listFiles returns null when the
     * path is missing or is not a directory. File.delete does not remove non-empty subdirectories,
     * and fileNo is left unchanged.
     */
    public void clearAllSnapPic() {
        synchronized (lock) {
            File folderPath = new File(filePath);
            File[] files = folderPath.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }


    /**
     * With the default path and fileNo 7, this gives /mnt/sdcard/snap_pic/7.jpg.
     */
    private String getNewFileName() {
        return filePath + fileNo + ".jpg";
    }

}
