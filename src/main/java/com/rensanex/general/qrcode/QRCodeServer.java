package com.rensanex.general.qrcode;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.qrcode.zxing.scan.IScannerCallback;
import com.rensanex.general.qrcode.zxing.scan.decoding.CaptureHandler;
import com.rensanex.general.qrcode.zxing.scan.view.ViewfinderView;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;

/**
 * 二维码扫描服务：从 VideoServer 取摄像头帧（YUV420SP），送给扫码界面预览，并交给 CaptureHandler 解码
 */
public class QRCodeServer {
    private static final String TAG = QRCodeServer.class.getSimpleName();
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private static QRCodeServer instance = null;

    private final Object lock = new Object();
    private IScannerCallback scannerCallback = null;
    private ViewfinderView viewfinderView = null;
    private CaptureHandler captureHandler = null;

    private final VideoWatcher videoWatcher = new VideoWatcher(VideoServer.VIDEO_YUV420SP, VIDEO_WIDTH, VIDEO_HEIGHT, true) {
        @Override
        public void update(VideoFrameData frameData) {
            synchronized (lock) {
                if (scannerCallback == null) {
                    return;
                }
                scannerCallback.callbackCameraData(new FaceVideoBean(VideoServer.VIDEO_YUV420SP, frameData.getWidth(),
                        frameData.getHeight(), frameData.getBuff(), frameData.getLen()));
                captureHandler.decode(frameData.getBuff(), frameData.getWidth(), frameData.getHeight());
                if (viewfinderView != null) {
                    viewfinderView.postInvalidate();
                }
            }
        }
    };

    private QRCodeServer() {
    }

    public static QRCodeServer getInstance(Context context) {
        synchronized (QRCodeServer.class) {
            if (instance == null) {
                instance = new QRCodeServer();
            }
        }
        return instance;
    }

    /**
     * 开始扫码
     * @param callback 扫码结果与预览视频的回调
     * @param viewfinder 取景框
     */
    public void startScanner(IScannerCallback callback, ViewfinderView viewfinder) {
        stopScanner();
        synchronized (lock) {
            LogUtil.d(TAG, "start scanner...");
            HandlerThread decodeThread = new HandlerThread("qrcode_decode");
            decodeThread.start();
            captureHandler = new CaptureHandler(decodeThread.getLooper(), callback);
            scannerCallback = callback;
            viewfinderView = viewfinder;
        }
        VideoServer.getInstance().addObserver(videoWatcher);
    }

    /**
     * 停止扫码
     */
    public void stopScanner() {
        synchronized (lock) {
            if (scannerCallback == null) {
                return;
            }
            LogUtil.d(TAG, "stop scanner...");
            scannerCallback = null;
            viewfinderView = null;
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        VideoServer.getInstance().removeObserver(videoWatcher);
    }

    /**
     * @return 解码 Handler（CaptureHandler），未在扫码时为 null
     */
    public Handler getHandler() {
        synchronized (lock) {
            return captureHandler;
        }
    }
}
