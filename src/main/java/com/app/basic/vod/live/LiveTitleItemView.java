/*
 * Builds a day header view in code rather than from a layout: one white text view, sized through
 * ScaleUtil and wrapped to its content, inside a focus layout. setTitle is the only way its text
 * changes, and every constructor runs the same setup.
 */
package com.app.basic.vod.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;

public class LiveTitleItemView extends FocusRelativeLayout {
    private FocusTextView titleView;

    public LiveTitleItemView(Context context) {
        super(context);
        setupViews(context);
    }

    public LiveTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    public LiveTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        titleView = new FocusTextView(context);
        // The size is given in raw pixels after scaling, so the header follows the screen scale
        // rather than the system font size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(48));
        titleView.setTextColor(Color.WHITE);
        // Removing font padding keeps the text box tight around the glyphs.
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, layoutParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
