/*
 * Fixed-size info panel pinned to the bottom right of its parent. It holds a top bar with title,
 * subtitle, description and a playing icon, a bottom bar with the upcoming entry and a progress
 * line, and a hint line below. All child views are built once in init; after that, setData swaps
 * the TipInfo and refresh copies it into the views. onShow and onHide toggle visibility and, on
 * high-config players, start and stop the icon's frame animation. Sizes are ScaleUtil.scale units
 * inside a 720 by 324 box, with the bars stacked by top margins.
 */
package com.hm.playsdk.viewModule.tips.cycleInfoTip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;

public class CycleInfoTipView extends AbstractPlayRelativeLayout implements FocusCallback {
    private FocusRelativeLayout infoPanel;
    private FocusTextView upcomingTitle;
    private FocusTextView upcomingLabel;
    private FocusTextView titleText;
    private FocusTextView subtitleText;
    private FocusTextView descText;
    private FocusImageView iconView;
    private FocusTextView hintText;

    /**
     * Created only when highConfig is true and left null otherwise, which the null checks in
     * onShow and onHide allow for.
     */
    private AnimationDrawable frameAnimation;
    /**
     * The default is overwritten in init before any child view is built.
     */
    private boolean highConfig = true;

    private View progressBar;
    /**
     * Last data passed to setData; it is null both before any data arrives and after
     * setData(null).
     */
    private CycleInfoTipProvider.TipInfo tipData;

    public CycleInfoTipView(Context context) {
        super(context);
        init(context);
    }

