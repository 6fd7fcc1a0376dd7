/*
 * In rich style, lays three overlays over the poster: a mark image in the top-left corner, a tag
 * badge, and a description strip along the bottom. initBadgeText builds them once, from
 * addContentView or, when the converter became rich only later, from setData. setData then shows
 * or hides each overlay based on the card's mark code, tag icon and update info, and turns the
 * codes into image URLs through AppShareManager config values. The badge switches between two
 * prepared layouts, depending on whether the poster is circular. Without rich style, nothing is
 * added and setData does only what the superclass does.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.share.AppShareManager;
import com.lib.util.TextFitUtil;
import com.lib.view.widget.NetFocusImageView;

/**
 * Poster with rich-style extras: a mark image in the corner, a tag badge, and a bottom description
 * strip.
 */
public class TagPosterView extends PosterView {
    protected FocusRelativeLayout descLayout;

    /**
     * setData uses a null value here to tell that the overlays have not been built yet.
     */
    private NetFocusImageView cornerImage;
    private NetFocusImageView badgeView;
    private LayoutParams badgeParams;
    private LayoutParams circleBadgeParams;
    private FocusTextView descText;

    public TagPosterView(Context context) {
        super(context);
    }

    public TagPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addContentView(CardItem cardItem) {
        super.addContentView(cardItem);
        if (getConverter().isRichStyle())
            initBadgeText();
    }

    private void initBadgeText() {
        // The radius decides the badge's top margin in clipToScreen.
        int round;
        // If the round array is missing or empty, the index throws, and the corner radius falls
        // back to 8.
        try {
            int[] roundArray = getRoundArray();
            round = roundArray[0];
        } catch (Exception e) {
            round = ScaleUtil.scale(8);
        }
        setupCorner(round);
        clipToScreen(round);
        addDescLayout();
    }

    private void clipToScreen(int round) {
        // Margins are fixed when the badge is first created, so a later change in the round array
        // doesn't move it.
        if (badgeView == null) {
            badgeView = new NetFocusImageView(getContext());
            badgeView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The rectangular badge is 84 by 30 scaled pixels and is anchored top-right.
            badgeParams = new LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            // Posters with corners rounder than 10 move the badge down further, so it stays clear
            // of the curve.
            if (round > ScaleUtil.scale(10)) {
                badgeParams.topMargin = ScaleUtil.scale(15);
                badgeParams.rightMargin = ScaleUtil.scale(9);
            } else {
                badgeParams.topMargin = ScaleUtil.scale(9);
                badgeParams.rightMargin = ScaleUtil.scale(9);
            }
            addView(badgeView, badgeParams);
        }
        // The circle layout is prepared but only applied in setData, which swaps it in for
        // circular posters so the badge sits bottom-centered.
        if (circleBadgeParams == null) {
            // The circular layout is narrower, 60 by 30, and is anchored bottom-center 12 scaled
            // pixels above the edge.
            circleBadgeParams = new LayoutParams(ScaleUtil.scale(60), ScaleUtil.scale(30));
            circleBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            circleBadgeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            circleBadgeParams.bottomMargin = ScaleUtil.scale(12);
        }
    }


    /**
     * 添加小红标布局
     */
    private void setupCorner(int round) {
        // No layout rules are added, so RelativeLayout places the mark at the top-left corner of
        // the card.
        if (cornerImage == null) {
            cornerImage = new NetFocusImageView(getContext());
            cornerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams params = new LayoutParams(ScaleUtil.scale(59), ScaleUtil.scale(33));
            addView(cornerImage, params);
        }
    }

    protected void addDescLayout() {
        if (descLayout == null) {
            descLayout = new FocusRelativeLayout(getContext());
            // The container's height of 37 matches the text view inside it, so the rounded
            // background fills the whole strip.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(37));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            addView(descLayout, params);

            descText = new FocusTextView(getContext());
            LayoutParams userParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(37));
            descText.setGravity(Gravity.CENTER_VERTICAL);
            descText.setPadding(ScaleUtil.scale(15), 0, 0, 0);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(24));
            descText.setTextColor(Color.parseColor("#999999"));
            descLayout.addView(descText, userParams);
            // The radius is read once, from whatever data is bound when the strip is created.
            // Later binds keep that first radius.
            int radius = getConverter().getCornerRadius(getData());

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#90000000"));
            // Only the bottom two corners are rounded, so the strip fits the poster's lower edge.
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            descText.setBackgroundDrawable(gradientDrawable);
            // The strip starts hidden, and setData shows it only for items with update info.
            descText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        super.setData(cardViewItem);
        if (getConverter().isRichStyle()) {
            // This covers a rich-style converter that was set after addContentView ran without it.
            // Every view used below must come from this setup.
            if (cornerImage == null) {
                initBadgeText();
            }
            // An item without a mark code hides the corner image but leaves its previous bitmap in
            // place.
            if (cardViewItem.hasMarkCode()) {
                cornerImage.setVisibility(View.VISIBLE);
                String url = AppShareManager.getInstance().getConfigValue(cardViewItem.getCard().markCode);
                cornerImage.displayImageOrClear(url);
            } else {
                cornerImage.setVisibility(INVISIBLE);
            }

            if (cardViewItem.hasTagIcon()) {
                if (isCircle()) {
                    // The layout is reapplied on every bind, because the same view can show
                    // circular and rectangular items one after another.
                    badgeView.setLayoutParams(circleBadgeParams);
                } else {
                    badgeView.setLayoutParams(badgeParams);
                }

                badgeView.setVisibility(View.VISIBLE);
                String url;
                if (isCircle()) {
                    // Circular posters fall back to the default_circular config when the tag code
                    // has no value.
                    url = AppShareManager.getInstance().getConfigValueOr(cardViewItem.getCard().tagIconCode, "default_circular");
                } else {
                    // Rectangular posters get no fallback config key, unlike the circular branch.
                    url = AppShareManager.getInstance().getConfigValue(cardViewItem.getCard().tagIconCode);
                }
                badgeView.displayImageOrClear(url);
            } else {
                badgeView.setVisibility(INVISIBLE);
            }

            // The text is fitted to the current text size before it is set, so the strip stays on
            // one line of the measured width.
            if (cardViewItem.hasUpdateInfo()) {
                descText.setVisibility(View.VISIBLE);
                String programInfo = cardViewItem.getCard().programInfo;
                descText.setText(TextFitUtil.fitText(programInfo, -1, descText.getTextSize()));
            } else {
                descText.setVisibility(View.INVISIBLE);
            }

        }
    }
}
