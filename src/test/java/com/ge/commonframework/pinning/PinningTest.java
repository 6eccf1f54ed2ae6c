/*
 * Creates a test CA and a server certificate signed by it, once for the whole class. It then
 * checks the trust manager that SslContextFactory builds from the CA's PEM text and a list of
 * pins. A chain is accepted when a pin matches the CA's key. It is refused with the message
 * "invalidCertificate" when no pin matches, when the certificate has expired, or when the
 * signature is not the CA's. The last test loads the "cacerts" asset through TrustStore.
 */
package com.ge.commonframework.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ge.commonframework.appliance.ApplianceRegistry;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server chain goes through the trust manager that SslContextFactory builds for HttpManager:
 * the app's CA comes as PEM text, the trust store is the "cacerts" asset, and pins are Base64
 * SHA-1 digests of a public key, written as PinHashes writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PinningTest {
  /**
   * 86,400,000 ms. The 24L makes all of the arithmetic long, so 365 * DAY does not overflow an
   * int.
   */
  private static final long DAY = 24L * 3600 * 1000;

  private static KeyPair caKeys;
  private static KeyPair serverKeys;
  private static X509Certificate ca;
  private static X509Certificate server;

  @BeforeClass
  public static void makeCertificates() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    caKeys = generator.generateKeyPair();
    serverKeys = generator.generateKeyPair();
    long now = System.currentTimeMillis();
    // The CA is self-issued (issuer and subject are the same name) and signed with its own private
    // key. It is valid from a day ago for a year.
    ca = certificate("CN=Test Root CA", "CN=Test Root CA", caKeys.getPublic(), caKeys.getPrivate(),
        now - DAY, now + 365 * DAY);
    // The server certificate names the CA as issuer and carries the server's public key, signed
    // with the CA's private key. It is valid for 30 days.
    server = certificate("CN=Test Root CA", "CN=cloud.test", serverKeys.getPublic(), caKeys.getPrivate(),
        now - DAY, now + 30 * DAY);
  }

  @Before
  public void setUp() {
    ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
  }

  @Test
  public void chainWhoseCaKeyIsPinnedIsTrusted() throws Exception {
    // Passing means no exception is thrown. The chain holds only the server certificate; the CA
    // comes from the PEM.
    trustManager(pin(caKeys.getPublic())).checkServerTrusted(new X509Certificate[] {server}, "RSA");
  }

  @Test
  public void chainWithNoPinnedKeyIsRefused() throws Exception {
    KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // The pins are an unrelated key's digest plus the app's first entry in PinHashes.pinHashes, so
    // neither matches this chain.
    assertRefused(trustManager(pin(other.getPublic()), PinHashes.pinHashes[0]),
        new X509Certificate[] {server});
  }

  @Test
  public void expiredCertificateIsRefusedEvenWhenPinned() throws Exception {
    long now = System.currentTimeMillis();
    // The validity ended a day ago. The CA is still pinned, so the refusal can come only from the
    // date check.
    X509Certificate expired = certificate("CN=Test Root CA", "CN=cloud.test", serverKeys.getPublic(),
        caKeys.getPrivate(), now - 60 * DAY, now - DAY);
    assertRefused(trustManager(pin(caKeys.getPublic())), new X509Certificate[] {expired});
  }

  @Test
  public void certificateNotSignedByTheCaIsRefused() throws Exception {
    KeyPair impostor = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    long now = System.currentTimeMillis();
    // The issuer name is the CA's, but the signature comes from another key. The refusal therefore
    // comes from signature verification, not from the names.
    X509Certificate forged = certificate("CN=Test Root CA", "CN=cloud.test", serverKeys.getPublic(),
        impostor.getPrivate(), now - DAY, now + DAY);
    assertRefused(trustManager(pin(caKeys.getPublic())), new X509Certificate[] {forged});
  }

  @Test
  public void trustStoreLoadsTheCacertsAssetAsBks() throws Exception {
    TrustStore store = TrustStore.getInstance();
    store.initialize(RuntimeEnvironment.getApplication());

    assertEquals("BKS", store.getKeyStore().getType());
    // The asset holds exactly one certificate. matchesStoredKey accepts it and rejects the test
    // CA, whose key differs.
    assertEquals(1, store.getKeyStore().size());
    X509Certificate stored = (X509Certificate) store.getKeyStore()
        .getCertificate(store.getKeyStore().aliases().nextElement());
    assertTrue(store.matchesStoredKey(stored));
    assertFalse(store.matchesStoredKey(ca));
  }

  private static X509TrustManager trustManager(String... pins) throws Exception {
    // Wraps the DER in PEM: Base64 in 64-character lines separated by "\n", between the BEGIN and
    // END lines.
    String pem = "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(ca.getEncoded())
        + "\n-----END CERTIFICATE-----\n";
    SslContextFactory factory = new SslContextFactory(pem, pins);
    factory.createSslContext();
    return factory.getTrustManager();
  }

  private static void assertRefused(X509TrustManager trustManager, X509Certificate[] chain) {
    try {
      trustManager.checkServerTrusted(chain, "RSA");
      // fail throws an AssertionError, which the catch below does not take, so a trusted chain
      // ends the test. The refusal's message must be exactly "invalidCertificate".
      fail("chain was trusted");
    } catch (CertificateException e) {
      assertEquals("invalidCertificate", e.getMessage());
    }
  }

  /** Base64 of the SHA-1 of the encoded key, with the line end android.util.Base64 adds. */
  private static String pin(PublicKey key) throws Exception {
    // SHA-1 gives 20 bytes, which encode as 28 Base64 characters ending in one '='. With the "\n"
    // appended, each pin is 29 characters.
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(key.getEncoded())) + "\n";
  }

  private static X509Certificate certificate(String issuer, String subject, PublicKey key,
      PrivateKey signer, long notBefore, long notAfter) throws Exception {
    AlgorithmIdentifier algorithm =
        new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
    // The serial comes from nanoTime, so each certificate made in a run gets a different serial.
    tbsGenerator.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.nanoTime())));
    tbsGenerator.setSignature(algorithm);
    tbsGenerator.setIssuer(new X500Name(issuer));
    tbsGenerator.setSubject(new X500Name(subject));
    tbsGenerator.setStartDate(new Time(new Date(notBefore)));
    tbsGenerator.setEndDate(new Time(new Date(notAfter)));
    // A Java public key's encoded form is a SubjectPublicKeyInfo, so it can be read directly here.
    tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
    TBSCertificate tbs = tbsGenerator.generateTBSCertificate();

    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(signer);
    // Signs the DER bytes of the TBS part. The certificate is then the X.509 SEQUENCE of the TBS
    // part, the algorithm and the signature as a BIT STRING.
    signature.update(tbs.getEncoded(ASN1Encoding.DER));
    ASN1EncodableVector certificate = new ASN1EncodableVector();
    certificate.add(tbs);
    certificate.add(algorithm);
    certificate.add(new DERBitString(signature.sign()));
    byte[] der = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
    // Parsed back through the JDK's CertificateFactory so that the trust manager gets an ordinary
    // X509Certificate.
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(der));
  }
}
