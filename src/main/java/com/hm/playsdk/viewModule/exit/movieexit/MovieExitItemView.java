/*
 * One recommendation tile: a full-width poster 369 scaled units tall with a single-line scrolling
 * title beneath it. The tile itself does not take focus. setData hands the shared itemListener to
 * the poster, so click, focus-change and fade-drawing callbacks arrive through the poster. Focus
 * starts or stops the title scroll, both fade callbacks ramp the title's alpha from 0.6 to 1.0,
 * and a click passes the bound IPlayInfo to the click listener set by the adapter.
 */
package com.hm.playsdk.viewModule.exit.movieexit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.viewModule.baseview.ExitPosterView;
import com.hm.playsdk.viewModule.exit.ExitListeners;

/**
 * 退出面板推荐列表项
 */
public class MovieExitItemView extends FocusRelativeLayout {
    /**
     * The item from the last non-null setData call; clicks report this value.
     */
    private IPlayInfo playInfo;
    private ExitPosterView posterView;
    private ScrollingTextView titleView;
    private ExitListeners.ExitItemClickListener clickListener;
    /**
     * A single instance per tile, reused for every position the tile is rebound to.
     */
    private ExitListeners.ExitItemListener itemListener = new ExitListeners.ExitItemListener() {

        @Override
        public void onClick(View v) {
            // Without a click listener the click is dropped.
            if (clickListener != null) {
                clickListener.onItemClick(playInfo);
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                titleView.startScroll();
            } else {
                titleView.stopScroll();
            }
        }

        @Override
        public void onDrawFadeOutAnimation(int curFrame, int totalFrames) {
            // Alpha is 0.6 + 0.4 × curFrame/totalFrames, scaled to 255: frame 0 gives 153, the
            // halfway frame gives 204 and the last frame gives 255. The fade-in callback uses the
            // same ramp.
            int color = Color.argb((int) ((0.6f + (1.0f - 0.6f) * ((float) curFrame / (float) totalFrames)) * 255), 255, 255,
                    255);
            titleView.setTextColor(color);
            titleView.invalidate();
        }

        @Override
        public void onDrawFadeInAnimation(int curFrame, int totalFrames) {
            int color = Color.argb((int) ((0.6f + (1.0f - 0.6f) * ((float) curFrame / (float) totalFrames)) * 255), 255, 255,
                    255);
            titleView.setTextColor(color);
            titleView.invalidate();
        }

        @Override
        public void drawAfterFocus(Canvas canvas) {

        }

        @Override
        public boolean hasChildOverlappingRendering() {
            return false;
        }

        @Override
        public void drawBeforeFocus(Canvas canvas) {

        }
    };

    public MovieExitItemView(Context context) {
        super(context);
        setupViews(context);
    }

    public MovieExitItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public MovieExitItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Left unfocusable so that focus lands on the poster, which carries the listener.
        this.setFocusable(false);
        this.setClipChildren(false);

        // -------------------
        // 海报
        // ---------------------
        posterView = new ExitPosterView(context);

        RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(369));
        this.addView(posterView, posterParams);

        // -------------------
        // 标题
        // ---------------------
        titleView = new ScrollingTextView(context);
        titleView.setTextColor(ColorPalette.colorWhite60);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        titleView.setIncludeFontPadding(false);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A top margin of 392 places the title 23 scaled units below the 369-high poster.
        titleParams.topMargin = ScaleUtil.scale(392);
        titleParams.addRule(CENTER_HORIZONTAL);
        this.addView(titleView, titleParams);
    }

    /**
     * A null playInfo is ignored, so the tile keeps its previous data and listener binding.
     */
    public void setData(IPlayInfo playInfo, int position) {
        if (playInfo != null) {
            this.playInfo = playInfo;

            posterView.setContentListener(itemListener, position);
            titleView.setText(playInfo.getTitle());
            posterView.setData(playInfo);
        }
    }

    /**
     * 设置列表点击事件监听
     */
    public void setItemClickListener(ExitListeners.ExitItemClickListener clickListener) {
        // A null listener makes clicks do nothing.
        this.clickListener = clickListener;
    }
}
