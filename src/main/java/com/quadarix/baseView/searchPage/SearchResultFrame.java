/*
 * Lays out one search results screen: a category column, a poster list, an actor list, a no-result
 * message and a page indicator. setSearchData stores the data and keyword, writes each category
 * label with its item count, then calls updateResults. updateResults loads the current category's
 * items, recomputes the page count and shows the matching list or the no-result message.
 * dispatchKeyEvent offers keys to the part holding focus first, then moves focus between the
 * column and the visible list on left and right.
 */
package com.quadarix.baseView.searchPage;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.SearchCategoryKeys;
import com.quadarix.model.SearchResult;
import com.quadarix.model.SearchResultGroup;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class SearchResultFrame extends RelativeLayout {
	private TextView pageIndicator;
	private SearchPageResultListContainer listView;
	private SearchResultActorListPosterLayoutView actorListView;
	private TextView noResultView;
	private View currentFocusView;
	private SearchResultCategory categoryView;
	private ArrayList listItems;
	private ArrayList actorItems;
	private SearchResult searchData;
	private PageChangeListener pageChangeListener = new FramePageChangeListener(
			this);
	String keyword;

	/**
	 * The order matches the label indexes: entry i is written to label i, setDefaultType uses the
	 * same positions, and the actor label follows the last entry.
	 */
	String[] categoryKeys = { SearchCategoryKeys.DEFAULT_CATEGORY, SearchCategoryKeys.MOVIE_TV,
			SearchCategoryKeys.ZONGYI, SearchCategoryKeys.HOT, SearchCategoryKeys.COMIC_KIDS,
			SearchCategoryKeys.MV_JILU_XIQU };

	String currentCategory = SearchCategoryKeys.DEFAULT_CATEGORY;
	int currentPage = 0;
	private int pageCount = 1;

	public SearchResultFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Returns the items of the first group whose key equals the category, or null when none
	 * matches. searchData must already be set.
	 */
	private ArrayList getItemsByCategory(String category) {
		for (SearchResultGroup g : (ArrayList<SearchResultGroup>) searchData.groups) {
			if (g.key.equals(category))
				return g.items;
		}
		return null;
	}

	private void initViews() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.search_page_result_frame, this, true);
		pageIndicator = (TextView) view
				.findViewById(R.id.search_page_count_indicator);
		listView = (SearchPageResultListContainer) this
				.findViewById(R.id.search_page_result_list_container);
		listView.setPageChangeListener(pageChangeListener);

		actorListView = (SearchResultActorListPosterLayoutView) this
				.findViewById(R.id.search_page_result_actor_list_container);
		actorListView.setPageChangeListener(pageChangeListener);
		noResultView = (TextView) this
				.findViewById(R.id.sear_page_result_list_container_no_result);
		categoryView = (SearchResultCategory) view
				.findViewById(R.id.search_resule_category_layout_id);
		categoryView
				.setCategoryChangeListener(new FrameCategoryChangeListener(this));

	}

	final void updateResults() {
		updatePageCount();
		if (!currentCategory.equals(SearchCategoryKeys.ACTOR)) {
			actorListView.setVisibility(GONE);
			// Null or empty items show the no-result message, with the keyword in double quotes.
			// INVISIBLE here still counts as not visible for setFocus and for the key handling.
			if (listItems == null || listItems.size() == 0) {
				String noresultString = String.format(getResources().getString(
						R.string.sear_no_result_in_container), "\"" + keyword
						+ "\"");
				noResultView.setText(noresultString);
				noResultView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			} else {
				noResultView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setResults(listItems, pageCount);
			}
		} else {

			listView.setVisibility(GONE);
			if (actorItems == null || actorItems.size() == 0) {

				String noresultString = String.format(getResources().getString(
						R.string.sear_no_result_in_container), "\"" + keyword
						+ "\"");
				noResultView.setText(noresultString);
				noResultView.setVisibility(View.VISIBLE);
				actorListView.setVisibility(View.GONE);
			} else {
				noResultView.setVisibility(View.GONE);
				actorListView.setVisibility(View.VISIBLE);
				actorListView.setData(actorItems, pageCount);
			}

		}

	}

	private void updateCategoryCounts() {

		int i;
		for (i = 0; i < categoryKeys.length; i++) {
			String categoryName = categoryKeys[i];
			ArrayList items = getItemsByCategory(categoryName);
			String countStr = "0";
			if (items != null) {
				int count = items.size();
				// Counts above 99 are capped, so 150 items show "99+" and 7 show "7". A category
				// with no group shows 0. The key itself is the label text, followed by the count
				// in parentheses.
				if (count > 99)
					countStr = "99+";
				else
					countStr = "" + count;
			}
			categoryName += "(" + countStr + ")";
			categoryView.setCategoryName(i, categoryName);
		}

		String countStr = "0";
		if (searchData != null && searchData.actorGroup != null && searchData.actorGroup.items != null) {
			if (searchData.actorGroup.items.size() > 99)
				countStr = "99+";
			else
				countStr = "" + searchData.actorGroup.items.size();
		}
		// After the loop, i equals categoryKeys.length, so the actor label is the one right after
		// the last category.
		categoryView.setCategoryName(i, SearchCategoryKeys.ACTOR + "(" + countStr + ")");

	}

	private void updatePageCount() {

		currentPage = 0;
		if (!currentCategory.equals(SearchCategoryKeys.ACTOR)) {
			listItems = getItemsByCategory(currentCategory);
			if (listItems != null) {
				// Ceiling division by 8 results per page: 17 items give 2 + 1 = 3 pages, 16 give
				// 2, and 0 give 0.
				pageCount = (listItems.size() / 8)
						+ (listItems.size() % 8 > 0 ? 1 : 0);
			} else {
				currentPage = 0;
				pageCount = 0;
			}
		} else {
			// actorGroup must be non-null when the actor category is current, or this access
			// throws. Actors are paged 6 at a time.
			actorItems = searchData.actorGroup.items;
			if (actorItems != null) {
				pageCount = (actorItems.size() / 6)
						+ (actorItems.size() % 6 > 0 ? 1 : 0);
			} else {
				currentPage = 0;
				pageCount = 0;
			}

		}

		updatePageIndicator();
	}

	final void updatePageIndicator() {

		// With no pages the indicator reads "0/0页". Otherwise currentPage is zero-based, so index
		// 1 of 3 reads "2/3页". Only the first cur.length() characters get the index color.
		String cur = String.valueOf(pageCount > 0 ? (currentPage + 1) : 0);
		SpannableString sstr = new SpannableString(cur + "/" + pageCount + "页");
		sstr.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.search_page_index_color)), 0, cur.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sstr.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.color_poster_text_normal)), cur.length(),
				sstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pageIndicator.setText(sstr);
	}

	public void setSearchData(SearchResult data, String keyword) {
		this.keyword = keyword;
		this.searchData = data;
		updateCategoryCounts();
		updateResults();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Up events are returned as handled without reaching any child, so children get only the
		// other actions from this frame.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			// The focused part sees the key first. Only keys it leaves unhandled, such as left
			// from the category column, move focus here.
			if (currentFocusView == null
					|| !currentFocusView.dispatchKeyEvent(event)) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (currentFocusView == categoryView
							&& listView.getVisibility() == View.VISIBLE) {
						currentFocusView = listView;
						categoryView.setFocus(false);
						listView.setFocus(true);
					} else if (currentFocusView == categoryView
							&& actorListView.getVisibility() == View.VISIBLE) {
						currentFocusView = actorListView;
						categoryView.setFocus(false);
						actorListView.setFocus(true);
					} else {
						// Left from a list, or from a column with no visible list, clears focus on
						// all three parts and returns false so an outer view can take over.
						categoryView.setFocus(false);
						listView.setFocus(false);
						actorListView.setFocus(false);
						handled = false;
					}
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// Right always moves focus to the category column, even from the column
					// itself.
					currentFocusView = categoryView;
					categoryView.setFocus(true);
					listView.setFocus(false);
					actorListView.setFocus(false);
				} else
					handled = false;
			}
		}

		return handled;
	}

	public void setActivityContext(Activity activity) {
		listView.setActivityContext(activity);
		actorListView.setActivityContext(activity);
	}
	
	/**
	 * The position numbers follow categoryKeys order, and an empty or unknown type leaves the
	 * category unchanged. Nothing is reloaded here, so the choice applies on the next
	 * setSearchData.
	 */
	public void setDefaultType(String type){
		if(TextUtils.isEmpty(type)){
			return;
		}
		if(type.equals("movie")||type.equals("tv")){
			currentCategory = SearchCategoryKeys.MOVIE_TV;
			categoryView.setFocusPositon(1);
		}else if(type.equals("zongyi")){
			currentCategory = SearchCategoryKeys.ZONGYI;
			categoryView.setFocusPositon(2);
		}
		else if(type.equals("hot")){
			currentCategory = SearchCategoryKeys.HOT;
			categoryView.setFocusPositon(3);
		}
		else if(type.equals("comic")||type.equals("kids")){
			currentCategory = SearchCategoryKeys.COMIC_KIDS;
			categoryView.setFocusPositon(4);
		}
		else if(type.equals("mv")||type.equals("jilu")||type.equals("xiqu")){
			currentCategory = SearchCategoryKeys.MV_JILU_XIQU;
			categoryView.setFocusPositon(5);
		}
		
	}

	public void setFocus(boolean focus) {
		// Focus goes to the poster list if it is visible, else to the actor list, else to the
		// category column. The chosen part also becomes the first target of later key events.
		if (listView.getVisibility() == VISIBLE) {
			currentFocusView = listView;
			listView.setFocus(focus);
		} else if (actorListView.getVisibility() == VISIBLE) {
			currentFocusView = actorListView;
			actorListView.setFocus(focus);
		} else {
			currentFocusView = categoryView;
			categoryView.setFocus(focus);
		}

	}
}
