// Stand-in for the outside secure-channel HTTPS client: a plain HttpsURLConnection that trusts the given CA certificate and presents the given PKCS#12 client key.
package com.helios.middleware.sschttps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSCHttpsURLConnection {
    private SSCUtils.METHOD method = SSCUtils.METHOD.GET;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public void setRequestMethod(SSCUtils.METHOD method) {
        this.method = method;
    }

    public void setRequestProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Sends the request and reads the whole body as UTF-8. The CA certificate becomes the only
     * trusted root and the PKCS#12 key store, opened with appKey as its password, the client key;
     * a null stream leaves the platform default for that side.
     */
    public SSCHttpsResponse request(InputStream caCert, InputStream pkcs, String url, String appKey) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers(pkcs, appKey), trustManagers(caCert), null);
        conn.setSSLSocketFactory(context.getSocketFactory());
        conn.setRequestMethod(method.name());
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        try {
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new SSCHttpsResponse(code, in == null ? "" : readAll(in));
        } finally {
            conn.disconnect();
        }
    }

    private static TrustManager[] trustManagers(InputStream caCert) throws Exception {
        if (caCert == null) {
            return null;
        }
        Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(caCert);
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setCertificateEntry("ca", ca);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return factory.getTrustManagers();
    }

    private static KeyManager[] keyManagers(InputStream pkcs, String appKey) throws Exception {
        if (pkcs == null) {
            return null;
        }
        char[] password = appKey == null ? new char[0] : appKey.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(pkcs, password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        return factory.getKeyManagers();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
