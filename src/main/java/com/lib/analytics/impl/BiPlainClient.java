/*
 * Adds nothing to BiEventBase except a public no-argument constructor.
 */
package com.lib.analytics.impl;

public class BiPlainClient extends BiEventBase {

    public BiPlainClient() {
    }
}
