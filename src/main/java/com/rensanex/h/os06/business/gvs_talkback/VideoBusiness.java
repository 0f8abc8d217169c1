/*
 * Streams camera JPEG frames to remote talkback peers over the GVS protocol, at 640x480 or 320x240
 * depending on what each remote asked for. startVideoSend stores the shared remote list, raises
 * the send flag and calls checkRemoterVideo. That method registers one or both VideoWatcher
 * observers with VideoServer, chosen from a bitmask of the requested widths. Each watcher splits a
 * frame into 1200-byte packs and sends them to the remotes wanting its size. Every 20th frame a
 * watcher retunes the shared JPEG quality and posts message 0, so messageDeal re-runs
 * checkRemoterVideo as remotes change; stopVideoSend removes both watchers.
 */
package com.rensanex.h.os06.business.gvs_talkback;

import android.os.Message;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

public class VideoBusiness extends BaseBusiness {
    private static final String TAG = "VideoBusiness";

    /**
     * Payload bytes per pack; a frame of dataLen bytes goes out as dataLen / 1200 packs, rounded
     * up.
     */
    private final int PACK_SIZE = 1200;
    /**
     * Frames above 60 KiB (61440 bytes) are dropped rather than sent.
     */
    private final int VIDEO_SIZE_MAX = 61440;

    private VideoWatcher mVideoWatcher = null;
    /**
     * vgaVideoFlag and qvgaVideoFlag mirror whether each watcher is currently registered with
     * VideoServer; every add and remove below is guarded by them, so none is repeated.
     */
    private boolean vgaVideoFlag = false;
    private boolean qvgaVideoFlag = false;
    private VideoWatcher mQvgaVideoWatcher;
    /**
     * Static, so it is shared by every instance; it gates both watchers' update bodies, and the
     * constructor resets it to false.
     */
    private static boolean mVideoSendFlag = false;
    private int mQvgaFrameNo = 0;
    private int mVgaFrameNo = 0;
    /**
     * Bitmask from the last checkRemoterVideo run: 1 means QVGA only, 2 VGA only, 3 both, and 0 no
     * remotes or not started.
     */
    private int currentState = 0;
    private String mCameraId = SuperServer.getSystemProperty("camera.id");
    /**
     * Remote list handed over by startVideoSend and read by both watchers, videoQualityAdjust and
     * checkRemoterVideo, so it must be set before any of them run.
     */
    private static RemoteInfo mRemoteList;
    private static VideoBusiness videoBusiness;

    /**
     * Set by outside code to request a still; the next frame that passes the size check has its
     * buffer stored in screenShotData, and the flag is cleared.
     */
    public static boolean isScreenShoted = false;
    public static byte[] screenShotData = null;

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static VideoBusiness getInstance() {
        synchronized (VideoBusiness.class) {
            if (videoBusiness == null) {
                videoBusiness = new VideoBusiness();
            }
        }
        return videoBusiness;
    }

