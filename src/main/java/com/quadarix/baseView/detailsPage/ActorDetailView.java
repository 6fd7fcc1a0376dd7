/*
 * Builds a vertical column of text rows for a details page: either a single header row labelled
 * with the actor or compere string, or one row per item. Each row is a RelativeLayout holding a
 * TextView and a hidden right arrow. The built flag makes buildHeader and setItems alternate:
 * buildHeader runs only when built is true and clears it, setItems runs only when it is false and
 * sets it, and each removes all children first. focusItem and unfocusItem find rows by the ids
 * setItems assigned and switch text size, colour, arrow and focus.
 */
package com.quadarix.baseView.detailsPage;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.List;

public class ActorDetailView extends RelativeLayout {
	

	private List items;
	public int focusIndex;
	public int remainingCount;
	/**
	 * Starts true so the constructors' buildHeader call runs; buildHeader and setItems then toggle
	 * it.
	 */
	public boolean built = true;
	/**
	 * Chooses the header label: the actor string when true, the compere string when false; read
	 * only by buildHeader.
	 */
	public boolean isActorMode = true;

	/**
	 * False while a constructor runs buildHeader, so that first header uses raw pixel sizes; later
	 * calls pass the same sizes through ScreenAdapter.scale.
	 */
	private boolean constructed = false;

	public ActorDetailView(Context context) {
		super(context);
		buildHeader();
		constructed = true;
	}

