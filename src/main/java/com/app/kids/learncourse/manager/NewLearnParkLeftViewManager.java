/*
 * Drives the left column's vertical list of course banners. setData builds the adapter from the
 * course list, then either focuses the first row or restores a saved row. Each focus change
 * records the row's position and queues a delayed message; when it fires, loadCourseData asks the
 * page manager to reset and then show the course stored in memory at that position.
 * dispatchKeyEvent records whether the last key was vertical. That flag decides whether a load
 * happens and how a row looks when it loses focus. viewPos, viewTop and lastLoadedPos go through
 * the page bundle, so a returning page keeps its row without loading it again.
 */
package com.app.kids.learncourse.manager;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.LearnParkModels;
import com.app.kids.learncourse.util.StudyParadiseTracker;
import com.app.kids.learncourse.view.SubjectItemView;
import com.app.kids.learncourse.view.adapter.NewLearnParkSubjectAdapter;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.core.CoreInitializer;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;

public class NewLearnParkLeftViewManager extends BasePage {

    /**
     * The only message the handler reacts to. Focus changes queue it, and the right-key handling
     * checks whether it is still pending.
     */
    private static final int MSG_LOAD_DATA = 0;

    /**
     * Action the page manager passes to handleMessage to put focus back on the selected row.
     */
    public static final int LEFT_REFOCUS_TYPE = 1;

    private FocusRecyclerView recyclerView;
    private NewLearnParkSubjectAdapter adapter;
    private FocusManagerLayout focusLayout;

    /**
     * Set by onRevertBundle and cleared by onSaveBundle; while true, setData restores the saved
     * row instead of focusing the first one.
     */
    private boolean restored = false;
    /**
     * Set by dispatchKeyEvent before focus moves, and false only after a right key press. It
     * chooses whether a row losing focus is unselected or kept selected, and loadCourseData does
     * nothing while it is false.
     */
    private boolean verticalNav = true;
    /**
     * Lets only the first focus on this page use the short delay.
     */
    private boolean firstFocus = true;
    /**
     * Adapter position of the row that last took focus; the page manager reads it through
     * getViewPos to check which course is current.
     */
    private int viewPos = 0;
    /**
     * Position whose course was last sent to the page manager. It starts at -1, so the first focus
     * at position 0 always differs and triggers a load.
     */
    private int lastLoadedPos = -1;
    /**
     * Pixel top of the selected row, kept so restoreSelection can scroll it back to the same
     * offset.
     */
    private int viewTop = 0;

