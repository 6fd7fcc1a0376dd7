/*
 * Drives a two-column TV page: a navigation list on the left and a program list on the right, both
 * held in a NavDoubleListView, with focus moved through a FocusManagerLayout. Navigation items
 * arrive through handleMessage, which also builds a cover-to-position map. When a different nav
 * item gains focus, the listener is told which code was chosen, and the program data that comes
 * back through setData fills the list and places selection and focus. The last page event and the
 * needsReposition flag decide where the list scrolls after each load. onRevertBundle sets
 * restoring, so the next setData with items restores the saved focus instead. Focused and selected
 * nav codes are shared through the PlayNavState singleton, and bindView must run first because it
 * sets the container and layout fields.
 */
package com.module.subject.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.app.model.AppConstants;
import com.lib.hostbusiness.R;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.navi.INaviItemView;
import com.module.subject.adapter.ProgramListAdapter;
import com.module.subject.common.SubjectDimens;
import com.module.subject.common.SubjectUtils;
import com.module.subject.widget.NavDoubleListView;
import com.module.subject.widget.NaviListView;
import com.module.subject.widget.ProgramListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 左值-列表选择 页管理类
 *
 */
public class ListWithNaviViewManager extends BasePage {

    // Log
    private static final String TAG = "ListWithNaviViewManager";

    // 缓存KEY
    private static final String KEY_FOCUS_AREA_INDEX = "focus_area_index_key";
    private static final String KEY_NAV_LIST_FOCUS_INDEX = "nav_list_focus_index_key";
    private static final String KEY_LIST_FOCUS_INDEX = "list_focus_index_key";
    private static final String KEY_FOCUS_AREA_SELECTED = "focus_area_selected_key";
    private static final String KEY_PROGRAM_PLAY_INDEX = "program_play_index_key";

    // 焦点区域定义
    public static final int FOCUS_AREA_NAV = 1;  // 左值栏
    public static final int FOCUS_AREA_LIST = 2; // 选集栏
    /**
     * getFocusedAreaIndex never returns this value; it yields NAV, LIST or INVALID_INDEX. In
     * setData's restore branch, any area other than NAV or LIST only marks the nav row as selected
     * and moves no focus.
     */
    public static final int FOCUS_AREA_OTHER = 3;

    /**
     * Holds the last page event reported by the container. setData uses it to start at the first
     * item (PAGE_DOWN), the last item (PAGE_UP) or the remembered top position (PAGE_REFRESH). It
     * starts as PAGE_REFRESH, so the first load uses the remembered position.
     */
    private NavDoubleListView.PageEvent pageMode = NavDoubleListView.PageEvent.PAGE_REFRESH;

    /**
     * Read back from the bundle and used only by setData's restore branch to choose which view
     * gets focus. isResumeFocusList treats INVALID_INDEX, which is saved when neither list had
     * focus, as nothing to resume.
     */
    private int focusArea = FOCUS_AREA_NAV;

    // 选集列表第一个item
    private int firstVisiblePos = 0;
    // 当前加载数量
    private int visibleCount = 0;

    // 左侧栏当前code
    private String curNavCode = "";

    // 左侧栏上一个code
    private String lastNavCode = "";

    // 是否自动切换下一个cover
    private boolean autoSwitch = false;

    // 是否重新定位item的位置（自动切换，切换遥控导航栏时，需要改变）
    private boolean needsReposition = false;

