/*
 * Hashes a string with MD5 into hex text.
 */
package cn.quavobex.alib.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; & 0xF drops sign extension, so
                // byte -1 becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
