/*
 * Supplies an SSLSocketFactory that forwards every socket creation and cipher-suite query to an
 * inner TLS factory built once in the constructor. The inner factory comes from an SSLContext
 * initialised with null key and trust managers, which makes it use the platform defaults, plus a
 * fresh SecureRandom. getDefault hands back a new instance on each call, so callers never share a
 * context.
 */
package com.ge.commonframework.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * This is a dummy SSL Socket Factory. It delegates to a TLS socket factory
 * that uses the platform's default trust managers.
 */
public class DummySSLSocketFactory extends SSLSocketFactory {
  /**
   * Set only when getInstance and init both succeed; if either throws, the empty catch leaves it
   * null and each delegating method below then throws NullPointerException.
   */
  private SSLSocketFactory factory;

  /**
   * Constructor of the class.
   */
  public DummySSLSocketFactory() {
    try {
      SSLContext sslcontext = SSLContext.getInstance("TLS");
      sslcontext.init(null, null, new SecureRandom());
      this.factory = sslcontext.getSocketFactory();
    }
    catch(NoSuchAlgorithmException | KeyManagementException e) {
    }
  }

  /**
   * Hides SSLSocketFactory.getDefault and builds a new instance, and thus a new TLS context, on
   * each call.
   */
  public static SocketFactory getDefault() {
    return new DummySSLSocketFactory();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
          throws IOException {
    // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
    // socket also closes s.
    return this.factory.createSocket(s, host, port, autoClose);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
          int localPort) throws IOException {
    return this.factory.createSocket(address, port, localAddress, localPort);
  }

  @Override
  public Socket createSocket(InetAddress address, int port) throws IOException {
    return this.factory.createSocket(address, port);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
          throws IOException {
    return this.factory.createSocket(host, port, localAddress, localPort);
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return this.factory.createSocket(host, port);
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return this.factory.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return this.factory.getSupportedCipherSuites();
  }
}
