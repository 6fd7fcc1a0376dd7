/*
 * Renders one card in the horizontal highlights list: a rounded poster, a watermark, a title strip
 * and an optional duration label, all inflated from one layout. setData loads the poster, fills
 * both title views, shows the duration only when there is text for it, and then calls
 * updateTitleLayout. That call sizes the title strip and sets isTitleShort. The fade callbacks
 * read isTitleShort to decide whether durationView slides while the title's alpha follows the
 * animation frame.
 */
package com.app.basic.detail.module.wonderful;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

public class WonderfulProgramItemView extends FocusRelativeLayout {
    private NetFocusImageView posterView;
    private NetFocusImageView watermaskView;
    private FocusTextView titleView;
    private FocusTextView titleStubView;
    private FocusTextView durationView;
    /**
     * This flag is set by updateTitleLayout. It is true when the title needed the tall strip, and
     * only then do the fade handlers shift durationView.
     */
    private boolean isTitleShort = true;

    public WonderfulProgramItemView(Context context) {
        super(context);
        initViews();
    }

    public WonderfulProgramItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public WonderfulProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        ResManager.getInstance().inflate(R.layout.wonderful_program_item_view, this, true);
        posterView = (NetFocusImageView) findViewById(R.id.wonderful_program_item_poster_view);
        watermaskView = (NetFocusImageView) findViewById(R.id.wonderful_program_item_watermask_view);
        titleView = (FocusTextView) findViewById(R.id.wonderful_program_item_title_view);
        // This adds a scaled extra gap between title lines while keeping a line-height multiplier
        // of 1.
        titleView.setLineSpacing(ScaleUtil.scale(10), 1.0f);
        titleStubView = (FocusTextView) findViewById(R.id.wonderful_program_item_title_view_stub);
        durationView = (FocusTextView) findViewById(R.id.wonderful_program_item_duration_view);
        setFocusable(true);
        setClipChildren(true);
        DefaultValues.applyLayoutFocus(this);
        setDrawFocusAboveContent(true);
        // The title view and its stub get the same shape in different colours. The stub uses an
        // ARGB value, which makes it translucent white, while the title is opaque.
        titleView.setBackgroundDrawable(createRoundBackground("#f5f5f5"));
        titleStubView.setBackgroundDrawable(createRoundBackground("#1fffffff"));
        // The card is fixed at 369×267 scaled. WonderfulView's list height and its focus-offset
        // arithmetic use the same numbers.
        setLayoutParams(new AbsListView.LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(267)));
    }

    /**
     * Builds a fill-only rounded rectangle with square top corners and bottom corners of radius
     * STATUS_BAR_HEIGHT. The eight radii are x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private Drawable createRoundBackground(String color) {
        //绘制文本背景
        float[] outerRadius = new float[]{0, 0, 0, 0, DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(Color.parseColor(color));
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }


    public void setData(VodPlayInfoBuilder vodPlayInfoBuilder, int position) {
        Drawable defaultBack = VodTemplateHelper.createDefaultBackground();
        posterView.displayImageWithPlaceholdersAndDisplayer(vodPlayInfoBuilder.imgUrl, defaultBack, defaultBack, defaultBack, new CornerAdapterBitmapDisplayer(DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT, 0, 0));

        titleView.setText(vodPlayInfoBuilder.title);
        titleStubView.setText(vodPlayInfoBuilder.title);
        // The duration is hidden first, so a call with an empty pageId leaves it hidden even if an
        // earlier call showed it.
        durationView.setVisibility(GONE);
        if (!TextUtils.isEmpty(vodPlayInfoBuilder.pageId)) {
            durationView.setVisibility(VISIBLE);
            durationView.setText(vodPlayInfoBuilder.pageId);
        }
        updateTitleLayout(vodPlayInfoBuilder.title);
        DefaultValues.applyLogoMask(watermaskView);
    }

    @Override
    public void onDrawFadeInAnimation(int index, int count) {
        super.onDrawFadeInAnimation(index, count);
        // The fraction is the frame's progress. For example, index 3 of count 10 gives 0.3.
        applyFadeAnimation(true, index, count, index / (count * 1f));
    }

    @Override
    public void onDrawFadeOutAnimation(int index, int count) {
        super.onDrawFadeOutAnimation(index, count);
        applyFadeAnimation(false, index, count, index / (count * 1f));
    }

    /**
     * The title width is measured at text size 30 scaled and compared with 325 scaled. A narrow
     * title gets height 60 at top margin 207, and a wide one gets height 99 at top margin 168.
     * Both end at 267, the card's bottom edge, so the strip grows upward over the poster.
     */
    public void updateTitleLayout(String title) {
        if (DefaultValues.measureTextWidth(title, ScaleUtil.scale(30)) < ScaleUtil.scale(325)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.height = ScaleUtil.scale(60);
            params.setMargins(0, ScaleUtil.scale(207), 0, 0);
            titleView.setLayoutParams(params);
            isTitleShort = false;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.height = ScaleUtil.scale(99);
            params.setMargins(0, ScaleUtil.scale(168), 0, 0);
            titleView.setLayoutParams(params);
            isTitleShort = true;
        }
    }

    private void applyFadeAnimation(boolean fadeIn, int index, int max, float fraction) {
        if (fadeIn) {
            titleView.setAlpha(fraction);
            // The first fade-in frame moves durationView up by the full translateOffset (40
            // scaled), and later fade-in frames leave it there.
            if (index == 0 && isTitleShort) {
                durationView.setTranslationY(-translateOffset);
            }
        } else {
            // Fade-out raises alpha 1.2 times faster and eases the duration label back. At
            // fraction 0.5 the alpha is 0.6 and the shift is -40×0.5×0.4 = -8 scaled pixels.
            titleView.setAlpha(1.2f * fraction);
            if (isTitleShort) {
                durationView.setTranslationY(-translateOffset * fraction * 0.4f);
            }
        }
    }

    /**
     * This field initializer runs before the constructor body, so the value is already set when
     * initViews and the fade handlers run.
     */
    int translateOffset = ScaleUtil.scale(40);
}
