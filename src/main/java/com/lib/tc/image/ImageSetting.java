/*
 * A read-only settings contract for image display: placeholders, corner shape, and memory and disc
 * cache options.
 */
package com.lib.tc.image;

/**
 * The image settings DisplayOptions builds its loader and display options from.
 */
public interface ImageSetting {
    /** Placeholder resources; 0 means none. */
    int getLoadingResId();

    int getFailResId();

    int getEmptyUriResId();

    int getRadius();

    boolean isRounded();

    boolean isCircular();

    boolean isCacheInMemory();

    boolean isCacheOnDisc();

    int getMemoryCacheSize();

    int getDiscCacheSize();
}
