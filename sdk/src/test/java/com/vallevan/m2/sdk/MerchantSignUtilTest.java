/*
 * Checks MerchantSignUtil against the example module's keys. It signs with app.p12 and verifies
 * with app.cer, both by file path and with loaded keys, and it round-trips encrypt and decrypt
 * under one certificate. The keys are found by a path relative to the sdk directory.
 */
package com.vallevan.m2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallevan.m2.sdk.util.MerchantSignUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.junit.Test;

/** Keys made by keytool, shipped with the example. */
public class MerchantSignUtilTest {
    /**
     * This relative path only resolves when the tests run with sdk as the working directory.
     */
    private static final String KEYS = "../example/src/main/resources/keys/";
    private final MerchantSignUtil util = new MerchantSignUtil();

    @Test
    public void signs_and_verifies_by_file_and_by_key() throws Exception {
        // The Chinese characters make the signed bytes multi-byte, so the text encoding takes part
        // in the check.
        String text = "A01demo@echo{\"msg\":\"你好\"}";
        String sign = util.sign(KEYS + "app.p12", text, "apppass");
        assertTrue(util.verifySign(KEYS + "app.cer", text, sign));
        // A single trailing space breaks the signature, and m2.cer holds a different key pair.
        assertFalse(util.verifySign(KEYS + "app.cer", text + " ", sign));
        assertFalse(util.verifySign(KEYS + "m2.cer", text, sign));

        PrivateKey privateKey = MerchantSignUtil.getPrivateKey(KEYS + "app.p12", "apppass");
        PublicKey publicKey = MerchantSignUtil.getPublicKey(KEYS + "app.cer");
        String key_sign = util.sign(privateKey, text);
        // A url turns the '+' of base64 into spaces; verifySign turns them back.
        assertTrue(util.verifySign(publicKey, text, key_sign.replace('+', ' ')));
        assertFalse(util.verifySign(publicKey, text.substring(1), key_sign));

        // A wrong password and a missing file both give null instead of throwing.
        assertNull(MerchantSignUtil.getPrivateKey(KEYS + "app.p12", "wrong"));
        assertNull(MerchantSignUtil.getPublicKey(KEYS + "missing.cer"));
    }

    @Test
    public void decrypt_gives_back_what_encrypt_made() throws Exception {
        String text = "{\"card\":\"6222 0000\",\"名\":\"张三\"}";
        // Encryption and decryption both use m2.cer, so one certificate's key serves both
        // directions.
        String secret = util.encrypt(KEYS + "m2.cer", text);
        assertNotEquals(text, secret);
        assertEquals(text, util.decrypt(KEYS + "m2.cer", secret));

        PublicKey publicKey = MerchantSignUtil.getPublicKey(KEYS + "m2.cer");
        assertEquals(text, util.decrypt(publicKey, util.encrypt(publicKey, text)));
        // A different certificate gives back different text rather than an exception.
        assertNotEquals(text, util.decrypt(MerchantSignUtil.getPublicKey(KEYS + "app.cer"), secret));
    }
}
