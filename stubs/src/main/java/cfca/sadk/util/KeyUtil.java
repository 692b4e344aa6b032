/*
 * Stand-in for CFCA SADK's cfca.sadk.util.KeyUtil, which no registry serves: reads the private
 * key of a PKCS#12 (PFX) file with the JDK's KeyStore.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;

public class KeyUtil {

    public static PrivateKey getPrivateKeyFromPFX(String pfxPath, String password) throws PKIException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(pfxPath);
            try {
                store.load(in, password.toCharArray());
            } finally {
                in.close();
            }
            for (String alias : Collections.list(store.aliases())) {
                if (store.isKeyEntry(alias)) {
                    return (PrivateKey) store.getKey(alias, password.toCharArray());
                }
            }
            throw new PKIException("no private key in " + pfxPath, null);
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("cannot read the PFX file " + pfxPath, e);
        }
    }
}
