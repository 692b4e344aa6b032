/*
 * Stand-in for CFCA SADK's cfca.sadk.util.EncryptUtil, which no registry serves: encrypts with the
 * mechanism's cipher (RC4) under a key derived from the given key (SHA-256 of its encoding),
 * base64 on the wire, so that decrypt(encrypt(x)) is x with the same key.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static byte[] encrypt(Mechanism mechanism, Key key, byte[] sourceData, Session session) throws PKIException {
        return Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, mechanism, key, sourceData));
    }

    public static byte[] decrypt(Mechanism mechanism, Key key, byte[] base64EncryptedData, Session session) throws PKIException {
        try {
            return crypt(Cipher.DECRYPT_MODE, mechanism, key, Base64.getDecoder().decode(base64EncryptedData));
        } catch (IllegalArgumentException e) {
            throw new PKIException("not base64", e);
        }
    }

    private static byte[] crypt(int mode, Mechanism mechanism, Key key, byte[] data) throws PKIException {
        try {
            byte[] derived = MessageDigest.getInstance("SHA-256").digest(key.getEncoded());
            Cipher cipher = Cipher.getInstance(mechanism.getMechanismType());
            cipher.init(mode, new SecretKeySpec(derived, mechanism.getMechanismType()));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new PKIException(mechanism.getMechanismType() + " failed", e);
        }
    }
}