    /**
     * A Handler built with no looper binds to the thread that creates this object, so
     * loadCourseData runs there after the delay.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadCourseData();
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // getChildPosition gives the adapter position of the row, not its index among the
                // visible children.
                viewPos = recyclerView.getChildPosition(v);
                recyclerView.setLastSelectedView(v);
                ((SubjectItemView) v).unselect();

                ((SubjectItemView) v).highlight();
                // the first focus loads almost at once, later moves wait for the user to settle
                int focusDelay = 500;
                if (firstFocus) {
                    firstFocus = false;
                    focusDelay = 50;
                }

                // Dropping any pending load before queuing a new one means fast moves only load
                // the row where focus stops. For example, moving down three rows within 500 ms
                // sends a single load, for the third row. No message is queued when focus lands on
                // the row already loaded.
                handler.removeMessages(MSG_LOAD_DATA);
                if (lastLoadedPos != viewPos) {
                    handler.sendEmptyMessageDelayed(MSG_LOAD_DATA, focusDelay);
                }
            } else if (v instanceof SubjectItemView) {
                // Leaving by up or down clears the row. Leaving by the right key keeps it marked
                // as the current course and reports a tab view event for it.
                if (verticalNav) {
                    ((SubjectItemView) v).unselect();
                } else {
                    ((SubjectItemView) v).select();
                    int position = recyclerView.getChildPosition(v);
                    LearnParkModels.CourseBanner item = adapter.getItemAt(position);
                    if (item != null) {
                        StudyParadiseTracker.reportEvent("tabview",
                                item.courseSid, item.name, null, null, null, null, null, false);
                    }
                }
            }
        }
    };

    @Override
    public void bindView(View rootView) {
        focusLayout = (FocusManagerLayout) rootView;
        focusLayout.setFindFirstFocusEnable(false);
        recyclerView = (FocusRecyclerView) focusLayout.findViewById(R.id.course_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), 1, false));
        recyclerView.setClipChildren(false);
        recyclerView.setFocusable(false);
        recyclerView.setDisableVerticalParentFocusSearch(true);
        recyclerView.requestFocus();
        recyclerView.setTag(R.id.find_focus_view, 1);
        recyclerView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 18 design pixels, scaled to the screen, under each row.
                outRect.bottom = ScaleUtil.scale(18);
            }
        });
        // With a scale of one this is (1080 - 150) / 2 - 40 = 425, used as both the top and the
        // bottom preview length.
        int previewLength= (ScaleUtil.scale(1080)-ScaleUtil.scale(150))/2- ScaleUtil.scale(40);
        recyclerView.setPreviewTopLength(previewLength);
        recyclerView.setPreviewBottomLength(previewLength);

    }

    @Override
    public <T> void setData(T data) {
        // Null data keeps the previous adapter, so the restore path below can still read from it.
        if (data != null) {
            adapter = new NewLearnParkSubjectAdapter();
            adapter.setOnFocusChangeListener(focusListener);
            adapter.setItems((ArrayList<LearnParkModels.CourseBanner>) data);
            recyclerView.setAdapter(adapter);
        }

        // On restore, the saved course goes straight to the page manager instead of waiting for a
        // focus event. lastLoadedPos already equals viewPos, so no later load is queued for that
        // row.
        if (restored) {
            if (adapter != null) {
                LearnParkModels.CourseBanner course = adapter.getItemAt(viewPos);
                listener.handleViewManager(getViewManagerId(), NewLearnParkPageManager.ACTION_SHOW_DATA, course);
            }
            restoreSelection();
        } else {
            // Posted so the first child exists after layout; giving it focus runs the focus
            // listener, which loads position 0 after 50 ms.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    View v = recyclerView.getChildAt(0);
                    if (v != null) {
                        focusLayout.setFocusedView(v, View.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (bundle instanceof Bundle) {
            restored = false;
            View v = recyclerView.getLastSelectedView();
            // The top is only refreshed when the last selected view still shows viewPos; otherwise
            // the previously saved viewTop is written.
            if (v != null && recyclerView.getChildPosition(v) == viewPos) {
                viewTop = v.getTop();
            }
            ((Bundle) bundle).putInt("viewPos", viewPos);
            ((Bundle) bundle).putInt("viewTop", viewTop);
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle instanceof Bundle) {
            restored = true;
            viewTop = ((Bundle) bundle).getInt("viewTop");
            viewPos = ((Bundle) bundle).getInt("viewPos");
            // Marks the saved position as already loaded, so refocusing it does not request the
            // course again.
            lastLoadedPos = viewPos;
        }
    }

    private void restoreSelection() {
        // The scroll puts the saved row back at its old offset. The posted pass runs after layout,
        // finds the child bound to viewPos and marks it selected.
        recyclerView.scrollToPositionWithOffset(viewPos, viewTop);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View v = recyclerView.getChildAt(i);
                    int position = recyclerView.getChildPosition(v);
                    if ((position >= 0) && (position == viewPos)) {
                        if (v instanceof SubjectItemView) {
                            if (v instanceof SubjectItemView) {
                                recyclerView.setLastSelectedView(v);
                                ((SubjectItemView) v).select();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean handled = true;
        int keyCode = KeyUtil.getKeyCode(e);
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    verticalNav = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (recyclerView.hasFocus()) {
                        // While a course load is still queued, the key is consumed without
                        // reaching the base class. This keeps focus off the right column until its
                        // course is chosen, and verticalNav keeps its old value.
                        if (handler.hasMessages(MSG_LOAD_DATA)) {
                            return handled;
                        }
                        // Otherwise the page manager tells the right column to take content focus.
                        listener.handleViewManager(getViewManagerId(), NewLearnParkPageManager.ACTION_RIGHT_REFRESH, null);
                    }
                    verticalNav = false;
                    break;
                default:
                    verticalNav = true;
                    break;
            }
        }
        // Every case that is not consumed above ends with the base class dispatch, and its result
        // is returned.
        handled = super.dispatchKeyEvent(e);
        return handled;
    }

    @Override
    public <T> void handleMessage(int action, T data) {
        super.handleMessage(action, data);
        switch (action) {
            case LEFT_REFOCUS_TYPE:
                if (recyclerView != null) {
                    View v = recyclerView.getLastSelectedView();
                    // Refocus happens only when the last selected view still maps to viewPos; a
                    // negative or different position skips it.
                    int position = recyclerView.getChildPosition(v);
                    if ((position >= 0) && (position == viewPos)) {
                        focusLayout.setFocusedView(v, View.FOCUS_LEFT);
                    }
                }
                break;

        }
    }

    private void loadCourseData() {
        // Does nothing if a right key press came before the delay ended.
        if (verticalNav) {
            if (lastLoadedPos != viewPos) {
                lastLoadedPos = viewPos;
                // The reset clears the right column and any pending subject work before the new
                // course is shown.
                listener.handleViewManager(getViewManagerId(), NewLearnParkPageManager.ACTION_RESET, null);

                ArrayList<LearnParkModels.CourseBanner> courseList =
                        (ArrayList<LearnParkModels.CourseBanner>) CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_DATA");
                if (!CollectionUtils.isEmpty(courseList)) {
                    // Reads the shared course list from memory storage rather than from the
                    // adapter; the size check covers a list shorter than the position.
                    if(viewPos < courseList.size()) {
                        listener.handleViewManager(getViewManagerId(), NewLearnParkPageManager.ACTION_SHOW_DATA, courseList.get(viewPos));
                    }
                }
            }
        }
    }

    public int getViewPos() {
        return viewPos;
    }
}
