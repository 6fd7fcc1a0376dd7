/*
 * sendEventMap sends its map through sendTypeOneEvents as a single request, while sendEventMapStub
 * ignores its map because its body is empty.
 */
package com.lib.analytics.impl;

import java.util.Map;

public class BiEventSender extends BiEventBase {

    public BiEventSender() {
    }

    public static void sendEventMap(Map<String, String> paramsWithOutEventKey) {
        //do typeOne send
        sendTypeOneEvents(paramsWithOutEventKey);
    }

    public static void sendEventMapStub(Map<String, String> paramsStub) {
        //do nothing
    }
}
