// Stand-in for the closed native signing and encryption library of the player (com.belravex.security); it signs, encrypts and decrypts nothing.
package com.belravex.security;

import android.content.Context;

public class Security {
    public static final int ALG_USER = 1;
    public static final int ALG_MOGUV_CDN = 2;

    private static Security instance;
    private Context context;
    private int mode;
    private String userId = "";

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

    /** No native signer: the keys are not taken. */
    public boolean initSignParam(String privateKey, String publicKey, int alg) {
        return false;
    }

    /** No native signer: there is no signature. */
    public String getSign(String text, int alg) {
        return null;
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
