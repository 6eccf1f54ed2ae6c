/*
 * Builds a TLS SSLContext whose trust manager accepts a server chain only if it passes two stages.
 * First, the platform's default X509 trust manager, backed by a key store holding just the
 * embedded root certificate, verifies the chain. Then three extra checks on the raw chain are
 * combined: adjacent certificates must link issuer to subject, the first certificate whose subject
 * contains "Intermediate" must be issued by the root's subject DN, and every certificate must be
 * currently valid. initSSLContext stores that root DN in rootCASubjectDN, which the inner trust
 * manager reads when a handshake runs.
 */
package com.ge.commonframework.https;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class loads a predefined Root Certificate and uses it to check trustworthiness
 * of a server certificate chain. It checks if the:
 * 1. Server certificates chain up to the defined root cert in this class
 * 2. Issuer of each certificate is the subject of the next one in the chain
 * 3. First intermediate certificate in the chain is issued by the defined root cert
 * 4. Certificates in the chain are not expired or not yet valid
 */
public class CustomSSLManager {

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static CustomSSLManager instance = null;
    /**
     * Set by initSSLContext from the embedded certificate; compareRootAndServerCertificate
     * compares issuer names against it.
     */
    private String rootCASubjectDN = "";

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static CustomSSLManager getInstance() {

        if (instance == null) {
            instance = new CustomSSLManager();
        }

        return instance;
    }

    /**
     * Returns null if any step throws, so callers must check the result; each call rebuilds the
     * context and overwrites rootCASubjectDN.
     */
    protected SSLContext initSSLContext(){

        SSLContext sslContext;

        try {

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // The PEM text is turned into bytes and parsed in memory, so no file or resource is
            // read.
            InputStream is = new BufferedInputStream(new ByteArrayInputStream(
                ("-----BEGIN CERTIFICATE-----\n" +
                        "MIIEmTCCA4GgAwIBAgIJANGmKZoFwwKvMA0GCSqGSIb3DQEBBQUAMIGDMQswCQYD\n" +
                        "VQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAXBgNV\n" +
                        "BAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAgBgNV\n" +
                        "BAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0EwHhcNNzAwMTAxMDAwMTEwWhcN\n" +
                        "MzgwMTE4MDAwMTEwWjCBgzELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAktZMRMwEQYD\n" +
                        "VQQHEwpMb3Vpc3ZpbGxlMRkwFwYDVQQKExBHZW5lcmFsIEVsZWN0cmljMRMwEQYD\n" +
                        "VQQLEwpBcHBsaWFuY2VzMSIwIAYDVQQDExlHRSBBcHBsaWFuY2VzIEJyaWxsaW9u\n" +
                        "IENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNgZl4RAoPb27Fy8\n" +
                        "VRsOD5liLL70yRvo2C3Cycbh/MryyBJfxGSDTOq6jp7Cneg5UyQNmW0AjwK/y27Y\n" +
                        "Hh3culLRoqg7QcNtr+zYyg0rt6E35Kg8OT42/0ynxILopdF5EyZOx2YNxhb3SlyV\n" +
                        "a/lesW+SIRqY0FdsGHBUzkOkE+JcwV8ycmSdPrkvfmnHouFyBLIf2olNz7PZsDRs\n" +
                        "JTmGwJvQzNF6L++szlEN0HPMpcUcF0OTvkv4CuhBYfV6UMJ478LwXIi+iSVlLiAk\n" +
                        "vUT8WAnVaLjkOuJQr5AnIzz12UcVQfMQ7twjTNFTFVg+ml5FQiyrbRuoI1h4bcSg\n" +
                        "aeTKXwIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFBF+/QG2pljExb+t61/+18t9qowq\n" +
                        "MIG4BgNVHSMEgbAwga2AFBF+/QG2pljExb+t61/+18t9qowqoYGJpIGGMIGDMQsw\n" +
                        "CQYDVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAX\n" +
                        "BgNVBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAg\n" +
                        "BgNVBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0GCCQDRpimaBcMCrzAMBgNV\n" +
                        "HRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZI\n" +
                        "hvcNAQEFBQADggEBAGspx47HuKKhJSjC4UFti79r8PeWDUA91UyJPe//tS32TJiA\n" +
                        "vczTze/J+Qp8xfQFKBBRA17xihhldltTSGZ8Qm8vhjvrmW5cy6n/hYHgWnBooJ3T\n" +
                        "ok5NIYJUdcYbM0bj2Mjn7wWTaVU0v5YScS/Zq8Zhfg3MH51phgM5fRYQ8qlpIIWk\n" +
                        "m3nONQu12bKGKfGK+1CSuK0aYs7gp5cwW1F+TKFeFLEiJoSmrZTxhm1f0HCzNOL2\n" +
                        "w+3/Bz9V8n4OyqJJqAHKMUz2NNTg0o+34PpmdSl4YJUBnCJz97YyGdC7n6yYzZeY\n" +
                        "mpbVm5CVICLZRxu7vDLAKGtPGi/AmaU2ElYpOfc=\n" +
                        "-----END CERTIFICATE-----\n")
                        .getBytes()));

            Certificate certificate = certificateFactory.generateCertificate(is);

            // Get the DN of the certificate to compare it later with issuer DN of the server certificate we need to accept
            rootCASubjectDN = ((X509Certificate) certificate).getSubjectDN().toString();

            is.close();

            // create a key store
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty key store, which must happen before any
            // entry can be added.
            ks.load(null, null);


            // The store holds only this certificate under alias "ca", so the default trust manager
            // accepts only chains that end at it.
            ks.setCertificateEntry("ca", certificate);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);

            TrustManager tms[] = tmf.getTrustManagers();

            // A factory initialised with a KeyStore yields an X509TrustManager first, which is why
            // the cast on the first element is made.
            X509TrustManager x509Tms = (X509TrustManager) tms[0];

            CustomTrustManager tm = new CustomTrustManager(x509Tms);

            sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means this context presents no client certificate.
            sslContext.init(null, new TrustManager[]{tm}, new SecureRandom());

        } catch (Exception e) {
            sslContext = null;
        }

