/*
 * Shows one history category as a grid of poster items and keeps track of which item had focus, so
 * that focus can be put back after navigation, deletion or a dialog. The rest of the screen drives
 * it through handleMessage: MSG_BIND_DATA builds the grid once and later only swaps the data.
 * Other messages detach, attach or trim the grid and move focus to a saved position. A click
 * records the item's position, vertical offset and sid, reports it and routes to it. onSaveBundle
 * and onRevertBundle carry those three values across page restores, and restoreSelection uses them
 * on the next first bind.
 */
package com.app.kids.history.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.app.kids.StatsReporter;
import com.app.kids.history.HistoryConverter;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.adapter.HistoryRecordAdapter;
import com.app.kids.program.RecordDb;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;

import java.util.List;

public class HistoryPosterViewManager extends BasePage {

    /**
     * Set once in bindView; every grid built by this class is added to it, so bindView must run
     * before any message arrives.
     */
    protected FocusFrameLayout rootLayout;
    private FocusExtGridView gridView;
    private HistoryRecordAdapter posterAdapter;
    private HistoryItem historyItem;
    private HistoryRightViewManager rightManager;
    /**
     * Set only by onRevertBundle and consumed by the first restoreSelection call; MSG_PAUSE_LIST
     * clears it so that saved state is dropped.
     */
    private boolean pendingRestore = false;
    /**
     * Y offset of the clicked item view, later passed to setSelectionFromTop so the restored row
     * sits where it was.
     */
    private int savedScrollY = 0;
    /**
     * Adapter index of the last clicked item; -1 means none. restoreSelection resets it to -1 once
     * focus has been scheduled.
     */
    private int focusPosition = -1;
    /**
     * Filled by MSG_SAVE_POSITION and read by delete and restore-focus; it stays -1 until that
     * message has been handled, and at -1 a delete does nothing.
     */
    private int savedPosition = -1;
    private String lastSid;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        rootLayout = (FocusFrameLayout) rootView;
    }

    /**
     * Only a HistoryRightViewManager is accepted; any other data leaves rightManager as it was,
     * and the focus and title callbacks use it without a null check.
     */
    @Override
    public <T> void setData(T data) {
        if (data instanceof HistoryRightViewManager) {
            rightManager = (HistoryRightViewManager) data;
        }
    }

    @Override
    public <T> void handleMessage(int msg, T data) {
        super.handleMessage(msg, data);
        switch (msg) {
            case HistoryRightViewManager.MSG_BIND_DATA:
                // The first bind builds the grid and adapter. Later binds reuse them and only
                // change the layout when the item type differs.
                if (posterAdapter == null) {
                    historyItem = (HistoryItem) data;
                    rootLayout.removeAllViews();
                    setupGrid();
                } else {
                    HistoryItem newItem = (HistoryItem) data;
                    if (newItem.type != historyItem.type) {
                        historyItem = newItem;
                        applyLayoutForTemplate();
                        posterAdapter.setRecord(historyItem);
                        // A new type means new content, so the list jumps back to the top instead
                        // of keeping the old scroll position.
                        gridView.setSelectionFromTop(0, 0);
                    }
                    // Runs on every later bind, even when the type is unchanged, so refreshed
                    // records for the same type still redraw.
                    posterAdapter.notifyDataSetChanged();
                }
                break;
            case HistoryRightViewManager.MSG_PAUSE_LIST:
                pendingRestore = false;
                break;
            case HistoryRightViewManager.MSG_DETACH_VIEW:
                // Detach keeps gridView and posterAdapter alive, so MSG_ATTACH_VIEW can put the
                // same grid back and hand the adapter its record again.
                if (posterAdapter != null) {
                    posterAdapter.setRecord(null);
                }
                if (gridView != null) {
                    rootLayout.removeView(gridView);
                    gridView.removeAllViewsInLayout();
                }
                break;
            case HistoryRightViewManager.MSG_ATTACH_VIEW:
                if (gridView != null) {
                    rootLayout.addView(gridView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    posterAdapter.setRecord(historyItem);
                }
                break;
            case HistoryRightViewManager.MSG_DELETE_ITEM:
                if (savedPosition >= 0) {
                    HistoryConverter.removeHistoryItem(historyItem.type, savedPosition);
                    posterAdapter.notifyDataSetChanged();
                    // If the last record was deleted, no poster is left to focus, so focus moves
                    // to the left manager.
                    if (posterAdapter.getCount() == 0) {
                        rightManager.makeLeftManagerFocused();
                    } else {
                        // Posted so that the grid lays out its children after notifyDataSetChanged
                        // before a child is looked up.
                        gridView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clamps to the new last index: with 5 items and index 4 deleted,
                                // the count becomes 4 and savedPosition becomes 3.
                                if (savedPosition >= posterAdapter.getCount()) {
                                    savedPosition = posterAdapter.getCount() - 1;
                                }
                                // getChildAt works on visible children, so the adapter position is
                                // offset by the first visible position.
                                View itemView = gridView.getChildAt(savedPosition - gridView.getFirstVisiblePosition());
                                itemView = gridView.resolveFocusTarget(itemView);
                                gridView.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                            }
                        });
                    }
                }
                break;
            case HistoryRightViewManager.MSG_CANCEL_COLLECT:
                // Clears the whole type, so the grid is empty afterwards and focus always goes to
                // the left manager.
                HistoryConverter.clearHistoryType(historyItem.type);
                posterAdapter.notifyDataSetChanged();
                rightManager.makeLeftManagerFocused();
                break;
            case HistoryRightViewManager.MSG_SAVE_POSITION:
                savedPosition = gridView.getSelectedItemPosition();
                break;
            case HistoryRightViewManager.MSG_RESTORE_FOCUS:
            case HistoryRightViewManager.MSG_RESTORE_FOCUS_ALT:
                // Both restore messages refocus the item at savedPosition, so MSG_SAVE_POSITION
                // should have been handled earlier.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        View itemView = gridView.getChildAt(savedPosition - gridView.getFirstVisiblePosition());
                        itemView = gridView.resolveFocusTarget(itemView);
                        gridView.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                    }
                });
                break;
            case HistoryMenuViewManager.ACTION_DIALOG_CANCEL:
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the restore messages, this uses the grid's current selection
                        // rather than savedPosition.
                        View itemView = gridView.getSelectedView();
                        itemView = gridView.resolveFocusTarget(itemView);
                        gridView.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                    }
                });
                break;
        }
    }

    private void setupGrid() {
        createGrid();
        posterAdapter = new HistoryRecordAdapter(rootLayout.getContext(), historyItem);
        gridView.setAdapter(posterAdapter);
        // Runs only right after the grid is first built, so a state revert is applied on the first
        // bind only.
        restoreSelection();
    }

    private void createGrid() {
        gridView = new FocusExtGridView(rootLayout.getContext());
        gridView.setIgnoreEdge(true);
        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);
        gridView.setDisableParentFocusSearch(true);
        // Passes 0 as the stretch mode; column width and count come from the template layout
        // methods.
        gridView.setStretchMode(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordDb.HistoryRecord record = (RecordDb.HistoryRecord) posterAdapter.getItem(position);
                // These three values are what onSaveBundle stores and what findLastPlayedIndex and
                // restoreSelection use on return.
                focusPosition = position;
                savedScrollY = (int) view.getY();
                lastSid = record.sid;
                StatsReporter.setReportTabName(historyItem.extra);
                // Runs before routing, so the update request is sent before the next page opens.
                playIfNeeded(record);
                BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                // The link type comes from the history type through mapRecordType; for example,
                // type 3 gives link type 4.
                builder.setLinkType(mapRecordType(historyItem.type));
                builder.setSid(record.sid);
                builder.setLinkValue(record.sid);
                builder.setContentType(String.valueOf(record.dataSource));
                builder.setTitle(record.title);
                builder.setContentType(record.type);
                AppRouterUtil.routerTo(gridView.getContext(), builder.build());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This takes an adapter index as a child index; the title
                // shows only while the first row is pushed down from the top.
                View topView = gridView.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && topView != null && topView.getTop() > 0) {
                    rightManager.setTitleViewState(true);
                } else {
                    rightManager.setTitleViewState(false);
                }
            }
        });
        applyLayoutForTemplate();
        rootLayout.addView(gridView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    // Reports the latest episode for history or collected records that have newer episodes.
    private void playIfNeeded(RecordDb.HistoryRecord record) {
        if (record == null || historyItem == null) {
            return;
        }
        // Only types 1 and 2 are handled; for other types nothing is reported.
        if (historyItem.type != 1 && historyItem.type != 2) {
            return;
        }
        boolean needUpdate = record.updateFlag;
        // A count that is not a number throws here, and the exception is caught, so needUpdate
        // keeps record.updateFlag.
        try {
            // For example, episodeCount "12" and browseEpisode "10" set needUpdate to true; equal
            // counts leave the flag unchanged.
            if (Integer.valueOf(record.episodeCount).intValue() > Integer.valueOf(record.browseEpisode).intValue()) {
                needUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (needUpdate) {
            RecordDb.ProgramRecord programRecord = new RecordDb.ProgramRecord();
            programRecord.episodeCount = TextUtils.isDigitsOnly(record.episodeCount) && record.episodeCount.length() > 0
                    ? Integer.parseInt(record.episodeCount) : 0;
            programRecord.sid = record.sid;
            programRecord.isSynced = false;
            programRecord.hasUpdate = true;
            if (historyItem.type == 1) {
                // For type 1 the browsed episode is moved to the newest one before the history
                // request sends the record.
                record.browseEpisode = record.episodeCount;
                UserDataHttpRequests.requestAddHistory(record, null);
            } else {
                UserDataHttpRequests.requestCollectOperation(true, record.sid, record.episodeCount, null);
            }
        }
    }

    /**
     * Maps history types 1 and 2 to 1 and type 3 to 4; any other type returns -1.
     */
    private int mapRecordType(int type) {
        int result = -1;
        switch (type) {
            case 1:
            case 2:
                result = 1;
                break;
            case 3:
                result = 4;
                break;
        }
        return result;
    }

    private void restoreSelection() {
        // Does nothing unless onRevertBundle ran since the last restore, so a plain first visit
        // keeps the default selection.
        if (pendingRestore) {
            pendingRestore = false;
            focusPosition = findLastPlayedIndex();
            // A negative index means no records are shown, so focus goes to the left manager.
            if (focusPosition < 0) {
                rightManager.makeLeftManagerFocused();
            } else {
                gridView.setSelectionFromTop(focusPosition, savedScrollY);
                // The 200 ms delay gives the grid time to lay out after setSelectionFromTop before
                // the selected view is focused; focusPosition is cleared right away, without
                // waiting.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View itemView = gridView.getSelectedView();
                        itemView = gridView.resolveFocusTarget(itemView);
                        if (gridView.getFocusManagerLayout() != null) {
                            gridView.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                        }
                    }
                }, 200);
                focusPosition = -1;
            }
        }
    }

    /**
     * Picks the index to restore. An in-range focusPosition whose record has lastSid is returned
     * first, and any in-range focusPosition is returned after the scan. Otherwise the first index
     * with lastSid is used, or the last index if none matches; for example, focusPosition -1 and
     * lastSid at index 3 give 3, and no match among 6 records gives 5. A null adapter or an empty
     * list gives -1.
     */
    private int findLastPlayedIndex() {
        int result = -1;
        if (posterAdapter == null) {
            return result;
        }
        List<RecordDb.HistoryRecord> records = posterAdapter.getSubjects();
        if (records == null || records.size() == 0) {
            return result;
        }
        int size = records.size();
        if (focusPosition >= 0 && focusPosition < size) {
            RecordDb.HistoryRecord record = records.get(focusPosition);
            if (record.sid.equals(lastSid)) {
                result = focusPosition;
                return result;
            }
        }
        boolean found = false;
        for (int i = 0; i < size; i++) {
            RecordDb.HistoryRecord record = records.get(i);
            if (record != null && record.sid.equals(lastSid)) {
                result = i;
                found = true;
                break;
            }
        }
        if (focusPosition >= 0 && focusPosition < size) {
            return focusPosition;
        }
        if (!found) {
            result = size - 1;
        }
        return result;
    }

    private void applyLayoutForTemplate() {
        // The template code is read from historyItem.subtitle; a code that matches none of these
        // three leaves the grid's current layout settings unchanged.
        if ("template_code_single_title".equals(historyItem.subtitle)) {
            applySingleTitleLayout();
        } else if ("template_code_double_title".equals(historyItem.subtitle)) {
            applyDoubleTitleLayout();
        } else if ("template_code_subject".equals(historyItem.subtitle)) {
            applySubjectLayout();
        }
    }

    /**
     * Five columns of 246 scaled units with a top padding of 150 scaled units; the double-title
     * layout uses the same values.
     */
    private void applySingleTitleLayout() {
        gridView.setNumColumns(5);
        gridView.setColumnWidth(ScaleUtil.scale(246));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(32));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(50));
        gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
    }

    private void applyDoubleTitleLayout() {
        gridView.setNumColumns(5);
        gridView.setColumnWidth(ScaleUtil.scale(246));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(32));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(50));
        gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
    }

    private void applySubjectLayout() {
        // Three wider columns of 434 scaled units and a slightly shorter preview bottom length
        // than the title templates.
        gridView.setNumColumns(3);
        gridView.setColumnWidth(ScaleUtil.scale(434));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(32));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(45));
        gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
    }

    @Override
    public <T> void onSaveBundle(T data) {
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            bundle.putInt("scrollY", savedScrollY);
            bundle.putInt("focusPos", focusPosition);
            bundle.putString("lastSid", lastSid);
        }
    }

    @Override
    public <T> void onRevertBundle(T data) {
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            // Marks the restored values for use by restoreSelection when the next grid is built.
            pendingRestore = true;
            savedScrollY = bundle.getInt("scrollY");
            focusPosition = bundle.getInt("focusPos");
            lastSid = bundle.getString("lastSid");
        }
    }
}
