/*
 * Shared UI helpers and defaults: scaled size constants, toasts shown on the top activity, text
 * measuring, rounded and gradient drawables, QR code bitmaps, and a builder that sets the focus
 * effect of the Focus widgets. Focus setup goes through FocusEffectBuilder, and applyImageFocus
 * and applyLayoutFocus use its default values. A QR bitmap is made in three steps: ZXing encodes
 * the text, trimMatrix crops the result, and the pixels are copied into an RGB_565 bitmap. The
 * static methods keep no mutable state between calls.
 */
package com.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;
import com.lib.view.widget.NetFocusImageView;

import java.util.Hashtable;

public class DefaultValues {
    /**
     * 默认margin值
     */
    public static final int DEFAULT_MARGIN = ScaleUtil.scale(20);

    /**
     * Corner radius of posters and cards.
     */
    public static final int CORNER_RADIUS = ScaleUtil.scale(8);

    /**
     * Fill of an image that has not loaded: the theme colour of the default background.
     */
    public static final int DEFAULT_COLOR = Color.parseColor("#4d44a6");

    /** Puts a recycled cell's image back to its first state: empty and hidden. */
    public static void reset(NetFocusImageView imageView) {
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
    }

    public static View findAncestorByClass(View view, Class clazz) {
        // The walk starts at the view itself and goes up through View parents. Matching is by
        // exact class name, so a subclass of clazz does not match. The walk returns null at the
        // first parent that is not a View.
        if (view == null) {
            return null;
        } else if (view.getClass().getName().equals(clazz.getName())) {
            return view;
        } else if (view.getParent() instanceof View) {
            return findAncestorByClass((View) view.getParent(), clazz);
        } else {
            return null;
        }
    }

    public static void showToast(@StringRes int messageId) {
        // The string is looked up through ResManager, so no Context is needed.
        String message = ResManager.getInstance().getString(messageId);
        showToast(message);
    }

    public static void showToast(String message) {
        showToast(null, message);
    }

    public static void showToast(Activity owner, final String message) {
        // An empty or null message shows nothing. Without an owner, the top activity from
        // PageManager is used, and if there is none the toast is dropped.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (owner == null) {
            owner = PageManager.getInstance().getTopActivity();
        }

