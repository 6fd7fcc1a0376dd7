/*
 * Builds a fixed-size poster tile from four absolutely positioned children: a loaded poster image,
 * a cover overlay, a title and a play icon, with every size and offset read from DimenConfig.
 * setData loads the image and stores the title. setState switches the tile between a plain look
 * and a highlighted look, which has a wider two-line white title and a visible play icon. The tile
 * starts in the plain look.
 */
package com.quadarix.subject;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.baseCtrl.common.CommonImageView;
import com.quadarix.helper.DeviceInfoHelper;
import com.quadarix.helper.DimenConfig;
import com.quadarix.kids.R;

public class ShortSubjectPosterView extends AbsoluteLayout {
    private ImageLoadView posterView;
    private ImageView playIcon;
    private TextView titleView;
    /**
     * The raw title is kept so setState can reapply or reclip it each time the look changes.
     */
    private String title;

    public ShortSubjectPosterView(Context context) {
        super(context);
        initViews();
    }

    public ShortSubjectPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShortSubjectPosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        posterView = new ImageLoadView(context);
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(posterView, new LayoutParams(DimenConfig.posterWidth, DimenConfig.posterHeight, DimenConfig.posterX, DimenConfig.posterY));

        // Added after the poster so it draws on top of it; no image is set on it here.
        CommonImageView posterCoverView = new CommonImageView(context);
        addView(posterCoverView, new LayoutParams(DimenConfig.coverWidth, DimenConfig.coverHeight, DimenConfig.coverX, DimenConfig.coverY));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenConfig.titleTextSize);
        addView(titleView, new LayoutParams(DimenConfig.titleWidth, DimenConfig.titleHeight, DimenConfig.titleX, DimenConfig.titleY));
        playIcon = new ImageView(context);
        playIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        playIcon.setImageResource(R.drawable.short_subject_play);
        addView(playIcon, new LayoutParams(DimenConfig.playIconWidth, DimenConfig.playIconHeight, DimenConfig.playIconX, DimenConfig.playIconY));
        // Applies the plain look while title is still null; TextView shows null text as empty.
        setState(false);

    }

    /**
     * Only the title text as given is shown, so a highlighted tile shows the unclipped title until
     * setState(true) runs again.
     */
    public void setData(String posterUrl, String title) {
        posterView.loadImage(posterUrl, DeviceInfoHelper.getDefaultImageOptions());
        this.title = title;
        titleView.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass still measures the children, then the view's own size is replaced with
        // the fixed DimenConfig size, whatever the parent's specs ask.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(DimenConfig.viewWidth, DimenConfig.viewHeight);
    }

    /**
     * true gives the highlighted look and false the plain one; both rebuild the title's layout
     * params, so the title width changes with the state.
     */
    public void setState(boolean state) {
        if (state) {
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setTextColor(Color.WHITE);
            // The layout width doubles, while clipText below is given the single width and two
            // lines, so the title shows whatever clipText returns for that width.
            titleView.setLayoutParams(new LayoutParams(DimenConfig.titleWidth * 2, DimenConfig.titleHeight, DimenConfig.titleX, DimenConfig.titleY));
            titleView.setText(DeviceInfoHelper.clipText(title, SubjectStyle.titleStyle, DimenConfig.titleWidth, 2));
            playIcon.setVisibility(VISIBLE);
        } else {
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            // ARGB value with alpha 0x7f, so the plain title is white at about half opacity.
            titleView.setTextColor(0x7fffffff);
            titleView.setLayoutParams(new LayoutParams(DimenConfig.titleWidth, DimenConfig.titleHeight, DimenConfig.titleX, DimenConfig.titleY));
            titleView.setText(title);
            playIcon.setVisibility(INVISIBLE);
        }
    }
}
