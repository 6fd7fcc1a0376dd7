/*
 * Tracks one focused item inside this layout, moves it on D-pad presses, and draws a focus
 * decoration for it through a FocusDrawManager. A D-pad key-down goes first to the focused child.
 * Only if the child does not handle it does the layout ask the shared FocusNavigator for the next
 * view within the search root. It then updates the tracked item, tells any Focusable AdapterView
 * on the focus chain that focus left and arrived, and refreshes the drawer. Drawing re-syncs the
 * tracked item with a scrolling adapter, and a small tracker skips animation for two draws after a
 * no-animation focus change. Layout seeds a first focus when none is tracked, and the bounds saved
 * after each key let a later descendant focus request land near the old spot.
 */
package com.telvino.lib.uisdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ShakeUtils;
import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.focus.FocusDrawManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.widget.iview.IShakeView;
import com.lib.service.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 将焦点管理放入一个独立的布局
 */
public class FocusManagerLayout extends FrameLayout {

    public static final String TAG = "FocusManagerLayout";
    public static final boolean DEBUG = false;

    /* focus search type */
    public static final int SEARCH_MODE_DISTANCE = 1;
    /**
     * Together with SEARCH_MODE_DISTANCE, these are the values setFocusSearchMode maps to
     * navigator search types; any other value leaves the current search type unchanged.
     */
    public static final int SEARCH_MODE_VIEWTREE = 2;

    /* focus */
    private com.telvino.lib.uisdk.focus.Focusable focusedItem;
    /**
     * Scratch result shared by findFocusableInAdapter and findFocusableView. It is cleared before
     * each adapter search and overwritten by every visible, focusable canInside container the
     * recursion passes, so the last one visited is used when no deeper item is found.
     */
    private com.telvino.lib.uisdk.focus.Focusable fallbackFocusable; // 备用的获得焦点的item

    /**
     * Per-event flags reset at the start of dispatchKeyEvent. keyDispatchedToChild turns true once
     * the focused child has seen the event, which both prevents a second delivery and makes
     * dispatchKeyEvent skip super.dispatchKeyEvent.
     */
    private boolean keyDispatchedToChild = false;
    private boolean keyHandledByChild = false;
    /**
     * Set on every D-pad press handleDirectionKey consumes: true when the navigator found nothing
     * or returned the current item, which suppresses the drawer update and adapter focus
     * notifications.
     */
    private boolean focusUnchanged;
    /**
     * While true, onRequestFocusInDescendants reports success without moving focus anywhere.
     */
    private boolean focusBlocked;
    /**
     * The last view shaken and when, in wall-clock milliseconds; together they limit shaking the
     * same view to once per 200 ms.
     */
    private View lastShakenView;
    private long lastShakeTime;
    private boolean shakeDisabled;

    /* find focus */
    private boolean findFirstFocusEnabled = true;
    /**
     * onLayout seeds a first focus only while findFirstFocusEnabled is true, and this flag picks
     * its animated or non-animated path.
     */
    private boolean firstFocusAnimationEnabled = true;

    private Context context;
    /**
     * Defaults to this layout. When set to another view, next-focus search is scoped to it and
     * descendant focus requests are forwarded to it.
     */
    private View rootSearchView; // 焦点查找根部View
    /**
     * Bounds of the tracked item in this layout's coordinates, refreshed after every key event and
     * read by resumeLastFocusRect.
     */
    private Rect lastFocusRect;  //上次焦点之前的区域

    /* draw */
    private FocusDrawable focusDrawable;
    private FocusDrawManager focusDrawer;
    /**
     * Counts draws of a target armed by the no-animation setters; see dispatchDraw for the frame
     * sequence.
     */
    private FocusStabilityTracker focusCounter = new FocusStabilityTracker();  //记录重新绘制状态

    int fallbackCount = 0;
    long lastEventTime = 0;

    public FocusManagerLayout(Context context) {
        super(context);
        init(context);
    }

    public FocusManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusManagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the drawer bound to this layout with default animation parameters; setAnimationSetter
     * later passes new parameters to the same drawer. The layout itself is the initial search
     * root.
     */
    private void init(Context context) {
        ScaleUtil.scaleView(this);
        this.context = context;
        AnimParams animParams = new AnimParams(12,
                200, 1.1F, 1.1F, 0f, 1f,
                new AccelerateDecelerateInterpolator(), new AccelerateDecelerateInterpolator());
        focusDrawer = new FocusDrawManager(this, animParams);
        rootSearchView = this;
    }

