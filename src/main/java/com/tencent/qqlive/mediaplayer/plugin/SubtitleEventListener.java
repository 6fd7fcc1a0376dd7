/*
 * Implemented by subtitle code that needs each player event as it happens.
 */
package com.tencent.qqlive.mediaplayer.plugin;

/** Told of every player event: its id, two numbers, a message and an object. */
public interface SubtitleEventListener {
    void onPlayerEvent(int eventId, int arg1, int arg2, String msg, Object obj);
}
