/*
 * Encrypts and decrypts stored credentials and makes MD5 hex digests. encrypt and decrypt share
 * one AES key, which key() derives on every call from a SHA-256 digest of a fixed string. They
 * also share one layout: a 16-byte IV followed by the CBC ciphertext, Base64 without line breaks.
 * decrypt reverses that layout, so only strings made by encrypt round-trip, and anything else
 * comes back empty.
 */
package com.crypto.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的账号、密码的加密与解密（AES/CBC，随机 IV 放在密文前，整体 Base64），
 * 以及请求签名用的 MD5 摘要
 */
public class CipherUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /** 本机保存账号用的密钥来源 */
    private static final String KEY_SOURCE = "com.dratarex.app.yunyidoctor.account";

    private static SecretKeySpec key() throws NoSuchAlgorithmException {
        // The first 16 of the 32 digest bytes become an AES-128 key, and the same input always
        // yields the same key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(UTF8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    /**
     * 加密；null 仍为 null
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes two encryptions of the same text differ.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to a multiple of 16 bytes: 3 UTF-8 bytes become 16, and 16
            // bytes become 32.
            byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // A 3-byte plaintext gives 16 IV bytes plus 16 cipher bytes, 32 in all, which is 44
            // Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception rather than a null result.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密 encrypt 的结果；null 仍为 null，不是本类加密的文字返回 ""
     */
    public static String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            // 16 bytes or fewer hold at most an IV and no ciphertext block.
            if (data.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read back from the first 16 bytes, matching the layout encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return "";
        }
    }

    /**
     * 32 位小写十六进制 MD5（UTF-8）
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0..255, so each prints as exactly
                // two hex digits: (byte) -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
