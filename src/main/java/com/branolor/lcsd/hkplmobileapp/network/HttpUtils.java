package com.branolor.lcsd.hkplmobileapp.network;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the Apache HttpClient every request thread uses: "http" on plain sockets, "https" through
 * SSLSocketHelper (TLSv1.2, system trust store). The connection manager is thread-safe, so one
 * client may serve several threads. No timeouts are set.
 */
public class HttpUtils {

    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // An empty key store: SSLSocketHelper checks servers against the system store.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            registry.register(new Scheme("https", new SSLSocketHelper(trustStore), 443));
        } catch (Exception e) {
            // Without TLS set up only http addresses can be reached.
            e.printStackTrace();
        }
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
