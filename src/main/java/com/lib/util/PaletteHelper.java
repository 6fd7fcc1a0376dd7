/*
 * Turns an image, fetched by URL through Universal Image Loader or given as a Bitmap, into a
 * two-color GradientDrawable delivered through PaletteCallback. loadFromUrl downloads the image
 * and hands the decoded bitmap to loadFromBitmap, which starts PaletteTask: ColorArt analysis runs
 * on a background thread, and the brightness adjustment and gradient building run in
 * onPostExecute. Each load call overwrites the single callback field, and results read that field
 * when they arrive, so a later call takes over the receiver of an earlier one still running. An
 * empty URL, a null bitmap or a failed download goes through notifyFailure, which reports and then
 * clears the callback.
 */
package com.lib.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.lib.service.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PaletteHelper {

    private static final String logTag = "PattleHelper";
    /**
     * Receiver for the current load; it is null after a failure has been reported, so any further
     * notice from that run reaches nobody.
     */
    private PaletteCallback callback;

    public interface PaletteCallback {

        void onSuccess(Drawable bgDrawable);

        void onFailure();
    }

    public void loadFromUrl(String url, PaletteCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(url)) {
            notifyFailure();
            return;
        }
        // The result arrives in onLoadingComplete; a start or a cancellation produces no callback
        // at all.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                notifyFailure();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Passes the field rather than the method argument, so whichever callback was set
                // most recently receives the result.
                loadFromBitmap(bitmap, PaletteHelper.this.callback);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public void loadFromBitmap(Bitmap srcBitmap, PaletteCallback callback) {
        this.callback = callback;
        if (srcBitmap == null) {
            notifyFailure();
            return;
        }
        // Analysis runs off the main thread, and AsyncTask delivers onPostExecute, and with it the
        // callback, on the main thread.
        new PaletteTask().execute(new Bitmap[]{srcBitmap});

    }


    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
        // Cleared after reporting, so the same callback is not notified again unless a new load
        // call sets it.
        callback = null;
    }

    /**
     * Raw AsyncTask: the result travels as Object and is cast back to ColorArt in onPostExecute.
     */
    private class PaletteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadFromBitmap passes a Bitmap[] straight into the varargs
            // execute, so params is that array itself.
            return extractColors((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyGradient((org.syvobex.colorart.library.ColorArt) o);
        }

        protected org.syvobex.colorart.library.ColorArt extractColors(Bitmap... params) {
            // Only the first bitmap in the array is analysed.
            return new org.syvobex.colorart.library.ColorArt(params[0]);
        }

        protected void applyGradient(org.syvobex.colorart.library.ColorArt colors) {
            float[] primaryHSV = new float[3];
            Color.colorToHSV(colors.getPrimaryColor(), primaryHSV);
            Logger.getInstance().debug(logTag,String.format("primaryColor %f : %f : %f",primaryHSV[0],primaryHSV[1],primaryHSV[2]));
            // Only the value channel is changed; hue and saturation keep what ColorArt found.
            primaryHSV[2] = adjustBrightness(primaryHSV[2]);

            float[] backgroundHSV = new float[3];
            Color.colorToHSV(colors.getBackgroundColor(), backgroundHSV);
            Logger.getInstance().debug(logTag,String.format("backgroundColor %f : %f : %f",backgroundHSV[0],backgroundHSV[1],backgroundHSV[2]));
            backgroundHSV[2] = adjustBrightness(backgroundHSV[2]);

            // The brighter adjusted color starts the gradient and the darker one ends it; if both
            // values are equal, both ends use the background color. The order is decided after
            // adjustment, so it can flip: 0.81 becomes 0.486 while 0.7 becomes 0.49.
            int from = Color.HSVToColor(primaryHSV[2] > backgroundHSV[2] ? primaryHSV : backgroundHSV);
            int to = Color.HSVToColor(primaryHSV[2] < backgroundHSV[2] ? primaryHSV : backgroundHSV);

            GradientDrawable gradientDrawable = DefaultValues.createGradientDrawable(from,to);
            if (callback != null) {
                callback.onSuccess(gradientDrawable);
            }
        }

        // Darkens bright values and lightens dark ones
        private float adjustBrightness(float b) {
            // Worked values: 0.9 becomes 0.54, 0.6 becomes 0.42, 0.2 becomes 0.24, and 0.3 or
            // exactly 0.5 stays unchanged. The low-end check below sees the value already scaled
            // by the first step.
            if (b > 0.8) {
                b = b * 0.6f;

            } else if (b > 0.5) {
                b = b * 0.7f;
            }
            if (b < 0.25) {
                b = b * 1.2f;
            } else if (b < 0.15) {
                b = b * 1.5f;
            }
            return b;
        }

        protected void pickAccentColor(org.syvobex.colorart.library.ColorArt colors) {
            super.onPostExecute(colors);

            int backgrounColr = colors.getBackgroundColor();
            float[] hsv = new float[3];
            Color.colorToHSV(backgrounColr, hsv);
            Logger.getInstance().debug(logTag, "=================\nbackgoundColor H :  " + hsv[0] + " : " + hsv[2]);
            hsv[1] = 0.4f;
            hsv[2] = 0.32f;
            HsvColor backgroundHsv = HsvColor.fromColor(Color.HSVToColor(hsv));
            List<Float> candidates = new ArrayList<>();
            collectHue(colors.getPrimaryColor(), candidates);
            collectHue(colors.getSecondaryColor(), candidates);
            collectHue(colors.getDetailColor(), candidates);
            HsvColor maxDistanceColor = null;
            double maxDistance = -1.0;
            for (Float i : candidates) {
                float candidateHue = i;
                HsvColor temp = HsvColor.fromColor(Color.HSVToColor(new float[]{candidateHue, 0.4f, 0.6f}));
                double temDistance = Math.abs(HsvColor.distance(temp, backgroundHsv));
                Logger.getInstance().debug(logTag, "temp H :  " + candidateHue + ", hsv distance : " + temDistance);
                if (temDistance > maxDistance) {
                    maxDistance = temDistance;
                    maxDistanceColor = temp;
                }
            }

            if (maxDistanceColor != null && -1.0 != maxDistance) {
                int from = Color.HSVToColor(new float[]{maxDistanceColor.hue, maxDistanceColor.saturation, maxDistanceColor.value});
                int to = Color.HSVToColor(hsv);
                GradientDrawable gradientDrawable = DefaultValues.createGradientDrawable(from,to);
                if (callback != null) {
                    callback.onSuccess(gradientDrawable);
                }
            } else {
                notifyFailure();
            }
        }

        private void collectHue(int candidate, List<Float> candidates) {
            if (isValidColor(candidate)) {
                float[] hsv = new float[3];
                Color.colorToHSV(candidate, hsv);
                // Keeps only the hue; the candidate's own saturation and value are dropped.
                candidates.add(hsv[0]);
            }
        }

        private boolean isValidColor(int candidateColor) {
            // Only exact pure white and pure black are rejected; near-white and near-black colors
            // still pass.
            return Color.WHITE != candidateColor && Color.BLACK != candidateColor;
        }
    }

    /**
     * Plain holder for Color.colorToHSV output: hue in degrees from 0 to 360, saturation and value
     * from 0 to 1.
     */
    private static class HsvColor {
        public float hue;
        public float saturation;
        public float value;
        private static final double RADIUS = 100;
        private static final double SCALE = 30;
        /**
         * The cone has a slant length of RADIUS and a 30-degree half-angle, so the top circle's
         * radius is SIN_30_RADIUS (50) and its height is COS_30_RADIUS (about 86.6).
         */
        private static final double COS_30_RADIUS = Math.cos(0.5235987755982988) * RADIUS;
        private static final double SIN_30_RADIUS = Math.sin(0.5235987755982988) * RADIUS;

        public static HsvColor fromColor(int color) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            HsvColor hsvColor = new HsvColor();
            hsvColor.hue = hsv[0];
            hsvColor.saturation = hsv[1];
            hsvColor.value = hsv[2];
            return hsvColor;
        }

        // Euclidean distance between two colors placed in an HSV cone
        public static double distance(HsvColor a, HsvColor b) {
            // Each color becomes a point whose distance from the axis is 50 times value times
            // saturation, at an angle equal to the hue converted from degrees to radians. Its
            // height is 86.6 times one minus value. Example: full-saturation, full-value hues 0
            // and 180 map to (50,0,0) and (-50,0,0), which are 100 apart. Black maps to the apex
            // at any hue.
            double ax = SIN_30_RADIUS * a.value * a.saturation * Math.cos((a.hue / 180) * Math.PI);
            double ay = SIN_30_RADIUS * a.value * a.saturation * Math.sin((a.hue / 180) * Math.PI);
            double az = COS_30_RADIUS * (1 - a.value);
            double bx = SIN_30_RADIUS * b.value * b.saturation * Math.cos((b.hue / 180) * Math.PI);
            double by = SIN_30_RADIUS * b.value * b.saturation * Math.sin((b.hue / 180) * Math.PI);
            double bz = COS_30_RADIUS * (1 - b.value);
            return Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by) + (az - bz) * (az - bz));
        }
    }
}
