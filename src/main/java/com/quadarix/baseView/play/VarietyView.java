/*
 * Hosts a single ExhibitionView in its top-left corner over a fixed background, sized from static
 * dimensions read from WallKeyCallback and ActorKeyCallback when the view is built. play() must
 * run before anything reaches the exhibition: it builds an EditClickListener from the two
 * DetailData items and the ClearClickListener, sets it as the exhibition listener, activates the
 * exhibition and refreshes it. After that, making this view visible again re-activates and
 * refreshes the same presenter, and every key event goes straight to the exhibition view.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.data.DetailData;
import com.quadarix.kids.R;
import com.quadarix.live.support.ExhibitionView;

public class VarietyView extends AbsoluteLayout {

	private ExhibitionView exhibitionView;
	private EditClickListener presenter;

	private int width;
	private int height;
	private int exhibitionWidth;
	private int exhibitionHeight;

	public VarietyView(Context context) {
		super(context);
		initView();
	}

	public VarietyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VarietyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		// Dimensions must be loaded first, because the layout params built below use
		// exhibitionWidth and exhibitionHeight.
		loadDimensions();
		Context context = getContext();

		setBackgroundResource(R.drawable.bg_change_variety);

		exhibitionView = new ExhibitionView(context);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				exhibitionWidth,
				exhibitionHeight,
				0, 0);
		addView(exhibitionView, layoutParams);
	}

	private void loadDimensions() {
		width = WallKeyCallback.viewWidth;
		height = WallKeyCallback.viewHeight;
		exhibitionWidth = WallKeyCallback.exhibitionWidth;
		// Unlike the other three values, the exhibition height is read from ActorKeyCallback.
		exhibitionHeight = ActorKeyCallback.exhibitionHeight;
	}

	public void play(DetailData data, DetailData childData,
			ClearClickListener clearClickListener) {
		presenter = new EditClickListener(getContext(), data, childData, clearClickListener);
		exhibitionView.setExhibitionListener(presenter);
		exhibitionView.setState(true);
		presenter.refresh();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The exhibition view's result is returned directly and super is never called, so this
		// layout's own key and focus handling is bypassed.
		return exhibitionView.dispatchKeyEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are still measured by super, but the reported size is always the width and
		// height loaded at construction, whatever the parent's specs allow.
		setMeasuredDimension(width, height);
	}

	public void setState(boolean state) {
		exhibitionView.setState(state);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// presenter stays null until play() has run, so showing the view before then does not
		// activate or refresh anything.
		if (visibility == View.VISIBLE && presenter != null) {
			exhibitionView.setState(true);
			presenter.refresh();
		}
	}
}