    public CycleInfoTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CycleInfoTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Read once at construction; the animated icon and its start and stop in onShow and
        // onHide depend on this value staying fixed.
        highConfig = PlayUtil.isPlayerHighConfig();
        // highConfig must be read before initTopBar, which chooses between the animated and the
        // static icon. refresh runs last, and with no data yet it only hides the icon.
        initLayout(context);
        initTopBar(context);
        initBottomBar(context);
        initHint(context);
        refresh();

    }

    private void initLayout(Context context) {
        // The 720 by 324 box holds the 138-unit top bar at offset 0, the 66-unit bottom bar at
        // offset 138 and the hint at offset 224.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(720), ScaleUtil.scale(324));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
    }

    private void initTopBar(Context context) {
        infoPanel = new FocusRelativeLayout(context);
        addView(infoPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(138)));

        titleText = DrawableUtil.createTextView(context, ColorPalette.colorGray, "", ScaleUtil.scale(42));
        // The title takes the left 120 units. The subtitle and description start at left margin
        // 150, leaving a 30-unit gap, and at 450 wide they end at 600.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(120), RelativeLayout.LayoutParams.MATCH_PARENT);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setPadding(0, ScaleUtil.scale(16), 0, 0);
        infoPanel.addView(titleText, titleLayoutParams);
        titleText.setBackgroundColor(Color.parseColor("#e6f5f5f5"));


        subtitleText = DrawableUtil.createTextView(context, ColorPalette.colorWhite80, "", ScaleUtil.scale(36));
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(450), RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.topMargin = ScaleUtil.scale(22);
        subtitleLayoutParams.leftMargin = ScaleUtil.scale(150);
        infoPanel.addView(subtitleText, subtitleLayoutParams);

        descText = DrawableUtil.createTextView(context, ColorPalette.colorWhite60, "", ScaleUtil.scale(36));
        descText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(450), RelativeLayout.LayoutParams.WRAP_CONTENT);
        descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        descLayoutParams.bottomMargin = ScaleUtil.scale(17);
        descLayoutParams.leftMargin = ScaleUtil.scale(150);
        infoPanel.addView(descText, descLayoutParams);

        iconView = new FocusImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 36-unit icon sits 60 units from the right edge, spanning 624 to 660 across the 720
        // width and staying clear of text that ends at 600.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(36), ScaleUtil.scale(36));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.bottomMargin = ScaleUtil.scale(24);
        layoutParams.rightMargin = ScaleUtil.scale(60);
        infoPanel.addView(iconView, layoutParams);

        infoPanel.setBackgroundColor(Color.parseColor("#cc1f1f1f"));

        if (highConfig) {
            // Three frames of 150 ms each loop endlessly, one cycle every 450 ms. The animation is
            // the icon's background and runs only between onShow and onHide.
            frameAnimation = new AnimationDrawable();
            frameAnimation.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_one.png"), 150);
            frameAnimation.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_two.png"), 150);
            frameAnimation.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_three.png"), 150);
            frameAnimation.setOneShot(false);
            iconView.setBackgroundDrawable(frameAnimation);
        } else {
            // Lower-config players get a static image instead, so no animation is ever started or
            // stopped for them.
            DrawableUtil.setImageFromAssets(context, iconView, "live_info_icon_play.png");
        }

    }

    private void initBottomBar(Context context) {
        //当前进度，下一节目
        FocusRelativeLayout layout = new FocusRelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ScaleUtil.scale(720), ScaleUtil.scale(66));
        // Placed directly under the 138-unit top bar.
        rlp.topMargin = ScaleUtil.scale(138);
        addView(layout, rlp);
        layout.setBackgroundColor(Color.parseColor("#e60f0f0f"));

        upcomingTitle = DrawableUtil.createTextView(context, ColorPalette.colorWhite60, "", ScaleUtil.scale(30));
        upcomingTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(120), ScaleUtil.scale(60));
        layout.addView(upcomingTitle, timeParams);

        // refresh replaces this placeholder text with upcomingLabelText whenever the data has one.
        upcomingLabel = DrawableUtil.createTextView(context, ColorPalette.colorWhite60, "即将播放:", ScaleUtil.scale(30));
        upcomingLabel.setEllipsize(TextUtils.TruncateAt.END);
        upcomingLabel.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(420), ScaleUtil.scale(60));
        nextParams.leftMargin = ScaleUtil.scale(150);
        layout.addView(upcomingLabel, nextParams);

        progressBar = new View(getContext());
        RelativeLayout.LayoutParams vlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(6));
        // With the pivot at the left edge and at half of the 6-unit height, scaleX in refresh and
        // clearData shrinks the line toward the left. A progress of 0.25 fills the left quarter of
        // the row.
        progressBar.setPivotX(0);
        progressBar.setPivotY(ScaleUtil.scale(3));
        // Sits at offset 60 in the 66-unit bar, just under the 60-unit-high text row.
        vlayoutParams.topMargin = ScaleUtil.scale(60);
        progressBar.setBackgroundColor(Color.parseColor("#006aff"));
        layout.addView(progressBar, vlayoutParams);

    }

    private void initHint(Context context) {
        hintText = DrawableUtil.createTextView(context, ColorPalette.colorWhite90, "按『OK』键调出频道列表,『上』、『下』键切换频道", ScaleUtil.scale(28));
        hintText.setShadowLayer(ScaleUtil.scale(3), 0, ScaleUtil.scale(2), ColorPalette.colorBlack);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(720), ScaleUtil.scale(120));
        // Starts 20 units below the bottom bar, which ends at 138 + 66 = 204.
        buttonParams.topMargin = ScaleUtil.scale(224);
        addView(hintText, buttonParams);

    }

    @Override
    public void onShow() {
        setVisibility(View.VISIBLE);
        // The frame animation runs only while the panel is shown and is stopped again in onHide.
        if (highConfig) {
            if (frameAnimation != null) {
                frameAnimation.start();
            }
        }
    }

    @Override
    public void onHide() {
        if (highConfig) {
            if (frameAnimation != null) {
                frameAnimation.stop();
            }
        }
        setVisibility(View.GONE);
    }

    @Override
    public void onCreate() {
        // Only view animations are cleared; the frame animation is stopped in onHide, not here.
        clearAnimation();
    }

    @Override
    public View getDefaultFocueView() {
        // Returns null, so unlike the guide view this panel offers no view for default focus.
        return null;
    }

    /**
     * Null data empties the texts and the progress line through clearData, while other data is
     * stored and copied in by refresh. The view keeps the reference, so later changes to the same
     * TipInfo object appear only at the next setData.
     */
    public void setData(CycleInfoTipProvider.TipInfo data) {
        if (data == null) {
            tipData = null;
            clearData();
        } else {
            this.tipData = data;
            refresh();
        }
    }

    /**
     * With no data only the icon is hidden; the texts keep whatever they held.
     */
    private void refresh() {
        if (tipData == null) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(tipData.title);
            subtitleText.setText(tipData.subtitle);
            // The playing icon is shown only when there is a description. Title and subtitle are
            // set even when they are null.
            if (tipData.description != null) {
                descText.setText(tipData.description);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }

            // Both upcoming views depend on upcomingLabelText alone, and upcomingTitleText is
            // copied even if it is null.
            if (tipData.upcomingLabelText != null) {
                upcomingTitle.setVisibility(VISIBLE);
                upcomingLabel.setVisibility(VISIBLE);
                upcomingLabel.setText(tipData.upcomingLabelText);
                upcomingTitle.setText(tipData.upcomingTitleText);
            } else {
                upcomingTitle.setVisibility(View.INVISIBLE);
                upcomingLabel.setVisibility(View.INVISIBLE);
            }

            progressBar.setScaleX(tipData.progress);
        }

    }

    /**
     * Only the texts and the progress line are reset. The icon and upcoming views keep the
     * visibility the last refresh gave them.
     */
    private void clearData() {
        if (descText != null) {
            descText.setText("");
        }
        if (subtitleText != null) {
            subtitleText.setText("");
        }
        if (titleText != null) {
            titleText.setText("");
        }
        if (upcomingLabel != null) {
            upcomingLabel.setText("");
        }
        if (upcomingTitle != null) {
            upcomingTitle.setText("");
        }
        // A scale of 0 collapses the line to nothing at its left pivot.
        progressBar.setScaleX(0);

    }

}
