package com.rensanex.general.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写(名称列表上传时生成conf.json)
 */
public class FileUtil {

    /**
     * 删除文件
     */
    public static boolean delete(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * 保存字符串到文件(UTF-8, 覆盖原内容), 目录不存在时创建
     */
    public static boolean saveString(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            fos.write(content.getBytes("UTF-8"));
            fos.flush();
            return true;
        } catch (IOException e) {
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
}
