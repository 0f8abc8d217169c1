/*
 * Scans a QR code with the camera preview and, when it decrypts to community information,
 * publishes the community code as a String event on EventBus. onStart registers with EventBus and
 * starts the QR scanner on the viewfinder; onStop stops the scanner and unregisters, keeping the
 * two paired across visibility changes. The scanner reports decoded text through callbackQRCode
 * and raw frames through callbackCameraData. Any code that fails to decode or validate finishes
 * the activity.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.qrcode.QRCodeServer;
import com.rensanex.general.qrcode.zxing.scan.IScannerCallback;
import com.rensanex.general.qrcode.zxing.scan.view.ViewfinderView;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.transfer.AESUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class CellCodeScannerActivity extends BaseActivity implements IScannerCallback {

    private Button mBackButton, mConfirmButton;
    private ViewfinderView mViewfinderView;
    private FaceGLSurfaceView mFaceGLSurfaceView;
    private boolean isRight = false;
    private boolean flagDialog = false;
    private String TAG = "CellCodeScannerActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cellcode;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("ZXingUnlockActivity", "startScanner...");
        EventBus.getDefault().register(this);
        // The activity passes itself as the IScannerCallback, so results arrive in callbackQRCode
        // and frames arrive in callbackCameraData.
        QRCodeServer.getInstance(getApplicationContext()).startScanner(this, mViewfinderView);
    }

    @Override
    protected void initView() {
        super.initView();
        View layout_face_recon = findViewById(R.id.layout_face_recon);
        mConfirmButton = layout_face_recon.findViewById(R.id.confirm);
        mBackButton = layout_face_recon.findViewById(R.id.back);
        mConfirmButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mViewfinderView = findViewById(R.id.viewfinder_view);
        mFaceGLSurfaceView = findViewById(R.id.preview_view);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void callbackQRCode(final String QrCode) {
        LogUtil.e("callbackQRCode","扫到"+QrCode);
        //解密二维码内容，校验是否为小区信息，否则直接退出
        byte[] tempData;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which ends the
            // screen here before decryption is attempted.
            tempData = AESUtil.decrypt("YOUR_AES_KEY_16B", Base64.decode(QrCode, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            finish();
            return;
        }

        if (tempData == null || tempData.length <= 0) {
            //解码失败
            finish();
        } else {
            String[] tagContent =null;
            try {
                // The plaintext must be at least two ';' fields, each holding exactly one '='. The
                // first value must be CommunityInfo and the second value becomes the code; for
                // example, "a=CommunityInfo;b=1024" posts "1024". Fields after the second are
                // ignored, and a value containing '=' fails the length check.
                tagContent = new String(tempData, "US-ASCII").split(";");

                if (tagContent.length >= 2) {
                    String[] licTag = tagContent[0].split("=");
                    String[] licContent = tagContent[1].split("=");
                    if (licTag.length == 2 && licContent.length == 2 && licTag[1].equals("CommunityInfo")) {
                        if (!licContent[1].equals("")) {
                            final String activeCode = licContent[1];
                            //二维码有效，发送小区号
                            EventBus.getDefault().post(activeCode);
                            // A valid code returns without finishing, so the screen stays open
                            // after posting.
                            return;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached for too few fields, a wrong tag, an empty value or an encoding error.
            finish();
        }
    }


    @Override
    public void callbackCameraData(FaceVideoBean faceVideoBean) {
        // Hands each camera frame to the GL view so it shows the live preview.
        mFaceGLSurfaceView.refreshView(faceVideoBean);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QRCodeServer.getInstance(getApplicationContext()).stopScanner();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
    }
}
