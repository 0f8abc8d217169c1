/*
 * Round-trips every regular file in a fixed sdcard folder through the encrypting and decrypting
 * stream classes and logs how long each file takes. test() creates the source, encrypted and
 * decrypted folders. A single background thread then encrypts all source files into the encrypt
 * folder, and only afterwards decrypts those into the decrypt folder, so each decryption reads a
 * fully closed encrypted file. Both copy helpers move data in 65536-byte chunks and print their
 * exceptions without rethrowing them.
 */
package com.rensanex.general.file_encrypt;

import com.rensanex.general.toolutil.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileEncryptTest {
    private final String TAG = FileEncryptTest.class.getSimpleName();
    private static final String testPath = "/mnt/sdcard/file_encrypt/";
    /**
     * The encrypt and decrypt folders sit inside testPath, so the directory checks in test() keep
     * them from being treated as source files.
     */
    private static final String encryptFilePath = "/mnt/sdcard/file_encrypt/encrypt/";
    private static final String decryptFilePath = "/mnt/sdcard/file_encrypt/decrypt/";

    public FileEncryptTest() {
        super();
    }

    public static void test() {
        createFolder(testPath);
        createFolder(encryptFilePath);
        createFolder(decryptFilePath);

        // The encrypt pass runs to completion before the encrypt folder is listed, so the decrypt
        // pass sees every output file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = new File(testPath).listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        String fileName = files[i].getName();
                        encryptFile(testPath + fileName, encryptFilePath + fileName);
                    }
                }

                files = new File(encryptFilePath).listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        String fileName = files[i].getName();
                        decryptFile(encryptFilePath + fileName, decryptFilePath + fileName);
                    }
                }
            }
        }).start();
    }

    private static void createFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * encrypt file
     */
    private static void encryptFile(String inFilePath, String outFilePath) {
        FileInputStream fis = null;
        FileOutputStreamEncrypt fos = null;
        long timeStart = System.currentTimeMillis();
        try {
            fis = new FileInputStream(new File(inFilePath));
            fos = new FileOutputStreamEncrypt(outFilePath);
            byte[] buffer = new byte[65536];
            int length = -1;
            // The loop stops when read returns -1 at end of file; a short final read goes through
            // the offset variant so only the bytes actually read are written.
            while ((length = fis.read(buffer)) > 0) {
                if (length == 65536)
                    fos.writeEncrypt(buffer);
                else
                    fos.writeEncrypt(buffer, 0, length);
            }
            fis.close();
            // Closing the encrypting stream encrypts and writes whatever partial page is still
            // cached, so the output is incomplete without this call.
            fos.close();

            // Nulling the streams after a successful close keeps the finally block from closing
            // them a second time.
            fis = null;
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The elapsed time is also logged for failed runs, because it is measured after the try
        // block and every exception is caught inside it.
        long timeEnd = System.currentTimeMillis();
        LogUtil.d("FILE", "encrypt file " + inFilePath + ", cost " + (timeEnd - timeStart) + "ms");
    }

    /**
     * decrypt file
     */
    private static void decryptFile(String inFilePath, String outFilePath) {
        FileInputStreamDecrypt fis = null;
        FileOutputStream fos = null;
        long timeStart = System.currentTimeMillis();
        try {
            fis = new FileInputStreamDecrypt(new File(inFilePath));
            fos = new FileOutputStream(outFilePath);
            byte[] buffer = new byte[65536];
            int length = -1;
            // readDecrypt fills the buffer from decrypted pages and returns -1 once nothing is
            // left, which ends the loop.
            while ((length = fis.readDecrypt(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.close();

            fis = null;
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long timeEnd = System.currentTimeMillis();
        LogUtil.d("FILE", "decrypt file " + inFilePath + ", cost " + (timeEnd - timeStart) + "ms");
    }
}
