/*
 * Makes a string request that turns every response byte into one char and ignores any charset the
 * response headers name.
 */
package com.tencent.httpproxy.request;

import com.tencent.qqlive.mediaplayer.http.NetworkResponse;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.toolbox.StringRequest;

import java.nio.charset.Charset;

/** A request whose answer is handed on byte for byte (one char a byte), for answers that are not UTF-8 text. */
public class PlainRequest extends StringRequest {
    public PlainRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected String parseNetworkResponse(NetworkResponse response) {
        // ISO-8859-1 maps the byte values 0 to 255 onto the chars with the same codes, so encoding
        // the string back with that charset returns the exact bytes; byte 0xC3, for example,
        // becomes the char with code 195.
        return new String(response.data, Charset.forName("ISO-8859-1"));
    }
}
