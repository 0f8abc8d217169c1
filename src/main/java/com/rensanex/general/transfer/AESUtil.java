package com.rensanex.general.transfer;

import com.rensanex.general.toolutil.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(AES/ECB/PKCS5Padding, 16字节密钥): 加密文件按页加密, 每页密文比明文多一个16字节的填充块;
 * 小区二维码内容为Base64的密文
 */
public class AESUtil {

    private static final String TAG = "AESUtil";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * @return 密文, 失败返回null
     */
    public static byte[] encrypt(String key, byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * @return 明文, 失败(密钥不对、数据不完整)返回null
     */
    public static byte[] decrypt(String key, byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doFinal(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.e(TAG, "aes fail:" + e.getMessage());
            return null;
        }
    }
}
