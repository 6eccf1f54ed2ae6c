// Stands for the public certificate authorities that sign the cloud's, the XMPP server's and the
// Wi-Fi module's TLS certificates: the stand-ins' own CA, made afresh in memory on each run (no key
// is kept on disk), and one server certificate it signs for 127.0.0.1 / localhost.
package standin.tls;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandInCa {
    private static StandInCa instance;

    public final X509Certificate caCertificate;
    public final SSLContext serverContext;
    private File pemFile;

    public static synchronized StandInCa get() {
        if (instance == null) {
            try {
                instance = new StandInCa();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private StandInCa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair serverKeys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        Date from = new Date(now - 3600_000L);
        Date to = new Date(now + 7L * 24 * 3600_000L);
        X500Name caName = new X500Name("CN=Cafe stand-in CA");

        JcaX509v3CertificateBuilder ca = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(now), from, to,
                caName, caKeys.getPublic());
        ca.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        ca.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        caCertificate = sign(ca, caKeys);

        // CN is the name the XMPP client checks against the stream's domain; the alternative
        // names are what the HTTPS clients check against the address they dialled.
        JcaX509v3CertificateBuilder server = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(now + 1), from, to,
                new X500Name("CN=127.0.0.1"), serverKeys.getPublic());
        server.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509Certificate serverCertificate = sign(server, caKeys);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] password = "standin".toCharArray();
        keyStore.setKeyEntry("server", serverKeys.getPrivate(), password, new Certificate[]{serverCertificate, caCertificate});
        // The JDK's own TLS: the XMPP stand-in hands it the byte it read to tell TLS from STARTTLS.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);
    }

    private static X509Certificate sign(JcaX509v3CertificateBuilder builder, KeyPair issuer) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate())));
    }

    /** A client's TLS context that trusts this CA alone, as a browser given it would. */
    public SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", caCertificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** The CA certificate (no key) as a PEM file, for the app's stand-in setting to name. */
    public synchronized File pemFile() throws IOException {
        if (pemFile == null) {
            try {
                String pem = "-----BEGIN CERTIFICATE-----\n"
                        + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(caCertificate.getEncoded())
                        + "\n-----END CERTIFICATE-----\n";
                pemFile = File.createTempFile("cafe-standin-ca", ".pem");
                pemFile.deleteOnExit();
                Files.write(pemFile.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
            } catch (java.security.cert.CertificateEncodingException e) {
                throw new IOException(e);
            }
        }
        return pemFile;
    }
}
