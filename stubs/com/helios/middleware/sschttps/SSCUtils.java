// Stand-in for the outside secure-channel HTTPS library's constants: the request methods.
package com.helios.middleware.sschttps;

public class SSCUtils {
    public enum METHOD {
        GET,
        POST
    }
}
