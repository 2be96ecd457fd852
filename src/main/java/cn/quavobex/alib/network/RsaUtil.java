/*
 * Encrypts text with a fixed RSA public key and returns the ciphertext as uppercase hex. encrypt
 * builds the key from the modulus field and exponent 0x10001, then encrypts with PKCS#1 v1.5
 * padding. byte2HexStr renders the result, and encrypt strips the spaces it inserts.
 */
package cn.quavobex.alib.network;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

public class RsaUtil {
    public static String PUBLIC_KEY = "30818902818100C706F4A79990688195EE25DE512938BFF8E29A0125E3CB4ED1274ED00FC32548173CF923ACC1985EB255E00E3CB2B1C20809DD8E8E10B26C692D6F10B244F41A07AB66C839D56C2EE71448ADFB585248EAF4AC4D7A6B0CB6D192BABC644282114DB0E228DBC1BFA83D9100E81D4F926C19CAD74B4CF09B99C2C364B80474A3510203010001";


    public static String modulus =     "C706F4A79990688195EE25DE512938BFF8E29A0125E3CB4ED1274ED00FC32548173CF923ACC1985EB255E00E3CB2B1C20809DD8E8E10B26C692D6F10B244F41A07AB66C839D56C2EE71448ADFB585248EAF4AC4D7A6B0CB6D192BABC644282114DB0E228DBC1BFA83D9100E81D4F926C19CAD74B4CF09B99C2C364B80474A351";

    public static String encrypt(String content) {
        try {
            // The two characters "00" are prepended to the plaintext and are encrypted as part of
            // the message.
            content = "00" + content;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            BigInteger bigN = new BigInteger(modulus, 16);
            // Hex 10001 is the public exponent 65537.
            BigInteger bigE = new BigInteger("10001", 16);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(bigN, bigE));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            // getBytes uses the platform default charset. PKCS#1 padding limits input to the key
            // size minus 11 bytes, and longer text throws into the catch below.
            byte[] enBytes = cipher.doFinal(content.getBytes());
            // Removing the separators leaves two hex characters per encrypted byte, e.g. "0A FF"
            // becomes "0AFF".
            return byte2HexStr(enBytes, enBytes.length).replaceAll(" ", "");
        } catch (Exception e) {
            // Any failure is printed and then falls through to return null, so callers must expect
            // null.
            e.printStackTrace();
        }
        return null;
    }

    private static final char[] mChars = "0123456789ABCDEF".toCharArray();

    public static String byte2HexStr(byte[] b, int iLen) {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < iLen; n++) {
            // Masking with 0xFF before shifting keeps a negative byte in range, e.g. -1 becomes
            // 255, and 255 >> 4 = 15 gives 'F'.
            sb.append(mChars[(b[n] & 0xFF) >> 4]);
            sb.append(mChars[b[n] & 0x0F]);
            sb.append(' ');
        }
        // trim drops the space appended after the last byte.
        return sb.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * Runs a single encryption of a sample string and discards the result.
     */
    public static void main(String[] args) {
        encrypt("123456");
    }

}
