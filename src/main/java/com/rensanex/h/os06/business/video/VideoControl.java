/*
 * Controls the camera by writing and reading single integers in files under /sys/video/lum, and
 * switches the fill light through the FillLightControl singleton. Each setter writes the value as
 * decimal text and returns 0 whether or not the write succeeded. Each getter parses the file's
 * first line and returns 0 if the file cannot be read or the text is not a number. As a
 * motion-detection callback, it resets the left time in MyActivityManager to 30 on every detected
 * movement and records the brightness it is given.
 */
package com.rensanex.h.os06.business.video;

import android.text.TextUtils;

import com.rensanex.general.motiondetection.MotionDetectorCallback;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.IVideoControl;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.mcu.fill_light.FillLightControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class VideoControl implements IVideoControl, MotionDetectorCallback {

    private final String TAG = "VideoControl";

    private int videoBrightness = 0;

    @Override
    public void flashLightControl(boolean lightControl){
        if(lightControl){
            LogUtil.d(TAG, "open flashLight...");
            FillLightControl.getInstance().openFillLight();
        }else{
            LogUtil.d(TAG, "close flashLight...");
            FillLightControl.getInstance().closeFillLight();
        }
    }

    @Override
    public int getBrightness(){
        // Delegates to the static reader, so callers that hold no instance get the same value.
        return getBrightnessValue();
    }

    @Override
    public int setVideoModel(int videoModel) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter("/sys/video/lum/model"));
            // The value goes out as plain decimal text, so 2 is written as "2".
            bw.write(String.valueOf(videoModel));
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result is 0 even when the write throws, and the failure shows only in the printed
        // stack trace.
        return 0;
    }

    @Override
    public int getVideoModel() {
        int value = 0;
        BufferedReader br;
        try {
            // readLine returns the whole first line whatever the buffer size; later lines are
            // ignored.
            br = new BufferedReader(new FileReader("/sys/video/lum/model"), 8);
            String line;
            line = br.readLine();
            // An empty file makes readLine return null, and text such as " 3" is not a valid
            // integer. Either case throws, the catch below handles it, and value stays 0.
            value = Integer.valueOf(line);

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }


    @Override
    public int setVideoNightThreshold(int light)
    {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter("/sys/video/lum/threshold"));
            bw.write(String.valueOf(light));
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoNightThreshold()
    {
        int value = 0;
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader("/sys/video/lum/threshold"), 8);
            String line;
            line = br.readLine();
            value = Integer.valueOf(line);

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public int setVideoAngle(int angle)
    {
        //gc2053 摄像头的 0/1 角度取值相反
        String id = SuperServer.getSystemProperty("camera.id");
        // For sensor "gc2053" the values 0 and 1 are swapped, so a request for 0 writes "1". Any
        // other value, such as 2, passes through unchanged.
        if (!TextUtils.isEmpty(id) && "gc2053".equals(id)) {
            if (angle == 0)
                angle = 1;
            else if (angle == 1)
                angle = 0;
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter("/sys/video/lum/angle"));
            bw.write(String.valueOf(angle));
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoAngle()
    {
        int value = 0;
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader("/sys/video/lum/angle"), 8);
            String line;
            line = br.readLine();
            value = Integer.valueOf(line);

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public int setCameraRestFlag(int restFlag)
    {
        BufferedWriter bw = null;
        try {
            // The reset flag can only be written; no getter reads this file back.
            bw = new BufferedWriter(new FileWriter("/sys/video/lum/reset"));
            bw.write(String.valueOf(restFlag));
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onMotionDetected() {
        LogUtil.v(TAG, "detected moving...");
        // Every motion event sets the left time to 30 again, not only the first one.
        MyActivityManager.setLeftTime(30);
    }

    @Override
    public void onBrightness(int brightness) {
        videoBrightness = brightness;
    }

    /**
     * 获取亮度值
     *
     * @return 亮度值，读取失败时为0
     */
    public static int getBrightnessValue() {
        int value = 0;
        BufferedReader br;
        try {
            // Static so it can be used without an instance; it reads the current brightness value
            // from the lum value file.
            br = new BufferedReader(new FileReader("/sys/video/lum/value"), 8);
            String line;
            line = br.readLine();
            value = Integer.valueOf(line);
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

}
