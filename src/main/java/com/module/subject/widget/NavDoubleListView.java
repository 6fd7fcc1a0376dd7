/*
 * Two-pane list view: a navigation column on the left and a focusable program list on the right,
 * with a program count, a loading spinner and an empty-data view, all inflated from one layout.
 * Callers push nav items and program lists in and register listeners. This view calls them back
 * when nav focus changes, when a program is clicked, or when a page event is raised. Up and Down
 * key-down presses are intercepted in dispatchKeyEvent. At the top or bottom row of the program
 * list, moveSelection steps the nav selection to the previous or next group and raises PAGE_UP or
 * PAGE_DOWN instead of moving focus. Those edge presses, and Up/Down handled outside the program
 * list, also reset focusLeaving to false and report it to the view manager listener.
 */
package com.module.subject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.baseView.widget.ProgressBar;
import com.lib.hostbusiness.R;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.INaviItemView;
import com.module.subject.adapter.ChannelTabAdapter;
import com.module.subject.adapter.ProgramListAdapter;
import com.module.subject.common.SubjectDimens;
import com.module.subject.manager.GroupSubjectPageManager;
import com.module.subject.manager.PlayNavState;
import com.plugin.res.ResManager;

import java.util.ArrayList;

/**
 * Description：由导航和列表组成的双列表
 */
public class NavDoubleListView extends FocusRelativeLayout {
    private static final String TAG = "NavDoubleListView";

    private NaviListView navListView;  // 左栏导航列表

    private FocusListView programListView;  // 右栏节目列表

    private CommonErrorView nullDataTxt; // 空数据的提示
    private FocusTextView programNumTxt;  // 节目的个数
    private ProgressBar loadingBar;   // 加载过程的圆圈

    private ChannelTabAdapter navListAdapter;  // 左栏导航列表适配器
    private ProgramListAdapter programListAdapter;  // 右栏节目列表适配器

    private ArrayList<AppConstants.NaviItem> navListData;   // 已加载的导航数据
    private ArrayList<AppConstants.RouterInfo> programListData;  // 右边节目列表的数据

    private OnNavFocusListener navFocusChangeListener;   // 导航焦点的监听
    private AdapterView.OnItemClickListener programListItemClickListener;   // 右边节目列表的点击事件监听
    /**
     * Receives the PageEvent raised on each nav switch: PAGE_REFRESH from nav focus changes, and
     * PAGE_UP or PAGE_DOWN from moveSelection.
     */
    private OnPageEventListener programListFocusChangeListener;

    /**
     * Optional; when set, notifyViewManager forwards focusLeaving to it.
     */
    private BasePageManager.ViewManagerListener eventListener;

    /**
     * Direction of the last nav switch made by moveSelection; it keeps its value after the event
     * is sent.
     */
    private PageEvent pageEvent;

    /**
     * Focus state from the most recent program-row focus event; read through
     * getProListViewFocused.
     */
    private boolean proListViewFocused;
    /**
     * Set from moveSelection's leaving argument. When true, a forward switch past the last nav
     * item wraps to the first.
     */
    private boolean focusLeaving = false;
    /**
     * Set by an Up press inside the program list and cleared on the next row focus gain, so that
     * row is not realigned just because it is the first visible one.
     */
    private boolean pendingUpKey = false;

    public interface OnNavFocusListener {
        void onNavFocusChanged(boolean hasFocus, String navCode);
    }

    public interface OnPageEventListener {
        void onPageEvent(PageEvent event);
    }

    public NavDoubleListView(Context context) {
        super(context);
        init();
    }

