/*
 * Holds image-loading settings that only its nested Builder writes. It exposes them through the
 * ImageSetting getters plus four extra getters. The three placeholder ids are always 0 and
 * isCircular is always false. Rounding depends on two fields together.
 */
package com.lib.tc.image;

/**
 * The image settings of the app config (cache sizes and flags, corner rounding), built once at
 * start and handed to DisplayOptions.
 */
public class ImageLoaderConfig implements ImageSetting {
    /**
     * Every field keeps its Java default, false or 0, until a Builder setter writes it.
     */
    private boolean cacheInMemory;
    private boolean cacheOnDisc;
    private int memoryCacheSize;
    private int discCacheSize;
    private int roundPixels;
    private boolean enabledRound;
    private boolean useBackground;
    private int loadingStyle;
    private int fadeMode;
    private int diskCacheMode;

    @Override
    public int getLoadingResId() {
        // A constant 0, which ImageSetting treats as no placeholder. getFailResId and
        // getEmptyUriResId below return the same.
        return 0;
    }

    @Override
    public int getFailResId() {
        return 0;
    }

    @Override
    public int getEmptyUriResId() {
        return 0;
    }

    @Override
    public int getRadius() {
        return roundPixels;
    }

    @Override
    public boolean isRounded() {
        // Rounding needs both the flag and a positive radius. enabledRound true with roundPixels 0
        // gives false. roundPixels 8 with the flag off also gives false, while getRadius still
        // reports 8.
        return enabledRound && roundPixels > 0;
    }

    @Override
    public boolean isCircular() {
        return false;
    }

    @Override
    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    @Override
    public boolean isCacheOnDisc() {
        return cacheOnDisc;
    }

    @Override
    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    @Override
    public int getDiscCacheSize() {
        return discCacheSize;
    }

    public boolean isUseBackground() {
        return useBackground;
    }

    public int getLoadingStyle() {
        return loadingStyle;
    }

    public int getFadeMode() {
        return fadeMode;
    }

    public int getDiskCacheMode() {
        return diskCacheMode;
    }

    public static class Builder {
        /**
         * The builder owns one config from the start. build returns it without copying, so a
         * setter called after build changes the object already handed out.
         */
        private final ImageLoaderConfig config = new ImageLoaderConfig();

        public Builder setCacheInMemory(boolean value) {
            config.cacheInMemory = value;
            return this;
        }

        public Builder setCacheOnDisc(boolean value) {
            config.cacheOnDisc = value;
            return this;
        }

        public Builder setMemoryCacheSize(int value) {
            config.memoryCacheSize = value;
            return this;
        }

        public Builder setDiscCacheSize(int value) {
            config.discCacheSize = value;
            return this;
        }

        public Builder setRoundPixels(int value) {
            config.roundPixels = value;
            return this;
        }

        public Builder setEnabledRound(boolean value) {
            config.enabledRound = value;
            return this;
        }

        public Builder setUseBackground(boolean value) {
            config.useBackground = value;
            return this;
        }

        public Builder setLoadingStyle(int value) {
            config.loadingStyle = value;
            return this;
        }

        public Builder setFadeMode(int value) {
            config.fadeMode = value;
            return this;
        }

        public Builder setDiskCacheMode(int value) {
            config.diskCacheMode = value;
            return this;
        }

        public ImageLoaderConfig build() {
            return config;
        }
    }
}
