/*
 * Lays out a kids-style recently-watched card: a rounded cover thumbnail on the left and, beside
 * it, a vertical column holding a bold scrolling title and a dimmer progress line. addHistoryView
 * builds the thumbnail and the column once and fills the inherited titleText and progressText
 * fields. setData first delegates to the parent, then loads the program cover into the thumbnail
 * or hides it when the card has no program. Focus changes start the title's marquee after a 500 ms
 * delay and stop it when focus leaves.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.view.widget.NetFocusImageView;

public class KidsRecentPosterView extends RecentPosterView {
    private FocusLinearLayout historyLayout;

    public KidsRecentPosterView(Context context) {
        super(context);
    }

    public KidsRecentPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KidsRecentPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 最近观看的Logo信息
     */
    @Override
    protected void addLogoView() {
        // Built once; the placeholder shows until setData loads a cover into this 96-by-144 scaled
        // slot with a 75 px left margin.
        if (logoView == null) {
            logoView = new NetFocusImageView(getContext());
            logoView.setScaleType(ImageView.ScaleType.FIT_XY);
            logoView.setImageDrawable(PosterLoader.createPlaceholder(null));
            LayoutParams params = new LayoutParams(ScaleUtil.scale(96), ScaleUtil.scale(144));
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            params.leftMargin = ScaleUtil.scale(75);
            addView(logoView, params);
        }
    }

    @Override
    protected void addHistoryView() {
        // A non-null historyLayout marks the whole block as built. The layout must exist before
        // the two createTextView calls below, because each one adds its view into it.
        if (historyLayout == null) {
            //绘制logo
            addLogoView();
            historyLayout = new FocusLinearLayout(getContext());
            historyLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            // In unscaled units, the 216 left margin clears the thumbnail (75 margin + 96 width =
            // 171), which leaves a 45 px gap that matches the right margin.
            params.leftMargin = ScaleUtil.scale(216);
            params.rightMargin = ScaleUtil.scale(45);
            addView(historyLayout, params);
            titleText = createTextView(true, Color.WHITE, ScaleUtil.scale(33), true, 5);
            // The progress line uses semi-transparent white, is smaller and is not bold, so it
            // reads as secondary to the title.
            progressText = createTextView(false, Color.parseColor("#90FFFFFF"), ScaleUtil.scale(26), false, 15);
        }
    }

    /**
     * 创建Text
     */
    private FocusTextView createTextView(boolean isTitle, int textColor, int textSize, boolean bold, int top) {
        FocusTextView tv;
        // Only the title gets a ScrollingTextView, which lets onFocusChange run a marquee on it;
        // the progress line stays a plain text view.
        if (isTitle) {
            tv = new ScrollingTextView(getContext());
        } else {
            tv = new FocusTextView(getContext());
        }
        tv.setTextColor(textColor);
        tv.setIncludeFontPadding(false);
        // The size is already in scaled pixels, so the PX unit stops the platform from scaling it
        // again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setSingleLine();
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Views stack in the order they are added, so the title sits above the progress line, with
        // the top margin setting the gap.
        params.topMargin = ScaleUtil.scale(top);
        historyLayout.addView(tv, params);
        return tv;
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        super.setData(cardViewItem);
        CardItem.ProgramInfo programInfo = cardViewItem.getCard().program;
        // With no program the thumbnail is made INVISIBLE rather than GONE, so it keeps its slot.
        if (programInfo != null) {
            logoView.setVisibility(View.VISIBLE);
            // The same scaled 10 px radius is passed for each of the four corners of the cover.
            int px = ScaleUtil.scale(10);
            PosterLoader.displayPoster(getConverter(), logoView, programInfo.coverUrl, getImgRecyleTag(), new int[]{px, px, px, px});
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFocusChange(boolean hasFocus) {
        super.onFocusChange(hasFocus);
        // The instanceof check skips the marquee whenever titleText holds a plain text view
        // instead of a scrolling one.
        if (titleText instanceof ScrollingTextView) {
            if (hasFocus) {
                ((ScrollingTextView) titleText).startScrollDelayed(500);
            } else {
                ((ScrollingTextView) titleText).stopScroll();
            }
        }
    }
}
