/*
 * Adds an optional title strip to a tag poster. When the converter enables titles, a TitleTextView
 * is created hidden at the bottom and filled in setData. drawFadeAnimation then reveals or hides
 * it as the inherited fade-in and fade-out callbacks advance fadeProgress. Three interpolators
 * drive the strip's background height, text alpha and upward shift, and the description layout and
 * bottom padding move with it. Focus changes call the title's scroll methods, and a main-looper
 * handler runs updateGravity after the text is set.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.rowview.baseview.TitleTextView;
import com.lib.card.model.CardViewItem;

/**
 * 海报上来标题布局
 */

public class TitlePosterView extends TagPosterView {
    private TitleTextView titleView;
    private RelativeLayout.LayoutParams titleParams;

    private static final int MSG_SHOW_TITLE = 1;
    public TitlePosterView(Context context) {
        super(context);
    }

    public TitlePosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitlePosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置数据
     * @param cardView
     */
    @Override
    public void setData(CardViewItem cardView) {
        super.setData(cardView);
        // Nothing title-related happens unless the converter enables titles. initBadgeText refuses
        // to create a second view, so the lazy call here and the one in addDescLayout add the
        // title only once.
        if (getConverter().isShowTitle()){
            if (titleView == null){
                initBadgeText();
            }
            titleView.setText(cardView.getCard().title,cardView.getCard().subTitle);
            // updateGravity runs on a later main-loop pass rather than inline; recycleImg drops
            // any message still pending.
            titleHandler.sendEmptyMessage(MSG_SHOW_TITLE);
            // An already focused poster is drawn at the focused values for the current
            // fadeProgress right away instead of waiting for the next fade callback.
            if (isFocused()){
                drawFadeAnimation(true);
            }
        }
    }

    @Override
    protected void addDescLayout() {
        super.addDescLayout();
        if (getConverter().isShowTitle()){
            
            initBadgeText();
        }
    }

    private void initBadgeText() {
        if (titleView == null){
            titleView = new TitleTextView(getContext());
            // The strip is full width, 95 scaled units tall and pinned to the parent bottom; -1 is
            // RelativeLayout's value for a true rule.
            titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScaleUtil.scale(95));
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
            addView(titleView,titleParams);

            // The strip starts with transparent text and no background. Its offset of 87 equals
            // drawFadeAnimation's title offset at zero shift (95 - 0 - 8).
            titleView.setTextColorAplha(0);
            titleView.setTranslationY(ScaleUtil.scale(87));
            titleView.setBgHeight(0);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Posters built without a title have nothing extra to update on focus.
        if (titleView == null){
            return;
        }
        if (gainFocus){
            // If peekRecycleView finds an enclosing FocusRecyclerView, that list is asked to
            // redraw as well.
            FocusRecyclerView recyclerView  = peekRecycleView(this);
            if (recyclerView != null){
            	recyclerView.postInvalidate();
            }
            titleView.setScrollOffset(500);
        }else{
            titleView.startScroll();
        }
    }

    @Override
    public void onDrawFadeOutAnimation(int f, int t) {
        super.onDrawFadeOutAnimation(f, t);

        drawFadeAnimation(false);
    }
    /**
     * Lays the title out for the current fadeProgress. isFocus = true picks the fade-in
     * interpolators; false uses the shared fadeOutInterpolator for all three.
     */
    protected void drawFadeAnimation(boolean isFocus){

        if (titleView != null) {
            float alphaValue = getAlphaIp(isFocus).getInterpolation(fadeProgress);
            float hValue = getHeightIp(isFocus).getInterpolation(fadeProgress);
            // The background grows from 8 scaled units at h = 0 to 95 at h = 1, which is the title
            // view's full height.
            titleView.setBgHeight(ScaleUtil.scale(87 * hValue + 8));
            titleView.setTextColorAplha(alphaValue);
            // The description layout and the title rise by up to 43 units. The title's offset goes
            // from 87 at zero shift to 44 at the full shift.
            float transYv = 43f * getTransIp(isFocus).getInterpolation(fadeProgress);
            descLayout.setTranslationY(ScaleUtil.scale(-transYv));
            titleView.setTranslationY(ScaleUtil.scale(95 - transYv - 8));
            // 标题背景可见时，底部留白随标题高度和上移距离变化
            if (titleView.getDrawBgHeight() > 0) {
                // This simplifies to (int)(87·h) − transYv + the converter's bottom padding. For h
                // = 1 and the full 43-unit shift, that is 44 units above the base padding.
                getPaddingRect().bottom = (int) ((int) (87 * hValue) + 8 - transYv - 8 + getConverter().getContentPadding(isCircle()).bottom + 0);
            } else {
                // With no visible background, the padding falls back to the converter's value, so
                // no space stays reserved.
                getPaddingRect().bottom = getConverter().getContentPadding(isCircle()).bottom;
            }
        }
    }
    @Override
    public void onDrawFadeInAnimation(int f, int t) {
        super.onDrawFadeInAnimation(f, t);

        drawFadeAnimation(true);
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        // Removes a pending MSG_SHOW_TITLE so updateGravity does not run after the image is
        // recycled.
        titleHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Bound to the main looper, so updateGravity always runs on the UI thread.
     */
    private Handler titleHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what){
                case MSG_SHOW_TITLE:
                    titleView.updateGravity();
                    break;
            }
        }
    };

    /**
     * Each getter returns its own fade-in interpolator for the focused case and the same
     * fadeOutInterpolator otherwise.
     */
    public Interpolator getAlphaIp(boolean isZoomIn){ return isZoomIn ? alphaInInterpolator : fadeOutInterpolator;}
    public Interpolator getTransIp(boolean isZoomIn){ return isZoomIn ? transInInterpolator : fadeOutInterpolator;}
    public Interpolator getHeightIp(boolean isZoomIn){ return isZoomIn ? heightInInterpolator : fadeOutInterpolator;}
}
