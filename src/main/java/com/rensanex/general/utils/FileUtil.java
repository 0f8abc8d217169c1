package com.rensanex.general.utils;

import java.io.File;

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
        return FileUtils.write(content, path, false);
    }
}