        final Activity finalOwner = owner;
        if (finalOwner != null) {
            ToastWidget.makeText(finalOwner, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回文本显示line行数
     */
    public static int countLines(String value, int maxWidth, FocusTextView textView) {
        // Empty text or a null view counts as one line.
        int lines = 1;

        if (!TextUtils.isEmpty(value) && textView != null) {
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // The layout wraps at maxWidth with the view's paint, a line spacing multiplier of
            // 1.0, scaled extra spacing and font padding off. Only its line count is read.
            StaticLayout layout = new StaticLayout(value, textView.getPaint(),
                    maxWidth, alignment,
                    1.0f, ScaleUtil.scale(9), false);
            lines = layout.getLineCount();
        }

        return lines;
    }

    public static void applyImageFocus(FocusImageView focusImageView) {
        // FIT_XY stretches the image to fill the view before the default focus effect is applied.
        focusImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FocusEffectBuilder.create().applyTo(focusImageView);
    }

    public static void applyLayoutFocus(FocusRelativeLayout focusLayout) {
        FocusEffectBuilder.create().applyTo(focusLayout);
    }

    public static GradientDrawable createGradientDrawable(int orientationStart, int orientationEnd) {
        // The two arguments are used as colours, top first, in a vertical gradient.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{orientationStart, orientationEnd});
    }

    public static Drawable createRoundRectDrawable(int radius, int color) {
        // The eight values are the x and y radii of the four corners, all equal here.
        float[] outerRadius = new float[] {radius,radius,radius,radius,radius,radius,radius, radius};
        RectF inset = new RectF(0,0,0,0);
        float[] innerRadius = new float[]{radius,radius,radius,radius,radius,radius,radius,radius};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius,inset,innerRadius);

        ShapeDrawable mShapeDrawable = new ShapeDrawable(roundRectShape);
        mShapeDrawable.getPaint().setColor(color);
        mShapeDrawable.getPaint().setAntiAlias(true);
        mShapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        return mShapeDrawable;
    }

    public static void applyLogoMask(FocusImageView focusImageView) {
        if (focusImageView == null) {
            return;
        }

        // The mask is shown only on the special channel. Otherwise the view is hidden and its
        // drawable cleared, so a reused view keeps no old mask.
        if (DeviceInfo.isSpecialChannel()) {
            focusImageView.setVisibility(View.VISIBLE);
            focusImageView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.video_logo_mask));
        } else {
            focusImageView.setVisibility(View.GONE);
            focusImageView.setImageDrawable(null);
        }
    }

    public static int measureTextWidth(String text, float textSize) {
        int width = 0;

        if (text == null || text.trim().length() == 0) {
            return width;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);

        // Each character's width is measured with a fresh default Paint at the given size.
        float[] floatWidths = new float[text.length()];
        paint.getTextWidths(text, floatWidths);

        for (int i = 0; i < floatWidths.length; i++) {
            // Compound assignment to an int truncates after each addition. Three characters 10.6
            // px wide give 10, 20 and then 30, rather than 31.8.
            width += floatWidths[i];
        }

        return width;
    }

    public static Bitmap createQrCode(String text) throws WriterException {
        int size = 300;
        return createQrBitmap(text, size);
    }

    public static Bitmap createQrBitmap(String qrUrlText, int size) throws WriterException {
        int cSize = size;

        Hashtable<EncodeHintType,Integer> hints = new Hashtable<>();
        // Margin 1 asks ZXing for a one-module quiet zone. trimMatrix then crops to the set bits,
        // so the bitmap's side depends on the text and is usually smaller than size.
        hints.put(EncodeHintType.MARGIN, 1);
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(qrUrlText, BarcodeFormat.QR_CODE, cSize, cSize, hints);
        matrix = trimMatrix(matrix);

        int bWidth = matrix.getWidth();
        int bHeight = matrix.getHeight();
        int[] pixels = new int[bWidth * bHeight];

        for (int i = 0; i < bHeight; i++) {
            for (int j = 0; j < bWidth; j++) {
                // Set bits become opaque black and unset bits opaque white, stored row by row at
                // index i * bWidth + j.
                if (matrix.get(j, i)) {
                    pixels[i * bWidth + j] = 0xff000000;
                } else {
                    pixels[i * bWidth + j] = 0xffffffff;
                }
            }
        }

        // RGB_565 has no alpha channel, and these fully opaque pixels do not need one.
        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, bWidth, 0, 0, bWidth, bHeight);

        return bitmap;
    }

    private static BitMatrix trimMatrix(BitMatrix matrix) {
        // ZXing returns {left, top, width, height} of the set bits. The copy is one column and one
        // row larger than that, and the extra cells lie outside the set bits, so they stay white.
        int[] rect = matrix.getEnclosingRectangle();
        int resWidth = rect[2] + 1;
        int resHeight = rect[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rect[0], j + rect[1])) {
                    resMatrix.set(i, j);
                }
            }
        }

        return resMatrix;
    }

    /**
     * Builder for the focus scale, pivot, translation, shadow drawable, animation time and
     * padding. create() returns a new instance each time, so setters on one builder never change
     * the defaults seen by another.
     */
    public static class FocusEffectBuilder {
        private int focusDrawableRes = R.drawable.vod_tiles_focused_shadow;
        private int animDuration = 200;
        private float scaleX = 1.1f;
        private float scaleY = 1.1f;
        private float translationX = 0;
        private float translationY = 0;
        private float pivotX = 0;
        private float pivotY = 1.f;
        private int paddingLeft = 48;
        /**
         * Field initialisers run in order, so this copies paddingLeft's 48.
         */
        private int paddingRight = paddingLeft;
        private int paddingTop = 16;
        private int paddingBottom = 90;

        public static FocusEffectBuilder create() {
            return new FocusEffectBuilder();
        }

        public FocusEffectBuilder setFocusDrawable(@DrawableRes int focusDrawableRes) {
            this.focusDrawableRes = focusDrawableRes;
            return this;
        }

        public FocusEffectBuilder setTranslation(float translationX, float translationY) {
            this.translationX = translationX;
            this.translationY = translationY;
            return this;
        }

        public FocusEffectBuilder setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            return this;
        }

        public FocusEffectBuilder setPivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            return this;
        }

        public FocusEffectBuilder setPadding(int left, int top, int right, int bottom) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public FocusEffectBuilder setAnimDuration(int animDuration) {
            this.animDuration = animDuration;
            return this;
        }

        public void applyTo(Focusable focusable) {
            // The Focusable must also be a View, or this cast throws ClassCastException.
            applyToView((View) focusable);
        }

        private void applyToView(View contentView) {
            if (contentView == null) {
                return;
            }

            contentView.setFocusable(true);
            // The shadow drawable is looked up through ResManager again on every apply.
            FocusParams focusParams = new FocusParams(scaleX, scaleY, pivotX, pivotY,
                    translationX, translationY, 12,
                    animDuration);
            focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(focusDrawableRes)));

            // This Rect holds four padding amounts (left, top, right, bottom), not coordinates.
            Rect paddingRect = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // Only these four widget types receive the params and padding. Any other view is only
            // made focusable.
            if (contentView instanceof FocusRelativeLayout) {
                FocusRelativeLayout focusableView = (FocusRelativeLayout)contentView;
                focusableView.setFocusParams(focusParams);
                focusableView.setFocusPadding(paddingRect);
            } else if (contentView instanceof FocusFrameLayout) {
                FocusFrameLayout focusableView = (FocusFrameLayout)contentView;
                focusableView.setFocusParams(focusParams);
                focusableView.setFocusPadding(paddingRect);
            } else if (contentView instanceof FocusImageView) {
                FocusImageView focusableView = (FocusImageView)contentView;
                focusableView.setFocusParams(focusParams);
                focusableView.setFocusPadding(paddingRect);
            } else if (contentView instanceof FocusTextView) {
                FocusTextView focusableView = (FocusTextView)contentView;
                focusableView.setFocusParams(focusParams);
                focusableView.setFocusPadding(paddingRect);
            }
        }
    }

    public static Drawable createDefaultBackground() {
        // Two equal colour stops give a solid fill of the same colour as DEFAULT_COLOR.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        Color.parseColor("#4d44a6"),
                        Color.parseColor("#4d44a6"),
                }
        );
        return drawable;
    }
}
