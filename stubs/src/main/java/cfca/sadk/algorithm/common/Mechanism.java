/*
 * Stand-in for CFCA SADK's cfca.sadk.algorithm.common.Mechanism, which no registry serves:
 * it names the cipher that EncryptUtil uses, as the JDK's Cipher knows it (such as "RC4").
 */
package cfca.sadk.algorithm.common;

public class Mechanism {
    private final String mechanismType;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }
}
