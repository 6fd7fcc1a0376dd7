/*
 * Drives the left tab list of the history screen: it builds four fixed tabs, picks the one to
 * select from the incoming category string or from a restored bundle, and positions the list on
 * it. Focus changes on the list are debounced through a Handler for 200 ms before switchToTab
 * notifies the listener with action 2 and then action 1 carrying the chosen tab. selectedTabId is
 * the shared state read by getCurTabInfo and saved in the bundle, and scrollY records the vertical
 * position of the last selected row. onRevertBundle must run before setData for a restore to
 * apply, since setData and selectInitialTab read the restoring flag it sets.
 */
package com.app.kids.history.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.app.kids.R;
import com.app.kids.StatsReporter;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.HistoryLeftItemView;
import com.app.kids.history.view.adapter.HistoryLeftAdapter;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.lib.baseView.channel.ChannelLeftViewManager;
import com.lib.view.widget.CorrectFocusListView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryLeftViewManager extends ChannelLeftViewManager {
    public static final int TAB_HISTORY = 0x01;
    public static final int TAB_COLLECT = 0x02;
    public static final int TAB_SUBJECT_COLLECT = 0x03;
    public static final int NO_TAB = -1;

    /**
     * Rebuilt on every setData; getAdapter reads it, so it is null until setData has run.
     */
    private ArrayList<HistoryItem> tabs;

    private HistoryLeftAdapter adapter;

    /**
     * Y of the row view from the most recent handled selection, or 0 when the message had no view;
     * a restore reuses it as the initial offset.
     */
    private int scrollY = 0;
    /**
     * Offset between list positions and tab indexes: when above 0, list position p maps to tab
     * firstVisibleIndex + p - 1.
     */
    private int firstVisibleIndex = 0;

    private int selectedTabId = TAB_HISTORY;
    /**
     * True from onRevertBundle until applySelectedStatus clears it; while set, setData keeps the
     * restored tab instead of matching the category string, and the initial offset comes from
     * scrollY.
     */
    private boolean restoring = false;

    private int lastSelectedPosition = -1;// 上一次焦点项的位置标记

    @Override
    public <T> void setData(T data) {
        tabs = getTitleParts();

        // data must be a String category id or null, anything else throws ClassCastException; an
        // id matching no tab's extra leaves selectedTabId as it was.
        String selectTabCateID = (String) data;
        if (!restoring && !TextUtils.isEmpty(selectTabCateID)) {
            for (int i = 0; i < tabs.size(); i++) {
                HistoryItem item = tabs.get(i);
                if (item.extra.equals(selectTabCateID)) {
                    selectedTabId = item.type;
                    break;
                }
            }
        }
        reportPageView();

        if (restoring) {
            // During a restore the focus layout is told not to pick a first focus on its own, so
            // the position set by selectInitialTab is not overridden.
            channelView.getFocusManagerLayout().setFindFirstFocusEnable(false);
        }

        super.setData(data);

        // Selection is applied only after the base setup in super.setData.
        selectInitialTab();
    }

    /**
     * Handles delayed tab switches: what 0 comes from focus changes, what 1 from selectInitialTab
     * when the wanted tab lies before firstVisibleIndex; each message first records scrollY from
     * its view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TabMessage tabMsg = (TabMessage) msg.obj;
            int position = tabMsg.position;
            if (tabMsg.view != null) {
                scrollY = (int) tabMsg.view.getY();
            } else {
                scrollY = 0;
            }
            switch (msg.what) {
                case 0:
                    // 列表有偏移时，第一项被重复选中则不切换
                    if (lastSelectedPosition != 1 || position != lastSelectedPosition || firstVisibleIndex <= 0) {
                        int index = (firstVisibleIndex > 0) ? (firstVisibleIndex + position - 1) : position;
                        switchToTab(index);
                        lastSelectedPosition = position;
                    }
                    break;
                case 1:
                    // Here position carries firstVisibleIndex itself, so that tab opens and row 1
                    // is marked as the last selection.
                    switchToTab(position);
                    lastSelectedPosition = 1;
                    break;
                default:
                    lastSelectedPosition = position;
                    break;
            }
        }
    };

    @Override
    public void onItemSelectedListener(AdapterView parent, View view, int position, long id) {
        // Each focus move cancels the pending what-0 message and queues a new one 200 ms ahead, so
        // moving quickly across rows switches the tab only for the row where focus rests.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = new TabMessage(view, position);
        handler.removeMessages(0);
        handler.sendMessageDelayed(msg, 200);

        // The list remembers the selected row so setSelectStatus can later restyle it.
        CorrectFocusListView listView = channelView.getListView();
        if (listView != null) {
            View lastView = listView.getLastSelectedView();
            if (view != lastView) {
                listView.setLastSelectedView(view);
            }
        }
    }

    @Override
    public String[] getTitleAndSubTitle() {
        return new String[] { ResManager.getInstance().getString(R.string.user_center_title), "" };
    }

    @Override
    public List<? extends View> getHeadItemViews() {
        return null;
    }

    @Override
    public BaseAdapter getAdapter() {
        // A new adapter is built on every call from the current tabs and firstVisibleIndex.
        adapter = new HistoryLeftAdapter(tabs, firstVisibleIndex);
        return adapter;
    }

    @Override
    public <T> void handleMessage(int action, T obj) {
        super.handleMessage(action, obj);
        switch (action) {
            // Action 3 moves focus back onto the list's selected row as if entering from above.
            case 3:
                channelView.getFocusManagerLayout()
                        .setFocusedView(channelView.getListView().getSelectedView(), View.FOCUS_DOWN);
                break;
        }
    }

    public boolean hasFocus() {
        return channelView.hasFocus();
    }

    public void setSelectStatus(boolean selectStatus) {
        View view = channelView.getListView().getLastSelectedView();
        if (view instanceof HistoryLeftItemView) {
            ((HistoryLeftItemView) view).setSelectedStatus(selectStatus);
        }
    }

    /**
     * Looks up by type rather than index, so the result follows selectedTabId even after tabs is
     * rebuilt; null before the first setData or when the id matches no tab, such as NO_TAB.
     */
    public HistoryItem getCurTabInfo() {
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                HistoryItem item = tabs.get(i);
                if (item.type == selectedTabId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Acts on the row that currently holds focus, not the selected one; nothing happens while
     * focus is elsewhere.
     */
    public void setUpdateTipIcon(boolean visible) {
        CorrectFocusListView listView = channelView.getListView();
        if (listView != null) {
            View view = listView.getFocusedChild();
            if (view instanceof HistoryLeftItemView) {
                HistoryLeftItemView item = (HistoryLeftItemView) view;

                if (visible) {
                    item.setIconStatus(true);
                } else {
                    item.setIconStatus(false);
                }
            }
        }
    }

    private ArrayList<HistoryItem> getTitleParts() {
        ArrayList<HistoryItem> parts = new ArrayList<HistoryItem>();
        parts.add(new HistoryItem(TAB_HISTORY, ResManager.getInstance().getString(R.string.user_center_left_tag_program_history), "template_code_double_title", "launRecentWatched"));
        parts.add(new HistoryItem(TAB_COLLECT, ResManager.getInstance().getString(R.string.user_center_left_tag_program_collect), "template_code_single_title", "launHistory"));
        parts.add(new HistoryItem(TAB_SUBJECT_COLLECT, ResManager.getInstance().getString(R.string.user_center_left_tag_subject_collect), "template_code_subject", "subjectCollection"));
        // The fourth tab's type 4 has no named constant, so code comparing tab types must use the
        // literal.
        parts.add(new HistoryItem(4, ResManager.getInstance().getString(R.string.user_center_left_tag_study_records), "template_study_records", "studyRecords"));

        return parts;
    }

    private void selectInitialTab() {
        if (selectedTabId == NO_TAB) {
            /* 没有默认tab时，选中第一项 */
            channelView.setSelectPositionFrom(1, 177);
        } else {
            int i, s;
            for (i = 0; i < tabs.size(); i++) {
                HistoryItem item = tabs.get(i);
                if (item.type == selectedTabId) {
                    // A tab before the visible range selects row 0 and queues a what-1 message
                    // that opens the tab at firstVisibleIndex after 200 ms, cancelling any pending
                    // focus-driven switch. Otherwise, with firstVisibleIndex 2 and the tab at
                    // index 3, s = 3 - 2 + 1 = 2; with no offset s equals i.
                    if (i < firstVisibleIndex) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = new TabMessage(firstVisibleIndex);
                        handler.removeMessages(0);
                        handler.sendMessageDelayed(msg, 200);
                        s = 0;
                    } else if (firstVisibleIndex > 0) {
                        s = i - firstVisibleIndex + 1;
                    } else {
                        s = i;
                    }
                    // A fresh entry adds 90 per row to headHeight, so s = 2 gives headHeight +
                    // 180; a restore reuses the saved scrollY instead.
                    int initialOffset = restoring ? scrollY : (headHeight + s * 90);
                    channelView.setSelectPositionFrom(s, initialOffset);
                    applySelectedStatus(s, item.type);
                    break;
                }
            }
        }
    }

    /**
     * Only acts during a restore: it clears restoring, then posts to the view's queue so the
     * selected row is marked after the list has applied the new selection.
     */
    private void applySelectedStatus(int index, int cateID) {
        if (restoring) {
            restoring = false;
            channelView.post(new Runnable() {

                @Override
                public void run() {
                    HistoryLeftItemView view = (HistoryLeftItemView) channelView.getListView().getSelectedView();
                    if (null != view) {
                        view.setSelectedStatus(true);
                    }
                }
            });
        }
    }

    private void switchToTab(int index) {
        // Action 2 goes out before the tab changes and action 1 with the new HistoryItem after, so
        // getCurTabInfo already returns the new tab while action 1 is handled. index is a tab
        // index, not a list position.
        listener.handleViewManager(getViewManagerId(), 2, null);
        HistoryItem tab = tabs.get(index);
        selectedTabId = tab.type;
        listener.handleViewManager(getViewManagerId(), 1, tab);
    }

    @Override
    public <T> void onSaveBundle(T jsonObj) {
        // Anything other than a Bundle is ignored; the keys "scrollY" and "cateId" must match
        // onRevertBundle.
        if (jsonObj instanceof Bundle) {
            Bundle bundle = (Bundle) jsonObj;
            bundle.putInt("scrollY", scrollY);
            bundle.putInt("cateId", selectedTabId);
        }
    }

    @Override
    public <T> void onRevertBundle(T jsonObj) {
        if (jsonObj instanceof Bundle) {
            // A bundle missing the keys gives 0 for both, and 0 matches no tab type, so
            // selectInitialTab then selects nothing.
            restoring = true;
            Bundle bundle = (Bundle) jsonObj;
            scrollY = bundle.getInt("scrollY");
            selectedTabId = bundle.getInt("cateId");
        }
    }

    private void reportPageView() {
        StatsReporter.reportHistoryCollectEvent("view", "");
    }

    /**
     * Carries the list position and the row view; the position-only constructor leaves view null,
     * which makes the handler reset scrollY to 0.
     */
    class TabMessage {
        public TabMessage(View view, int position) {
            this.view = view;
            this.position = position;
        }

        public TabMessage(int position) {
            this.position = position;
        }

        public int position;
        public View view;
    }

}
