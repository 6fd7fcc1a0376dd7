/*
 * Manages the timeline panel. It fills a list from the subject's first group, restores or sets
 * focus once data arrives, and opens an entry when clicked. Pressing down while the list is
 * focused slides the whole layout up by scrollDistance to reveal comments, but only after
 * HTimeLinePageManager has reported that comments loaded; scrollToDown slides it back. The
 * animator listener tells the page manager which side is showing when each slide ends.
 * onRevertBundle must run before setData for the saved selection to be restored.
 */
package com.app.sub.htime.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubViewManager;
import com.app.sub.base.SubBaseAnimatorListener;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.listener.FocusScrollListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class HTimeLineViewManager extends BaseSubViewManager {
    private static final String FOCUSED_INDEX_KEY = "focused_index";
    /**
     * Offsets used by getItemOffset, scaled from design units to the screen.
     */
    private static final int BASE_OFFSET = ScaleUtil.scale(120);
    private final static int ITEM_WIDTH = ScaleUtil.scale(339);
    private final static int ITEM_SPACING = ScaleUtil.scale(36);
    private FocusRelativeLayout translatedLayout;
    private FocusListView listView;
    /**
     * Distance the layout moves when sliding between timeline and comments.
     */
    private int scrollDistance = ScaleUtil.scale(689);
    private ArrayList<AppConstants.RouterInfo> items;
    private HTimeLineAdapter adapter;
    private AppConstants.ProgramInfo subjectInfo;
    /**
     * Set to the target of each slide before it starts: true means the layout goes up with
     * comments showing. The end handler reads it to know which way the layout moved.
     */
    private boolean isHidden = true;
    /**
     * Stops a new downward slide or a down-key slide from starting while one runs.
     */
    private boolean isAnimating = false;
    private boolean hasWeiboComments = false;
    /**
     * Set by onRevertBundle and read by setData to choose restored focus over default focus.
     */
    private boolean isRestoring = false;
    private int savedPosition;
    private Context context4;
    private int sectionId;

    private SubBaseAnimatorListener animatorListener = new SubBaseAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // After sliding up the list is hidden and the comments are announced; after sliding
            // down the list is shown again, the timeline is announced and focus returns to the
            // poster of the focused entry.
            isAnimating = false;
            if (isHidden) {
                listView.setVisibility(View.INVISIBLE);
                listener.handleViewManager(getViewManagerId(), HTimeLinePageManager.EVENT_COMMENTS_SHOWN, null);
            } else {
                listView.setVisibility(View.VISIBLE);
                listener.handleViewManager(getViewManagerId(), HTimeLinePageManager.EVENT_TIMELINE_SHOWN, null);
                View view = listView.getFocusedView().findViewById(R.id.htimeline_shortvideo_view);
                focusLayout.setFocusedView(view, 0);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
        }
    };

    @Override
    public void bindView(View showView) {
        super.bindView(showView);
        context4 = showView.getContext();
        translatedLayout = (FocusRelativeLayout) showView.findViewById(R.id.htime_line_layout);
        listView = (FocusListView) showView.findViewById(R.id.htime_line_listview);
        listView.setOrientation(0);
        listView.setScrollMode(1);
        listView.setPreviewRightLength(ScaleUtil.scale(120));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is checked against the item list before routing; the whole
                // list and sectionId go along with the chosen entry.
                if (null != items && position < items.size()) {
                    AppConstants.RouterInfo itemInfo = items.get(position);
                    SubjectHelper.routeToSubjectItem(context4, subjectInfo, items, items.get(position), position, sectionId);
                }
            }
        });
    }

    @Override
    public <T> void setData(T data) {
        super.setData(data);
        if (data instanceof AppConstants.ProgramInfo) {
            subjectInfo = (AppConstants.ProgramInfo) data;
            // Only the first group's items and the first section's id are used; without items no
            // adapter is set and no focus is placed.
            if (SubjectHelper.hasSubjectItems(subjectInfo)) {
                items = new ArrayList<>();
                items.addAll(subjectInfo.groups.get(0).items);
                sectionId = subjectInfo.sections.get(0).sectionId;
                adapter = new HTimeLineAdapter(context4, items);
                listView.setAdapter(adapter);
                listView.setOnScrollListener(new FocusScrollListener(true, true, null));
                // On restore, a play index left in memory storage takes precedence over the
                // bundle's saved selection.
                if (isRestoring) {
                    Object index = CoreInitializer.getStorageManager().getMemoryData("key_play_index");
                    if (index instanceof Integer) {
                        final Integer indexTemp = (Integer) index;
                        // The index is placed at half the list width and the key is then deleted
                        // so it applies once; an index of -1 posts nothing and leaves the key.
                        if (null != indexTemp && -1 != indexTemp) {
                            // Posted so it runs after this call returns, once the list holds its
                            // new adapter.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelectionFromLeft(indexTemp, listView.getWidth() / 2);
                                    focusLayout.setFocusedView(listView, 0);
                                }
                            });
                            CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
                        }

                    } else {
                        // With no stored index, the bundle's saved position is selected at the
                        // offset from getItemOffset.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromLeft(savedPosition, getItemOffset(savedPosition));
                                focusLayout.setFocusedView(listView, 0);
                            }
                        });
                    }
                } else {
                    // On a fresh start, focus goes to the poster inside whichever entry the list
                    // reports as focused.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = listView.getFocusedView().findViewById(R.id.htimeline_shortvideo_view);
                            focusLayout.setFocusedView(view, 0);
                        }
                    });
                }

            }
        }
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (null != bundle && bundle instanceof Bundle) {
            Bundle bundleTemp = (Bundle) bundle;
            // Stores the selected position, which onRevertBundle reads back into savedPosition.
            bundleTemp.putInt(FOCUSED_INDEX_KEY, listView.getSelectedItemPosition());
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (null != bundle && bundle instanceof Bundle) {
            Bundle bundleTemp = (Bundle) bundle;
            isRestoring = true;
            // A missing key yields 0, the first entry.
            savedPosition = bundleTemp.getInt(FOCUSED_INDEX_KEY);
        }
    }

    /**
     * Starts the upward slide without checking isAnimating; dispatchKeyEvent checks it before
     * calling.
     */
    public void scrollToUp() {
        isHidden = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(translatedLayout, "translationY", 0, -scrollDistance);
        animator.setDuration(300L);
        animator.addListener(animatorListener);
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    public void scrollToDown() {
        // Ignored while a slide runs, so isHidden is not flipped mid-animation.
        if (!isAnimating) {
            isHidden = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(translatedLayout, "translationY", -scrollDistance, 0);
            animator.setDuration(300L);
            animator.addListener(animatorListener);
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The base class sees every event first; only this method's own result is returned.
        super.dispatchKeyEvent(event);
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int code = KeyUtil.getKeyCode(event);
            switch (code){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the list slides up only once comments exist and no slide runs;
                    // down from collectButton moves focus back to the poster of the focused entry.
                    if (listView.hasFocus() && hasWeiboComments && !isAnimating) {
                        scrollToUp();
                        return true;
                    } else if (collectButton.hasFocus() && null != listView) {
                        View view = listView.getFocusedView().findViewById(R.id.htimeline_shortvideo_view);
                        focusLayout.setFocusedView(view, 0);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Every other case returns false, including down from the list before comments have
        // loaded.
        return false;
    }

    public void setHasWeiboComments(boolean hasWeiboComments) {
        this.hasWeiboComments = hasWeiboComments;
    }

    // Left offset for the restored item; items past the third keep the third slot's offset
    private int getItemOffset(int position) {
        // Example in design units: position 0 gives 120, position 1 gives 120 + 375 = 495, and
        // position 2 or any later one gives 120 + 750 = 870.
        int offsetCount = position >= 3 ? 2 : position;

        return BASE_OFFSET + (ITEM_WIDTH + ITEM_SPACING) * offsetCount;
    }
}
