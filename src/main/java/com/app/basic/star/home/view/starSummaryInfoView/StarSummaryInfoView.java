/*
 * Builds a vertical, centred panel for a person's profile: a one-line bold title, a row of tags
 * split by thin dividers, and a summary of up to 12 lines. Its children are created in code, not
 * inflated; setAllData and setData clear every child and rebuild them in the order title, tag
 * container, summary, which is the order the layout stacks them. The summary text view is made
 * focusable, and getFirstFocusableItemView returns it so callers can request focus.
 * dispatchKeyEvent consumes Back, calling the dismiss callback when the key is released, and
 * reports every DPAD direction as handled, so these keys are not passed up to parent views.
 */
package com.app.basic.star.home.view.starSummaryInfoView;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.basic.R;
import com.app.basic.star.home.analytics.StarDetailInfo;
import com.app.basic.star.home.manager.StarInfoViewManager;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * 影人简介视图
 */
public class StarSummaryInfoView extends FocusLinearLayout {
    /**
     * Recreated by each setAllData or setData call; setData leaves the title text empty.
     */
    private FocusTextView titleView;
    private FocusLinearLayout tagContainer;
    /**
     * Only setAllData sets this; setData leaves the previous value in place.
     */
    private StarDetailInfo.Detail starData;
    private StarInfoViewManager.Callback dismissListener;
    /**
     * Holds the last summary view built; it stays null until setAllData or setData adds one.
     */
    private View firstFocusableView;
    /**
     * Shared by the title, the tag container and the summary, and also used by countLines, so line
     * counts are measured at the same width the summary is given.
     */
    private int contentWidth = ScaleUtil.scale(1008);
    private int tagHeight = ScaleUtil.scale(28);
    private int tagTopMargin = ScaleUtil.scale(23);
    /**
     * After 12 lines the summary is cut off with an ellipsis at the end.
     */
    private int summaryMaxLines = 12;
    private float lineSpacingExtra = ScaleUtil.scale(10);

    public StarSummaryInfoView(Context context) {
        super(context);
        initView();
    }

