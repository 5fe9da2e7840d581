// Stand-in for the EZVIZ stream SDK's hash helper (not served): MD5 as lower-case hex.
package com.ezviz.stream;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class f_2 {

    public static String d(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            return null;
        }
    }
}
