/*
 * Builds and drives a two-column playback menu worked with the D-pad: a left column of categories
 * and a right column of options for the highlighted category. setMenuData clears menuItems, fills
 * it under fixed keys (0 favorite, 1 source, 2 period, 3 episode set, 4 quality, 5 scale, 6
 * player) and calls showMenu, which binds the left list and lays out the right panel through
 * layoutRightPanel. dispatchKeyEvent moves focus between the columns through the leftFocused flag
 * and reports picks to the MenuClickListener, after which updateItemSelection refreshes the left
 * row's subtitle and the right list. Sources are kept both in full order and with the current
 * source removed, so right-list rows must be mapped back to full indexes.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.adapter.MenuAdapter;
import com.quadarix.adapter.MenuItem;
import com.quadarix.adapter.OptionAdapter;
import com.quadarix.adapter.PeriodAdapter;
import com.quadarix.adapter.ResolutionAdapter;
import com.quadarix.adapter.SetAdapter;
import com.quadarix.adapter.SourceAdapter;
import com.quadarix.data.DetailData;
import com.quadarix.baseCtrl.ArrowChangeListener;
import com.quadarix.baseCtrl.NewListView;
import com.quadarix.baseCtrl.SelectionChangeListener;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Being an AbsoluteLayout lets the inflated menu be added at a fixed 1920x1080 size; panel sizes
 * and offsets below are plain numbers passed through ScreenAdapter.scale.
 */
public class PlayMenuView extends AbsoluteLayout {

	/**
	 * Container of the right panel; only the player entry (key 6) shifts it, and layoutRightPanel
	 * puts its translation back to 0 on every call.
	 */
	private View rightMenuLayout;
	/**
	 * Options list for the highlighted left row; layoutRightPanel, showMenu and
	 * updateItemSelection swap its adapter as the left selection or the chosen source changes.
	 */
	NewListView rightListView;
	/**
	 * Created once per view and handed to rightListView by most right-panel layouts, so every
	 * resetAdapter call reuses the same instance.
	 */
	SelectionChangeListener selectionListener = new RightSelectionListener(this);
	/**
	 * Installed on rightListView by showMenu.
	 */
	ArrowChangeListener arrowListener = new RightArrowListener(this);
	/**
	 * Focus frames for each column; the key handlers toggle their visibility to match leftFocused,
	 * and they are moved with translationY in steps of rowHeight rather than through layout
	 * params.
	 */
	ImageView leftFocus;
	ImageView rightFocus;
	ImageView rightBackground;
	ImageView arrowUp;
	ImageView arrowDown;
	NewListView leftListView;
	/**
	 * Marker left on the chosen left row while focus sits in the right column; hidden again when
	 * focus returns left and on each showMenu.
	 */
	View leftSelect;
	/**
	 * Menu entries under fixed keys; SparseArray keeps keys sorted, so left-row index i is
	 * valueAt(i). Example: with keys 1, 3 and 5 present, left row 1 is the key-3 entry, and
	 * keyAt(1) gives 3 back.
	 */
	SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();

	MenuClickListener menuClickListener;
	Context context;

	/**
	 * Both positions are reset to 0 by setMenuData; rightPosition is also reset each time focus
	 * enters the right column.
	 */
	int leftPosition;
	/**
	 * 1 for the single-column option layouts, 2 for the episode-set layout, as chosen by
	 * layoutRightPanel.
	 */
	int rightMode = 1;
	int rightPosition;
	/**
	 * Vertical pitch of one list row, scaled from 72; every focus and marker offset is a multiple
	 * of it.
	 */
	int rowHeight;
	/**
	 * Extra vertical shift for the right focus frame; 0 except in the player layout, where
	 * animateFocusTo adds it too.
	 */
	int focusOffsetY;
	/**
	 * Decides which list receives up/down presses and which Enter branch runs.
	 */
	boolean leftFocused = true;
	/**
	 * Parallel to the right-list rows of the episode or period entry, so the right selection index
	 * picks the URL sent on Enter.
	 */
	List<String> episodeUrls;
	MenuAdapter menuAdapter;
	/**
	 * Detail record last passed to loadEpisodeItem.
	 */
	DetailData videoInfo;

	/**
	 * Each constructor ends in initViews, so the child views exist whichever constructor creates
	 * the view.
	 */
	public PlayMenuView(Context context) {
		super(context);
		initViews();
	}