        return sslContext;

    }

    /**
     * Non-static inner class, so it reads rootCASubjectDN from the outer instance that built it.
     */
    private class CustomTrustManager implements X509TrustManager {

        private final X509TrustManager defaultTrustManager;

        CustomTrustManager(X509TrustManager tm) {
            this.defaultTrustManager = tm;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {

        }

        /**
         * The default check runs first, so its exception ends the handshake before the custom
         * checks; a failed custom check throws with the message "invalidCertificate".
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String param) throws CertificateException {

            // Verify the chain signatures against the key store holding the root certificate
            defaultTrustManager.checkServerTrusted(certificates, param);

            //
            // Make sure that the certificate chain is correct
            //
            if (!verifyCertificate(certificates)) {
                throw new CertificateException("invalidCertificate");
            }
        }

        /**
         * Each of the three checks runs on every call, even if an earlier one fails, and the
         * result is true only when all three pass.
         */
        private boolean verifyCertificate(X509Certificate[] certificates) {

            boolean isCertificateChainOk = verifyServerCertificates(certificates);
            boolean isRootCertificateOk = compareRootAndServerCertificate(certificates);
            boolean isServerCertificateNotExpired = verifyExpiration(certificates);
            boolean publicKeyCheck = isCertificateChainOk && isRootCertificateOk && isServerCertificateNotExpired;
            return  publicKeyCheck;
        }

        /**
         * Compares each certificate's issuer with the subject of the next one; despite their
         * names, the variable subject holds the issuer and issuer holds the subject. A chain of
         * zero or one certificates never enters the loop and returns false. For example, with
         * [leaf, intermediate] a single comparison runs, leaf issuer against intermediate subject,
         * and a match returns true.
         */
        private boolean verifyServerCertificates(X509Certificate[] certificates) {

            boolean isValid = false;

            int i = 0;
            int j = 1;

            while (certificates.length > j) {
                X509Certificate cert1 = certificates[i];
                X509Certificate cert2 = certificates[j];
                String subject = cert1.getIssuerX500Principal().toString();
                String issuer = cert2.getSubjectX500Principal().toString();

                if (!subject.equals(issuer)) {
                    // The first broken link fails the whole chain.
                    return isValid;
                }

                i += 1;
                j += 1;

                isValid = true;

            }

            return isValid;
        }

        /**
         * Finds the first certificate whose subject contains "Intermediate" (case-sensitive) and
         * requires its issuer string to equal the root's subject DN string. If no subject contains
         * that word, the result is false.
         */
        private boolean compareRootAndServerCertificate(X509Certificate[] certificates) {

            boolean isValid = false;

            // Only the first intermediate certificate in the chain is compared with the root
            for (X509Certificate certificate : certificates) {
                String subjectDN = certificate.getSubjectX500Principal().toString();

                if (subjectDN.contains("Intermediate") && rootCASubjectDN != null) {
                    String issuerDN = certificate.getIssuerX500Principal().toString();

                    if (issuerDN.equals(rootCASubjectDN)) {
                        isValid = true;
                    }

                    // Stops at the first matching certificate whether or not its issuer matched,
                    // so later intermediates are never checked.
                    break;
                }
            }

            return isValid;
        }

        /**
         * This method verifies that server certificates are not expired or not yet valid
         */
        private boolean verifyExpiration(X509Certificate[] certificates) {

            // Starts false so an empty chain fails; any certificate that is expired or not yet
            // valid at the current time returns false at once.
            boolean isNotExpired = false;

            for (X509Certificate certificate : certificates) {
                try {
                    certificate.checkValidity();
                    isNotExpired = true;
                } catch (CertificateExpiredException | CertificateNotYetValidException exception) {
                    return false;
                }
            }

            return isNotExpired;
        }
    }
}
