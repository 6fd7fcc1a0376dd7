/*
 * Fills the personal center views from the result in memory storage and manages focus across the
 * horizontal course list and the account header. On MSG_SHOW_CONTENT it configures the list,
 * builds the adapter and chooses what to focus. That is either the item matching the current
 * course, or, after a state restore, the saved list position and clicked header view. Course
 * clicks and header actions record clickedViewId, focusPosition and scrollOffset before routing
 * elsewhere. onSaveBundle writes them out, and onRevertBundle reads them back and sets
 * needsRestore, which restoreFocus consumes once. Selecting a course fills the title and info text
 * views.
 */
package com.app.ucenter.personalCenter.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.adapter.PersonalCenterCourseAdapter;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.app.ucenter.personalCenter.data.PersonalCenterData.CourseInfo;
import com.app.ucenter.personalCenter.data.PersonalCenterData.CourseSubject;
import com.app.ucenter.personalCenter.view.PersonalCenterAccountView;
import com.app.ucenter.common.StudyEventReporter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;

import java.util.ArrayList;

/**
 * 宝贝中心页面View管理类。
 */
public class PersonalCenterViewManager extends BasePage {

    private FocusRelativeLayout rootLayout;
    private PersonalCenterAccountView accountView;
    private FocusTextView courseTitleView;
    private FocusTextView courseInfoView;
    private FocusListView courseListView;

    private PersonalCenterCourseAdapter courseAdapter;

    /**
     * Bundle keys for clickedViewId, scrollOffset and focusPosition, written in onSaveBundle and
     * read in onRevertBundle.
     */
    static final String CLICK_VIEW_KEY                  = "KEY_CLICK_VIEW";
    static final String CONTENT_SCROLL_KEY              = "KEY_CONTENT_SCROLL";
    static final String CONTENT_FOCUS_POSITION_KEY      = "KEY_CONTENT_FOCUS_POSITION";

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Both texts are cleared first, so an item without an intro or subjects shows nothing
            // rather than the previous item's text.
            courseTitleView.setText("");
            courseInfoView.setText("");

