/*
 * Fills the today's-course layout from a LearningRecord: a title line built from the record, then
 * one column for each of at most the first four units. Before the columns are added, the scroll
 * container's height is sized from the unit with the most questions, so paging can reach the
 * bottom. Key events are handed to the scroll container, which turns up/down presses into page
 * scrolls.
 */
package com.app.kids.learnreward.course.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.kids.R;
import com.app.kids.StatsReporter;
import com.app.kids.learnreward.course.view.CourseGroupView;
import com.app.kids.learnreward.course.view.CourseScrollLinearLayout;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.model.LearningRecord;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

import java.util.List;

public class TodayCourseViewManager extends BasePage {

    private FocusManagerLayout managerLayout;
    private FocusTextView titleView;
    private FocusLinearLayout courseLayout;
    private CourseScrollLinearLayout scrollLayout;
    private LearningRecord courseData;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The fields below are set only when the bound view is a FocusManagerLayout; setData and
        // dispatchKeyEvent use them without checks, so they depend on that case.
        if (view instanceof FocusManagerLayout) {

            managerLayout = (FocusManagerLayout) view;
            managerLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.learn_task_bg,
                    Bitmap.Config.RGB_565));

            scrollLayout = (CourseScrollLinearLayout) view.findViewById(R.id.course_scroll_linear_layout);
            scrollLayout.setPreviewBottomLength(ScaleUtil.scale(120));
            scrollLayout.setScrollMode(3);

            titleView = (FocusTextView) view.findViewById(R.id.course_title_txt_view);
            courseLayout = (FocusLinearLayout) view.findViewById(R.id.course_course_linear_layout);

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a scroll animation runs, every key is consumed here; up/down presses become page
        // scrolls.
        return scrollLayout.dispatchKeyEvent(event);
    }

    @Override
    public <T> void setData(T t) {
        if (t instanceof LearningRecord) {
            courseData = (LearningRecord) t;

            // The title joins courseSubjectSid and durationTotal with a separator, with fixed text
            // around the number.
            String program = courseData.courseSubjectSid + " · " +
                    "第" +
                    courseData.durationTotal +
                    "天";
            titleView.setText(program);

            List<LearningRecord.UnitItem> units = courseData.units;
            if (units != null && units.size() > 0) {
                int size = units.size();
                // Only the first four units are shown, matching the four subject drawables and the
                // same cap in updateScrollHeight.
                if (size > 4) {
                    size = 4;
                }
                updateScrollHeight(units);
                for (int i = 0; i < size; i++) {
                    LearningRecord.UnitItem item = units.get(i);
                    // A null unit is skipped but still uses up its index, so later units keep the
                    // margin and drawable of their list position.
                    if (item != null) {
                        // The first column sits flush left; the others get 24, which
                        // addCourseGroup scales.
                        int margin = 24;
                        if (i == 0) {
                            margin = 0;
                        }
                        Drawable drawable;
                        if (i == 0) {
                            drawable = ResManager.getInstance().getDrawable(R.drawable.subject_1);
                        } else if (i == 1) {
                            drawable = ResManager.getInstance().getDrawable(R.drawable.subject_2);
                        } else if (i == 2) {
                            drawable = ResManager.getInstance().getDrawable(R.drawable.subject_3);
                        } else {
                            drawable = ResManager.getInstance().getDrawable(R.drawable.subject_4);
                        }
                        addCourseGroup(item, drawable, margin);
                        // Reported once per non-null unit, including units that addCourseGroup
                        // leaves out because they have no questions.
                        StatsReporter.reportSyllabusView();
                    }
                }
            }
        }
    }

    private void updateScrollHeight(List<LearningRecord.UnitItem> units) {
        int height;
        int maxCount = 0;
        if (units != null && units.size() > 0) {
            int size = units.size();
            if (size > 4) {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                LearningRecord.UnitItem item = units.get(i);
                if (item != null) {
                    List<LearningRecord.QuestionItem> items = item.questions;
                    int realSize = items == null ? 0 : items.size();
                    if (realSize > maxCount) {
                        maxCount = realSize;
                    }
                }
            }
            // 138 is the row height CourseGroupView gives each question, so a tallest column of 3
            // questions gives scale(484) + 3 × scale(138).
            height = ScaleUtil.scale(484) + ScaleUtil.scale(138) * maxCount;
            scrollLayout.setTotalHeight(height);
        }
    }

    private void addCourseGroup(LearningRecord.UnitItem data, Drawable drawable, int leftMargin) {
        if (data != null) {
            // Units with null or empty questions add no column, so addCourseItems never receives a
            // null list from here.
            if (data.questions != null && data.questions.size() > 0) {
                CourseGroupView view = new CourseGroupView(courseLayout.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ScaleUtil.scale(399),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(ScaleUtil.scale(leftMargin), 0, 0, 0);
                view.setLayoutParams(params);
                // Width 399 matches the question row width in CourseGroupView; the view is
                // attached before setData fills it.
                courseLayout.addView(view);
                view.setData(drawable, data.name, data.questions);
            }
        }
    }
}
