package com.ge.commonframework.pinning;

import android.content.Context;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

public class TrustStore {

    private KeyStore keyStore = null;
    private static TrustStore instance = null;
    private HashMap<Principal, X509Certificate> certificatesByPrincipal;

    private TrustStore(){}

    public synchronized static TrustStore getInstance() {

        if (instance == null) {
            instance = new TrustStore();
        }

        return instance;
    }

    public void initialize(Context context) {
        KeyStore ks =  loadBksStore(context);
        this.certificatesByPrincipal = indexByPrincipal(ks);
        this.keyStore = ks;
    }

    public KeyStore getKeyStore() {
        return this.keyStore;
    }

    private HashMap<Principal, X509Certificate> indexByPrincipal(KeyStore keyStore) {
        HashMap<Principal, X509Certificate> result = new HashMap<Principal, X509Certificate>();
        try {
            for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
                X509Certificate certificate =
                        (X509Certificate)keyStore.getCertificate((String) e.nextElement());
                if (certificate != null) {
                    result.put(certificate.getSubjectX500Principal(), certificate);
                }
            }
        } catch (KeyStoreException e) {
        }
        return result;
    }

    /**
     * Get the certificate from the trust store that matches the supplied
     * certificate subject
     *
     *
     * @param x509Certificate The target certificate
     *
     * @return returns true if the public keys match
     */
    public boolean matchesStoredKey(X509Certificate x509Certificate) {

        boolean result = false;
        X500Principal x500Principal = x509Certificate.getSubjectX500Principal();

        X509Certificate certInStore = certificatesByPrincipal.get(x500Principal);

        if ((certInStore != null)) {
            result = certInStore.getPublicKey().equals(x509Certificate.getPublicKey());
        }

        return result;
    }

    /**
     * Get the stored certificate named as the issuer of the supplied certificate.
     *
     * @param x509Certificate The certificate to look up a trusted issuer for.
     *
     * @return the issuer's certificate from the trust store, null if there is none
     * or its key does not verify the supplied certificate.
     */
    public X509Certificate findIssuer(X509Certificate x509Certificate) {
        X509Certificate result = certificatesByPrincipal.get(x509Certificate.getIssuerX500Principal());
        if (result!= null) {
            try {
                x509Certificate.verify(result.getPublicKey());
            } catch (GeneralSecurityException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * return the BKS keystore loaded from the "cacerts" asset
     */
    private KeyStore loadBksStore(Context context) {
        KeyStore bks = null;
        try {
            bks = KeyStore.getInstance("BKS");
            InputStream is = context.getAssets().open("cacerts");
            bks.load(is, null);
            is.close();
            return bks;
        } catch (Exception e) {
        }
        return bks;
    }

    public boolean addCertificate(X509Certificate x509Certificate) {
        boolean result = false;
        if ((certificatesByPrincipal != null) && (x509Certificate != null)) {
            certificatesByPrincipal.put(x509Certificate.getSubjectX500Principal(), x509Certificate);
            result = true;
        }
        return result;
    }

}
