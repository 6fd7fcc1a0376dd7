/*
 * Base for the episode chooser item views: a focusable layout that gives the UI toolkit its shake
 * behaviour and preview bounds. The constructor puts its own focus listener on the superclass.
 * That listener first calls the subclass hook onItemFocusChange and then forwards to any listener
 * set from outside, so an adapter setting a listener does not replace the subclass styling.
 * Subclasses supply the focus styling, the stopping of the playing animation, and the width used
 * to centre the preview area.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.util.ShakeUtils;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.iview.IShakeView;

public abstract class EpisodeChooseItemView extends FocusRelativeLayout implements PreviewProvider, IShakeView {

    private OnFocusChangeListener focusChangeListener;

    public EpisodeChooseItemView(Context context) {
        this(context, null);
    }

    public EpisodeChooseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodeChooseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered through super because the overridden setOnFocusChangeListener below only
        // stores into a field and never reaches the view.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Subclass styling runs before the external listener, so that listener sees the
                // text colours already updated.
                onItemFocusChange(v, hasFocus);
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * 抖动view
     */
    @Override
    public View getShakeView() {
        return this;
    }

    @Override
    public FocusParams getShakeFocusParams() {
        return this.mFocusParams;
    }

    /**
     * 取消shake，恢复缩放和位移
     */
    @Override
    public void onShakeCancle() {
        // Restores unit scale and zero translation, undoing whatever offset the shake left behind.
        this.setScaleX(1);
        this.setScaleY(1);
        this.setTranslationX(0);
        this.setTranslationY(0);
    }

    /**
     * 外边决定是否 shakeable
     */
    @Override
    public boolean isShakeAble(int direction) {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Any shake still running stops as soon as this view loses focus.
        if (!gainFocus)// something gains focus, cancle now
        {
            ShakeUtils.stopShake(this);
        }
    }

    /**
     * 外部设置的监听单独保存，由内部焦点监听转发
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Only one external listener is kept; a new call replaces the previous one.
        this.focusChangeListener = l;
    }

    public abstract void onItemFocusChange(View v, boolean hasFocus);

    public abstract void clearPlayingAnim();

    @Override
    public int getPreviewTopLength() {
        // The preview area reaches a scaled 1080 above the item and nothing below it.
        return ScaleUtil.scale(1080);
    }

    @Override
    public int getPreviewBottomLength() {
        return 0;
    }

    @Override
    public int getPreviewLeftLength() {
        // Centres the item in a scaled 1920 width, e.g. with an identity scale and a real width of
        // 153 each side gets (1920 - 153) / 2 = 883, integer division dropping the half.
        return (ScaleUtil.scale(1920) - getRealWidth()) / 2;
    }

    @Override
    public int getPreviewRightLength() {
        return (ScaleUtil.scale(1920) - getRealWidth()) / 2;
    }

    protected int getRealWidth() {
        // By default the measured width; subclasses return fixed scaled widths instead.
        return getWidth();
    }
}
