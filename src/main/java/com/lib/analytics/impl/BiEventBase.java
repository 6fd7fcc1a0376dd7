/*
 * Static helpers that turn maps or JSON text into requests sent through the BIAgent singleton,
 * passing each sent key/value pair to EventIdTracker first. sendTypeOneEvents uses retry count 1
 * plus the base-info tag, and sendImmediate uses retry count 6 with no tag. A shared static
 * builder lets callers add params across several calls with the append and update methods until
 * flushPending sends them as one request and clears the builder.
 */
package com.lib.analytics.impl;

import com.bi.client.BIAgent;
import com.bi.client.request.JsonRequest;
import com.lib.analytics.EventIdTracker;
import com.lib.analytics.api.BiSink;
import com.lib.bilog.BiLogHelper;

import java.util.Iterator;
import java.util.Map;

public class BiEventBase implements BiSink {
    /**
     * Null means no batch is open. appendPending and appendEventKey open one, and flushPending
     * sends it and sets this back to null; the field is shared by every subclass.
     */
    static JsonRequest.Builder pendingBatch;

    public BiEventBase() {
    }

    public static void sendTypeOneEvents(Map<String, String> params) {
        JsonRequest.Builder requestMaker = new JsonRequest.Builder();
        requestMaker.setRetryCount(1);
        String key;
        String value;
        // The update clause runs addParam after the body has read and recorded each pair, so every
        // key is recorded before it is added. An empty map still sends a request with no params.
        for (Iterator<String> keyIterator = params.keySet().iterator(); keyIterator.hasNext(); requestMaker.addParam(key, value)) {
            key = keyIterator.next();
            value = params.get(key);
            EventIdTracker.recordEventId(key, value);
        }
        requestMaker.setTag(BiLogHelper.getInstance().getBaseInfo());
        BiEventBase.send(requestMaker.build());
    }

    /** use {@link BIAgent#send(JsonRequest)} */
    public static void send(JsonRequest request) {
        BIAgent.getInstance().send(request);
    }

    public static void sendRawJson(String json) {
        // Takes the text between the first pair of quotes after "eventId"; with no such key,
        // no event id is recorded.
        String[] eventIdParts = json.split("\"eventId\"");
        // For {"eventId":"abc"} the first split gives "{" and ":\"abc\"}", and splitting the
        // second part on quotes yields ":", "abc", "}", so abc is passed as the key with an empty
        // value.
        if (eventIdParts.length > 1 && eventIdParts[1].split("\"").length > 1)
            EventIdTracker.recordEventId(eventIdParts[1].split("\"")[1], "");
        BIAgent.getInstance().postKeyValue(json, BiLogHelper.getInstance().getBaseInfo());
    }

    public static void flushPending() {
        if (pendingBatch != null) {
            // Building and sending happen before the reset, so the next append starts a fresh
            // batch; with no open batch nothing is sent.
            BIAgent.getInstance().send(pendingBatch.build());
            pendingBatch = null;
        }
    }

    public static void appendPending(String appendKey, String appendValue) {
        if (pendingBatch == null)
            pendingBatch = new JsonRequest.Builder();
        // Unlike appendEventKey, this path passes the pair to the tracker.
        EventIdTracker.recordEventId(appendKey, appendValue);
        pendingBatch.addParam(appendKey, appendValue);
    }

    public static void appendEventKey(String emptyKey) {
        if (pendingBatch == null)
            pendingBatch = new JsonRequest.Builder();
        pendingBatch.addParam(emptyKey, "{}");
    }

    public static void updatePending(String outer, String innerKey, String innerValue) {
        // Unlike the append methods, this does not open a batch, so with no batch open the call
        // has no effect.
        if (pendingBatch != null)
            pendingBatch.setNestedParam(outer, innerKey, innerValue);
    }

    public static void sendImmediate(Map<String, String> params) {
        JsonRequest.Builder requestMaker = new JsonRequest.Builder();
        // Six retries instead of one, and no setTag call, so the base info is not attached to this
        // request.
        requestMaker.setRetryCount(6);
        String key;
        String value;
        for (Iterator<String> keyIterator = params.keySet().iterator(); keyIterator.hasNext(); requestMaker.addParam(key, value)) {
            key = keyIterator.next();
            value = params.get(key);
            EventIdTracker.recordEventId(key, value);
        }
        BIAgent.getInstance().send(requestMaker.build());
    }
}
