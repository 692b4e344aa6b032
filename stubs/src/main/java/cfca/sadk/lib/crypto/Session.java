/*
 * Stand-in for CFCA SADK's cfca.sadk.lib.crypto.Session, which no registry serves: an open
 * session on a crypto device. The stand-ins do their work with the JDK's security API, so a
 * session carries nothing; JCrypto opens one only on an initialized device.
 */
package cfca.sadk.lib.crypto;

public class Session {

    Session() {
    }
}
