/*
 * Wraps JSON text in Base64 of its UTF-8 bytes. encode emits a single line with no wrapping, while
 * decode also accepts line breaks.
 */
package com.tencent.oma.push.guid;

import android.util.Base64;

import java.nio.charset.Charset;

/** The body of a guid request and answer: JSON text, Base64 on the wire. */
class TransportCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static String encode(String json) {
        return Base64.encodeToString(json.getBytes(UTF8), Base64.NO_WRAP);
    }

    static String decode(String body) {
        // Invalid Base64 throws IllegalArgumentException to the caller.
        return new String(Base64.decode(body, Base64.DEFAULT), UTF8);
    }
}
