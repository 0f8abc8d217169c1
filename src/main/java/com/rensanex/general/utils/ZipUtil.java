package com.rensanex.general.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip压缩
 */
public class ZipUtil {

    /**
     * 把目录下的所有文件压缩到zip文件, 条目路径相对于该目录(与NameListUtils.UnZipFolder解压的格式一致)
     *
     * @param srcFolder 要压缩的目录
     * @param zipFile   生成的zip文件
     */
    public static void ZipFolder(String srcFolder, String zipFile) throws Exception {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            File folder = new File(srcFolder);
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFiles(child, child.getName(), outZip);
                }
            }
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    private static void zipFiles(File file, String entryName, ZipOutputStream outZip) throws IOException {
        if (file.isDirectory()) {
            outZip.putNextEntry(new ZipEntry(entryName + "/"));
            outZip.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFiles(child, entryName + "/" + child.getName(), outZip);
                }
            }
        } else {
            outZip.putNextEntry(new ZipEntry(entryName));
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    outZip.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            outZip.closeEntry();
        }
    }
}