	public ActorDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildHeader();
		constructed = true;
	}

	public ActorDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildHeader();
		constructed = true;
	}

	/**
	 * Row ids from setItems, i + 256 for row i, indexed by row position.
	 */
	private int[] itemIds;

	public void buildHeader() {
		// remainingCount is reset even when built is false and nothing else happens.
		remainingCount = 0;
		if (built) {
			built = false;
			this.removeAllViews();
			// Header width is 120 + 55 + 55 = 230 before scaling, the same width setItems gives
			// each row.
			LayoutParams layoutParams = new LayoutParams(
					constructed ? ScreenAdapter.scale(120 + 55 + 55) : (120 + 55 + 55),
					constructed ? ScreenAdapter.scale(72) : 72);

			RelativeLayout container = new RelativeLayout(getContext());
			container.setPadding(constructed ? ScreenAdapter.scale(30) : 30, 0, 0, 0);
			TextView textView = new TextView(getContext());
			if (isActorMode)
				textView.setText(getResources().getString(
						R.string.detail_director_actor));
			else
				textView.setText(getResources().getString(
						R.string.detail_director_compere));
			textView.setTextSize(0, constructed ? ScreenAdapter.scale(28) : 28);
			textView.setTextColor(getResources().getColor(
					R.color.detail_button_normal));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams textViewsParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					constructed ? ScreenAdapter.scale(72) : 72);
			textViewsParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView right_more = new ImageView(getContext());
			LayoutParams more_p = new LayoutParams(
					constructed ? ScreenAdapter.scale(16) : 16,
					constructed ? ScreenAdapter.scale(24) : 24);
			right_more.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_right_more));
			more_p.addRule(RelativeLayout.CENTER_VERTICAL);
			more_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			more_p.setMargins(0, 0,
					constructed ? ScreenAdapter.scale(10) : 10, 0);
			right_more.setLayoutParams(more_p);
			
			container.addView(textView, textViewsParams);
			container.addView(right_more, more_p);
			right_more.setVisibility(INVISIBLE);
			addView(container, layoutParams);
		}

	}

	/**
	 * Requires setItems to have run, since itemIds is read directly. An index past the end is
	 * clamped to the last row, e.g. 9 with 4 rows becomes 3, and that clamped value is stored in
	 * focusIndex.
	 */
	public void focusItem(int index) {
		Logger.d("ActorDetailView", "changeToFocus:" + index);
		if (index >= itemIds.length) {
			index = itemIds.length - 1;
		}
		focusIndex = index;
		RelativeLayout rlItem = (RelativeLayout) findViewById(itemIds[index]);
		if (rlItem != null) {
			// Relies on the order setItems adds children in: child 0 is the TextView, child 1 the
			// arrow.
			TextView textView = (TextView) rlItem.getChildAt(0);
			if (textView != null) {
				((TextView) rlItem.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(32));
				((TextView) rlItem.getChildAt(0))
						.setTextColor(getResources().getColor(R.color.detail_button_focus));
				rlItem.getChildAt(1).setVisibility(VISIBLE);
				
				((TextView) rlItem.getChildAt(0)).setFocusable(true);
				((TextView) rlItem.getChildAt(0)).requestFocus();
			}
		}

	}

	/**
	 * Only runs right after buildHeader has cleared built; a second call without buildHeader in
	 * between returns at once.
	 */
	public void setItems(List items, int width) {
		if (!built) {
			built = true;
		} else {
			return;
		}
		this.removeAllViews();
		this.items = items;
		// How many items exceed the given width, e.g. 7 items and width 4 give 3; fewer items than
		// width makes it negative.
		remainingCount = items.size() - width;
		itemIds = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {

			LayoutParams rlParams = new LayoutParams(
					ScreenAdapter.scale(120 + 55 + 55),
					ScreenAdapter.scale(72));

			RelativeLayout container = new RelativeLayout(getContext());
			container.setPadding(ScreenAdapter.scale(30), 0, 0, 0);
			// Each row after the first is placed below the previous row's id, stacking them top to
			// bottom.
			if (i != 0) {
				rlParams.addRule(RelativeLayout.BELOW, itemIds[i - 1]);
			}
			// Ids start at 256, so row i has id i + 256; focusItem and unfocusItem look rows up by
			// these.
			container.setId(i + 256);
			itemIds[i] = i + 256;
			TextView textView = new TextView(getContext());
			textView.setText((String) items.get(i));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenAdapter.scale(30));
			textView.setTextColor(getResources().getColor(
					R.color.detail_button_normal));
			textView.setSingleLine();
			textView.setEllipsize(TruncateAt.MARQUEE);// 设置跑马灯效果
			textView.setMarqueeRepeatLimit(-1);// 无限重复
			textView.setFocusable(true);
			LayoutParams textViewsParams = new LayoutParams(
					ScreenAdapter.scale(120 + 30),
					ScreenAdapter.scale(72));
			textView.setLayoutParams(textViewsParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			ImageView right_more = new ImageView(getContext());
			LayoutParams more_p = new LayoutParams(
					ScreenAdapter.scale(16),
					ScreenAdapter.scale(24));
			right_more.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_right_more));
			more_p.addRule(RelativeLayout.CENTER_VERTICAL);
			more_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			more_p.setMargins(0, 0,
					ScreenAdapter.scale(10), 0);
			right_more.setLayoutParams(more_p);
			container.addView(textView);
			container.addView(right_more, more_p);
			addView(container, rlParams);
			right_more.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Does nothing before setItems; clamps a too-large index like focusItem, then sets the text to
	 * 28 scaled pixels in the normal colour, hides the arrow and clears focus.
	 */
	public void unfocusItem(int index){
		
		if(itemIds!=null){
			Logger.d("ActorDetailView", "changeFromFocus:" + index);
			if(index>=itemIds.length){
				index = itemIds.length-1;
			}
			RelativeLayout rlItem = (RelativeLayout) findViewById(itemIds[index]);
			if (rlItem != null) {
				((TextView) rlItem.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(28));
				((TextView) rlItem.getChildAt(0))
						.setTextColor(getResources().getColor(R.color.detail_button_normal));
				rlItem.getChildAt(1).setVisibility(INVISIBLE);
				((TextView) rlItem.getChildAt(0)).clearFocus();
			}
		}
	}
	
	/**
	 * Returns null for a position at or past the end of the list.
	 */
	public String getItem(int position) {
		if (position >= items.size())
			return null;
		return (String) items.get(position);
	}
}