    /**
     * 设置焦点样式。
     *
     * @param focusDrawable 焦点样式
     */
    public void setFocusDrawable(FocusDrawable focusDrawable) {
        focusDrawer.setDrawable(focusDrawable);
    }

    /**
     * 设置焦点行为。
     *
     * @param animationSetter 行为
     */
    public void setAnimationSetter(AnimParams animationSetter) {
        focusDrawer.setAnimParams(animationSetter);
    }

    /**
     * 增加焦点模式。
     *
     * @param modeFlags 模式
     */
    public void setDrawMode(int modeFlags) {
        focusDrawer.addDrawMode(modeFlags);
    }

    /**
     * 设置焦点模式行为。
     *
     * @param modeFlags 行为
     */
    public void setAnimationMode(int modeFlags) {
        focusDrawer.setDrawModeFlag(modeFlags);
    }

    /**
     * 设置焦点style。
     *
     * @param flags 模式
     */
    public void setFlags(int flags) {
        focusDrawer.setDrawMode(flags);
    }

    /**
     * 设置焦点查找模式，支持距离查找和浅层查找两种模式。两种模式参照{@link FocusManagerLayout#SEARCH_MODE_DISTANCE}
     * {@link FocusManagerLayout#SEARCH_MODE_VIEWTREE}
     *
     * @param mode 查找模式
     */
    public void setFocusSearchMode(@FocusSearchMode int mode) {
        // The choice is stored on the FocusNavigator instance from getInstance, not on this
        // layout, so it applies wherever that instance is used.
        if (mode == SEARCH_MODE_DISTANCE) {
            FocusNavigator.getInstance().setSearchType(FocusNavigator.FocusSearchType.DISTANCE);
        } else if (mode == SEARCH_MODE_VIEWTREE) {
            FocusNavigator.getInstance().setSearchType(FocusNavigator.FocusSearchType.VIEWTREE);
        }
    }

