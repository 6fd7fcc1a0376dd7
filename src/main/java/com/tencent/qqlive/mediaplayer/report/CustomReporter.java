/*
 * Takes events in the same five-value form as SubtitleEventListener.onPlayerEvent.
 */
package com.tencent.qqlive.mediaplayer.report;

/** A player report fed with the player's events, as the report factories hand them out. */
public interface CustomReporter {
    void onPlayerEvent(int eventId, int arg1, int arg2, String msg, Object obj);
}
