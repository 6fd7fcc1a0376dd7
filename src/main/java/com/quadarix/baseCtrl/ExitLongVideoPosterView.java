/*
 * Draws a fixed 220×339 poster tile for a long video on the exit page: a poster image, a scrolling
 * title and two cover layers, one for the normal state and one for the focused state. applyFocus
 * switches the whole look at once: covers, title colour, title height and image bounds. setFocus
 * changes only the image, giving it its new bounds and then playing a 100 ms scale animation so
 * the change looks gradual. Both methods use the same two image rectangles, and initViews calls
 * applyFocus(false) so a new tile starts in the normal look.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.quadarix.kids.R;

public class ExitLongVideoPosterView extends LinearLayout {

    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private boolean focused;
    private ImageLoadView posterImage;
    ScrollingTextView titleView;
    View coverNormal;
    View coverFocused;
    private ExitPagePosterScoreView scoreView;


    public ExitLongVideoPosterView(Context context) {
        super(context);

        initViews();
    }

    public ExitLongVideoPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent, so its root's size attributes are not applied;
        // the explicit 220×339 LayoutParams passed to addView supply the size instead.
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_exit_long_video_poster, null);

        posterImage = (ImageLoadView) rootView.findViewById(R.id.view_exit_long_video_poster_pic);
        titleView = (ScrollingTextView) rootView.findViewById(R.id.view_exit_long_video_poster_title);
        coverNormal = rootView.findViewById(R.id.view_exit_long_video_poster_cover_normal);
        coverFocused = rootView.findViewById(R.id.view_exit_long_video_poster_cover_focused);
        scoreView = (ExitPagePosterScoreView) rootView.findViewById(R.id.view_exit_long_video_poster_score);

        // Must run after the lookups above, because applyFocus reads and changes titleView, the
        // covers and posterImage, and casts the title's layout params.
        applyFocus(false);

        LayoutParams layout = new LayoutParams(220, 339);
        addView(rootView, layout);

        initAnimations();
    }

    final int getTitleColor(boolean focus) {
        if (focus) {
            return getContext().getResources().
                    getColor(R.color.exit_page_poster_title_focused);
        } else {
            return getContext().getResources().
                    getColor(R.color.exit_page_poster_title_normal);
        }
    }

    private Animation.AnimationListener zoomInListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    private Animation.AnimationListener zoomOutListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Both animations start from the ratio of the old image size to the new one and end at 1,
     * because setFocus has already given the image its new bounds. Zoom-in starts at 154/164 ≈
     * 0.939 by 232/248 ≈ 0.935 and pivots at (82,124), the centre of the 164×248 focused image.
     * Zoom-out starts at 164/154 ≈ 1.065 by 248/232 ≈ 1.069 and pivots at (77,116), the centre of
     * the 154×232 normal image.
     */
    private void initAnimations() {
        // 获得焦点时，图片从未选中尺寸放大到选中尺寸
        Animation scaleAlphaAnimation = new ScaleAnimation(
                0.9390244f, 1f,
                0.9354838f, 1f,
                82f, 124f);
        scaleAlphaAnimation.setDuration(100);
        zoomInAnimation = scaleAlphaAnimation;
        zoomInAnimation.setAnimationListener(zoomInListener);

        // 失去焦点时，图片从选中尺寸缩小到未选中尺寸
        Animation scaleAlpha2 = new ScaleAnimation(
                1.0649351f, 1f,
                1.0689656f, 1f,
                77f, 116f);
        scaleAlpha2.setDuration(100);
        zoomOutAnimation = scaleAlpha2;
        zoomOutAnimation.setAnimationListener(zoomOutListener);
    }


    public void applyFocus(boolean focused) {
        titleView.setTextColor(getTitleColor(focused));
        titleView.setFocus(focused);

        // scoreParams holds the title's own layout params. The cast needs the title's parent to be
        // an AbsoluteLayout, and the title moves down from y=282 to y=291 when focused.
        AbsoluteLayout.LayoutParams scoreParams = (AbsoluteLayout.LayoutParams) titleView.getLayoutParams();
        if (focused) {
            scoreParams.y = 291;
            coverNormal.setVisibility(View.INVISIBLE);
            coverFocused.setVisibility(View.VISIBLE);

            // The focused rectangle 164×248 at (28,30) and the normal one 154×232 at (33,38) share
            // the centre (110,154): 28+82 = 33+77 = 110 and 30+124 = 38+116 = 154. The image
            // therefore grows evenly around the middle of the 220-wide tile.
            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(164, 248, 28, 30));
        } else {
            scoreParams.y = 282;
            coverNormal.setVisibility(View.VISIBLE);
            coverFocused.setVisibility(View.INVISIBLE);

            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(154, 232, 33, 38));
        }
        // The changed params are set back on the title so that its new y position is laid out.
        titleView.setLayoutParams(scoreParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent asked for with the fixed tile size; super still runs first
        // so the children get measured.
        setMeasuredDimension(220, 339);
    }

    /**
     * The image is given its final bounds before the animation starts, and the animation's
     * starting scale makes it still look like the old size. The covers, title colour and title
     * position are not touched here; applyFocus changes those.
     */
    public void setFocus(boolean focused) {
        this.focused = focused;

        if (focused) {
            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(164, 248, 28, 30));
            // 启动图片动画
            posterImage.startAnimation(zoomInAnimation);
        } else {
            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(154, 232, 33, 38));
            // 启动图片动画
            posterImage.startAnimation(zoomOutAnimation);
        }
    }

}
