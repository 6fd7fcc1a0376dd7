/*
 * Lays out the left navigation column as a vertical stack of head buttons above a
 * FocusRecyclerView list. setHeadList rebuilds the head buttons, reusing detached buttons whose
 * item code matches a new item and releasing leftovers. Outside code reaches the list through the
 * exposed layout manager and recycler view. Preview top and bottom lengths are stored here and
 * pushed into the recycler view. Key handling joins the two parts: pressing up on the first list
 * item moves focus to the last head button through the enclosing FocusManagerLayout.
 */
package com.app.launcher.viewpresenter.widget.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.app.launcher.viewpresenter.widget.navi.NaviButtonView;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.card.model.TableItemInfo;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.INaviItemInfo;

import java.util.List;

/**
 * 左侧竖着排列的所有资源
 *
 */

public class NaviListView extends FocusLinearLayout {

    private FocusRecyclerView recycleView;
    private FocusLinearLayout headContainer;
    /**
     * The one view shown as selected; setLastSelectedView moves the selected state between views.
     */
    private View lastSelectedView;

    private LinearLayoutManager layoutManager;
    private List<TableItemInfo> headList;
    /**
     * Detached head buttons keyed by keyOf of their item, kept between setHeadList calls so they
     * can be reused.
     */
    private SparseArray<NaviButtonView> recycledButtons = new SparseArray();

    private int previewBottomLength;
    private int previewTopLength;

    public NaviListView(Context context) {
        super(context);
        initView();
    }

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NaviListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // The column itself is not focusable.
        setFocusable(false);

