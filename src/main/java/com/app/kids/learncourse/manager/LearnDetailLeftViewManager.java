/*
 * Drives the left-hand subject list of the course detail screen and keeps the right-hand pane in
 * step with it through the page listener. Each vertical focus move clears the right pane and sends
 * it the subject at the focused position, read from the in-memory list under
 * LEARN_COURSE_SUBJECT_DATA. A right key pressed inside the list asks the right pane to focus its
 * first tag. dispatchKeyEvent sets verticalMove, and the focus listener reads it to tell moves
 * within the list from moves out of it. The focused position and top are saved and restored, but
 * restoring only marks the saved item as selected rather than focusing it.
 */
package com.app.kids.learncourse.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.SubjectInfo;
import com.app.kids.learncourse.util.StudyParadiseTracker;
import com.app.kids.learncourse.view.SubjectItemView;
import com.app.kids.learncourse.view.adapter.SubjectAdapter;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.core.CoreInitializer;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;

public class LearnDetailLeftViewManager extends BasePage {
    private SubjectAdapter adapter;
    private FocusRecyclerView recyclerView;
    private FocusTextView titleView;
    private FocusManagerLayout focusLayout;
    /**
     * Set by onRevertBundle and cleared by onSaveBundle; setData uses it to choose between
     * restoring the saved item and focusing the first child.
     */
    private boolean restoring = false;
    /**
     * Becomes true after an up or down press and false after any other key press. It starts true,
     * so the first focus counts as a vertical move and loads the right pane.
     */
    private boolean verticalMove = true;

    private int selectedPosition = 0;
    private int selectedTop = 0;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        // Any other root is left unconfigured, which leaves recyclerView and focusLayout null for
        // the later methods.
        if (rootView instanceof FocusRecyclerView) {
            recyclerView = (FocusRecyclerView) rootView;
            // The list's parent must be a FocusManagerLayout that also contains the course_title
            // view.
            focusLayout = (FocusManagerLayout) recyclerView.getParent();
            focusLayout.setFindFirstFocusEnable(false);
            titleView = (FocusTextView) focusLayout.findViewById(R.id.course_title);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(),
                    1, false));
            // Unlike the course list, these preview lengths are not passed through ScaleUtil.
            recyclerView.setPreviewTopLength(150);
            recyclerView.setPreviewBottomLength(50);
            recyclerView.setClipChildren(false);
            recyclerView.setFocusable(false);
            recyclerView.setDisableVerticalParentFocusSearch(true);
            recyclerView.requestFocus();
            recyclerView.setTag(R.id.find_focus_view, 1);

            recyclerView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.bottom = ScaleUtil.scale(18);
                }
            });
        }
    }

    @Override
    public <T> void setData(T data) {
        // The title comes from the in-memory store, not from data; a missing or non-string value
        // leaves the title unchanged.
        Object title = CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_TITLE_DATA");
        if (title instanceof String) {
            titleView.setText((String) title);
        }

        if (data != null) {
            adapter = new SubjectAdapter();
            adapter.setOnFocusChangeListener(focusChangeListener);
            adapter.setItems((ArrayList<SubjectInfo>) data);
            recyclerView.setAdapter(adapter);
        }

        if (restoring) {
            restoreFocus();
        } else {
            // Posted so the first child exists once the adapter has been laid out; with an empty
            // list no focus is set.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // 默认获取焦点
                    View first = recyclerView.getChildAt(0);
                    if (first != null) {
                        focusLayout.setFocusedView(first, View.FOCUS_DOWN);
                    }
                }
            });
        }
    }


    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Position and top are recorded on every focus gain, so onSaveBundle always writes
                // the most recently focused item.
                selectedTop = v.getTop();
                selectedPosition = recyclerView.getChildPosition(v);
                ((SubjectItemView) v).highlight();
                if (verticalMove) {
                    listener.handleViewManager(LearnDetailPageManager.RIGHT_VIEW_MANAGER_ID, LearnDetailPageManager.EVENT_REMOVE_ALL_DATA, null);
                    ArrayList<SubjectInfo> list = (ArrayList<SubjectInfo>)
                            CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_SUBJECT_DATA");
                    // The bounds check covers a stored list that is absent or shorter than the
                    // focused position; in that case the right pane stays cleared.
                    if (!CollectionUtils.isEmpty(list) && selectedPosition < list.size()) {
                        listener.handleViewManager(LearnDetailPageManager.RIGHT_VIEW_MANAGER_ID, LearnDetailPageManager.EVENT_DATA_LOADED, list.get(selectedPosition));
                    }
                }
            } else if (v instanceof SubjectItemView) {
                // A vertical move removes the mark from the item being left. A sideways move keeps
                // that item selected and logs a tab-view event for its subject.
                if (verticalMove) {
                    ((SubjectItemView) v).unselect();
                } else {
                    ((SubjectItemView) v).select();
                    int pos = recyclerView.getChildPosition(v);
                    ArrayList<SubjectInfo> list = (ArrayList<SubjectInfo>)
                            CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_SUBJECT_DATA");
                    if (!CollectionUtils.isEmpty(list) && pos < list.size()) {
                        StudyParadiseTracker.reportTabEvent(StudyParadiseTracker.EventType.TAB_VIEW,
                                list.get(pos).name, list.get(pos).subjectSid);
                    }
                }
            }
        }
    };

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (bundle instanceof Bundle) {
            // Clears any pending restore; the values written are those of the last focused or
            // restored item.
            restoring = false;
            ((Bundle) bundle).putInt("viewPos", selectedPosition);
            ((Bundle) bundle).putInt("viewTop", selectedTop);
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle instanceof Bundle) {
            restoring = true;
            selectedTop = ((Bundle) bundle).getInt("viewTop");
            selectedPosition = ((Bundle) bundle).getInt("viewPos");
        }
    }

    private void restoreFocus() {
        // Scrolls the saved item to its recorded top, then marks it after layout without moving
        // focus to it.
        recyclerView.scrollToPositionWithOffset(selectedPosition, selectedTop);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Picks the attached child whose adapter position matches the saved position.
                View dst = recyclerView.getViewByPosition(selectedPosition);
                // If the item is still not attached after layout, nothing is marked.
                if (dst instanceof SubjectItemView) {
                    recyclerView.setLastSelectedView(dst);
                    ((SubjectItemView) dst).select();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = KeyUtil.getKeyCode(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    verticalMove = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Only a right press from inside the list that follows a vertical move asks
                    // the right pane to take focus. Because the flag is then false, a second right
                    // press does not ask again.
                    if (recyclerView.hasFocus() && verticalMove) {
                        listener.handleViewManager(LearnDetailPageManager.RIGHT_VIEW_MANAGER_ID, LearnDetailPageManager.EVENT_FOCUS_FIRST_TAG, null);
                    }
                    verticalMove = false;
                    break;
                default:
                    verticalMove = false;
                    break;
            }
        }
        // The key is always passed on; changing the flag never consumes it.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the last focused or restored position, the same value that is saved under viewPos.
     */
    public int getViewPos() {
        return selectedPosition;
    }

}
