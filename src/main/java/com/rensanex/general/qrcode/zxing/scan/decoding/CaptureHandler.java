package com.rensanex.general.qrcode.zxing.scan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rensanex.general.qrcode.zxing.scan.IScannerCallback;
import com.rensanex.general.toolutil.LogUtil;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码解码：在解码线程中用 zxing 解码摄像头帧（NV21 的 Y 分量），
 * 扫到后在主线程回调结果并暂停解码，直到 restartPreviewAndDecode。
 */
public class CaptureHandler extends Handler {
    private static final String TAG = CaptureHandler.class.getSimpleName();

    private static final int MSG_DECODE = 1;

    private enum State {
        PREVIEW,  // 等待、解码视频帧
        SUCCESS,  // 已扫到，暂停解码
        DONE      // 已退出
    }

    private final IScannerCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private volatile State state = State.PREVIEW;
    private volatile boolean decoding = false;

    public CaptureHandler(Looper looper, IScannerCallback callback) {
        super(looper);
        this.callback = callback;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * 送入一帧视频，正在解码上一帧或已暂停时丢弃
     */
    public void decode(byte[] yuv, int width, int height) {
        if (state != State.PREVIEW || decoding) {
            return;
        }
        decoding = true;
        obtainMessage(MSG_DECODE, width, height, yuv).sendToTarget();
    }

    /**
     * 继续扫码
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
        }
    }

    /**
     * 停止解码并退出解码线程
     */
    public void quitSynchronously() {
        state = State.DONE;
        removeMessages(MSG_DECODE);
        getLooper().quit();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_DECODE) {
            return;
        }
        try {
            if (state != State.PREVIEW) {
                return;
            }
            byte[] yuv = (byte[]) msg.obj;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, msg.arg1, msg.arg2,
                    0, 0, msg.arg1, msg.arg2, false);
            final Result result;
            try {
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (ReaderException e) {
                return; // 本帧没有二维码
            } finally {
                reader.reset();
            }
            state = State.SUCCESS;
            LogUtil.d(TAG, "QR code found: " + result.getText());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != State.DONE) {
                        callback.callbackQRCode(result.getText());
                    }
                }
            });
        } finally {
            decoding = false;
        }
    }
}
