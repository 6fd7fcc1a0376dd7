/*
 * A focusable episode tile for the player menu. initView stacks a two-line title, an episode
 * label, a playing indicator and a mark icon over a background that dispatchDraw paints first.
 * setData fills the tile from a MenuItem whose payload is a BasePlayInfo. It flags the tile as
 * playing when its position matches the current play index, and picks a mark icon from config
 * values. setState dims or brightens the text, and the fade callbacks blend text alpha from 0.6
 * towards 1 while the focus effect runs. highConfig is read once at construction and decides
 * whether the playing indicator is a looping three-frame animation or a static image.
 */
package com.hm.playsdk.viewModule.menu.universal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class EpisodeTitleItemView extends FocusRelativeLayout implements SelectableItem {
    private MenuItem itemInfo;

    private FocusTextView titleText;
    private FocusTextView numberText;
    private FocusImageView playingIcon;
    private NetFocusImageView markIcon;

    private Drawable numBackground;

    /**
     * Overwritten in initView from PlayUtil before any use, so the initial true never decides
     * anything.
     */
    private boolean highConfig = true;

    /**
     * Created only when highConfig is true and null otherwise, which is why every start and stop
     * call is guarded by highConfig.
     */
    private AnimationDrawable playingAnimation;


    public EpisodeTitleItemView(Context context) {
        super(context);

        initView(context);
    }

    public EpisodeTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public EpisodeTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        setDrawFocusAboveContent(false);
        setClipChildren(false);

        setFocusable(true);

        setLayoutParams(new RelativeLayout.LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(194)));

        highConfig = PlayUtil.isPlayerHighConfig();

        titleText = DrawableUtil.createTextView(context, ColorPalette.colorWhite, "", ScaleUtil.scale(30));
        titleText.setSingleLine(false);
        titleText.setMaxLines(2);
        titleText.setFocusable(false);
        titleText.setLineSpacing(ScaleUtil.scale(10), 1.0f);
        titleText.setGravity(Gravity.LEFT);
        // 0.6 is the dimmed resting alpha. setState(3) and the start of the fade formulas use the
        // same value.
        titleText.setAlpha(0.6f);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(ScaleUtil.scale(18), ScaleUtil.scale(34), 0, 0);
        this.addView(titleText, params);


        playingIcon = new FocusImageView(context);
        playingIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        playingIcon.setVisibility(GONE);
        params = new LayoutParams(ScaleUtil.scale(36), ScaleUtil.scale(36));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(ScaleUtil.scale(14), 0, 0, ScaleUtil.scale(15));
        this.addView(playingIcon, params);

        numberText = DrawableUtil.createTextView(context, ColorPalette.colorWhite, "", ScaleUtil.scale(28));
        numberText.setSingleLine();
        numberText.setAlpha(0.6f);
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, ScaleUtil.scale(15), ScaleUtil.scale(15));
        this.addView(numberText, params);

        markIcon = new NetFocusImageView(context);
        markIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        markIcon.setVisibility(GONE);
        params = new LayoutParams(ScaleUtil.scale(59), ScaleUtil.scale(33));
        // Has no placement rules, so it sits in the tile's top-left corner over the title.
        this.addView(markIcon, params);

        // Must run during construction: it assigns numBackground, which dispatchDraw dereferences
        // on every frame.
        setupFocus();

        // High-config devices get a looping animation. Others get one static asset on the same
        // view, set as its image rather than its background.
        if (highConfig) {
            playingAnimation = new AnimationDrawable();
            playingAnimation.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_one.png"), 150);
            playingAnimation.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_two.png"), 150);
            playingAnimation.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_three.png"), 150);
            // Three frames of 150 ms each repeat every 450 ms until setData stops them.
            playingAnimation.setOneShot(false);
            playingIcon.setBackgroundDrawable(playingAnimation);
        } else {
            DrawableUtil.setImageFromAssets(context, playingIcon, "play_menu_low_playing.png");
        }
    }

    private void setupFocus() {
        mFocusParams = new FocusParams(1.1f, 1.1f, 0f, 1f, 15, 250);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_common_item_highlighted_kids));

        mFocusParams.setFocusDrawable(focusDrawable);
        this.setFocusParams(mFocusParams);
        this.setFocusPadding(48, 16, 48, 90);

        numBackground = ResManager.getInstance().getDrawable(R.drawable.playing_episode_num_btn_normal_kids);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is stretched to the tile's full bounds and drawn before
        // super.dispatchDraw, so it always lies beneath the text and icons.
        Rect drawingRect = new Rect();
        drawingRect.left = 0;
        drawingRect.right = getWidth();
        drawingRect.top = 0;
        drawingRect.bottom = getHeight();
        numBackground.setBounds(drawingRect);
        numBackground.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDrawFadeInAnimation(int fadeTime, int duration) {
        super.onDrawFadeInAnimation(fadeTime, duration);
        // Example: fadeTime 125 of duration 250 gives factor 0.5 and alpha 0.6 + 0.2 = 0.8. The
        // end of the fade reaches 1.
        float factor = fadeTime / (duration * 1.0f);
        float textAlpha = 0.6f + 0.4f * factor;
        // The playing tile keeps full alpha through the whole animation rather than fading.
        if (isSelected()) {
            textAlpha = 1f;
        }
        titleText.setAlpha(textAlpha);
        numberText.setAlpha(textAlpha);
    }

    @Override
    public void onDrawFadeOutAnimation(int fadeTime, int duration) {
        super.onDrawFadeOutAnimation(fadeTime, duration);
        // Same formula as fade-in, so alpha tracks whatever fadeTime the base class passes for the
        // outgoing effect.
        float factor = fadeTime / (duration * 1.0f);
        float textAlpha = 0.6f + 0.4f * factor;
        if (isSelected()) {
            textAlpha = 1f;
        }
        titleText.setAlpha(textAlpha);
        numberText.setAlpha(textAlpha);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            setState(1);
        } else {
            setState(0);
        }
    }

    @Override
    public MenuItem getItemInfo() {
        return itemInfo;
    }

    @Override
    public void setData(Object data, int position) {
        // Hidden first so a mark shown for earlier data does not remain when the new data yields
        // no icon URL.
        markIcon.setVisibility(GONE);

        if (data instanceof MenuItem) {
            itemInfo = (MenuItem) data;
            Object payload = itemInfo.getPayload();
            if (payload instanceof BasePlayInfo) {
                BasePlayInfo vodPlayInfo = (BasePlayInfo) payload;
                IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
                // Titles are written only when the current play info is a VodPlayInfo with detail
                // info whose episodeStyle is not "thumbnailSimple". Otherwise both text views keep
                // whatever text they already had.
                if (playInfo instanceof VodPlayInfo && ((VodPlayInfo) playInfo).detailInfo != null
                        && !TextUtils.equals("thumbnailSimple", ((VodPlayInfo) playInfo).detailInfo.episodeStyle)) {
                    numberText.setText(vodPlayInfo.episodeTitle);
                    titleText.setText(vodPlayInfo.getTitle());
                }

                RelativeLayout.LayoutParams layoutParams = (LayoutParams) numberText.getLayoutParams();
                // The adapter position is compared with the list position mapped from the current
                // play index; a match marks this tile as the one now playing.
                if (position == PlayUtil.getProgramListPosition(PlayInfoCenter.getPlayData().getPlayIndex())) {
                    setSelected(true);
                    setSelectStatus();

                    playingIcon.setVisibility(View.VISIBLE);

                    if (highConfig)
                        playingAnimation.start();

                    // The playing icon spans scaled 14 to 50 from the left edge, so a 60 margin
                    // keeps the label clear of it. The non-playing branch falls back to 18,
                    // matching the title's margin.
                    layoutParams.leftMargin = ScaleUtil.scale(60);
                } else {
                    setSelected(false);
                    setDeselected();

                    playingIcon.setVisibility(View.GONE);

                    if (highConfig)
                        playingAnimation.stop();

                    layoutParams.leftMargin = ScaleUtil.scale(18);
                }
                // The modified params object is set back on the view so the new left margin is
                // applied at the next layout.
                numberText.setLayoutParams(layoutParams);

                // A config value looked up by mark code wins. The tag icon code is tried only when
                // that value is empty, with "detail_episode" passed as the second argument, and
                // the icon stays hidden if both are empty.
                String markIconUrl = AppShareManager.getInstance().getConfigValue(vodPlayInfo.getMarkCode());
                if (!TextUtils.isEmpty(markIconUrl)) {
                    markIcon.setVisibility(VISIBLE);
                    markIcon.displayImageOrClear(markIconUrl);
                } else if (!TextUtils.isEmpty(vodPlayInfo.getTagIconCode())) {
                    String tagIconUrl = AppShareManager.getInstance().getConfigValueOr(vodPlayInfo.getTagIconCode(), "detail_episode");
                    if (!TextUtils.isEmpty(tagIconUrl)) {
                        markIcon.setVisibility(VISIBLE);
                        markIcon.displayImageOrClear(tagIconUrl);
                    }
                }
            }
        }
    }

    @Override
    public void setSelectStatus() {
        setState(2);
    }

    @Override
    public void setDeselected() {
        setState(3);
    }

    @Override
    public void setState(int state) {
        // The switch acts on states 2 and 3 only. Any other value, including the 0 and 1 sent by
        // onFocusChanged, leaves the tile unchanged.
        switch (state) {
            case 2: // FOCUS_SELECTED
                setSelected(true);
                titleText.setAlpha(1.0f);
                numberText.setAlpha(1.0f);
                break;

            case 3: // FOCUS_DESELECTED
                setSelected(false);
                titleText.setAlpha(0.6f);
                numberText.setAlpha(0.6f);
                break;
        }
    }

    @Override
    public void setContentListener(ContentListener listener) {
        // One listener receives both clicks and focus changes for the tile.
        this.setOnClickListener(listener);
        this.setOnFocusChangeListener(listener);
    }
}