    public StarSummaryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarSummaryInfoView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The panel itself takes no focus; the summary child is the focusable view.
        setFocusable(false);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 创建影人姓名标题
     */
    private FocusTextView createTitleView() {
        FocusTextView titleTextView = new FocusTextView(getContext());
        LayoutParams layoutParams1 = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setMaxLines(1);
        titleTextView.setTextColor(getResources().getColor(R.color.white));
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(48));
        titleTextView.setLayoutParams(layoutParams1);
        // Adds the view to this layout right away, so the order of the create calls decides the
        // vertical order.
        addView(titleTextView);
        return titleTextView;
    }

    /**
     * 创建标签容器
     */
    private FocusLinearLayout createTagContainer() {
        FocusLinearLayout focusLinearLayout1 = new FocusLinearLayout(getContext());
        LayoutParams layoutParams2 = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.setMargins(0, tagTopMargin, 0, 0);
        focusLinearLayout1.setLayoutParams(layoutParams2);
        focusLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        focusLinearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(focusLinearLayout1);
        return focusLinearLayout1;
    }

    /**
     * 添加影人标签
     */
    private void addTags(List<String> tagInfoList) {
        // A null or empty list returns before anything is added, so the tag container that was
        // just created stays empty.
        if (tagInfoList == null || tagInfoList.isEmpty()) {
            return;
        }
        tagContainer.removeAllViews();
        FocusLinearLayout tagViews = new FocusLinearLayout(getContext());
        tagViews.setOrientation(LinearLayout.HORIZONTAL);
        tagViews.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams tagLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Divider is 1 unscaled pixel wide and 28 scaled tall, moved down 6 with 16 on each side.
        LinearLayout.LayoutParams spliterLayoutParams = new LinearLayout.LayoutParams(1, ScaleUtil.scale(28));
        spliterLayoutParams.leftMargin = ScaleUtil.scale(16);
        spliterLayoutParams.rightMargin = ScaleUtil.scale(16);
        spliterLayoutParams.topMargin = ScaleUtil.scale(6);
        for (int tagIndex = 0; tagIndex < tagInfoList.size(); tagIndex++) {
            FocusTextView tagView = new FocusTextView(getContext());
            tagView.setText(tagInfoList.get(tagIndex));
            tagView.setIncludeFontPadding(false);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
            tagView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            tagView.setLayoutParams(tagLayoutParams);
            tagViews.addView(tagView);
            // A divider follows every tag except the last; for example, three tags give tag,
            // divider, tag, divider, tag.
            if (tagIndex != tagInfoList.size() - 1) {
                View spliter = new View(getContext());
                spliter.setBackgroundColor(ResManager.getInstance().getColor(R.color.white_60));
                spliter.setLayoutParams(spliterLayoutParams);
                tagViews.addView(spliter);
            }
        }
        tagContainer.addView(tagViews);
    }

    public void setAllData(StarDetailInfo.Detail detail, Drawable drawable, List<String> tagInfoList) {
        // A null detail leaves the current content and background as they are.
        if (detail != null) {
            removeAllViews();
            starData = detail;
            // A null drawable keeps the existing background.
            if (drawable != null) {
                setBackgroundDrawable(drawable);
            }
            titleView = createTitleView();
            tagContainer = createTagContainer();
            titleView.setText(detail.name);
            addTags(tagInfoList);
            addSummaryView(starData.summary);
        }
    }

    public void setData(String summary) {
        // Null leaves the panel as it is; an empty string still rebuilds it and shows the fallback
        // text. The title is left blank and no tags are added.
        if (summary != null) {
            removeAllViews();
            titleView = createTitleView();
            tagContainer = createTagContainer();
            addSummaryView(summary);
        }
    }

    //添加内容简介
    private void addSummaryView(String summary) {
        // Null or empty text is replaced with the detail_no_summary string before it is measured.
        if (TextUtils.isEmpty(summary)) {
            summary = ResManager.getInstance().getString(R.string.detail_no_summary);
        }
        FocusTextView summaryTextView = new FocusTextView(getContext());
        LayoutParams summartTextLayoutParams = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
        summartTextLayoutParams.setMargins(0, ScaleUtil.scale(36), 0, 0);
        summartTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        summaryTextView.setMaxLines(summaryMaxLines);
        summaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        summaryTextView.setLineSpacing(lineSpacingExtra, 1f);
        summaryTextView.setTextColor(ResManager.getInstance().getColor(R.color.white_70));
        summaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(32));
        summaryTextView.setFocusable(true);
        summaryTextView.setFocusParams(new FocusParams(1f, 1f, 0f, 1f));

        firstFocusableView = summaryTextView;

        // Lines are counted before the text is set, using this view's paint at the 32 size set
        // above; text that fits on one line is centred, and longer text keeps its default
        // alignment.
        if (countLines(summary, summaryTextView) == 1) {
            summaryTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        addView(summaryTextView, summartTextLayoutParams);
        summaryTextView.setText(summary);
    }

    public View getFirstFocusableItemView() {
        return firstFocusableView == null ? null : firstFocusableView;
    }

    private int countLines(String text, TextView summaryView) {
        if (!TextUtils.isEmpty(text)) {
            // The count depends on the text, the paint and contentWidth; the spacing values match
            // what is set on the summary view.
            StaticLayout layout = new StaticLayout(text, summaryView.getPaint(), contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, lineSpacingExtra, false);
            return layout.getLineCount();
        }
        return 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean mindDispatchKey = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The callback fires only on key release, not on the press.
                if (dismissListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissListener.onDone();
                }
                // Back is returned as handled without calling super, so child views never receive
                // it.
                mindDispatchKey = true;
                break;
            default:
                mindDispatchKey = super.dispatchKeyEvent(event);
                // These four keys are reported as handled even when super returned false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    mindDispatchKey = true;
                }
                break;
        }
        return mindDispatchKey;
    }

    public void setOnDismissClickListener(StarInfoViewManager.Callback dismiss) {
        // Used only when Back is released; with null, Back is still consumed but no callback runs.
        this.dismissListener = dismiss;
    }

}
