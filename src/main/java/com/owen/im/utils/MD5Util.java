/*
 * Hashes bytes or text with MD5 and renders the digest with HexDump.toHexString; any failure is
 * rethrown unchecked.
 */
package com.owen.im.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5Util {
    public MD5Util() {
    }

    public static String digest(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            return HexDump.toHexString(digest);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String md5(String str) {
        // trim is used only for the emptiness test, so "  " returns null while " a " is hashed
        // with its spaces.
        if (str != null && str.trim().length() >= 1) {
            try {
                return digest(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        } else {
            return null;
        }
    }
}
