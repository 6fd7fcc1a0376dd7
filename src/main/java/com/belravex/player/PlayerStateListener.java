/*
 * Receives, as the player's state, each event id that MoreTvPlayerImpl delivers.
 */
package com.belravex.player;

/**
 * Told of the state of the player module, as MoreTvPlayerStore holds it for the app.
 */
public interface PlayerStateListener {
    void onPlayerStateChanged(int state);
}
