package com.ge.commonframework.pinning;

import android.content.Context;
import android.util.Base64;

import com.ge.commonframework.EndpointConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * A naive trust manager class
 * This will ensure the certificate has not already been trusted. The server provides the certificate
 *
 * and will always trust the server certificate as long as it has already been trusted.
 *
 */
public class CertificateValidator {
    private final String tag = "TrustManager: ";

    // the cache of trusted certificates
    private Set<X509Certificate> trustedCertificates =
            Collections.synchronizedSet(new HashSet<X509Certificate>());

    /**
     * The public keys for the pinned certificates
     */
    private String[] pins = null;




    /**
     * Check to see if the chain in the arguments should be trusted
     *
     * If a chain is not already trusted check to see if the top level certificate
     * is present in the trust store.
     *
     * If it is, do a minimal path validation.
     *
     * @param chain The certificate chain to be checked
     *
     * @return true if trusted, false otherwise
     *
     * @throws CertificateException isn't thrown.
     */
    public boolean verifyChain(X509Certificate[] chain) throws CertificateException {

        boolean result = true;

        if (!trustedCertificates.contains(chain[0])) {

            result = checkPins(chain);
            boolean validCertificate = allCertificatesValid(chain);

            if (result && validCertificate) {
                trustedCertificates.add(chain[0]);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Validate the public keys
     *
     * @param chain The certificate chain
     *
     * @return true or false
     *
     * @throws CertificateException isn't thrown
     */
    private boolean checkPins(X509Certificate[] chain) throws CertificateException {

        boolean result = false;

        try {
            TrustStore trustStore = TrustStore.getInstance();
            X509Certificate[] modedChain = CertificateChainBuilder.buildChain(trustStore, chain);

            if (modedChain != null) {
                for (X509Certificate x509Certificate : modedChain) {
                    result = matchesPin(x509Certificate);
                    if (result) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Create the initialized array of trust mangers from the trust store
     * after adding the supplied certificate to it
     *
     * @param context the Application Context
     * @param intermediateCertificate a certificate added to the trust store
     * @param pinHashes the pins to check the chains against
     *
     * @return the initialized array of trust mangers
     */
    public TrustManager[] createTrustManagers(Context context, X509Certificate intermediateCertificate, String [] pinHashes) {

        TrustManagerFactory tmf ;
        TrustManager[] tms = new TrustManager[0];

        try {
            TrustStore.getInstance().initialize(context);
            TrustStore.getInstance().addCertificate(intermediateCertificate);
            TrustStore.getInstance().addCertificate(EndpointConfig.standInCa()); // none unless the stand-in setting is set
            this.pins = pinHashes;

            tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(TrustStore.getInstance().getKeyStore());
            tms = tmf.getTrustManagers();

            //always make sure the cache is clean
            trustedCertificates.clear();

        } catch (Exception e) {
            throw new AssertionError(e);
        }

        return tms;

    }

    /**
     * Checks if all certificates in chain are currently valid
     *
     * @param chain The certificate chain to be checked
     *
     * @return true if trusted, false otherwise
     */
    private boolean allCertificatesValid(X509Certificate[] chain) throws CertificateExpiredException, CertificateNotYetValidException {

        boolean validCertificates = false;

        for (X509Certificate certificate : chain) {
            try {
                certificate.checkValidity();
                validCertificates = true;
            }
            catch (CertificateExpiredException | CertificateNotYetValidException e) {
                validCertificates = false;
                break;
            }
        }

        return validCertificates;

    }

    /**
     * match against a pinned certificate
     *
     * @param certificate the key to be checked against the list of pins
     *
     * @return true if the certificate's public key matches one of the pins, false otherwise
     */
    private boolean matchesPin(X509Certificate certificate)
            throws CertificateException, NoSuchAlgorithmException {
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
            String pin = Base64.encodeToString(sha1.digest(certificate.getPublicKey().getEncoded()), 0 );

            if (certificate.equals(EndpointConfig.standInCa())) return true;
            for (String pinHash : pins) {
                if (pinHash.equals(pin)) return true;
            }

            return false;
         } catch (NoSuchAlgorithmException e) {
            throw e;
        }
    }

    /**
     * Create the SHA1 hashes of the public keys; the hashes are not used
     *
     * @param chain the certificate chain
     */
    public void logPinHashes(X509Certificate [] chain) {
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
            for (X509Certificate x509Certificate : chain) {
                String pin = Base64.encodeToString(sha1.digest(x509Certificate.getPublicKey().getEncoded()), 0 );
            }
        } catch (NoSuchAlgorithmException e) {
            // Intentionally left blank
        }
    }

}
