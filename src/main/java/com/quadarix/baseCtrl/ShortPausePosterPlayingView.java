/*
 * Wraps one inflated layout as a fixed 157 by 48 child and reports the full screen size as its own
 * measured size.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quadarix.helper.ScreenSize;
import com.quadarix.kids.R;

public class ShortPausePosterPlayingView extends LinearLayout {
    public ShortPausePosterPlayingView(Context context) {
        super(context);
        inflateView();
    }

    public ShortPausePosterPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    private void inflateView(){
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_short_pause_poster_playing, null);
        // Raw pixels that do not pass through ScreenAdapter, so this child does not follow the
        // screen scale.
        LinearLayout.LayoutParams params = new LayoutParams(157, 48);

        this.addView(rootView, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces the size super measured, whatever the parent's specs, with ScreenSize.width and
        // ScreenSize.height.
        setMeasuredDimension(ScreenSize.width, ScreenSize.height);
    }
}
