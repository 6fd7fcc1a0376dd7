/*
 * Shows a message that a search found nothing, above a horizontal row of poster views from the
 * layout, with a focus frame and a selection highlight that follow D-pad left and right. The
 * poster views are collected once at construction, then a poster list is requested from
 * ContentManager through a PosterBatchLoader. results and itemCount are package-visible and are
 * never assigned in this class, but focus movement is bounded by itemCount and Enter reads results
 * at focusIndex. Enter wraps the focused item's type and sid in PlayParams and sends message 4 to
 * the SearchPageActivity handler, so setActivityContext must be called first.
 */
package com.quadarix.baseView.searchPage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.data.PlayParams;
import com.quadarix.data.SearchResultItem;
import com.quadarix.baseCtrl.UniversalWallPosterView;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.quadarix.kids.SearchPageActivity;

import java.util.ArrayList;

public class SearchEmptyPage extends RelativeLayout {

	private TextView keywordText;
	private ImageView selectImage;
	private ImageView focusImage;
	private Activity activity;
	ArrayList results;
	/**
	 * Holds the row's poster views in layout order, so focusIndex indexes this list and results
	 * alike.
	 */
	ArrayList posterViews = new ArrayList();
	private int focusIndex = 0;
	int itemCount = 0;
	private int itemWidth = ScreenAdapter.scale(170);

	public SearchEmptyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * offset is the slot distance back to the old position: moving right passes -1, so the frame,
	 * already at its new margin, starts one itemWidth to the left and slides to 0.
	 */
	private void moveFocus(int offset) {
		((UniversalWallPosterView) posterViews.get(focusIndex)).setFocus(true);

		moveFocusImage();

		selectImage.clearAnimation();
		// The selection highlight is hidden for the move; the animation gets a
		// PosterLoadErrorListener.
		selectImage.setVisibility(View.INVISIBLE);

		TranslateAnimation animationFocus = new TranslateAnimation(
				offset * itemWidth, 0, 0, 0);

		animationFocus.setDuration(100);
		animationFocus.setInterpolator(new AccelerateInterpolator());
		// fillAfter keeps the animated position, so both move methods clear the animation before
		// changing margins.
		animationFocus.setFillAfter(true);
		animationFocus.setAnimationListener(new PosterLoadErrorListener(this));
		focusImage.startAnimation(animationFocus);
	}

	private void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View emptyPageView = layoutInflater.inflate(R.layout.search_empty_page,
				this, true);

		keywordText = (TextView) emptyPageView
				.findViewById(R.id.search_empty_keyword);
		focusImage = (ImageView) emptyPageView
				.findViewById(R.id.search_empty_list_focusImage);
		selectImage = (ImageView) emptyPageView
				.findViewById(R.id.search_empty_list_selectImage);
		RelativeLayout posterContainer = (RelativeLayout) emptyPageView
				.findViewById(R.id.search_empty_poster_list_group);
		for (int i = 0; i < posterContainer.getChildCount(); i++) {
			View child = posterContainer.getChildAt(i);
			// Only direct children of the poster container that are UniversalWallPosterView are
			// kept, in child order.
			if ((child instanceof UniversalWallPosterView)) {
				posterViews.add((UniversalWallPosterView) child);
			}
		}
		loadPosters();
	}

	private void loadPosters() {
		ContentManager.getInstance(getContext()).requestPosterList(
				new PosterBatchLoader(this));
	}

	private void moveFocusImage() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage
				.getLayoutParams();
		// Example: focusIndex 2 gives a frame margin of 2 × itemWidth + scale(52), while the
		// selection image below uses scale(25) as its offset instead.
		params.leftMargin = (focusIndex * itemWidth + ScreenAdapter.scale(52));

		focusImage.clearAnimation();
		focusImage.setLayoutParams(params);
	}

	final void moveSelectImage() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectImage
				.getLayoutParams();
		params.leftMargin = (focusIndex * itemWidth + ScreenAdapter.scale(25));

		selectImage.clearAnimation();
		selectImage.setLayoutParams(params);
	}

	final void showSelectImage() {
		// Fades the selection in over 100 ms; fillAfter keeps it opaque afterwards.
		AlphaAnimation animationAlpha = new AlphaAnimation(0.0F, 1.0F);
		animationAlpha.setDuration(100);
		animationAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
		animationAlpha.setFillAfter(true);
		selectImage.startAnimation(animationAlpha);
		selectImage.setVisibility(View.VISIBLE);
	}

	public boolean hasResults() {
		return (results != null) && (!results.isEmpty());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean flag = false;
		// Every ACTION_UP is reported as handled, whatever the key.
		if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			flag = true;
		} else {

			// 向右可浏览的条目数，决定方向键右键效果
			if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
					&& (focusIndex + 1 < itemCount)) {
				((UniversalWallPosterView) posterViews.get(focusIndex))
						.setFocus(false);
				focusIndex += 1;
				moveFocus(-1);
				flag = true;
			}
			// 对应方向键左键效果
			else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
					&& (focusIndex - 1 >= 0)) {// 若还可以往左浏览可获焦
				((UniversalWallPosterView) posterViews.get(focusIndex))
						.setFocus(false);
				focusIndex -= 1;
				moveFocus(1);
				flag = true;
			}
			// 对应enter键效果
			else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
					|| (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// flag stays false on this path, so Enter is sent to the activity but still
				// reported as not handled.
				PlayParams playParams = new PlayParams();
				playParams.contentType = ((SearchResultItem) results.get(focusIndex)).contentType;
				// The activity given to setActivityContext must be a SearchPageActivity.
				Handler handler = ((SearchPageActivity) activity).handler;
				playParams.sid = ((SearchResultItem) results.get(focusIndex)).sid;
				playParams.source = "similar";
				handler.sendMessage(handler.obtainMessage(4, playParams));
			} else {
				flag = false;
			}
		}
		return flag;
	}

	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置搜索空白页当前的焦点状态
	 * 
	 * @param isFocus  true-有焦点；false-无焦点
	 */
	public void setFocus(boolean isFocus) {
		((UniversalWallPosterView) posterViews.get(focusIndex))
				.setFocus(isFocus);

		// Gaining focus shows the frame at once and fades in the selection; losing focus clears
		// both animations so INVISIBLE is not overridden by fillAfter.
		if (isFocus) {
			focusImage.setVisibility(View.VISIBLE);
			showSelectImage();
		} else {
			focusImage.clearAnimation();
			selectImage.clearAnimation();

			focusImage.setVisibility(View.INVISIBLE);
			selectImage.setVisibility(View.INVISIBLE);
		}
	}

	public void setKeyWord(String keyWord) {
		if (TextUtils.isEmpty(keyWord)) {
			keywordText.setText("抱歉没有相关的视频内容");
		} else {
			// Long keywords are cut to their first 20 characters, so a 25-character keyword shows
			// only its first 20.
			String currKey = keyWord.length() > 20 ? keyWord.substring(0, 20)
					: keyWord;
			keywordText.setText("很遗憾，暂时没有与 \"" + currKey + "\" 相关的内容");
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Only delegates to the superclass; there is no extra handling on show or hide.
		super.setVisibility(visibility);
	}
}
