package com.ge.commonframework.pinning;

import android.content.Context;

import com.ge.commonframework.appliance.ApplianceRegistry;

import java.io.ByteArrayInputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A class to abstract SSL and TrustManager classes to provide a ready to use SSLContext
 *
 */
public class SslContextFactory {

    SSLContext sslContext = null;
    X509TrustManager trustManager = null;
    final String certificatePem;
    final String[] pins;

    /**
     * Create a factory instance
     *
     * @param certificatePem The server certificate string
     * @param pins The cert pins
     */
    public SslContextFactory(String certificatePem, String[] pins) {
        this.certificatePem = certificatePem;
        this.pins = pins;
    }

    /**
     * Initialize the SSL and TrustManager classes
     *
     * @return the SSL Context
     *
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException, CertificateException {

        TrustManager[] trustAllCerts = new TrustManager[] { new PinningTrustManager(
                ApplianceRegistry.getInstance().getContext(), (X509Certificate)
                CertificateFactory.getInstance("X509").
                generateCertificate(new ByteArrayInputStream(certificatePem.getBytes())), pins)
        };

        this.trustManager = (X509TrustManager) trustAllCerts[0];
        this.sslContext = SSLContext.getInstance("TLS");
        this.sslContext.init(null, trustAllCerts, null);

        return sslContext;
    }

    /**
     * @return the SSL Socket Factory with the desired TrustManager
     */
    public SSLSocketFactory getSocketFactory() {
        return sslContext.getSocketFactory();
    }

    /**
     * @return the initialized TrustManager
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }


    /**
     * Inner trust manager that checks server chains with a CertificateValidator
     */
    private class PinningTrustManager implements X509TrustManager {

        private final String tag = "TrustManager: ";
        private CertificateValidator validator = new CertificateValidator();

        /**
         * Constructor for PinningTrustManager.
         */
        PinningTrustManager (Context context, X509Certificate certificate, String[] pins) {
            this.validator.createTrustManagers(context, certificate, pins);
        }

        /*
         * will never return null.
         */
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            //Intentionally left blank.
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            validator.logPinHashes(chain);

            try {
                if (validator.verifyChain(chain) == false) {
                    throw new CertificateException("invalidCertificate");
                }
            } catch (CertificateException e) {
                throw new CertificateException("invalidCertificate");
            }
        }
    }
}
