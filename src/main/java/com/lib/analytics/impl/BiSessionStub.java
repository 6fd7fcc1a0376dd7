/*
 * Offers start and stop entry points whose bodies are empty.
 */
package com.lib.analytics.impl;

public class BiSessionStub extends BiEventBase {

    public BiSessionStub() {
    }

    public static void start() {
    }

    public static void stop() {
    }
}
