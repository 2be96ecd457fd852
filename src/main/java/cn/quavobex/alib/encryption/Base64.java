package cn.quavobex.alib.encryption;

/**
 * Standard Base64 (RFC 4648, "=" padding, no line breaks) as Des uses it.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