    public NavDoubleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavDoubleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 列表是否加载中
     */
    public void setListLoading(boolean loading) {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout while it is hidden.
        if (loading) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {
        // Inflation must come first, because the init steps below look up children of this layout
        // by ID.
        ResManager.getInstance().inflate(R.layout.view_double_list, this, true);
        initNavList();
        initProgramList();
    }

    private void initNavList() {
        navListView = (NaviListView) findViewById(R.id.nav_listview);
        navListView.setTag(R.id.find_focus_view, 1);
    }

    private void initProgramList() {
        programListView = (FocusListView) findViewById(R.id.programlist_listview);
        programListView.setClipChildren(false);
        programListView.setScrollMode(1);
        programListView.setDividerHeight(ScaleUtil.scale(14));
        programListView.setIgnoreEdge(true);
        programListView.setPreviewTopLength(ScaleUtil.scale(16));
        programListView.setPreviewBottomLength(ScaleUtil.scale(36));
        // Clicks go through the internal programItemClickListener, which forwards to whatever
        // listener is stored at click time, so the external listener can be set after
        // construction.
        programListView.setOnItemClickListener(programItemClickListener);
        programListView.setDisableParentFocusSearch(true);
        programListView.setTag(R.id.find_focus_view, 1);
        programListView.setTag(R.id.intercept_find_focus, 0);

        programNumTxt = (FocusTextView) findViewById(R.id.view_listnum_txt);
        loadingBar = (ProgressBar) findViewById(R.id.view_list_loadingbar);

        nullDataTxt = (CommonErrorView) findViewById(R.id.view_nodata_view);
        nullDataTxt.setData(0, ResManager.getInstance().getString(R.string.data_empty_try_again), "");
    }

    /**
     * 设置左边导航列表的数据
     *
     * @param navItems 左边导航的数据
     */
    public void setNavListData(ArrayList<AppConstants.NaviItem> navItems) {
        // A null list is ignored and keeps the current nav data; every non-null call builds a new
        // adapter wired to navContentListener.
        if (navItems != null) {
            navListData = navItems;
            navListAdapter = new ChannelTabAdapter(navListData, navContentListener);
            navListView.setAdapter(navListAdapter);
        }
    }

    /**
     * 设置右边节目列表的数据
     *
     * @param listData        节目列表数据
     * @param selectedNavPos  当前导航的位置
     * @param selectedProgPos 当前节目的位置
     */
    public void setProgramListData(ArrayList<AppConstants.RouterInfo> listData, int selectedNavPos, int selectedProgPos) {
        // Null is ignored, leaving the old items and the count text in place. The adapter is
        // created once; later calls swap items into it and refresh. E.g. 12 items with nav 2 and
        // program 5 hand playing position 5 and group position 2 to the adapter, and the count
        // text shows 12.
        if (listData != null) {
            programListData = listData;
            if (programListAdapter == null) {  // 第一次加载
                programListAdapter = new ProgramListAdapter(programListData, programFocusListener);
                programListAdapter.setPlayingPosition(selectedProgPos);
                programListAdapter.setGroupPosition(selectedNavPos);
                programListView.setAdapter(programListAdapter);
            } else {
                programListAdapter.setItems(programListData);
                programListAdapter.setPlayingPosition(selectedProgPos);
                programListAdapter.setGroupPosition(selectedNavPos);
                programListAdapter.notifyDataSetChanged();
            }
            // The count string resource is used as a format that takes the list size.
            programNumTxt.setText(String.format(ResManager.getInstance().getString(R.string.sub_str_num), programListData.size()));
        }
    }


    /**
     * 设置导航焦点获得失去的回调
     *
     * @param listener 焦点的监听
     */
    public void setNavFocusChangeListener(OnNavFocusListener listener) {
        this.navFocusChangeListener = listener;
    }

    /**
     * 设置节目列表的点击监听
     *
     * @param listener 监听
     */
    public void setOnProgramListItemClickListener(AdapterView.OnItemClickListener listener) {
        this.programListItemClickListener = listener;
    }

    public void setOnProgramListFocusChangeListener(OnPageEventListener listener) {
        this.programListFocusChangeListener = listener;
    }

    /**
     * 设置ViewManager
     */
    public void setEventListener(BasePageManager.ViewManagerListener viewManagerListener) {
        eventListener = viewManagerListener;
    }

    /**
     * 获取节目列表组件
     */
    public FocusListView getProgramListView() {
        return programListView;
    }

    /**
     * 获取导航列表组件
     */
    public NaviListView getNavListView() {
        return navListView;
    }

    public CommonErrorView getNullDataTxt() {
        return nullDataTxt;
    }

    /**
     * 获取节目个数文本
     */
    public FocusTextView getProgramNumTxt() {
        return programNumTxt;
    }

    /**
     * 获取节目列表适配器
     */
    public ProgramListAdapter getProgramListAdapter() {
        return programListAdapter;
    }

    /**
     * True only after moveSelection ran with leaving set; the Up/Down edge and nav paths of
     * dispatchKeyEvent reset it to false.
     */
    public boolean isFocusLeaving() {
        return focusLeaving;
    }

    /**
     * Nav item focus hook given to each ChannelTabAdapter; events from views that are not
     * INaviItemView are ignored.
     */
    private IContentListener navContentListener = new IContentListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view instanceof INaviItemView) {
                View lastSelectedView = navListView.getLastSelectedView();
                // Only a nav item other than the recorded last selection reports, and only while a
                // nav focus listener is set. E.g. moving focus from A (recorded) to B: A's loss is
                // skipped because A is still recorded, then B's gain sends true with B's code and
                // a PAGE_REFRESH.
                if (lastSelectedView != null && lastSelectedView != view) {
                    if(navFocusChangeListener != null){
                        // The nav item's cover field is what gets passed on as the nav code.
                        AppConstants.NaviItem itemInfo = (AppConstants.NaviItem) ((INaviItemView) view).getItemInfo();
                        navFocusChangeListener.onNavFocusChanged(hasFocus, itemInfo.cover);
                        Logger.getInstance().info(TAG, "IContentListener hasFocus--" + hasFocus + "  navCode--" + itemInfo.cover);
                        programListFocusChangeListener.onPageEvent(PageEvent.PAGE_REFRESH);
                    }
                }
                if (hasFocus) {
                    // Recording the focused item also moves the View selected state onto it,
                    // through NaviListView.setLastSelectedView.
                    navListView.setLastSelectedView(view);
                }
            }
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Keys are never consumed here.
            return false;
        }
    };

    private AdapterView.OnItemClickListener programItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwards the click if an external listener is set, then marks the program list
            // selected either way.
            if (programListItemClickListener != null) {
                programListItemClickListener.onItemClick(parent, view, position, id);
            }
            programListView.setSelected(true);
        }
    };

    /**
     * Passed to ProgramListAdapter when the first data is loaded; it realigns the list whenever a
     * row gains focus.
     */
    private OnItemFocusListener programFocusListener = new OnItemFocusListener() {
        @Override
        public void onItemFocusChanged(View v, boolean focused) {
            proListViewFocused = focused;
            if (focused) {
                int selectedItemIndex = programListView.getSelectedItemPosition();
                int firstVisiblePosition = programListView.getFirstVisiblePosition();
                // Row 0 is always pinned at SubjectDimens.PADDING from the top. Any other row is
                // pinned only when it is the first visible row and no Up press preceded it. E.g.
                // with rows 4 to 9 visible, row 4 gaining focus is realigned unless the focus came
                // from Up.
                if (selectedItemIndex == 0 || (!pendingUpKey && selectedItemIndex == firstVisiblePosition)) {
                    programListView.setSelectionFromTop(selectedItemIndex, SubjectDimens.PADDING);
                }
                int itemCount = programListAdapter.getCount();
                // The last row, e.g. row 19 of 20, is pinned with SubjectDimens.WIDTH as its top
                // offset. A one-row list meets both conditions, and this second call wins.
                if (programListView.getSelectedItemPosition() == itemCount - 1) {
                    programListView.setSelectionFromTop(itemCount - 1, SubjectDimens.WIDTH);
                }
                // Cleared on every focus gain, so the Up flag covers only the next row focus.
                pendingUpKey = false;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        int action = event.getAction();
        int keyCode = KeyUtil.getKeyCode(event);

        // Holds the program count, not an index. With 8 programs the Down edge check matches
        // position 7; with no data it is 0, and the check compares against -1.
        int lastSelectedIndex = programListData != null ? programListData.size() : 0;

        // Only ACTION_DOWN of Up and Down is intercepted; key-up events and other keys fall
        // through to the default dispatch.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up inside the program list: at row 0 it switches to the previous nav group
                    // and consumes the key instead of letting focus leave the list; on any other
                    // row the list moves focus itself.
                    if (programListView.hasFocus()) {
                        // Set before dispatch so that the row gaining focus next skips the
                        // first-visible realignment.
                        pendingUpKey = true;
                        if (programListView.getSelectedItemPosition() == 0) {
                            focusLeaving = false;
                            notifyViewManager();
                            moveSelection( false, false, false);
                            return ret;
                        }
                        return programListView.dispatchKeyEvent(event);
                    } else {
                        // With focus outside the program list, Up and Down go straight to the nav
                        // list, bypassing the default dispatch.
                        focusLeaving = false;
                        notifyViewManager();
                        return navListView.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (programListView.hasFocus()) {
                        // Down on the last row, e.g. position 7 of 8, switches to the next nav
                        // group; with leaving false it does not wrap past the last nav item.
                        if (programListView.getSelectedItemPosition() == lastSelectedIndex - 1) {
                            focusLeaving = false;
                            moveSelection( false, true, false);
                            notifyViewManager();
                            return ret;
                        }
                        return programListView.dispatchKeyEvent(event);
                    } else {
                        focusLeaving = false;
                        notifyViewManager();
                        return navListView.dispatchKeyEvent(event);
                    }
                default:
                    break;
            }
        }
        ret = super.dispatchKeyEvent(event);
        return ret;
    }

    /**
     * Steps the nav selection one group away from the focused program row. The start index is that
     * row's item_position_tag (0 if the tag is missing), and it is checked against the nav list
     * size; reset adds one before the step. E.g. going forward from index 4 of 5 nav items stops
     * unless leaving is true, in which case it wraps to 0; going backward from 0 stops. Nothing
     * happens unless a ProgramListItemView holds focus.
     */
    public void moveSelection( boolean leaving, boolean forward, boolean reset) {
        // Stored before any early return, so the flag updates even when no switch happens.
        focusLeaving = leaving;
        View curItem = programListView.getFocusedView();
        if (curItem instanceof ProgramListItemView) {
            Object tag = ((ProgramListItemView) curItem).getTag(R.id.item_position_tag);
            int position;
            if (tag instanceof Integer) {
                position = (int) tag;
            } else {
                position = 0;
            }
            // E.g. reset with tag 2 going backward gives 3, then 2, so the step lands back on the
            // tagged index.
            if (reset) {
                position++;
            }
            if (forward) {
                if (position < navListData.size() - 1) {
                    position++;
                } else {
                    if (focusLeaving) {
                        position = 0;
                    } else {
                        return;
                    }
                }
            } else {
                if (position > 0) {
                    position--;
                } else {
                    return;
                }
            }
            // If the layout manager returns no view for the index, or that view is already the
            // last selected one, nothing changes.
            View view = navListView.getLayoutManager().findViewByPosition(position);
            View lastSelectedView = navListView.getLastSelectedView();
            if (view != null && view != lastSelectedView) {
                if (view instanceof INaviItemView) {
                    if (lastSelectedView != null) {
                        ((INaviItemView) lastSelectedView).resetStatus();
                    }
                    ((INaviItemView) view).setSelectStatus();
                    // The old item's status is reset and the new one's set before it is recorded,
                    // which also moves the View selected state.
                    navListView.setLastSelectedView(view);
                    if (forward) {
                        pageEvent = PageEvent.PAGE_DOWN;
                    } else {
                        pageEvent = PageEvent.PAGE_UP;
                    }
                    AppConstants.NaviItem itemInfo = (AppConstants.NaviItem) ((INaviItemView) view).getItemInfo();
                    Logger.getInstance().info(TAG, "switchNavi --navCode--" + itemInfo.cover);
                    // Notified in order: the nav listener with the cover code, then the shared
                    // PlayNavState, then the page event that carries the direction.
                    navFocusChangeListener.onNavFocusChanged(true, itemInfo.cover);
                    PlayNavState.getInstance().setFocusedNavCode(itemInfo.cover);
                    programListFocusChangeListener.onPageEvent(pageEvent);
                }
            }
        }
    }

    private void  notifyViewManager(){
        if(eventListener != null){
            // Passes focusLeaving to the view manager, as the list side's MSG_AUTO_SWITCH.
            eventListener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LIST_ID, GroupSubjectPageManager.MSG_AUTO_SWITCH, focusLeaving);
        }
    }

    public boolean getProListViewFocused() {
        return proListViewFocused;
    }

    /**
     * Raised through OnPageEventListener: PAGE_UP or PAGE_DOWN from moveSelection by direction,
     * and PAGE_REFRESH from nav focus changes.
     */
    public enum PageEvent{
        PAGE_UP, PAGE_DOWN, PAGE_REFRESH
    }

    /**
     * Implemented here as programFocusListener and called by ProgramListItemView when its
     * focusable shadow layout changes focus.
     */
    public interface OnItemFocusListener{
        void onItemFocusChanged(View view, boolean focused);
    }
}
