/*
 * Stand-in for CFCA SADK's cfca.sadk.lib.crypto.JCrypto, which no registry serves: the registry
 * of crypto devices. A device must be initialized before a session is opened on it.
 */
package cfca.sadk.lib.crypto;

import cfca.sadk.algorithm.common.PKIException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JCrypto {
    private static final JCrypto instance = new JCrypto();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();

    public static JCrypto getInstance() {
        return instance;
    }

    public boolean initialize(String deviceName, Object param) throws PKIException {
        devices.add(deviceName);
        return true;
    }

    public Session openSession(String deviceName) throws PKIException {
        if (!devices.contains(deviceName)) {
            throw new PKIException("device not initialized: " + deviceName, null);
        }
        return new Session();
    }
}
