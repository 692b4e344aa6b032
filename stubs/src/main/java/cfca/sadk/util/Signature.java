/*
 * Stand-in for CFCA SADK's cfca.sadk.util.Signature, which no registry serves: PKCS#1 signatures
 * with the JDK's java.security.Signature, base64 on the wire. "sha1WithRSAEncryption" is the
 * JDK's SHA1withRSA.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

public class Signature {

    public byte[] p1SignMessage(String signAlg, byte[] sourceData, PrivateKey privateKey, Session session) throws PKIException {
        try {
            java.security.Signature signer = java.security.Signature.getInstance(jdk_name(signAlg));
            signer.initSign(privateKey);
            signer.update(sourceData);
            return Base64.getEncoder().encode(signer.sign());
        } catch (Exception e) {
            throw new PKIException("sign failed: " + signAlg, e);
        }
    }

    public boolean p1VerifyMessage(String signAlg, byte[] sourceData, byte[] base64SignedData, PublicKey publicKey, Session session) throws PKIException {
        try {
            java.security.Signature verifier = java.security.Signature.getInstance(jdk_name(signAlg));
            verifier.initVerify(publicKey);
            verifier.update(sourceData);
            return verifier.verify(Base64.getDecoder().decode(base64SignedData));
        } catch (Exception e) {
            throw new PKIException("verify failed: " + signAlg, e);
        }
    }

    private static String jdk_name(String signAlg) {
        return signAlg.replaceFirst("(?i)WithRSAEncryption$", "withRSA");
    }
}
