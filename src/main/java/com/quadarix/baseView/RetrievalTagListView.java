/*
 * Shows a horizontal row of tag columns, one TagColumnView per entry of the data list. A shared
 * focus frame slides between the columns, and each column has a marker image for its selected row.
 * Up, down and enter keys go to the focused column, while left and right change focusIndex here
 * and animate the frame in from the previous column. setDatas builds the columns and markers and
 * keeps items, selectViews and selectParams aligned by index. It must run before any focus or key
 * handling, since those read items by index.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadarix.common.KeyCallBack;
import com.quadarix.params.TagListParams;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;
import java.util.Iterator;

public class RetrievalTagListView extends RelativeLayout {

	private String logTag = "RetrievalTagListView";

	private Context context = null;
	private ImageView focusImage = null;
	private AbsoluteLayout listLayout = null;
	private AbsoluteLayout selectLayout = null;
	KeyCallBack keyEventCallback = null;

	private int listCount = 0;

	/**
	 * Column that owns the focus frame; lastIndex keeps the column just left so
	 * setTagListFocusMove can carry the row across.
	 */
	int focusIndex = 0;
	int lastIndex = 0;
	/**
	 * Count of frame animations started; while it is nonzero, left and right keys are swallowed,
	 * and only the first start hides the column's own focus.
	 */
	int animationCount = 0;
	/**
	 * One TagColumnView per column, indexed the same as selectViews, selectParams and the data
	 * list.
	 */
	ArrayList items = new ArrayList();
	private ArrayList selectViews = new ArrayList();// 已选中焦点列表
	private ArrayList selectParams = new ArrayList();// 已选中焦点位置参数列表
	private ArrayList tagParams = new ArrayList();// TAG位置参数列表

	/**
	 * Sizes are design units passed through ScreenAdapter; field initializers run after the
	 * superclass constructor, so getContext() already works here.
	 */
	private int itemWidth = scaledSize(99);
	private int itemHeight = scaledSize(488);
	private int selectWidth = scaledSize(98);
	private int selectHeight = scaledSize(50);
	private int rowHeight = scaledSize(54);
	private int topMargin = scaledSize(6);
	private int leftMargin = scaledSize(17);
	private int topOffset = scaledSize(23);

	/**
	 * Handed to every column together with its index in setDatas.
	 */
	public com.quadarix.baseCtrl.TagListListener controller = new RetrievalTagListener(this);

	public RetrievalTagListView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public RetrievalTagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public RetrievalTagListView(Context context, AttributeSet attrs,
                                int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	// 按屏幕适配换算尺寸
	private int scaledSize(int size) {
		ScreenAdapter.init(getContext());
		return ScreenAdapter.scale(size);
	}

	/**
	 * The focus frame starts hidden until setFocus(true).
	 */
	private void initViews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_retrieval_taglist, this, true);
		focusImage = (ImageView) view.findViewById(R.id.retrieval_tagFocus);
		
		focusImage.setVisibility(INVISIBLE);
		
		listLayout = (AbsoluteLayout) view
				.findViewById(R.id.retrieval_tagListAbLayout);
		selectLayout = (AbsoluteLayout) view
				.findViewById(R.id.retrieval_tagSelectAbLayout);
	}

	/**
	 * Deltas are pixels relative to the frame's new layout position: the frame is first placed at
	 * the default top of the target column, then drawn from the offset back to it over 120 ms, and
	 * fillAfter keeps the end translation until setFocus(false) clears it.
	 */
	final void startFocusAnimation(float fromXDelta, float fromYDelta,
                                   float toXDelta, float toYDelta) {

		Animation traAnimation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		traAnimation.setDuration(120);
		traAnimation.setAnimationListener(new TagFocusAnimationListener(this));
		traAnimation.setFillAfter(true);

		setTagListFocusPos(true);

		focusImage.startAnimation(traAnimation);
		// Only the first overlapping start turns off the focused column's own focus display, so
		// during the move only the frame shows focus.
		if (animationCount == 0) {
			((TagColumnView) items.get(focusIndex)).getView().setFocusShow(false);
		}
		animationCount++;
	}

	/**
	 * Places column index's selection marker: x is the column start plus leftMargin, and y is row
	 * 0 when isdefault, else the display row of the column's selected item. With unit scale, row 2
	 * gives y = 2*54 + 6 + 23 = 137.
	 */
	final void updateSelectView(int index, boolean isdefault) {

		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) selectParams
				.get(index);
		params.x = index * itemWidth + leftMargin;
		if (isdefault) {
			params.y = topMargin + topOffset;
		} else {
			int selectIndex = ((TagColumnView) items.get(index)).getSelectIndex();
			// A hidden selection in the column hides the marker and returns before the new params
			// are applied, though params.x has already been written.
			if (!((TagColumnView) items.get(index)).getView().getSelectIsVisibility()) {
				((ImageView) selectViews.get(index)).setVisibility(View.INVISIBLE);
				return;
			}
			int rowNum = selectIndex;
			rowNum = ((TagColumnView) items.get(index)).getView().getRowPosition(rowNum);
			params.y = rowNum * rowHeight + topMargin + topOffset;
		}
		((ImageView) selectViews.get(index)).setLayoutParams(params);
		((ImageView) selectViews.get(index)).setVisibility(View.VISIBLE);
	}

	/**
	 * Carries the focus row from column lastIndex into column focusIndex and slides the frame
	 * sideways by one itemWidth.
	 */
	private void setTagListFocusMove(boolean isRightMove) {

		int lastFocusIndex = ((TagColumnView) items.get(lastIndex)).getView()
				.getFocusIndex();
		int lastFocusNum = ((TagColumnView) items.get(lastIndex)).getView().getRowPosition(
				lastFocusIndex);
		int nowFocusIndex = ((TagColumnView) items.get(focusIndex)).getView()
				.getFocusIndex();
		int nowFocusNum = ((TagColumnView) items.get(focusIndex)).getView().getRowPosition(
				nowFocusIndex);

		int nowCount = ((TagColumnView) items.get(focusIndex)).getAdapterCount();
		// Row distance between the two columns' focus rows; adding it to the new column's focus
		// index keeps focus on the same screen row, clamped to the column's last item.
		int testNum = lastFocusNum - nowFocusNum;

		int fromY = lastFocusNum * rowHeight;
		int toY = fromY;
		// A row past the new column's items pulls the frame up to its last row: leaving row 5 for
		// a 3-item column gives toY = 2*rowHeight.
		if (lastFocusNum >= nowCount) {
			toY = (nowCount - 1) * rowHeight;
		}
		int testIndex = nowFocusIndex + testNum;
		if (testIndex >= nowCount) {
			testIndex = nowCount - 1;
		}
		((TagColumnView) items.get(focusIndex)).getView().setFocusIndex(testIndex);
		// Right moves start one column to the left of the new spot and slide right; left moves do
		// the reverse.
		if (isRightMove) {
			startFocusAnimation(-itemWidth, fromY, 0, toY);
		} else {
			startFocusAnimation(itemWidth, fromY, 0, toY);
		}
	}

	/**
	 * Places the frame over column focusIndex. With defaultPos it sits at topMargin; otherwise it
	 * uses the focused item's y minus the column's offset, so scrolled columns still line up.
	 */
	final void setTagListFocusPos(boolean defaultPos) {
		RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) focusImage
				.getLayoutParams();
		AbsoluteLayout.LayoutParams itemParams = new AbsoluteLayout.LayoutParams(
				0, 0, 0, 0);// 单个TAG在屏幕位置
		((TagColumnView) items.get(focusIndex)).getView().getScreenParams(itemParams);

		frameParams.leftMargin = focusIndex * itemWidth;
		if (defaultPos) {
			frameParams.topMargin = topMargin;
		} else {
			AbsoluteLayout.LayoutParams tagParams = new AbsoluteLayout.LayoutParams(
					0, 0, 0, 0);// 当前TAG绝对偏移坐标（按滑动条透明部分计算）
			((TagColumnView) items.get(focusIndex)).getView().getOffsetParams(tagParams);
			((TagColumnView) items.get(focusIndex)).getView().getFocusParams(itemParams);
			frameParams.topMargin = itemParams.y - tagParams.y + topMargin;
		}
		focusImage.setLayoutParams(frameParams);
	}

	public int getSelectIndex(int index) {
		int res;
		res = ((TagColumnView) items.get(index)).getView().getSelectIndex();
		return res;
	}

	/**
	 * Only key-down events are handled here; key-ups and other keys fall through to the default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		if (ev.getAction() == KeyEvent.ACTION_DOWN) {

			switch (ev.getKeyCode()) {
			// Vertical movement and selection belong to the focused column.
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return ((TagColumnView) items.get(focusIndex)).dispatchKeyEvent(ev);

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return ((TagColumnView) items.get(focusIndex)).dispatchKeyEvent(ev);

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// A move is consumed but ignored while the column is scrolling or a frame
				// animation is still counted.
				if (((TagColumnView) items.get(focusIndex)).getView()
						.getAnimationRunning() || animationCount != 0)
					return true;
				// Moving right from the last column goes to the callback with code 2 instead of
				// moving, so setKeyEventCB must have been called first.
				if (focusIndex + 1 >= listCount) {
					keyEventCallback.keyEventDo(2, null);
					return true;
				}
				lastIndex = focusIndex;
				focusIndex++;
				setTagListFocusMove(true);
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (((TagColumnView) items.get(focusIndex)).getView()
						.getAnimationRunning() || animationCount != 0)
					return true;
				// Moving left from the first column is consumed, with no callback.
				if (focusIndex == 0) {
					return true;
				}
				lastIndex = focusIndex;
				focusIndex--;
				setTagListFocusMove(false);
				break;
			}
		}
		return super.dispatchKeyEvent(ev);
	}

	public int getListCount() {
		return listCount;
	}

	/**
	 * Each element of datas is one column's list, wrapped in a TagListAdapter. An empty list
	 * returns at once and keeps the current columns. Columns are only ever added, so a shorter
	 * list leaves the extra columns and their content in place while listCount shrinks.
	 */
	public void setDatas(ArrayList datas) {
		if (datas.size() == 0)
			return;
		listCount = datas.size();

		TagListParams params = new TagListParams();
		params.scrollDuration = 100;
		ScreenAdapter.init(getContext());
		params.itemSpace = ScreenAdapter.scale(4);
		params.focusDuration = 200;

		// Creates only the missing columns: column i sits at x = i*itemWidth, and its marker view,
		// marker params and tag params are appended at the same index.
		if (items.size() < listCount) {
			for (int i = items.size(); i < listCount; i++) {
				AbsoluteLayout.LayoutParams itemParams = new AbsoluteLayout.LayoutParams(
						itemWidth, itemHeight, itemWidth * i, 0);

				TagColumnView tagView = new TagColumnView(
						context);
				tagView.setLayoutParams(itemParams);
				tagView.getView().setParams(
						params);

				tagView.setVisibility(View.VISIBLE);

				ImageView selectView;
				selectView = new ImageView(context);
				AbsoluteLayout.LayoutParams selectViewParams = new AbsoluteLayout.LayoutParams(
						selectWidth, selectHeight, itemWidth * i, 0);
				selectView.setLayoutParams(selectViewParams);
				selectView.setScaleType(ImageView.ScaleType.FIT_XY);
				selectView
						.setBackgroundResource(R.drawable.retrieval_tag_select);

				items.add(tagView);
				selectViews.add(selectView);
				selectLayout.addView(selectView);
				listLayout.addView(tagView);

				AbsoluteLayout.LayoutParams selectParam = new AbsoluteLayout.LayoutParams(
						selectWidth, selectHeight, 0, 0);
				selectParams.add(selectParam);

				AbsoluteLayout.LayoutParams tagParam = new AbsoluteLayout.LayoutParams(
						0, 0, 0, 0);
				tagParams.add(tagParam);
			}
		}

		int index = 0;
		// Every filled column is reset to select index 0, and its marker goes to the default row.
		for (Iterator it = datas.iterator(); it.hasNext();) {
			com.quadarix.adapter.TagListAdapter adapter = new com.quadarix.adapter.TagListAdapter(
					context, (ArrayList) it.next());

			((TagColumnView) items.get(index)).setTagAdapter(adapter, 8);
			((TagColumnView) items.get(index)).getView().setSelectIndex(0);
			((TagColumnView) items.get(index)).setTagListener(index, controller);
			updateSelectView(index, true);
			index++;
		}
	}

	/**
	 * Showing recomputes the frame from the column's current focus; hiding also clears any
	 * translation that fillAfter kept from the last animation.
	 */
	public void setFocus(boolean isFocus) {
		if (isFocus) {
			setTagListFocusPos(false);
			focusImage.setVisibility(VISIBLE);
			((TagColumnView) items.get(focusIndex)).setFocus(true);
		} else {
			focusImage.clearAnimation();
			focusImage.setVisibility(INVISIBLE);
			((TagColumnView) items.get(focusIndex)).setFocus(false);
		}
	}

	public void setFocusIndex(int index) {
		// Out-of-range indexes are ignored: with listCount 4, index 4 fails because 5 > 4. The
		// frame stays where it is until setFocus(true).
		if (index + 1 > listCount || index < 0)
			return;
		focusIndex = index;
	}

	public void setKeyEventCB(KeyCallBack cb) {
		keyEventCallback = cb;
	}
}
