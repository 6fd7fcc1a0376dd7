// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): the loader's settings.
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {
    final Context context;
    final int memoryCacheSize;
    final int diskCacheSize;
    final DisplayImageOptions defaultDisplayImageOptions;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        memoryCacheSize = builder.memoryCacheSize;
        diskCacheSize = builder.diskCacheSize;
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
    }

    public static class Builder {
        private final Context context;
        /** Bytes; 0 takes an eighth of the heap. */
        private int memoryCacheSize;
        /** Bytes; 0 means no limit. */
        private int diskCacheSize;
        private DisplayImageOptions defaultDisplayImageOptions;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** The memory cache keeps one decoded size per URI, which is the only way this loader caches. */
        public Builder denyCacheImageMultipleSizesInMemory() {
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder discCacheSize(int discCacheSize) {
            this.diskCacheSize = discCacheSize;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            this.defaultDisplayImageOptions = options;
            return this;
        }

        public ImageLoaderConfiguration build() {
            if (memoryCacheSize <= 0) {
                memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            }
            if (defaultDisplayImageOptions == null) {
                defaultDisplayImageOptions = new DisplayImageOptions.Builder().build();
            }
            return new ImageLoaderConfiguration(this);
        }
    }
}
