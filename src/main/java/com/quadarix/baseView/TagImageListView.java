/*
 * Builds a one-row or one-column strip of adapter views inside a single inner container and moves
 * a D-pad cursor through them. refresh() resets the scroll state, creates and measures every item,
 * and places each one through layoutItem, which records its Rect in itemRects and grows the
 * content size. dispatchKeyEvent sends on-axis arrows to moveNext/movePrevious, which call
 * moveFocusTo. If the target item fits the viewport, moveFocusTo only reports the move to the
 * callback. Otherwise scrollBetweenRects picks a new scrollOffset, shifts the container to
 * -scrollOffset and animates the jump. Callback codes are 0/2 for back/forward horizontally, 1/3
 * for up/down vertically, and 4 for select.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.quadarix.b.Bounds;
import com.quadarix.c.TagListParams;
import com.quadarix.c.ViewCache;
import com.quadarix.helper.Logger;

import java.util.HashMap;
import java.util.Map;

public class TagImageListView extends AbsoluteLayout {

	
	/**
	 * Cursor position; resetState sets it to -1 and refresh sets it to 0 when items exist, while
	 * selectIndex changes only through refresh or setFocus.
	 */
	private int focusIndex;
	private int selectIndex;
	// 当前获得焦点的View
	private View focusedView;

	/**
	 * Content size along both axes; on the main axis it includes the spacing after every item,
	 * e.g. three 100-px items with spacing 10 give 330.
	 */
	private int contentWidth;
	private int contentHeight;

	/**
	 * Viewport size cached by onLayout, used for fit and visibility tests and to clamp scrolling.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Maps each adapter position to its Rect in content coordinates, filled by layoutItem in
	 * position order.
	 */
	private Map itemRects;

	private ViewCache viewCache;

	private DataSetObserver dataSetObserver;
	private TagClickListener callBack = null;
	private String tag = "TagImageListView";
	// listView初始位置
	private int startOffset = 0;
	private int lastIndex = -1;
	private int lastSelectIndex = -1;
	/**
	 * Orientation, spacing, animation duration and fixed size; it must be set before key handling,
	 * and before an adapter with items is laid out, since both dereference it.
	 */
	private TagListParams listParams;
	
	private ListAdapter adapter;
	/**
	 * Distance the content is shifted along the main axis; the container sits at -scrollOffset.
	 */
	private int scrollOffset;
	private TagListContainer contentLayout;
	// 是否允许选择状态切换
	private boolean focusSelectFlag = false;
	
	// TagList切换焦点时的等待聚焦的焦点
	private int pendingFocusIndex = -1;

	public TagImageListView(Context context) {
		super(context);

		init();
	}

	public TagImageListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		init();
	}

	public TagImageListView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);

		init();
	}
	public int getFocusIndex() {
		return focusIndex;
	}
	public int getSelectIndex() {
		return selectIndex;
	}
	public TagImageListView(Context paramContext,
			TagListParams paramTagListParams) {
		this(paramContext);

		setParams(paramTagListParams);
	}

	/**
	 * Accepts ENTER, DPAD_CENTER and only the two arrows on the list's own axis, e.g. UP is
	 * rejected in a horizontal list so a parent can take it.
	 */
	private boolean isHandledKey(int keyCode){
		boolean bRet;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			bRet = true;
			break;

		default:
			bRet = false;
		}

		if (listParams.horizontal) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				bRet = false;
				break;

			default:
			}

		} else {

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				bRet = false;
				break;

			default:
			}

		}

		return bRet;
	}

	/**
	 * Appends the item at the current end of the content. Horizontal example: contentWidth 0, item
	 * 120x80, spacing 10 gives left margin 0, rect (0,0,120,80) and contentWidth 130, so the next
	 * item starts at 130. The cross-axis size is overwritten by each item, so the last item's size
	 * wins.
	 */
	private RelativeLayout.LayoutParams layoutItem(int index, int withd, int height) {

		RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(withd, height);

		if (listParams.horizontal) {

			contentHeight = height;

			itemLp.setMargins(contentWidth, 0, 0, 0);

			Rect itemRect = new Rect(contentWidth, 0, contentWidth + withd, height);

			itemRects.put(index, itemRect);

			contentWidth = contentWidth + withd + listParams.spacing;

		} else {
            contentWidth = withd;
            
			itemLp.setMargins(0, contentHeight, 0, 0);

			Rect itemRect = new Rect(0, contentHeight, withd, contentHeight + height);
			itemRects.put(index, itemRect);

			contentHeight = contentHeight + height + listParams.spacing;

		}

		return itemLp;
	}

	/**
	 * focusIndex is updated before any scrolling. The fit test subtracts scrollOffset, e.g.
	 * scrollOffset 0, viewWidth 600, new rect 520..640 gives j=640>600, so it scrolls. When the
	 * item fits, the bounds give old and new positions relative to startOffset, and false marks
	 * that no scroll happened.
	 */
	private void moveFocusTo(int oldIndex, int newIndex) {
		// step1 get rect of old focused item
		Rect oldRect = (Rect) itemRects.get(oldIndex);
		// step2 get rect of new focused item
		Rect newRect = (Rect) itemRects.get(newIndex);
		focusIndex = newIndex;
		if (listParams.horizontal) {
			// horizontal,
			int i = newRect.left - scrollOffset;
			int j = newRect.right - scrollOffset;

			if ((i >= 0) && (j <= viewWidth)) {
				if (callBack != null) {
					int k;
					if (oldIndex < newIndex)
						k = 2;
					else
						k = 0;
					callBack.onTagEvent(k, false, new Bounds(oldRect.left - startOffset, oldRect.top,
							newRect.left - startOffset, newRect.top));
				}
			} else {
				scrollBetweenRects(oldRect, newRect);
			}

		} else {
			// vertical
			int i = newRect.top - scrollOffset;
			int j = newRect.bottom - scrollOffset;

			if ((i >= 0) && (j <= viewHeight)) {
				if (callBack != null) {
					int k;
					if (oldIndex < newIndex)
						k = 3;
					else
						k = 1;
					callBack.onTagEvent(k, false, new Bounds(oldRect.left, oldRect.top
							- startOffset, newRect.left, newRect.top
							- startOffset));
				}
			} else {
				scrollBetweenRects(oldRect, newRect);
			}
		}
	}

	/**
	 * Forward moves put the new item at the viewport's leading edge, clamped so the view does not
	 * run past the content end. Example: contentWidth 1000, viewWidth 600, newRect.left 520 gives
	 * endX 1120>1000, so scrollOffset 400, fromX = oldRect.left-400 and toX 120. Unclamped moves
	 * report 0,0 because the new item lands at the edge.
	 */
	private void scrollBetweenRects(Rect oldRect, Rect newRect) {

		// backup
		int oldOffset = scrollOffset;

		if (listParams.horizontal) {

			// move forward
			int fromX = 0;
			int toX = 0;
			if (oldRect.left < newRect.left) {
				int endX = newRect.left + viewWidth;

				if (endX > contentWidth) {
					scrollOffset = contentWidth - viewWidth;
					fromX = oldRect.left - scrollOffset;
					toX = newRect.left - scrollOffset;
					startOffset = scrollOffset;
				} else {
					startOffset = scrollOffset = newRect.left;
				}

				if (callBack != null) {
					callBack.onTagEvent(2, true , new Bounds(fromX, 0, toX , 0));
				}
			} else {

				// move backward
				int startX = 0;
				int endX = viewWidth;
				// Backward moves: if the new item's right edge lies strictly inside the first
				// viewport, scroll to 0. Otherwise align its right edge plus spacing with the
				// viewport end, e.g. viewWidth 600, right 700, spacing 10 gives scrollOffset 110.
				if (newRect.right < viewWidth) {
					scrollOffset = 0;
					startOffset = scrollOffset;
					endX  =  newRect.left;
						
					if (oldRect.left < viewWidth){
						startX  = oldRect.left; 
					}
				}else{
					scrollOffset = newRect.right + listParams.spacing - viewWidth;
					startOffset = scrollOffset;
					startX = 0;
					endX= newRect.left - scrollOffset;
				}
				
				startOffset = scrollOffset;
				if (callBack != null) {
					callBack.onTagEvent(0, true, new Bounds(startX, 0, endX, 0));
				}
			}

			// The container is placed at its final position at once, and the animation starts
			// displaced by the offset change. Example: 0 to 400 places it at -400 and starts it
			// shifted +400, so it appears to slide from where it was.
			android.widget.AbsoluteLayout.LayoutParams contentLp = new android.widget.AbsoluteLayout.LayoutParams(
					contentWidth, contentHeight, -scrollOffset, 0);
			contentLayout.setLayoutParams(contentLp);

			animateTranslate(contentLayout, listParams.animDuration, scrollOffset - oldOffset, 0);

		} else {
			///////////////////////////////////////
			//  垂直时，需要考虑起始位置的偏移                                              /
			///////////////////////////////////////
			if (oldRect.top < newRect.top) {
				// Same rules as the horizontal case on the Y axis; an unclamped forward move
				// reports startY and endY as 0.
				int endY = newRect.top + viewHeight;
				int startY = 0;

				if (endY > contentHeight) {
					scrollOffset = contentHeight - viewHeight;
					endY = newRect.top - scrollOffset;
					startY = oldRect.top - scrollOffset;
					
					startOffset = scrollOffset;
				} else {
					startOffset = scrollOffset = newRect.top;
					endY = 0;
				}

				if (callBack != null) {
					callBack.onTagEvent(3, true, new Bounds(0, startY , 0, endY));
				}
			} else {
				int startY = 0;
				int endY = viewHeight;
				
				if (newRect.bottom < viewHeight) {
					scrollOffset = 0;
					startOffset = scrollOffset;
					
					endY = newRect.top ;
					if (oldRect.top < viewHeight){
					 startY = oldRect.top;
					}
			
				}else{
					scrollOffset = newRect.bottom + listParams.spacing - viewHeight;
					startOffset = scrollOffset;
					startY = 0;
					endY= newRect.top - scrollOffset;
				}
			
				if (callBack != null) {
					callBack.onTagEvent(1, true, new Bounds(0, startY, 0, endY));
				}
			}

			android.widget.AbsoluteLayout.LayoutParams contentLp = new android.widget.AbsoluteLayout.LayoutParams(
					contentWidth, contentHeight, 0, -scrollOffset);

			contentLayout.setLayoutParams(contentLp);

			animateTranslate(contentLayout, listParams.animDuration, 0, scrollOffset - oldOffset);
		}
	}

	/**
	 * Offsets are relative and end at 0, so the view finishes at its layout position after a
	 * linear slide.
	 */
	private void animateTranslate(View view, int duration, int fromX, int fromY) {
		TranslateAnimation translateAnimation = new TranslateAnimation(fromX, 0.0F, fromY, 0.0F);
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(translateAnimation);
	}

	/**
	 * Reports partial overlap with the viewport, edges included, which is looser than
	 * moveFocusTo's full-fit test.
	 */
	private boolean isItemVisible(int index) {
		Rect itemRect = (Rect) itemRects.get(index);
		if (listParams.horizontal) {
			// horizontal
			if (itemRect.left > scrollOffset + viewWidth) {
				return false;
			}
			if (itemRect.right < scrollOffset) {
				return false;
			}

		} else {
			// vertical
			if (itemRect.top > scrollOffset + viewHeight)
				return false;
			if (itemRect.bottom < scrollOffset) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only ACTION_DOWN moves the cursor, but other actions still return true so the key release is
	 * consumed. Returning false at the last item lets the key fall through to the parent.
	 */
	private boolean moveNext(int action) {
		if (action == KeyEvent.ACTION_DOWN) {

			if (adapter == null) {
				return false;
			}

			if (adapter.getCount() == 0) {
				return false;
			}

			if (focusIndex + 1 >= adapter.getCount()) {
				return false;
			}
			
			moveFocusTo(focusIndex, focusIndex + 1);
		}

		return true;
	}

	/**
	 * Creates every item up front, passing no view to reuse. Each view is measured UNSPECIFIED so
	 * it takes its preferred size, and positions are assigned strictly in index order because
	 * layoutItem accumulates.
	 */
	private void populateViews() {
		int count;
		View view;
		int measureSpec;

		count = adapter.getCount();

		for (int j = 0; j < count; j++) {
			view = (View) adapter.getView(j, null, contentLayout);
			measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(measureSpec, measureSpec);
			
			viewCache.put(j, view);
			RelativeLayout.LayoutParams itemLp = layoutItem(j, view.getMeasuredWidth(), view.getMeasuredHeight());
			
			
			contentLayout.addView(view, itemLp);
		}
	}

	/**
	 * Mirror of moveNext: it returns false at index 0 so the key can leave the list.
	 */
	private boolean movePrevious(int action) {
		if (action == KeyEvent.ACTION_DOWN) {

			if (adapter == null) {
				return false;
			}

			if (adapter.getCount() == 0) {
				return false;
			}

			if (focusIndex - 1 < 0) {
				return false;
			}

			moveFocusTo(focusIndex, focusIndex - 1);
		}

		return true;
	}

	
	/**
	 * resetState runs before contentLayout exists, which is fine because focusedView is still
	 * null. The container added here is this layout's only child.
	 */
	private void init(){
		
		setFocusable(true);
        setFocusableInTouchMode(true);
        resetState();
		
		Context cxt = getContext();
		contentLayout = new TagListContainer(cxt);
		addView(contentLayout);

		dataSetObserver = new ListDataObserver(this);

		itemRects = new HashMap();
		viewCache = new ViewCache();

    }
	
	private void clearItems() {
		contentLayout.removeAllViews();
		viewCache.clear();
		itemRects.clear();
	}

	/**
	 * Fires event 4 with no bounds, only on key down.
	 */
	private void notifySelect(int action){
		
		if (action != KeyEvent.ACTION_DOWN) {
			return;
		}
		
	    if (callBack != null) {
              callBack.onTagEvent(4, false, null);
        }
		
	}

	/**
	 * Resets before clearing so the old focused view loses focus while still attached. The first
	 * item becomes focused and selected, but takes real focus only if this view already holds
	 * focus. The container is then sized to the content at origin; with no adapter or no items the
	 * size is 0x0.
	 */
	final void refresh() {
		resetState();
		clearItems();

		if ((adapter != null) && (adapter.getCount() != 0)) {

			populateViews();

			focusIndex = 0;
			selectIndex = 0;
			focusedView = (View) viewCache.get(focusIndex);
			
			if (hasFocus())
				focusedView.requestFocus();

		}
		
		android.widget.AbsoluteLayout.LayoutParams contentLp = new android.widget.AbsoluteLayout.LayoutParams(
				contentWidth, contentHeight, 0, 0);

		contentLayout.setLayoutParams(contentLp);
		
		requestLayout();
	}

	/**
	 * Leaves selectIndex and pendingFocusIndex untouched.
	 */
	private void resetState() {
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		focusedView = null;
		focusIndex = -1;
		scrollOffset = 0;
		startOffset = 0;
		contentWidth = 0;
		contentHeight = 0;
	}

	/**
	 * Gives the item's slot within the viewport by dividing the view's laid-out offset from
	 * scrollOffset by the item's own size, e.g. (308-154)/77 = 2. It returns -1 when the item is
	 * not visible.
	 */
	public int getOffsetIndex(int paramInt) {
		Rect localRect = (Rect) this.itemRects.get(paramInt);

		if (!isItemVisible(paramInt)) {
			return -1;
		}

		View localView =  (View) this.viewCache.get(paramInt);

		if (listParams.horizontal) {
			int i = localRect.right - localRect.left;
			return (localView.getLeft() - this.scrollOffset) / i;
		}

		int j = localRect.bottom - localRect.top;

		return (localView.getTop() - this.scrollOffset) / j;
	}

	/**
	 * Requires focusIndex to name a cached item and writes that item's window coordinates into
	 * outParams.x/y.
	 */
	public void fillLocation(AbsoluteLayout.LayoutParams outParams) {
		View itemView = (View) this.viewCache.get(this.focusIndex);

		int[] offsetArray = new int[2];
		itemView.getLocationInWindow(offsetArray);
		
		outParams.x = offsetArray[0];
		outParams.y = offsetArray[1];
	}

	public boolean isAtStart() {
		return scrollOffset == 0;
	}

	/**
	 * True when the content fits the viewport or the content end meets the viewport end, e.g.
	 * viewHeight 400, contentHeight 1000, scrollOffset 600.
	 */
	public boolean isAtEnd() {
		if (listParams.horizontal) {
			if (viewWidth < contentWidth
					&& contentWidth != viewWidth + scrollOffset) {
				return false;
			}
		} else {
			if (viewHeight < contentHeight
					&& contentHeight != viewHeight + scrollOffset) {
				return false;
			}
		}

		return true;
	}

	public void clearPendingFocus() {
		pendingFocusIndex = -1;
	}

	/**
	 * The focused item sees each key first. Only keys it declines reach the list logic, and
	 * off-axis keys return false so focus can leave.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
		// the focused item handles the key first
		boolean bRet = true;
		if ((this.focusedView != null)
				&& (this.focusedView.dispatchKeyEvent(paramKeyEvent))) {
			bRet = true;
		} else {
			
			int keyCode = paramKeyEvent.getKeyCode();
			if (isHandledKey(keyCode) ){ //如果是listview 可以处理的key,true可拦截
				int action = paramKeyEvent.getAction();
				if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
				{
					bRet = moveNext(action);
				}else if(KeyEvent.KEYCODE_DPAD_LEFT ==keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode){
					bRet = movePrevious(action);
				}else if(KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode){
					notifySelect(action);
					bRet = true;
				}
			}else{
				bRet = false;
			}

		}

		return bRet;
	}


	public ListAdapter getAdapter() {
		return adapter;
	}

	public int getCount() {
		if (adapter == null)
			return 0;
		else 
			return adapter.getCount();
	}

	public boolean getSelectIsVisibility (){
		return isItemVisible(selectIndex);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			viewWidth = right - left;
			viewHeight = bottom - top;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * A fixed size from listParams replaces normal measurement unless either dimension is -1.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (listParams == null) {
			return;
		}

		if ((-1 == this.listParams.width) || (-1 == this.listParams.height)) {
			return;
		}

		setMeasuredDimension(this.listParams.width, this.listParams.height);
	}

	/**
	 * An equal adapter is ignored. Otherwise the observer moves from the old adapter to the new
	 * one before a full rebuild, and null clears the items.
	 */
	public void setAdapter(ListAdapter adapter) {

		if (this.adapter != null) {
			if (this.adapter.equals(adapter))
				return;

			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}

		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}

		refresh();
	}

	public void setCallBack(TagClickListener callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Items must be AbsSelectImage views. With focusSelectFlag false, gaining focus unhighlights
	 * the selected item and makes the cursor item selected. With it true, selection stays and the
	 * cursor item becomes the pending highlight after any earlier pending one is cleared. Losing
	 * focus clears only the pending highlight.
	 */
	public void setFocus(boolean isFocus) {
		View old = (View) this.viewCache.get(selectIndex);
		View item = (View) this.viewCache.get(focusIndex);
		if (isFocus) {
			
			if(pendingFocusIndex != -1 && focusSelectFlag){
				AbsSelectImage ass = (AbsSelectImage) (View) this.viewCache.get(pendingFocusIndex);
				pendingFocusIndex = -1;
				ass.setFocus(false);
			}
			Logger.debug("tag", "focusSelectFlag:"+focusSelectFlag+" mFocusedIndex:"+focusIndex+" mSelectIndex:"+selectIndex);
			if(!focusSelectFlag){
				((AbsSelectImage) old).setFocus(false);
				selectIndex = focusIndex;
			}else{
				pendingFocusIndex = focusIndex;
			}
			((AbsSelectImage) item).setFocus(isFocus);
		} else {
			if(pendingFocusIndex != -1){
				AbsSelectImage ass = (AbsSelectImage) (View) this.viewCache.get(pendingFocusIndex);
				ass.setFocus(false);
				pendingFocusIndex = -1;
			}
		}
	}

	/**
	 * Sets the index only, with no scroll, callback or highlight change.
	 */
	public void setFocusIndex(int index) {
		
		focusIndex = index;
	}
	public void setFocusSelectFlag(boolean paramBoolean) {
		focusSelectFlag = paramBoolean;
	}


	/**
	 * Triggers a full rebuild, because orientation and spacing decide every item's position.
	 */
	public void setParams(TagListParams paramTagListParams) {
		listParams = paramTagListParams;

		refresh();
	}
	
}
