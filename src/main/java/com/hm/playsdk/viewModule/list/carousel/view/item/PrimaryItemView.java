/*
 * A focusable single-title row in a list that shows a looping three-frame "playing" icon and
 * recolours its title as focus moves. The constructors inflate the layout and build the animation,
 * and setData resets any leftover playing or focus visuals before new text is shown. On each focus
 * change the row first notifies the nearest FocusRecyclerView ancestor's focus listener and then
 * recolours itself. startPlaying and stopPlaying toggle the animation and the icon together.
 */
package com.hm.playsdk.viewModule.list.carousel.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.R;
import com.lib.baseView.channel.view.ChannelLeftListItemView;
import com.plugin.res.ResManager;

public class PrimaryItemView extends ChannelLeftListItemView implements PlayableItemView {

    private ScrollingTextView titleView;
    private FocusImageView playIconView;

    private AnimationDrawable playingAnimation;

    /**
     * filed的colorValue
     */
    private int focusedColor, selectedColor, normalColor;

    public PrimaryItemView(Context context) {
        super(context);

        initView();
    }

    public PrimaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PrimaryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * Every constructor ends here, so the views, colours and animation are ready before any other
     * method runs; initAnimation must come after the findViewById calls because it attaches to
     * playIconView.
     */
    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_primary_item, this, true);

        titleView = (ScrollingTextView) findViewById(R.id.title_view);
        playIconView = (FocusImageView) findViewById(R.id.play_icon_img_view);

        setFocusable(true);

        focusedColor = ResManager.getInstance().getColor(R.color.white);
        selectedColor = ResManager.getInstance().getColor(R.color.white_80);
        normalColor = ResManager.getInstance().getColor(R.color.white_60);

        initAnimation();
    }

    /**
     * resetState runs first, so a reused row never keeps an earlier item's colour or running icon;
     * callers must call startPlaying again after setData if this row is the playing one.
     */
    public void setData(String title) {
        resetState();

        titleView.setText(title);
    }

    /**
     * isSelected() is read at the moment focus changes, so a row that loses focus while selected
     * takes selectedColor, and otherwise normalColor.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // 通知 FocusRecyclerView 列表当前焦点变化
        FocusRecyclerView recyclerView = findRecyclerView();
        if (recyclerView != null) {
            View.OnFocusChangeListener listener = recyclerView.getOnFocusChangeListener();
            if (listener != null) {
                listener.onFocusChange(this, gainFocus);
            }
        }

        // 更新焦点显示状态
        applyFocusState(gainFocus, isSelected());
        // The list listener and the recolouring both run before the superclass handler.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void startPlaying() {
        playingAnimation.start();
        playIconView.setVisibility(VISIBLE);
    }

    @Override
    public void stopPlaying() {
        playingAnimation.stop();
        playIconView.setVisibility(INVISIBLE);
    }

    /**
     * Only the title colour is forced to normalColor; the animation is stopped and the icon hidden
     * in the same way as stopPlaying.
     */
    private void resetState() {
        resetFocusState();

        titleView.setTextColor(normalColor);

        playingAnimation.stop();
        playIconView.setVisibility(INVISIBLE);
    }

    /**
     * Scrolling is on only while focused; the unfocused colour is chosen by the selected flag
     * passed in.
     */
    private void applyFocusState(boolean gainFocus, boolean selected) {
        if (gainFocus) {
            // 获取焦点
            titleView.startScroll();
            titleView.setTextColor(focusedColor);
        } else {
            // 失去焦点
            titleView.stopScroll();

            // 设置不同的选中状态
            if (selected) {
                titleView.setTextColor(selectedColor);
            } else {
                titleView.setTextColor(normalColor);
            }
        }
    }

    /**
     * Three frames of 150 ms each give a 450 ms cycle, which setOneShot(false) repeats until
     * stop() is called.
     */
    private void initAnimation() {
        //加载动画
        playingAnimation = new AnimationDrawable();
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
        //循环动画
        playingAnimation.setOneShot(false);

        playIconView.setBackgroundDrawable(playingAnimation);
    }

    /**
     * Walks up the parent chain until a FocusRecyclerView is found; it returns null if the chain
     * ends first, for example when the row is not attached.
     */
    private FocusRecyclerView findRecyclerView() {
        ViewParent parent = getParent();
        while (!(parent instanceof FocusRecyclerView)) {
            if (parent == null) {
                return null;
            }

            parent = parent.getParent();
        }

        return parent instanceof FocusRecyclerView ? (FocusRecyclerView) parent : null;
    }
}
