/*
 * Stand-in for the application server's symmetric cipher: AES/ECB/PKCS5Padding with the bytes
 * of the given key (so 2048 bytes encrypt to 2064).
 */
package uap.ae.pub.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static byte[] encrypt(byte[] data, Key key) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, Key key) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getEncoded(), "AES"));
        return cipher;
    }
}
