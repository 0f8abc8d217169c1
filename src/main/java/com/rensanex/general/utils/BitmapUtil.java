package com.rensanex.general.utils;

import android.graphics.Bitmap;

import com.rensanex.general.toolutil.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存(人脸注册图片)
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * 以JPEG格式保存图片到指定的完整路径
     */
    public static boolean saveFile(Bitmap bitmap, String fileFullName) {
        File file = new File(fileFullName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "save bitmap fail:" + fileFullName);
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 以JPEG格式保存图片到目录path下的fileName
     *
     * @return 保存成功时返回完整路径, 失败返回null
     */
    public static String saveFile(String path, Bitmap bitmap, String fileName) {
        String fullName = path + File.separator + fileName;
        return saveFile(bitmap, fullName) ? fullName : null;
    }
}
