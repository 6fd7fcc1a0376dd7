/*
 * Draws one card in a row of match entries and answers the focus and preview queries made on it.
 * initViews builds every child in code once, and setData and setPosition later only toggle
 * visibility and fill in text and logos. The card holds three layouts that setData keeps apart: a
 * team-versus-team row, a title with a subtitle, and a single centered label for position 3. The
 * stored position drives both that label case and the preview lengths, so setPosition has to run
 * before the preview getters give position-dependent answers.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.basic.rec.model.VsMatch;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.ViewIdGenerator;
import com.lib.common.R;
import com.lib.util.DateUtil;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.plugin.res.ResManager;

/**
 * @ClassName: VSListItemView
 * @PackageName: com.app.basic.rec.widget
 */

public class VSListItemView extends FocusRelativeLayout implements PositionHolder, PreviewProvider {
    /**
     * List index of this card, written by setPosition: 3 selects the label-only layout and 0 turns
     * on the stored preview lengths.
     */
    private int position;
    private FocusImageView badgeImage;
    private FocusTextView titleText;
    private FocusTextView subtitleText;
    private FocusTextView timeText;
    /**
     * Holds the VS label, both logos and both team names; it uses the same bottom slot as
     * subtitleText, and setData shows at most one of the two.
     */
    FocusRelativeLayout bottomContainer;
    private FocusFrameLayout leftLogoFrame;
    private NetFocusImageView leftLogoImage;
    private FocusTextView leftNameText;
    private FocusFrameLayout rightLogoFrame;
    private NetFocusImageView rightLogoImage;
    private FocusTextView rightNameText;
    /**
     * Full-width label with fixed text, shown only for position 3.
     */
    FocusTextView allMatchesText;

    /**
     * Every constructor ends in initViews, so the children exist however the view is created or
     * inflated.
     */
    public VSListItemView(Context context) {
        super(context);
        initViews(context);
    }

    public VSListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public VSListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Runs once per instance from a constructor; it assigns the child fields that every other
     * method dereferences, so none of them are null afterwards.
     */
    private void initViews(Context context) {
        setFocusable(true);
        // Lets direct children draw outside their own bounds instead of being clipped to them.
        setClipChildren(false);

        badgeImage = new FocusImageView(context);
        badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The badge is pinned to the top-right corner, inset 10 from the top and 12 from the
        // right; sizes here and below go through ScaleUtil.scale.
        LayoutParams badgeImageLayoutParams = new LayoutParams(ScaleUtil.scale(72), ScaleUtil.scale(30));
        badgeImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeImageLayoutParams.setMargins(0, ScaleUtil.scale(10), ScaleUtil.scale(12), 0);
        addView(badgeImage, badgeImageLayoutParams);

        titleText = new FocusTextView(context);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(22));
        // Color strings are ARGB, so 0x66 alpha makes this white about 40% opaque; the 0xcc used
        // for the larger texts is about 80%.
        titleText.setTextColor(Color.parseColor("#66ffffff"));
        LayoutParams titleTextLayoutParams = new LayoutParams(ScaleUtil.scale(156), LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.addRule(CENTER_HORIZONTAL);
        titleTextLayoutParams.setMargins(ScaleUtil.scale(18), ScaleUtil.scale(10), 0, 0);

        addView(titleText, titleTextLayoutParams);

        timeText = new FocusTextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(22));
        timeText.setTextColor(Color.parseColor("#66ffffff"));
        // No alignment rule is given, so the time sits at the top-left with the same top margin as
        // the title.
        LayoutParams timeTextLayoutParams = new LayoutParams(ScaleUtil.scale(150), LayoutParams.WRAP_CONTENT);
        timeTextLayoutParams.setMargins(ScaleUtil.scale(18), ScaleUtil.scale(10), 0, 0);
        addView(timeText, timeTextLayoutParams);

        bottomContainer = new FocusRelativeLayout(context);

