/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key and IV
 * constants of this class, and carries the ciphertext as standard Base64 text. encrypt turns UTF-8
 * text into Base64 ciphertext and decrypt reverses the steps. Both return null and print the stack
 * trace on any failure instead of throwing.
 */
package com.privirix.passenger.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesSecretUtil {
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";

    private static final String IV = "YOUR_AES_IV_16BY";
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String AK = "YOUR_ACCESS_KEY";
    private static final String SK = "YOUR_SECRET_KEY";

    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    
    public static String encrypt(String content) {
        try {
            byte[] keyBytes = KEY.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV bytes come from the platform default charset while the key uses UTF-8; CBC
            // needs exactly 16 IV bytes, or init throws and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,new IvParameterSpec(IV.getBytes()));
            byte[] contentBytes = content.getBytes(CHARSET_UTF8);
            // PKCS5 padding rounds up to whole 16-byte blocks: the 6 bytes of "123456" give 16
            // bytes of ciphertext, which Base64 turns into 24 characters.
            byte[] encryptBytes = cipher.doFinal(contentBytes);

            return base64Encode(encryptBytes);
        } catch (Exception e) {
            handleException("encrypt", e);
            return null;
        }
    }
    
    
    public static String decrypt(String content) {
        try {
            // Malformed Base64 throws here, and a wrong key or broken padding throws at doFinal;
            // all of these end in the catch, so null stands for any decryption failure.
            byte[] decryptFrom = base64Decode(content);
            byte[] keyBytes = KEY.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(IV.getBytes()));
            byte[] decryptBytes = cipher.doFinal(decryptFrom);
            return new String(decryptBytes, CHARSET_UTF8);

        } catch (Exception e) {
            handleException("decrypt", e);
            return null;
        }
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] base64Decode(String base64String) {
        return Base64.getDecoder().decode(base64String);
    }
    /**
     * Prints only the stack trace; methodName does not appear in the output.
     */
    private static void handleException(String methodName, Exception e) {
        e.printStackTrace();
    }

    public static void main(String[] args) throws Exception {
        String txt = "123456";
        String enTxt = encrypt(txt);
        System.out.println("加密后：" + enTxt);
        String deTxt = decrypt("sUblqmA8bEGi+KWEoFrgGg==");
        System.out.println("解密后：" + deTxt);
    }
}
