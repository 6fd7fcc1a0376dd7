// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): why a load failed.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {
    public enum FailType { IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
