/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, keyed from the shared
 * static KEY. The ciphertext is carried as Base64 text, so decrypt reverses encrypt only while KEY
 * stays unchanged between the two calls.
 */
package cn.quavobex.alib.encryption;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des {
	/**
	 * This field is public and mutable, so any change affects every later call.
	 */
	public static String KEY  = "CHANGEME";

	public static String encrypt(String message) {
		byte[] bytes = new byte[0];
        try {
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // String-to-byte conversion here, and the decoding in decrypt, use the platform
            // default charset.
            bytes = cipher.doFinal(message.getBytes());
        }catch (Exception e){
            // Any cipher failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
		return Base64.encode(bytes);
	}

	public static String decrypt(String message) {
		byte[] bytes = new byte[0];
        try {
            Base64 base64 = new Base64();
            byte[] decoded = base64.decode(message);
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            bytes = cipher.doFinal(decoded);
        }catch (Exception e) {
            // Invalid Base64 input or a wrong key also ends here as a RuntimeException.
            throw new RuntimeException(e);
        }
		return new String(bytes);
	}

}
