/*
 * Shows a version title and update notes split into pages, with an update button whose visibility
 * follows the isNew flag. setData cuts the notes into pages of six lines and shows page 0. It
 * shows both arrows only when there are two or more pages. Two text views take turns: each page
 * turn hides the visible one and shows the other with the new page's text, each with a 500 ms
 * slide. currentPage and isFirstPageShown track which page and which view are current. Key events
 * are handled here without calling the superclass, so children get none through this path.
 */
package com.app.ucenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.view.widget.dialog.view.ShadowTextView;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class UserCenterSettingUpdateView extends FocusRelativeLayout {

	// 正文
	private FocusTextView firstPageText;
	private FocusTextView secondPageText;
	// 标题
	private FocusTextView versionText;
	// "升级"按钮
	private ShadowTextView updateButton;
	private FocusImageView leftArrow, rightArrow;

	// 当前页码
	private int currentPage = 0;
	// 正文页面标识
	private boolean isFirstPageShown;
	// 是否显示箭头标识
	private boolean showArrows;

	/**
	 * Copy of pages.size(), taken when the pages are rebuilt; handleKeyCode and updateArrowState
	 * read it.
	 */
	private int pageCount;

	/**
	 * Each entry holds up to six lines of the notes, each line ending with "\r\n".
	 */
	private ArrayList<String> pages = new ArrayList<String>();

	public UserCenterSettingUpdateView(Context context) {
		super(context);
		initViews();
	}

	public UserCenterSettingUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public UserCenterSettingUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Starts with the first text view showing and the second GONE. Arrows only become visible
	 * through setData when there are at least two pages.
	 */
	private void initViews() {
		View root = ResManager.getInstance().inflate(R.layout.view_setting_system_update_layout, this, true);
		firstPageText = (FocusTextView) root.findViewById(R.id.first_tv);
		secondPageText = (FocusTextView) root.findViewById(R.id.second_tv);
		versionText = (FocusTextView) root.findViewById(R.id.updateVersion);
		leftArrow = (FocusImageView) root.findViewById(R.id.update_pageleft_arrow);
		rightArrow = (FocusImageView) root.findViewById(R.id.update_pageright_arrow);
		updateButton = (ShadowTextView) root.findViewById(R.id.updateBtn);
		updateButton.setText(ResManager.getInstance().getString(R.string.setting_system_update_button));
		firstPageText.setVisibility(View.VISIBLE);
		secondPageText.setVisibility(View.GONE);
		rightArrow.setVisibility(View.INVISIBLE);
		isFirstPageShown = true;
		showArrows = false;
		initAnimations();
	}

	private Animation slideOutLeft, slideInFromRight, slideInFromLeft, slideOutRight;

	private AnimationSet slideOutLeftSet, slideOutRightSet;

	private void initAnimations() {
		// 普通
		Animation standard = new AlphaAnimation(1, 1);
		standard.setDuration(500);
		standard.setFillAfter(false);
		standard.setDuration(500);
		// Every slide travels the same scaled width, in whichever direction the page turn goes.
		int width = ScaleUtil.scale(652);
		// 向左移出界面
		slideOutLeft = new TranslateAnimation(0, -width, 0, 0);
		slideOutLeft.setDuration(500);
		slideOutLeft.setFillAfter(false);
		slideOutLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 向左从界面外移入界面
		slideInFromRight = new TranslateAnimation(width, 0, 0, 0);
		slideInFromRight.setDuration(500);
		slideInFromRight.setFillAfter(false);
		slideInFromRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 从左边移入自身界面
		slideInFromLeft = new TranslateAnimation(-width, 0, 0, 0);
		slideInFromLeft.setDuration(500);
		slideInFromLeft.setFillAfter(false);
		slideInFromLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 向右移出界面
		slideOutRight = new TranslateAnimation(0, width, 0, 0);
		slideOutRight.setDuration(500);
		slideOutRight.setFillAfter(false);
		slideOutRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// The outgoing sets pair a slide with an alpha animation that stays at 1, both lasting 500
		// ms, so the page keeps its opacity while sliding out. Incoming views use the bare slides.
		slideOutLeftSet = new AnimationSet(true);
		// 向左移出界面
		slideOutLeftSet.addAnimation(slideOutLeft);
		// 普通
		slideOutLeftSet.addAnimation(standard);

		slideOutRightSet = new AnimationSet(true);
		// 向右移出界面
		slideOutRightSet.addAnimation(slideOutRight);
		// 普通
		slideOutRightSet.addAnimation(standard);
	}

	/**
	 * Sets the title, shows the button and sets its focus status according to isNew, then rebuilds
	 * the pages. With fewer than two pages the arrows' visibility is left as it was. currentPage
	 * and isFirstPageShown are not changed here.
	 */
	public void setData(String version, String content, boolean isNew) {
		versionText.setText(version);
		if (isNew) {
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setFocusStatus(true);
		} else {
			updateButton.setVisibility(View.INVISIBLE);
			updateButton.setFocusStatus(false);
		}
		setEachPageData(content);
		showArrows = pages.size() < 2 ? false : true;
		if (showArrows) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}

	}

	// 设置每页的数据
	private void setEachPageData(String content) {
		if (pages != null) {
			pages.clear();
		}

		String[] updateTips = content.split("\\n");

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < updateTips.length; i++) {
			sb.append(updateTips[i]).append("\r\n");

			if ((i + 1) % 6 == 0 && (i + 1) / 6 != 0) {
				String tips = sb.toString();
				pages.add(tips);
				sb.delete(0, sb.length());
			}

			if ((i + 1) % 6 != 0 && i == updateTips.length - 1) {
				String tips = sb.toString();
				pages.add(tips);
			}
		}
		// The first page goes into the first text view only when pages exist.
		if (pages.size() > 0) {
			firstPageText.setText(pages.get(0));
		}

		pageCount = pages.size();
	}

	/**
	 * Only key-down events can be consumed. Every key-up and every key the handler does not claim
	 * returns false, and the superclass is never asked.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return event.getAction() == KeyEvent.ACTION_DOWN && handleKeyCode(KeyUtil.getKeyCode(event), event);
	}

	/**
	 * Called after currentPage has already moved, so it receives the new page. Left and right both
	 * just refresh the arrow icons for that page.
	 */
	private void onArrowKey(KeyEvent event, int pageNo) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = KeyUtil.getKeyCode(event);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				updateArrowState(pageNo);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				updateArrowState(pageNo);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Page 0 disables the left arrow and the last page disables the right. With a single page,
	 * page 0 takes the first branch. Example with 3 pages: page 2 gives a normal left arrow and a
	 * disabled right one.
	 */
	private void updateArrowState(int pageNo) {
		if (pageNo == 0) {
			leftArrow.setBackgroundDrawable(
					ResManager.getInstance().getDrawable(R.drawable.common_icon_arrow_left_disable));
			rightArrow.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_icon_arrow_right_normal));
		} else if (pageNo == pageCount - 1) {
			leftArrow.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_icon_arrow_left_normal));
			rightArrow.setBackgroundDrawable(
					ResManager.getInstance().getDrawable(R.drawable.common_icon_arrow_right_disable));
		} else {
			leftArrow.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_icon_arrow_left_normal));
			rightArrow.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_icon_arrow_right_normal));
		}
	}

	/**
	 * Up and down are always consumed. Left and right are consumed when there are fewer than two
	 * pages or when a page turn happened. At the first or last page of a longer list they return
	 * false. ENTER is consumed only while the update button is visible; this method performs no
	 * click.
	 */
	private boolean handleKeyCode(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (pageCount < 2 || movePrevPage(event)) {
				handled = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (pageCount < 2 || moveNextPage(event)) {
				handled = true;
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			handled = isUpdateButtonShown(event);
			break;

		default:
			break;
		}
		return handled;
	}

	/**
	 * Requires visible arrows and currentPage between 1 and size − 1. The two branches mirror each
	 * other according to which text view is showing. The visible view slides out to the right and
	 * is hidden, the index drops by one and the arrows are refreshed. The other view then gets
	 * that page and slides in from the left. Example: on page 2 in the second view, the first view
	 * shows page 1.
	 */
	private boolean movePrevPage(KeyEvent event) {
		boolean moved;
		if (!isFirstPageShown && showArrows && (currentPage >= 1) && (currentPage < pages.size())) {// 显示的是第二页，向左键移动到第一页
			secondPageText.clearAnimation();
			secondPageText.startAnimation(slideOutRightSet);// 向右移出页面
			secondPageText.setText(pages.get(currentPage)); // 显示当前页的数据
			secondPageText.setVisibility(View.GONE);
			firstPageText.setVisibility(View.VISIBLE); // 页面替换正在显示的页面
			currentPage--;
			onArrowKey(event, currentPage);
			firstPageText.setText(pages.get(currentPage));
			firstPageText.clearAnimation();
			firstPageText.startAnimation(slideInFromLeft); // 从左边移入界面
			isFirstPageShown = !isFirstPageShown;
			moved = true;
		} else if (isFirstPageShown && showArrows && (currentPage >= 1) && (currentPage < pages.size())) { // 显示的是第一页，向左翻为第二页。
			firstPageText.clearAnimation();
			firstPageText.startAnimation(slideOutRightSet);
			firstPageText.setText(pages.get(currentPage));
			firstPageText.setVisibility(View.GONE);
			secondPageText.setVisibility(View.VISIBLE);
			currentPage--;
			onArrowKey(event, currentPage);
			secondPageText.setText(pages.get(currentPage));
			secondPageText.clearAnimation();
			secondPageText.startAnimation(slideInFromLeft);
			isFirstPageShown = !isFirstPageShown;
			moved = true;
		} else {
			moved = false;
		}
		return moved;
	}

	/**
	 * Requires visible arrows and currentPage between 0 and size − 2. The visible view slides out
	 * to the left, the index rises by one and the arrows are refreshed. The other view then shows
	 * the new page and slides in from the right. Example with 3 pages: from page 0 in the first
	 * view, the second view shows page 1. On page 2 the method returns false.
	 */
	private boolean moveNextPage(KeyEvent event) {
		boolean handled;
		if (isFirstPageShown && showArrows && currentPage >= (0) && (currentPage < (pages.size() - 1))) { // 显示第一页，向右键移动到第二页
			firstPageText.clearAnimation();
			firstPageText.startAnimation(slideOutLeftSet); // 向左移出界面到第二次显示
			firstPageText.setText(pages.get(currentPage)); // 设置当前页的数据
			firstPageText.setVisibility(View.GONE);
			secondPageText.setVisibility(View.VISIBLE); // 页面替换正在显示的页面
			currentPage++;
			onArrowKey(event, currentPage);
			secondPageText.setText(pages.get(currentPage));
			secondPageText.clearAnimation();
			secondPageText.startAnimation(slideInFromRight);
			isFirstPageShown = !isFirstPageShown;
			handled = true;
		} else if (!isFirstPageShown && showArrows && currentPage >= (0) && (currentPage < (pages.size() - 1))) { // 显示的是第二页，向右移动到第一页
			secondPageText.clearAnimation();
			secondPageText.startAnimation(slideOutLeftSet);// 向左移出界面到第一次显示
			secondPageText.setText(pages.get(currentPage));
			secondPageText.setVisibility(View.GONE);
			firstPageText.setVisibility(View.VISIBLE);
			currentPage++;
			onArrowKey(event, currentPage);
			firstPageText.setText(pages.get(currentPage));
			firstPageText.clearAnimation();
			firstPageText.startAnimation(slideInFromRight);
			isFirstPageShown = !isFirstPageShown;
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * The event is not used. INVISIBLE and GONE both count as not shown.
	 */
	private boolean isUpdateButtonShown(KeyEvent event) {
		return (updateButton.getVisibility() == View.VISIBLE);
	}
}
