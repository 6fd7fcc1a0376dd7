/*
 * Builds and restores the multi-row subject home page. bindView wires the row container, info text
 * and background mask from an inflated root; setData fills the rows from a ProgramInfo, places and
 * shows the info text, and then moves focus into the remembered row and item. onSaveBundle writes
 * the container scroll, focused row, focused item and its x position to a Bundle. onRevertBundle
 * reads them back and marks a restore as pending, so it must run before setData for the restore to
 * apply. The scroll listener hides the collect button and fades the background mask in or out as
 * focus moves between rows.
 */
package com.app.sub.rank.manager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.sub.R;
import com.app.sub.base.BaseSubViewManager;
import com.app.sub.base.ContentScrollListener;
import com.app.sub.base.ListContainerView;
import com.app.sub.content.LayoutDimens;
import com.app.sub.content.SubjectHelper;
import com.app.sub.rank.view.MultilineContentView;
import com.app.sub.rank.view.MultilineHorizontalView;
import com.app.sub.rank.view.MultilineVerticalView;
import com.app.sub.rank.view.RankInfoTextView;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 *
 * 多行内容展现首页管理器
 */
public class MultilineViewManager extends BaseSubViewManager {
    private static final String TAG = "MultilineViewManager";
    private MultilineContentView contentView;
    private AppConstants.ProgramInfo subjectData;
    /**
     * Set by onRevertBundle and consumed by the next setData, so the saved focus is applied once.
     */
    private boolean restorePending = false;
    private int scrollX = 0;
    private int scrollY = 0;
    private RankInfoTextView rankInfoView;
    /**
     * Index of the row (child of contentView) to focus; it is -1 after a save with no focused row,
     * and getChildAt then returns null.
     */
    private int focusedIndex= 0;
    /**
     * Item position within that row's list; together with listOffset (the item's saved left offset
     * in pixels) it is passed to setListFocusedIndex.
     */
    private int listFocusedIndex = 0;
    private int listOffset = 0;
    private static final String KEY_SCROLL_X = "rank_scroll_x_key";
    private static final String KEY_SCROLL_Y = "rank_scroll_y_key";
    private static final String KEY_SCROLL_FOCUSED_INDEX = "rank_scroll_focused_index";
    private static final String KEY_LIST_FOCUSED_INDEX = "rank_list_focused_index";
    public static final int listTopMargin = ScaleUtil.scale(132);
    private static final String KEY_OFFSET = "rank_offset_key";
    /**
     * Starts fully transparent in bindView; only the scroll listener changes its alpha.
     */
    private FocusImageView bgMaskView;
    @Override
    public <T> void setData(T data) {
        super.setData(data);
        if (data instanceof AppConstants.ProgramInfo) {
            // 保存数据
            subjectData = (AppConstants.ProgramInfo) data;

            // 设置数据
            setContentData(subjectData);

            boolean isEpsChannel = false;
            // 对齐方式有效、有分组内容且只有一行时显示信息文字
            if (subjectData.alignment != 0 && SubjectHelper.hasSubjectItems(subjectData) && subjectData.groups.size() == 1) {
                isEpsChannel = true;
            }
            updateInfoLayout(subjectData.alignment, isEpsChannel);

            // Looked up once, right after the rows are added; it is null when focusedIndex is out
            // of range.
            final ListContainerView view = (ListContainerView) contentView.getChildAt(focusedIndex);
            // 设置焦点位置
            if (this.restorePending) {
                this.restorePending = false;
                // Horizontal rows move focus themselves inside setListFocusedIndex, so this branch
                // returns early and skips the focus step posted below. A play index left in memory
                // storage under key_play_index overrides the saved item position.
                if (view instanceof MultilineHorizontalView) {
                    Object object = CoreInitializer.getStorageManager().getMemoryData("key_play_index");
                    if (object instanceof Integer) {
                        listFocusedIndex = (Integer) object;
                    }
                    view.setListFocusedIndex(listFocusedIndex, listOffset);
                    CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
                    return;
                } else {
                    // Posted before the focus runnable below, so on the same queue the selection
                    // is set before focus is looked up.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.setListFocusedIndex(listFocusedIndex, listOffset);
                            }
                        }
                    });
                }
            }

            // Finds the list item view for listFocusedIndex among the list's current children and
            // focuses the first focusable view below it. Example: listFocusedIndex 5 with first
            // visible position 3 gives child index 2. If no child sits at that index, focus is
            // left unchanged.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView.getChildAt(focusedIndex) != null) {
                        ListContainerView viewTemp = (ListContainerView) contentView.getChildAt(focusedIndex);
                        FocusListView listView = viewTemp.getListView();
                        int listFirstVisiableIndex = viewTemp.getListView().getFirstVisiblePosition();
                        int listLastVisiableIndex = listFocusedIndex - listFirstVisiableIndex;
                        ViewGroup item = null;
                        if (listView != null) {
                            item = (ViewGroup) View.class.cast(listView.getChildAt(listLastVisiableIndex));
                        }
                        if (item != null) {
                            View child = FocusNavigator.getInstance().findNextFocus(item, (View) null, View.FOCUS_DOWN);
                            focusLayout.setFocusedView(child, View.FOCUS_DOWN);
                        }
                    }
                }
            });
            // Cleared on every call, so a play index is used by one setData at most.
            CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
        }
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The listener must be set here before any row reports item focus, because the content
        // view calls it without a null check.
        contentView = (MultilineContentView) view.findViewById(R.id.subject_multiline_content_view);
        contentView.setContentScrollListener(scrollListener);
        rankInfoView = (RankInfoTextView) view.findViewById(R.id.rank_subject_text);
        bgMaskView = (FocusImageView) view.findViewById(R.id.sub_bgimg_mask);
        // The mask starts hidden and only appears after a downward row change.
        bgMaskView.setAlpha(0);
        // Hands the info text view to the singleton so item selection in vertical rows can update
        // it.
        RankInfoManager.getInstance().setInfoView(rankInfoView);

        // The bound root itself must be a FocusManagerLayout; setData uses it to move focus.
        focusLayout = (FocusManagerLayout) view;
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            // When no row holds focus or its list has no selected view, the list index and offset
            // are saved as 0.
            bundle.putInt(KEY_SCROLL_X, contentView.getScrollX());
            bundle.putInt(KEY_SCROLL_Y, contentView.getScrollY());
            // indexOfChild gives -1 when no row holds focus.
            View focusedChild = contentView.getFocusedChild();
            bundle.putInt(KEY_SCROLL_FOCUSED_INDEX, contentView.indexOfChild(focusedChild));
            int savedListIndex = 0;
            int savedOffset = 0;
            if (focusedChild instanceof ListContainerView) {
                savedListIndex = ((ListContainerView) focusedChild).getListFocusIndex();
                View selectedView = ((ListContainerView) focusedChild).getListView().getSelectedView();
                if (selectedView != null) {
                    // The offset is the selected item's x position within the list, truncated to
                    // int; on restore it is passed as the left offset to setSelectionFromLeft.
                    savedOffset = (int) selectedView.getX();
                }
            }
            bundle.putInt(KEY_LIST_FOCUSED_INDEX, savedListIndex);
            bundle.putInt(KEY_OFFSET, savedOffset);
        }
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        if (data instanceof Bundle) {
            this.restorePending = true;
            Bundle bundle = (Bundle) data;
            // The first four values are read through bundle.get and unboxed, so their keys must be
            // present; the offset uses getInt, which falls back to 0.
            scrollX = (int) bundle.get(KEY_SCROLL_X);
            scrollY = (int) bundle.get(KEY_SCROLL_Y);
            focusedIndex = (int) bundle.get(KEY_SCROLL_FOCUSED_INDEX);
            listFocusedIndex = (int) bundle.get(KEY_LIST_FOCUSED_INDEX);
            // Scrolls the row container by the saved amounts as soon as the bundle is read.
            contentView.smoothScrollBy(scrollX, scrollY, 0);
            listOffset = bundle.getInt(KEY_OFFSET);
        }
    }

    private void setContentData(AppConstants.ProgramInfo data) {
        // Skipped after onDestroy, which nulls contentView.
        if (null != contentView) {
            contentView.setData(data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Estimates a pixel offset for an item position. Vertical rows cap the position at 3, multiply
     * by poster width plus text margin and add poster height; horizontal rows use fixed offsets by
     * position, and the last two positions get 10. Example: in a horizontal row of 6 items,
     * position 3 is in 2..3 and yields 432, while position 4 yields 10. The row's list must
     * already have an adapter.
     */
    private int getItemOffset(ListContainerView view, int downIndex) {
        int offset = 0;
        int nextIndex = downIndex;
        int size = view.getListView().getAdapter().getCount();

        if (view instanceof MultilineVerticalView) {
            if (nextIndex >= 4) {
                nextIndex = 3;
            }
            offset = (LayoutDimens.POSTER_WIDTH + LayoutDimens.TEXT_MARGIN) * nextIndex + LayoutDimens.POSTER_HEIGHT;
        } else if (view instanceof MultilineHorizontalView) {
            if (nextIndex == 0) {
                offset = 0;
            } else if (nextIndex == 1) {
                offset = ScaleUtil.scale(396);
            } else if (nextIndex >= 2 && nextIndex < size - 2) {
                offset = 432;
            } else {
                offset = 10;
            }
        }
        return offset;
    }

    private void updateInfoLayout(int a, boolean b) {
        // Only alignments 1 and 2 move the text; any other value keeps the current layout params
        // and changes only visibility.
        if (1 == a) {    //左对齐
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankInfoView.getLayoutParams();
            params.leftMargin = ScaleUtil.scale(203);
            params.topMargin = ScaleUtil.scale(135);
            rankInfoView.setLayoutParams(params);
        } else if (2 == a) {     //右对齐
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankInfoView.getLayoutParams();
            params.leftMargin = ScaleUtil.scale(913);
            params.topMargin = ScaleUtil.scale(135);
            rankInfoView.setLayoutParams(params);
        }

        // INVISIBLE rather than GONE keeps the text's space in the layout.
        rankInfoView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The content view passes its last D-pad direction as state (1 down, 2 up) and the adapter's
     * index as direction. Moving down with direction 1 hides the collect button and fades the mask
     * to 0.7; moving up with direction 0 restores both. Other combinations do nothing. The
     * animation length is the time passed in, 200 ms from the content view.
     */
    private ContentScrollListener scrollListener = new ContentScrollListener() {
        @Override
        public void onContentScroll(int state, int direction, int time) {
            if (state == 1) {
                if (direction == 1) {
                    collectButton.setVisibility(View.INVISIBLE);
                    ViewPropertyAnimator.animate(bgMaskView).alpha(0.7f).setDuration(time).start();
                }
            } else if (state == 2) {
                if (direction == 0) {
                    collectButton.setVisibility(View.VISIBLE);
                    ViewPropertyAnimator.animate(bgMaskView).alpha(0.0f).setDuration(time).start();
                }
            }
        }
    };
}
