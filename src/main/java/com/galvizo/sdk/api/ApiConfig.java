package com.galvizo.sdk.api;

/**
 * Settings of the SDK's HTTP requests.
 */
public class ApiConfig {
    /** Connect and read timeout, in milliseconds. */
    public static final int REQUEST_TIMEOUT = 10000;
}
