/*
 * Stand-in for CFCA SADK's cfca.sadk.algorithm.common.PKIException, which no registry serves.
 */
package cfca.sadk.algorithm.common;

public class PKIException extends Exception {

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}
