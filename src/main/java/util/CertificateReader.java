/*
 * Describes the first certificate an installed package is signed with. The package manager
 * supplies the signature bytes, a standard X.509 factory parses them, and readCertificate joins
 * subject, issuer, serial number, validity bounds and signature algorithm into six lines.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateReader {
    private final Context context;

    public CertificateReader(Context context) {
        this.context = context;
    }

    /**
     * The package's first signing certificate as text. An unknown or null package, or one with no
     * signature, gives an empty string.
     */
    public String readCertificate(String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Only signatures[0] is used; a null or empty array throws here, and the catch turns
            // that into an empty string.
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            return "Subject: " + cert.getSubjectX500Principal().getName()
                    + "\nIssuer: " + cert.getIssuerX500Principal().getName()
                    + "\nSerial number: " + cert.getSerialNumber().toString(16)
                    + "\nValid from: " + cert.getNotBefore()
                    + "\nValid until: " + cert.getNotAfter()
                    + "\nSignature algorithm: " + cert.getSigAlgName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
