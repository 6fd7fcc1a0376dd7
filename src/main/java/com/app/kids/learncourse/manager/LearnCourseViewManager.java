/*
 * Shows the courses as a focus-driven list and remembers which card was opened, so the list can be
 * scrolled back and refocused there after the page is restored. bindView configures the list, and
 * setData installs a fresh adapter and calls restoreFocus if onRevertBundle ran first. A click
 * records the card's position and top offset, routes to the course page and logs a click event.
 * onSaveBundle writes those two values out under viewPos and viewTop.
 */
package com.app.kids.learncourse.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.CourseInfo;
import com.app.kids.learncourse.util.StudyParadiseTracker;
import com.app.kids.learncourse.view.adapter.LearnCourseAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;

import java.util.ArrayList;

@Deprecated
public class LearnCourseViewManager extends BasePage implements
        LearnCourseAdapter.OnItemClickListener {

    private static final String TAG = "LearnCourseViewManager";

    private FocusRecyclerView recyclerView;
    private LearnCourseAdapter adapter;
    private FocusManagerLayout focusLayout;
    /**
     * Set only by onRevertBundle and cleared by onSaveBundle; setData checks it to decide whether
     * to jump back to the saved card.
     */
    private boolean needRestore = false;
    private int viewPosition = 0;
    /**
     * Offset of the clicked card below the list's top padding, used again as the scroll offset
     * when restoring.
     */
    private int viewTop = 0;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        focusLayout = (FocusManagerLayout) rootView;
        recyclerView = (FocusRecyclerView) rootView.findViewById(R.id.course_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(),
                1, false));
        // Preview and preload distances pass through ScaleUtil so these margins follow the screen
        // scale.
        recyclerView.setPreviewTopLength(ScaleUtil.scale(200));
        recyclerView.setPreviewBottomLength(ScaleUtil.scale(200));
        recyclerView.setPreloadTopSpace(ScaleUtil.scale(300));
        recyclerView.setPreloadBottomSpace(ScaleUtil.scale(300));
        recyclerView.setClipChildren(false);

        recyclerView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent,
                          FocusRecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds scaled spacing under every card; the other sides keep whatever the base
                // decoration set.
                outRect.bottom = ScaleUtil.scale(36);
            }
        });
    }

    @Override
    public <T> void setData(T data) {
        // A null argument leaves the current adapter in place, but focus restoration below still
        // runs.
        if (data != null) {
            adapter = new LearnCourseAdapter();
            adapter.setOnItemClickListener(this);
            adapter.setItems((ArrayList<CourseInfo>) data);
            recyclerView.setAdapter(adapter);
        }

        if (needRestore) {
            restoreFocus();
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle instanceof Bundle) {
            // The values are only stored here; restoration happens on the next setData call, so
            // this must come before setData to have any effect.
            needRestore = true;
            viewPosition = ((Bundle) bundle).getInt("viewPos");
            viewTop = ((Bundle) bundle).getInt("viewTop");
        }
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (bundle instanceof Bundle) {
            needRestore = false;
            ((Bundle) bundle).putInt("viewPos", viewPosition);
            ((Bundle) bundle).putInt("viewTop", viewTop);
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        viewPosition = position;
        // The result is later passed as the scroll offset in restoreFocus. For example, a card
        // whose top is 250 in a list with a top padding of 50 stores 200.
        viewTop = view.getTop() - recyclerView.getPaddingTop();
        CourseInfo item = adapter.getItemAt(position);
        if (item != null) {
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            // The same link type is sent again as the tracking event's link type below.
            builder.setLinkType(100045);
            builder.setTitle(item.name);
            builder.setCourseSid(item.courseSid);
            AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
            String id = item.courseSid;
            StudyParadiseTracker.reportLinkEvent(StudyParadiseTracker.EventType.CLICK,
                    String.valueOf(100045), id);
        }
    }

    private void restoreFocus() {
        // Stops the focus layout from picking its first focusable child, so that focus can be
        // placed on the saved card instead.
        focusLayout.setFindFirstFocusEnable(false);
        recyclerView.scrollToPositionWithOffset(viewPosition, viewTop);
        // Posted so the lookup runs after the scroll has laid out children; if the card is still
        // not attached, focus is left unchanged.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                View child = recyclerView.getViewByPosition(viewPosition);
                if (child != null) {
                    focusLayout.setFocusedView(child, View.FOCUS_DOWN);
                }
            }
        });
    }

}
