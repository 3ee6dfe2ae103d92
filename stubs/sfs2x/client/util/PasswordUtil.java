package sfs2x.client.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stands in for the SmartFox client API's PasswordUtil (own code written from the project's
 * callers).
 */
public class PasswordUtil {

    /** The MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
    public static String MD5Password(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
