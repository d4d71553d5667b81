/*
 * Helpers for signing and type checks. hmacSha256 computes a raw HMAC-SHA256 tag over the UTF-8
 * bytes of a message. sha256Hex hashes a string with SHA-256 and renders the digest through
 * toHexString as lowercase hex. containsType tests whether an OcrType is in an array. The methods
 * are static and independent of one another.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.utils;

import android.net.Uri;

import com.tencent.ocr.sdk.common.OcrType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OcrCryptoUtils {
    public static Uri imageUri;

    /**
     * 使用 HMAC-SHA256 进行加密
     */
    public static byte[] hmacSha256(byte[] key, String msg) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(secretKeySpec);
        return mac.doFinal(msg.getBytes("UTF-8"));
    }

    /**
     * 小写字母16进制
     */
    public static String sha256Hex(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] byteArray = md.digest(value.getBytes("UTF-8"));
        return toHexString(byteArray);
    }

    /**
     * Each byte is masked with 0xFF so negative bytes print as two digits: -1 becomes 255, then
     * "ff". The output is always twice as long as the input.
     */
    public static String toHexString(byte[] byteArray) {
        final StringBuilder hexString = new StringBuilder(2 * byteArray.length);
        for (final byte b : byteArray) {
            hexString.append(String.format("%02x", b & 0xFF));
        }
        return hexString.toString();
    }
    /**
     * Compares by reference, which is exact for enum constants. A null ocrType is never reported
     * as contained, even when the array holds null.
     */
    public static boolean containsType(OcrType ocrType, OcrType[] types) {
        if (ocrType == null) {
            return false;
        }
        for (OcrType type : types) {
            if (ocrType == type) {
                return true;
            }
        }
        return false;
    }
}
