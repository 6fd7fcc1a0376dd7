/*
 * Single-method callback; each message arrives whole in one onMsg call.
 */
package com.hm.push.msginout;

/**
 * Receives what the push channel hands on: an action of PushDefine, a code and two texts.
 */
public interface IMsgHandler {
    void onMsg(int action, int what, String data1, String data2);
}
