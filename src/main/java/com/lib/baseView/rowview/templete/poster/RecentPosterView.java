/*
 * Builds a recent-watch card on top of PosterView. addContentView creates, once, a right-aligned
 * logo image and a vertical column holding a scrolling title and a progress line. setData then
 * fills the title from the card's program info and formats the progress. For a movie it shows the
 * share of viewDuration over duration as a percentage. For any other type it shows the last
 * watched episode, with a unit chosen by type, and the logo appears only when hasNewEpisode is
 * set. setData dereferences titleText and logoView, which only addHistoryView creates, and focus
 * changes start or stop the title's scrolling.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.common.R;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * Recent-watch card: a title and a progress line in a vertical column, and an optional new-episode
 * logo on the right.
 */
public class RecentPosterView extends PosterView {
    /**
     * Besides holding the text column, a non-null value marks that addHistoryView has already
     * built the logo and both text views.
     */
    private FocusLinearLayout historyLayout;
    protected FocusTextView titleText;
    protected FocusTextView progressText;

    /**
     * Starts invisible, and only setData makes it visible, for a non-movie program with a new
     * episode.
     */
    protected NetFocusImageView logoView;

    public RecentPosterView(Context context) {
        super(context);
    }

    public RecentPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecentPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addContentView(CardItem cardItem) {
        super.addContentView(cardItem);
        addHistoryView();
    }

    /**
     * 最近观看的Logo信息
     */
    protected void addLogoView() {
        // The null check makes repeated calls add no second logo.
        if (logoView == null) {
            logoView = new NetFocusImageView(getContext());
            logoView.setScaleType(ImageView.ScaleType.FIT_XY);
            logoView.setVisibility(View.INVISIBLE);
            LayoutParams params = new LayoutParams(ScaleUtil.scale(78), ScaleUtil.scale(26));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            params.rightMargin = ScaleUtil.scale(26);
            addView(logoView, params);
        }
    }

    protected void addHistoryView() {
        if (historyLayout == null) {
            //绘制logo
            addLogoView();
            historyLayout = new FocusLinearLayout(getContext());
            historyLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(ScaleUtil.scale(310), LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            params.leftMargin = ScaleUtil.scale(36);
            addView(historyLayout, params);
            // Text sizes and margins are passed here unscaled, and createTextView scales them.
            titleText = createTextView(true, Color.WHITE, 30, true, 0);
            progressText = createTextView(false, Color.parseColor("#99FFFFFF"), 26, false, 9);
        }
    }

    /**
     * 创建Text
     */
    private FocusTextView createTextView(boolean isTitle, int textColor, int textSize, boolean bold, int top) {
        // Only the title is a ScrollingTextView, which is what lets onFocusChanged scroll it.
        FocusTextView tv;
        if (isTitle) {
            tv = new ScrollingTextView(getContext());
        } else {
            tv = new FocusTextView(getContext());
        }
        tv.setTextColor(textColor);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(textSize));
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLines(1);
        tv.setSingleLine();
        if (bold) {
            // The bold flag adds only a drop shadow, with a scaled radius of 2 and a downward
            // offset of 2. It does not change the typeface.
            tv.setShadowLayer(ScaleUtil.scale(2), 0, ScaleUtil.scale(2), ResManager.getInstance().getColor(R.color.black_10));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScaleUtil.scale(top);
        // historyLayout must already exist, which is why addHistoryView creates it before calling
        // this.
        historyLayout.addView(tv, params);
        return tv;
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        super.setData(cardViewItem);
        // When program is null, the title, progress and logo keep whatever an earlier bind set.
        CardItem.ProgramInfo programInfo = getData().getCard().program;
        if (programInfo != null) {
            titleText.setText(programInfo.title);
            if ("movie".equals(programInfo.type)) {
                logoView.setVisibility(View.INVISIBLE);
                //播放时长 总时长
                String progress = Math.round(programInfo.viewDuration * 10000f / programInfo.duration) / 100f + "%";
                progress = String.format("观看至 %s ", progress);
                SpannableString string = new SpannableString(progress);
                // Index 4 skips the four-character "观看至 " prefix, so only the percentage is shown
                // in white.
                string.setSpan(new ForegroundColorSpan(Color.WHITE), 4, progress.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                progressText.setText(string);
            } else {
                String unit;
                // Only tv, comic and kids use the episode unit 集. Every other non-movie type uses
                // the issue unit 期.
                if (!"tv".equals(programInfo.type) && !"comic".equals(programInfo.type) && !"kids".equals(programInfo.type)) {
                    unit = "期";
                } else {
                    unit = "集";
                }
                // For example, viewEpisode 12 with a tv type gives "观看至第 12 集", nine characters,
                // so the span from 5 to 7 covers just "12".
                String progress = String.format("观看至第 %s " + unit, programInfo.viewEpisode);
                SpannableString string = new SpannableString(progress);
                // Index 5 skips the prefix "观看至第 ", and length minus 2 leaves out the trailing
                // space and unit, so only the number is shown in white.
                string.setSpan(new ForegroundColorSpan(Color.WHITE), 5, progress.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                progressText.setText(string);
                if (programInfo.hasNewEpisode) {
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    logoView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The instanceof check also guards against a null title before addHistoryView has run,
        // because instanceof is false for null.
        if (titleText instanceof ScrollingTextView) {
            if (gainFocus) {
                ((ScrollingTextView) titleText).startScrollDelayed(500);
            } else {
                ((ScrollingTextView) titleText).stopScroll();
            }
        }
    }
}
