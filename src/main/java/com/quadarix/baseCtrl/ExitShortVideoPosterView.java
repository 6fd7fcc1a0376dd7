/*
 * Draws a fixed-size short-video poster tile for the exit page: an image, a title, a duration
 * label and two cover layers, one normal and one focused. bindData fills in the content.
 * applyFocus switches the covers, title colour and image bounds at once. setFocus gives the image
 * its final bounds and plays a 100 ms scale animation; that animation's listeners also swap the
 * covers when it starts, but only on API level 19 and above. All sizes and scale factors come from
 * ShortPosterSize, and the animations treat FOCUS_SCALE_X and FOCUS_SCALE_Y as the ratio between
 * the focused and normal image sizes.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadarix.helper.ShortPosterSize;
import com.quadarix.helper.SystemUtil;
import com.quadarix.kids.R;

/**
 * 短视频的样式
 */
public class ExitShortVideoPosterView extends LinearLayout {

    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private boolean focused;
    private ImageLoadView posterImage;
    TextView titleView;
    View coverNormal;
    View coverFocused;
    private ImageView stationIcon;
    private TextView durationText;


    public ExitShortVideoPosterView(Context context) {
        super(context);

        initViews();
    }

    public ExitShortVideoPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent, so its root's size attributes are not applied;
        // the explicit ShortPosterSize params passed to addView set the size.
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_exit_short_video_poster, null);

        posterImage = (ImageLoadView) rootView.findViewById(R.id.view_exit_short_video_poster_pic);
        titleView = (TextView) rootView.findViewById(R.id.view_exit_short_video_poster_title);
        coverNormal = rootView.findViewById(R.id.view_exit_short_video_poster_cover_normal);
        coverFocused = rootView.findViewById(R.id.view_exit_short_video_poster_cover_focused);
        stationIcon = (ImageView) rootView.findViewById(R.id.view_exit_short_video_poster_station);
        durationText = (TextView) rootView.findViewById(R.id.view_exit_short_video_poster_duration);
        // The duration label starts hidden. bindData later sets its text but does not change its
        // visibility.
        durationText.setVisibility(View.INVISIBLE);

        LayoutParams layout = new LayoutParams(
                ShortPosterSize.POSTER_WIDTH,
                ShortPosterSize.POSTER_HEIGHT);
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

    /**
     * When zoom-in starts on API 19 or above, the focused cover is shown. On lower levels setFocus
     * leaves the covers as they were.
     */
    private Animation.AnimationListener zoomInListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (Build.VERSION.SDK_INT >= 19) {
                coverNormal.setVisibility(View.INVISIBLE);
                coverFocused.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Mirror of zoomInListener: when zoom-out starts on API 19 or above, the normal cover is shown
     * again.
     */
    private Animation.AnimationListener zoomOutListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (Build.VERSION.SDK_INT >= 19) {
                coverNormal.setVisibility(View.VISIBLE);
                coverFocused.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * Each animation scales from the old size back to 1, around the centre of the bounds setFocus
     * has just applied. For example, if FOCUS_SCALE_X were 1.1, a focused image 220 px wide would
     * start zoom-in at 1/1.1 of that, 200 px, and grow to full width.
     */
    private void initAnimations() {
        // 获得焦点时，图片从未选中尺寸放大到选中尺寸
        Animation scaleAlphaAnimation = new ScaleAnimation(
                1f / ShortPosterSize.FOCUS_SCALE_X, 1f,
                1f / ShortPosterSize.FOCUS_SCALE_Y, 1f,
                ShortPosterSize.FOCUSED_PIC_WIDTH / 2,
                ShortPosterSize.FOCUSED_PIC_HEIGHT / 2);
        scaleAlphaAnimation.setDuration(100);
        zoomInAnimation = scaleAlphaAnimation;
        zoomInAnimation.setAnimationListener(zoomInListener);


        // 失去焦点时，图片从选中尺寸缩小到未选中尺寸
        Animation scaleAlpha2 = new ScaleAnimation(
                ShortPosterSize.FOCUS_SCALE_X, 1f,
                ShortPosterSize.FOCUS_SCALE_Y, 1f,
                ShortPosterSize.NORMAL_PIC_WIDTH / 2,
                ShortPosterSize.NORMAL_PIC_HEIGHT / 2);
        scaleAlpha2.setDuration(100);
        zoomOutAnimation = scaleAlpha2;
        zoomOutAnimation.setAnimationListener(zoomOutListener);
    }

    /**
     * The poster tag goes through SystemUtil.fitText and the result is used as the load callback.
     * The title goes through SystemUtil.wrapText before it is shown.
     */
    public void bindData(String posterUrl,
                         String posterTag, String title, String stationName, String duration) {
        posterImage.loadImageWithCallback(posterUrl, SystemUtil.fitText(posterTag));
        titleView.setText(SystemUtil.wrapText(title, 24f, 222f, 2));
        durationText.setText(duration);
    }

    /**
     * Changes the look at once, with no animation.
     */
    public void applyFocus(boolean focused) {
        titleView.setTextColor(getTitleColor(focused));
        if (focused) {
            coverNormal.setVisibility(View.INVISIBLE);
            coverFocused.setVisibility(View.VISIBLE);

            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ShortPosterSize.FOCUSED_PIC_WIDTH,
                    ShortPosterSize.FOCUSED_PIC_HEIGHT,
                    ShortPosterSize.FOCUSED_PIC_X,
                    ShortPosterSize.FOCUSED_PIC_Y));
        } else {
            coverNormal.setVisibility(View.VISIBLE);
            coverFocused.setVisibility(View.INVISIBLE);

            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ShortPosterSize.NORMAL_PIC_WIDTH,
                    ShortPosterSize.NORMAL_PIC_HEIGHT,
                    ShortPosterSize.NORMAL_PIC_X,
                    ShortPosterSize.NORMAL_PIC_Y));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes from ShortPosterSize no matter what the parent offered.
        setMeasuredDimension(ShortPosterSize.POSTER_WIDTH,
                ShortPosterSize.POSTER_HEIGHT);
    }


    /**
     * The target bounds are applied before the animation starts, so the animation only changes how
     * the image is drawn while it runs, not its layout. The covers are swapped only by the
     * animation listeners.
     */
    public void setFocus(boolean focus) {
        this.focused = focus;

        if (focused) {
            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ShortPosterSize.FOCUSED_PIC_WIDTH,
                    ShortPosterSize.FOCUSED_PIC_HEIGHT,
                    ShortPosterSize.FOCUSED_PIC_X,
                    ShortPosterSize.FOCUSED_PIC_Y));
            posterImage.startAnimation(zoomInAnimation);
        } else {
            posterImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ShortPosterSize.NORMAL_PIC_WIDTH,
                    ShortPosterSize.NORMAL_PIC_HEIGHT,
                    ShortPosterSize.NORMAL_PIC_X,
                    ShortPosterSize.NORMAL_PIC_Y));
            posterImage.startAnimation(zoomOutAnimation);
        }
    }
}