            CourseInfo course = (CourseInfo) courseAdapter.getItem(position);
            if (course != null) {
                if (!TextUtils.isEmpty(course.briefIntroduction)) {
                    courseTitleView.setText(course.briefIntroduction);
                }
                ArrayList<CourseSubject> list = course.subjects;
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    StringBuffer buffer = new StringBuffer();
                    // Each subject with a non-empty intro adds one line ending in a newline; e.g.
                    // intros "A", null, "B" give "A\nB\n".
                    for (int i = 0; i < size; i++) {
                        CourseSubject subject = list.get(i);
                        if (subject != null && !TextUtils.isEmpty(subject.briefIntroduction)) {
                            buffer.append(subject.briefIntroduction + "\n");
                        }
                    }
                    courseInfoView.setText(buffer.toString());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // -1 records that a list item, not a header view, was clicked, which sends
            // restoreFocus down its list branch.
            clickedViewId = -1;
            focusPosition = position;
            // The item's x position within the list is saved as the left offset later passed to
            // setSelectionFromLeft.
            scrollOffset = (int) view.getX();

            CourseInfo course = (CourseInfo) courseAdapter.getItem(position);
            if (course != null) {
                // Courses with status code -1 do not open; any other code routes with link type
                // 100045 and the course sid.
                if (course.courseStatusCode != -1) {
                    BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                    builder.setLinkType(100045);
                    builder.setCourseSid(course.courseSid);
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                }
            }
        }
    };

    private OnItemActionListener actionListener = new OnItemActionListener() {
        @Override
        public void onItemAction(View item, int actionId) {
            // The header view id, list position and left edge of the selected item are recorded
            // before routing, so restoreFocus can bring back both header focus and list scroll.
            clickedViewId = item.getId();
            focusPosition = courseListView.getSelectedItemPosition();
            if (courseListView.getSelectedView() != null) {
                scrollOffset = courseListView.getSelectedView().getLeft();
            }
            // Ids 0 and 2 route to the same link type, 61. Ids 1 and 4 pass link values, and 4
            // also reports a modify_age study event. An id outside 0 to 4 only records the focus
            // state.
            switch (actionId) {
                case 0:
                    BasicRouterInfo routerInfo = new BasicRouterInfo();
                    routerInfo.linkType = 61;
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
                    break;
                case 1:
                    BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                    builder.setLinkType(76);
                    builder.setLinkValue("key_set_baby");
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                    break;
                case 2:
                    BasicRouterInfo routerInfo2 = new BasicRouterInfo();
                    routerInfo2.linkType = 61;
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo2);
                    break;
                case 3:
                    BasicRouterInfo routerInfo3 = new BasicRouterInfo();
                    routerInfo3.linkType = 100039;
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo3);
                    break;
                case 4:
                    BasicRouterInfo.RouterInfoBuilder ageBuilder = new BasicRouterInfo.RouterInfoBuilder();
                    ageBuilder.setLinkType(100009);
                    ageBuilder.setLinkValue("key_default_baby");
                    ageBuilder.setFrom(String.valueOf(100044));
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), ageBuilder.build());
                    StudyEventReporter.reportDefaultStudy("modify_age");
                    break;
            }
        }
    };

    @Override
    public void bindView(View view) {
        super.bindView(view);
        rootLayout = (FocusRelativeLayout) view;
        accountView = rootLayout.findViewById(R.id.personal_center_head_view);
        courseTitleView = rootLayout.findViewById(R.id.personal_center_course_title);
        courseInfoView = rootLayout.findViewById(R.id.personal_center_course_info);
        courseListView = rootLayout.findViewById(R.id.personal_center_course_list_view);
    }

    @Override
    public <T> void handleMessage(int msgId, T data) {
        super.handleMessage(msgId, data);
        switch (msgId) {
            case PersonalCenterPageManager.MSG_SHOW_CONTENT:
                // The list is configured before setData, so listeners and layout settings are in
                // place when the adapter is set and the selection is made.
                setupCourseList();
                // The argument is ignored; setData reads the result from memory storage itself.
                this.setData(this);
                break;
            default:
        }
    }

    @Override
    public <T> void setData(T data){
        PersonalCenterData.PersonalCenterResult result = (PersonalCenterData.PersonalCenterResult)
                CoreInitializer.getStorageManager().getMemoryData("key_personal_center_result");
        // With a null result nothing is filled. With an empty course list the header is filled,
        // but no adapter is set and focus is not moved.
        if(result != null){
            accountView.setData(result, actionListener);
            ArrayList<PersonalCenterData.CourseInfo> courseList = result.courseList;
            if (courseList != null && courseList.size() > 0) {
                courseAdapter = new PersonalCenterCourseAdapter(rootLayout.getContext(), courseList);
                courseListView.setAdapter(courseAdapter);
                // findSelectedIndex must run before restoreFocus, because focusSelectedItem reads
                // selectedIndex.
                findSelectedIndex(result.currentCourse, courseList);
                restoreFocus();
            }
        }
    }

    private void setupCourseList() {
        courseListView.setDividerWidth(ScaleUtil.scale(36));
        courseListView.setOrientation(0);
        courseListView.setDisableParentFocusSearch(true);
        courseListView.setClipChildren(false);
        courseListView.setIgnoreEdge(true);
        courseListView.setIgnoreEdgeLeftLength(ScaleUtil.scale(132));
        courseListView.setIgnoreEdgeRightLength(ScaleUtil.scale(132));
        courseListView.setOffsetPreViewLength(true, 0);
        courseListView.setPreviewLeftLength(ScaleUtil.scale(132));
        courseListView.setPreviewRightLength(ScaleUtil.scale(132));
        courseListView.setHasChildOverlappingRendering(true);
        courseListView.setOnItemClickListener(itemClickListener);
        courseListView.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Linear search for the first course whose sid equals currentCourse. If none matches,
     * selectedIndex keeps its earlier value, -1 at first. currentCourse must not be null, since
     * equals is called on it.
     */
    private void findSelectedIndex(String currentCourse, ArrayList<CourseInfo> courseList) {
        for (int i = 0; i < courseList.size(); i++) {
            CourseInfo course = courseList.get(i);
            if (currentCourse.equals(course.courseSid)) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * needsRestore is set by onRevertBundle and cleared by onSaveBundle and restoreFocus.
     * selectedIndex comes from the current course, and the other three are the saved focus state.
     */
    boolean needsRestore = false;
    int scrollOffset = 0;
    int focusPosition = -1;
    int selectedIndex = -1;
    int clickedViewId = -1;

    private void restoreFocus() {
        if (needsRestore) {
            needsRestore = false;
            // A saved header view id that the account view still resolves gets focus back after
            // the list scroll is restored. An id it does not resolve falls back to focusing the
            // current course.
            if (clickedViewId != -1) {
                View view = accountView.getViewForId(clickedViewId);
                if (view != null) {
                    // The list is scrolled to the saved position with its saved left offset minus
                    // 132 before focus moves.
                    courseListView.setSelectionFromLeft(focusPosition, scrollOffset - 132);
                    peekFocusManagerLayout().setFocusedView(accountView.getViewForId(clickedViewId), 0);
                } else {
                    focusSelectedItem();
                }
            } else {
                courseListView.setSelectionFromLeft(focusPosition, scrollOffset - 132);
                // Focus is set in a posted task, so it runs after the new selection is applied;
                // the selected view is checked because it can be null.
                courseListView.post(new Runnable() {
                    @Override
                    public void run() {
                        View selectedView = courseListView.getSelectedView();
                        if (selectedView != null) {
                            // 130: 向下方向
                            peekFocusManagerLayout().setFocusedView(selectedView, View.FOCUS_DOWN);
                        }
                    }
                });
            }
        } else {
            focusSelectedItem();
        }
    }

    private void focusSelectedItem() {
        int position = selectedIndex;
        // The first four indices have fixed offsets; every other index, including -1, takes the
        // default.
        int offset = computeScrollOffset();
        courseListView.setSelectionFromLeft(position, offset);
        courseListView.post(new Runnable() {
            @Override
            public void run() {
                View selectedView = courseListView.getSelectedView();
                if (selectedView != null) {
                    peekFocusManagerLayout().setFocusedView(selectedView, View.FOCUS_DOWN);
                }
            }
        });
    }

    /**
     * Maps selectedIndex to a target left position and subtracts the scaled 132 preview length.
     * E.g. index 0 gives scale(132) - scale(132), placing the first item at the left. Index 2
     * gives scale(1072) - scale(132), which is 940 when scaling is 1:1. Index 3 and any other
     * value use scale(1354) - scale(132).
     */
    private int computeScrollOffset() {
        int selectionLength;
        switch (selectedIndex) {
            case 0:
                selectionLength = ScaleUtil.scale(132);
                break;
            case 1:
                selectionLength = ScaleUtil.scale(636 - 34);
                break;
            case 2:
                selectionLength = ScaleUtil.scale(1106 - 34);
                break;
            case 3:
                selectionLength = ScaleUtil.scale(1354);
                break;
            default:
                selectionLength = ScaleUtil.scale(1354);
        }
        return selectionLength - ScaleUtil.scale(132);
    }

    @Override
    public <T> void onSaveBundle(T t) {
        super.onSaveBundle(t);
        // Clearing the flag means only a later onRevertBundle can make the next setData restore
        // saved focus.
        needsRestore = false;
        Bundle bundle = (Bundle) t;
        bundle.putInt(CLICK_VIEW_KEY, clickedViewId);
        bundle.putInt(CONTENT_SCROLL_KEY, scrollOffset);
        bundle.putInt(CONTENT_FOCUS_POSITION_KEY, focusPosition);
    }

    @Override
    public <T> void onRevertBundle(T t) {
        super.onRevertBundle(t);
        needsRestore = true;
        Bundle bundle = (Bundle) t;
        // These values are used by restoreFocus on the next setData after needsRestore is set just
        // above.
        clickedViewId = bundle.getInt(CLICK_VIEW_KEY);
        scrollOffset = bundle.getInt(CONTENT_SCROLL_KEY, 0);
        focusPosition = bundle.getInt(CONTENT_FOCUS_POSITION_KEY, 0);
    }

    /**
     * Walks up the parents of rootLayout and returns the first FocusManagerLayout found, or null
     * when the chain ends without one.
     */
    public FocusManagerLayout peekFocusManagerLayout() {
        ViewParent parent = rootLayout.getParent();
        while (true) {
            if (parent instanceof FocusManagerLayout) {
                return parent instanceof FocusManagerLayout ? (FocusManagerLayout) parent : null;
            }
            if (parent == null) {
                break;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Passed to PersonalCenterAccountView.setData; actionListener handles action ids 0 to 4 and
     * uses the view's id to restore header focus.
     */
    public interface OnItemActionListener {
        public void onItemAction(View view, int action);
    }
}