    /**
     * 设置当距离查找时，是否优先处理第一项
     *
     * @param first true表示优先处理第一项
     */
    public void setFocusSearchPreFocusFirst(boolean first) {
        FocusNavigator.getInstance().setPreFocusFirst(first);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass but seeds focus only while nothing is tracked, so after
        // clearFocus or clearChildFocus the next layout picks a first focus again.
        // requestFirstFocus already requests Android focus; setFocusedView then records the item,
        // notifies adapters and updates the drawer.
        super.onLayout(changed, left, top, right, bottom);
        // 找到第一个焦点
        if (focusedItem == null && findFirstFocusEnabled) {
            com.telvino.lib.uisdk.focus.Focusable firstFocusable = requestFirstFocus();
            if (null != firstFocusable) {
                if (firstFocusAnimationEnabled) {
                    setFocusedView((View) firstFocusable, View.FOCUS_DOWN);
                } else {
                    setFocusedViewWithoutAnimation((View) firstFocusable, View.FOCUS_DOWN);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Syncing comes first so the decoration drawn below belongs to the item actually under
        // focus.
        syncFocusWithScroll();       // 滚动时叠加焦点重绘
        // After setTarget the count is 0. The first draw matches, draws without animation, counts
        // 1 and invalidates. The second matches, counts 2 and stops. The third sees a count above
        // 1, resets the tracker and falls back to drawAll. A different focused item also resets
        // it.
        if (focusCounter.matchesTarget(focusedItem)) {
            Logger.getInstance().log(TAG, "dispatchDraw-willDraw");
            focusDrawer.drawWithoutAnimation(canvas);
            focusCounter.incrementCount();
            if (!focusCounter.isStable()) { //再推一次
                Logger.getInstance().log(TAG, "dispatchDraw-invalidate");
                this.invalidate();
            }
        } else {
            focusDrawer.drawAll(canvas);
        }
        // Order matters: the item's before-hook and the decoration paint under the children, and
        // the after-hook paints over them.
        drawBeforeFocus(canvas);
        super.dispatchDraw(canvas);
        drawAfterFocus(canvas);
    }

    /**
     * Acts only while the first AdapterView on the focus chain is itself Focusable and reports
     * isScrolling. The item focused inside it then becomes the tracked item, because scrolling can
     * move focus without a key passing through this layout.
     */
    private void syncFocusWithScroll() {
        AdapterView adapterView = findFocusedAdapterView();
        if (adapterView != null && adapterView instanceof com.telvino.lib.uisdk.focus.Focusable) {
            com.telvino.lib.uisdk.focus.Focusable focusable = ((com.telvino.lib.uisdk.focus.Focusable) adapterView).isScrolling()
                    ? findFocusableInAdapter(adapterView) : null;
            if (focusable != focusedItem && focusable != null) {
                focusedItem = focusable;
                ((View) this.focusedItem).requestFocus(FOCUS_DOWN);
                focusDrawer.updateFocusItem(focusedItem);
            }
        }
    }

    @Deprecated
    public void setDrawFocusDelayedFrame(int drawFocusDelayedFrame) {
        this.focusDrawer.setAfterFocusFrames(drawFocusDelayedFrame);
    }

    @Deprecated
    public void setDrawUnFocusDelayedFrame(int drawUnFocusDelayedFrame) {
        this.focusDrawer.setBeforeFocusFrames(drawUnFocusDelayedFrame);
    }


    /**
     * Dispatch key event
     *
     * @param event key event
     * @return true if event has been handled else return false
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true, so when the focused child already handled a D-pad press the method
        // returns true without calling super.
        boolean eventConsumed = true;
        keyDispatchedToChild = false;
        keyHandledByChild = false;
        // Captured before any focus move so performShakeIfNeeded can tell whether this key moved
        // focus.
        View currentFocusedView = getFocusedView();

        // handleDirectionKey returns true for every D-pad key-down it processes, whether focus
        // moved or not. It returns false for key-ups, for other keys and for presses the focused
        // child consumed.
        if (handleDirectionKey(event)) {
            if (!focusUnchanged && focusedItem != null) {
                focusDrawer.updateFocusItem(focusedItem);
                invalidate();
            }
            eventConsumed = true;
            saveLastFocusRect();
            performShakeIfNeeded(currentFocusedView, event.getKeyCode(), event.getAction(), event.getRepeatCount());
        } else {
            // Skipped when the focused child already received this event inside
            // handleDirectionKey, so no child sees it twice.
            if (!keyDispatchedToChild) {
                eventConsumed = super.dispatchKeyEvent(event);
            }

            saveLastFocusRect();
            performShakeIfNeeded(currentFocusedView, event.getKeyCode(), event.getAction(), event.getRepeatCount());
        }

        return eventConsumed;
    }

    /**
     * Shakes the focused IShakeView when a D-pad key-down left focus on the same view. Example:
     * holding RIGHT at a row end with repeats every 50 ms shakes at 0 ms, skips 50, 100, 150 and
     * 200 ms (200 is not over 200), and shakes again at 250 ms. Moving to another view allows a
     * shake at once.
     */
    private void performShakeIfNeeded(View previouslyFocusedView,int keyCode, int action, int repeatCount) {
        if (!shakeDisabled && action == KeyEvent.ACTION_DOWN) {
            View currentFocusedView = getFocusedView();
            if (previouslyFocusedView == currentFocusedView && previouslyFocusedView instanceof IShakeView
                    && (lastShakenView != currentFocusedView || System.currentTimeMillis() - lastShakeTime > 200L)
                    && ((IShakeView) currentFocusedView).isShakeAble(keyCode)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ShakeUtils.shake((IShakeView) currentFocusedView, keyCode);
                    lastShakenView = currentFocusedView;
                    lastShakeTime = System.currentTimeMillis();
                }
            }
        }
    }


    /**
     * Hooks for tracked items that implement FocusDrawer, called on either side of the children in
     * dispatchDraw.
     */
    private void drawBeforeFocus(Canvas canvas) {
        if (focusedItem != null) {
            if (focusedItem instanceof FocusDrawer) {
                ((FocusDrawer) focusedItem).drawBeforeFocus(canvas);
            }
        }
    }

    private void drawAfterFocus(Canvas canvas) {
        if (focusedItem != null) {
            if (focusedItem instanceof FocusDrawer) {
                ((FocusDrawer) focusedItem).drawAfterFocus(canvas);
            }
        }
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Follows getFocusedChild down from this layout and returns the first AdapterView on that
     * chain. Reaching a non-group or the end of the chain returns null.
     */
    private AdapterView findFocusedAdapterView() {
        View child = getFocusedChild();
        while (child != null) {
            if (child instanceof ViewGroup) {
                if (child instanceof AdapterView) {
                    return (AdapterView) child;
                }

                ViewGroup parent = (ViewGroup) child;
                child = parent.getFocusedChild();
            } else {
                child = null;
            }
        }

        return child instanceof AdapterView ? (AdapterView) child : null;
    }

    /**
     * A leaf Focusable that already holds focus in the adapter is returned directly. Otherwise the
     * focused subtree is searched, falling back to the last canInside container seen. Results that
     * are not Focusable, such as an empty plain ViewGroup from findFocusableView, become null.
     */
    private com.telvino.lib.uisdk.focus.Focusable findFocusableInAdapter(AdapterView adapterView) {
        if (adapterView == null) {
            return null;
        }

        View focused = adapterView.getFocusedView();
        if (focused == null) {
            return null;
        }
        if (!(focused instanceof ViewGroup) && (focused instanceof com.telvino.lib.uisdk.focus.Focusable)) {
            return (com.telvino.lib.uisdk.focus.Focusable) focused;
        }
        // Must be cleared before the search, or a container from an earlier search could be
        // returned.
        fallbackFocusable = null;
        focused = findFocusableView(focused);
        if (focused == null && fallbackFocusable != null) {
            focused = (View) fallbackFocusable;
        }
        return focused instanceof com.telvino.lib.uisdk.focus.Focusable ? (com.telvino.lib.uisdk.focus.Focusable) focused : null;
    }

    /**
     * Depth-first search for a focus target. A visible, focusable Focusable group that does not
     * allow going inside is returned whole; one that does is recorded as the fallback and its
     * children are searched. A visible group with no children is returned whether or not it is
     * Focusable, and callers filter that case. Among children, the first result in index order
     * that is Focusable and focusable wins.
     */
    private View findFocusableView(View rootView) {
        if (rootView == null) {
            return null;
        }

        if (!(rootView instanceof ViewGroup) && (rootView instanceof com.telvino.lib.uisdk.focus.Focusable)) {
            if (rootView.isFocusable() && rootView.getVisibility() == View.VISIBLE) {
                return rootView;
            } else {
                return null;
            }
        } else if (rootView instanceof ViewGroup) {

            if (rootView instanceof com.telvino.lib.uisdk.focus.Focusable) {
                if (rootView.isFocusable() && rootView.getVisibility() == View.VISIBLE) {
                    if (((com.telvino.lib.uisdk.focus.Focusable) rootView).canInside()) {
                        fallbackFocusable = (com.telvino.lib.uisdk.focus.Focusable) rootView;
                    } else {
                        return rootView;
                    }
                }
            }

            ViewGroup group = (ViewGroup) rootView;
            final int childCount = group.getChildCount();
            if (childCount == 0 && rootView.getVisibility() == View.VISIBLE) {
                return rootView;
            }
            for (int i = 0; i < childCount; ++i) {
                View view = findFocusableView(group.getChildAt(i));
                if (view != null && (view instanceof com.telvino.lib.uisdk.focus.Focusable)) {
                    if (view.isFocusable() && rootView.getVisibility() == View.VISIBLE) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    // 沿焦点链查找可获焦的AdapterView
    private AdapterView findFocusableAdapterView() {

        // Unlike findFocusedAdapterView, this stops at the first AdapterView on the chain and
        // yields null when that one is not Focusable, even if a deeper one is.
        View child = getFocusedChild();
        while (child != null) {
            if (child instanceof ViewGroup) {
                if (child instanceof AdapterView) {
                    break;
                }

                ViewGroup parent = (ViewGroup) child;
                child = parent.getFocusedChild();
            } else {
                child = null;
            }
        }

        return child instanceof AdapterView && child instanceof com.telvino.lib.uisdk.focus.Focusable ? (AdapterView) child : null;
    }

    /**
     * Passes key-down and key-up to the Focusable AdapterView on the focus chain. When the adapter
     * reports the key handled, the item now focused inside it is returned; any other action or an
     * unhandled key yields null.
     */
    private com.telvino.lib.uisdk.focus.Focusable handleAdapterKey(KeyEvent event) {
        AdapterView adapterView = findFocusableAdapterView();
        if (adapterView == null) {
            keyDispatchedToChild = false;
            return null;
        }

        boolean handled = false;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                handled = adapterView.handleKeyDown(event.getKeyCode(), event);
                break;
            case KeyEvent.ACTION_UP:
                handled = adapterView.handleKeyUp(event.getKeyCode(), event);
                break;
            default:
                break;
        }

        if (handled) {
            return findFocusableInAdapter(adapterView);
        } else {
            return null;
        }
    }

    /**
     * A root that is not a ViewGroup is returned as the next focus for every direction. Otherwise
     * the shared navigator searches the root relative to the tracked item, which may be null.
     */
    private View findNextFocusView(int direction) {
        if (!(rootSearchView instanceof ViewGroup)) {
            return rootSearchView;
        }
        return FocusNavigator.getInstance().findNextFocus((ViewGroup) rootSearchView, (View) focusedItem, direction);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the navigator instance obtained from getInstance when this layout leaves the
        // window.
        FocusNavigator.getInstance().release();
    }

    public void setRootViewOfFocusSearch(View currentRootView) {
        // A null root is logged and ignored, and the previous root is kept.
        if (currentRootView == null) {
            Logger.getInstance().log(TAG, "setRootViewOfFocusSearch, view can not be null!");
            return;
        }
        rootSearchView = currentRootView;
    }

    public View getRootSearchView() {
        return rootSearchView;
    }

    /**
     * Handles only key-down of the four D-pad arrows. The focused child gets the event first; if
     * it handles it, false is returned so dispatchKeyEvent leaves the event alone. Otherwise the
     * navigator picks the next view, and the press is consumed even when nothing suitable is
     * found.
     */
    private boolean handleDirectionKey(KeyEvent keyEvent) {
        boolean consume = false;
        int action = keyEvent.getAction();
        int keyCode = keyEvent.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            final int direction = KeyUtils.keyCodeToDirection(keyCode);
            // Returns false for a key the converter cannot map, which leaves the event to super.
            if (direction == -1) {
                return false;
            }

            keyHandledByChild = dispatchKeyToFocusedChild(keyEvent);
            if (keyHandledByChild) {
                return false;
            }

            View nextFocus = findNextFocusView(direction);
            if (nextFocus != null && nextFocus instanceof com.telvino.lib.uisdk.focus.Focusable) {
                if (nextFocus == focusedItem) {
                    focusUnchanged = true;
                } else {
                    focusUnchanged = false;
                    focusedItem = (com.telvino.lib.uisdk.focus.Focusable) nextFocus;
                }
                // The first notification runs before requestFocus, so it reaches the AdapterView
                // holding the old focus. The second runs after it, reaching the one holding the
                // new focus. Both are skipped when focus did not change.
                notifyAdapterFocusChanged(false, keyCode);
                nextFocus.requestFocus(direction);
                notifyAdapterFocusChanged(true, keyCode);
            } else {
                focusUnchanged = true;
            }
            consume = true;
        }
        return consume;
    }

    private void notifyAdapterFocusChanged(boolean hasFocus, int keyCode) {
        AdapterView adapterView = findFocusableAdapterView();
        if (adapterView != null && !focusUnchanged) {
            adapterView.notifyFocusChanged(hasFocus, keyCode);
        }
    }

    /**
     * Delivers the event to the focused child at most once per dispatchKeyEvent call. If the
     * layout sits in an Activity, that Activity's onKeyDown is called first and its result is
     * ignored; the child's dispatch result is what gets returned. With no focused child, nothing
     * is marked as dispatched.
     */
    private boolean dispatchKeyToFocusedChild(KeyEvent keyEvent) {
        boolean handled = false;
        if (keyDispatchedToChild) {
            handled = true;
        } else {
            View focusedChild = getFocusedChild();
            if (focusedChild != null) {
                Context context = getContext();
                if (context != null && context instanceof Activity) {
                    ((Activity) context).onKeyDown(keyEvent.getKeyCode(), keyEvent);
                }
                handled = focusedChild.dispatchKeyEvent(keyEvent);
                keyDispatchedToChild = true;
            }
        }
        return handled;
    }

    /**
     * Prefers the first direct hit of findFocusableCandidate, and otherwise takes the first
     * collected canInside container. Android focus is requested on the pick here, and the pick is
     * returned so onLayout or requestFirstFocusInAdapter can record it.
     */
    private com.telvino.lib.uisdk.focus.Focusable requestFirstFocus() {
        List<View> focusableButtonList = new ArrayList<>();
        com.telvino.lib.uisdk.focus.Focusable firstFocusView = (com.telvino.lib.uisdk.focus.Focusable) findFocusableCandidate(this, focusableButtonList);

        if (firstFocusView != null) {
            ((View) firstFocusView).requestFocus(FOCUS_DOWN);
        } else if (focusableButtonList.size() > 0) {
            // 多个按钮时，给第一个按钮焦点
            firstFocusView = (com.telvino.lib.uisdk.focus.Focusable) focusableButtonList.get(0);
            View focusButton = ((View) firstFocusView);
            focusButton.requestFocus(FOCUS_DOWN);
        }

        if (firstFocusView == null) {
            Logger.getInstance().log(TAG, "not find focus");
        } else {
            Logger.getInstance().log(TAG, "found focus");
        }
        return firstFocusView;
    }

    /**
     * Invisible views and their subtrees are skipped. An AdapterView offers its own focused item
     * first. A group that is not a focusable Focusable, or is one that allows going inside, is
     * searched child by child; a focusable Focusable that does not allow going inside is returned
     * whole. A canInside container is added to buttonList once per child whose subtree yields
     * nothing. For example, a card with three non-focusable text children is added three times,
     * and only index 0 is read.
     */
    private View findFocusableCandidate(View view, List<View> buttonList) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                if (view instanceof AdapterView) {
                    com.telvino.lib.uisdk.focus.Focusable adapterFocusedItem = findFocusableInAdapter((AdapterView) view);
                    if (adapterFocusedItem != null) {
                        return (View) adapterFocusedItem;
                    }
                }
                ViewGroup target = (ViewGroup) view;
                boolean isFocusableButton = view.isFocusable() && view instanceof com.telvino.lib.uisdk.focus.Focusable;
                if (!isFocusableButton || isFocusableButton && ((com.telvino.lib.uisdk.focus.Focusable) view).canInside()) {
                    int count = target.getChildCount();

                    if (count == 0 && isFocusableButton) {
                        buttonList.add(view);
                    }

                    for (int i = 0; i < count; ++i) {
                        View child = findFocusableCandidate(target.getChildAt(i), buttonList);
                        if (null != child) {
                            return child;
                        } else if (isFocusableButton) {
                            buttonList.add(view);
                        }
                    }
                } else {
                    return view;
                }
            } else if (view.isFocusable() && view instanceof com.telvino.lib.uisdk.focus.Focusable) {
                return view;
            }
        }
        return null;
    }

    public View getFocusedView() {
        return focusedItem != null ? (View) focusedItem : null;
    }

    /**
     * Arms the draw tracker before the focus change, so dispatchDraw paints this item without
     * animation for two draws.
     */
    public void setFocusedViewWithoutAnimation(View focusedView, int direction) {
        Logger.getInstance().log(TAG, "setFocusedViewWithoutAnimation");
        focusCounter.setTarget(focusedView);
        setFocusedView(focusedView, direction);
    }

    /**
     * A null view is only logged: it then either matches a null tracked item and returns, or fails
     * the Focusable check. Requesting the current item again re-requests Android focus without
     * touching the drawer. A new item is recorded before requestFocus, with adapter notifications
     * on either side as in handleDirectionKey, and then the drawer is updated. A non-positive
     * direction becomes FOCUS_DOWN.
     */
    public void setFocusedView(View currentFocusedView, int direction) {
        if (currentFocusedView == null) {
            Logger.getInstance().log(TAG, "setFocusedView, view can not be null!");
        }

        if (currentFocusedView == this.focusedItem) {
            if (!(currentFocusedView instanceof com.telvino.lib.uisdk.focus.Focusable)) {
                return;
            }
            if (direction <= 0) {
                direction = FOCUS_DOWN;
            }

            currentFocusedView.requestFocus(direction);
        } else {
            if (currentFocusedView instanceof com.telvino.lib.uisdk.focus.Focusable) {
                focusedItem = (com.telvino.lib.uisdk.focus.Focusable) currentFocusedView;

                AdapterView adapterView = findFocusableAdapterView();
                if (adapterView != null) {
                    // The key code is derived from the direction before the FOCUS_DOWN default
                    // below, so the lost notice gets whatever KeyUtils maps the raw value to.
                    adapterView.notifyFocusChanged(false, KeyUtils.directionToKeyCode(direction));
                }

                if (direction <= 0) {
                    direction = FOCUS_DOWN;
                }
                currentFocusedView.requestFocus(direction);

                adapterView = findFocusableAdapterView();
                if (adapterView != null) {
                    adapterView.notifyFocusChanged(true, KeyUtils.directionToKeyCode(direction));
                }

                focusDrawer.updateFocusItem(focusedItem);
                this.invalidate();
            } else {
                Logger.getInstance().log(TAG, "setFocusedView, the focused view must be implements FocusListener!");
            }
        }
    }

    /**
     * Same as setFocusedViewWithoutAnimation, but for an item given as a Focusable inside an
     * AdapterView.
     */
    public void setFocusedViewInAdapterViewWithoutAnimation(com.telvino.lib.uisdk.focus.Focusable focusedView, int direction) {
        Logger.getInstance().log(TAG, "setFocusedViewInAdapterViewWithoutAnimation");
        focusCounter.setTarget(focusedView);
        setFocusedViewInAdapterView(focusedView, direction);
    }

    /**
     * Unlike setFocusedView, this returns early when the item is already tracked and sends no
     * AdapterView notifications. Items that are not Views are logged and ignored.
     */
    public void setFocusedViewInAdapterView(com.telvino.lib.uisdk.focus.Focusable currentFocusedView, int direction) {
        if (currentFocusedView == null) {
            Logger.getInstance().log(TAG, "setFocusedView, view can not be null!");
        }
        if (currentFocusedView == this.focusedItem) {
            return;
        }

        if (currentFocusedView instanceof View) {
            focusedItem = currentFocusedView;
            if (direction <= 0) {
                direction = FOCUS_DOWN;
            }
            View v = (View) currentFocusedView;
            v.requestFocus(direction);
            focusDrawer.updateFocusItem(focusedItem);
            invalidate();
        } else {
            Logger.getInstance().log(TAG, "setFocusedView, the focused view must be implements FocusListener!");
        }
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Dropping the tracked item lets the next onLayout seed a first focus again while that is
        // enabled.
        focusedItem = null;
    }

    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
        // Called when a child gives up focus. The tracked item is dropped too, so getFocusedView
        // returns null until focus is set again.
        focusedItem = null;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    /**
     * While blocked, this reports success without moving focus. With a different search root, the
     * tracked item is dropped and the request is forwarded to that root. Otherwise focus returns
     * near the last saved bounds when possible, and only if that fails does the default descendant
     * search run.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        boolean isFocused = true;
        if (!focusBlocked) {
            if (null != rootSearchView && rootSearchView != this) {
                focusedItem = null;
                isFocused = rootSearchView.requestFocus(direction, previouslyFocusedRect);
            } else if (!resumeLastFocusRect()) {
                isFocused = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
            }
        }
        return isFocused;
    }

    /**
     * Re-seeds focus from the Focusable AdapterView on the focus chain, using its currently
     * focused item or else the layout-wide first focus. Notifications use key code 0, and
     * requestFocus is called without a direction. Nothing happens when no such AdapterView exists
     * or the pick is already tracked.
     */
    public void requestFirstFocusInAdapter() {
        AdapterView adapterView = findFocusableAdapterView();
        if (adapterView == null) {
            return;
        }
        com.telvino.lib.uisdk.focus.Focusable currentFocus = findFocusableInAdapter(adapterView);

        if (currentFocus == null) {
            currentFocus = requestFirstFocus();
        }

        if (currentFocus != null && currentFocus != this.focusedItem) {
            this.focusedItem = currentFocus;
            if (focusedItem != null) {
                // Each lookup reads the focus chain at that moment, so the one after requestFocus
                // reaches the AdapterView that now holds focus.
                adapterView = findFocusableAdapterView();
                if (adapterView != null) {
                    adapterView.notifyFocusChanged(false, 0);
                }

                ((View) this.focusedItem).requestFocus();
                adapterView = findFocusableAdapterView();
                if (adapterView != null) {
                    adapterView.notifyFocusChanged(true, 0);
                }

                focusDrawer.updateFocusItem(focusedItem);
                invalidate();
            }
        }
    }

    public void setFindFirstFocusEnable(boolean enable) {
        findFirstFocusEnabled = enable;
    }

    /**
     * 设置第一焦点获焦是否有动画
     *
     * @param enable 是否有动画
     */
    public void setFirstFocusAnimationEnable(boolean enable) {
        firstFocusAnimationEnabled = enable;
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Layout params read from XML for children are passed through ScaleUtil before use.
        return (LayoutParams) ScaleUtil.scaleLayoutParams(super.generateLayoutParams(attrs));
    }

    /**
     * Focus counts as lost when nothing is tracked or no child holds Android focus. For a group
     * child, the offset leaves width and height unchanged, so the check passes when the tracked
     * item lies inside that child and has a non-empty size. A view outside the child makes
     * offsetDescendantRectToMyCoords throw IllegalArgumentException, which is caught and keeps the
     * result true. A leaf child must be the tracked item itself.
     */
    public boolean isFocusLost() {
        View view = getFocusedView();
        View child = getFocusedChild();
        if (view == null || child == null) {
            return true;
        }
        boolean isLost = true;
        try {
            if (child instanceof ViewGroup) {
                Rect r = new Rect();
                view.getDrawingRect(r);
                ((ViewGroup) child).offsetDescendantRectToMyCoords(view, r);
                if (r.width() != 0 && r.height() != 0) {
                    isLost = false;
                }
            } else {
                isLost = child != view;
            }
        } catch (Exception e) {
        }
        return isLost;
    }

    /**
     * Records the tracked item's bounds in this layout's coordinates. If the item is no longer a
     * descendant, the exception is swallowed and the previous rect is kept.
     */
    public void saveLastFocusRect() {
        View view = getFocusedView();
        if (view == null) {
            return;
        }
        try {
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(view, rect);
            lastFocusRect = rect;
        } catch (Exception e) {
        }
    }

    /**
     * Picks the Focusable closest to the saved bounds, measured between centres, among focusables
     * that lie fully inside this layout's drawing rect.
     */
    public boolean resumeLastFocusRect() {
        Rect focusArea = new Rect();
        getDrawingRect(focusArea);
        if (lastFocusRect == null) {
            return false;
        }

        // The saved rect must lie strictly inside the area. Touching or crossing any edge, for
        // example a top equal to the area's top, rejects restoring.
        if (lastFocusRect.top <= focusArea.top
                || lastFocusRect.bottom >= focusArea.bottom
                || lastFocusRect.left <= focusArea.left
                || lastFocusRect.right >= focusArea.right) {
            return false;
        }

        ArrayList<View> canFocusViews = new ArrayList<View>();
        addFocusables(canFocusViews, FOCUS_DOWN);
        View findView = null;
        // A candidate within the scaled threshold is taken at once; otherwise the nearest one
        // wins. With a saved centre at (100, 100) and a candidate at (120, 110), the distance is
        // sqrt(400 + 100), about 22.4, which ends the search if the scaled threshold is 30.
        final int threshold = ScaleUtil.scale(30);
        double leastDis = Integer.MAX_VALUE;

        Iterator<View> iterator = canFocusViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (!(view instanceof com.telvino.lib.uisdk.focus.Focusable) || !view.isFocusable()) {
                continue;
            }

            try {
                Rect r = new Rect();
                view.getDrawingRect(r);
                offsetDescendantRectToMyCoords(view, r);

                if (r.top < focusArea.top
                        || r.bottom > focusArea.bottom
                        || r.left < focusArea.left
                        || r.right > focusArea.right) {
                    continue;
                }

                double dis = Math.sqrt((r.centerX() - lastFocusRect.centerX())
                        * (r.centerX() - lastFocusRect.centerX())
                        + (r.centerY() - lastFocusRect.centerY())
                        * (r.centerY() - lastFocusRect.centerY()));

                // 足够接近上次焦点位置时直接选中
                if (dis < threshold) {
                    findView = view;
                    break;
                }

                if (dis < leastDis) {
                    leastDis = dis;
                    findView = view;
                }
            } catch (Exception e) {
            }
        }

        if (findView != null) {
            // Clearing first keeps setFocusedView off its same-item path, so the drawer is updated
            // and adapters are notified even when findView is already the tracked item.
            focusedItem = null;
            setFocusedView(findView, FOCUS_DOWN);
            Logger.getInstance().log(TAG, "resumeLastFocusRect,find last focus rect is " + lastFocusRect);
            Logger.getInstance().log(TAG, "resumeLastFocusRect,find next focus view is " + findView);
            return true;
        }

        return false;
    }

    @SuppressWarnings("unused")
    public void setFocusBlocked(boolean focusBlocked) {
        this.focusBlocked = focusBlocked;
    }

    public void setShakeDisabled(boolean shakeDisabled) {
        this.shakeDisabled = shakeDisabled;
    }

    /***
     * 用于记录连续的多次绘制
     */
    private static class FocusStabilityTracker {
        /**
         * Held weakly, so the tracker alone does not keep the target view reachable.
         */
        WeakReference<Object> target;
        int count;

        /**
         * 命中连续次数，如果所有外部申请重绘则增加计数
         */
        boolean matchesTarget(Object object) {
            // With no target or a null object, this returns false and keeps its state. A different
            // object, or a count above 1, clears the target so later draws animate normally.
            boolean matchesTarget = false;
            if (object != null && target != null) {
                if (object.equals(target.get())) {
                    if (1 < count) {
                        matchesTarget = false;
                        target = null;
                        count = 0;
                    } else {
                        matchesTarget = true;
                    }
                } else {
                    matchesTarget = false;
                    target = null;
                    count = 0;
                }
            }
            return matchesTarget;
        }

        void incrementCount() {
            count++;
        }

        boolean isStable() {
            return 1 < count;
        }

        /**
         * Restarts counting; called just before a focus change so the first matching draw sees a
         * count of 0.
         */
        void setTarget(Object object) {
            target = new WeakReference<>(object);
            count = 0;
        }
    }

    /**
     * Source-only marker on the setFocusSearchMode parameter. It declares no members, so it does
     * not restrict the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusSearchMode {
    }
}
