/*
 * A two-row player menu: a horizontal navigation row pinned to the bottom, and a horizontal
 * second-level row above it that shows the children of the current navigation item. setData or
 * refreshData loads the top-level items and rebuilds a map from item title to child list.
 * setMenuVisible then picks the starting item from focusType and calls createSecondMenu, which
 * fills, sizes and scrolls the second row. Key-up handling moves focus between the rows through
 * the shared FocusManagerLayout. The focus callbacks of the single shared listener keep
 * currentItem and the three focus-view fields current, and the other methods read them.
 */
package com.hm.playsdk.viewModule.menu.universal.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.hm.playsdk.viewModule.menu.MenuHelper;
import com.hm.playsdk.viewModule.menu.click.MenuClickHelper.MenuClickListener;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.hm.playsdk.viewModule.menu.universal.view.adapter.UniversalPlayMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Key input arrives through the onGetKeyDown and onGetKeyUp overrides, which consume every key, so
 * this view owns all key handling while it is the active play view.
 */
public class UniversalMenuListView extends AbstractPlayRelativeLayout {
    /**
     * Top-level items from setData or refreshData, set to null by release. setMenuVisible and
     * getCurrFocusView index into it without a null check, so setData must run before the menu is
     * shown.
     */
    private ArrayList<MenuItem> itemList;
    private FocusRecyclerView naviRecyclerView;
    private FocusRecyclerView secondMenuRecyclerView;
    /**
     * Navigation item whose children fill the second row. It is set by setMenuVisible, by
     * resetState and by navigation focus changes, and createSecondMenu uses its title as the map
     * key.
     */
    private MenuItem currentItem;
    private UniversalPlayMenuAdapter naviAdapter;
    private UniversalPlayMenuAdapter secondMenuAdapter;
    private MenuClickListener menuItemClickListener;
    /**
     * Layout of the list currently in the second row. itemOffsetDecoration reads it on every
     * layout pass, so createSecondMenu assigns it before re-adding the decoration.
     */
    private MenuConstants.ItemLayout menuType;
    /**
     * Child lists keyed by parent title: two top-level items with the same title share one entry,
     * and the later item wins.
     */
    private Map<String, ArrayList<MenuItem>> secondMenuMap;
    /**
     * 当前获取焦点的View
     */
    private View currentFocusView = null;
    /**
     * Last navigation view given focus. A down release refocuses it, refreshData restores its
     * selected look, and getCurrFocusView picks a default when it is null.
     */
    private View naviFocusView = null;
    /**
     * Second-row view to return to on an up release. onFocusChange keeps it only for the episode,
     * play-list and highlight lists, so other lists fall back to secondMenuSelectedIndex.
     */
    private View secondFocusView = null;

    /**
     * Set by every key down and cleared by every key up. A down release acts only when its press
     * was also delivered here, so a stray release with no matching press is ignored.
     */
    private boolean keyDownPending = false;

    /**
     * Becomes true when a down release hands focus to the navigation row, and false when an up
     * release returns focus to the second row. refreshData reads it to decide whether focus must
     * be put back on the navigation view.
     */
    private boolean secondMenuFocused = false;
    /**
     * Set just before a down release refocuses the navigation view, so that the onFocusChange it
     * triggers does not rebuild the second row and drop secondFocusView. The next navigation focus
     * event clears it.
     */
    private boolean skipSecondMenuRefresh = false;

    // 第二级菜单选中项index
    private int secondMenuSelectedIndex = 0;

    // 3: 定位到清晰度; 1: 上键弹出; 其他: 下键弹出
    private int focusType = -1;

    /**
     * Each constructor ends in init, so both rows exist whichever constructor the inflater or
     * caller uses.
     */
    public UniversalMenuListView(Context context) {
        super(context);
        init(context);
    }

