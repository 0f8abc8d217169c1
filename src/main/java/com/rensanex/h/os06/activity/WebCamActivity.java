/*
 * Full-screen, landscape screen that shows the USB camera preview declared in its layout;
 * BaseActivity drives setup through setWindowStyle, getLayoutId and initData.
 */
package com.rensanex.h.os06.activity;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.rensanex.general.video.camera.usb_camera.CameraPreview;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

public class WebCamActivity extends BaseActivity{
    CameraPreview cp;

    @Override
    protected void setWindowStyle() {
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fixes the screen to landscape however the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_cam;
    }

    @Override
    protected void initData() {
        // Binds the CameraPreview from the layout by its id.
        cp=findViewById(R.id.cp);
    }

}