    public VideoBusiness() {
        super();
        mVideoSendFlag = false;
        // Full-size watcher whose frames go only to remotes asking for 640x480.
        mVideoWatcher = new VideoWatcher("JPEG", 640, 480, true) {
            @Override
            public void update(VideoFrameData videoFrameData) {
                if (mVideoSendFlag) {
                    int dataLen = videoFrameData.getLen();
                    VideoDataBean videoBean = new VideoDataBean();
                    mVgaFrameNo++;
                    // On every 20th frame the VGA watcher retunes quality unconditionally, and
                    // posts what=0 so messageDeal re-checks which watchers the remote list needs.
                    if (mVgaFrameNo % 20 == 0) {
                        int quality = videoQualityAdjust(VideoServer.getInstance().getVideoJpegQuality(), dataLen);
                        VideoServer.getInstance().setVideoJpegQuality(quality);

                        Message message = getHandler().obtainMessage();
                        message.what = 0;
                        getHandler().sendMessage(message);
                    }
                    // The counter was already advanced, so dropped frames leave gaps in the frame
                    // numbers the remotes see.
                    if (dataLen > VIDEO_SIZE_MAX) {
                        LogUtil.d(TAG, "video is too large! " + dataLen);
                        return;
                    }
                    int packNum = 0;
                    // Example: dataLen 3000 gives lastPack 600 and packNum 3, and the packs cover
                    // offsets 0, 1200 and 2400 with lengths 1200, 1200 and 600; dataLen 2400 gives
                    // exactly 2 full packs.
                    int lastPack = dataLen % PACK_SIZE;
                    if (lastPack != 0) {
                        packNum = dataLen / PACK_SIZE + 1;
                    } else {
                        packNum = dataLen / PACK_SIZE;
                    }
                    videoBean.setFrameNo(mVgaFrameNo);
                    videoBean.setFormat(2);//0：MJPEG 1：H264 2:JPEG
                    videoBean.setFrameLen(dataLen);
                    videoBean.setPackSize(PACK_SIZE);
                    videoBean.setQuality(0);
                    videoBean.setTotalPack(packNum);
                    // One bean carries the whole frame buffer for every pack; only the 1-based
                    // currentPack, offset and dataLen change from pack to pack.
                    videoBean.setData(videoFrameData.getBuff());
                    for (int i = 0; i < packNum; i++) {
                        videoBean.setCurrentPack(i + 1);
                        videoBean.setOffset(i * PACK_SIZE);
                        if (i == packNum - 1 && lastPack != 0) {
                            videoBean.setDataLen(lastPack);
                        } else {
                            videoBean.setDataLen(PACK_SIZE);
                        }
                        // Each pack goes to every remote that has video enabled and exactly
                        // 640x480; other remotes get nothing from this watcher.
                        for (int j = 0; j < mRemoteList.getRemoteCount(); j++) {
                            RemoteInfo.Remote remoteTemp = mRemoteList.getRemote(j);
                            if (remoteTemp.getVideoFlag() && remoteTemp.getVideoWidth() == 640 && remoteTemp.getVideoHeight() == 480) {
                                GVS_Protocol.sendVideoData(remoteTemp.getAddr(), remoteTemp.getIp(), GVS_Protocol.VIDEO_PORT, videoBean);
                            }
                        }
                    }
                    // This runs after sending, so the stored buffer is the frame just transmitted.
                    if (isScreenShoted) {
                        screenShotData = videoFrameData.getBuff();
                        isScreenShoted = false;
                    }
                }
            }
        };

        // Quarter-size watcher for remotes requesting 320x240.
        mQvgaVideoWatcher = new VideoWatcher("JPEG", 320, 240, true) {
            @Override
            public void update(VideoFrameData videoFrameData) {
                if (mVideoSendFlag) {
                    int dataLen = videoFrameData.getLen();
                    VideoDataBean videoBean = new VideoDataBean();
                    mQvgaFrameNo++;
                    if (mQvgaFrameNo % 20 == 0) {
                        // Quality is retuned here only while the VGA watcher is not registered, so
                        // one watcher at a time drives the shared JPEG quality; the recheck
                        // message is posted either way.
                        if (!vgaVideoFlag) {
                            int quality = videoQualityAdjust(VideoServer.getInstance().getVideoJpegQuality(), dataLen);
                            VideoServer.getInstance().setVideoJpegQuality(quality);
                        }
                        Message message = getHandler().obtainMessage();
                        message.what = 0;
                        getHandler().sendMessage(message);
                    }
                    if (dataLen > VIDEO_SIZE_MAX) {
                        LogUtil.d(TAG, "video is too large! " + dataLen);
                        return;
                    }
                    int packNum = 0;
                    int lastPack = dataLen % PACK_SIZE;
                    if (lastPack != 0) {
                        packNum = dataLen / PACK_SIZE + 1;
                    } else {
                        packNum = dataLen / PACK_SIZE;
                    }
                    videoBean.setFrameNo(mQvgaFrameNo);
                    videoBean.setFormat(4);//0：MJPEG 1：H264 2:JPEG 4:320*240
                    videoBean.setFrameLen(dataLen);
                    videoBean.setPackSize(PACK_SIZE);
                    videoBean.setQuality(0);
                    videoBean.setTotalPack(packNum);
                    videoBean.setData(videoFrameData.getBuff());
                    for (int i = 0; i < packNum; i++) {
                        videoBean.setCurrentPack(i + 1);
                        videoBean.setOffset(i * PACK_SIZE);
                        if (i == packNum - 1 && lastPack != 0) {
                            videoBean.setDataLen(lastPack);
                        } else {
                            videoBean.setDataLen(PACK_SIZE);
                        }
                        for (int j = 0; j < mRemoteList.getRemoteCount(); j++) {
                            RemoteInfo.Remote remoteTemp = mRemoteList.getRemote(j);
                            if (remoteTemp.getVideoFlag() && remoteTemp.getVideoWidth() == 320 && remoteTemp.getVideoHeight() == 240) {
                                GVS_Protocol.sendVideoData(remoteTemp.getAddr(), remoteTemp.getIp(), GVS_Protocol.VIDEO_PORT, videoBean);
                            }
                        }
                    }

                    // The screenshot comes from the VGA stream while it is registered, otherwise
                    // from this one.
                    if (!vgaVideoFlag && isScreenShoted) {
                        screenShotData = videoFrameData.getBuff();
                        isScreenShoted = false;
                    }
                }
            }
        };
    }

