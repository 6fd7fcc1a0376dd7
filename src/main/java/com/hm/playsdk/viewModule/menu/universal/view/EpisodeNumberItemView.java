/*
 * A fixed-size focusable tile that shows one episode number in the menu. The constructors build
 * the child views, the focus styling and, on high-config players, a looping "playing" animation.
 * setData reads a BasePlayInfo payload from a MenuItem: when the tile's index matches the current
 * program position, it shows a playing icon next to the number; otherwise it hides the icon and
 * centres the number. It also shows a corner mark image looked up through config. setState maps
 * focus and selection codes to the selected flag and bold text, and dispatchDraw paints the normal
 * background beneath the children.
 */
package com.hm.playsdk.viewModule.menu.universal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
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
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * Number item view.
 */
public class EpisodeNumberItemView extends FocusRelativeLayout
        implements SelectableItem {

    /**
     * Holds the last MenuItem passed to setData; it stays null until one arrives and is not
     * replaced when the data is of another type.
     */
    private MenuItem itemInfo;
    private FocusTextView numberText;
    private FocusImageView playingIcon;
    private NetFocusImageView markIcon;
    private Drawable normalBackground;
    private AnimationDrawable playingAnim;
    /**
     * Overwritten in initView from PlayUtil; playingAnim is created only when this is true, so
     * every use of the animation is guarded by it.
     */
    private boolean highConfig = true;

    public EpisodeNumberItemView(Context context) {
        super(context);
        initView(context);
    }

    public EpisodeNumberItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EpisodeNumberItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        setDrawFocusAboveContent(false);
        setClipChildren(false);
        setFocusable(true);
        LayoutParams params = new LayoutParams(
                ScaleUtil.scale(153), ScaleUtil.scale(90));
        setLayoutParams(params);

        highConfig = PlayUtil.isPlayerHighConfig();

        FocusRelativeLayout content = new FocusRelativeLayout(context);
        // Icon and number share one centred wrapper, so together they stay centred in the 153x90
        // tile whether or not the icon is visible.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, params);
        playingIcon = new FocusImageView(context);
        playingIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        playingIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams parame=new LayoutParams(ScaleUtil.scale(36),ScaleUtil.scale(36));
        parame.addRule(RelativeLayout.CENTER_VERTICAL);
        content.addView(playingIcon,parame);

        numberText = DrawableUtil.createTextView(context, ColorPalette.colorWhite, "", ScaleUtil.scale(30));
        numberText.setFocusable(false);
        numberText.setGravity(Gravity.CENTER);
        numberText.setAlpha(0.8f);
        parame = new LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        parame.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 48 left margin leaves room for the 36-wide playing icon; setData switches it between
        // 48 (playing) and 0 (not playing).
        parame.leftMargin = ScaleUtil.scale(48);
        content.addView(numberText, parame);

        markIcon = new NetFocusImageView(context);
        markIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // No position rules are added, so the mark sits at the tile's top-left corner; it stays
        // hidden until setData finds an image URL.
        params = new LayoutParams(ScaleUtil.scale(59), ScaleUtil.scale(33));
        addView(markIcon, params);
        markIcon.setVisibility(GONE);

        initFocus();

        //init anim
        if (highConfig) {
            // Three frames of 150 ms each, looping, give a 450 ms cycle; it is started and stopped
            // only in setData.
            playingAnim = new AnimationDrawable();
            playingAnim.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_one.png"), 150);
            playingAnim.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_two.png"), 150);
            playingAnim.addFrame(DrawableUtil.loadDrawable(context, "playing_gif_three.png"), 150);
            playingAnim.setOneShot(false);
        }
    }

    private void initFocus(){
        mFocusParams = new FocusParams(1.10f,1.10f,0f,1.0f,
                1 | 1 << 1 | 1 << 2 | 1 << 3, 250);

        FocusDrawable dr = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_episode_num_btn_focused_kids));
        mFocusParams.setFocusDrawable(dr);
        setFocusParams(mFocusParams);
        setFocusPadding(16, 6, 16, 36);
        // dispatchDraw uses this drawable without a null check, which works because every
        // constructor reaches initFocus through initView.
        normalBackground = ResManager.getInstance().getDrawable(R.drawable.playing_episode_num_btn_normal_kids);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn across the full view bounds before super.dispatchDraw, so the
        // children are painted over it on every frame.
        Rect bounds = new Rect();
        bounds.left = 0;
        bounds.right = getWidth();
        bounds.top = 0;
        bounds.bottom = getHeight();

        normalBackground.setBounds(bounds);
        normalBackground.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDrawFadeInAnimation(int cur, int total) {
        super.onDrawFadeInAnimation(cur, total);
        // The text grows from scale 1.0 and alpha 0.8 to scale 1.1 and alpha 1.0; for example,
        // cur=125 and total=250 give factor 0.5, scale 1.05 and alpha 0.9.
        float factor = cur / (total * 1.0f);
        float scale = factor * 0.1f + 1.0f;
        numberText.setScaleX(scale);
        numberText.setScaleY(scale);
        numberText.setAlpha(factor * 0.2f + 0.8f);
    }

    @Override
    public void onDrawFadeOutAnimation(int cur, int total) {
        super.onDrawFadeOutAnimation(cur, total);
        // Uses the same formula as the fade-in, so the text's scale and alpha here follow whatever
        // cur values the base class passes.
        float factor = cur / (total * 1.0f);
        float scale = factor * 0.1f + 1.0f;
        numberText.setScaleX(scale);
        numberText.setScaleY(scale);
        numberText.setAlpha(factor * 0.2f + 0.8f);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus maps to state 1 (bold) and losing it to state 0 (plain); neither changes
        // the selected flag.
        setState(gainFocus ? 1 : 0);
    }

    @Override
    public MenuItem getItemInfo() {
        return itemInfo;
    }

    @Override
    public void setData(Object data, int index) {
        // The mark is hidden first so a reused tile does not keep the previous item's mark when no
        // URL is found below.
        markIcon.setVisibility(GONE);
        if(data instanceof MenuItem) {
            itemInfo = (MenuItem) data;
            Object pl = itemInfo.getPayload();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numberText.getLayoutParams();
            if(pl instanceof BasePlayInfo) {
                BasePlayInfo info = (BasePlayInfo) pl;
                numberText.setText(info.getEpisode() + "");
                // The tile counts as playing when its index equals the program-list position of
                // the current play index.
                if(index == PlayUtil.getProgramListPosition(PlayInfoCenter.getPlayData().getPlayIndex())){
                    setSelected(true);
                    setSelectStatus();
                    // High-config players show the animation as the icon background; others load a
                    // static asset image instead.
                    if (highConfig) {
                        playingIcon.setBackgroundDrawable(playingAnim);
                    } else {
                        DrawableUtil.setImageFromAssets(getContext(), playingIcon, "play_menu_low_playing.png");
                    }

                    playingIcon.setVisibility(VISIBLE);
                    lp.leftMargin = ScaleUtil.scale(48);
                    if (highConfig) {
                        playingAnim.start();
                    }
                }else{
                    setSelected(false);
                    setDeselected();
                    playingIcon.setVisibility(GONE);
                    // Clearing the background removes the animation from the hidden icon, and stop
                    // halts its frame loop.
                    playingIcon.setBackgroundDrawable(null);
                    lp.leftMargin = 0;
                    if (highConfig) {
                        playingAnim.stop();
                    }
                }

                String markCode = info.getMarkCode();
                // The mark lookup tries the config value for the mark code first and falls back to
                // the tag icon code only if that result is empty; if both are empty, the mark
                // stays hidden.
                String url = AppShareManager.getInstance().getConfigValue(markCode);
                if (!TextUtils.isEmpty(url)) {
                    markIcon.setVisibility(VISIBLE);
                    markIcon.displayImageOrClear(url);
                }else if (!TextUtils.isEmpty(info.getTagIconCode())) {
                    String newAddImgUrl = AppShareManager.getInstance().getConfigValueOr(info.getTagIconCode(), "detail_episode");
                    if (!TextUtils.isEmpty(newAddImgUrl)) {
                        markIcon.setVisibility(VISIBLE);
                        markIcon.displayImageOrClear(newAddImgUrl);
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
        // States: 1 sets bold text, 0 clears it, 2 marks the tile selected and 3 unselected (both
        // with plain text); other values do nothing.
        switch(state) {
            case 1:
                setBoldText(true);
                break;
            case 0:
                setBoldText(false);
                break;
            case 2:
                setSelected(true);
                setBoldText(false);
                break;
            case 3:
                setSelected(false);
                setBoldText(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentListener(ContentListener listener) {
        // One listener receives both click and focus-change events.
        setOnClickListener(listener);
        setOnFocusChangeListener(listener);
    }

    private void setBoldText(boolean bold) {
        TextPaint tp = null;
        // The paint is assigned inside the condition; if it is null, the method returns and the
        // text weight is left unchanged.
        if((tp = numberText.getPaint()) == null) return;
        if(bold) {
            tp.setFakeBoldText(true);
        } else {
            tp.setFakeBoldText(false);
        }
    }
}
