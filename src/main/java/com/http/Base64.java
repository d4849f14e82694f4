package com.http;

/**
 * Base64 text of bytes, as the account calls send hashed passwords.
 */
public class Base64 {

    public static char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }
}
