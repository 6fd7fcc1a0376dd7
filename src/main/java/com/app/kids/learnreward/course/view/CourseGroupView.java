/*
 * Draws one course unit as a vertical column: a background image painted behind the children, a
 * title tile with the unit name over the given drawable, then one CourseItemView row per question.
 * Every constructor runs initView, so setup is the same however the view is built. setData appends
 * views, so a second call adds another title and another set of rows.
 */
package com.app.kids.learnreward.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.kids.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.model.LearningRecord;
import com.plugin.res.ResManager;

import java.util.List;

public class CourseGroupView extends FocusLinearLayout {

    private Drawable background;

    public CourseGroupView(Context context) {
        super(context);
        initView();
    }

    public CourseGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CourseGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // The bottom padding leaves room under the last row, and clipping is turned off so
        // children can draw into the padding.
        setPadding(0, 0, 0, ScaleUtil.scale(24));
        setClipToPadding(false);
        background = ResManager.getInstance().getDrawable(R.drawable.course_bg_program);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting before super.dispatchDraw puts the background behind every child; it is inset
        // by scaled 6 on each side.
        background.setBounds(ScaleUtil.scale(6), 0, getWidth() - ScaleUtil.scale(6), getHeight());
        background.draw(canvas);
        super.dispatchDraw(canvas);
    }

    public void setData(Drawable drawable, String name, List<LearningRecord.QuestionItem> items) {
        addTitleView(drawable, name);
        addCourseItems(items);
    }

    private void addTitleView(Drawable drawable, String name) {

        FocusRelativeLayout titleLayout = new FocusRelativeLayout(getContext());
        titleLayout.setBackgroundDrawable(drawable);
        // The tile is 339 by 102; with side margins of 30 and 18 it takes 387 of the column's 399
        // width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScaleUtil.scale(339),
                ScaleUtil.scale(102));
        params.setMargins(
                ScaleUtil.scale(30),
                ScaleUtil.scale(24),
                ScaleUtil.scale(18),
                ScaleUtil.scale(30));
        titleLayout.setLayoutParams(params);
        addView(titleLayout);

        FocusTextView txtView = new FocusTextView(getContext());
        // The size is given in raw pixels so the value ScaleUtil already scaled is used as it is.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
        txtView.setTextColor(ResManager.getInstance().getColor(R.color.white));
        txtView.setText(name);
        txtView.setTypeface(null, Typeface.BOLD);
        // The name stays on one centred line, ending in an ellipsis when it is wider than the
        // 255-wide text area.
        txtView.setLines(1);
        txtView.setGravity(Gravity.CENTER);
        txtView.setEllipsize(TextUtils.TruncateAt.END);
        txtView.setShadowLayer(
                1,
                0,
                ScaleUtil.scale(4),
                ResManager.getInstance().getColor(R.color.black_10));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ScaleUtil.scale(255),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        txtView.setLayoutParams(textParams);
        titleLayout.addView(txtView);
    }

    private void addCourseItems(List<LearningRecord.QuestionItem> items) {
        // Callers must pass a non-null list; TodayCourseViewManager only passes non-empty ones.
        for (int i = 0; i < items.size(); i++) {
            CourseItemView itemView = new CourseItemView(getContext());
            boolean isLast = false;
            // Only the row at the last index is marked last, which hides its connecting line.
            if (i == items.size() - 1) {
                isLast = true;
            }
            LearningRecord.QuestionItem questionItem = items.get(i);
            if (questionItem != null) {
                itemView.setData(questionItem.hint, isLast, questionItem.score, questionItem.type);
                // Each row is 399 by 138, the same 138 that TodayCourseViewManager counts per
                // question when sizing the scroll height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ScaleUtil.scale(399),
                        ScaleUtil.scale(138));
                addView(itemView, params);
            }
        }
    }
}
