/*
 * Two calls that switch an item's playing state on and off.
 */
package com.hm.playsdk.viewModule.list.carousel.view.item;

/**
 * A list item that shows whether its programme is the one playing.
 */
public interface PlayableItemView {
    void startPlaying();

    void stopPlaying();
}
