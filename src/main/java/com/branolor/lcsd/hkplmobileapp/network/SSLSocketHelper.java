/*
 * Supplies TLS 1.2 sockets to the Apache HTTP client through its SSLSocketFactory type. The
 * constructor finds the platform's default X509 trust manager and wraps it in a trust manager that
 * runs its own checks first. Those checks require a non-empty chain, one of four allowed
 * key-exchange names, and a leaf certificate within its validity dates. The wrapper then hands the
 * full chain check to the platform manager. The wrapper initialises a private SSLContext, and both
 * createSocket overrides draw their sockets from that context's factory.
 */
package com.branolor.lcsd.hkplmobileapp.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketHelper extends SSLSocketFactory {
    /**
     * Built once in the constructor; both socket overrides depend on it, so it is fully
     * initialised before any socket can be requested.
     */
    SSLContext sslContext;
    public SSLSocketHelper(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The caller's truststore reaches only the superclass; sockets handed out below are
        // checked against the system store loaded next.
        super(truststore);
        // force TLSv1.2
        sslContext = SSLContext.getInstance("TLSv1.2");

        // system trust manager used to validate the server certificate chain
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory load the platform's default trust store.
        tmf.init((KeyStore) null);
        X509TrustManager foundTrustManager = null;
        // Only the first X509TrustManager found is kept as the delegate.
        for (TrustManager trustManager : tmf.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                foundTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        // With no delegate the constructor fails here instead of producing a context.
        if (foundTrustManager == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        // A final copy lets the anonymous trust manager below capture it.
        final X509TrustManager systemTrustManager = foundTrustManager;

        TrustManager tm = null;
        tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
                /*
                * Client certificates are not checked.
                * So do nothing here!
                * */
            }
            public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
                /*
                * Description:
                * 1. Checking the array of X509Certificates from server
                * 2. If the server doesn't provide certification or the number of certification is 0
                *       throw an error
                * 3. Check the certification type, if the type is not what we expected
                *       throw an error
                * 4. Check the certification validity, if not passed, throw an error
                * 5. Validate the certificate chain against the system trust store
                * */
                String errorMsg = "";
                // Empty input raises an unchecked IllegalArgumentException rather than a
                // CertificateException, so a catch for CertificateException alone does not see it.
                if (x509Certificates == null || x509Certificates.length == 0) {
                    errorMsg = "Certificate is null or empty";
                    throw new IllegalArgumentException(errorMsg);
                }
                if (authType == null || authType.length() == 0) {
                    errorMsg = "Authtype is null or empty";
                    throw new IllegalArgumentException(errorMsg);
                }
                // Matching ignores case, so "ECDHE_RSA" and "rsa" pass, while any other name, such
                // as "DHE_RSA", is rejected before the chain is examined.
                boolean isRightCert = authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA")
                        || authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDSA");
                if (!isRightCert) {
                    errorMsg = "Certificate is not trust";
                    throw new CertificateException(errorMsg);
                }
                // Only the first entry, the server's own certificate, gets this date check; the
                // rest of the chain is left to the system manager.
                X509Certificate x509Certificate = x509Certificates[0];
                try {
                    x509Certificate.checkValidity();
                } catch (Exception e) {
                    // Any exception from checkValidity becomes a CertificateException with a
                    // generic message, and the original cause is not attached.
                    errorMsg = "Certificate not valid or trusted.";
                    throw new CertificateException(errorMsg);
                }
                // The earlier checks can only narrow acceptance: the system manager must still
                // accept the whole chain, and its exception propagates unchanged.
                systemTrustManager.checkServerTrusted(x509Certificates, authType);
            }
            // Reports the system store's issuers, matching the delegate that makes the final
            // decision.
            public X509Certificate[] getAcceptedIssuers() {
                return systemTrustManager.getAcceptedIssuers();
            }
        };
        // Null key managers and a null SecureRandom leave those choices to the provider defaults;
        // only the wrapping trust manager is installed.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the same context for the caller to connect later.
        return sslContext.getSocketFactory().createSocket();
    }
}
