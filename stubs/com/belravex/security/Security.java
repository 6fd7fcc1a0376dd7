// Stand-in for the closed native signing and encryption library of the player (com.belravex.security); it signs user requests with the device key (SHA256withRSA), and encrypts and decrypts nothing.
package com.belravex.security;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class Security {
    public static final int ALG_USER = 1;
    public static final int ALG_MOGUV_CDN = 2;

    private static Security instance;
    private Context context;
    private int mode;
    private String userId = "";
    private PrivateKey userKey;

    public static synchronized Security GetInstance() {
        if (instance == null) {
            instance = new Security();
        }
        return instance;
    }

    public void InitModule(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void SetUserID(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** Takes the device's RSA key pair (base64 PKCS#8 private, X.509 public) for ALG_USER; false if they don't parse. */
    public boolean initSignParam(String privateKey, String publicKey, int alg) {
        if (alg != ALG_USER) {
            return false;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey key = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            userKey = key;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The base64 SHA256withRSA signature of the text with the device key; null before initSignParam. */
    public String getSign(String text, int alg) {
        if (alg != ALG_USER || userKey == null || text == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(userKey);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            return null;
        }
    }

    /** No native signer: the url stays unsigned. */
    public String GetUrl(String url, int alg) {
        return url;
    }

    /** No native cipher: nothing is encrypted (callers keep the plain value). */
    public String getEncrypt(String text) {
        return "";
    }

    /** No native cipher: nothing is decrypted. */
    public String getDecrypt(String data, String key) {
        return "";
    }
}
