/*
 * Subject navigation item for the learn park page, built on SubjectItemView. It inflates its own
 * layout, styles the name text with an end ellipsis and a shadow, and sets up its own focus
 * drawable and params. Focus changes start or stop scrolling of the name when the inflated name
 * view is a ScrollingTextView. select() marks the item selected and shows bold white text on a
 * selected background.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.plugin.res.ResManager;

/**
 * 课程分类view
 */

public class NewLearnParkCourseItemView extends SubjectItemView {

    public NewLearnParkCourseItemView(Context context) {
        super(context);
    }

    public NewLearnParkCourseItemView(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewLearnParkCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides the base setup; nameView, which this method assigns, is a field inherited from
     * SubjectItemView.
     */
    @Override
    protected void initView() {
        ResManager.getInstance().inflate(R.layout.view_new_learn_park_course_item, this, true);

        nameView = (FocusTextView) findViewById(R.id.subject_name);
        // Long names are cut with an ellipsis at the end rather than wrapped.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setIncludeFontPadding(false);
        nameView.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_10));

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.nav_item_focused));
        FocusParams params = new FocusParams(1.1f, 1.1f, 0f, 1f, 15, 200);
        params.setFocusDrawable(focusDrawable);

        setFocusPadding(new Rect(30, 18, 30, 54));
        setOverlayRoundedConnerRadius(4);
        setFocusParams(params);
        setFocusable(true);
        setDrawFocusAboveContent(false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // The base focus handling runs first, then the name's scrolling follows the new focus
        // state.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // If the layout inflates a plain FocusTextView, the instanceof checks fail and focus
            // changes do nothing more here.
            if (nameView instanceof ScrollingTextView) {
                ((ScrollingTextView) nameView).startScroll();
            }
        } else {
            if (nameView instanceof ScrollingTextView) {
                ((ScrollingTextView) nameView).stopScroll();
            }
        }
    }

    @Override
    public void select() {
        setSelected(true);

        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.nav_item_selected));
        nameView.setTextColor(ResManager.getInstance().getColor(R.color.white));
    }
}
