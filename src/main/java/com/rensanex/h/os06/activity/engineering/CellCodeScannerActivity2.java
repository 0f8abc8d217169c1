/*
 * Scans a community code from a QR image, shows it in a text field, and saves it to the CELL_CODE
 * setting on confirm. initView loads any saved CELL_CODE into mTv_cell_code. callbackQRCode
 * decrypts and validates the scan as in the other scanner, but it passes the outcome to handler as
 * message 1000 with the code or -1000 with the raw text, and handleUiEventMessage acts on it.
 * Confirm writes the field's current text to CELL_CODE and then force-stops the
 * com.rensanex.h.os06 package through a root shell when the dialog callback runs. The scanner is
 * started in onStart and stopped in onStop alongside EventBus registration.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.qrcode.QRCodeServer;
import com.rensanex.general.qrcode.zxing.scan.IScannerCallback;
import com.rensanex.general.qrcode.zxing.scan.view.ViewfinderView;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.transfer.AESUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class CellCodeScannerActivity2 extends BaseActivity implements IScannerCallback {

    private Button  mConfirmButton;
    private ViewfinderView mViewfinderView;
    private FaceGLSurfaceView mFaceGLSurfaceView;
    private boolean isRight = false;
    private boolean flagDialog = false;
    private String TAG = "CellCodeScannerActivity";
    private TextView mTv_cell_code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cellcode2;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("ZXingUnlockActivity", "startScanner...");
        EventBus.getDefault().register(this);
        QRCodeServer.getInstance(getApplicationContext()).startScanner(this, mViewfinderView);
    }

    @Override
    protected void initView() {
        super.initView();
        mViewfinderView = findViewById(R.id.viewfinder_view);
        mFaceGLSurfaceView = findViewById(R.id.preview_view);
        mTv_cell_code = findViewById(R.id.tv_cell_code);
        //從數據庫中讀取保存的小區號
        String cell_code = SettingBusiness.getInstance(MyApp.getContext()).readSettingItem("CELL_CODE");
        //檢查是否为空
        if (!StringUtil.isEmpty(cell_code)) {
            mTv_cell_code.setText(cell_code);
        }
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
            //小區號點擊[确定]
            case R.id.confirm:
                // Saves whatever the field shows, whether a scanned code, the loaded setting or
                // the layout text if neither was set.
                String back_cellcode = mTv_cell_code.getText().toString();
                //更新數據庫
                SettingBusiness.getInstance(MyApp.getContext()).setSettingItem("CELL_CODE", back_cellcode);
                //提示后结束应用进程
                showDialog(getString(R.string.update_reboot), true, 2000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int flag) {
                        // Force-stops the package after the update dialog; the exit code returned
                        // by execute is ignored.
                        execute("am force-stop com.rensanex.h.os06");
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void callbackQRCode(final String QrCode) {
        LogUtil.e("callbackQRCode","扫到"+QrCode);
        //解密二维码内容，校验是否为小区信息
        byte[] tempData;
        try {
            tempData = AESUtil.decrypt("YOUR_AES_KEY_16B", Base64.decode(QrCode, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is treated like a failed decryption, so it reaches the -1000 path
            // instead of closing the screen at once.
            tempData = null;
        }

        if (tempData == null || tempData.length <= 0) {
            //解码失败
            handler.obtainMessage(-1000,QrCode).sendToTarget();
        } else {
            String[] tagContent =null;
            try {
                // Accepts ASCII text of the form tag=CommunityInfo;name=code; for example,
                // "a=CommunityInfo;b=1024" sends 1000 with "1024". Extra fields are ignored, and a
                // value holding '=' is rejected.
                tagContent = new String(tempData, "US-ASCII").split(";");

                if (tagContent.length >= 2) {
                    String[] licTag = tagContent[0].split("=");
                    String[] licContent = tagContent[1].split("=");
                    if (licTag.length == 2 && licContent.length == 2 && licTag[1].equals("CommunityInfo")) {
                        if (!licContent[1].equals("")) {
                            final String activeCode = licContent[1];
                            //二维码有效，发送小区号
                            handler.obtainMessage(1000,activeCode).sendToTarget();
                            return;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Wrong tag, too few fields, an empty value or an encoding error all end up as -1000
            // with the original scanned text.
            handler.obtainMessage(-1000,QrCode).sendToTarget();
        }
    }


    @Override
    public void callbackCameraData(FaceVideoBean faceVideoBean) {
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
        switch (msg.what) {
            case 1000:
                String activeCode = (String) msg.obj;
                //扫码结果为小区号
                if(!StringUtil.isEmpty(activeCode)){
                    //设置小区号
                    mTv_cell_code.setText(activeCode);
                }
                break;
            //二维码无效
            case -1000:
                // The screen finishes only from the dialog callback, so an invalid scan is
                // reported before the activity closes.
                showDialog(getResources().getString(R.string.overdue_zxing), 3000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int flag) {
                        finish();
                    }
                });
                break;

        }
    }

    /**
     * 以root权限执行shell命令，返回进程退出码，失败返回-1
     */
    private int execute(String cmd) {
        int result = -1;
        DataOutputStream dos = null;
        try {
            // Starts a root shell and writes the command, then exit, so the shell terminates and
            // waitFor returns. Any exception leaves the result at -1, and the stream is closed in
            // finally either way.
            Process p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != dos) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