    /**
     * Moves the JPEG quality by one step to keep frame sizes in a band that narrows as more
     * remotes watch. Below the band's low mark quality rises by 1, above its high mark it falls by
     * 1, and in between it stays. Example with two remotes and quality 50: a 30 KiB frame keeps
     * 50, a 46 KiB frame gives 49. Results are clamped to 20..100.
     */
    public int videoQualityAdjust(int nPreDQT, int size) {
        int nCurDQT = nPreDQT;
        int nDstDQT = nCurDQT;
        // Zero remotes or more than four fall to default and return the input unchanged, skipping
        // the clamp.
        switch (mRemoteList.getRemoteCount()) {
            default:
                return nPreDQT;
            case 1:
                // With one remote the band is 16 to 28 KiB while the talkback state is 4, and 28
                // to 48 KiB otherwise.
                if (TalkBackBusiness.getInstance().getTalkbackState() == 4) {
                    if (size <= 28 * 1024) {
                        if (size < 16 * 1024) {
                            nDstDQT += 1;
                        }
                    } else {
                        nDstDQT -= 1;
                    }
                } else {
                    if (size <= 48 * 1024) {
                        if (size < 28 * 1024) {
                            nDstDQT += 1;
                        }
                    } else {
                        nDstDQT -= 1;
                    }
                }
                break;
            case 2:
                if (size <= 44 * 1024) {
                    if (size < 28 * 1024) {
                        nDstDQT += 1;
                    }
                } else {
                    nDstDQT -= 1;
                }
                break;
            case 3:
                if (size <= 40 * 1024) {
                    if (size < 24 * 1024) {
                        nDstDQT += 1;
                    }
                } else {
                    nDstDQT -= 1;
                }
                break;
            case 4:
                if (size <= 36 * 1024) {
                    if (size < 20 * 1024) {
                        nDstDQT += 1;
                    }
                } else {
                    nDstDQT -= 1;
                }
                break;
        }
        // Example: quality 20 with an oversize frame would become 19 and is raised back to 20.
        if (nDstDQT > 100) {
            nDstDQT = 100;
        } else if (nDstDQT < 20) {
            nDstDQT = 20;
        }
        if (nCurDQT != nDstDQT) {
            LogUtil.d(TAG, String.format("Video_DQTAdjust %d to %d, size:%d", nCurDQT, nDstDQT, size));
        }
        return nDstDQT;
    }


