/*
 * Static helpers that load poster images into views through the Universal Image Loader. A url is
 * resolved first, and the "medusa_default:" form goes through the style's formatLabel. An empty
 * result shows a LogoBackgroundDrawable placeholder. Otherwise display options are chosen from the
 * radius array and the image decodes as RGB_565.
 */
package com.lib.baseView.rowview.visual;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lib.baseView.rowview.drawable.LogoBackgroundDrawable;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.common.R;
import com.lib.service.Logger;
import com.lib.tc.image.DisplayOptions;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;

public class PosterLoader {

    private static final String LOG_TAG = "posterimg";

    public static void displayPoster(ItemStyle style, NetFocusImageView posterImage, String posterUrl, String tag, int[] rountRadius) {
        displayPoster(style, posterImage, posterUrl, tag, rountRadius, null);
    }

    /**
     * {Integer.MAX_VALUE} selects the options with the maximum radius on every corner.
     */
    public static void displayPoster(ItemStyle style, NetFocusImageView posterImage, String posterUrl, String tag, ImageLoadingListener listener) {
        displayPoster(style, posterImage, posterUrl, tag, new int[]{Integer.MAX_VALUE}, listener);
    }

    public static void displayPoster(ItemStyle style, NetFocusImageView posterImage, String posterUrl, String tag, int[] rountRadius, ImageLoadingListener listener) {
        // The tag is set before the url is checked, so the placeholder path sets it too.
        posterImage.setTag(R.id.img_cache_tag, tag);

        String url = resolveUrl(style, posterUrl);

        LayoutSizeImageAware imageViewAware = new LayoutSizeImageAware(posterImage);

        if (TextUtils.isEmpty(url)) {
            posterImage.setImageDrawable(createPlaceholder(rountRadius));
            Logger.getInstance().debug(LOG_TAG, "load url is empty");
        } else {
            DisplayImageOptions displayImageOptions = null;
            // A first element of Integer.MAX_VALUE wins whatever the length; a four-element array
            // such as {8, 8, 0, 0} gives per-corner rounding. A null array, or one of any other
            // length, falls back to the default options.
            if (rountRadius != null) {
                if (rountRadius[0] == Integer.MAX_VALUE) {/// 四个角均为最大圆角值
                    displayImageOptions = DisplayOptions.getInstance().buildRoundedOptions(0, 0, 0, Integer.MAX_VALUE);
                } else if (rountRadius.length == 4) {
                    CornerAdapterBitmapDisplayer displayer = new CornerAdapterBitmapDisplayer(rountRadius[0], rountRadius[1], rountRadius[2], rountRadius[3]);
                    displayImageOptions = DisplayOptions.getInstance().buildDisplayerOptions(0, 0, 0, displayer);
                }
            }

            if (displayImageOptions == null) {
                displayImageOptions = DisplayOptions.getInstance().getDefaultOptions();
            }

            // RGB_565 stores 2 bytes per pixel with no alpha channel, half of ARGB_8888.
            displayImageOptions.getDecodingOptions().inPreferredConfig = Bitmap.Config.RGB_565;

            ImageLoader.getInstance().displayImage(url, imageViewAware, displayImageOptions, listener);
        }
    }

    /** Loads the url with the given radius and loading, failure and empty-url drawables. */
    public static void displayPoster(String url, LayoutSizeImageAware imageAware, int radius, Drawable loading, Drawable fail, Drawable emptyUri) {
        ImageLoader.getInstance().displayImage(url, imageAware, DisplayOptions.getInstance().buildOptions(loading, fail, emptyUri, radius), null);
    }

    public static Drawable createPlaceholder(int[] rountRadius) {
        return new LogoBackgroundDrawable(rountRadius);
    }

    /**
     * Empty input gives null. A "medusa_default:" url is stripped of its prefix and the rest is
     * passed to formatLabel, giving null when there is no style. Any other url is returned
     * unchanged.
     */
    private static String resolveUrl(ItemStyle style, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("medusa_default:")) {
            String text = url.substring("medusa_default:".length());
            url = resolveStyleText(style, text);
        }
        return url;
    }

    private static String resolveStyleText(ItemStyle style, String text) {
        return style != null ? style.formatLabel(text) : null;
    }
}
