package com.lib.analytics.api;

/** Marker interface for BI event handlers. */
public interface BiSink {
}
