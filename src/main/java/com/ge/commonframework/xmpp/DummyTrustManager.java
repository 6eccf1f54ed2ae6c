/*
 * Checks client and server certificate chains by handing each one to the platform's default X509
 * trust manager, which platformTrustManager looks up again on every call. A chain the platform
 * rejects fails with the platform's CertificateException. getAcceptedIssuers names no issuers.
 */
package com.ge.commonframework.xmpp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks every certificate chain with the platform's default trust manager.
 */
public class DummyTrustManager implements X509TrustManager {

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platformTrustManager().checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platformTrustManager().checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }

  /**
   * Builds a factory for the default algorithm and returns its first X509 trust manager. A lookup
   * failure is rethrown as CertificateException, so callers of the check methods only ever see a
   * certificate failure.
   */
  private static X509TrustManager platformTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default set of trusted certificates.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    // Reached only when the factory offers no X509 trust manager at all.
    throw new CertificateException("no X509 trust manager");
  }
}
