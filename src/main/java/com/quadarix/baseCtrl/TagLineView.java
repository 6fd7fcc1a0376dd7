/*
 * Builds a key-driven strip of tag items along one axis, horizontal or vertical as the params
 * choose, and moves focus and selection through it with the D-pad. refresh measures every adapter
 * item once and places it at an absolute offset inside an inner layout. It records each item's
 * rectangle by index, and those rectangles drive scrolling, visibility checks and focus moves.
 * Stepping past the viewport edge scrolls the inner layout with a translate animation, and
 * Enter/center marks the focused item as selected. The registered listener receives numeric event
 * codes for these moves, and item text colour and size are switched among normal, selected and
 * focused states.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.quadarix.b.Bounds;
import com.quadarix.c.ItemClickListener2;
import com.quadarix.c.TagListParams;
import com.quadarix.c.ViewCache;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.HashMap;
import java.util.Map;

public class TagLineView extends AbsoluteLayout {
	/**
	 * Read by layout, key and visibility code alike, so it must be set before an adapter with
	 * items is attached or keys arrive.
	 */
	private TagListParams tagParams;
	private ListAdapter adapter;
	private DataSetObserver dataObserver;
	private ItemClickListener2 itemClickListener;
	
	private TagListener listener = null;
	private String tag = "TagLineView";
	
	private int viewWidth;
	private int viewHeight;
	/**
	 * Vertical mode only: the scroll amount reported to the listener, subtracted from item tops in
	 * moveSelection.
	 */
	private int verticalOffset = 0;
	/**
	 * How far the inner layout is shifted back along the active axis: 0 at the start, at most
	 * content size minus viewport size when scrollTo clamps.
	 */
	private int scrollOffset;
	/**
	 * Running totals built by createLayoutParams; along the active axis each one includes the
	 * spacing after the last item.
	 */
	private int contentWidth;
	private int contentHeight;
	/**
	 * Window location of item 0, -1 until getScreenPosition first fills it.
	 */
	private int screenX = -1;
	private int screenY = -1;
	private int listenerType = -1;
	/**
	 * Item index to Rect in content coordinates, filled in index order by createLayoutParams.
	 */
	private Map rectMap;
	private ViewCache viewCache;
	private Animation.AnimationListener animationListener = new TagAnimationListener(this);
	
	private int focusIndex = 0;
	/**
	 * lastIndex is the previous focus, selectIndex the item chosen with Enter, and savedIndex a
	 * copy swapped in and out by setSaved.
	 */
	private int lastIndex = 0;
	private int selectIndex = 0;
	private int savedIndex = 0;
	/**
	 * Set by updateSelectColors and cleared by clearFocus; setSelectIndex uses it to choose the
	 * focus colour over the selected colour.
	 */
	private boolean focusedFlag = false;
	
	private View focusView;
	private ItemLayout itemLayout;
	/**
	 * Invisible overlay kept over the focused item's rectangle; in horizontal mode it slides along
	 * with focus.
	 */
	private LinearLayout focusContainer;
	boolean animating = false;
	public TagLineView(Context context) {
		super(context);
		init();
	}

	public TagLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public TagLineView(Context context, TagListParams params){
		this(context);
		setParams(params);
	}

	/**
	 * Places the item at the current end of the content and advances the totals, so calls must
	 * come in index order. Example, horizontal with spacing 10 and widths 100 then 80: item 0 gets
	 * (0,0,100,h) and contentWidth becomes 110; item 1 gets (110,0,190,h) and contentWidth becomes
	 * 200. The cross-axis size is taken from the last item placed.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(int index, int width, int height)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		if (tagParams.horizontal)
		{
			contentHeight = height;
			params.setMargins(contentWidth, 0, 0, 0);
			rectMap.put(index, new Rect(contentWidth, 0, contentWidth + width, height));
			contentWidth += width + tagParams.spacing;
		}
		else
		{
			contentWidth = width;
			params.setMargins(0, contentHeight, 0, 0);
			rectMap.put(index, new Rect(0, contentHeight, width, contentHeight + height));
			contentHeight += height + tagParams.spacing;
		}
		
		return params;
	}
	
	// 改变选中项
	private void moveSelection(int prevIndex, int currIndex)
	{
		// Both indices must already be in rectMap, which holds only items added by the last
		// refresh.
		Rect prevPos = (Rect)rectMap.get(prevIndex);
		Rect currPos = (Rect)rectMap.get(currIndex);
		
		if (tagParams.horizontal)
		{
			int left = currPos.left - scrollOffset;
			int right = currPos.right - scrollOffset;
			
			// Scrolls only when part of the new item would fall outside the viewport. Example:
			// viewWidth 500 and scrollOffset 0 with an item spanning 450–550 gives right 550 >
			// 500, so it scrolls.
			if (left < 0 || right > viewWidth)
			{
				scrollTo(prevPos, currPos);
			}
			else
			{
				// The overlay is placed at its final spot first, and the animation then starts
				// from the old item's offset back to zero, so it appears to slide across.
				LayoutParams param = new LayoutParams(currPos.width(), currPos.height(), left, currPos.top);
				focusContainer.setLayoutParams(param);
				animateTranslate(focusContainer, tagParams.moveDuration, prevPos.left - currPos.left, prevPos.top - currPos.top);
			}
		}
		else
		{
			int top = currPos.top - scrollOffset;
			int bottom = currPos.bottom - scrollOffset;
			
			if (top < 0 || bottom > viewHeight)
			{
				scrollTo(prevPos, currPos);
			}
			else
			{
				// In vertical mode nothing is animated here; the listener gets code 3 with both
				// positions adjusted by verticalOffset.
				if (listener != null)
					listener.onTagEvent(listenerType, 3, new Bounds(prevPos.left, prevPos.top - verticalOffset, 
							currPos.left, currPos.top - verticalOffset));
			}
		}
	}
	
	// 滚动到指定行
	private void scrollTo(Rect prevPosition, Rect currPosition)
	{
		// The old offset is kept so each animation can start from where the content was drawn
		// before.
		int prevOffset = scrollOffset;
		
		if (tagParams.horizontal)
		{
			// Moving forward puts the item's start at the viewport start, clamped so the content
			// end meets the viewport end. Example: contentWidth 1200, viewWidth 500, item left 900
			// gives 1400 > 1200, so scrollOffset becomes 700.
			if (prevPosition.left < currPosition.left)
			{
				if (currPosition.left + viewWidth > contentWidth)
				{
					scrollOffset = contentWidth - viewWidth;
				}
				else
				{
					scrollOffset = currPosition.left;
				}
			}
			else
			{
				// Moving backward puts the item's end at the viewport end, or returns to 0 if the
				// item fits on the first page. Example: right 600 and viewWidth 500 give an offset
				// of 100.
				if (currPosition.right < viewWidth)
				{
					scrollOffset = 0;
				}
				else
				{
					scrollOffset = currPosition.right - viewWidth;
				}
			}
			
			// Final positions are set before the animations, which start displaced by the deltas
			// and run back to zero.
			itemLayout.setLayoutParams(new LayoutParams(contentWidth, contentHeight, -scrollOffset, 0));
			focusContainer.setLayoutParams(new LayoutParams(currPosition.width(), currPosition.height(), currPosition.left - scrollOffset, currPosition.top));
			
			animateTranslate(itemLayout, tagParams.scrollDuration, scrollOffset - prevOffset, 0);
			// The overlay starts from the previous item's old on-screen left minus the new item's
			// on-screen left.
			animateTranslate(focusContainer, tagParams.scrollDuration, prevPosition.left - prevOffset - (currPosition.left - scrollOffset), prevPosition.top - currPosition.top);
		}
		else
		{
			int shift = 0;
			int forward = 0;
			
			if (prevPosition.top < currPosition.top)
			{
				// Example: contentHeight 1000, viewHeight 400, item top 700 gives 1100 > 1000, so
				// scrollOffset becomes 600 and forward becomes 100. Without clamping the item goes
				// to the top and both reported values are 0.
				if (currPosition.top + viewHeight > contentHeight)
				{
					scrollOffset = contentHeight - viewHeight;
					forward = currPosition.top - scrollOffset;
					// shift briefly holds the new offset, then becomes the previous item's top
					// relative to that offset.
					shift = verticalOffset = scrollOffset;
					shift = (prevPosition.top - shift);
				}
				else
				{
					scrollOffset = currPosition.top;
					verticalOffset = scrollOffset;
					shift = 0;
					forward = 0;
				}
				
				if (listener != null)
					listener.onTagEvent(listenerType, 3, new Bounds(0, shift, 0, forward));
			}
			else
			{
				// If the item fits on the first page the scroll returns to 0, and forward is the
				// item's top. shift is the previous top only when that top was also within the
				// first page, otherwise 0. If the item does not fit, its bottom is aligned to the
				// viewport bottom instead.
				if (currPosition.bottom < viewHeight)
				{
					scrollOffset = 0;
					shift = forward = verticalOffset = scrollOffset;
					forward = currPosition.top;
					if(prevPosition.top < viewHeight)
					{
						shift = prevPosition.top;
					}
						
				}
				else
				{
					scrollOffset = currPosition.bottom - viewHeight;
					verticalOffset = scrollOffset;
					forward = currPosition.top - scrollOffset;
					shift = 0;
				}
				
				if (listener != null)
					listener.onTagEvent(listenerType, 1, new Bounds(0, shift, 0, forward));
			}
			
			// Vertical scrolling moves only the inner layout; the focus overlay is not
			// repositioned here.
			itemLayout.setLayoutParams(new LayoutParams(contentWidth, contentHeight, 0, -scrollOffset));
			animateTranslate(itemLayout, tagParams.scrollDuration, 0, scrollOffset - prevOffset);
		}
	}
	
	// 平移动画
	private void animateTranslate(View view, int duration, int shiftX, int shiftY)
	{
		// Runs from the given displacement to zero, because callers have already laid the view out
		// at its final position.
		TranslateAnimation animation = new TranslateAnimation(shiftX, 0, shiftY, 0);
		// Only set here; getAnimationRunning reports it.
		animating = true;
		animation.setDuration(duration);
		animation.setAnimationListener(animationListener);
		animation.setInterpolator(new LinearInterpolator());
		view.startAnimation(animation);
	}
	
	// 处理下移(+1)
	private boolean handleNext(int action){
		boolean ret = true;
		// Key-up returns true so it is consumed. Key-down at the last item, or with no items,
		// returns false so the event can go elsewhere.
		if (KeyEvent.ACTION_DOWN == action)
		{
			if(adapter != null && adapter.getCount() != 0 && focusIndex + 1 < adapter.getCount())
			{
				lastIndex = focusIndex;
				++focusIndex;
				moveSelection(lastIndex, focusIndex);
			}else{
				ret = false;
			}
		}
		return ret;
	}
	
	// 处理上移(-1)
	private boolean handlePrev(int action){
		boolean ret = true;
		
		if(KeyEvent.ACTION_DOWN == action)
		{
			if(adapter != null && adapter.getCount() != 0)
			{
				// At the first item the listener gets code 1 with no bounds, and false is
				// returned.
				if(focusIndex - 1 >= 0)
				{
					lastIndex = focusIndex;
					--focusIndex;
					moveSelection(lastIndex, focusIndex);
				}
				else
				{
					if (listener != null)
						listener.onTagEvent(listenerType, 1, null);
					ret = false;
				}
			}else{
				ret = false;
			}
		}
		
		return ret;
	}
	
	// 设置(新)数据
	private void addItems()
	{
		int count = adapter.getCount();
		// An UNSPECIFIED spec lets each item report its natural size, which becomes its rectangle.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		for (int index = 0; index < count; ++index)
		{
			// A null convert view means each item is built fresh; it is cached by index for colour
			// changes and position queries.
			View item = adapter.getView(index, null, itemLayout);
			item.measure(spec, spec);
			viewCache.put(index, item);

			itemLayout.addView(item, createLayoutParams(index, item.getMeasuredWidth(), item.getMeasuredHeight()));
		}
	}
	
	/**
	 * Only arrow keys along the active axis and Enter/center count; any other key makes
	 * dispatchKeyEvent return false.
	 */
	private boolean isNavKey(int keyCode){
		boolean ret = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ret = tagParams.horizontal;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			ret = !tagParams.horizontal;
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}
	
	private void init()
	{
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// Runs before any child exists, so it only zeroes the counters here.
		reset();
		Context context = getContext();
		
		itemLayout = new ItemLayout(context);
		addView(itemLayout);

		// Added after itemLayout, so the overlay draws above the items.
		focusContainer = new LinearLayout(context);
		focusContainer.setVisibility(View.INVISIBLE);
		addView(focusContainer);
		
		dataObserver = new TagDataObserver(this);
		rectMap = new HashMap();
		viewCache = new ViewCache();
	}
	
	private void handleSelect(int action) {
		// Selection happens on key-down only; key-up of Enter is still consumed by
		// dispatchKeyEvent.
		if(KeyEvent.ACTION_DOWN == action){
			setSelectIndex(focusIndex);
			if(listener!=null)
				listener.onTagEvent(listenerType, 4, null);
		}
	}
	
	private void clearItems() {
		itemLayout.removeAllViews();
		viewCache.clear();
		rectMap.clear();
	}
	
	private boolean isVisible(int index){
		Rect position = (Rect)rectMap.get(index);
		boolean ret = true;
		if (tagParams.horizontal){
			// Counts partial overlap, edges included, as visible. Example: scrollOffset 100 and
			// viewWidth 500 make an item at 550–650 visible, since 550 ≤ 600.
			if (position.left > scrollOffset + viewWidth || position.right < scrollOffset){
				ret = false;
			}
		}else{
			if (position.top > scrollOffset + viewHeight || position.bottom < scrollOffset){
				ret = false;
			}
		}	
		return ret;	
	}
	
	/**
	 * Rebuilds every item from the adapter and puts focus and the overlay on item 0. With no
	 * adapter or no items, the overlay and content shrink to zero. selectIndex and lastIndex are
	 * left unchanged.
	 */
	final void refresh() {
		reset();
		clearItems();
		
		if (adapter != null && adapter.getCount() != 0)
		{
			addItems();
			Rect position = (Rect)rectMap.get(0);
			focusContainer.setLayoutParams(
					new LayoutParams(position.width(), position.height(), 
							position.left, position.top));
			focusIndex = 0;
			focusView = (View) viewCache.get(focusIndex);
			
			// Hands child focus to the first item only if this view already holds focus.
			if (hasFocus())
			{
				focusView.requestFocus();
			}
		}
		else
		{
			focusContainer.setLayoutParams(new LayoutParams(0, 0, 0, 0));
		}
		itemLayout.setLayoutParams(new LayoutParams(contentWidth, contentHeight, 0, 0));
		requestLayout();
	}
	
	private void reset()
	{
		if (focusView != null)
			focusView.clearFocus();
		
		focusView = null;
		// -1 marks no focused item until refresh finds items.
		focusIndex = -1;
		scrollOffset = 0;
		verticalOffset = 0;
		contentWidth = 0;
		contentHeight = 0;
	}
	
	// 返回指定项与最左或上边界的行数
	public int getPosition(int index){
		int ret = -1;
		
		Rect position = (Rect)rectMap.get(index);
		if (isVisible(index))
		{
			View item = (View)viewCache.get(index);
			if (tagParams.horizontal){
				int width = position.right - position.left;
				ret = (item.getLeft() - scrollOffset) / width;
			}else{
				int height = position.bottom - position.top;
				ret = (item.getTop() - scrollOffset) / height;
			}
		}
		
		return ret;
	}
	
	public void setTagListener(int type, TagListener listener) {
		listenerType = type;
		this.listener = listener;
	}
	
	public void getLeftTop(LayoutParams layoutParams){
		// Uses item 0's position within the inner layout, so at least one item must exist.
		View view = (View)viewCache.get(0);
		layoutParams.x = view.getLeft();
		layoutParams.y = view.getTop();
	}
	
	public void setSaved(boolean flag){
		// true restores lastIndex from the saved copy; false saves the current lastIndex.
		if(flag){
			lastIndex = savedIndex;
		}else
			savedIndex = lastIndex;
	}
	
	public boolean isAtStart(){
		boolean ret = true;
		if(scrollOffset != 0){
			ret = false;
		}
		return ret;
	}
	
	public void getScreenPosition(AbsoluteLayout.LayoutParams layoutParams){
		// Item 0's window location is looked up once and reused afterwards, including after
		// scrolling or refresh.
		if(screenX == -1 && screenY == -1){
			View view = (View)viewCache.get(0);
			int x[] = new int[2];
			view.getLocationInWindow(x);
			screenX = x[0];
			screenY = x[1];
		}
		layoutParams.x = screenX;
		layoutParams.y = screenY;
	}
	
	public boolean isAtEnd(){
		boolean ret = true;
		
		if (tagParams.horizontal){
			// Exact equality: true when the viewport end reaches contentWidth, which is what the
			// forward clamp in scrollTo produces.
			if (contentWidth != viewWidth + scrollOffset){
				ret = false;
			}
		}else{
			if (contentHeight != viewHeight + scrollOffset){
				ret = false;
			}
		}		
		return ret;
	}
	
	public void updateSelectColors() {
		// The previous focus goes back to the selected or normal colour at scaled size 26, and the
		// focused item gets the focus colour at size 28. Items must be ActorKeyCallback views for
		// these casts.
		if(viewCache.items().size() > 0){
			View lastView = (View)viewCache.get(lastIndex);
			View focusView = (View)viewCache.get(focusIndex);
			
			if(selectIndex == lastIndex){
				((ActorKeyCallback)lastView).setTextColor(getResources().getColor(R.color.color_tag_select));
				ScreenAdapter.init(getContext());
				((ActorKeyCallback)lastView).setTextSize(0, ScreenAdapter.scale(26));
			}else{
				((ActorKeyCallback)lastView).setTextColor(getResources().getColor(R.color.color_tag_normal));
				ScreenAdapter.init(getContext());
				((ActorKeyCallback)lastView).setTextSize(0, ScreenAdapter.scale(26));
			}
			((ActorKeyCallback)focusView).setTextColor(getResources().getColor(R.color.color_tag_focus));
			ScreenAdapter.init(getContext());
			((ActorKeyCallback)focusView).setTextSize(0, ScreenAdapter.scale(28));
			focusedFlag = true;
		}
	}

	public void getFocusPosition(AbsoluteLayout.LayoutParams layoutParams) {
		// Window coordinates of the focused item, looked up fresh on each call.
		View view = (View)viewCache.get(focusIndex);
		int x[] = new int[2];
		view.getLocationInWindow(x);
		layoutParams.x = x[0];
		layoutParams.y = x[1];
	}

	@Override
	public void clearFocus() {
		View focusView = null;
		// Restores the focused item's selected or normal colour and base size before focus is
		// released.
		if(selectIndex == focusIndex){
			focusView = (View)viewCache.get(focusIndex);
			((ActorKeyCallback)focusView).setTextColor(getResources().getColor(R.color.color_tag_select));
		}else{
			focusView = (View)viewCache.get(focusIndex);
			((ActorKeyCallback)focusView).setTextColor(getResources().getColor(R.color.color_tag_normal));
		}
		ScreenAdapter.init(getContext());
		((ActorKeyCallback)focusView).setTextSize(0, ScreenAdapter.scale(26));
		focusedFlag = false;
		super.clearFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// The focused child sees each key first; navigation runs only if that child does not
		// consume it.
		if (focusView == null || !focusView.dispatchKeyEvent(event)){
			int keyCode = event.getKeyCode();
			if(isNavKey(keyCode)){
				int action = event.getAction();
				switch(keyCode){
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					ret = handleNext(action);
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_UP:
					ret = handlePrev(action);
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					handleSelect(action);
					break;
				default:
					break;
				}
			}else{
				ret = false;
			}
		}
		return ret;
	}
	
	@Override
	public View focusSearch(int direction) {
		return super.focusSearch(direction);
	}

	@Override
	public View focusSearch(View focused, int direction) {
		return super.focusSearch(focused, direction);
	}
	
	public ListAdapter getAdapter() {
		return adapter;
	}

	// 动画是否执行中
	public boolean getAnimationRunning(){
		return animating;
	}
	
	public int getFocusIndex() {
		return focusIndex;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}
	
	public boolean getSelectIsVisibility(){
		return isVisible(selectIndex);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Viewport size is updated only when bounds change; scroll and visibility checks read it.
		if (changed)
		{
			viewWidth = r - l;
			viewHeight = b - t;
		}
		
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A fixed size from the params replaces the measured size when neither width nor height is
		// -1.
		if (tagParams != null && -1 != tagParams.width && -1 != tagParams.height) {
			setMeasuredDimension(tagParams.width, tagParams.height);
		}
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}
	
	public void setAdapter(ListAdapter adapter1) {
		// Passing the same adapter (by equals) does nothing. Otherwise the observer moves from the
		// old adapter to the new one and everything is rebuilt, and null clears the strip.
		if (adapter != null && adapter.equals(adapter1)){
			return;
		}
		
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		
		adapter = adapter1;
		if (adapter != null){
			adapter.registerDataSetObserver(dataObserver);
		}
		
		refresh();
	}
	
	public void setFocusIndex(int index) {
		// Changes only the index; the overlay, scroll and colours are not updated.
		focusIndex = index;
	}
	
	public void setFocuseView(View view) {
		// Replaces whatever the overlay held, so it shows one view at a time.
		focusContainer.removeAllViews();
		focusContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	
	public void setOnItemViewClickListener(ItemClickListener2 itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setParams(TagListParams params)
	{
		this.tagParams = params;
		// Rebuilds immediately, so orientation or spacing changes take effect at once.
		refresh();
	}

	public void setSelectIndex(int selectIndex1) {
		// Does nothing when no items are cached. Otherwise the old selection goes back to normal
		// colour, and the new one gets the focus colour if it is also focused while focusedFlag is
		// set. lastIndex, focusIndex and selectIndex then all move to it without scrolling or
		// moving the overlay.
		if(viewCache.items().size() > 0){
			View view = (View)viewCache.get(selectIndex);
			((ActorKeyCallback)view).setTextColor(getResources().getColor(R.color.color_tag_normal));	
			
			view = (View)viewCache.get(selectIndex1);
			if (selectIndex1 == focusIndex && focusedFlag){
				((ActorKeyCallback)view).setTextColor(getResources().getColor(R.color.color_tag_focus));
			}else {
				((ActorKeyCallback)view).setTextColor(getResources().getColor(R.color.color_tag_select));
			}
			
			lastIndex = selectIndex1;
			focusIndex = selectIndex1;
			selectIndex = selectIndex1;
		}		
	}
}