    @Override
    protected void messageDeal(Message msg) {
        // Only message 0 is handled; the watchers post it every 20th frame.
        if (msg.what == 0) {
            checkRemoterVideo();
        }
    }

    /**
     * Sets bit 0x01 if any remote has width 320 and 0x02 if any has another width, then registers
     * the watchers that mask needs. An empty list gives 0, which leaves registrations untouched
     * but still stores 0 as currentState.
     */
    public void checkRemoterVideo() {
        int state = 0;
        for (int i = 0; i < mRemoteList.getRemoteList().size(); i++) {
            if (mRemoteList.getRemote(i).getVideoWidth() == 320) {
                state |= 0x01;
            } else {
                state |= 0x02;
            }
        }

        switch (state) {
            case 1://只发送qvga
                // Entering QVGA-only from another state drops both watchers first, so the VGA
                // stream stops.
                if (currentState != 1) {
                    if (qvgaVideoFlag) {
                        VideoServer.getInstance().removeObserver(mQvgaVideoWatcher);
                        qvgaVideoFlag = false;
                    }
                    if (vgaVideoFlag) {
                        VideoServer.getInstance().removeObserver(mVideoWatcher);
                        vgaVideoFlag = false;
                    }
                }
                if (!qvgaVideoFlag) {
                    VideoServer.getInstance().addObserver(mQvgaVideoWatcher);
                    qvgaVideoFlag = true;
                }
                break;
            case 2://只发送vga
                // Entering VGA-only removes the QVGA watcher; VGA is kept if it is already
                // running.
                if (currentState != 2) {
                    if (qvgaVideoFlag) {
                        VideoServer.getInstance().removeObserver(mQvgaVideoWatcher);
                        qvgaVideoFlag = false;
                    }
                }
                if (!vgaVideoFlag) {
                    VideoServer.getInstance().addObserver(mVideoWatcher);
                    vgaVideoFlag = true;
                }
                break;
            case 3:
                // Coming from QVGA-only, the QVGA watcher is removed and then added again below,
                // along with VGA.
                if (currentState == 1) {
                    if (qvgaVideoFlag) {
                        VideoServer.getInstance().removeObserver(mQvgaVideoWatcher);
                        qvgaVideoFlag = false;
                    }
                }
                if (!vgaVideoFlag) {
                    VideoServer.getInstance().addObserver(mVideoWatcher);
                    vgaVideoFlag = true;
                }
                if (!qvgaVideoFlag) {
                    VideoServer.getInstance().addObserver(mQvgaVideoWatcher);
                    qvgaVideoFlag = true;
                }
                break;
            default:
                break;
        }
        currentState = state;
    }

    /**
     * Does nothing while already sending, so a second call does not replace the remote list.
     * Otherwise it stores the list before raising the flag, since the watchers read it once the
     * flag is true. It sets video angle 1 and starting quality 50, and resets currentState so
     * checkRemoterVideo treats the mask as a change.
     */
    public void startVideoSend(RemoteInfo mRemoteList) {
        LogUtil.i(TAG, "视频标志：..." + mVideoSendFlag);
        if (!mVideoSendFlag) {
            VideoBusiness.mRemoteList = mRemoteList;
            mVideoSendFlag = true;
            VideoServer.getInstance().setVideoAngle(1);
            VideoServer.getInstance().setVideoJpegQuality(50);
            currentState = 0;
            checkRemoterVideo();
        }
    }

    /**
     * Clears the flag first so later update calls return without sending, then removes whichever
     * watchers are registered and restores video angle 0.
     */
    public void stopVideoSend() {
        if (mVideoSendFlag) {
            mVideoSendFlag = false;
            if (vgaVideoFlag) {
                VideoServer.getInstance().removeObserver(mVideoWatcher);
                vgaVideoFlag = false;
            }
            if (qvgaVideoFlag) {
                VideoServer.getInstance().removeObserver(mQvgaVideoWatcher);
                qvgaVideoFlag = false;
            }
            currentState = 0;
            VideoServer.getInstance().setVideoAngle(0);
        }
    }
}
