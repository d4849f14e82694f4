package cn.sylato.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Util {

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The MD5 of the text's UTF-8 bytes. */
    public static String string2MD5(String text) {
        return hex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getMD5(byte[] data) {
        return hex(md5().digest(data));
    }

    /** The MD5 of the file's content, or null when it cannot be read. */
    public static String getFileMD5String(File file) {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return hex(digest.digest());
    }

    /** The MD5 of 16 secure random bytes. */
    public static String generateRandomMD5() {
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        return getMD5(seed);
    }

    /** Whether the text is 32 hex digits (either case). */
    public static boolean isValidMd5(String text) {
        return text != null && text.matches("[0-9a-fA-F]{32}");
    }
}