	public PlayMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PlayMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Only ACTION_DOWN of the six handled keys is consumed, each returning true; key-up events and
	 * all other keys fall through to super at the end.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("playmenuview",event.getKeyCode()+"");
		int keyCode = event.getKeyCode();

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Down and up move the selection in the focused column; in the right column
			// notifyItemChanged then reports the move, which only the scale entry acts on.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (leftFocused) {
					leftListView.selectNext();
				} else {

					rightListView.selectNext();
					notifyItemChanged();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (leftFocused) {
					leftListView.selectPrevious();
				} else {

					rightListView.selectPrevious();
					notifyItemChanged();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Already on the left column: swallow the key and change nothing.
				if (leftFocused) {
					return true;
				}
				// Returning left swaps the focus frames, hides the row marker and restores the
				// left row's info text colour, which the move right had dimmed.
				leftFocused = true;

				leftFocus.setVisibility(View.VISIBLE);
				rightFocus.setVisibility(View.INVISIBLE);
				leftSelect.setVisibility(View.INVISIBLE);
				rightListView.focusSelection();
				TextView title1 = (TextView) leftListView
						.getSelectionView()
						.findViewById(R.id.info);
				if (title1 != null) {
					title1.setTextColor(0xffefefef);
					title1 = (TextView) title1.findViewById(R.id.info);
				}

				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Focus moves right only if it is on the left, the right list does not report
				// itself locked and the entry has more than one option; otherwise the key is
				// swallowed.
				if (leftFocused && rightListView.getIsLock() == false) {
					MenuItem menuItem = menuItems.valueAt(leftListView
							.getSelection());

					if (menuItem.adapter != null
							&& menuItem.adapter.getCount() > 1) {
						leftFocused = false;
						rightPosition = 0;

						rightListView.requestFocus();

						leftFocus.setVisibility(View.INVISIBLE);
						rightFocus.setVisibility(View.VISIBLE);
						rightListView.blurSelection();
						leftSelect.setVisibility(View.VISIBLE);
						TextView title = (TextView) leftListView
								.getSelectionView()
								.findViewById(R.id.info);
						if (title != null)
							title.setTextColor(0xb34dc2f8);

					}
					// The source adapter is filled with the list that leaves out the current
					// source, so one remaining row is enough to open it. With two sources, one row
					// remains: the test above fails and this one passes.
					if (menuItem.title.equals("视频源") && menuItem.adapter.getCount()>0) {
						leftFocused = false;
						rightPosition = 0;

						rightListView.requestFocus();

						leftFocus.setVisibility(View.INVISIBLE);
						rightFocus.setVisibility(View.VISIBLE);
						rightListView.blurSelection();
						leftSelect.setVisibility(View.VISIBLE);
					}
					// Runs even when focus stays left, so a highlighted scale entry reports the
					// current right selection.
					notifyItemChanged();
					return true;
				} else{
					return true;
				}
				
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case        KeyEvent.KEYCODE_ENTER:
				// Enter has two blocks chosen by which column holds focus; each first checks the
				// left selection against menuItems.size() so valueAt stays in range.
				if (leftFocused == false && menuClickListener != null) {
					if(leftListView.getSelection() >= menuItems.size())
					{
						return true;
					}
					String category = menuItems.valueAt(
							leftListView.getSelection()).title;

					// Episode and period picks pass the URL at the same row of episodeUrls, or an
					// empty string when no URL list was built.
					if (category.equals("相邻剧集") || category.equals("相邻节目")) {
						if (episodeUrls != null) {
							menuClickListener.onItemClick(category,
									rightListView.getSelection(), true,
									episodeUrls.get(rightListView.getSelection()));
						} else {
							menuClickListener.onItemClick(category,
									rightListView.getSelection(), true, "");
						}
					} else if (category.equals("视频源")) {
						// The right list shows the source list without the current source, so its
						// row must be mapped to a full index. Icon mode skips the current index:
						// with current 2 the rows show 0, 1 and 3, so row 2 becomes 3 and row 1
						// stays 1. Name mode looks the label up in the full list.
						int selection = rightListView.getSelection();
						int sourceIndex;
						if (sourceMode == 1) {
							int current = menuItems.get(1).selectedIndex;
							sourceIndex = selection < current ? selection : selection + 1;
						} else {
							String itemName = filteredNames.get(selection);
							sourceIndex = sourceNames.indexOf(itemName);
						}
						menuClickListener.onItemClick(category, sourceIndex,
								true, "");
						// updateItemSelection rebuilds the filtered list around the new source;
						// the early return skips the generic update below, which would store the
						// filtered row index as a full one.
						updateItemSelection(1, sourceIndex);
						return true;
					} else {
						menuClickListener.onItemClick(category,
								rightListView.getSelection(), true, "");
					}
					// For all other categories the right row index is stored directly as the
					// entry's selected index.
					updateItemSelection(
							menuItems.keyAt(leftListView.getSelection()),
							rightListView.getSelection());
				}
				
				// With focus on the left, Enter only acts on the favorite toggles, which have no
				// right-side options.
				if(leftFocused && menuClickListener !=null)
				{
					int selectid =  leftListView.getSelection();
					if(selectid >= menuItems.size())
					{
						return true;
					}
                 	String category = menuItems.valueAt(selectid).title;
                 	// A toggle flips the entry in place: the click is reported with a null URL,
                 	// then the title and icons switch to the opposite action, and the visible
                 	// row's image and title are rewritten directly because the left adapter is not
                 	// reset.
                 	if(category.equals("添加到我的音乐"))
                 	{
                 		menuClickListener.onItemClick(category, rightListView.getSelection(), true, null);
                 		menuItems.valueAt(selectid).title = "从我的音乐删除";
                 		menuItems.valueAt(selectid).focusIcon = R.drawable.delete_f;
                 		menuItems.valueAt(selectid).normalIcon = R.drawable.delete_n;
                 		
                 		ImageView icon = (ImageView) leftListView.getSelectionView().findViewById(R.id.img);		
                 		
                 		icon.setImageResource(menuItems.valueAt(leftListView.getSelection()).focusIcon);
						TextView title = (TextView) leftListView.getSelectionView().findViewById(R.id.title);
						title.setText("从我的音乐删除");
                 	}
                 	else if(category.equals("从我的音乐删除"))
                 	{
                 		menuClickListener.onItemClick(category, rightListView.getSelection(), true, null);
                 		menuItems.valueAt(selectid).title = "添加到我的音乐";
                 		menuItems.valueAt(selectid).focusIcon = R.drawable.add_f;
                 		menuItems.valueAt(selectid).normalIcon = R.drawable.add_n;
                 		
                 		ImageView icon = (ImageView) leftListView.getSelectionView().findViewById(R.id.img);		
                 		
                 		icon.setImageResource(menuItems.valueAt(leftListView.getSelection()).focusIcon);	
						TextView title = (TextView) leftListView.getSelectionView().findViewById(R.id.title);
						 title.setText("添加到我的音乐");
                 	}
                 	else if(category.equals("添加到我的频道"))
                 	{
                 		menuClickListener.onItemClick(category, rightListView.getSelection(), true, null);
                 		menuItems.valueAt(selectid).title = "从我的频道删除";
                 		menuItems.valueAt(selectid).focusIcon = R.drawable.delete_f;
                 		menuItems.valueAt(selectid).normalIcon = R.drawable.delete_n;
                 		
                 		ImageView icon = (ImageView) leftListView.getSelectionView().findViewById(R.id.img);		
                 		
                 		icon.setImageResource(menuItems.valueAt(leftListView.getSelection()).focusIcon);	
	
						TextView title = (TextView) leftListView.getSelectionView().findViewById(R.id.title);
						 title.setText("从我的频道删除");
                 	}
                 	else if(category.equals("从我的频道删除"))
                 	{
                 		menuClickListener.onItemClick(category, rightListView.getSelection(), true, null);
                 		menuItems.valueAt(selectid).title = "添加到我的频道";
                 		menuItems.valueAt(selectid).focusIcon = R.drawable.add_f;
                 		menuItems.valueAt(selectid).normalIcon = R.drawable.add_n;
                 		
                 		ImageView icon = (ImageView) leftListView.getSelectionView().findViewById(R.id.img);		
                 		
                 		icon.setImageResource(menuItems.valueAt(leftListView.getSelection()).focusIcon);	
						TextView title = (TextView) leftListView.getSelectionView().findViewById(R.id.title);
						 title.setText("添加到我的频道");
                 	}
                 	
                 	
				}
				// Enter is consumed whether or not any branch matched.
				return true;								
			}

		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Inflates the menu layout without a parent, lets ScreenAdapter adapt it, looks up every child
	 * this class drives, then adds it at 1920x1080. The other methods use these fields directly,
	 * so this must finish before setMenuData.
	 */
	private void initViews() {
		context = getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.play_menu_dialog, null);
		ScreenAdapter.getInstance(getContext()).adaptView(view);

		rightListView = (NewListView) view.findViewById(R.id.listview_right);
		leftFocus = (ImageView) view.findViewById(R.id.left_focus);
		// The menu starts with focus on the left column, matching leftFocused's initial true.
		leftFocus.setVisibility(View.VISIBLE);
		rightFocus = (ImageView) view.findViewById(R.id.right_focus);
		rightFocus.setVisibility(View.INVISIBLE);
		rightBackground = (ImageView) view.findViewById(R.id.right_background);
		rightMenuLayout = view.findViewById(R.id.menu_layout_right);
		arrowUp = (ImageView) view.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) view.findViewById(R.id.arrow_down);
		leftListView = (NewListView) view.findViewById(R.id.listview_left);
		leftSelect = view.findViewById(R.id.menu_left_select);
		addView(view, 1920, 1080);

		// All row offsets derive from this value, so it must match the row height of the inflated
		// lists.
		rowHeight = ScreenAdapter.scale(72);
	}

	/**
	 * Options for the player entry (key 6); clicks report the row index, so this order fixes what
	 * each index means, and index 0 is the default set in buildResolutionItem.
	 */
	private static List<String> getResolutionData() {
		List<String> lstStr = new ArrayList<String>();
		lstStr.add("系统播放器");
		lstStr.add("第三方播放器");
		return lstStr;
	}

	/**
	 * Scale options whose row indexes reach the click listener; index 0 matches the default
	 * subtitle in buildScaleItem.
	 */
	private static List<String> getScaleData() {
		List<String> lstStr = new ArrayList<String>();
		lstStr.add("原始比例");
		lstStr.add("宽屏");
		lstStr.add("16:9");
		lstStr.add("4:3");
		return lstStr;
	}

	/**
	 * Live preview for the scale entry: when the highlighted left row is "视频比例", the right row's
	 * text becomes the entry's subtitle, the left row's info view shows it, and the listener hears
	 * the index with false, unlike Enter presses, which pass true.
	 */
	void notifyItemChanged() {
		if (menuClickListener != null) {
			if (menuItems.valueAt(leftListView.getSelection()).title.equals("视频比例")) {
				int selIndex = leftListView.getSelection();
				// Guards getItem against a right selection past this entry's option count.
				if (rightListView.getSelection() < menuItems.valueAt(selIndex).adapter
						.getCount()) {
					String scale = (String) menuItems.valueAt(selIndex).adapter
							.getItem(rightListView.getSelection());
					menuItems.valueAt(selIndex).subtitle = scale;
					TextView title = (TextView) leftListView.getViewAt(
							selIndex).findViewById(R.id.info);
					if (title != null)
						title.setText(menuItems.valueAt(selIndex).subtitle);
					menuClickListener.onItemClick(menuItems.valueAt(selIndex).title,
							rightListView.getSelection(), false, "");
				}
			}
		}
	}

	/**
	 * Positions the right focus frame within a four-row window. Example: position 6 gives 6 % 4 =
	 * 2, so the frame sits 2 * rowHeight plus focusOffsetY from the top.
	 */
	void animateFocusTo(int centerPosition) {
		int targetPosition = centerPosition % 4;
		int offset = rowHeight * targetPosition;

		// Duration 0 makes the move immediate; HighlightAnimationListener is attached to the same
		// animator.
		ViewPropertyAnimator
				.animate(rightFocus)
				.translationY(offset + focusOffsetY)
				.setDuration(0)
				.setListener(new HighlightAnimationListener(this));
	}

	/**
	 * Records selectIndex on the entry under key and refreshes its left-row subtitle or icon. Keys
	 * not in menuItems are ignored; each key has its own refresh rule, and unknown keys only store
	 * the index.
	 */
	public void updateItemSelection(int key, int selectIndex) {
		if (menuItems.indexOfKey(key) < 0)
			return;
		MenuItem menuItem = menuItems.get(key);
		menuItem.selectedIndex = selectIndex;
		switch (key) {
		case 1:

			// The source index must fall inside the full list of the current mode; out-of-range
			// values change nothing beyond the index stored just above.
			if (!((sourceMode == 1 && selectIndex >= sourceIcons.size())
					|| (sourceMode == 2 && selectIndex >= sourceNames.size()))) {
				menuItems.get(key).selectedIndex = selectIndex;
				if (sourceMode == 1)
					menuItems.get(key).selectedIcon = sourceIcons
							.get(selectIndex);
				// Icon mode shows the chosen source's logo in the left row's img_info view; name
				// mode shows its label in the info text.
				if (sourceMode == 1) {
					ImageView img = (ImageView) leftListView.getViewAt(
							menuItems.indexOfKey(key)).findViewById(
							R.id.img_info);

					img.setImageResource(menuItems.get(key).selectedIcon);
				} else {
					TextView title = (TextView) leftListView.getViewAt(
							menuItems.indexOfKey(key)).findViewById(R.id.info);
					title.setText(sourceNames.get(selectIndex));
				}
				// Rebuilds the filtered list so the right column offers every source but the new
				// current one, e.g. full indexes 0 to 3 with 1 chosen leave 0, 2 and 3.
				if (sourceMode == 1) {
					List<Integer> newList = new ArrayList<Integer>();
					for (int i = 0; i < sourceIcons.size(); i++) {
						if (i != selectIndex)
							newList.add(sourceIcons.get(i));
					}
					filteredIcons = newList;
				} else {
					List<String> newList = new ArrayList<String>();
					for (int i = 0; i < sourceNames.size(); i++) {
						if (i != selectIndex)
							newList.add(sourceNames.get(i));
					}
					filteredNames = newList;
				}
				SourceAdapter adapter = (SourceAdapter) menuItems.get(key).adapter;
				if (sourceMode == 1)
					adapter.setIconItems(filteredIcons);
				else
					adapter.setNameItems(filteredNames);

				// The right list is only rebuilt if the source row is the one under the left
				// cursor; otherwise layoutRightPanel picks up the new adapter items later.
				if (leftListView.getSelection() == menuItems.indexOfKey(key))
					rightListView.resetAdapter(adapter, 190, 63);
			}
			break;
		// Period labels read "<number>期 <period>", so cutting before the first "期" and appending
		// it again leaves the number, e.g. "5期 p" becomes "5期".
		case 2: {
			String title = menuItems.get(key).adapter
					.getItem(selectIndex).toString();
			title = title.substring(0, title.indexOf("期"));
			menuItems.get(key).subtitle = title + "期";
			TextView textView = (TextView) leftListView.getViewAt(
					menuItems.indexOfKey(key)).findViewById(R.id.info);
			textView.setText(menuItems.get(key).subtitle);
			break;
		}
		case 3: // update video set selection

			// Episode-set subtitle is the episode number plus "集"; the adapter is also told the
			// selected row so it can mark it.
			menuItems.get(key).subtitle = menuItems.get(key).adapter
					.getItem(selectIndex) + "集";
			TextView textView = (TextView) leftListView.getViewAt(
					menuItems.indexOfKey(key)).findViewById(R.id.info);
			textView.setText(menuItems.get(key).subtitle);

			SetAdapter adapter = (SetAdapter) menuItems.get(key).adapter;
			adapter.setSelected(selectIndex);

			break;
		// Quality, scale and player entries simply show the chosen option's text as their
		// subtitle.
		case 4:
		case 5:
		case 6:
			menuItems.get(key).subtitle = (String) menuItems.get(key).adapter
					.getItem(selectIndex);
			TextView title = (TextView) leftListView.getViewAt(
					menuItems.indexOfKey(key)).findViewById(R.id.info);
			title.setText(menuItems.get(key).subtitle);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the neighbouring-item entry from the detail record: type 0 fills an episode grid
	 * under key 3, type 1 a period list under key 2; other types add nothing. episodeUrls is
	 * filled in step with the labels.
	 */
	private void loadEpisodeItem(
			String url,
			DetailData detail) {
		videoInfo = detail;

		if (detail.type == 0) { // video episode

			episodeUrls = new ArrayList<String>();
			MenuItem item = new MenuItem();
			item.normalIcon = R.drawable.around_n;
			item.focusIcon = R.drawable.around_f;
			item.title = "相邻剧集";

			List<String> dataNames = new ArrayList<String>();
			for (int i = 0; i < detail.episodes.size(); i++) {
				episodeUrls.add(detail.episodes.get(i).url);
				// The loop has no break, so the last episode whose URL matches sets selectedIndex;
				// with no match the MenuItem's own default stays.
				if (url.equals(detail.episodes.get(i).url)) {
					item.selectedIndex = i;
				}
				dataNames.add(detail.episodes.get(i).number);
			}
			// With no episodes the method returns before storing the entry, so key 3 is absent and
			// episodeUrls stays an empty list.
			if(dataNames.size()==0) return;

			item.subtitle = detail.episodes.get(item.selectedIndex).number + "集";

			SetAdapter adapter = new SetAdapter(context);
			adapter.setItems(dataNames);

			item.adapter = adapter;

			menuItems.put(3, item);

		} else if (detail.type == 1) { // variety period
			// Periods from all groups are flattened into one list, so a label's index is counted
			// across groups: with groups of 3 and 2 items, the second group's first item is index
			// 3.
			episodeUrls = new ArrayList<String>();
			MenuItem item = new MenuItem();
			item.normalIcon = R.drawable.around_n;
			item.focusIcon = R.drawable.around_f;
			item.title = "相邻节目";

			List<String> dataNames = new ArrayList<String>();
			for (int i = 0; i < detail.groups.size(); i++) {
				for (int j = 0; j < detail.groups.get(i).items.size(); j++) {
					dataNames.add(detail.groups.get(i).items.get(j).number
							+ "期 "
							+ detail.groups.get(i).items.get(j).period);
					episodeUrls.add(detail.groups.get(i).items.get(j).url);
				}

			}

			// The current period is found by its URL in the flat list, and its subtitle is cut
			// from the label the same way updateItemSelection does for key 2.
			item.selectedIndex = episodeUrls.indexOf(url);
			String title = dataNames.get(item.selectedIndex);
			title = title.substring(0, title.indexOf("期"));

			item.subtitle = title + "期";

			PeriodAdapter adapter = new PeriodAdapter(context);
			adapter.setItems(dataNames);

			item.adapter = adapter;
			menuItems.put(2, item);
		}
	}

	/**
	 * Rebuilds the whole menu for a new item. rightClickMode 1 gives only the scale entry; other
	 * modes add favorite, source, episode, quality, scale and player entries as the detail record
	 * allows, then showMenu binds everything.
	 */
	public void setMenuData(
			int rightClickMode, List<String> sources, List<String> qualities,
			String currentUrl, DetailData detail,
			boolean hasHistory, boolean musicHasFav) {
		leftFocus.setVisibility(View.VISIBLE);
		this.leftPosition = 0;
		this.rightPosition = 0;
		// Entries from the previous item are dropped so keys can be filled afresh.
		menuItems.clear();

		if (rightClickMode == 1) {

			buildScaleItem();
			showMenu();

		} else {
			// The "mv" category gets the music favorite toggle under key 0.
			if (detail != null && detail.category!=null&& detail.category.equals("mv")) {
				buildMusicFavoriteItem(musicHasFav);
			}
			// Mode 2 puts the channel toggle under key 0 as well, replacing a music toggle added
			// just above; it takes its state from musicHasFav.
			if (rightClickMode == 2) {

				buildChannelFavoriteItem(musicHasFav);
			}

			// With a detail record, sources use logo icons (mode 1) except for the hot, mv and
			// xiqu categories, which get no source entry; without one they use text labels (mode
			// 2).
			if (detail != null) {
				if (detail.category.equals("hot") || detail.category.equals("mv")
						|| detail.category.equals("xiqu")) {

				} else {
					loadSourceItem(sources, 1);
				}
			} else {

				loadSourceItem(sources, 2);
			}

			// Episode and quality entries need the detail record; the scale entry is always added,
			// so menuItems is never empty when showMenu runs.
			if (detail != null)
				loadEpisodeItem(currentUrl, detail);

			if (detail != null)
				loadQualityItem(qualities);
			buildScaleItem();
			// The player choice is only offered when no detail record is given.
			if (detail == null)
				buildResolutionItem();

			showMenu();
		}
	}

	/**
	 * Set to true at the end of showMenu.
	 */
	boolean initialized = false;

	/**
	 * Adds the quality entry under key 4, turning codes into labels; unknown codes are dropped, so
	 * ["HD","ZZ","ST"] gives ["超清","标清"]. A null argument adds nothing, and the default subtitle
	 * is "高清" whatever the list holds.
	 */
	void loadQualityItem(List<String> qualities) {
		if (qualities == null || menuItems == null || context == null)
			return;

		MenuItem item = new MenuItem();
		item.normalIcon = R.drawable.paul_sharpness_unfocus;
		item.focusIcon = R.drawable.paul_sharpness_focus;
		item.title = "清晰度";
		item.subtitle = "高清";

		OptionAdapter adapter = new OptionAdapter(context);

		List<String> qualityTexts = new ArrayList<String>();
		for (int i = 0; i < qualities.size(); i++) {
			if (qualities.get(i).equals("ST"))
				qualityTexts.add("标清");
			else if (qualities.get(i).equals("SD"))
				qualityTexts.add("高清");
			else if (qualities.get(i).equals("HD"))
				qualityTexts.add("超清");
			else if (qualities.get(i).equals("XD"))
				qualityTexts.add("蓝光");
		}

		adapter.setItems(qualityTexts);
		item.adapter = adapter;

		// The entry is stored whenever the code list is non-empty, even if no code was recognized
		// and the adapter is empty.
		if (qualities.size() > 0)
			menuItems.put(4, item);
	}

	/**
	 * 1 shows sources as logo icons, 2 as text labels; the index mapping in dispatchKeyEvent,
	 * updateItemSelection and showMenu all branch on it.
	 */
	private int sourceMode = 1;

	/**
	 * Full source lists in server order, indexed by full source index; only the one matching
	 * sourceMode is built.
	 */
	List<Integer> sourceIcons;
	List<String> sourceNames;
	/**
	 * Source lists with the current source removed, as shown in the right column.
	 */
	List<Integer> filteredIcons;
	List<String> filteredNames;

	/**
	 * Builds the source entry under key 1 in the given mode. Each source string is matched to a
	 * logo (mode 1) or a label (mode 2), one per input element, so list positions stay aligned
	 * with the input order.
	 */
	void loadSourceItem(List<String> sources, int mode) {
		// The mode is recorded before the empty check, so it changes even when no source entry is
		// built.
		sourceMode = mode;

		if (sources == null || sources.size() <= 0)
			return;
		MenuItem item = new MenuItem();
		item.normalIcon = R.drawable.paul_play_skip_unfocus;
		item.focusIcon = R.drawable.paul_play_skip_focus;
		item.title = "视频源";
		SourceAdapter adapter = new SourceAdapter(context);
		adapter.setMode(mode);

		// Unmatched source strings fall back to the srclogo_qita icon, keeping one icon per
		// source.
		if (mode == 1) {
			List<Integer> resIcons = new ArrayList<Integer>();
			for (int i = 0; i < sources.size(); i++) {
				String source = sources.get(i);
				if (source.equals("fengxin") || source.equals("fengxing")
						|| source.equals("funshion"))
					resIcons.add(R.drawable.fengxing);
				else if (source.equals("kankan") || source.equals("kankannews")
						|| source.equals("xunlei"))
					resIcons.add(R.drawable.kankan);
				else if (source.equals("s56") || source.equals("s56com"))
					resIcons.add(R.drawable.s56);
				else if (source.equals("cntv"))
					resIcons.add(R.drawable.cntv);
				else if (source.equals("huashu"))
					resIcons.add(R.drawable.huashu);
				else if (source.equals("ifeng"))
					resIcons.add(R.drawable.ifeng);
				else if (source.equals("iqiyi") || source.equals("qiyi"))
					resIcons.add(R.drawable.iqiyi);
				else if (source.equals("ku6"))
					resIcons.add(R.drawable.ku6);
				else if (source.equals("kumi"))
					resIcons.add(R.drawable.kumi);
				else if (source.equals("lekan"))
					resIcons.add(R.drawable.lekan);
				else if (source.equals("leshi"))
					resIcons.add(R.drawable.leshi);
				else if (source.equals("letv"))
					resIcons.add(R.drawable.letv);
				else if (source.equals("m1905"))
					resIcons.add(R.drawable.m1905);
				else if (source.equals("mtime"))
					resIcons.add(R.drawable.mtime);
				else if (source.equals("pps"))
					resIcons.add(R.drawable.pps);
				else if (source.equals("pptv"))
					resIcons.add(R.drawable.pptv);
				else if (source.equals("qita"))
					resIcons.add(R.drawable.srclogo_qita);
				else if (source.equals("qq"))
					resIcons.add(R.drawable.qq);
				else if (source.equals("sina"))
					resIcons.add(R.drawable.sina);
				else if (source.equals("sohu"))
					resIcons.add(R.drawable.sohu);
				else if (source.equals("taomi"))
					resIcons.add(R.drawable.taomi);
				else if (source.equals("tudou"))
					resIcons.add(R.drawable.tudou);
				else if (source.equals("tv189"))
					resIcons.add(R.drawable.tv189);
				else if (source.equals("verycd"))
					resIcons.add(R.drawable.verycd);
				else if (source.equals("wasu"))
					resIcons.add(R.drawable.wasu);
				else if (source.equals("youku"))
					resIcons.add(R.drawable.youku);
				else if (source.equals("baiduyun"))
					resIcons.add(R.drawable.baiduyun);
				else if (source.equals("baiduyun1"))
					resIcons.add(R.drawable.baiduyun1);
				else if (source.equals("baiduyun2"))
					resIcons.add(R.drawable.baiduyun2);
				else
					resIcons.add(R.drawable.srclogo_qita);
			}
			// The full icon list is kept so later filtering can remove the current source by
			// index.
			this.sourceIcons = resIcons;
			adapter.setIconItems(resIcons);
			item.adapter = adapter;
		} else {
			// Labels are "源" plus a 1-based position and the source string; "qita" and unmatched
			// strings get the position only. Example: "youku" at index 0 gives "源1-youku", "abc"
			// at index 2 gives "源3".
			List<String> itemNames = new ArrayList<String>();
			for (int i = 0; i < sources.size(); i++) {
				String source = sources.get(i);
				if (source.equals("fengxin") || source.equals("fengxing")
						|| source.equals("funshion"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("kankan") || source.equals("kankannews")
						|| source.equals("xunlei"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("s56") || source.equals("s56com"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("cntv"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("huashu"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("ifeng"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("iqiyi") || source.equals("qiyi"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("ku6"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("kumi"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("lekan"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("leshi"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("letv"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("m1905"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("mtime"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("pps"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("pptv"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("qita"))
					itemNames.add("源" + (i + 1));
				else if (source.equals("qq"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("sina"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("sohu"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("taomi"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("tudou"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("tv189"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("verycd"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("wasu"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("youku"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("baiduyun"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("baiduyun1"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else if (source.equals("baiduyun2"))
					itemNames.add("源" + (i + 1) + "-" + source);
				else
					itemNames.add("源" + (i + 1));
			}
			this.sourceNames = itemNames;
			adapter.setNameItems(itemNames);
			item.adapter = adapter;
		}

		// Always true here, since an empty or null list returned earlier.
		if (sources.size() > 0)
			menuItems.put(1, item);
	}

	/**
	 * Mode 0 takes the general path without the channel toggle.
	 */
	public void setMenuData(List<String> sources, List<String> qualities,
			String currentUrl, DetailData detail,
			boolean hasHistory, boolean musicHasFav) {
		setMenuData(0, sources, qualities, currentUrl, detail, hasHistory,
				musicHasFav);
	}

	/**
	 * Favorite toggle under key 0 whose title and icons show the action available; it has no
	 * adapter, so layoutRightPanel keeps the right panel hidden for it.
	 */
	void buildMusicFavoriteItem(boolean hasMine) {
		MenuItem mineItem = new MenuItem();
		if (!hasMine) {
			mineItem.normalIcon = R.drawable.add_n;
			mineItem.focusIcon = R.drawable.add_f;
			mineItem.title = "添加到我的音乐";
		} else {
			mineItem.normalIcon = R.drawable.delete_n;
			mineItem.focusIcon = R.drawable.delete_f;
			mineItem.title = "从我的音乐删除";
		}
		menuItems.put(0, mineItem);
	}

	/**
	 * Same as the music toggle, for channels; also stored under key 0.
	 */
	void buildChannelFavoriteItem(boolean hasMine) {
		MenuItem mineItem = new MenuItem();
		if (!hasMine) {
			mineItem.normalIcon = R.drawable.add_n;
			mineItem.focusIcon = R.drawable.add_f;
			mineItem.title = "添加到我的频道";
		} else {
			mineItem.normalIcon = R.drawable.delete_n;
			mineItem.focusIcon = R.drawable.delete_f;
			mineItem.title = "从我的频道删除";
		}
		menuItems.put(0, mineItem);
	}

	/**
	 * Scale entry under key 5 with four options and "原始比例" as its starting subtitle.
	 */
	void buildScaleItem() {
		MenuItem scaleItem = new MenuItem();
		scaleItem.normalIcon = R.drawable.scale_n;
		scaleItem.focusIcon = R.drawable.scale_f;
		scaleItem.title = "视频比例";
		scaleItem.subtitle = "原始比例";
		OptionAdapter scaleAdapter = new OptionAdapter(context);
		scaleAdapter.setItems(getScaleData());
		scaleItem.adapter = scaleAdapter;
		menuItems.put(5, scaleItem);
	}

	/**
	 * Shapes the right panel for the entry at left row leftIndex: clears earlier translations,
	 * hides the panel when there is nothing to choose, otherwise sizes the background, focus frame
	 * and list for that key and binds its adapter and selection listener.
	 */
	void layoutRightPanel(int leftIndex) {
		rightListView.setIsAnimationing(false);
		ViewHelper.setTranslationY(rightFocus, 0);
		MenuItem selectedItem = menuItems.valueAt(leftIndex);


		// Earlier layouts may have shifted these views, so every call starts from zero offsets.
		focusOffsetY = 0;
		ViewHelper.setTranslationY(rightMenuLayout, 0f);
		ViewHelper.setTranslationY(rightListView, 0f);
		int key = menuItems.keyAt(leftIndex);
		// For sources the full list decides: the panel only appears when at least two sources
		// exist, even though it shows one row fewer.
		if (key == 1) {
			if (!((sourceMode == 1 && sourceIcons.size() > 1) || (sourceMode == 2 && sourceNames
					.size() > 1))) {
				hideArrows();
				rightBackground.setVisibility(View.INVISIBLE);
				rightListView.setVisibility(View.INVISIBLE);
				return;
			} else {
				rightListView.resetAdapter(selectedItem.adapter, 190, 63);
			}
		} else if (selectedItem.adapter == null
				|| selectedItem.adapter.getCount() < 2) {
			// Entries without an adapter or with fewer than two options show no right panel.
			rightBackground.setVisibility(View.INVISIBLE);
			rightListView.setVisibility(View.INVISIBLE);
			hideArrows();
			return;
		}
		rightBackground.setVisibility(View.VISIBLE);
		rightListView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams bgParams = null;
		AbsoluteLayout.LayoutParams focusParams = null;
		AbsoluteLayout.LayoutParams listViewParams = null;
		// The default label sits between cases but only catches keys without their own case (1, 4
		// and 5 here).
		switch (key) {
		// Favorite entries keep the right side hidden.
		case 0: // favorite
			rightBackground.setVisibility(View.INVISIBLE);
			rightListView.setVisibility(View.INVISIBLE);
			hideArrows();
			break;
		// Periods use the wide panel and open at the stored selection; the focus frame starts at
		// selectedIndex % 4 rows, and period moves go to PeriodSelectionListener.
		case 2: // variety period
			focusParams = (AbsoluteLayout.LayoutParams) rightFocus
					.getLayoutParams();
			focusParams.width = ScreenAdapter.scale(469);
			focusParams.height = ScreenAdapter.scale(108);
			rightFocus.setLayoutParams(focusParams);
			rightFocus.setImageResource(R.drawable.menu_focus_variety);

			bgParams = (RelativeLayout.LayoutParams) rightBackground
					.getLayoutParams();
			bgParams.width = ScreenAdapter.scale(440);
			bgParams.height = ScreenAdapter.scale(342);
			rightBackground.setLayoutParams(bgParams);
			rightBackground.setImageResource(R.drawable.menu_right_bg_variety);

			listViewParams = (AbsoluteLayout.LayoutParams) rightListView
					.getLayoutParams();
			listViewParams.width = ScreenAdapter.scale(440);
			rightListView.setLayoutParams(listViewParams);

			rightListView.setSelection(selectedItem.selectedIndex);
			ViewHelper.setTranslationY(rightFocus,
					rowHeight * (selectedItem.selectedIndex % 4));
			rightListView.setAdapterAt(selectedItem.adapter, 440, 62, selectedItem.selectedIndex);
			rightListView.setSelectionChange(new PeriodSelectionListener(this));
			break;

		// Source, quality and scale share the narrow single-column layout with the shared
		// selection listener.
		default: // normal case
			bgParams = (RelativeLayout.LayoutParams) rightBackground
					.getLayoutParams();
			bgParams.width = ScreenAdapter.scale(196);
			bgParams.height = ScreenAdapter.scale(342);
			rightBackground.setLayoutParams(bgParams);
			rightBackground.setImageResource(R.drawable.menu_right_bg_source);

			focusParams = (AbsoluteLayout.LayoutParams) rightFocus
					.getLayoutParams();
			focusParams.width = ScreenAdapter.scale(226);
			focusParams.height = ScreenAdapter.scale(108);
			rightFocus.setLayoutParams(focusParams);
			rightFocus.setImageResource(R.drawable.right_focus);

			rightMode = 1;
			listViewParams = (AbsoluteLayout.LayoutParams) rightListView
					.getLayoutParams();
			listViewParams.width = ScreenAdapter.scale(196);
			rightListView.setLayoutParams(listViewParams);

			rightListView.resetAdapter(selectedItem.adapter, 190, 62);
			rightListView.setSelectionChange(selectionListener);

			break;
		// Episode sets use the narrowest panel; the adapter is told the selected row before the
		// list opens at that index.
		case 3: // video set
			rightMode = 2;
			bgParams = (RelativeLayout.LayoutParams) rightBackground
					.getLayoutParams();
			bgParams.width = ScreenAdapter.scale(122);
			bgParams.height = ScreenAdapter.scale(342);
			rightBackground.setLayoutParams(bgParams);
			rightBackground.setImageResource(R.drawable.menu_right_bg_tv);

			focusParams = (AbsoluteLayout.LayoutParams) rightFocus
					.getLayoutParams();
			focusParams.width = ScreenAdapter.scale(152);
			focusParams.height = ScreenAdapter.scale(108);
			rightFocus.setLayoutParams(focusParams);
			rightFocus.setImageResource(R.drawable.menu_tv_focus);

			SetAdapter setAdapter = (SetAdapter) selectedItem.adapter;
			setAdapter.setSelected(selectedItem.selectedIndex);

			ViewHelper.setTranslationY(rightFocus,
					rowHeight * (selectedItem.selectedIndex % 4));
			rightListView.setAdapterAt(selectedItem.adapter, 122, 62, selectedItem.selectedIndex);
			rightListView.setSelectionChange(selectionListener);

			break;
		// The player panel is shorter and moved down by a scaled 160, and focusOffsetY of -19 is
		// added to the focus frame here and in animateFocusTo.
		case 6: // player
			focusOffsetY = ScreenAdapter.scale(-19);
			focusParams = (AbsoluteLayout.LayoutParams) rightFocus
					.getLayoutParams();
			focusParams.width = ScreenAdapter.scale(296);
			focusParams.height = ScreenAdapter.scale(118);
			rightFocus.setLayoutParams(focusParams);
			rightFocus.setImageResource(R.drawable.menu_right_jiema);

			bgParams = (RelativeLayout.LayoutParams) rightBackground
					.getLayoutParams();
			bgParams.width = ScreenAdapter.scale(266);
			bgParams.height = ScreenAdapter.scale(173);
			rightBackground.setLayoutParams(bgParams);
			rightBackground.setImageResource(R.drawable.menu_bg_resolution);

			listViewParams = (AbsoluteLayout.LayoutParams) rightListView
					.getLayoutParams();
			listViewParams.width = ScreenAdapter.scale(266);
			rightListView.setLayoutParams(listViewParams);

			ResolutionAdapter adapter = (ResolutionAdapter) selectedItem.adapter;
			adapter.setSelected(selectedItem.selectedIndex);

			ViewHelper.setTranslationY(rightListView, ScreenAdapter.scale(-13));
			ViewHelper.setTranslationY(rightMenuLayout, ScreenAdapter.scale(160));
			ViewHelper.setTranslationY(rightFocus, rowHeight
					* (selectedItem.selectedIndex % 4) + focusOffsetY);
			rightListView.setAdapterAt(selectedItem.adapter, 266, 63, selectedItem.selectedIndex);
			rightListView.setSelectionChange(selectionListener);
			break;
		}
	}

	/**
	 * Receives every click; without a listener Enter presses change nothing and notifyItemChanged
	 * does nothing.
	 */
	public void setOnMenuClick(MenuClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}

	/**
	 * Player entry under key 6, starting on index 0, the first option of getResolutionData.
	 */
	void buildResolutionItem() {
		MenuItem item = new MenuItem();
		item.normalIcon = R.drawable.decode_n;
		item.focusIcon = R.drawable.decode_f;
		item.title = "播放器";
		item.subtitle = "系统播放器";

		ResolutionAdapter resolutionAdapter = new ResolutionAdapter(context);
		resolutionAdapter.setItems(getResolutionData());

		int selectedIndex = 0;
		resolutionAdapter.setSelected(selectedIndex);
		item.adapter = resolutionAdapter;
		menuItems.put(6, item);
	}

	/**
	 * Follows a left-list selection change: moves the row marker and left focus frame to selection
	 * * rowHeight (row 3 gives 3 * rowHeight) and relayouts the right panel, with the animating
	 * flag set around the work.
	 */
	void refreshLeftSelection() {
		leftListView.setIsAnimationing(true);

		int selection = leftListView.getSelection();

		ViewHelper.setTranslationY(leftSelect, rowHeight * selection);
		ViewHelper.setTranslationY(leftFocus, rowHeight * selection);

		leftListView.blurSelection();
		layoutRightPanel(selection);

		leftListView.setIsAnimationing(false);
	}

	void hideArrows() {
		arrowUp.setVisibility(View.INVISIBLE);
		arrowDown.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the menu to its first state: focus on the left, fresh MenuAdapter over menuItems,
	 * zero offsets and default right-panel styling, then lays out the right panel for left row 0
	 * and marks the view initialized.
	 */
	void showMenu() {
		leftFocused = true;

		rightFocus.setVisibility(View.INVISIBLE);
		leftSelect.setVisibility(View.INVISIBLE);

		menuAdapter = new MenuAdapter(context);
		menuAdapter.setItems(menuItems);

		rightListView.setArrowChange(arrowListener);
		leftListView.resetAdapter(menuAdapter, 360, 63);
		leftListView.setSelectionChange(new LeftSelectionChangeListener(this));
		ViewHelper.setTranslationY(leftFocus, 0);
		ViewHelper.setTranslationY(leftSelect, 0);
		ViewHelper.setTranslationY(rightFocus, 0);

		rightFocus.setImageResource(R.drawable.right_focus);
		rightBackground.setImageResource(R.drawable.menu_right_bg_source);
		rightMode = 1;
		AbsoluteLayout.LayoutParams listViewParams = (AbsoluteLayout.LayoutParams) rightListView
				.getLayoutParams();
		listViewParams.width = ScreenAdapter.scale(196);
		rightListView.setLayoutParams(listViewParams);

		// valueAt(0) is the first left row, which is the key-0 favorite entry when one exists;
		// setMenuData always adds the scale entry, so the array is never empty here.
		MenuItem sourceItem = menuItems.valueAt(0);
		if(sourceItem.adapter == null || sourceItem.adapter.getCount()<=1){
			rightBackground.setVisibility(View.INVISIBLE);
			rightListView.setVisibility(View.INVISIBLE);
			// When the first row has no options, the source entry under key 1 still gets its
			// filtered list so it is ready once that row is highlighted.
			MenuItem secSourceItem = menuItems.get(1);
			if(secSourceItem!=null)
			{
				if(secSourceItem!= null && secSourceItem.adapter != null && secSourceItem.adapter.getCount()>1 )
				{
					//use the secondary source item
					
					if (sourceMode == 1) {
						List<Integer> newList = new ArrayList<Integer>();
						for (int i = 0; i < sourceIcons.size(); i++) {
							if (i != secSourceItem.selectedIndex)
								newList.add(sourceIcons.get(i));
						}
						filteredIcons = newList;
						((SourceAdapter) secSourceItem.adapter).setIconItems(newList);
					} else {
						List<String> newList = new ArrayList<String>();
						for (int i = 0; i < sourceNames.size(); i++) {
							if (i != secSourceItem.selectedIndex)
								newList.add(sourceNames.get(i));
						}
						filteredNames = newList;
						((SourceAdapter) secSourceItem.adapter).setNameItems(newList);
					}
					
				}
				
			}
		}
		else{
			rightBackground.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.VISIBLE);
			// When the first row is the source entry, the current source is removed from the list
			// the right column shows.
			if (sourceItem.title.equals("视频源")) {
				if (sourceMode == 1) {
					List<Integer> newList = new ArrayList<Integer>();
					for (int i = 0; i < sourceIcons.size(); i++) {
						if (i != sourceItem.selectedIndex)
							newList.add(sourceIcons.get(i));
					}
					filteredIcons = newList;
					((SourceAdapter) menuItems.valueAt(0).adapter).setIconItems(newList);
				} else {
					List<String> newList = new ArrayList<String>();
					for (int i = 0; i < sourceNames.size(); i++) {
						if (i != sourceItem.selectedIndex)
							newList.add(sourceNames.get(i));
					}
					filteredNames = newList;
					((SourceAdapter) menuItems.valueAt(0).adapter).setNameItems(newList);
				}
			}
	
			rightListView.resetAdapter(sourceItem.adapter, 190, 63);
		}

		// Applies the per-key layout for the first row on top of the defaults set above.
		layoutRightPanel(0);
		initialized = true;
	}

}
