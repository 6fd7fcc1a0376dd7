/*
 * Renders one poster tile: an image, a dimming cover, a focus zone, a title, and an icon and
 * duration inside titleLayout. bind or bindItem passes a PosterItem to updateContent for the image
 * and title and to updateBadge for the icon and duration. updateBadge records in hasContent
 * whether either is present, and applyFocusStyle reads it to decide whether titleLayout appears.
 * setFocus scales the image up or back over 100 ms, and losing focus restores the unfocused style
 * at once. contentType chooses the fallback poster.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.model.PosterItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.kids.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ShortVideoCategoryRecommendPosterView extends AbsoluteLayout implements Focusable {

    private ImageLoadView posterImage;
    private View coverView; // 非焦点状态的遮罩层
    private View focusedZone; // 焦点状态下的区域
    private ImageView iconView;
    private TextView durationView;
    private AbsoluteLayout titleLayout;
    private TextView titleView;

    /**
     * Picks the default poster resource; empty means no item is bound, which makes a null bind
     * skip reloading the image.
     */
    String contentType = "";
    /**
     * Last value passed to setFocus.
     */
    boolean focused = false;

    /**
     * True when the last item had an icon name or a nonzero duration; titleLayout is shown on
     * focus only when this holds.
     */
    private boolean hasContent = false;
    private int duration = 0;

    public ShortVideoCategoryRecommendPosterView(Context context) {
        super(context);

        initViews();
    }

    public ShortVideoCategoryRecommendPosterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_short_video_category_recommend_poster, this, true);

        posterImage = (ImageLoadView)rootView.findViewById(R.id.view_short_video_category_recommend_poster_img);
        coverView = rootView.findViewById(R.id.view_short_video_category_recommend_poster_cover_normal);
        focusedZone = rootView.findViewById(R.id.view_short_video_category_recommend_poster_focused_zone);
        iconView = (ImageView)rootView.findViewById(R.id.view_short_video_category_recommend_poster_icon);
        durationView = (TextView)rootView.findViewById(R.id.view_short_video_category_recommend_poster_duration);
        titleView = (TextView)rootView.findViewById(R.id.view_short_video_category_recommend_poster_title);

        titleLayout = (AbsoluteLayout)rootView.findViewById(R.id.view_short_video_category_titleLayout);

        coverView.setBackgroundResource(R.drawable.short_video_category_recommend_poster_cover_normal);

        // Run last so a new tile starts with the unfocused look.
        applyFocusStyle(false);
    }

    /**
     * Example: no icon and duration 0 hides titleLayout and returns; no icon and duration 95 marks
     * content present, hides the icon and shows the formatted 95. A negative duration also counts
     * as content but leaves the duration text hidden, since only values above 0 are shown.
     */
    private void updateBadge(String iconName, int duration) {
        this.duration = duration;
        if ((iconName == null || iconName.length() == 0) && duration == 0) {
            hasContent = false;
            titleLayout.setVisibility(View.INVISIBLE);

            return;
        } else {
            hasContent = true;
        }

        if (iconName != null && iconName.length() > 0) {
            int resource = SystemUtil.getIconResource(iconName);
            iconView.setBackgroundResource(resource);
            iconView.setVisibility(View.VISIBLE);
        }
        else {
            iconView.setVisibility(View.INVISIBLE);
        }

        if (duration > 0) {
            durationView.setText(SystemUtil.formatTime(2, duration));
            durationView.setVisibility(View.VISIBLE);
        }
        else {
            durationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cover drawable is reassigned on every unfocus because the focused branch replaces it
     * with a transparent color.
     */
    private void applyFocusStyle(boolean focus) {
        if (focus) {
            titleView.setTextColor(0xffefefef);
            focusedZone.setVisibility(View.VISIBLE);
            coverView.setBackgroundColor(0x00000000);
            if (hasContent)
                titleLayout.setVisibility(View.VISIBLE);
        }
        else {
            titleView.setTextColor(0x80efefef);
            coverView.setBackgroundResource(R.drawable.short_video_category_recommend_poster_cover_normal);
            focusedZone.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void bindItem(PosterItem item) {
        // A null item blanks the text and hides titleLayout. The default poster loads only if a
        // content type is still remembered, and clearing it afterwards makes repeated null binds
        // leave the image alone.
        if (item == null) {
            iconView.setVisibility(View.INVISIBLE);
            durationView.setText("");
            titleView.setText("");

            titleLayout.setVisibility(INVISIBLE);

            if (contentType.length() > 0) {
                posterImage.loadImage("", SystemUtil.getDefaultPosterResource(contentType));
            }

            contentType = "";

            return;
        }

        // Stored before updateContent because that method reads contentType to pick the default
        // poster.
        contentType = item.contentType;
        String title = item.title;
        // Items of type "mv" with a subtitle show both joined by a dash, e.g. "Song" and "Live"
        // become "Song-Live"; other types keep the plain title.
        if (item.contentType.equals("mv") && item.subTitle != null && item.subTitle.length() > 0) {
            title = new StringBuilder().append(item.title).append("-").append(item.subTitle).toString();
        }
        updateContent(item.videoPath, "", item.posterPath, item.duration, title);

        updateBadge(item.iconName, item.duration);

    }

    @Override
    public void bind(Object obj) {
        // The cast accepts a PosterItem or null; any other type throws ClassCastException.
        PosterItem item = (PosterItem)obj;
        bindItem(item);
    }

    /**
     * Attached only to the focus-gain animation; the shrink animation clears it.
     */
    private Animator.AnimatorListener focusAnimListener = new PosterAnimListener(this);

    public void updateContent(String videoPath, String picPath, String posterPath, int duration, String title) {
        int defaultSrc = SystemUtil.getDefaultPosterResource(contentType);
        // -1 means the content type has no fallback, so the path is set directly; otherwise
        // loadImage gets the fallback resource as well.
        if (defaultSrc != -1) {
            posterImage.loadImage(posterPath, defaultSrc);
        } else {
            posterImage.setSrc(posterPath);
        }

        title = SystemUtil.fitText(title, 24.0f, 222f, 2); // 限制最多两行
        titleView.setText(title);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fixed 240 by 220 base units scaled to the screen, ignoring the parent's specs.
        setMeasuredDimension(ScreenAdapter.scaleSize(240), ScreenAdapter.scaleSize(220));

    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public void setFocus(boolean focus) {
        // Gaining focus here only starts the scale-up with focusAnimListener attached. Losing
        // focus applies the unfocused style immediately instead of waiting for the shrink.
        this.focused = focus;
        if (focus) {
            ViewPropertyAnimator
                    .animate(posterImage)
                    .scaleX(1.081081f)
                    .scaleY(1.0724638f)
                    .setListener(focusAnimListener)
                    .setDuration(100)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }
        else {
            // setListener(null) detaches focusAnimListener, so the end of this shrink does not
            // reach it.
            ViewPropertyAnimator
                    .animate(posterImage)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setListener(null)
                    .setDuration(100)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

            applyFocusStyle(false);
        }


    }
}