    public final static int INVALID_INDEX = -1;
    private AppConstants.ProgramInfo pageData;
    /**
     * Code of the page being shown, set by setData and by the nav messages; restoreFocusRunnable
     * focuses the nav row for this code. curNavCode is separate and tracks focus changes inside
     * navFocusListener.
     */
    private String currentNavCode;
    private ArrayList<AppConstants.NaviItem> navDataList;
    /**
     * Maps each nav item's cover to its list position. It stays null until MSG_SET_LIST_DATA
     * arrives, so most lookups check for null first. When two items share a cover, the later index
     * wins.
     */
    private Map<String, Integer> navIndexMap;
    private int navFocusIndex;
    private FocusManagerLayout focusLayout;
    private NavDoubleListView listContainer;
    /**
     * Position of the playing program. It is written by clicks, play messages and the bundle, and
     * read when marking rows and placing selection after a restore.
     */
    private int playIndex;
    private boolean programSelected;
    private ArrayList<AppConstants.RouterInfo> programList;
    private FocusListView programListView;
    private int savedListFocusIndex;
    boolean initialized = false;
    /**
     * True from onRevertBundle until the next setData call that has subject items, which clears it
     * at the end of the restore branch.
     */
    private boolean restoring;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // 根布局
        focusLayout = (FocusManagerLayout) view;
        focusLayout.setFindFirstFocusEnable(false);
        // 获取Layout
        listContainer = (NavDoubleListView) view.findViewById(R.id.view_double_list);
        // 绑定左值选择监听
        listContainer.setNavFocusChangeListener(navFocusListener);
        // 绑定选集选择监听
        listContainer.setOnProgramListFocusChangeListener(programFocusListener);
        listContainer.setOnProgramListItemClickListener(programItemClickListener);
        // 绑定事件管理
        listContainer.setEventListener(listener);
    }

    @Override
    public <T> void setData(T param) {
        if (param instanceof AppConstants.ProgramInfo) {
            focusLayout.setFocusBlocked(true);
            listContainer.getNullDataTxt().setVisibility(View.INVISIBLE);
            pageData = (AppConstants.ProgramInfo) param;
            currentNavCode = pageData.code;

            // If the code is unknown or the map is not built yet, the previous navFocusIndex is
            // kept.
            if (navIndexMap != null && navIndexMap.get(currentNavCode) != null) {
                navFocusIndex = navIndexMap.get(currentNavCode);
            }
            // Without subject items nothing below runs: the list keeps its old content and
            // restoring stays set for a later call.
            if (SubjectUtils.hasSubjectItems(pageData)) {
                listContainer.getProgramListView().setVisibility(View.VISIBLE);
                // Only the first group's items are shown.
                programList = pageData.groups.get(0).items;

                // During a restore the selected flag from the bundle is kept; otherwise the list
                // counts as selected only when the focused and selected nav codes match.
                if (!restoring) {
                    programSelected = PlayNavState.getInstance().isSelectionConfirmed();
                }
                listContainer.getProgramListView().setSelected(programSelected);
                // Sets the edge selection before the data is bound: the first item for page down,
                // and a large index for page up.
                if (pageMode == NavDoubleListView.PageEvent.PAGE_DOWN) {
                    listContainer.getProgramListView().setSelectionInt(0);
                } else if (pageMode == NavDoubleListView.PageEvent.PAGE_UP) {
                    listContainer.getProgramListView().setSelectionInt(999);
                }
                listContainer.setProgramListData(programList, navFocusIndex, playIndex);
                if (!restoring) {
                    if (needsReposition) {
                        // The playing item is scrolled into view. Example: visibleCount 8,
                        // firstVisiblePos 10, playIndex 16 gives pos 6, which is at least 6, so
                        // firstVisiblePos becomes 16 - 5 = 11 and the item sits at row 5. A
                        // negative pos makes the playing item the top row. The last item never
                        // triggers the first case.
                        int pos = playIndex - firstVisiblePos;
                        if (pos >= visibleCount - 2 && playIndex < listContainer.getProgramListAdapter().getCount() - 1) {
                            firstVisiblePos = playIndex - (visibleCount - 3);
                        } else if (pos < 0) {
                            firstVisiblePos = playIndex;
                        }
                    } else if (PlayNavState.getInstance().getCurrentPage() != null) {
                        // Finds the first item whose linkValue equals the value stored for this
                        // page code and makes it the top row. A null or empty stored value, or no
                        // match, leaves firstVisiblePos unchanged.
                        String saveValue = PlayNavState.getInstance().getNavValue(pageData.code);
                        ArrayList<AppConstants.RouterInfo> sublist = pageData.groups.get(0).items;
                        if (!TextUtils.isEmpty(saveValue) && SubjectUtils.hasSubjectItems(pageData)) {
                            for (int i = 0, n = sublist.size(); i < n; i++) {
                                if (saveValue.equals(sublist.get(i).linkValue)) {
                                    firstVisiblePos = i;
                                    break;
                                }
                            }
                        }
                    }
                    // Posted so that it runs after the list has taken in the new data set above.
                    listContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            int finalPos = firstVisiblePos;
                            // If the focused nav item is not the selected one, the list starts
                            // from the top instead of the remembered row.
                            if (!PlayNavState.getInstance().isSelectionConfirmed()) {
                                finalPos = 0;
                            }
                            if (pageMode == NavDoubleListView.PageEvent.PAGE_REFRESH) {
                                listContainer.getProgramListView().setSelectionFromTop(finalPos);
                            } else if (pageMode == NavDoubleListView.PageEvent.PAGE_UP) {
                                int count = listContainer.getProgramListAdapter().getCount();
                                // Page up shows the last item at the WIDTH offset and pulls focus
                                // into the list as if moving up; page down below does the same
                                // with the first item and PADDING.
                                listContainer.getProgramListView().setSelectionFromTop(count - 1, SubjectDimens.WIDTH);
                                focusLayout.setFocusedView(listContainer.getProgramListView(), View.FOCUS_UP);
                            } else if (pageMode == NavDoubleListView.PageEvent.PAGE_DOWN) {
                                listContainer.getProgramListView().setSelectionFromTop(0, SubjectDimens.PADDING);
                                focusLayout.setFocusedView(listContainer.getProgramListView(), View.FOCUS_DOWN);
                            }
                        }
                    });
                } else {
                    // Restore branch: the playing item is placed at the offset from
                    // getFocusPosition, and focus then returns to the saved area after layout.
                    listContainer.getProgramListView().setSelectionFromTop(playIndex, getFocusPosition(playIndex));
                    if (FOCUS_AREA_NAV == focusArea) {
                        listContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                View navView = listContainer.getNavListView().getLayoutManager().findViewByPosition(navFocusIndex);
                                focusLayout.setFocusedView(navView, 0);
                                listContainer.getNavListView().setLastSelectedView(navView);
                            }
                        });
                    } else if (FOCUS_AREA_LIST == focusArea) {
                        listContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                INaviItemView navView = (INaviItemView) listContainer.getNavListView().getLayoutManager().findViewByPosition(navFocusIndex);
                                if (navView != null)
                                    navView.setSelectStatus();
                                focusLayout.setFocusedView(listContainer.getProgramListView(), 0);
                            }
                        });
                    } else {
                        INaviItemView navView = (INaviItemView) listContainer.getNavListView().getLayoutManager().findViewByPosition(navFocusIndex);
                        if (navView != null)
                            navView.setSelectStatus();
                    }
                    // Cleared only here, so exactly one setData call that has items takes the
                    // restore branch after each onRevertBundle.
                    restoring = false;
                }
            }
        }
    }


    /**
     * 模块信息缓存
     */
    @Override
    public <T> void onSaveBundle(T cache) {
        super.onSaveBundle(cache);
        if (cache instanceof Bundle) {
            Bundle bundle = (Bundle) cache;
            // 保存焦点区域
            bundle.putInt(KEY_FOCUS_AREA_INDEX, getFocusedAreaIndex());
            // Saves the position of the last selected nav view, or 0 when there is none.
            INaviItemView navView = (INaviItemView) listContainer.getNavListView().getLastSelectedView();
            bundle.putInt(KEY_NAV_LIST_FOCUS_INDEX, (navView != null ? navView.getPosition() : 0));
            bundle.putInt(KEY_LIST_FOCUS_INDEX, listContainer.getProgramListView().getSelectedItemPosition());
            bundle.putBoolean(KEY_FOCUS_AREA_SELECTED, listContainer.getProgramListView().isSelected());
            bundle.putInt(KEY_PROGRAM_PLAY_INDEX, playIndex);
        }
    }

    /**
     * 缓存模块信息还原
     */
    @Override
    public <T> void onRevertBundle(T cache) {
        super.onRevertBundle(cache);
        if (cache instanceof Bundle) {
            // Makes the next setData call restore focus and position instead of recalculating
            // them.
            restoring = true;
            // 还原焦点区域
            Bundle bundle = (Bundle) cache;
            // Bundle.getInt returns 0 for a missing key, which matches neither focus area; a
            // missing boolean reads as false.
            focusArea = bundle.getInt(KEY_FOCUS_AREA_INDEX);
            playIndex = bundle.getInt(KEY_PROGRAM_PLAY_INDEX);
            navFocusIndex = bundle.getInt(KEY_NAV_LIST_FOCUS_INDEX);
            savedListFocusIndex = bundle.getInt(KEY_LIST_FOCUS_INDEX);
            programSelected = bundle.getBoolean(KEY_FOCUS_AREA_SELECTED);
        }
    }


    /**
     * Activity键值分发
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (listContainer.hasFocus()) {
                // Handles only key-down events, and only while the container holds focus. A left
                // press from the program list goes to the listener as message 1383 and is
                // consumed; every other key is passed to the container.
                if (listContainer.getProListViewFocused() && KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_LEFT) {
                    //当前焦点在列表，且左按
                    listener.handleViewManager(getViewManagerId(), 1383, null);
                    handled = true;
                } else {
                    handled = listContainer.dispatchKeyEvent(event);
                }
            }
        }
        return handled;
    }

    /**
     * 接收消息数据
     */
    @Override
    public <T> void handleMessage(int type, T msg) {
        super.handleMessage(type, msg);
        switch (type) {
            // Only records the new play position; the rows are not redrawn here.
            case GroupSubjectPageManager.MSG_PLAY_LIST_SELECT://播放状态刷新
                if (msg instanceof Integer) {
                    playIndex = (Integer) msg;
                }
                break;
            //更新列表是否加载中
            case GroupSubjectPageManager.MSG_LOADING_STATE:
                Boolean loading = false;
                if (msg instanceof Boolean) {
                    loading = (Boolean) msg;
                }
                listContainer.setListLoading(loading);
                break;
            //选集列表显隐
            case 4096:
                // Changes visibility only when the message is a Boolean; any other type is
                // ignored.
                Boolean b = false;
                if (msg instanceof Boolean) {
                    b = (Boolean) msg;
                    if (b) {
                        listContainer.getProgramListView().setVisibility(View.VISIBLE);
                    } else {
                        listContainer.getProgramListView().setVisibility(View.INVISIBLE);
                    }
                }
                break;
            //无数据提示显隐
            case GroupSubjectPageManager.MSG_LIST_DATA_STATE:
                Boolean nullLayout = false;
                if (msg instanceof Boolean) {
                    nullLayout = (Boolean) msg;
                }
                listContainer.getNullDataTxt().setVisibility(nullLayout ? View.VISIBLE : View.INVISIBLE);
                break;
            //切换左值焦点
            case GroupSubjectPageManager.MSG_PLAY_NAV_ITEM:
                // Updates the nav index and posts a focus restore, then runs navFocusListener as
                // if the nav item had gained focus. That starts a load when the code differs from
                // the focused code.
                if (msg instanceof String) {
                    currentNavCode = (String) msg;
                    if (navIndexMap != null && navIndexMap.get(currentNavCode) != null) {
                        navFocusIndex = navIndexMap.get(currentNavCode);
                    }
                    listContainer.post(restoreFocusRunnable);
                    navFocusListener.onNavFocusChanged(true, currentNavCode);
                }
                break;
            //定位左值并延时恢复焦点
            case GroupSubjectPageManager.MSG_FOCUS_NAV_ITEM:
                if (msg instanceof String) {
                    currentNavCode = (String) msg;
                    if (navIndexMap != null && navIndexMap.get(currentNavCode) != null) {
                        navFocusIndex = navIndexMap.get(currentNavCode);
                    }
                    NaviListView navView = listContainer.getNavListView();
                    // Scrolling and focus restore happen only when the code is present in the nav map.
                    if (navIndexMap != null && navIndexMap.get(currentNavCode) != null) {
                        navView.scrollToPositionWithOffset(navIndexMap.get(currentNavCode),
                                navView.getPreviewTopLength());
                        // The 200 ms delay lets the scroll settle before restoreFocusRunnable
                        // looks up the row by position.
                        listContainer.postDelayed(restoreFocusRunnable, 200);
                    }
                }
                break;
            //左值数据
            case GroupSubjectPageManager.MSG_SET_LIST_DATA:
                if (msg instanceof ArrayList) {
                    navDataList = (ArrayList<AppConstants.NaviItem>) msg;
                    // The map is replaced even when the list is null, which leaves it empty.
                    navIndexMap = new HashMap<>();
                    if (navDataList != null) {
                        int len = navDataList.size();
                        for (int i = 0; i < len; i++) {
                            navIndexMap.put(navDataList.get(i).cover, i);
                        }
                        listContainer.setNavListData(navDataList);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改SubjectItem播放状态
     */
    public void setPlayListStatus(int playPosition) {
        // setItemPlaying reads the programListView field, so the field has to be set before it is
        // called.
        programListView = listContainer.getProgramListView();
        if (listContainer.getProgramListAdapter() != null) {
            listContainer.getProgramListAdapter().setPlayingPosition(playPosition);
        }
        // The old mark is cleared using the rows visible before the scroll; the new one is set
        // after the playing position is scrolled to half the list height.
        setItemPlaying(playIndex, false);
        int y = listContainer.getProgramListView().getHeight();
        programListView.setSelectionFromTop(playPosition, y / 2);
        setItemPlaying(playPosition, true);
        playIndex = playPosition;
    }

    public void updatePlayIndex(int position) {
        // Same as setPlayListStatus but without scrolling; the adapter is cast to
        // ProgramListAdapter.
        programListView = listContainer.getProgramListView();
        int oldPlayIndex = playIndex;
        if (null != programListView.getAdapter()) {
            ((ProgramListAdapter) programListView.getAdapter()).setPlayingPosition(position);
        }
        setItemPlaying(oldPlayIndex, false);
        setItemPlaying(position, true);
        playIndex = position;
    }

    /**
     * Only rows on screen have child views, so the child index is the position minus the first
     * visible position. Example: first visible 5 and index 7 gives child 2. Positions outside the
     * visible range are skipped.
     */
    private void setItemPlaying(int setPlayIndex, boolean playing) {
        int startPos = programListView.getFirstVisiblePosition();
        int endPos = programListView.getLastVisiblePosition();
        if (startPos <= setPlayIndex && setPlayIndex <= endPos) {
            ProgramListItemView oldItemView = (ProgramListItemView) programListView.getChildAt(setPlayIndex - startPos);
            if (null != oldItemView) {
                oldItemView.setPlayingStatus(playing);
            }
        }
    }

    public void switchNavi(boolean direction, boolean isAlt, boolean mouseState) {
        // Stores direction in autoSwitch, so a true direction also makes the next nav focus change
        // mark the focused code as selected.
        autoSwitch = direction;
        listContainer.moveSelection(direction, isAlt, mouseState);
    }

    public void updateAutoSwitch(boolean isAutoSwitch) {
        autoSwitch = isAutoSwitch;
        // Also asks the next setData call to recompute the top row around the playing item.
        needsReposition = true;
    }

    public boolean hasFocus() {
        return listContainer.hasFocus();
    }

    public boolean isResumeFocusList() {
        return focusArea != INVALID_INDEX;
    }

    public int getFocusedAreaIndex() {
        int focusIndex = INVALID_INDEX;
        // The nav list is checked first, so it wins if both lists report focus.
        if (listContainer.getNavListView().hasFocus()) {
            focusIndex = FOCUS_AREA_NAV;
        } else if (listContainer.getProgramListView().hasFocus()) {
            focusIndex = FOCUS_AREA_LIST;
        }
        return focusIndex;
    }

    //点击监听
    private AdapterView.OnItemClickListener programItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Sends the clicked index and the list's selected state to the list manager, marks the
            // focused nav code as selected, and moves the playing mark to the clicked row.
            SubjectDimens.Selection selection = new SubjectDimens.Selection();
            selection.index = position;
            selection.enabled = parent.isSelected();
            listener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LIST_ID, GroupSubjectPageManager.MSG_ITEM_CLICK, selection);
            PlayNavState.getInstance().setSelectedNavCode(PlayNavState.getInstance().getFocusedNavCode());
            updatePlayIndex(position);
            playIndex = position;
            Object programObj = listContainer.getProgramListAdapter().getItem(position);
            if (programObj instanceof AppConstants.RouterInfo) {
            }
        }
    };

    private NavDoubleListView.OnNavFocusListener navFocusListener = new NavDoubleListView.OnNavFocusListener() {
        @Override
        public void onNavFocusChanged(boolean hasFocus, String navItemCode) {
            if (hasFocus) {
                String currentCode = PlayNavState.getInstance()
                        .getFocusedNavCode();
                Logger.getInstance().log(TAG,
                        "onFocusChange hasFocus -- navItemCode -- " + navItemCode + " curNavCode = " + currentCode);
                // Acts only when a non-empty code differs from the focused code, so refocusing the
                // same item does not reload the list.
                if (!TextUtils.isEmpty(navItemCode)
                        && !navItemCode.equals(currentCode)) {
                    // Hides the list and the no-data text and shows loading until setData delivers
                    // the new items.
                    listContainer.getProgramListView().setVisibility(View.INVISIBLE);
                    listContainer.getNullDataTxt().setVisibility(View.INVISIBLE);
                    listContainer.setListLoading(true);
                    needsReposition = true;
                    int curPos = 0;
                    if (navIndexMap != null && navIndexMap.get(navItemCode) != null) {
                        curPos = (int) navIndexMap.get(navItemCode);
                    }
                    lastNavCode = PlayNavState.getInstance().getSelectedNavCode();
                    int prePos = 0;
                    if (navIndexMap != null && navIndexMap.get(lastNavCode) != null) {
                        prePos = (int) navIndexMap.get(lastNavCode);
                    }
                    int oldPos = 0;
                    if (navIndexMap != null && navIndexMap.get(curNavCode) != null) {
                        oldPos = (int) navIndexMap.get(curNavCode);
                    }
                    // Keeps the current scroll position only when focus steps onto a neighbour of
                    // the selected nav item, moving away from it. Example: selected at 4 and focus
                    // moving from 4 to 5 gives curPos - prePos = 1 and 5 > 4. Codes missing from
                    // the map count as position 0.
                    if ((prePos - curPos == 1) && curPos < oldPos
                            || (curPos - prePos == 1) && curPos > oldPos) {
                        firstVisiblePos = listContainer.getProgramListView().getFirstVisiblePosition();
                        visibleCount = listContainer.getProgramListView().getChildCount();
                    }

                    curNavCode = navItemCode;

                    if (navIndexMap != null && navIndexMap.get(curNavCode) != null) {
                        navFocusIndex = navIndexMap.get(curNavCode);
                    }

                    // With auto switch the focused code also becomes the selected one, so the new
                    // page counts as confirmed.
                    if (autoSwitch) {
                        lastNavCode = curNavCode;
                        PlayNavState.getInstance().setSelectedNavCode(
                                lastNavCode);
                    }
                    PlayNavState.getInstance().setFocusedNavCode(curNavCode);

                    // Asks the page to load the program data for this code; the result comes back
                    // through setData.
                    listener.handleViewManager(getViewManagerId(),
                            GroupSubjectPageManager.MSG_NAV_CODE_SELECTED, navItemCode);
                }
            }
        }
    };

    private Runnable restoreFocusRunnable = new Runnable() {

        @Override
        public void run() {
            // Focuses the nav row for currentNavCode, if that code has a position in the map.
            if (navIndexMap.get(currentNavCode) != null) {
                View v = listContainer.getNavListView().getLayoutManager().findViewByPosition(navIndexMap.get(currentNavCode));
                focusLayout.setFocusedView(v, 0);
            }
        }
    };

    private NavDoubleListView.OnPageEventListener programFocusListener = new NavDoubleListView.OnPageEventListener() {

        @Override
        public void onPageEvent(NavDoubleListView.PageEvent event) {
            // Only records the event; setData reads it on the next load.
            pageMode = event;
        }
    };

    /**
     * 根据选集position获取距顶部的偏移
     */
    private int getFocusPosition(int position) {
        int leftSize = 3;
        // Example with 20 items: positions 4 to 16 get offset 3; position 18 gets 6 - (20 - 18 -
        // 1) = 5; position 2 gets offset 2.
        int offset = leftSize;
        int listSize = listContainer.getProgramListAdapter().getCount();
        if (position > leftSize && position < listSize - leftSize) {
            //选集列表中间
        } else {
            //选集列表两侧
            if (position > listSize - leftSize && position < listSize) {
                offset = 3 + leftSize - (listSize - position - 1);
            } else {
                offset = position;
            }
        }
        int y;
        // The first item gets the PADDING offset and the last gets WIDTH, matching the page-down
        // and page-up placement in setData. Every other item gets PADDING plus offset rows of
        // HEIGHT plus DIVIDER.
        if (position == 0) {
            y = SubjectDimens.PADDING;
        } else if (position == listSize - 1) {
            y = SubjectDimens.WIDTH;
        } else {
            y = SubjectDimens.PADDING + (SubjectDimens.HEIGHT + SubjectDimens.DIVIDER) * offset;
        }
        return y;
    }
}