    public UniversalMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UniversalMenuListView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Lets child views draw outside this layout's bounds.
        setClipChildren(false);
        // Fills the parent, and both rows are then anchored to its bottom edge.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The navigation row is added first and the second row second, so the second row sits
        // later in the child order.
        initNaviList(context);
        initSecondMenuList(context);
    }

    private void initNaviList(Context context) {
        // 导航List
        naviRecyclerView = new FocusRecyclerView(context);
        naviRecyclerView.setClipToPadding(false);
        naviRecyclerView.setClipChildren(false);
        naviRecyclerView.setFocusable(true);
        // 0: 水平方向
        LinearLayoutManager manager = new LinearLayoutManager(context, 0, false);
        naviRecyclerView.setLayoutManager(manager);
        // Row height is scale(100), with a left inset of scale(132) that the second row's left
        // padding matches.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(100));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = ScaleUtil.scale(132);
        addView(naviRecyclerView, params);
    }

    private void initSecondMenuList(Context context) {
        // 第二级List
        secondMenuRecyclerView = new FocusRecyclerView(context);
        secondMenuRecyclerView.setClipToPadding(false);
        secondMenuRecyclerView.setClipChildren(false);
        secondMenuRecyclerView.setFocusable(true);
        // Enables the library's focus options and disables horizontal parent focus search for this
        // row only; the navigation row leaves both at their defaults.
        secondMenuRecyclerView.setFocusOptionEnabled(true);
        secondMenuRecyclerView.setDisableHorizontalParentFocusSearch(true);
        // No item animator, so notifyDataSetChanged in createSecondMenu rebinds without change
        // animations.
        secondMenuRecyclerView.setItemAnimator(null);
        // 0: 水平方向
        LinearLayoutManager manager = new LinearLayoutManager(context, 0, false);
        secondMenuRecyclerView.setLayoutManager(manager);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin of scale(148) clears the navigation row, which is scale(100) tall, and
        // places this row above it.
        params.bottomMargin = ScaleUtil.scale(148);
        // The left padding lines the first item up with the navigation row. Because clipToPadding
        // is false, scrolled items still draw inside the padding.
        secondMenuRecyclerView.setPadding(ScaleUtil.scale(132), 0, 0, 0);
        addView(secondMenuRecyclerView, params);
    }

    /**
     * A null or empty list is ignored and all state is kept. Otherwise a new navigation adapter is
     * built and the title map is rebuilt; the second row is filled only later, by setMenuVisible.
     */
    public void setData(ArrayList<MenuItem> list) {
        if (list != null && list.size() > 0) {
            itemList = list;
            naviAdapter = new UniversalPlayMenuAdapter(itemList, itemClickListener);
            naviRecyclerView.setAdapter(naviAdapter);
            secondMenuFocused = false;
            buildSecondMenuMap();
        }
    }

    /**
     * Reuses the existing adapter instead of replacing it. The position of the focused navigation
     * view is read before the rebind, and focus input stays blocked until a posted runnable runs
     * after the next layout. That runnable finds the new view at the same position and restores
     * its selected look.
     */
    public void refreshData(ArrayList<MenuItem> list) {
        if (list != null && list.size() > 0) {
            itemList = list;
            final int focusIndex = naviRecyclerView.getChildPosition(naviFocusView);
            // Blocked before the rebind; both posted branches unblock it, even when naviAdapter is
            // null.
            DrawableUtil.getManagerLayout().setFocusBlocked(true);
            if (naviAdapter != null) {
                naviAdapter.setItems(itemList);
                naviAdapter.notifyDataSetChanged();
            }
            buildSecondMenuMap();
            // When the navigation row holds focus, the focus manager is also pointed at the
            // rebound view. Otherwise only the selected look is restored, and focus stays in the
            // second row.
            if (secondMenuFocused) {
                naviRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawableUtil.getManagerLayout().setFocusBlocked(false);
                        naviFocusView = naviRecyclerView.getLayoutManager().findViewByPosition(focusIndex);
                        if(naviFocusView instanceof SelectableItem) {
                            naviRecyclerView.setLastSelectedView(naviFocusView);
                            currentFocusView = naviFocusView;
                            ((SelectableItem) naviFocusView).setSelectStatus();
                            DrawableUtil.getManagerLayout().setFocusedView(currentFocusView, 0);
                        }
                    }
                });
            } else {
                naviRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawableUtil.getManagerLayout().setFocusBlocked(false);
                        naviFocusView = naviRecyclerView.getLayoutManager().findViewByPosition(focusIndex);
                        if(naviFocusView instanceof SelectableItem) {
                            naviRecyclerView.setLastSelectedView(naviFocusView);
                            ((SelectableItem) naviFocusView).setSelectStatus();
                        }
                    }
                });
            }
        }
    }

    public void setMenuItemClickListener(MenuClickListener li) {
        menuItemClickListener = li;
    }

    public void setFocusType(int type) {
        focusType = type;
    }

    /**
     * Rebuilds the map in place, so the map returned by getSecondMenuMap stays the same object. An
     * EPISODE item is always added, even with null or empty children, so createSecondMenu still
     * runs for it. Any other item needs a non-empty child list.
     */
    private void buildSecondMenuMap() {
        if (itemList != null && itemList.size() > 0) {
            if (secondMenuMap == null) {
                secondMenuMap = new HashMap<>();
            } else {
                secondMenuMap.clear();
            }
            for (int i = 0; i < itemList.size(); i++) {
                MenuItem item = itemList.get(i);
                if (item.getCategory() == MenuConstants.ItemCategory.EPISODE) {
                    secondMenuMap.put(item.getTitle(), (ArrayList<MenuItem>) item.getChildren());
                }
                if (item.hasNoChildren()) {
                    continue;
                } else {
                    ArrayList<MenuItem> tmpChildList = (ArrayList<MenuItem>) item.getChildren();
                    if (tmpChildList != null && tmpChildList.size() > 0) {
                        secondMenuMap.put(item.getTitle(), tmpChildList);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless currentItem has a non-empty title present in the map. It copies the
     * child list, takes the layout from the episode helper or from the first child, and sets the
     * row height and preview lengths from that layout. It then picks the selected index, rebinds
     * the adapter and scrolls to that index.
     */
    private void createSecondMenu() {
        if (currentItem != null && !TextUtils.isEmpty(currentItem.getTitle()) && secondMenuMap != null && secondMenuMap.containsKey(currentItem.getTitle())) {
            secondMenuSelectedIndex = 0;
            ArrayList<MenuItem> updateList = new ArrayList<MenuItem>();
            ArrayList<MenuItem> children = secondMenuMap.get(currentItem.getTitle());
            if (children != null) {
                updateList.addAll(children);
            }
            MenuConstants.ItemLayout layout = null;
            if (currentItem.getCategory() == MenuConstants.ItemCategory.EPISODE) {
                // EPISODE lists take their layout from MenuHelper rather than from their items, so
                // an empty episode list still gets a layout.
                layout = MenuHelper.getEpisodeLayout();
            } else {
                if (updateList.size() > 0) {
                    MenuItem tmpItem = updateList.get(0);
                    if (tmpItem != null) {
                        layout = tmpItem.getLayout();
                    }
                }
            }
            menuType = layout;
            // Removed first so that re-adding it below never stacks two copies of the same
            // offsets.
            secondMenuRecyclerView.removeItemDecoration(itemOffsetDecoration);
            RelativeLayout.LayoutParams secondMenuParams = (RelativeLayout.LayoutParams) secondMenuRecyclerView.getLayoutParams();
            // NORMAL rows are scale(108) tall. The selected index is the first child with
            // isSelected set; for the MORE_TITLE list it stays 0.
            if (layout == MenuConstants.ItemLayout.UNIVERSAL_NORMAL) {
                if (updateList.size() > 0) {
                    MenuItem moreItem = updateList.get(0);
                    if (moreItem != null) {
                        secondMenuParams.height = ScaleUtil.scale(108);
                        // With scale returning its input, the left preview is (1920 - 153) / 2 =
                        // 883 and the right preview is 516.
                        secondMenuRecyclerView.setPreviewLeftLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                        secondMenuRecyclerView.setPreviewRightLength(ScaleUtil.scale(516));
                        secondMenuRecyclerView.addItemDecoration(itemOffsetDecoration);
                        if (!MenuConstants.MORE_TITLE.equals(currentItem.getTitle())) {
                            for (int i = 0, size = updateList.size(); i < size; i++) {
                                MenuItem item = updateList.get(i);
                                if (item.isSelected()) {
                                    secondMenuSelectedIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (layout == MenuConstants.ItemLayout.UNIVERSAL_PROGRAM || layout == MenuConstants.ItemLayout.UNIVERSAL_SHORT) {
                secondMenuParams.height = ScaleUtil.scale(267);
                secondMenuRecyclerView.setPreviewLeftLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                secondMenuRecyclerView.setPreviewRightLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                secondMenuRecyclerView.addItemDecoration(itemOffsetDecoration);
                secondMenuSelectedIndex = PlayUtil.getSecondMenuSelectedIndex();
            } else if (layout == MenuConstants.ItemLayout.UNIVERSAL_TITLE) {
                secondMenuParams.height = ScaleUtil.scale(194);
                secondMenuRecyclerView.setPreviewLeftLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                secondMenuRecyclerView.setPreviewRightLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                secondMenuRecyclerView.addItemDecoration(itemOffsetDecoration);
                secondMenuSelectedIndex = PlayUtil.getSecondMenuSelectedIndex();
            } else if (layout == MenuConstants.ItemLayout.UNIVERSAL_NUMBER) {
                secondMenuParams.height = ScaleUtil.scale(90);
                secondMenuRecyclerView.setPreviewLeftLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                secondMenuRecyclerView.setPreviewRightLength((ScaleUtil.scale(1920) - ScaleUtil.scale(153)) / 2);
                secondMenuRecyclerView.addItemDecoration(itemOffsetDecoration);
                secondMenuSelectedIndex = PlayUtil.getSecondMenuSelectedIndex();
            } else {
                secondMenuRecyclerView.addItemDecoration(itemOffsetDecoration);
            }

            // For TITBITS lists, the index from the VOD play info replaces the one chosen above,
            // whatever the layout branch picked; other play info types keep it.
            if (currentItem.getCategory() == MenuConstants.ItemCategory.TITBITS) {
                IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
                if (playInfo instanceof VodPlayInfo) {
                    VodPlayInfo vodPlayInfo = (VodPlayInfo) playInfo;
                    secondMenuSelectedIndex = vodPlayInfo.currentTitbitsIndex;
                }
            }
            // 刷新画面
            secondMenuRecyclerView.setLayoutParams(secondMenuParams);
            // The first build creates the adapter. Later builds swap items into it, so the
            // RecyclerView keeps its adapter instance.
            if (secondMenuAdapter == null) {
                secondMenuAdapter = new UniversalPlayMenuAdapter(updateList, itemClickListener);
                secondMenuAdapter.setListType(currentItem.getCategory());
                secondMenuAdapter.setContentType(layout);
                secondMenuRecyclerView.setAdapter(secondMenuAdapter);
            } else {
                // Focus is blocked only when reusing the adapter and unblocked in a posted
                // runnable, after layout has produced the new child views.
                final FocusManagerLayout manager = DrawableUtil.getManagerLayout();
                if (manager != null) {
                    manager.setFocusBlocked(true);
                }
                secondMenuAdapter.setListType(currentItem.getCategory());
                secondMenuAdapter.setContentType(layout);
                secondMenuAdapter.setItems(updateList);
                secondMenuAdapter.notifyDataSetChanged();
                if (manager != null) {
                    secondMenuRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            manager.setFocusBlocked(false);
                        }
                    });
                }
            }
            // The index can come from PlayUtil or from the play info rather than from this list,
            // so a failed scroll is logged and the menu still opens.
            try {
                secondMenuRecyclerView.setSelectionWithOffset(secondMenuSelectedIndex, 0);
            } catch (Exception e) {
                PlayUtil.errorLog("UniversalMenuListView createSecondMenu exception e:" + e.getMessage());
            }
        }

    }

    /**
     * Finds focus targets lazily after a reset. The current view becomes the second-row child at
     * secondMenuSelectedIndex, which is also remembered as secondFocusView, and the navigation row
     * gets a selected default. The result is null if that child is not laid out yet.
     */
    public View getCurrFocusView() {
        if (currentFocusView == null) {
            currentFocusView = secondMenuRecyclerView.getLayoutManager().findViewByPosition(secondMenuSelectedIndex);
            secondFocusView = currentFocusView;
        }
        if (naviFocusView == null) {
            // With focusType 3 the default is the first DEFINITION item, and position 0 when there
            // is none. The lookup only finds views that are already laid out.
            if (focusType == 3) {
                naviFocusView = naviRecyclerView.getLayoutManager().findViewByPosition(0);
                for (int i = 0; i < itemList.size(); i++) {
                    MenuItem tmpItem = itemList.get(i);
                    if (tmpItem.getCategory() == MenuConstants.ItemCategory.DEFINITION) {
                        naviFocusView = naviRecyclerView.getLayoutManager().findViewByPosition(i);
                        break;
                    }
                }
            } else {
                naviFocusView = naviRecyclerView.getLayoutManager().findViewByPosition(0);
            }
            if (naviFocusView != null) {
                ((SelectableItem) naviFocusView).setSelectStatus();
            }
        }
        return currentFocusView;
    }

    /**
     * Returns the field itself, so callers see later rebuilds, and null after release.
     */
    public Map<String, ArrayList<MenuItem>> getSecondMenuMap() {
        return secondMenuMap;
    }

    /**
     * Showing chooses currentItem (the first DEFINITION item when focusType is 3, else the first
     * item), reports the pop-up source, fills the second row and only then makes the view visible.
     * Hiding sends the scale command for the aspect-ratio list and resets state for the next show.
     */
    public void setMenuVisible(boolean isVisible) {
        if (isVisible) {
            if (focusType == 3) {
                PlayBiTracker.reportListPop("menu", "clarity");
                // Index 0 is the fallback when no DEFINITION item exists; an empty or null
                // itemList throws here.
                currentItem = itemList.get(0);
                for (int i = 0; i < itemList.size(); i++) {
                    MenuItem tmpItem = itemList.get(i);
                    if (tmpItem.getCategory() == MenuConstants.ItemCategory.DEFINITION) {
                        currentItem = tmpItem;
                        break;
                    }
                }
            } else {
                currentItem = itemList.get(0);
                if (focusType == 1) {
                    PlayBiTracker.reportListPop("up", "selected");
                } else {
                    PlayBiTracker.reportListPop("down", "selected");
                }
            }
            createSecondMenu();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
            // Only when the aspect-ratio list is the one open: a SCALE_ID command with the current
            // scale mode from the play params is sent when the menu hides.
            if (currentItem != null && MenuConstants.ASPECT_RATIO_TITLE.equals(currentItem.getTitle()) && secondMenuMap != null && secondMenuMap.containsKey(currentItem.getTitle())) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SCALE_ID, "changeScaleSave", PlayInfoCenter.getPlayParams().getScaleMode()));
            }
            resetState();
        }
    }

    /**
     * Clears the selected looks, picks the default item again and rebuilds the second row. It then
     * drops every focus reference, so the next getCurrFocusView resolves fresh views. With
     * focusType 3 and no DEFINITION item, currentItem is left as it was rather than reset to index
     * 0.
     */
    public void resetState() {
        if (currentFocusView instanceof SelectableItem) {
            ((SelectableItem) currentFocusView).setDeselected();
        }
        if (naviFocusView instanceof SelectableItem) {
            ((SelectableItem) naviFocusView).setDeselected();
        }
        if (itemList != null && itemList.size() > 0) {
            if (focusType == 3) {
                for (int i = 0; i < itemList.size(); i++) {
                    MenuItem tmpItem = itemList.get(i);
                    if (tmpItem.getCategory() == MenuConstants.ItemCategory.DEFINITION) {
                        currentItem = tmpItem;
                        break;
                    }
                }
            } else {
                currentItem = itemList.get(0);
            }
        }
        // createSecondMenu does not read the focus fields, so calling it before they are cleared
        // is harmless.
        createSecondMenu();
        currentFocusView = null;
        secondFocusView = null;
        naviFocusView = null;
        secondMenuFocused = false;
        keyDownPending = false;
    }

    /**
     * Drops the data and focus references but keeps the adapters and child views; setData must run
     * again before the menu is reused.
     */
    public void release() {
        currentFocusView = null;
        secondFocusView = null;
        naviFocusView = null;
        currentItem = null;
        itemList = null;
        secondMenuMap = null;
        secondMenuFocused = false;
        keyDownPending = false;
    }

    /**
     * Runs on an up release from the navigation row. It prefers the remembered secondFocusView and
     * falls back to the view at secondMenuSelectedIndex. For EPISODE and TITBITS items, the
     * selected look shows only when the play data jump type matches the list (EPISODE with 0,
     * TITBITS with 1). For example, an EPISODE item with jump type 1 is focused but drawn
     * deselected.
     */
    private void focusSecondMenuItem() {
        secondMenuFocused = false;
        PlayUtil.criticalLog("UniversalMenuListView doKeyUpEvent secondMenuSelectedIndex:" + secondMenuSelectedIndex + " secondFocusView:" + secondFocusView);
        if (secondFocusView != null) {
            currentFocusView = secondFocusView;
        } else {
            currentFocusView = secondMenuRecyclerView.getViewByPosition(secondMenuSelectedIndex);
        }
        if (currentFocusView != null) {
            MenuItem item = ((SelectableItem) currentFocusView).getItemInfo();
            PlayData playData = PlayInfoCenter.getPlayData();
            if (playData != null && item != null && (item.getCategory() == MenuConstants.ItemCategory.EPISODE || item.getCategory() == MenuConstants.ItemCategory.TITBITS)) {
                MenuConstants.ItemCategory type = item.getCategory();
                int jumpType = playData.getJumpType();
                if ((type == MenuConstants.ItemCategory.EPISODE && jumpType == 0) || (type == MenuConstants.ItemCategory.TITBITS && jumpType == 1)) {
                    ((SelectableItem) currentFocusView).setSelectStatus();
                } else {
                    ((SelectableItem) currentFocusView).setDeselected();
                }
            } else {
                ((SelectableItem) currentFocusView).setSelectStatus();
            }
            // FOCUS_UP tells the focus manager which direction focus arrived from.
            DrawableUtil.getManagerLayout().setFocusedView(currentFocusView, View.FOCUS_UP);
        }
    }

    /**
     * Consumes every key down and only records that a press reached this view; all actions happen
     * on release.
     */
    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
        keyDownPending = true;
        return true;
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        // Back always hides the menu through a message rather than calling setMenuVisible
        // directly.
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            keyDownPending = false;
            ViewMessageSender.showUniversalMenu(false);
            return true;
        }

        // Up acts only while the navigation row holds focus; in the second row it falls through
        // and is swallowed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && secondMenuFocused) {
            keyDownPending = false;
            focusSecondMenuItem();
            return true;
        }
        // Down acts only from the second row and only after a press seen here. The skip flag is
        // set before setFocusedView so the navigation focus callback keeps the current second row.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && !secondMenuFocused && keyDownPending) {
            keyDownPending = false;
            secondMenuFocused = true;
            skipSecondMenuRefresh = true;
            DrawableUtil.getManagerLayout().setFocusedView(naviFocusView, View.FOCUS_DOWN);
            // Leaving the aspect-ratio list for the navigation row sends the same scale command as
            // hiding the menu.
            if (currentItem != null && MenuConstants.ASPECT_RATIO_TITLE.equals(currentItem.getTitle()) && secondMenuMap != null && secondMenuMap.containsKey(currentItem.getTitle())) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SCALE_ID, "changeScaleSave", PlayInfoCenter.getPlayParams().getScaleMode()));
            }
            return true;
        }
        // Left, right and all other releases just clear the flag here.
        keyDownPending = false;
        return true;
    }

    /**
     * Adds a right gap after each second-row item based on menuType: 36 for PROGRAM, SHORT and
     * TITLE, 15 for NUMBER and 24 for NORMAL, all scaled. The last item gets scale(132) so it can
     * scroll as far from the right edge as the first sits from the left. Other layouts get no gap.
     */
    private FocusRecyclerView.ItemDecoration itemOffsetDecoration = new FocusRecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
            boolean last = ((FocusRecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() == parent.getAdapter().getItemCount() - 1;
            if (menuType == MenuConstants.ItemLayout.UNIVERSAL_PROGRAM || menuType == MenuConstants.ItemLayout.UNIVERSAL_SHORT) {
                outRect.right = last ? ScaleUtil.scale(132) : ScaleUtil.scale(36);
            } else if (menuType == MenuConstants.ItemLayout.UNIVERSAL_TITLE) {
                outRect.right = last ? ScaleUtil.scale(132) : ScaleUtil.scale(36);
            } else if (menuType == MenuConstants.ItemLayout.UNIVERSAL_NUMBER) {
                outRect.right = last ? ScaleUtil.scale(132) : ScaleUtil.scale(15);
            } else if (menuType == MenuConstants.ItemLayout.UNIVERSAL_NORMAL) {
                outRect.right = last ? ScaleUtil.scale(132) : ScaleUtil.scale(24);
            }
        }
    };

    /**
     * Shared by both adapters, so every callback below sees views from either row.
     */
    private ContentListener itemClickListener = new ContentListener() {

        @Override
        public void onClick(View view) {
            // A normal item is passed to the click listener and always closes the menu, even with
            // no listener set.
            if (view instanceof UniversalNormalItemView) {
                MenuItem item = ((UniversalNormalItemView) view).getItemInfo();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onItemClick(item);
                }
                ViewMessageSender.showUniversalMenu(false);
            }

            // EPISODE and TITBITS items are passed to the listener without closing the menu.
            if (view instanceof SelectableItem) {
                MenuItem item = ((SelectableItem) view).getItemInfo();
                MenuConstants.ItemCategory type = item.getCategory();
                if ((type == MenuConstants.ItemCategory.EPISODE
                        || type == MenuConstants.ItemCategory.TITBITS)
                        && menuItemClickListener != null) {
                    menuItemClickListener.onItemClick(item);
                }
            }
        }

        // Only focus gains matter. A navigation view that gains focus becomes the current item and
        // is reported, and the second row is rebuilt for it unless a down release set the skip
        // flag. The flag is cleared after each such event.
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if (view instanceof NaviMenuItemView && isFocus) {
                ((NaviMenuItemView) view).setSelectStatus();
                currentFocusView = view;
                naviFocusView = view;
                currentItem = ((NaviMenuItemView) view).getItemInfo();
                if (currentItem != null) {
                    PlayBiTracker.reportListChange(currentItem.getTitle());
                }
                if (!skipSecondMenuRefresh) {
                    secondFocusView = null;
                    createSecondMenu();
                }
                skipSecondMenuRefresh = false;
            }

            if (view instanceof SelectableItem && isFocus) {
                if (!(view instanceof NaviMenuItemView)) {
                    // Second-row focus is remembered only for the episode, play-list and highlight
                    // lists, or when there is no current item; other lists forget it, so an up
                    // release lands on secondMenuSelectedIndex.
                    if (currentItem == null || TextUtils.equals(currentItem.getTitle(), MenuConstants.EPISODE_TITLE)
                            || TextUtils.equals(currentItem.getTitle(), MenuConstants.PLAY_LIST_TITLE)
                            || TextUtils.equals(currentItem.getTitle(), MenuConstants.HIGHLIGHT_TITLE)) {
                        secondFocusView = view;
                    } else {
                        secondFocusView = null;
                    }
                }
                // Focusing a normal item sends a preview of it to the listener without a click.
                if (view instanceof UniversalNormalItemView && menuItemClickListener != null) {
                    menuItemClickListener.onItemPreview(((UniversalNormalItemView) view).getItemInfo());
                }
            }
        }
    };

}
