/*
 * Runs a filtered listing screen for one category: a horizontal sort bar, a tag list of filter
 * rows and a paged poster wall. The category type and a history path come from PageManager's
 * current params, and category data is fetched through ContentManager unless it is already cached.
 * dataCallback then selects the first sort option and requests page 1. Remote keys are routed by
 * focusArea to handleSortKey, the tag list or the poster wall, and each move between areas updates
 * focusArea and the views' focus. Each page request builds a query from the chosen sort code and
 * filter options; sortCallback updates the page count and titles, fills the wall and prefetches
 * the next page.
 */
package com.quadarix.kids;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.data.CategoryData;
import com.quadarix.data.KeyCallBack;
import com.quadarix.data.MvPage;
import com.quadarix.data.PageInfo;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.ListPosterLayoutView;
import com.quadarix.baseView.OkKeyListener;
import com.quadarix.baseView.PosterListener;
import com.quadarix.baseView.RetrievalTagListView;
import com.quadarix.baseView.SortListView;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;

public class RetrievalListActivity extends BaseActivity {
	
	SortListView sortList = null;
	RetrievalTagListView tagList = null;
	ImageView sortFocus = null;
	private TextView tagTitle = null;
	private TextView pageTitle = null;
	private TextView listTagTitle = null;
	TextView noMessage = null;//检索到0条内容的提示
	private View stripingRight = null;//华丽分割线
	ListPosterLayoutView posterList = null;
	private ProgressBar loadingBar = null;
	private int pageSize = 10;
	int pageIndex = 0;	
	int pageCount = 0;//多少页		
	String filterPath = "";//显示当前筛选项的路径
	String historyPrefix = "";
	boolean animating = false;
	int sortIndex = 0;
	int tagIndex = 0;
	int focusArea = -1;//0:排序栏 1:标签列表 2:海报墙
	View rootView;
	String category;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated without a parent and bound before setContentView, so bindViews can
		// look up children and change layout params before the tree is attached.
		rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_retrievallist, null);
		bindViews();
		setContentView(rootView);			
		contentView = rootView.findViewById(R.id.retrievallist_activity_layout);
	}
	
	private void bindViews(){
		// The type picks the category ("mv" switches to a smaller grid), and the path is prepended
		// to the filter path that gets logged.
		category = PageManager.getInstance().getCurrentParams().type;
		historyPrefix = PageManager.getInstance().getCurrentParams().path;
		//地图号
		sortList = (SortListView)rootView.findViewById(R.id.retrieval_sortLayout);
		//热门  详情
		tagList = (RetrievalTagListView)rootView.findViewById(R.id.retrieval_tagListView);
		//地图号 下面的焦点
		sortFocus = (ImageView)rootView.findViewById(R.id.retrieval_sortFocus);
		//“已选：新动画 0-9 动作 热血”
		tagTitle = (TextView) rootView.findViewById(R.id.retrieval_tagTitle);
		//当前页数/总页数
		pageTitle = (TextView) rootView.findViewById(R.id.retrieval_pageTitle);
		//最新电影
		listTagTitle = (TextView) rootView.findViewById(R.id.retrieval_listTagTitle);
		//当前筛选条件下无结果
		noMessage = (TextView) rootView.findViewById(R.id.retrievallistNoMessage);	
		//华丽分割线
		stripingRight = rootView.findViewById(R.id.retrieval_stripingRight);
		//loading
		loadingBar = (ProgressBar)rootView.findViewById(R.id.list_loading);
		
		// The sort bar and its focus marker stay hidden until category data is available;
		// dataCallback shows them.
		sortList.setVisibility(View.INVISIBLE);
		sortFocus.setVisibility(View.INVISIBLE);
		
		// The tag list reports its up/down keys through keyEventCallback, which moves focus out of
		// the list.
		tagList.setKeyEventCB(keyEventCallback);
		
		showCategoryTitle();
		showPageTitle(0,0);
		// initPosterList must run before applyMvLayout, because applyMvLayout reads posterList's
		// layout params.
		initPosterList();
		if(category.equals("mv")){
			applyMvLayout();
		}

        // This runs after applyMvLayout, so the mv-specific widths and margins are already set
        // when the whole tree is adapted.
        ScreenAdapter.getInstance(getApplicationContext()).adaptView(rootView, true);

		// When category data is already cached, the callback is called directly, so both paths end
		// in the same setup; dataCallback ignores the msgId it is given.
		if(ContentManager.getInstance(this).getCategoryData(category) == null){
			ContentManager.getInstance(this).requestCategoryData(dataCallback);
		}else{
			dataCallback.onCallback(2);
		}
	}
	
	private void applyMvLayout(){
		// Six items per request matches the 2×3 mv grid set in initPosterList; other categories
		// keep 10 for their 2×5 grid.
		pageSize = 6;
		
		View stripingView = rootView.findViewById(R.id.retrieval_stripingRight);
		RelativeLayout.LayoutParams pageTitleParams = (RelativeLayout.LayoutParams)stripingView.getLayoutParams();
		// These are fixed values for the mv layout: a narrower separator, shifted titles, and a
		// poster wall moved right and down.
		pageTitleParams.width = 772;		
		stripingView.setLayoutParams(pageTitleParams);
		
		View pageTitleView = rootView.findViewById(R.id.retrieval_pageTitle);
		RelativeLayout.LayoutParams pageParams = (RelativeLayout.LayoutParams)pageTitleView.getLayoutParams();
		pageParams.rightMargin = 65;
		pageTitleView.setLayoutParams(pageParams);
		View tagTitleView = rootView.findViewById(R.id.retrieval_tagTitle);
		RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams)tagTitleView.getLayoutParams();
		tagParams.leftMargin = 110;
		tagTitleView.setLayoutParams(tagParams);
		RelativeLayout.LayoutParams wallParams = (RelativeLayout.LayoutParams)posterList.getLayoutParams();
		wallParams.leftMargin = 402;
		wallParams.topMargin = 5;
		posterList.setLayoutParams(wallParams);
	}
	

	/**
	 * This runs once category data is available. It resets both indices to the first sort option,
	 * gives focus to the sort bar and requests page 1 as a fresh query.
	 */
	private DataCallback dataCallback = new DataCallback(){
		@Override
		public void onCallback(int msgId) {
			sortList.setVisibility(View.VISIBLE);
			sortIndex = 0;
			tagIndex = 0;
			sortList.setItemState(sortIndex, 2);
			focusArea = 0;
			setSortVisible(true);
			setLoadingVisible(true);
			loadPage(1, true);
		}
	};
	/**
	 * UP always returns focus to the sort bar. DOWN moves focus to the poster wall only when the
	 * wall holds valid data and the no-result message is hidden; otherwise focus stays in the tag
	 * list.
	 */
	private KeyCallBack keyEventCallback = new KeyCallBack(){
		@Override
		public void keyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
				tagList.setFocus(false);
				focusArea = 0;
				setSortVisible(true);
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				if(posterList.getDataVaild() && noMessage.getVisibility() != View.VISIBLE){
					tagList.setFocus(false);
					focusArea = 2;
					posterList.setFocus(true);
				}
			}
		}
		@Override
		public void keyUp(int keyCode, KeyEvent event) {}
	};
	
	@Override
	public boolean onKeyBack(KeyEvent event){

		// ContentManager data is cleared and the page is finished through PageManager before the
		// base class handles back.
		ContentManager.getInstance(this).clearData(2);
		PageManager.getInstance().finishPage(this);

		return super.onKeyBack(event);
	}
	
	@Override
	public boolean onKeyOk(KeyEvent event){
		boolean result = true;
		// On the sort bar, OK commits the highlighted option (code 4); in the other areas the
		// event goes to the focused view.
		switch(focusArea){
		case 0:
			result = handleSortKey(4);
			break;
		case 1:
			result = tagList.dispatchKeyEvent(event);	
			break;
		case 2:
			result = posterList.dispatchKeyEvent(event);
			break;
		default:
			result = super.onKeyOk(event);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyLeft(KeyEvent event){
		boolean result = true;
		
		switch(focusArea){
		case 0:
			result = handleSortKey(0);
			break;
		case 1:
			result = tagList.dispatchKeyEvent(event);	
			break;
		case 2:
			result = posterList.dispatchKeyEvent(event);
			break;
		default:
			result = super.onKeyLeft(event);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyRight(KeyEvent event){
		boolean result = true;
		switch(focusArea){
		case 0:
			 // While the focus marker is sliding, RIGHT on the sort bar is swallowed (result stays
			 // true), so tagIndex cannot run ahead of the animation.
			 if (!animating) {
				result = handleSortKey(2);
			 }
			break;
		case 1:
			result = tagList.dispatchKeyEvent(event);	
			break;
		case 2:
			result = posterList.dispatchKeyEvent(event);
			break;
		default:
			result = super.onKeyRight(event);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyUpDirection(KeyEvent event){
		boolean result = true;
		// UP has no sort-bar case, so with focusArea 0 or -1 it falls through to the base class.
		switch(focusArea){
		case 1:
			result = tagList.dispatchKeyEvent(event);	
			break;
		case 2:
			result = posterList.dispatchKeyEvent(event);
			break;
		default:
			result = super.onKeyUpDirection(event);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyDownDirection(KeyEvent event){
		boolean result = true;
		switch(focusArea){
		case 0:
			// DOWN also waits for the slide to finish before focus can move to the tag list.
			if (!animating) {
				result = handleSortKey(3);
			}
			break;
		case 1:
			result = tagList.dispatchKeyEvent(event);
			break;
		case 2:
			result = posterList.dispatchKeyEvent(event);
			break;
		default:
			result = super.onKeyDownDirection(event);
			break;
		}
		return result;
	}
	
	//code: 0 左, 2 右, 3 下, 4 确认
	private boolean handleSortKey(int code){
		int oldIndex = tagIndex;
		if(code == 0){
			if(tagIndex != 0){
				if(tagIndex == sortIndex){
					sortList.setItemState(sortIndex, 2);
				}else{
					sortList.setItemState(tagIndex, 0);
				}
				tagIndex--;
				// The marker's margin is reset to item 0 because the translate runs in absolute
				// offsets from there: with item width 100, moving from item 2 to item 1 slides x
				// from 200 to 100. onAnimationEnd then sets the real margin.
				moveSortFocus(0);
				animateFocus(oldIndex * sortList.getItemWidth(),
						  0,
						  tagIndex * sortList.getItemWidth(),
						  0);
			}
		}else if(code == 2){
			// At the last shown item, RIGHT leaves the bar instead of advancing. For example, with
			// getMaxShowNum() 5 and tagIndex 4, focus goes to the poster wall, or the key is
			// swallowed with no change if the wall's data is not valid.
			if (tagIndex + 1 >= sortList.getMaxShowNum()) {
                if(posterList.getDataVaild() == false){
                    return true;
                }	
				if(tagIndex == sortIndex){
					sortList.setItemState(tagIndex, 2);
				}else{
					sortList.setItemState(tagIndex, 0);
				}
                // When the no-result message is showing, the old item's state is reset but focus
                // stays on the sort bar.
                if(noMessage.getVisibility() != View.VISIBLE){
                    setSortVisible(false);
                    focusArea = 2;
                    posterList.setFocus(true);		
                }
			}else{
				if(tagIndex == sortIndex){
					sortList.setItemState(sortIndex, 2);
				}else{
					sortList.setItemState(tagIndex, 0);
				}
				tagIndex++;
				moveSortFocus(0);
				animateFocus(oldIndex * sortList.getItemWidth(),
					  0,
					  tagIndex * sortList.getItemWidth(),
					  0);
			}

		}else if(code == 3){	
			if(tagIndex == sortIndex){
				sortList.setItemState(tagIndex, 2);
			}else{
				sortList.setItemState(tagIndex, 0);
			}
			// DOWN hides the marker and gives focus to the tag list.
			setSortVisible(false);
			focusArea = 1;
			tagList.setFocus(true);
		}else if(code == 4){
			// The previously committed item goes to state 0 and the new one is set to 2 and then
			// 1. Paging is then reset and page 1 is requested as a fresh query.
			sortList.setItemState(sortIndex, 0);
			sortIndex = tagIndex;
			sortList.setItemState(sortIndex, 2);
			sortList.setItemState(sortIndex, 1);	
			pageIndex = 0;
			pageCount = 0;
			setLoadingVisible(true);
			loadPage(1, true);
		}

		
		return true;
	}
	
	private void initPosterList(){
		posterList = (ListPosterLayoutView)rootView.findViewById(R.id.retrieval_posterListWall);
		
		// mv items get a fixed 274×252 size. The first two initLayout values multiply to the page
		// size: 2×3=6 for mv and 2×5=10 otherwise.
		if(category.equals("mv")){
			posterList.setItemSize(274, 252);
			posterList.initLayout(2, 3, 1, category);
		}else{
			posterList.initLayout(2, 5, 0, category);	
		}

		posterList.setVisibility(View.INVISIBLE);
		posterList.setListeners(posterCallback, posterListener);
	}
	
	/**
	 * The wall asks for more data only through onNextPage; its scroll, up-key and OK-key callbacks
	 * do nothing here.
	 */
	private PosterListener posterCallback = new PosterListener(){
		@Override
		public void onNextPage() {
			loadNextPage();
		}
		@Override
		public void handleOnScroll(int disY, int offset) {}
		@Override
		public void handleOnKeyUpDirection(KeyEvent event, boolean handled) {}
	};
	private OkKeyListener posterListener = new OkKeyListener(){
		@Override
		public void onKey(int row, int position, Boolean forceBack, Boolean isFastDoubleClick) {}
		@Override
		public void onMenuKey(String name, KeyEvent evt) {}
	};

	
	/**
	 * Values above 999 show as "999+", and the current page is wrapped in a coloured font tag
	 * rendered by Html.fromHtml. For example, (3, 1200) shows "3/999+页" with the 3 coloured.
	 */
	private void showPageTitle(int index, int count){
		String ind = String.format("%d", index);
		String cou = String.format("%d", count);
		
		String tmp = String.format("<font color='#dbb634'>%s</font>/%s页", index > 999 ? "999+" : ind, count > 999 ? "999+" : cou);
		pageTitle.setText(Html.fromHtml(tmp));
	}
	
	/**
	 * This expects category data to be cached already. A fresh query (stickyRefresh) zeroes paging
	 * and logs the filter path. For example, sort code "s" and filter keys [a, b] with selected
	 * codes "x" and "y" give the query "&a=x&b=y&sort=s" and the path "s-x-y", logged as
	 * "prefix-s-x-y" when historyPrefix is non-empty.
	 */
	private void loadPage(int page, boolean stickyRefresh){
		CategoryData cd = ContentManager.getInstance(this).getCategoryData(category);
		
		updateTagTitle();
		if(stickyRefresh){
			pageIndex = 0;
			pageCount = 0;
		}
		
		String filterStr = "";
	
		String sortType = "all";
		// The sort code falls back to "all" when sortIndex is past the end of sortOptions, for
		// example when the list is empty.
		if(cd.sortOptions.size() > sortIndex){
			sortType = cd.sortOptions.get(sortIndex).code;
		}
		
		filterPath = sortType;
		// filterKeys and filterOptions are walked by the same index, so they must be the same
		// length, and each row's selected index must fall inside that row's option list.
		for(int i = 0; i < cd.filterKeys.size(); i++){
			filterStr += String.format("&%s=%s", cd.filterKeys.get(i), cd.filterOptions.get(i).get(tagList.getSelectIndexAt(i)).code);
			filterPath += "-" + cd.filterOptions.get(i).get(tagList.getSelectIndexAt(i)).code;
		}
		
		if(stickyRefresh){
			String tmpPath = "";
			if(historyPrefix.length() > 0){
				tmpPath = historyPrefix + "-" + filterPath;
			}else{
				tmpPath = filterPath;
			}
			Logger.getInstance().log(tmpPath);//记录已选标签
		}
		
		filterStr += "&sort=" + sortType;
	
		ContentManager.getInstance(this).requestPageData(category, 
						  filterStr, 
						  pageSize,
						  page,
						  stickyRefresh,
						  sortCallback);
	}
	
	/**
	 * Pages here are numbered from 1 while pageIndex counts from 0, so pageIndex + 2 is the page
	 * after the current one. Nothing is loaded if that page is past pageCount or ContentManager
	 * already holds it; for example, pageIndex 0 with pageCount 1 gives 2 > 1.
	 */
	final void loadNextPage(){
		if(pageIndex + 2 > pageCount) return;
			
		MvPage pd = ContentManager.getInstance(this).getPageData(pageIndex + 2);
		if(pd != null){
			return;
		}else{
			loadPage(pageIndex + 2, false);
		}
	}
	
	/**
	 * The wall shows the page ContentManager holds at pageIndex + 1. When that page is missing and
	 * it is the last page, the leftover count is totalCount minus the earlier pages' items:
	 * totalCount 23, pageSize 10 and pageIndex 2 give 3.
	 */
	private void fillPosterList(int nextPage){
		PageInfo pi = ContentManager.getInstance(RetrievalListActivity.this).getPageInfo();
		MvPage mvPage = ContentManager.getInstance(RetrievalListActivity.this).getPageData(pageIndex + 1);
		if(mvPage != null && pi != null){
			posterList.setPageData(pageIndex, pageCount, mvPage.items);
		}else{
			//异常处理		
			if(pageIndex + 1 >= pi.pageCount){
				int length = pi.totalCount - pageIndex * pageSize;
				if(length >= 0){
					posterList.setLastPageDataCount(length);
				}
			}
		}
	}
	
	/**
	 * This answers every page request. It hides loading, takes pageCount from PageInfo (returning
	 * early when there is none), shows the titles and, unless the no-result message is visible,
	 * fills the wall and prefetches the next page.
	 */
	private DataCallback sortCallback = new DataCallback(){
		@Override
		public void onCallback(int msgId) {
			setLoadingVisible(false);
			PageInfo pi1 = ContentManager.getInstance(RetrievalListActivity.this).getPageInfo();
			if(pi1 == null) return;
			pageCount = pi1.pageCount;
			
			setTitleVisible(true);
							
			if(noMessage.getVisibility() != View.VISIBLE){
				showPageTitle(pageIndex + 1, pageCount);
				posterList.setVisibility(View.VISIBLE);
				fillPosterList(pageIndex);
				loadNextPage();
			}
		}
	};
	
	/**
	 * Showing the marker places it at tagIndex and sets that item to state 1. Hiding it first
	 * stops any running slide.
	 */
	private void setSortVisible(boolean show){
		if(show){
			moveSortFocus(tagIndex);
			sortList.setItemState(tagIndex, 1);
			sortFocus.setVisibility(View.VISIBLE);
		}else{
			sortFocus.clearAnimation();
			sortFocus.setVisibility(View.INVISIBLE);
		}
	}
	
	private void moveSortFocus(int index){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sortFocus.getLayoutParams();
		// The marker's x is the item width times the index plus a scaled 16, and its y is a scaled
		// 41; for example, width 120 and index 3 give 360 + scale(16).
		params.leftMargin = sortList.getItemWidth() * index + ScreenAdapter.getInstance(getApplicationContext()).scale(16);
		params.topMargin = ScreenAdapter.getInstance(getApplicationContext()).scale(41);
		sortFocus.setLayoutParams(params);
	}
	
	/**
	 * The title lists the chosen option names of each tag row, separated by spaces, and skips any
	 * row whose selection is index 0.
	 */
	private void updateTagTitle(){
		CategoryData cd = ContentManager.getInstance(this).getCategoryData(category);
		
		String tagGuide = "";
		String thisTag = "";
		for(int i = 0; i < cd.filterOptions.size(); i++){
			
			int selectIndex = tagList.getSelectIndexAt(i);
			if(selectIndex != 0){
				thisTag = cd.filterOptions.get(i).get(selectIndex).name;
				tagGuide += thisTag + " ";
			}
		}

		tagTitle.setText(tagGuide);
	}
	
	private void showCategoryTitle(){
		int id = 0;
		if(category.equals("movie")){
			id = R.string.retrieval_tag_movie;
		}else if(category.equals("tv")){
			id = R.string.retrieval_tag_tv;
		}else if(category.equals("zongyi")){
			id = R.string.retrieval_tag_zongyi;
		}else if(category.equals("comic")){
			id = R.string.retrieval_tag_comic;
		}else if(category.equals("kids")){
			id = R.string.retrieval_tag_child;
		}else if(category.equals("jilu")){
			id = R.string.retrieval_tag_jilu;
		}else if(category.equals("mv")){
			id = R.string.retrieval_tag_mv;
		}
		
		String res = getResources().getString(id);
		listTagTitle.setText(res);
	}
	
	private void setTitleVisible(boolean show){
		if(show){
			pageTitle.setVisibility(View.VISIBLE);
			tagTitle.setVisibility(View.VISIBLE);
			stripingRight.setVisibility(View.VISIBLE);
		}else{
			pageTitle.setVisibility(View.INVISIBLE);
			tagTitle.setVisibility(View.INVISIBLE);
			stripingRight.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setLoadingVisible(boolean show){
		if(show){
			loadingBar.setVisibility(View.VISIBLE);
		}else{
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * TranslateAnimation takes fromX, toX, fromY, toY, which is a different order from these
	 * parameters. The animation runs for 120 ms, and fillAfter holds the marker at its end point
	 * until onAnimationEnd sets its margin.
	 */
	private void animateFocus(float fromXDelta, 		//移动前起始位置
			  float fromYDelta,
			  float toXDelta,							//目的位置 
			  float toYDelta){
		
		Animation animation = new TranslateAnimation(
			  fromXDelta,
			  toXDelta, 
			  fromYDelta,
			  toYDelta); 
			      
		animation.setDuration(120);				
		animation.setFillAfter(true);		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// tagIndex is read when the animation ends, so the marker lands on the latest
				// highlight. The committed item is then set to state 2 and the highlighted item to
				// 1, and clearing animating unblocks RIGHT and DOWN.
				int curIndex = tagIndex;
				moveSortFocus(curIndex);
				if(curIndex == sortIndex){
					sortList.setItemState(sortIndex, 2);
					sortList.setItemState(sortIndex, 1);
				}else{
					sortList.setItemState(sortIndex, 2);
					sortList.setItemState(curIndex, 1);
				}
				animating = false;
			}
		});
		// animating is set before the start so the RIGHT and DOWN guards see it at once.
		animating = true;
		sortFocus.startAnimation(animation);
	}
}
