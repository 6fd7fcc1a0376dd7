/*
 * Runs the right side of the timeline page. It fills the episode list from the subject's first
 * group, requests a weibo list, and slides that weibo list horizontally over the episode list. The
 * weibo list starts shifted right by hiddenOffsetX. slideWeiboList moves it by that amount in
 * either direction over 500 ms, and slideAnimatorListener swaps the episode list's alpha, the
 * weibo list's visibility and the focus at the start and end of each slide. weiboListShown records
 * which list is showing, and animating blocks keys mid-slide. The saved selection, focus and shown
 * flags decide in setData which list reappears and where focus lands.
 */
package com.app.sub.vtime.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseListViewManager;
import com.app.sub.base.BaseSubPageManager;
import com.app.sub.base.SubBaseAnimatorListener;
import com.app.sub.content.SubjectHelper;
import com.app.sub.vtime.adapter.WeiboListAdapter;
import com.app.sub.vtime.view.VTimeCommentListHeaderView;
import com.app.sub.vtime.view.VTimeLineListItemView;
import com.app.sub.vtime.view.VTimeWeiboListItemView;
import com.app.sub.weibo.WeiboLauncher;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.google.zxing.WriterException;
import com.lib.baseView.qrView.QrCodeHelper;
import com.lib.baseView.widget.ProgressBar;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.Record;
import com.lib.trans.event.EventParams;
import com.lib.util.DefaultValues;
import com.lib.view.widget.CorrectFocusListView;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * 电影时光流右侧View和数据处理
 * 
 */
public class VTimeLineRightViewManager extends BaseListViewManager {
	/**
	 * Bundle keys written by onSaveBundle and read back by onRevertBundle; both sides must use the
	 * same keys.
	 */
	private static final String KEY_LIST_FOCUS_INDEX = "list_focus_index";
	private static final String KEY_WEIBO_LIST_HASFOCUS = "weibo_list_hasfocus";
	private static final String KEY_WEIBO_LIST_SHOW = "weibo_list_show";
	
	/**
	 * Offset of the hidden weibo list and the distance of every slide; because slides use
	 * translationXBy, one show and one hide cancel out, taking translation between this value and
	 * 0.
	 */
	private static final int hiddenOffsetX = ScaleUtil.scale(750);
	private ProgressBar loadingBar;
	private FocusRelativeLayout hotLayout;
	private CorrectFocusListView weiboListView;
	private FocusImageView arrowImage;
	private FocusTextView tagText;
	private VTimeCommentListHeaderView commentHeaderView;
	private WeiboListAdapter weiboAdapter;
	private boolean weiboListShown;
	private boolean animating;
	private List<Record> weiboItems;
	private Context context;
	private String weiboUrl;
	private int savedListIndex;
	private boolean weiboListHadFocus;
	
