/*
 * Shows a history screen with a tag column on the left and a content area on the right. The tags
 * are message centre, viewing history and six favourite categories. focusArea records whether keys
 * act on the tag list (0) or the content (1), and historyType holds the key of the chosen tag.
 * Each key handler routes by these two values to the tag list, the poster list or the lazily
 * created message-centre view. The load methods fill those views from ContentManager, or from
 * AppStartup while SystemUtil is not ready, and show an empty-state text when there is no data.
 * Several callback objects receive this activity and share its package-visible flags.
 */
package com.quadarix.kids;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.a.TagAdapter;
import com.quadarix.b.AppStartup;
import com.quadarix.b.ChosenHolder;
import com.quadarix.b.ChosenListener;
import com.quadarix.b.HistoryItem;
import com.quadarix.b.MessageInfo;
import com.quadarix.b.PlayParams;
import com.quadarix.b.TagInfo;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.HistoryExtraView;
import com.quadarix.baseView.HistoryPosterListView;
import com.quadarix.baseView.MsgCenterView;
import com.quadarix.baseView.OkKeyListener;
import com.quadarix.baseView.PosterListener;
import com.quadarix.baseView.TagClickListener;
import com.quadarix.baseView.VerticalTagImageView;
import com.quadarix.c.TagListParams;
import com.quadarix.d.FavoriteManager;
import com.quadarix.helper.Analytics;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.LoginRouter;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {
	private View rootView;
	/**
	 * 0 means the tag list has focus, 1 means the content area has it.
	 */
	int focusArea = 0;
	VerticalTagImageView tagList = null;
	private TagAdapter tagAdapter = null;
	private TextView emptyView = null;
	HistoryExtraView extraView = null;
	HistoryPosterListView posterList = null;
	private MsgCenterView msgCenterList = null;
	ArrayList tags = null;
	boolean ready = false;
	boolean canScroll = false;
	/**
	 * Holds a tag key from createTag: "msgcenter", "history" or a favourite category.
	 * loadPhoneCollect also checks for "phonecollect".
	 */
	String historyType = "history";
	private Animation showAnimation;
	private Animation hideAnimation;

	private ProgressBar loadingView = null;
	private RelativeLayout contentLayout = null;

	/**
	 * Set when up or down moves the tag list. While it is set, Right from the tag list is ignored.
	 */
	boolean keyBusy = false;
	
	private ChosenHolder refreshTimer = null;

	// Listeners
	DataCallback selectListener = new SelectCallback(this);

	DataCallback itemListener = new ItemCallback(this);

	private ChosenListener timerListener = new TimerTickListener(this);

	DataCallback focusListener = new FocusCallback(this);

	private TagClickListener tagChangeListener = new TagChangeListenerImpl(this);

	private PosterListener posterFocusListener = new PosterFocusListenerImpl(this);

	private PosterListener posterClickListener = new PosterClickListenerImpl(this);

	private OkKeyListener posterScrollListener = new OkKeyListenerImpl(this);

	DataCallback msgListener = new MsgCallback(this);
	DataCallback hideListener = new HideCallback(this);

	private void loadHistory(HistoryItem item) {
		ContentManager manager = ContentManager.getInstance(this);
		manager.queryHistory(false, item);
	}

	/**
	 * Type 0 selects the no-messages text, 1 the no-history text and 2 the no-favourites text.
	 * Showing any of them also hides the spinner.
	 */
	private void showEmptyState(boolean show, int type) {
		if (show) {
			switch (type) {
			case 0:
				emptyView.setText(getString(R.string.history_nomessage));
				break;
			case 1:
				emptyView.setText(getString(R.string.history_noview));
				break;
			case 2:
				emptyView.setText(getString(R.string.history_nocollect));
				break;
			default:
				break;
			}

			emptyView.setVisibility(View.VISIBLE);
			setLoadingVisible(false);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}

	private void setLoadingVisible(boolean visible) {
		if (visible)
			loadingView.setVisibility(View.VISIBLE);
		else
			loadingView.setVisibility(View.INVISIBLE);
	}

	private void setListVisibility(int visibility) {
		Animation animation = showAnimation;
		if (visibility == View.INVISIBLE) {
			animation = hideAnimation;
		}
		// The message centre is toggled only once it exists. Favourite categories toggle the
		// poster list together with the extra view.
		if (historyType.equals("msgcenter")) {
			if (msgCenterList != null) {
				msgCenterList.setVisibility(visibility);
			}
		} else if (historyType.equals("history")) {
			posterList.setVisibility(visibility);
		} else {
			posterList.setVisibility(visibility);
			if (extraView != null) {
				extraView.setVisibility(visibility);
			}
		}
	}

	/**
	 * Indexes 0 to 7 map to the tags in display order, and each tag's key becomes historyType when
	 * it is chosen.
	 */
	private TagInfo createTag(int index) {
		TagInfo tag = new TagInfo();
		tag = new TagInfo();
		tag.group = 0;
		switch (index) {
		case 0:
			tag.title = getString(R.string.history_tag_msgcenter);
			tag.key = "msgcenter";
			break;
		case 1:
			tag.title = getString(R.string.history_tag_viewhistory);
			tag.key = "history";
			break;
		case 2:
			tag.title = getString(R.string.history_collect_tv);
			tag.key = "tv";
			break;
		case 3:
			tag.title = getString(R.string.history_collect_movie);
			tag.key = "movie";
			break;
		case 4:
			tag.title = getString(R.string.history_collect_zongyi);
			tag.key = "zongyi";
			break;
		case 5:
			tag.title = getString(R.string.history_collect_jilu);
			tag.key = "jilu";
			break;
		case 6:
			tag.title = getString(R.string.history_collect_child);
			tag.key = "kids";
			break;
		case 7:
			tag.title = getString(R.string.history_collect_comic);
			tag.key = "comic";
			break;
		}

		return tag;
	}

	/**
	 * Hides the posters and returns focus to the tag list. For viewing history it also sets list
	 * type 5, requests fresh data and shows the no-history text. For any other type it shows the
	 * no-favourites text.
	 */
	final void switchToList() {
		posterList.setVisibility(View.INVISIBLE);
		focusArea = 0;
		tagList.setFocus(true);
		posterList.setFocus(false);

		if (historyType.equals("history")) {
			ContentManager.getInstance(this).setListType(5);
			ContentManager.getInstance(this).requestData(2, null);
			showEmptyState(true, 1);
		} else {
			showEmptyState(true, 2);
		}
	}

	/**
	 * The view is created only once, placed 58 units from the left and centred vertically before
	 * ScreenAdapter adapts it. It stays hidden until loadMsgCenter fills it.
	 */
	final void ensureMsgCenterView() {
		if (msgCenterList == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			msgCenterList = new MsgCenterView(this);
			params.leftMargin = 58;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			msgCenterList.setLayoutParams(params);
			ScreenAdapter.getInstance(this.getApplicationContext()).adapt(msgCenterList);
			contentLayout.addView(msgCenterList);

			msgCenterList.setVisibility(View.INVISIBLE);
		}
	}

	private void initTagList() {
		tagList = (VerticalTagImageView) rootView.findViewById(R.id.histroy_tagList);

		tags = new ArrayList();
		for (int i = 0; i < 8; i++)
			tags.add(createTag(i));

		tagAdapter = new TagAdapter(this, tags);
		TagListParams params = new TagListParams();

		params.itemHeight = 100;
		params.spacing = ScreenAdapter.scaled(5);
		params.itemWidth = 300;

		tagList.setParams(params, tagChangeListener);
		tagList.setAdapter(tagAdapter, 8);
		// Index 1 is the viewing-history tag, which matches the initial historyType of "history".
		tagList.setSelectIndex(1);
		tagList.setFocus(true);
	}

	/**
	 * ensureMsgCenterView must have run first, because msgCenterList is used without a null check.
	 * With no messages this shows the empty text and returns false.
	 */
	final boolean loadMsgCenter() {
		boolean result = true;
		ArrayList historyList = ContentManager.getInstance(this).getHistoryList();
		if (historyList == null || historyList.size() == 0) {
			showEmptyState(true, 0);
			result = false;
		} else {
			msgCenterList.setCurrentTime(SystemUtil.getCurrentTime());
			msgCenterList.setViewData(historyList);
			msgCenterList.setVisibility(View.VISIBLE);
			setLoadingVisible(false);
		}
		return result;
	}

	final boolean loadCollectList() {
		boolean result = true;
		ArrayList collectList;
		// The collection comes from ContentManager once the system reports ready, and from
		// AppStartup before that.
		if (SystemUtil.getInstance().isReady()) {
			collectList = ContentManager.getInstance(this).getCollectList();
		} else {
			collectList = AppStartup.getInstance().getCollectList();
		}
		if (collectList == null || collectList.size() == 0) {
			showEmptyState(true, 1);
			result = false;
		} else {
			posterList.setData(collectList, 2);
			setLoadingVisible(false);
		}

		return result;
	}

	final boolean loadPhoneCollect() {
		ArrayList data = null;
		// For "phonecollect" the lookup and empty check are skipped, and the poster list receives
		// null data.
		if (!historyType.equals("phonecollect")) {
			if (SystemUtil.getInstance().isReady()) {
				data = ContentManager.getInstance(this).getCollectByType(historyType);
			} else {
				data = AppStartup.getInstance().getCollectByType(historyType);
			}
			if (data == null || data.size() == 0) {
				showEmptyState(true, 2);
				return false;
			}
		}

		posterList.setData(data, 1);
		setLoadingVisible(false);
		return true;
	}

	private void openSelectedMsg() {
		MessageInfo info = msgCenterList.getSelectInfo();
		String name = "";
		int page = 0;
		// Types 1 and 6 open page 4 for "tv" or "zongyi" and are logged. Type 5 opens page 8 with
		// an empty type name. Type 2 goes to LoginRouter, and any other type does nothing. For
		// example, type 6 with id x opens page 4 with PlayParams {id x, type "zongyi"}.
		switch (info.type) {
		case 1:
			name = "tv";
			page = 4;
			break;
		case 6:
			name = "zongyi";
			page = 4;
			break;
		case 2:
			LoginRouter.getInstance(this).open(this, 1);
			return;
		case 5:
			page = 8;
			break;
		default:
			return;
		}
		PlayParams params = new PlayParams();
		params.id = info.id;
		params.type = name;

		if (page == 4) {
			Logger.getInstance().log(6, "msgCenter", name, info.id);
		}
		PageManager.getInstance().openTarget(this, page, params);
	}

	@Override
	public boolean onKeyLeft(KeyEvent event) {
		// In the content area the poster list handles Left itself. The message centre instead
		// hands focus back to the tags, but not while its animation is running.
		if (focusArea == 1) {
			if (!historyType.equals("msgcenter")) {
				return posterList.dispatchKeyEvent(event);
			}
			if (msgCenterList.getAnimationRunning())
				return super.onKeyLeft(event);
			focusArea = 0;
			msgCenterList.setFocus(false);
			tagList.setFocus(true);
		}
		return super.onKeyLeft(event);
	}

	public void initViews() {
		posterList = (HistoryPosterListView) rootView.findViewById(R.id.history_defaultLayout);
		posterList.setListeners(posterClickListener, posterScrollListener);
		posterList.setHideHistory(new HideHistoryListenerImpl(this));

		emptyView = (TextView) rootView.findViewById(R.id.histroy_noresult);
		loadingView = (ProgressBar) rootView.findViewById(R.id.list_loading);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.history_contentLayout);

		initTagList();

		refreshTimer = new ChosenHolder();
		// The refresh timer is scheduled 1000 ms ahead. initViews runs before setContentView in
		// onCreate.
		refreshTimer.schedule(1000, timerListener);
	}

	@Override
	public boolean onKeyRight(KeyEvent event) {
		boolean handled = true;
		// Entering the content area is refused while the empty text shows or the tag list is still
		// moving. Otherwise the tag list sees the event before it gives up focus.
		if (focusArea == 0) {
			if (emptyView.getVisibility() == View.VISIBLE)
				return true;
			if (keyBusy) return true;
			
			focusArea = 1;
			tagList.dispatchKeyEvent(event);
			tagList.setFocus(false);
			if (!historyType.equals("msgcenter")) {
				posterList.setFocus(true);
				return true;
			}
			msgCenterList.setFocus(true);

			return super.onKeyRight(event);
		}

		// Within the content area, viewing history forwards Right only when canScroll is set, and
		// favourites forward it only when ready is set. The message centre consumes it. Any
		// unforwarded Right returns true.
		if (focusArea == 1) {
			if (historyType.equals("history")) {
				if (canScroll) {
					handled = posterList.dispatchKeyEvent(event);
				}
				return handled;
			}

			if (historyType.equals("msgcenter"))
				return handled;

			if (ready) {
				handled = posterList.dispatchKeyEvent(event);
			}

			return handled;
		}

		return super.onKeyRight(event);
	}

	@Override
	public boolean onKeyUpDirection(KeyEvent event) {
		// In the tag list, Up marks the list busy before it moves. In the message centre, Up moves
		// the list and then still falls through to super.
		if (focusArea == 0) {
			keyBusy = true;
			return tagList.dispatchKeyEvent(event);
		}else if (focusArea == 1) {
			if (!historyType.equals("msgcenter")) {
				return posterList.dispatchKeyEvent(event);
			}
			msgCenterList.moveUp();
		}
		return super.onKeyUpDirection(event);
	}

	@Override
	public boolean onKeyDownDirection(KeyEvent event) {
		if (focusArea == 0) {
			keyBusy = true;
			return tagList.dispatchKeyEvent(event);
		}else if (focusArea == 1) {
			if (!historyType.equals("msgcenter")) {
				return posterList.dispatchKeyEvent(event);
			}
			msgCenterList.moveDown();
		}
		return super.onKeyDownDirection(event);
	}

	@Override
	public boolean onKeyOk(KeyEvent event) {
		if (focusArea == 1) {
			if (!historyType.equals("msgcenter")) {
				return posterList.dispatchKeyEvent(event);
			}
			openSelectedMsg();

		}
		return super.onKeyOk(event);
	}

	@Override
	public boolean onKeyBack(KeyEvent event) {
		boolean handled = true;
		// Because of short-circuiting, the poster list is not asked in the message centre.
		// Elsewhere the page is left only when the poster list returns true for Back, and
		// otherwise the key is consumed.
		if (historyType.equals("msgcenter") || posterList.dispatchKeyEvent(event)) {
			PageManager.getInstance().exitCurrent(this);
			return super.onKeyBack(event);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		rootView = inflater.inflate(R.layout.activity_history, null);
		ScreenAdapter.getInstance(this).adapt(rootView);
		initViews();
		setContentView(rootView);
		contentView = rootView.findViewById(R.id.history_activity_layout);
		Analytics.INSTANCE.record("History_onCreate");
		// onResume runs its refresh check only when keyHandled is set.
		keyHandled = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (keyHandled) {
			// Only favourite categories are rechecked, and only when data is ready and
			// ContentManager flags a refresh. If FavoriteManager no longer reports the category as
			// collected, the posters are hidden and focus returns to the tags. The refresh flag is
			// cleared in either case.
			if (!historyType.equals("msgcenter") && !historyType.equals("history")) {
				if (ready
						&& ContentManager.getInstance(this).needsRefresh()) {
					if (!FavoriteManager.getInstance().isCollected(historyType)) {
						showEmptyState(true, 2);
						if (posterList != null) {
							posterList.setVisibility(View.INVISIBLE);
						}
						focusArea = 0;
						posterList.setFocus(false);
						tagList.setFocus(true);
					}
					ContentManager.getInstance(this).clearRefreshFlag();
				}
			}
		}

	}
}
