/*
 * Shows a vertical list of rows built by a BaseAdapter inside an inner absolute container, with a
 * highlight image that slides to the selected row. setAdapter clears the old rows and calls
 * layoutItems, which creates the container and highlight, stacks each row and reports row 0 as
 * focused. selectNext and selectPrevious move the selection one row at a time, tell the
 * FocusListener which row lost focus, animate the highlight and translate the container to scroll
 * in steps of up to 8 rows. The locked, blocked and animating flags are package-visible state, and
 * the animator listeners are handed this view.
 */
package com.quadarix.baseView.variety;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class SectionListView extends AbsoluteLayout {

	private int topMargin = 23;
	private int leftMargin = 15;
	private int gap = 1;
	@SuppressWarnings("unused")
	private float scale = 1.0f;
	AbsoluteLayout container;
	BaseAdapter adapter;
	List items = new ArrayList();
	int itemHeight = 62;
	boolean animating = false;
	ImageView highlight;
	int position = 0;
	int selection = 0;
	FocusListener selectionListener;
	ArrowListener arrowListener;
	boolean locked;
	boolean blocked;
	
	Animator.AnimatorListener moveListener = new MoveEndListener(this);
	
	public View getItemView(int position) {
		return (View) items.get(position);
	}

	public SectionListView(Context context) {
		super(context);
		initSizes();
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}
	
	void initSizes() {
		// Design sizes are scaled by the screen ratio and truncated. With a ratio of 1.5,
		// itemHeight becomes 93, topMargin 34 (from 34.5), leftMargin 22 and gap 1.
		itemHeight = (int) (62f * ScreenAdapter.ratio);
		topMargin = (int) (23f * ScreenAdapter.ratio);
		leftMargin = (int) (15f * ScreenAdapter.ratio);
		gap = (int) (1f * ScreenAdapter.ratio);
	}
	
	void layoutItems(int xOffset, int yOffset) {

		int count = adapter.getCount();
		// With no rows nothing is built and notifySelected is not reached, because getItemView(0)
		// would fail on the empty items list.
		if(count==0) return;
		
		container = new AbsoluteLayout(getContext());
		highlight = new ImageView(getContext());
		// Negative margins place the highlight up and to the left of row 0, so the larger image
		// overhangs the row.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int)(212f * ScreenAdapter.ratio), (int)(108f * ScreenAdapter.ratio), -leftMargin, -topMargin);
		highlight.setLayoutParams(params);
		highlight.setImageDrawable(getResources().getDrawable(R.drawable.bg_episode_right));
		highlight.setVisibility(INVISIBLE);
		
		addView(container, xOffset, 2000000);
		container.addView(highlight);
		
		for (int n = 0; n < adapter.getCount(); n++) {
			View view = adapter.getView(n, null, this);
			view.setBackgroundResource(R.drawable.bg_section_normal2);
			ScreenAdapter.getInstance(getContext()).adapt(view);
			
			container.addView(view, xOffset, yOffset);
			items.add(view);
			// setItemY replaces the y given to addView. Rows after the first are pulled up one
			// pixel so neighbouring borders overlap: with itemHeight 62, rows sit at 0, 61 and
			// 123.
			setItemY(view, itemHeight * n - (n == 0 ? 0 : 1));
		}
		
		// selection was reset to 0 by setAdapter, so the first row is reported as focused.
		notifySelected();
	}

	void setItemY(View view, int y) {
		AbsoluteLayout.LayoutParams l = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		l.y = y;
		view.setLayoutParams(l);
	}

	public void setAdapter(BaseAdapter a, int xOffset, int yOffset) {
		adapter = a;
		removeAllViews();
		items.clear();
		
		this.position = 0;
		this.selection = 0;
		
		// Callers pass design offsets, and they are scaled here the same way as the sizes in
		// initSizes.
		layoutItems((int) (xOffset * ScreenAdapter.ratio), (int) (yOffset * ScreenAdapter.ratio));
	}

	public void selectNext() {
		// locked is set even when the move is refused below.
		locked = true;
		
		if ((selection + 1) == adapter.getCount() || blocked)
			return;

		animating = true;
		
		View item = getItemView(selection);
		
		if (selectionListener != null)
			selectionListener.onItemUnfocused(item);
		
		selection++;
		
		if (selectionListener != null) {
			// With itemHeight 62 and gap 1, moving to row 3 slides the highlight to 3 * 62 - 1 =
			// 185. The highlight only moves when a FocusListener is set.
			ViewPropertyAnimator.animate(highlight).translationY(selection * itemHeight - gap).setListener(moveListener);
		}
		
		// every 8 items the list scrolls by up to 8 rows
		if (selection % 8 == 0) {
			// With 20 rows, reaching row 8 leaves 12 rows, so move stays 8 and the container
			// shifts by -(8 - 8 + 8) * 62 = -496. Reaching row 16 leaves 4, so move is 4 and the
			// shift is -(16 - 8 + 4) * 62 = -744, which leaves rows 12 to 19 in view.
			int move = 8;
			if (adapter.getCount() - selection <= 8)
				move = adapter.getCount() - selection;
			ViewPropertyAnimator.animate(container).translationY(-(selection - 8 + move) * itemHeight).setListener(new ScrollDownListener(this));
		}
	}

	public void notifySelected() {
		View next = getItemView(selection);
		if (selectionListener != null)
			selectionListener.onItemFocused(next);
	}

	public void selectPrevious() {
		locked = true;
		
		if (selection == 0 || blocked)
			return;

		animating = true;
		View item = getItemView(selection);
		if (selectionListener != null)
			selectionListener.onItemUnfocused(item);
		
		selection--;
		
		if (selectionListener != null) {
			ViewPropertyAnimator.animate(highlight).translationY(selection * itemHeight - gap).setListener(moveListener);
		}
		
		// The container scrolls back to the top only when the selection lands on count - 8. With
		// 20 rows, that happens on the step from row 13 to row 12.
		if (adapter.getCount() - 8 == selection) {
			ViewPropertyAnimator.animate(container).translationY(0).setListener(new ScrollUpListener(this));
		}
	}

	public boolean getLock() {
		return locked;
	}
	
	public int getSelection() {
		return selection;
	}
	
	public View getSelectionView() {
		View v = getItemView(selection);
		return v;
	}
	
	public void setArrowChange( ArrowListener arrowListener) {
		this.arrowListener = arrowListener;	
	}
	
	public void setIsAnimationing(boolean isAnimationing) { 
		this.animating = isAnimationing;
	}
	
	/**
	 * Each call moves at most one row toward p, so a distant target needs repeated calls.
	 */
	public void setSelection(int p) {
		if (p < selection)
			selectPrevious();

		if (p > selection)
			selectNext();
	}

	public void setSelectionChange(FocusListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * The flag only switches the highlight between visible and invisible.
	 */
	public void setVisible(boolean isHistory) {
		if(isHistory){
			highlight.setVisibility(VISIBLE);
		}else{
			highlight.setVisibility(INVISIBLE);
		}
	}
}