	private View.OnClickListener qrCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Shows a QR code for weiboUrl on the top activity; an encoding WriterException is
				// only printed.
				QrCodeHelper.getInstance().showQrCode(
						PageManager.getInstance().getTopActivity(),
						DefaultValues.formatUrl(weiboUrl), 
						ResManager.getInstance().getString(R.string.vertical_time_qrcode_text));
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	};
	
	private EventParams.Feedback weiboFeedbackListener = new EventParams.Feedback() {
		@Override
		public <T> void processFeedback(int feedbackType, String feedbackLabel, boolean success, T extra) {
			// The loading bar is hidden whether the request succeeded or not.
			loadingBar.setVisibility(View.INVISIBLE);
			if (success) {
				// The list is read from the shared memory store by key rather than from extra;
				// only a non-empty list shows hotLayout and builds the adapter.
				weiboItems = (List<Record>) CoreInitializer.getStorageManager().getMemoryData("com.app.sub.INFOWEIBO");
				if (weiboItems != null && weiboItems.size() > 0) {
					hotLayout.setVisibility(View.VISIBLE);
					weiboListView.setOnScrollListener(new FocusScrollListener(true, true, null));
					weiboAdapter = new WeiboListAdapter(context, weiboItems);
					weiboListView.setAdapter(weiboAdapter);
					
					// When the weibo list was restored as shown, the episode list is hidden again
					// once the data arrives.
					if (weiboListShown) {
						listView.setAlpha(0);
					}
				}
			}
		}
	};
	
	@Override
	public void bindView(View rootView) {
		super.bindView(rootView);
		context = rootView.getContext();
		loadingBar = (ProgressBar) rootView.findViewById(R.id.rightlist_loadingbar);
		hotLayout = (FocusRelativeLayout) rootView.findViewById(R.id.verticaltime_blog_hot_layout);
		arrowImage = (FocusImageView) rootView.findViewById(R.id.vertical_timeline_arrow);
		arrowImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.vertical_timeline_arrow_right));
		tagText = (FocusTextView) rootView.findViewById(R.id.vertical_timeline_blog_tag);
		
		weiboListView = (CorrectFocusListView) rootView.findViewById(R.id.verticaltime_blog_listview);
		// Starts off to the right; the first slide moves it by -hiddenOffsetX back to 0.
		weiboListView.setTranslationX(hiddenOffsetX);
		weiboListView.setDisableParentFocusSearch(true);
		commentHeaderView = new VTimeCommentListHeaderView(context);
		commentHeaderView.setOnClickListener(qrCodeClickListener);
		// The header is row 0 of the weibo list and opens the QR code when clicked.
		weiboListView.addHeaderView(commentHeaderView);
		weiboListView.setScrollMode(1);

		// The episode list stays invisible until setData decides which list should show.
		listView.setAlpha(0);
	}

	@Override
	public <T> void setData(T data) {
		if (data instanceof ProgramInfo) {
			subject = (ProgramInfo) data;
			if (SubjectHelper.hasSubjectItems(subject)) {
				// Only the first group's items are listed.
				itemList = subject.groups.get(0).items;
				//获取微博列表
				WeiboLauncher.requestSubjectWeibo(subject.code, ResManager.getInstance().getString(R.string.weiboUrl), weiboFeedbackListener);
				
				// The subject's weibo URL is used when it is non-empty and at most 127 characters;
				// otherwise a fixed fallback is used.
				if (!TextUtils.isEmpty(subject.weiboUrl)
						&& subject.weiboUrl.length() <= 127) {
					weiboUrl = subject.weiboUrl;
				} else {
					weiboUrl = "http://weibo.com/sampletv";
				}
				
				// On a fresh load the selection follows subject.linkValue; on restore
				// selectedIndex is kept as it stands.
				if (!restoredFromBundle) {
					String link = subject.linkValue;
					if (!TextUtils.isEmpty(link)) {
						selectedIndex = SubjectHelper.indexOfLinkValue(link, itemList);
					}
				}

				itemList = subject.groups.get(0).items;
				
				int videoCount = 0;
				// For type 1 the last item is left out of the count, so 11 items display 10.
				if (subject.type == 1) { // 类型为1时最后一项不计入数量
					videoCount = itemList.size() - 1;
				} else {
					videoCount = itemList.size();
				}
				
				countView.setText(String.format(ResManager.getInstance()
						.getString(R.string.sub_str_num), videoCount));
				adapter = createAdapter(context, subject);
				if (adapter != null) {
					adapter.setPlayingIndex(selectedIndex);
				}
				listView.setAdapter(adapter);

				if (!restoredFromBundle) {
					listView.setAlpha(1);
					// Posting waits for layout so getSelectedView can return the row; focus then
					// goes to the row's inner focus view, not the row itself.
					listView.post(new Runnable() {
						public void run() {
							listView.setSelectionFromTop(selectedIndex);
							VTimeLineListItemView lastSelectedItem = (VTimeLineListItemView) listView.getSelectedView();
							if (lastSelectedItem != null) {
								FocusRelativeLayout lastSelectedItemParent = (FocusRelativeLayout) lastSelectedItem.findViewById(R.id.verticaltime_item_focus_view);
								focusManager.setFocusedView(lastSelectedItemParent, 0);
							}
						}
					});
				} else {
					// Restoring a shown weibo list puts it at translation 0 and makes it visible,
					// with the loading bar on until the feedback arrives, and leaves the episode
					// list at alpha 0.
					if (weiboListShown) {
						loadingBar.setVisibility(View.VISIBLE);
						weiboListView.setTranslationX(0);
						weiboListView.setVisibility(View.VISIBLE);
					} else {
						listView.setAlpha(1);
					}
					if (!weiboListHadFocus) {
						listView.post(new Runnable() {
							public void run() {
								listView.setSelectionFromTop(selectedIndex);
								VTimeLineListItemView lastSelectedItem = (VTimeLineListItemView) listView.getSelectedView();
								if (lastSelectedItem != null) {
									FocusRelativeLayout lastSelectedItemParent = (FocusRelativeLayout) lastSelectedItem.findViewById(R.id.verticaltime_item_focus_view);
									focusManager.setFocusedView(lastSelectedItemParent, 0);
								}
							}
						});
					} else if (weiboListHadFocus) {
						// Reselects the saved weibo position and focuses that row after layout.
						weiboListView.post(new Runnable() {
							public void run() {
								weiboListView.setSelectionFromTop(savedListIndex);
								VTimeWeiboListItemView weiboItem = (VTimeWeiboListItemView) weiboListView.getSelectedView();
								if (weiboItem != null) {
									focusManager.setFocusedView(weiboItem, 0);
								}
							}
						});
					}
				}
				
				setPlayListStatus(selectedIndex);
			}
		}
	}
	
	@Override
	public <T> void onSaveBundle(T data) {
		super.onSaveBundle(data);
		if (data != null && data instanceof Bundle) {
			Bundle bundle = (Bundle) data;
			// Positions count the header as row 0; -1 means nothing was selected.
			bundle.putInt(KEY_LIST_FOCUS_INDEX, weiboListView.getSelectedItemPosition());
			bundle.putBoolean(KEY_WEIBO_LIST_HASFOCUS, weiboListView.hasFocus());
			bundle.putBoolean(KEY_WEIBO_LIST_SHOW, weiboListShown);
		}
	}
	
	@Override
	public <T> void onRevertBundle(T data) {
		super.onRevertBundle(data);
		if (data != null && data instanceof Bundle) {
			Bundle bundle = (Bundle) data;
			savedListIndex = (Integer) bundle.get(KEY_LIST_FOCUS_INDEX);
			weiboListHadFocus = (Boolean) bundle.get(KEY_WEIBO_LIST_HASFOCUS);
			weiboListShown = (Boolean) bundle.get(KEY_WEIBO_LIST_SHOW);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Every key is consumed while a slide runs, so weiboListShown cannot flip mid-animation.
		if (animating) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (KeyUtil.getKeyCode(event)) {
			// Back only closes the weibo list when it holds focus; returning false lets the page
			// handle back otherwise.
			case KeyEvent.KEYCODE_BACK:
				if (weiboListView.hasFocus()) {
					weiboListShown = false;
					slideWeiboList(weiboListShown);
					result = true;
				} else {
					result = false;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Right toggles the lists only when the hot layout is visible, which happens after
				// weibo data loads: from the episode list it shows the weibo list, from the weibo
				// list it hides it.
				if (listView.getVisibility() == View.VISIBLE && hotLayout.getVisibility() == View.VISIBLE) {
					if (listView.hasFocus()) {
						weiboListShown = true;
					} else if (weiboListView.hasFocus()) {
						weiboListShown = false;
					}
					slideWeiboList(weiboListShown);
					result = true;
				} else {
					result = false;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Up and down go straight to whichever list holds focus.
				if (listView.hasFocus()) {
					result = listView.dispatchKeyEvent(event);
				} else if (weiboListView.hasFocus()) {
					result = weiboListView.dispatchKeyEvent(event);
				}
				break;
			default:
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * The page manager uses this to decide whether keys come here.
	 */
	public boolean hasFocus() {
		return listView.hasFocus() || weiboListView.hasFocus();
	}
	
	private void slideWeiboList(boolean slideToLeft) {
		int offsetX = 0;
		String txt = "";
		if (slideToLeft) {
			// Showing moves the list left by hiddenOffsetX, for example from 750 scaled units to
			// 0; hiding moves it back by the same amount.
			offsetX = -hiddenOffsetX;
			txt = ResManager.getInstance().getString(R.string.vertical_timeline_left_tag_txt);
		} else {
			offsetX = hiddenOffsetX;
			txt = ResManager.getInstance().getString(R.string.vertical_timeline_right_tag_txt);
		}
		tagText.setText(txt);
		ViewPropertyAnimator.animate(weiboListView)
			.translationXBy(offsetX)
			.setDuration(500)
			.setListener(slideAnimatorListener)
			.start();
	}
	
	Animator.AnimatorListener slideAnimatorListener = new SubBaseAnimatorListener() {
		// At the start of a show the episode list is hidden and the weibo list made visible so the
		// slide can be seen. The selected row of the list being left is recorded for use at the
		// end.
		public void onAnimationStart(Animator animator) {
			animating = true;
			if (weiboListShown) {
				listView.setAlpha(0);
				weiboListView.setVisibility(View.VISIBLE);
				listView.setLastSelectedView(listView.getSelectedView());
			} else {
				weiboListView.setLastSelectedView(weiboListView.getSelectedView());
			}
		};
		
		public void onAnimationEnd(Animator animator) {
			animating = false;
			
			View focusedView;
			if (weiboListShown) {
				int currentIndex = weiboListView.getSelectedItemPosition();
				// With no selection (-1) or the header (0) the current selection is used;
				// otherwise the row recorded when the slide started.
				if (-1 == currentIndex || currentIndex == 0) { //未选中或选中首项时取当前选中项，否则取上次选中项
					focusedView = weiboListView.getSelectedView();
				} else {
					focusedView = weiboListView.getLastSelectedView();
				}
				focusManager.setFocusedView(focusedView, 0);
				// Tells the page, as sender 2 with action 768 and DEFAULT_INDEX, to point the play
				// button's right focus at the weibo list.
				listener.handleViewManager(2, 768, BaseSubPageManager.DEFAULT_INDEX);
			} else {
				// On hide the episode list returns and the weibo list becomes invisible; focus
				// goes to the chosen row's inner focus view.
				listView.setAlpha(1);
				weiboListView.setVisibility(View.INVISIBLE);
				int currentIndex = listView.getSelectedItemPosition();
				if (-1 == currentIndex || currentIndex == 0) { //未选中或选中首项时取当前选中项，否则取上次选中项
					focusedView = listView.getSelectedView();
				} else {
					focusedView = listView.getLastSelectedView();
				}
				focusedView = (FocusRelativeLayout) focusedView.findViewById(R.id.verticaltime_item_focus_view);
				focusManager.setFocusedView(focusedView, 0);
			}
		};
	};
	
}
