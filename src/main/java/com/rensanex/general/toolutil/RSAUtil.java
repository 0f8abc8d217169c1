package com.rensanex.general.toolutil;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密(云平台登录时加密账号和密码)
 */
public class RSAUtil {

    private static final String TAG = "RSAUtil";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Base64编码的X.509公钥字符串转公钥
     */
    public static PublicKey keyStrToPublicKey(String publicKeyStr) {
        try {
            byte[] keyBytes = Base64.decode(publicKeyStr, Base64.NO_WRAP);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid public key:" + e.getMessage());
            return null;
        }
    }

    /**
     * 公钥加密, 返回Base64编码的密文
     */
    public static String encryptDataByPublicKey(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(TAG, "encrypt fail:" + e.getMessage());
            return null;
        }
    }
}
