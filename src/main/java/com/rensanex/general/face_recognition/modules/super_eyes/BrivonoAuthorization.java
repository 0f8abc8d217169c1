package com.rensanex.general.face_recognition.modules.super_eyes;

import android.content.Context;
import android.util.Log;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BrivonoAuthorization {
    private final static String TAG = BrivonoAuthorization.class.getSimpleName();
    private final static String SDK_PATH = "/mnt/sdcard/brivono/";
    private final static String AUTHORIZATION_SCRIPT = "license.Key";
    private final static String AUTHORIZATION_SCRIPT_1 = "license1.Key";
    private final static String AUTHORIZATION_SCRIPT_2 = "license2.Key";
    private final static String INNERSDPATH = "/mnt/sdcard/license/";
    private final static String EXTRASDPATH = "/storage/";

    private Context mContext = null;

    public BrivonoAuthorization(Context context) {
        mContext = context;

        File f = new File(SDK_PATH + AUTHORIZATION_SCRIPT);

        if (!f.exists()) {
            f.getParentFile().mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean doAuthorization() {
        try {
            LogUtil.i(TAG, "built-in inner authority...");
            String mac = SettingBusiness.getInstance(MyApp.mContext).readSettingItem("mac");
            InputStream in = null;
            // Certain devices ship with dedicated bundled licenses, others look on external storage first
            if (mac.equals("1C:87:76:85:FB:51") || mac.equals("1C:87:76:85:FB:52") || mac.equals("1C:87:76:85:FB:4D")
                    || mac.equals("1C:87:76:85:FB:53") || mac.equals("1C:87:76:85:FB:4F") || mac.equals("1C:87:76:85:FB:46")
                    || mac.equals("1C:87:76:85:FB:49") || mac.equals("1C:87:76:85:FB:48") || mac.equals("1C:87:76:85:FB:4B")) {
                in = mContext.getAssets().open(AUTHORIZATION_SCRIPT_1);
            } else if (mac.equals("1C:87:76:85:A2:AC")) {
                in = mContext.getAssets().open(AUTHORIZATION_SCRIPT_2);
            } else {
                String licFile = findLicInputStream(EXTRASDPATH);
                if (licFile != null) {
                    in = new FileInputStream(licFile);
                    LogUtil.i(TAG, "found by sd card...");
                } else {
                    LogUtil.i(TAG, "innner authority...");
                    in = mContext.getAssets().open(AUTHORIZATION_SCRIPT);
                }
            }

            if (in != null) {
                int org_len = in.available();
                File f = new File(SDK_PATH + AUTHORIZATION_SCRIPT);

                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }

                OutputStream out = new FileOutputStream(f);
                byte buf[] = new byte[10240];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                execute("sync");
                Thread.sleep(50);

                // Verify the copied license has the same size as the source
                InputStream testFile = new FileInputStream(SDK_PATH + AUTHORIZATION_SCRIPT);
                int des_len = testFile.available();
                testFile.close();
                in.close();
                if (org_len == des_len) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int execute(String command) {
        int res = -1;
        DataOutputStream dos = null;
        try {
            Process su = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(su.getOutputStream());

            Log.d(TAG, command);
            dos.writeBytes(command + "\n");
            dos.flush();

            dos.writeBytes("exit" + "\n");
            dos.flush();

            su.waitFor();
            res = su.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private void copyFile(InputStream in, OutputStream out) {

        try {
            byte buf[] = new byte[10240];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("BrivonoFaceModule", "拷贝授权文件出错...");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String findLicInputStream(String pathName) {
        try {
            File[] files = new File(pathName).listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    break;
                }

                File[] files2 = new File(files[i].getAbsolutePath()).listFiles();

                for (File file : files2) {
                    if (file.isDirectory()) {
                        if (file.getName().equals("license")) {
                            File[] files3 = file.listFiles();
                            for (File file3 : files3) {
                                if (file3.getName().equals(AUTHORIZATION_SCRIPT)) {
                                    return file3.getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }
}
