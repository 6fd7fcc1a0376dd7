/*
 * Shows and hides a full-screen loading overlay on an activity's content root. showLoading
 * inflates the loading layout and adds it over the content. hideLoading looks the overlay up by
 * the common_loading id and removes it. Each showLoading call adds a new overlay, and each
 * hideLoading call removes only the one view that findViewById returns.
 */
package com.lib.baseView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lib.common.R;
import com.plugin.res.ResManager;

public class LoadingUtil {
    public static void showLoading(Activity activity){
        View loadingView = ResManager.getInstance().inflate(R.layout.common_loading,null,false);
        ViewGroup rootLayout = (ViewGroup)activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the overlay cover the whole content area, on top
        // of views that were added earlier.
        rootLayout.addView(loadingView,layoutParams);

    }
    public static void hideLoading(Activity activity){
        View loadingView = activity.findViewById(R.id.common_loading);
        ViewGroup rootLayout = (ViewGroup)activity.findViewById(android.R.id.content);
        // Calling hide when no overlay is shown does nothing.
        if(loadingView != null){
            rootLayout.removeView(loadingView);
        }
    }
}