        LayoutParams bottomContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom with 18 on each side and 4 below; subtitleText gets the same rule
        // and margins.
        bottomContainerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomContainerLayoutParams.setMargins(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), ScaleUtil.scale(4));
        addView(bottomContainer, bottomContainerLayoutParams);

        FocusTextView vsText = new FocusTextView(context);
        vsText.setText("VS");
        vsText.setGravity(Gravity.CENTER);
        vsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        vsText.setTextColor(Color.parseColor("#ccFFFFFF"));
        // IDs are generated before any sibling rule refers to them, because getId would otherwise
        // return View.NO_ID and the rule would have nothing to anchor to.
        vsText.setId(ViewIdGenerator.generateViewId());

        LayoutParams vsTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The VS label anchors the whole row: each logo sits directly beside it, and each name
        // sits beside its logo.
        vsTextLayoutParams.addRule(CENTER_IN_PARENT);
        bottomContainer.addView(vsText, vsTextLayoutParams);

        leftLogoFrame = new FocusFrameLayout(context);
        leftLogoFrame.setId(ViewIdGenerator.generateViewId());
        leftLogoImage = new NetFocusImageView(context);
        leftLogoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The logo image is 500 wide, which is more than the 65-wide frame around it, and gravity
        // centers it inside that frame.
        FrameLayout.LayoutParams leftLogoImageLayoutParams = new FrameLayout.LayoutParams(ScaleUtil.scale(500),
                ScaleUtil.scale(45));
        leftLogoImageLayoutParams.gravity = Gravity.CENTER;
        leftLogoFrame.addView(leftLogoImage, leftLogoImageLayoutParams);
        LayoutParams leftLogoFrameLayoutParams = new LayoutParams(ScaleUtil.scale(65), ScaleUtil.scale(45));
        leftLogoFrameLayoutParams.addRule(CENTER_VERTICAL);
        leftLogoFrameLayoutParams.addRule(LEFT_OF, vsText.getId());
        bottomContainer.addView(leftLogoFrame, leftLogoFrameLayoutParams);

        leftNameText = new FocusTextView(context);
        // Right gravity pushes the left team's name against its logo; the right team's name uses
        // left gravity for the mirror effect.
        leftNameText.setGravity(Gravity.RIGHT);
        leftNameText.setSingleLine();
        leftNameText.setEllipsize(TextUtils.TruncateAt.END);
        leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        leftNameText.setTextColor(Color.parseColor("#ccFFFFFF"));
        leftNameText.setId(ViewIdGenerator.generateViewId());

        LayoutParams leftNameTextLayoutParams = new LayoutParams(ScaleUtil.scale(174), LayoutParams.WRAP_CONTENT);
        leftNameTextLayoutParams.addRule(CENTER_VERTICAL);
        leftNameTextLayoutParams.addRule(LEFT_OF, leftLogoFrame.getId());
        bottomContainer.addView(leftNameText, leftNameTextLayoutParams);

        rightLogoFrame = new FocusFrameLayout(context);
        rightLogoFrame.setId(ViewIdGenerator.generateViewId());
        rightLogoImage = new NetFocusImageView(context);
        rightLogoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams rightLogoImageLayoutParams = new FrameLayout.LayoutParams(ScaleUtil.scale(500),
                ScaleUtil.scale(45));
        rightLogoImageLayoutParams.gravity = Gravity.CENTER;
        rightLogoFrame.addView(rightLogoImage, rightLogoImageLayoutParams);
        LayoutParams rightLogoFrameLayoutParams = new LayoutParams(ScaleUtil.scale(65), ScaleUtil.scale(45));
        rightLogoFrameLayoutParams.addRule(CENTER_VERTICAL);
        rightLogoFrameLayoutParams.addRule(RIGHT_OF, vsText.getId());
        bottomContainer.addView(rightLogoFrame, rightLogoFrameLayoutParams);

        rightNameText = new FocusTextView(context);
        rightNameText.setGravity(Gravity.LEFT);
        rightNameText.setSingleLine();
        rightNameText.setEllipsize(TextUtils.TruncateAt.END);
        rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        rightNameText.setTextColor(Color.parseColor("#ccFFFFFF"));
        rightNameText.setId(ViewIdGenerator.generateViewId());
        LayoutParams rightNameTextLayoutParams = new LayoutParams(ScaleUtil.scale(162), LayoutParams.WRAP_CONTENT);
        rightNameTextLayoutParams.addRule(CENTER_VERTICAL);
        rightNameTextLayoutParams.addRule(RIGHT_OF, rightLogoFrame.getId());
        bottomContainer.addView(rightNameText, rightNameTextLayoutParams);

        subtitleText = new FocusTextView(context);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setSingleLine();
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        subtitleText.setTextColor(Color.parseColor("#ccFFFFFF"));
        LayoutParams subtitleTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Same bottom rule and margins as bottomContainer, so the subtitle fills that slot when
        // the team row is hidden.
        subtitleTextLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        subtitleTextLayoutParams.setMargins(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), ScaleUtil.scale(4));
        addView(subtitleText, subtitleTextLayoutParams);

        allMatchesText = new FocusTextView(context);
        allMatchesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        allMatchesText.setTextColor(Color.parseColor("#ccFFFFFF"));
        allMatchesText.setGravity(Gravity.CENTER);
        allMatchesText.setText("全部赛程");
        // Fixed height of 72, centered both ways in the card.
        LayoutParams allMatchesTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(72));
        allMatchesTextLayoutParams.addRule(CENTER_IN_PARENT);
        addView(allMatchesText, allMatchesTextLayoutParams);


        FocusParams params = new FocusParams(1.05f, 1.05f, 0, 1.0f, 0, 0, 12, 200);
        // Only the focus drawable is set after construction, using the shared common_focus
        // resource.
        params.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_focus)));
        // These padding values are raw pixels, unlike the sizes above that go through
        // ScaleUtil.scale.
        setFocusPadding(new Rect(48, 16, 48, 90));
        setFocusParams(params);
        // Everything starts hidden, so nothing shows until setData or setPosition(3) picks a
        // layout.
        hideAllViews();
    }

    /**
     * Hides the badge, title, time, label, team row and subtitle, leaving only the card itself.
     */
    private void hideAllViews() {
        allMatchesText.setVisibility(GONE);
        titleText.setVisibility(GONE);
        timeText.setVisibility(GONE);
        badgeImage.setVisibility(GONE);
        hideAllMatchesText();
        hideBottomContainer();
        hideSubtitle();
    }

    private void hideAllMatchesText() {
        allMatchesText.setVisibility(GONE);
    }

    private void hideBottomContainer() {
        bottomContainer.setVisibility(GONE);
    }

    private void hideSubtitle() {
        subtitleText.setVisibility(GONE);
    }

    /**
     * Chooses one of the three layouts and fills it. Position 3 shows only the label and never
     * reads recVideoList. Otherwise, type 0 or 1 shows the team row, and any other type shows the
     * title with a subtitle. Every branch sets the visibility of all six parts it shares with the
     * others, so a reused card cannot keep showing an earlier layout. recVideoList must be
     * non-null for any position other than 3. The position argument only chooses the layout and is
     * not stored.
     */
    public void setData(VsMatch recVideoList, int position) {
        boolean showCountDown = false;
        if (position == 3) {//全部赛程
            allMatchesText.setVisibility(VISIBLE);
            titleText.setVisibility(GONE);
            timeText.setVisibility(GONE);
            badgeImage.setVisibility(GONE);
            hideSubtitle();
            hideBottomContainer();
        } else {
            if (recVideoList.type == 1 || recVideoList.type == 0) {
                titleText.setVisibility(VISIBLE);
                timeText.setVisibility(VISIBLE);
                badgeImage.setVisibility(VISIBLE);
                bottomContainer.setVisibility(VISIBLE);
                showCountDown = true;

                timeText.setText(DateUtil.formatShortDateTime(recVideoList.startTime));
                // Null or empty parts become "", so title "Final" with a null suffix gives
                // "Final", and both empty gives "".
                titleText.setText((TextUtils.isEmpty(recVideoList.title) ? "" : recVideoList.title) + (TextUtils.isEmpty
                        (recVideoList.titleSuffix) ? "" : recVideoList.titleSuffix));
                leftNameText.setText(recVideoList.leftTeam != null ? recVideoList.leftTeam.name : "");
                // Options: caching in memory and on disk, RGB_565 decoding (two bytes per pixel,
                // no alpha), EXIF orientation taken into account, and no scaling of the decoded
                // bitmap; each build() call makes a separate options object from this builder.
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.NONE);
                // A missing team passes an empty string as the URI, so the loader call is made
                // either way.
                ImageLoader.getInstance().displayImage(recVideoList.leftTeam != null ? recVideoList
                        .leftTeam.logoUrl : "", leftLogoImage, builder.build());

                rightNameText.setText(recVideoList.rightTeam != null ? recVideoList.rightTeam.name : "");
                ImageLoader.getInstance().displayImage(recVideoList.rightTeam != null ? recVideoList
                        .rightTeam.logoUrl : "", rightLogoImage, builder.build());
                hideSubtitle();
                hideAllMatchesText();
            } else {
                titleText.setVisibility(VISIBLE);
                timeText.setVisibility(VISIBLE);
                badgeImage.setVisibility(VISIBLE);

                showCountDown = true;
                timeText.setText(DateUtil.formatShortDateTime(recVideoList.startTime));
                // Unlike the team branch, the title here is used as it is, with no suffix and no
                // empty-string fallback.
                titleText.setText(recVideoList.title);
                subtitleText.setText(recVideoList.subtitle);
                subtitleText.setVisibility(VISIBLE);
                hideBottomContainer();
                hideAllMatchesText();
            }
        }
        if (showCountDown) {
            switch (recVideoList.status) {
                default:
                    break;
            }
        }
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            ((View) getParent()).postInvalidate();
        }
    }

    @Override
    public boolean canInside() {
        return false;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Stores the index that getPosition and the preview getters read. Only position 3 changes
     * visibility here; any other value leaves whatever layout setData last chose.
     */
    @Override
    public void setPosition(int position) {
        this.position = position;
        if (this.position == 3) {
            allMatchesText.setVisibility(VISIBLE);
            titleText.setVisibility(GONE);
            timeText.setVisibility(GONE);
            badgeImage.setVisibility(GONE);
            hideSubtitle();
            hideBottomContainer();
        }
    }

    /**
     * Set through setPreviewTopAndBottomLength and reported only while position is 0.
     */
    private int previewTopLength;
    private int previewBottomLength;

    public void setPreviewTopAndBottomLength(int previewTopLength, int previewBottomLength) {
        this.previewTopLength = previewTopLength;
        this.previewBottomLength = previewBottomLength;
    }

    @Override
    public int getPreviewTopLength() {
        // Example: at position 0 with lengths (20, 40) set, this returns 20; at position 2 it
        // returns Integer.MAX_VALUE whatever was stored.
        return position == 0 ? this.previewTopLength : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return position == 0 ? this.previewBottomLength : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewLeftLength() {
        // Left and right do not depend on position and always report Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewRightLength() {
        return Integer.MAX_VALUE;
    }
}
