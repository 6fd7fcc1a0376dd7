/*
 * Builds and fills one focusable program cell of the episode menu: a cover with a corner badge, a
 * title bar holding a playing icon and an episode title, a title line, and a two-line description
 * drawn over it. The constructors run initView, which sizes the cell, calls initFocus, adds the
 * children, prepares the playing icon and hands title, description and title bar to a
 * ViewAdjuster. setData clears recycled state, fills text and images from a BasePlayInfo payload,
 * calls updateMarkIcon, then setPlayingAnim, which selects or deselects through setState 2 or 3.
 * The focus fade callbacks drive the ViewAdjuster.
 */
package com.hm.playsdk.viewModule.menu.universal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.util.ViewAdjuster;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * Program item view.
 */
public class EpisodeProgramItemView extends FocusRelativeLayout
        implements SelectableItem {

    /**
     * The MenuItem from the last setData call that received one; getItemInfo returns it, and it
     * stays null until then.
     */
    private MenuItem itemInfo;
    private NetFocusImageView coverImage;
    private NetFocusImageView markIcon;
    private NetFocusImageView badgeImage;
    private FocusTextView episodeTitleText;
    private FocusTextView titleText;
    private FocusTextView descText;
    private FocusRelativeLayout titleBar;
    private FocusImageView playingIcon;
    /**
     * Created only when highConfig is true and null otherwise, so every start or stop checks
     * highConfig first.
     */
    private AnimationDrawable playingAnim;
    /**
     * Built at the end of initView from titleText, descText and titleBar; the fade callbacks and
     * setData call it, so it must exist before either runs.
     */
    private ViewAdjuster fadeHelper;
    /**
     * Overwritten in initView with PlayUtil.isPlayerHighConfig() before the animation block reads
     * it.
     */
    private boolean highConfig = true;

    /**
     * Each constructor calls initView right after super, so all child views exist before setData
     * or a fade callback can run.
     */
    public EpisodeProgramItemView(Context context) {
        super(context);
        initView(context);
    }

    public EpisodeProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EpisodeProgramItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        setDrawFocusAboveContent(false);
        setClipChildren(false);
        setFocusable(true);
        // The cell is 369 by 267 scaled units; the children below divide the height into a
        // 207-unit cover and a 60-unit text row.
        LayoutParams params = new LayoutParams(
                ScaleUtil.scale(369)
                , ScaleUtil.scale(267));
        setLayoutParams(params);
        // initFocus sets mFocusParams before child views are added.
        initFocus();

        highConfig = PlayUtil.isPlayerHighConfig();

        // The cover fills the top 207 units at full width; loadImg in setData rounds its top
        // corners.
        coverImage = new NetFocusImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new LayoutParams(
                ScaleUtil.scale(369)
                , ScaleUtil.scale(207));
        addView(coverImage, params);

        // Pinned to the top-right corner and hidden; setData passes it to DefaultValues.reset for
        // every MenuItem.
        badgeImage = new NetFocusImageView(context);
        badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new LayoutParams(ScaleUtil.scale(100), ScaleUtil.scale(40));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(badgeImage, params);
        badgeImage.setVisibility(GONE);

        titleBar = new FocusRelativeLayout(context);
        titleBar.setBackgroundResource(R.drawable.playing_menu_program_time_bg);
        params = new LayoutParams(ScaleUtil.scale(369),ScaleUtil.scale(60));
        // The 60-unit title bar covers the bottom of the 207-unit cover (147 + 60 = 207).
        params.topMargin=ScaleUtil.scale(147);
        addView(titleBar,params);

        playingIcon = new FocusImageView(context);
        playingIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        playingIcon.setVisibility(GONE);
        // The 36-unit icon sits at the bottom-left of the 60-unit bar, 18 units in and 9 up, so it
        // lies inside the bar.
        LayoutParams parame=new LayoutParams(ScaleUtil.scale(36),ScaleUtil.scale(36));
        parame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parame.setMargins(ScaleUtil.scale(18), 0, 0, ScaleUtil.scale(9));
        titleBar.addView(playingIcon,parame);

        episodeTitleText = DrawableUtil.createTextView(context, ColorPalette.colorWhite, "", ScaleUtil.scale(28));
        episodeTitleText.setSingleLine();
        episodeTitleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        episodeTitleText.setAlpha(0.6f);
        episodeTitleText.setPadding(0,ScaleUtil.scale(4),ScaleUtil.scale(18),0);
        // The episode title spans the whole bar and is right-aligned with 18 units of right
        // padding, keeping it at the opposite end from the playing icon.
        parame = new LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(60));
        titleBar.addView(episodeTitleText, parame);

        // Starts at alpha 0.6, the same value setState 3 restores when the cell is deselected.
        titleText = DrawableUtil.createTextView(context, ColorPalette.colorWhite, "", ScaleUtil.scale(30));
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setAlpha(0.6f);
        params = new LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(60));
        // Title starts below the cover: 207 + 60 fills the 267-unit item height.
        params.topMargin = ScaleUtil.scale(207);
        titleText.setPadding(ScaleUtil.scale(18),0,ScaleUtil.scale(18),0);
        addView(titleText, params);

        // Uses the same top margin as titleText, so the two overlap.
        descText = DrawableUtil.createTextView(context, ColorPalette.colorBlack80, "", ScaleUtil.scale(30));
        descText.setSingleLine(false);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setMaxLines(2);
        // The description starts transparent; fadeHelper raises its alpha during focus animations.
        descText.setAlpha(0f);
        descText.setGravity(Gravity.CENTER_VERTICAL);
        descText.setLineSpacing(ScaleUtil.scale(10),1.0f);
        // 99 units tall, taller than the 60-unit title, so it runs past the 267-unit item;
        // clipChildren is false.
        params = new LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(99));
        params.topMargin = ScaleUtil.scale(207);
        descText.setPadding(ScaleUtil.scale(18),ScaleUtil.scale(9),ScaleUtil.scale(18),0);
        addView(descText, params);

        // Added last with no position rules, so it sits at the top-left and is drawn above the
        // cover and badge.
        markIcon = new NetFocusImageView(context);
        markIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        markIcon.setVisibility(GONE);
        params = new LayoutParams(ScaleUtil.scale(59), ScaleUtil.scale(33));
        addView(markIcon, params);


        // On low config the static asset is set once here and playingAnim stays null.
        if (highConfig) {
            playingAnim = new AnimationDrawable();
            playingAnim.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_one.png"), 150);
            playingAnim.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_two.png"), 150);
            playingAnim.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_three.png"), 150);
            playingAnim.setOneShot(false);

            // The animation is attached once here, unlike the number cell, which sets it on each
            // setData.
            playingIcon.setBackgroundDrawable(playingAnim);
        } else {
            DrawableUtil.setImageFromAssets(context, playingIcon, "play_menu_low_playing.png");
        }

        // Both texts get fills rounded only at the bottom corners, matching the cover's rounded
        // top; Color.parseColor accepts #RRGGBB or #AARRGGBB strings.
        titleText.setBackgroundDrawable(createRoundBackground("#1fffffff"));
        descText.setBackgroundDrawable(createRoundBackground("#f5f5f5"));
        fadeHelper = new ViewAdjuster(titleText, descText, titleBar);
    }

    /**
     * Builds a ShapeDrawable whose shape and fill color come from the given color string.
     */
    private Drawable createRoundBackground(String color){
        float rr = ScaleUtil.scale(20);
        // Corner radii come in x/y pairs for top-left, top-right, bottom-right, bottom-left; only
        // the bottom corners are rounded.
        float[] r = new float[] {0,0,0,0,rr,rr,rr,rr};
        // A zero-size inset with inner radii; the fill paint below sets how the shape is painted.
        RectF outer = new RectF(0, 0, 0, 0);
        float[] r2 = new float[] {0,0,0,0,rr,rr,rr,rr};
        RoundRectShape rr2 = new RoundRectShape(r, outer, r2);


        ShapeDrawable td = new ShapeDrawable(rr2);
        td.getPaint().setColor(Color.parseColor(color));
        td.getPaint().setAntiAlias(true);
        td.getPaint().setStyle(Paint.Style.FILL);
        return td;
    }

    /**
     * Uses the same FocusParams arguments as the number cell, with its own focus drawable and
     * padding of 47, 16, 47, 89.
     */
    private void initFocus(){
        mFocusParams = new FocusParams(1.10f,1.10f,0f,1.0f,
                1 | 1 << 1 | 1 << 2 | 1 << 3, 250);

        FocusDrawable dr = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_common_item_highlighted_kids));
        mFocusParams.setFocusDrawable(dr);
        setFocusParams(mFocusParams);
        setFocusPadding(47, 16, 47, 89);
    }

    /**
     * Both fade callbacks forward cur and total to fadeHelper, show on fade-in and hide on
     * fade-out.
     */
    @Override
    public void onDrawFadeInAnimation(int cur, int total) {
        super.onDrawFadeInAnimation(cur, total);
        fadeHelper.show(cur, total);
    }

    @Override
    public void onDrawFadeOutAnimation(int cur, int total) {
        super.onDrawFadeOutAnimation(cur, total);
        fadeHelper.hide(cur, total);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setState(gainFocus ? 1 : 0);
    }

    @Override
    public MenuItem getItemInfo() {
        return itemInfo;
    }

    /**
     * Data that is not a MenuItem gets only the three resets above; itemInfo, the cover and the
     * selected state keep their previous values.
     */
    @Override
    public void setData(Object data, int index) {
        markIcon.setVisibility(GONE);
        episodeTitleText.setVisibility(GONE);
        // Reset for recycled cells: episode title hidden and description transparent until data
        // says otherwise.
        descText.setAlpha(0f);
        if(data instanceof MenuItem) {
            this.itemInfo = (MenuItem) data;
            // Stays empty when the payload is not a BasePlayInfo; loadImg is called with it
            // anyway.
            String url = "";
            Object pl = itemInfo.getPayload();
            if(pl instanceof BasePlayInfo) {
                BasePlayInfo info = (BasePlayInfo) pl;
                IPlayInfo mIPlayInfo = PlayInfoCenter.getPlayInfo();
                // The episode title is shown only for VOD details whose style is not
                // "thumbnailSimple" and whose list is not short-list type.
                if (mIPlayInfo instanceof VodPlayInfo && ((VodPlayInfo) mIPlayInfo).detailInfo != null &&
                        !TextUtils.equals("thumbnailSimple", ((VodPlayInfo) mIPlayInfo).detailInfo.episodeStyle)) {
                    PlayData mPlayData = PlayInfoCenter.getPlayData();
                    if (mPlayData != null && !mPlayData.isShortListType()) {
                        episodeTitleText.setText(info.episodeTitle);
                        episodeTitleText.setVisibility(VISIBLE);
                    }
                }
                // The same title goes into titleText and descText, and adjustLayoutForText
                // receives it as well.
                titleText.setText(info.getTitle());
                descText.setText(info.getTitle());
                url= info.getImgUrl();
                fadeHelper.adjustLayoutForText(info.getTitle());
                // Called only for BasePlayInfo payloads; for other payloads the mark stays GONE
                // from the reset at the top of setData.
                updateMarkIcon(info.getMarkCode(),info.getTagIconCode());
            }

            DefaultValues.reset(this.badgeImage);
            // The first two radii are 20 and the rest 0, passed to loadImg for the cover.
            int[] roundPxs=new int[]{ScaleUtil.scale(20),ScaleUtil.scale(20),0,0};
            // With a non-BasePlayInfo payload the url is still "", and loadImg is called with it
            // anyway.
            PlayUtil.loadImg(getContext(),this.coverImage, url, roundPxs,null);

            // The playing mark is shown only for episode items when jump type is 0 and the index
            // matches the second menu selection.
            if(itemInfo.getCategory() == MenuConstants.ItemCategory.EPISODE
                    && (PlayInfoCenter.getPlayData().getJumpType() == 0)
                    && (index == PlayUtil.getSecondMenuSelectedIndex())
                    ){
                setPlayingAnim(true);
            } else {
                setPlayingAnim(false);
            }
        }
    }

    /**
     * Public, so callers can toggle the playing state without a full setData. setSelectStatus and
     * setDeselected go through setState, so the title alpha changes together with the icon.
     */
    public void setPlayingAnim(boolean isPlay){
        if(isPlay) {
            setSelected(true);
            setSelectStatus();
            playingIcon.setVisibility(VISIBLE);
            // On low config only visibility changes, and the static image set in initView shows.
            if (highConfig) {
                playingAnim.start();
            }
        } else {
            setSelected(false);
            setDeselected();
            playingIcon.setVisibility(GONE);
            if (highConfig) {
                playingAnim.stop();
            }
        }
    }

    /**
     * 设置角标
     */
    private void updateMarkIcon(String markCode,String tagIconCode){
        // Chooses the corner mark URL for this cell from the play data's list type and the two
        // codes passed in.
        PlayData mPlayData=PlayInfoCenter.getPlayData();
        // Starts INVISIBLE rather than GONE, so the icon keeps its layout space.
        markIcon.setVisibility(INVISIBLE);
        // 如果是短视频模板的剧集列表角标Icon
        if(mPlayData!=null&&mPlayData.isShortListType()){
            // Short-list cells look up only markCode; tagIconCode is ignored, and with no URL the
            // icon stays INVISIBLE.
            String markUrl=AppShareManager.getInstance().getConfigValue(markCode);
            if(!TextUtils.isEmpty(markUrl)){
                markIcon.setVisibility(VISIBLE);
                markIcon.displayImageOrClear(markUrl);
            }
            return;
        }
        // Other lists follow the same order as the number cell: a markCode URL first, then a
        // lookup of tagIconCode with "detail_episode", and the icon stays INVISIBLE if both are
        // empty.
        String url = AppShareManager.getInstance().getConfigValue(markCode);
        if (!TextUtils.isEmpty(url)) {
            markIcon.setVisibility(VISIBLE);
            markIcon.displayImageOrClear(url);
        } else if (!TextUtils.isEmpty(tagIconCode)) {
            String newAddImgUrl = AppShareManager.getInstance().getConfigValueOr(tagIconCode, "detail_episode");
            if (!TextUtils.isEmpty(newAddImgUrl)) {
                markIcon.setVisibility(VISIBLE);
                markIcon.displayImageOrClear(newAddImgUrl);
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

    /**
     * State 2 raises titleText and episodeTitleText to full alpha; state 3 returns them to 0.6.
     */
    @Override
    public void setState(int state) {
        // Only 2 and 3 act; focus states 1 and 0 from onFocusChanged are ignored, so focus changes
        // only the fade animation.
        switch(state) {
            case 2:
                setSelected(true);
                titleText.setAlpha(1f);
                episodeTitleText.setAlpha(1f);
                break;
            case 3:
                setSelected(false);
                titleText.setAlpha(0.6f);
                episodeTitleText.setAlpha(0.6f);
                break;
            default:
                break;
        }
    }

    /**
     * The one listener receives both clicks and focus changes for the whole cell.
     */
    @Override
    public void setContentListener(ContentListener listener) {
        setOnClickListener(listener);
        setOnFocusChangeListener(listener);
    }
}
