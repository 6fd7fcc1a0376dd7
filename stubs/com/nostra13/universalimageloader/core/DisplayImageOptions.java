// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): options of one display.
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public final class DisplayImageOptions {
    private final int imageResOnLoading;
    private final int imageResOnFail;
    private final int imageResForEmptyUri;
    private final Drawable imageOnLoading;
    private final Drawable imageOnFail;
    private final Drawable imageForEmptyUri;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final boolean considerExifParams;
    private final ImageScaleType imageScaleType;
    private final BitmapFactory.Options decodingOptions;
    private final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResOnFail = builder.imageResOnFail;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageOnLoading = builder.imageOnLoading;
        imageOnFail = builder.imageOnFail;
        imageForEmptyUri = builder.imageForEmptyUri;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        imageScaleType = builder.imageScaleType;
        decodingOptions = builder.decodingOptions;
        displayer = builder.displayer;
    }

    Drawable getImageOnLoading(Resources res) {
        return imageResOnLoading != 0 ? res.getDrawable(imageResOnLoading) : imageOnLoading;
    }

    Drawable getImageOnFail(Resources res) {
        return imageResOnFail != 0 ? res.getDrawable(imageResOnFail) : imageOnFail;
    }

    Drawable getImageForEmptyUri(Resources res) {
        return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : imageForEmptyUri;
    }

    boolean isCacheInMemory() {
        return cacheInMemory;
    }

    boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    boolean isConsiderExifParams() {
        return considerExifParams;
    }

    ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    /** The options handed to BitmapFactory; changes made to them apply to later loads. */
    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public static class Builder {
        private int imageResOnLoading;
        private int imageResOnFail;
        private int imageResForEmptyUri;
        private Drawable imageOnLoading;
        private Drawable imageOnFail;
        private Drawable imageForEmptyUri;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        private ImageScaleType imageScaleType = ImageScaleType.EXACTLY;
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

        public Builder() {
            decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            imageOnLoading = drawable;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder showImageOnFail(Drawable drawable) {
            imageOnFail = drawable;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(Drawable drawable) {
            imageForEmptyUri = drawable;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            this.cacheOnDisk = cacheOnDisc;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            decodingOptions.inPreferredConfig = bitmapConfig;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
