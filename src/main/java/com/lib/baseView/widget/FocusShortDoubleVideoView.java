/*
 * Shows a short-video card whose root view takes focus, with a title over a strip that has square
 * top corners and rounded bottom ones. initView inflates the layout, builds that background in
 * code and sets the shared focused frame on the root. onFocusChanged switches the title between
 * opaque white when focused and a partly transparent white otherwise.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class FocusShortDoubleVideoView extends FocusRelativeLayout {

    private NetFocusImageView poster;
    private FocusTextView titleText;
    private FocusTextView timeText;
    private NetFocusImageView cornerImage;

    private boolean focused = false;
    private NetFocusImageView vipImage;

    public FocusShortDoubleVideoView(Context context) {
        super(context);
        initView(context);
    }

    public FocusShortDoubleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusShortDoubleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        // The root takes focus, so the base class draws the focus frame around the whole card.
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.focus_short_double_video_view, this, true);

        poster = findViewById(R.id.focus_short_video_view_poster);
        vipImage = findViewById(R.id.focus_short_video_view_vip);
        titleText = findViewById(R.id.focus_short_video_view_title);
        timeText = findViewById(R.id.focus_short_video_view_time);
        cornerImage = findViewById(R.id.focus_short_video_view_corner_image);

        float radius = DefaultValues.CORNER_RADIUS;
        // Radii run in pairs for the top-left, top-right, bottom-right and bottom-left corners, so
        // the top corners stay square and the bottom ones use CORNER_RADIUS.
        float[] outerRadius = {0, 0, 0, 0,
                radius, radius, radius, radius};
        RectF inset = new RectF(0, 0, 0, 0);
        float[] innerRadius = {0, 0, 0, 0,
                radius, radius, radius, radius};

        RoundRectShape shape = new RoundRectShape(outerRadius, inset, innerRadius);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        // The background colour is parsed as ARGB, so the strip is a faint, mostly transparent
        // white.
        drawable.getPaint().setColor(Color.parseColor("#16ffffff"));
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        titleText.setBackgroundDrawable(drawable);

        // Differs from the long-video card's parameters in the sixth argument, which is 0 here
        // instead of -10.
        FocusParams short_video_focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1, 0, 0, 12, 200);
        FocusDrawable long_focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        short_video_focusParams.setFocusDrawable(long_focusDrawable);

        setFocusPadding(new Rect(30, 18, 30, 54));
        setFocusParams(short_video_focusParams);
    }

    @Override
    public boolean canInside() {
        // Returns false, like the other short-video card, while the long-video and star cards
        // return true.
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The base call runs first so its own focus handling is done before the title colour
        // changes.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.focused = gainFocus;
        if (gainFocus) {
            titleText.setTextColor(Color.parseColor("#ffffff"));
        }else {
            // #99ffffff is white with its alpha byte at 0x99, so an unfocused title is dimmer than
            // the opaque white used on focus.
            titleText.setTextColor(Color.parseColor("#99ffffff"));
        }
    }


}
