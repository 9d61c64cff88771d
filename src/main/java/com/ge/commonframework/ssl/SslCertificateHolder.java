/*
 * Builds TLS trust from PEM text alone: the CA and each chain certificate go into an empty
 * in-memory key store, which seeds one trust manager factory. init must run before the getters,
 * which return null until then. Both getters come from that same factory, so a client given the
 * two checks servers against the same certificates.
 */
package com.ge.commonframework.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts exactly the given PEM CA and the PEM certificates of the chain: init() parses them into a
 * key store and builds the trust manager and socket factory from it.
 */
public class SslCertificateHolder {

    private final String caCertificate;
    private final String[] certificateChain;
    private X509TrustManager trustManager;
    private SSLSocketFactory socketFactory;

    public SslCertificateHolder(String caCertificate, String[] certificateChain) {
        this.caCertificate = caCertificate;
        // A null chain becomes an empty array, so init's loop runs zero times and only the CA is
        // trusted.
        this.certificateChain = certificateChain == null ? new String[0] : certificateChain;
    }

    public void init() throws KeyManagementException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store; setCertificateEntry would fail on a store
            // that was never loaded.
            keyStore.load(null, null);
            // A PEM that does not parse makes generateCertificate throw CertificateException out
            // of init.
            keyStore.setCertificateEntry("ca", factory.generateCertificate(
                    new ByteArrayInputStream(caCertificate.getBytes(StandardCharsets.US_ASCII))));
            for (int i = 0; i < certificateChain.length; i++) {
                // The aliases chain0, chain1 and so on keep entries apart, because a repeated
                // alias would overwrite the earlier certificate.
                keyStore.setCertificateEntry("chain" + i, factory.generateCertificate(
                        new ByteArrayInputStream(certificateChain[i].getBytes(StandardCharsets.US_ASCII))));
            }
            tmf.init(keyStore);
        } catch (KeyStoreException | IOException e) {
            throw new CertificateException(e);
        }
        trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented, and a null SecureRandom uses
        // the default source.
        context.init(null, tmf.getTrustManagers(), null);
        socketFactory = context.getSocketFactory();
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
