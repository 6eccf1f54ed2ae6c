/*
 * Trims a server certificate path to its leading run of properly chained certificates and may
 * append a trust-store issuer for the last one it kept. It returns the chain only when a checked
 * certificate matches a stored key or an issuer was found, and null otherwise. certPath must hold
 * at least one certificate, because index 0 is read without a check.
 */
package com.ge.commonframework.pinning;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

class CertificateChainBuilder {


    public static X509Certificate[] buildChain(TrustStore trustStore, X509Certificate[] certPath) {

        List<X509Certificate> newChain = null;
        boolean result = false;

        newChain = new ArrayList<X509Certificate>();
        if (trustStore.matchesStoredKey(certPath[0])) {
            result = true;
        }
        newChain.add(certPath[0]);

        // make sure all but the last certificate are verified as signed by the next
        int i;
        for (i = 1; i < certPath.length; i++) {
            if (trustStore.matchesStoredKey(certPath[i])) result = true;
            // For example, with the path [leaf, intermediate, unrelated], the chain keeps leaf and
            // intermediate and stops at index 2.
            if (isIssuerOf(certPath[i], certPath[i-1])) {
                newChain.add(certPath[i]);
            } else {
                break;
            }
        }
        // certPath[i - 1] is the last certificate that was kept in the chain
        X509Certificate issuer = trustStore.findIssuer(certPath[i - 1]);
        if (issuer != null) {
            newChain.add(issuer);
            result = true;
        }

        if (result) {
            return newChain.toArray(new X509Certificate[newChain.size()]);
        }
        return null;
    }

    /**
     * Checks that the issuer's subject name matches the subject's issuer name and that the
     * signature verifies with the issuer's key; a signature failure returns false.
     */
    private static boolean isIssuerOf(X509Certificate issuer, X509Certificate subject) {
        boolean result = false;
        try {
            if(issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) {
                subject.verify(issuer.getPublicKey());
                result = true;
            }
        } catch (GeneralSecurityException e) {
            //do nothing
        }
        return result;
    }


}
