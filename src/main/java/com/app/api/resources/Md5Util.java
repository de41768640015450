/*
 * Turns strings or bytes into lowercase hexadecimal MD5 text using one shared MessageDigest,
 * serialized by the synchronized digestBytes.
 */
package com.app.api.resources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class Md5Util {

    private static HashMap<String, String> hashCache = new HashMap<String, String>();
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f' };

    /**
     * Shared across calls; digest() resets it after each hash, so update and digest must stay
     * together under the lock.
     */
    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            System.err.println(
                    Md5Util.class.getName() + "init fail，MessageDigest not support MD5Util。");
            nsae.printStackTrace();
        }
    }

    /** 对字符串md5加密 */
    public static String digestString(String s) {
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // encoding.
        return digestBytes(s.getBytes());
    }

    /**
     * 
     * @param data
     *            byte[]
     * @return String
     */
    public static synchronized String digestBytes(byte[] data) {
        digest.update(data);
        byte[] digestData = digest.digest();
        return toHexString(digestData);
    }

    /**
     * 
     * 
     * @param b
     *            byte[]
     * @param start
     *            int
     * @param len
     *            int
     * @return String
     */
    private static String toHex(byte[] b, int start, int len) {
        // Two characters per byte, so a 16-byte MD5 result becomes 32 characters.
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = start, c = len + start; i < c; i++) {
            appendHexByte(b[i], sb);
        }
        return sb.toString();
    }

    /**
     * 
     * @param b byte
     * @param sb StringBuffer
     */
    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking before the shift keeps sign extension out: byte 0xAB (-85) gives high 10 and low
        // 11, written as "ab".
        int high = (b & 0xf0) >> 4;
        int low = b & 0x0f;
        char highCh = hexDigits[high];
        char lowCh = hexDigits[low];
        sb.append(highCh);
        sb.append(lowCh);
    }

    private static String toHexString(byte[] b) {
        return toHex(b, 0, b.length);
    }
}
