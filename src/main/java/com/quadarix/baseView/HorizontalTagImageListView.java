/*
 * Wraps a TagImageListView in a horizontal strip with prev and next arrows, a select icon that
 * marks the tag whose content is shown, and a focus icon that follows the cursor. Both icons sit
 * at a scaled left margin of index * 192 + 6. Key-down events are filtered first. LEFT and RIGHT
 * arm a 500 ms ChosenHolder timer that later fires chosenListener, DOWN cancels it, and RIGHT on
 * the last, already selected tag is consumed. All events then go to the tag list, and the arrows
 * are refreshed when it handles one. The awaitingFocus and skipAnimation flags carry state between
 * setFocus and setSelectIndex, which set them, and updateFocusMargin and animateFocusTo, which use
 * them.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.quadarix.common.ChosenHolder;
import com.quadarix.common.ChosenListener;
import com.quadarix.config.TagListParams;
import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

public class HorizontalTagImageListView extends LinearLayout {
	private View prevPageView;// 左箭头
	private View nextPageView;// 右箭头
	private ImageView selectIcon = null;// 选中的时候的icon
	private ImageView focusIcon = null;// 焦点的时候的icon
	TagImageListView tagList = null;
	/**
	 * Delays the chosen callback until horizontal keys pause for 500 ms; getKeyProtected reports
	 * whether one is waiting.
	 */
	private ChosenHolder keyRepeater;
	/**
	 * Set when focus arrives on a tag other than the first; the next animateFocusTo first puts the
	 * focus icon back at the start margin.
	 */
	private boolean awaitingFocus = false;
	/**
	 * Makes the next updateFocusMargin snap to the index-based slot instead of offsetting the
	 * filled location.
	 */
	private boolean skipAnimation = false;
	TagClickListener callback = null;

	private ChosenListener chosenListener = new TagScrollCallback(this);
	private TagClickListener tagCallback = new TagCallbackImpl(this);
	/**
	 * Index of the tag whose content is currently shown, recorded by setSelectIndex.
	 */
	private int contentIndex = 0;

	public HorizontalTagImageListView(Context context) {
		super(context);
		initViews();
	}

	public HorizontalTagImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * The 120 ms translation uses fillAfter, so the icon stays at its end point until
	 * setFocus(false) clears it.
	 */
	final void animateFocusTo(float fromXDelta, float fromYDelta, float toXDelta,
			float toYDelta) {
		if (awaitingFocus) {
			awaitingFocus = false;
			updateFocusMargin(true, true);
		}
		Animation anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		anim.setDuration(120);
		anim.setFillAfter(true);
		focusIcon.startAnimation(anim);
	}

	/**
	 * startFlag puts the icon at the first slot, a scaled 6. Otherwise the margin comes from
	 * tagList.fillLocation, either offset by the list's window X or recomputed from the focus
	 * index.
	 */
	private void updateFocusMargin(boolean focus, boolean startFlag) {
		ImageView img = selectIcon;
		if(focus) {
			img = focusIcon;
		}
		RelativeLayout.LayoutParams autoParam = (RelativeLayout.LayoutParams)img.getLayoutParams();
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		tagList.fillLocation(param);
		if(!startFlag) {
			int focusIndex = tagList.getFocusIndex();
			int[] arr = new int[2];
			tagList.getLocationInWindow(arr);
			if(focusIndex > 0 && param.x != ScreenAdapter.scale(64) || focusIndex >= 0 && param.x == ScreenAdapter.scale(64) && awaitingFocus) {
				if(skipAnimation) {
					// For focus index 2 the margin is scale(2 * 192 + 6), which is scale(390).
					param.x = ScreenAdapter.scale(focusIndex * 192 + 6);
					skipAnimation = false;
				} else {
					// Shifts the filled x by the list's window X, plus a scaled 6.
					param.x += -arr[0]+ScreenAdapter.scale(6);
				}
			} else {
				param.x = ScreenAdapter.scale(focusIndex * 192 + 6);
			}
		} else {
			param.x = ScreenAdapter.scale(6);
		}
		autoParam.leftMargin = param.x;
		img.setLayoutParams(autoParam);
	}
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_horizontal_tagimage_list, this);
		prevPageView = view
				.findViewById(R.id.view_horizontal_tagImage_prev_page);
		nextPageView = view
				.findViewById(R.id.view_horizontal_tagImage_next_page);
		selectIcon = (ImageView) view.findViewById(R.id.list_shortvideo_tag_select);
		focusIcon = (ImageView) view.findViewById(R.id.list_shortvideo_tag_focus);
		tagList = (TagImageListView) view.findViewById(R.id.view_horizontal_tagImageList);
		prevPageView.setVisibility(View.INVISIBLE);
		nextPageView.setVisibility(View.INVISIBLE);
		setTagFocusShow(false);
		keyRepeater = new ChosenHolder();
	}

	private void updateArrowVisibility() {
		if (tagList.isAtStart())
			prevPageView.setVisibility(View.INVISIBLE);
		else {
			prevPageView.setVisibility(View.VISIBLE);
		}
		if (tagList.isAtEnd())
			nextPageView.setVisibility(View.INVISIBLE);
		else
			nextPageView.setVisibility(View.VISIBLE);
	}

	/**
	 * A negative offset index leaves the select icon where it is.
	 */
	final void updateSelectIcon() {
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)selectIcon.getLayoutParams();
		int index = this.tagList.getSelectIndex();
		index = tagList.getOffsetIndex(index);
		if (index >= 0) {
			layout.leftMargin = ScreenAdapter.scale(index*192+6);
			selectIcon.setLayoutParams(layout);
		}
	}
	/**
	 * Key 0 is a left move and key 2 a right move, compared against contentIndex after the tag
	 * list has moved focus.
	 */
	final void setContentTagSelectStyle(int key) {
		int index = tagList.getFocusIndex();
		if(key == 0) {
			Logger.debug("tag","left index:" + index + " contentIndex:" + contentIndex);
			// Coming back onto the shown tag fires the chosen callback at once, without waiting
			// for the timer.
			if(index == contentIndex) {
				chosenListener.onChosen();
			} else if(index+1 == contentIndex) {
					selectIcon.setVisibility(View.VISIBLE);
					tagList.setFocusSelectFlag(true);
			}
		} else if(key == 2) {
			Logger.debug("tag","right index:" + index + " contentIndex:" + contentIndex);
			// On the shown tag, focus is reapplied to the list; past it, the select icon is
			// hidden.
			if(index == contentIndex) {
					tagList.setFocus(true);
				} else if(index > contentIndex) {
					tagList.setFocusSelectFlag(false);
					selectIcon.setVisibility(View.INVISIBLE);
				}	
		}
	}

	private void setTagFocusShow(boolean show) {
		if (show) {
			focusIcon.setVisibility(View.VISIBLE);
		} else {
			selectIcon.setVisibility(View.INVISIBLE);
			focusIcon.setVisibility(View.INVISIBLE);
		}
	}

	public void resetFocus() {
		tagList.setFocusSelectFlag(false);
		tagList.clearPendingFocus();
	}
	/**
	 * Only the focus-icon call depends on the adapter having items; the adapter is always set. The
	 * next arrow appears when the items exceed count.
	 */
	public void setTagAdapter(ListAdapter adapter, int count) {
		if(adapter.getCount() > 0)
			setTagFocusShow(true);
			tagList.setAdapter(adapter);
			if(adapter.getCount() > count) nextPageView.setVisibility(View.VISIBLE);		
		}
	public void setParams(TagListParams params, TagClickListener callback) {
		// The tag list always reports back through the internal callback; the caller's callback is
		// stored separately. Horizontal layout is forced before the params reach the tag list.
		tagList.setCallBack(tagCallback);
		params.horizontal = true;
		tagList.setParams(params);
		updateArrowVisibility();
		this.callback = callback;
	}

	/**
	 * Only when the selection equals the shown tag does focus move onto it and the select flag
	 * clear.
	 */
	public void syncFocusIndex() {
		int selectIndex = tagList.getSelectIndex();
		if (selectIndex == contentIndex) {
			tagList.setFocusIndex(selectIndex);
			tagList.setFocusSelectFlag(false);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDown = false;
		isDown = event.getAction() == KeyEvent.ACTION_DOWN;
		if (isDown) {
			switch (event.getKeyCode()) {
			// Codes 20, 21 and 22 are DPAD down, left and right.
			case 20:
				this.keyRepeater.cancel();
				break;
			case 21:
				this.keyRepeater.schedule(500, this.chosenListener);
				break;
			case 22:
				int focusIndex = tagList.getFocusIndex();
				int selectIndex = tagList.getSelectIndex();
				// RIGHT on the last tag while it is also selected is consumed here and never
				// reaches the tag list.
				if (focusIndex + 1 == tagList.getCount()&& focusIndex == selectIndex) {
					return true;
				} else {
					this.keyRepeater.schedule(500, this.chosenListener);
				}
				break;
			}

		}
		// Arrows change only when the tag list handled the key.
		boolean key = tagList.dispatchKeyEvent(event);
		if (key)
			updateArrowVisibility();
		return key;
	}

	public boolean getKeyProtected() {
		return this.keyRepeater.isPending();
	}

	public TagImageListView getView() {
		return this.tagList;
	}

	public void setFocus(boolean hasFocus) {
		tagList.setFocus(hasFocus);
		// With selection at 0 the focus icon starts at the first slot; otherwise awaitingFocus
		// makes the next animation start from there.
		if (hasFocus) {
			if (tagList.getSelectIndex() == 0)
				updateFocusMargin(true, true);// 左边的那个标签加选中
			else {
				awaitingFocus = true;
				updateFocusMargin(true, false);
			}
        focusIcon.setVisibility(0);
        selectIcon.setVisibility(View.INVISIBLE);
              } else {
        // Clearing the animation drops the fillAfter translation before the icon is hidden.
        focusIcon.clearAnimation();
        focusIcon.setVisibility(View.INVISIBLE);
        selectIcon.setVisibility(View.VISIBLE);
              }
  }  
	/**
	 * Moves the select icon straight to its slot, since skipAnimation is set before
	 * updateFocusMargin. The flag is set again afterwards because that call may clear it.
	 */
	public void setSelectIndex(int index) {
            tagList.setFocusIndex(index);
            skipAnimation = true;
            updateFocusMargin(false, false);
            skipAnimation = true;
            contentIndex = index;
	}

	/**
	 * False hides both arrows whatever the list position is.
	 */
	public void setShowArrow(boolean flag) {
            if (flag)
              updateArrowVisibility();
            else {
            prevPageView.setVisibility(View.INVISIBLE);
            nextPageView.setVisibility(View.INVISIBLE);
              }
	}
}