        addHeadContainer();
        addRecyclerView();
    }


    // 表头按钮容器
    private void addHeadContainer() {
        headContainer = new FocusLinearLayout(getContext());
        headContainer.setOrientation(LinearLayout.VERTICAL);
        addView(headContainer, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addRecyclerView() {

        layoutManager = new LinearLayoutManager(getContext());
        // Position 0 stays at the top edge of the list, just below the head buttons.
        layoutManager.setReverseLayout(false);

        recycleView = new FocusRecyclerView(getContext());
        recycleView.setLayoutManager(layoutManager);
        recycleView.setHasChildOverlappingRendering(true);
        // Item change animations are turned off.
        recycleView.getItemAnimator().setSupportsChangeAnimations(false);

        // The list takes the parent's height and starts below the head buttons.
        addView(recycleView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHeadList(List<TableItemInfo> headList, IContentListener contentListener) {
        this.headList = headList;
        // The current buttons are moved into the cache first, so buttons for codes that stay can
        // be picked up again below.
        detachHeadViews();
        if (headList != null) {
            for (int i = 0; i < headList.size(); i++) {
                TableItemInfo tableItemInfo = headList.get(i);
                NaviButtonView naviButtonView = obtainButton(tableItemInfo);
                LayoutParams lp = new LayoutParams(
                        ScaleUtil.scale(270), ScaleUtil.scale(116));
                // The first button sits 80 below the top, and each later one has a margin of -20,
                // so neighbours overlap by 20; all values are scaled.
                if (i == 0) {
                    lp.topMargin = ScaleUtil.scale(80);
                } else {
                    lp.topMargin = ScaleUtil.scale(-20);
                }
                naviButtonView.setLayoutParams(lp);
                naviButtonView.setContentListener(contentListener);
                naviButtonView.setData(tableItemInfo, i);
                headContainer.addView(naviButtonView);
            }
        }
        // Anything still in the cache was not reused by the new list.
        recycleExtraButtons();
    }

    private NaviButtonView obtainButton(TableItemInfo data) {
        // Items with the same code share a key, and a null item or null code maps to key 0.
        int key = keyOf(data);
        NaviButtonView button = recycledButtons.get(key);
        if (button != null) {
            recycledButtons.remove(key);
        } else {
            button = new NaviButtonView(getContext());
        }
        return button;
    }

    // 缓存的按钮达到两个及以上时全部释放
    private void recycleExtraButtons() {

        // Leftovers are released only when two or more remain; a single one stays cached. For old
        // heads A, B, C and new heads A, D, button A is reused, D is new, and B and C are both
        // released. For new heads A, B, only C is left, and it is kept.
        if (recycledButtons.size() >= 2) {
            // The loop has no increment: each pass releases and removes the first entry until the
            // cache is empty.
            for (int i = 0; i < recycledButtons.size(); ) {
                int key = recycledButtons.keyAt(0);
                recycledButtons.get(key).release();
                recycledButtons.remove(key);
            }
        }
    }

    /**
     * 移除头部按钮并按数据code缓存
     */

    private void detachHeadViews() {
        // Child 0 is always taken because each removal shifts the rest down. Only buttons whose
        // item is a TableItemInfo are cached, and a later button with the same key replaces the
        // earlier one in the cache.
        while (headContainer.getChildCount() > 0) {
            NaviButtonView child = (NaviButtonView) headContainer.getChildAt(0);
            headContainer.removeView(child);
            INaviItemInfo data = child.getItemInfo();
            if (data instanceof TableItemInfo) {
                recycledButtons.put(keyOf((TableItemInfo) data), child);//赋值到map(key-value)
            }
        }
    }

    private int keyOf(TableItemInfo data) {
        return (data == null || data.code == null) ? 0 : data.code.hashCode();
    }

    public View getLastSelectedView() {
        return lastSelectedView;
    }

    public void setLastSelectedView(View lastSelectedView) {
        // Passing null clears the selection.
        if (this.lastSelectedView != null) {
            this.lastSelectedView.setSelected(false);
        }
        this.lastSelectedView = lastSelectedView;
        if (this.lastSelectedView != null) {
            this.lastSelectedView.setSelected(true);
        }
    }

    public int getFirstVisiblePosition() {
        // Positions come from the layout manager, so they count list items only, not head buttons.
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public FocusRecyclerView getRecycleView() {
        return recycleView;
    }

    /**
     * 不在子view中请求焦点
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false means requestFocus on the column never hands focus to a child.
        return false;
    }

    public void setPreviewBottomLength(int previewBottomLength) {
        this.previewBottomLength = previewBottomLength;
        // The value is stored and forwarded to the recycler view at once.
        recycleView.setPreviewBottomLength(previewBottomLength);
    }

    public int getPreviewBottomLength() {
        return previewBottomLength;
    }

    public void setPreviewTopLength(int previewTopLength) {
        this.previewTopLength = previewTopLength;
        recycleView.setPreviewTopLength(previewTopLength);
    }

    public int getPreviewTopLength() {
        return previewTopLength;
    }

    public int getListHeight() {
        return recycleView.getHeight();
    }

    /**
     * 按向上键时，若列表第一项未处理该事件，则把焦点移到头部最后一个按钮
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the down event of DPAD_UP is examined. All other events, and up presses the checks
        // below do not consume, go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_UP) {

            int headCount = headContainer.getChildCount();
            if (layoutManager != null && headCount > 0) {
                // Up on the first head button is consumed and moves focus nowhere.
                if (headContainer.getChildAt(0).isFocused()) {
                    return true;
                }

                // Only the view at list position 0 counts. If that view is not laid out,
                // findViewByPosition returns null and the default dispatch runs.
                View firsView = layoutManager.findViewByPosition(0);
                if (firsView != null && firsView.isFocused()) {
                    // The item gets the first chance to use the key. Only if it declines does
                    // focus jump to the last head button, entered in the up direction.
                    if (firsView.dispatchKeyEvent(event)) {
                        return true;
                    }
                    View headFirst = headContainer.getChildAt(headContainer.getChildCount() - 1);
                    if (headFirst != null) {
                        FocusManagerLayout fmLayout = findFocusManager();
                        fmLayout.setFocusedView(headFirst, View.FOCUS_UP);
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public FocusManagerLayout findFocusManager() {
        ViewParent parent = getParent();
        // Walks up the parents to the nearest FocusManagerLayout and returns null when the chain
        // ends without one.
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                return null;
            }
            parent = parent.getParent();//查找FocusManagerLayout
        }
        return (FocusManagerLayout) parent;
    }
}
