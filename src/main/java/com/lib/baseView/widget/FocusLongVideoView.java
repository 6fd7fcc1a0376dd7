/*
 * Builds a long-video poster card whose focus handling lives on an inner focusLayout, because the
 * root itself is not focusable. initView inflates the layout and sets up focusLayout's focus
 * frame, focus callback, key listener and fade listener. The root's click and focus-change
 * listeners are stored and called from focusLayout's own callbacks. The fade listener moves the
 * title's white text between 0.6 and full alpha. setIsStar picks between a star overlay and a
 * shadow, and setKeyInterceptEnabled turns on special handling of D-pad up and right.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.score.ScoreTextView;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class FocusLongVideoView extends FocusRelativeLayout {

    /**
     * Read by the wrapper installed on focusLayout at click time, so the latest listener given to
     * setOnClickListener is the one called.
     */
    private OnClickListener clickListener;
    /**
     * Called from focusLayout's focus callback with focusLayout as the view, because the root
     * never gets focus itself.
     */
    private OnFocusChangeListener focusChangeListener;

    public FocusDrawRelativeLayout focusLayout;
    public NetFocusImageView poster;
    public ScoreTextView scoreText;
    public ScrollingTextView titleText;
    public FocusTextView titleStatus;
    public NetFocusImageView cornerImage;
    public NetFocusImageView vipImage;
    public FocusImageView kidsStarView;

    /**
     * Read on every focus gain to decide whether the star overlay appears; changed only through
     * setIsStar.
     */
    private boolean isStar;

    /**
     * Bounds of the title alpha in updateTextAlpha: factor 0 gives 0.6 × 255 = 153 and factor 1
     * gives 255.
     */
    private float minAlpha = 0.6f;
    private float maxAlpha = 1f;

    /**
     * Off by default; when true, focusLayout's key listener handles D-pad up and right itself.
     */
    private boolean keyInterceptEnabled;

    public FocusLongVideoView(Context context) {
        super(context);
        initView(context);
    }

    public FocusLongVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusLongVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        // The root stays unfocusable so that focus and the focus frame land on focusLayout, which
        // is made focusable below.
        setFocusable(false);
        LayoutInflater.from(context).inflate(R.layout.focus_long_video_view, this, true);
        focusLayout = findViewById(R.id.focus_long_video_view);
        poster = findViewById(R.id.focus_long_video_view_poster);
        scoreText = findViewById(R.id.focus_long_video_view_score_text);
        titleText = findViewById(R.id.focus_long_video_view_title);
        titleStatus = findViewById(R.id.focus_long_video_view_title_status);
        cornerImage = findViewById(R.id.focus_long_video_view_corner_image);
        vipImage = findViewById(R.id.focus_long_video_view_vip);
        kidsStarView = findViewById(R.id.focus_long_video_view_kids_star_bg);

        Drawable bg = ResManager.getInstance().getDrawable(R.drawable.long_video_mark_bg);
        titleStatus.setBackgroundDrawable(bg);

        focusLayout.setFocusable(true);
        focusLayout.setOnFocusChangedListener(new FocusDrawRelativeLayout.FocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
                // On gain the title starts scrolling and the star shows only in star mode; on loss
                // both stop or hide whatever the mode.
                if (hasFocus) {
                    titleText.startScroll();
                    if (isStar) {
                        kidsStarView.setVisibility(View.VISIBLE);
                    }
                } else {
                    titleText.stopScroll();
                    kidsStarView.setVisibility(View.INVISIBLE);
                }

                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(focusLayout, hasFocus);
                }
            }
        });

        focusLayout.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With interception off, every key returns false and goes on to normal handling.
                if (keyInterceptEnabled) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Only on ACTION_DOWN, so the navigator runs once per press; returning
                            // false still lets the event reach normal handling.
                            FocusNavigator.getInstance().handleUpKey();
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Consumes both the down and up events of D-pad right, so the key goes no
                        // further than this card.
                        return true;
                    }
                }
                return false;
            }
        });

        // The focus frame is drawn around focusLayout, using the shared focused drawable and a
        // padding in unscaled pixels.
        FocusParams long_focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1, 0, -10, 12, 200);
        FocusDrawable long_focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        long_focusParams.setFocusDrawable(long_focusDrawable);
        focusLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        focusLayout.setFocusParams(long_focusParams);
        // focusDrawListener is already set here, because field initializers run after super()
        // returns and before initView in the constructor body.
        focusLayout.setOnDrawFocusListener(focusDrawListener);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Keeps the listener on the root and also installs a wrapper on focusLayout; the wrapper does
     * nothing while clickListener is null and passes focusLayout as the clicked view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        this.clickListener = l;
        focusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        this.focusChangeListener = l;
    }

    /**
     * Star mode drops the shadow drawable and loads the star image. Otherwise the shared shadow is
     * used. Both cases keep the same scaled shadow padding.
     */
    public void setIsStar(boolean isStar) {
        this.isStar = isStar;
        if (isStar) {
            focusLayout.setShadow(null, new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(12), ScaleUtil.scale(20)));

            kidsStarView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_anim_star_focus_bg));

            // Kept hidden until the next focus gain; if focusLayout already has focus, the star
            // appears only after focus leaves and comes back.
            kidsStarView.setVisibility(View.INVISIBLE);
        } else {
            focusLayout.setShadow(ResManager.getInstance().getDrawable(R.drawable.common_normal_shadow), new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(12), ScaleUtil.scale(20)));
        }
    }

    /*****************************************用于焦点动画处理逻辑*************************************************/
    private FocusDrawRelativeLayout.DrawFocusListener focusDrawListener = new FocusDrawRelativeLayout.DrawFocusListener() {

        @Override
        public void onFadeIn(float factor) {
            updateTextAlpha(factor);
        }

        @Override
        public void onFadeOut(float factor) {
            updateTextAlpha(factor);
        }
    };

    private void updateTextAlpha(float factor) {
        // Interpolates linearly between minAlpha and maxAlpha; for example, factor 0.5 gives (0.6
        // + 0.4 × 0.5) × 255 = 204.
        int alpha = (int) ((minAlpha + (maxAlpha - minAlpha) * factor) * 255);
        titleText.setTextColor(Color.argb(alpha, 255, 255, 255));
    }
    /********************************END*********************************/

    public void setKeyInterceptEnabled(boolean enabled) {
        // Read on each key event, so it can be changed at any time.
        keyInterceptEnabled = enabled;
    }
}
