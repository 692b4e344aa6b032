/*
 * Stand-in for CFCA SADK's cfca.sadk.x509.certificate.X509Cert, which no registry serves: an
 * X.509 certificate read from a file (DER or PEM) with the JDK's CertificateFactory.
 */
package cfca.sadk.x509.certificate;

import cfca.sadk.algorithm.common.PKIException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509Cert {
    private final X509Certificate certificate;

    public X509Cert(String certPath) throws PKIException {
        try {
            InputStream in = new FileInputStream(certPath);
            try {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new PKIException("cannot read the certificate " + certPath, e);
        }
    }

    public PublicKey getPublicKey() throws PKIException {
        return certificate.getPublicKey();
    }
}
