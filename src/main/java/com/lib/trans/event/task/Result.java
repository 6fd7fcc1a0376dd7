package com.lib.trans.event.task;

/**
 * Holds either a value or an error; success is decided only by error being null.
 */
public class Result<T> {

    /**
     * A success holding a null value still counts as a success.
     */
    public static <T> Result<T> success(T result) {
        return new Result<T>(result);
    }

    /**
     * A failure created with a null throwable is treated as a success by isSuccess.
     */
    public static <T> Result<T> failure(Throwable e) {
        return new Result<T>(e);
    }


    public final T value;
    public final Throwable error;

    /**
     * Private constructor. Use the {@link #success(Object)} and {@link #failure(Throwable)} methods
     * to create results.
     */
    private Result(T value) {
        this.value = value;
        this.error = null;
    }

    private Result(Throwable exception) {
        this.value = null;
        this.error = exception;
    }

    /**
     * Returns true if this result is successful.
     */
    public boolean isSuccess() {
        return error == null;
    }


    public interface ErrorCallback {

        void onError(Throwable e);
    }

    public interface ValueCallback<T> {

        void onValue(T value);
    }
}
