/*
 * Shows one content category as a tag list on the left and a paged wall of posters on the right,
 * with focusMode choosing where keys go. onCreate reads the category from PageManager's page
 * params, makes sure the tag groups are loaded and calls loadCategory, which picks the first
 * content tag and requests page 0. Moving through the tags schedules delayListener on delayTimer,
 * which reloads only when the focused tag has changed. dataCallback then shows the page and
 * prefetches the next one. Pages hold 12 posters; curPage counts from zero, while ContentManager
 * pages count from one.
 */
package com.quadarix.kids;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.adapter.TagAdapter;
import com.quadarix.baseCtrl.EventListener;
import com.quadarix.baseCtrl.MessageDialog;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.ListPosterLayoutView;
import com.quadarix.baseView.OkKeyListener;
import com.quadarix.baseView.PosterItemView;
import com.quadarix.baseView.PosterListener;
import com.quadarix.baseView.VerticalTagImageListView;
import com.quadarix.baseView.TagClickListener;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.model.ChosenHolder;
import com.quadarix.model.ChosenListener;
import com.quadarix.model.EventData;
import com.quadarix.model.MvPage;
import com.quadarix.model.PageInfo;
import com.quadarix.model.PlayParams;
import com.quadarix.model.TagGroup;
import com.quadarix.model.TagInfo;
import com.quadarix.params.TagListParams;

public class ProgramListActivity extends BaseActivity {
    
    private String logTag = "ProgramListActivity";
    View rootView;
    VerticalTagImageListView tagList = null; //左侧标签
    private TagAdapter tagAdapter = null; 
    private TextView pageNumView = null;
    String category = ""; 
    private ImageView tagSelect = null; 
    private ImageView tagFocus = null;
    private ImageView tagIcon = null; //左侧标签大图标
    /**
     * -1 until loadCategory succeeds, 0 while keys go to the tag list, and 1 while they go to the
     * poster wall.
     */
    int focusMode = -1;
    /**
     * Tag whose pages are shown; requestPage does nothing while it is null.
     */
    TagInfo currentItem = null;
    ListPosterLayoutView posterWall = null;
    /**
     * Set by loadCategory; the next translateFocus consumes it by snapping tagFocus to the top
     * row.
     */
    boolean pendingFocusSwitch = false;
    /**
     * One-shot flag for layoutFocusHighlight: when set, it forces the index-based position and is
     * then cleared.
     */
    private boolean scrollReset = false;
    private ProgressBar loadingView = null;
    /**
     * Index of the first content tag, set by loadCategory; acts as the boundary for the select
     * highlight.
     */
    private int contentIndex = 0;
    /**
     * Zero-based page shown, taken from dataCallback; pageCount is the total from the same
     * PageInfo.
     */
    int curPage;
    int pageCount;
    /**
     * Shared by tag clicks and by Up/Down to run delayListener later; onKeyRight will not leave
     * the tags while it is running.
     */
    private ChosenHolder delayTimer;
    
    private TagClickListener tagCallback = new TagClickListener() {
        
        @Override
        public void onClick(TagInfo info, int index) {
            // A null tag only refreshes the select highlight and steps the selection. A real tag
            // resets the wall for its index, becomes currentItem and schedules delayListener 400
            // ms later; delayListener reloads only if the tag focused then is a different object
            // from currentItem.
            if(info == null){
                refreshSelectHighlight();
                moveTagSelection(1);
            }else{
                posterWall.setMark(index);
                posterWall.setCategory(category, index);
                posterWall.clearData();
                currentItem = info;
                delayTimer.startDelayed(400, delayListener);
            }
        }
    };
    
    private PosterListener posterItemCallback = new PosterListener() {

        @Override
        public void onClick(PosterItemView poster) {
            if(poster != null){
                // The poster's tag must already hold its PlayParams; sid, title and source 2 are
                // filled in before openPage is called with 2.
                PlayParams params = (PlayParams)poster.getTag();
                params.sid = poster.getSid();
                params.title = poster.getSname();
                params.source = 2;
                PageManager.getInstance().openPage(ProgramListActivity.this, 2, params);
            }
        }
    };
    
    private OkKeyListener posterPageCallback = new OkKeyListener() {
        
        @Override
        public void onKeyUp(int dir) {
            // Codes 1 and 0 hand focus back to the tag list in mode 0, and code 1 also steps the
            // tag selection; codes 2, 3 and any others do nothing here.
            switch(dir){
            case 1:
                setFocusIconVisible(true);
                setTagFocus(true);
                focusMode = 0;
                moveTagSelection(1);
                break;
            case 3:
                break;
            case 0:
                setFocusIconVisible(true);
                setTagFocus(true);
                focusMode = 0;
                break;
            case 2:
                break;
            default:
                break;
            }
        }
    };
    
    private DataCallback dataCallback = new DataCallback() {
        
        @Override
        public void onSuccess(Object result) {
            PageInfo info = (PageInfo)result;
            // PageInfo.currentPage counts from one: a currentPage of 3 gives curPage 2, the label
            // 3/pageCount and loadPageData(2).
            curPage = info.currentPage-1;
            pageCount = info.pageCount;
            updatePageNum(curPage+1, pageCount);
            setLoadingVisible(false);
            posterWall.setVisibility(View.VISIBLE);
            loadPageData(info.currentPage-1);

            // Checks whether the page after curPage is cached and requests it if not.
            prefetchNextPage();
        }

        @Override
        public void onFail(Object result) {
            setLoadingVisible(false);
        }
        
    };
    
    final void translateFocus(float fromX, float fromY, float toX, float toY){
        // If loadCategory left pendingFocusSwitch set, tagFocus is first laid out at the top row
        // and the flag is cleared; setFillAfter keeps the 120 ms translation at its end position.
        if(pendingFocusSwitch){
            pendingFocusSwitch = false;
            layoutFocusHighlight(true, true);
        }
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(120);
        animation.setFillAfter(true);
        tagFocus.startAnimation(animation);
    }
  
    private void updatePageNum(final int curPage, final int pageCount){
        String cur = String.format("%d", curPage);
        String total = String.format("%d", pageCount);
        final String formatString = "<font color='#dbb634'>%s</font>/%s页";
        String lastCur = cur;
        // Example: (3, 1200) gives "3" in the highlight colour, then "/999+" and the page suffix;
        // any value above 999 shows as "999+".
        if(curPage > 999)
            lastCur = "999+";
        String lastPageCount = total;
        if(pageCount > 999)
            lastPageCount = "999+";
        String content = String.format(formatString, lastCur, lastPageCount);
        pageNumView.setText(Html.fromHtml(content));
    }
    
    /**
     * isFocus picks tagFocus, otherwise tagSelect. Rows are scale(77) apart starting at scale(54),
     * and the highlight sits scale(21) above its row: at identity scale, index 2 gives y = 2*77+54
     * = 208 and topMargin 187. reset pins the highlight to the first row.
     */
    private void layoutFocusHighlight(boolean isFocus, boolean reset){
        ImageView curView = null;
        if(isFocus)
            curView = tagFocus;
        else
            curView = tagSelect;
        RelativeLayout.LayoutParams curParams = (RelativeLayout.LayoutParams)curView.getLayoutParams();
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        tagList.getView().fillLayoutParams(params);
        if(reset){
            params.y = ScreenAdapter.getInstance(getApplicationContext()).scale(54);
        }else{
            int curIndex = tagList.getView().getFocusIndex();
            int[] loc = new int[2];
            tagList.getView().getLocationInWindow(loc);
            // The index formula is used unless the list's current y is off the top row with a
            // positive index, or on the top row while pendingFocusSwitch is set. In those cases
            // scrollReset chooses the formula; otherwise y is shifted by the list's window y.
            if(!(curIndex > 0 && params.y != ScreenAdapter.getInstance(getApplicationContext()).scale(54)
                    || curIndex >= 0 && params.y == ScreenAdapter.getInstance(getApplicationContext()).scale(54) && pendingFocusSwitch)){
                params.y = curIndex*ScreenAdapter.getInstance(getApplicationContext()).scale(77)+ScreenAdapter.getInstance(getApplicationContext()).scale(54);  //标签焦点数据设置
            }else{
                if(scrollReset){
                    params.y = curIndex*ScreenAdapter.getInstance(getApplicationContext()).scale(77)+ScreenAdapter.getInstance(getApplicationContext()).scale(54);
                    scrollReset = false;
                }else{
                    params.y = params.y-loc[1]+ScreenAdapter.getInstance(getApplicationContext()).scale(54);
                }                
            }
        }
        curParams.topMargin = params.y-ScreenAdapter.getInstance(getApplicationContext()).scale(21);
        curView.setLayoutParams(curParams);
    }
    
    /**
     * true shows the focus image and hides the select image; false clears the focus animation and
     * shows the select image. tagList focus follows the value.
     */
    private void setTagFocus(boolean value){
        if(value){
            tagFocus.setVisibility(View.VISIBLE);
            tagSelect.setVisibility(View.INVISIBLE);
        }else{
            tagFocus.clearAnimation();
            tagFocus.setVisibility(View.INVISIBLE);
            tagSelect.setVisibility(View.VISIBLE);
        }
        tagList.setFocus(value);
    }
    
    private void moveTagSelection(int direction){
        // Only the focus index is read; curIndex++ changes a local copy, so the index never moves
        // here. For direction 1 (logged as up), a focus index equal to contentIndex runs
        // delayListener at once, and an index one below it shows the select highlight.
        int curIndex = tagList.getView().getFocusIndex();
        if(direction == 1){
            Logger.debug("tag", "up index:"+curIndex+" contentIndex:"+contentIndex);
            if(curIndex == contentIndex){
                delayListener.onTimer();
            }else{
                curIndex++;
                if(curIndex == contentIndex){
                    tagSelect.setVisibility(View.VISIBLE);
                    tagList.getView().setFocusSelectFlag(true);
                }
            }
        }else if(direction == 3){
            Logger.debug("tag", "down index:"+curIndex+" contentIndex:"+contentIndex);
            if(curIndex == contentIndex)
                tagList.setFocus(true);
            else if(curIndex > contentIndex){
                tagList.getView().setFocusSelectFlag(false);
                tagSelect.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Showing only reveals tagFocus; hiding hides both tagFocus and tagSelect.
     */
    private void setFocusIconVisible(boolean value){
        if(value)
            tagFocus.setVisibility(View.VISIBLE);
        else{
            tagSelect.setVisibility(View.INVISIBLE);
            tagFocus.setVisibility(View.INVISIBLE);
        }
    }
    
    private void getDispatchMode(){
        // Only chooses the category icon: a null or unknown category keeps the movie icon.
        int bgRes = R.drawable.list_icon_movie;
        if(category != null){
            if(category.equals("tv"))
                bgRes = R.drawable.list_icon_tv;
            else if(category.equals("zongyi"))
                bgRes = R.drawable.list_icon_zongyi;
            else if(category.equals("jilu"))
                bgRes = R.drawable.list_icon_jishi;
            else if(category.equals("kids"))
                bgRes = R.drawable.list_icon_child;
            else if(category.equals("comic"))
                bgRes = R.drawable.list_icon_comic;
        }
        tagIcon.setBackgroundResource(bgRes);
    }
    
    private void loadPageData(int page){
        // page counts from zero, and ContentManager is asked for page+1. With no cached page and
        // curPage on the last page, the wall is only told how many posters remain: totalCount 30
        // with curPage 2 gives 30 - 24 = 6. A negative remainder is ignored, and the last-page
        // test reads curPage, not page.
        PageInfo pageInfo = ContentManager.getInstance(this).getPageInfo(currentItem.code);
        MvPage mvPage = ContentManager.getInstance(this).getPage(currentItem.code, page+1); 
        if(mvPage != null && pageInfo != null){
            posterWall.setPageData(page, pageCount, mvPage.posters);
        }else if(pageInfo != null){
            if(curPage + 1 >= pageInfo.pageCount){
                int lastDataCount = pageInfo.totalCount-curPage*12;
                if(lastDataCount >= 0){
                    posterWall.setLastPageDataCount(lastDataCount);
                }
            }
        }
    }

    private void setLoadingVisible(boolean isVisible){
        if(isVisible)
            loadingView.setVisibility(View.VISIBLE);
        else
            loadingView.setVisibility(View.INVISIBLE);
    }
    
    private void bindViews(){
        tagIcon = (ImageView)rootView.findViewById(R.id.list_tagIcon); // 分类图标
        tagList = (VerticalTagImageListView)rootView.findViewById(R.id.list_tagList);  //左侧标签列表
        tagList.setCallBack(tagCallback); //点击确定事件处理
        tagAdapter = new TagAdapter(this);
        tagSelect = (ImageView)rootView.findViewById(R.id.list_tagSelect); //非获得焦点背景
        tagFocus = (ImageView)rootView.findViewById(R.id.list_tagFocus);  //获得焦点背景
        setFocusIconVisible(false);
        pageNumView = (TextView)rootView.findViewById(R.id.list_pageNum);  // 页面index
        updatePageNum(0, 0); 
        
        //定义左侧标签参数
        TagListParams mParams = new TagListParams();
        mParams.itemTop = 100;
        mParams.selectOffset = ScreenAdapter.getInstance(getApplicationContext()).scale(5);
        mParams.scrollDuration = 300;
        tagList.setParams(mParams);
        
        loadingView = (ProgressBar)rootView.findViewById(R.id.list_loading);
        delayTimer = new ChosenHolder();
        
        initPosterWall();  
    }
    
    private void requestPage(int page){
        if(currentItem != null){
            // Asks for 12 items of page+1. needLoadMore is true only for a page other than
            // curPage, so a prefetch passes true, and a first request for page 0 passes false
            // while curPage is still 0.
            boolean needLoadMore = page != curPage;
            ContentManager.getInstance(this).requestPageData(category, currentItem.code, currentItem.type, 12, page+1, needLoadMore, dataCallback);
        }
    }
    
    private void initPosterWall(){
        // Runs from bindViews while category still holds its initial value, so initLayout receives
        // that value and setCategory in tagCallback updates it later. Each item is sized 165 x
        // 308.
        posterWall = (ListPosterLayoutView)rootView.findViewById(R.id.list_posterListWall);
        posterWall.setItemSize(165, 308);
        posterWall.initLayout(2, 6, 0, category);
        posterWall.setVisibility(View.INVISIBLE);
        posterWall.setListeners(posterItemCallback, posterPageCallback);
    }

    final void loadCategory(){
        TagGroup info = ContentManager.getInstance(this).getTagGroup(category);
        // Two or fewer tags count as nothing to show: focusMode stays -1 and no page is requested.
        if(info == null || info.tags == null || info.tags.size() <= 2)
            return;
        focusMode = 0;
        setFocusIconVisible(true);
        tagAdapter.setData(info.tags);
        tagList.setAdapter(tagAdapter, 8);
        int index = 0;
        // contentIndex becomes the first tag whose type is neither 6 nor 2, or 0 if every tag is.
        // Up and Down treat it as the boundary for the select highlight.
        while(index < info.tags.size() && (((TagInfo)info.tags.get(index)).type==6||((TagInfo)info.tags.get(index)).type==2))
            index++;
        if(index >= info.tags.size())
            index = 0;
        tagList.getView().setFocusIndex(index);
        // layoutFocusHighlight clears scrollReset on one of its paths, so it is set again before
        // the second call. With it set, tagSelect and tagFocus both land at
        // index*scale(77)+scale(54) whichever branch is taken.
        scrollReset = true;
        pendingFocusSwitch = true;
        layoutFocusHighlight(false,false);
        scrollReset = true;
        layoutFocusHighlight(true,false);
        tagList.setFocus(true);
        contentIndex = index;
        currentItem = (TagInfo)info.tags.get(index);
        requestPage(0);
    }
    
    final void refreshSelectHighlight(){
        // Moves tagSelect to the row where the selected tag is visible but leaves it hidden; a
        // negative visible index leaves it untouched.
        RelativeLayout.LayoutParams curParams = (RelativeLayout.LayoutParams)tagSelect.getLayoutParams();
        int selectIndex = tagList.getView().getSelectIndex();
        int visibleIndex = tagList.getView().getVisibleIndex(selectIndex);
        if(visibleIndex >=0 ){
            curParams.topMargin = visibleIndex*ScreenAdapter.getInstance(getApplicationContext()).scale(77)+ScreenAdapter.getInstance(getApplicationContext()).scale(54)-ScreenAdapter.getInstance(getApplicationContext()).scale(21);
            tagSelect.setLayoutParams(curParams);
            tagSelect.setVisibility(View.INVISIBLE);
        }
    }
    
    final void prefetchNextPage(){
        // curPage counts from zero, so the next page's one-based number is curPage+2: with curPage
        // 0 and pageCount 3, page 2 is requested unless it is cached. On the last page nothing is
        // requested.
        if(curPage + 2 <= pageCount){
            MvPage nextPageInfo = ContentManager.getInstance(this).getPage(currentItem.code, curPage+2);
            if(nextPageInfo == null){
                Logger.debug(logTag, "------curPageCount:"+curPage);
                requestPage(curPage+1);
            }
        }
    }
    
    /**
     * Reloads only when the focused tag is neither type 6 nor 2 and differs from currentItem. A focus index past
     * the tag list is ignored. The wall is hidden and the page text cleared until dataCallback
     * runs.
     */
    private ChosenListener delayListener = new ChosenListener() {
        
        @Override
        public void onTimer() {
            int curIndex = tagList.getView().getFocusIndex();
            TagGroup tagGroup = ContentManager.getInstance(ProgramListActivity.this).getTagGroup(category);
            if(curIndex >= tagGroup.tags.size())
                return;
            TagInfo item = (TagInfo)tagGroup.tags.get(curIndex);
            if(item.type != 6 && item.type != 2 && item != currentItem){
                currentItem = item;
                setLoadingVisible(true);
                posterWall.setVisibility(View.INVISIBLE);
                pageNumView.setText("");
                requestPage(0);
            } 
        }
    };
    
    private boolean openSelectedItem(){
        // Type 2 calls openPage with 5 and an empty keyword, and type 6 calls it with 3 and the
        // tag code as sid; any other type opens nothing and returns false.
        boolean isValid = true;
        int mark = tagList.getView().getFocusIndex();
        TagGroup info = ContentManager.getInstance(ProgramListActivity.this).getTagGroup(category);
        TagInfo item = (TagInfo)info.tags.get(mark);
        if(item.type == 2){
            PlayParams params = new PlayParams();
            params.category = category;
            params.keyword = "";
            PageManager.getInstance().openPage(this, 5, params); 
        }else if(item.type == 6){
            PlayParams params = new PlayParams();
            params.category = category;
            params.keyword = "";
            params.sid = item.code;
            PageManager.getInstance().openPage(this, 3, params); 
        }else 
            isValid = false;
        return isValid;
    }
    
    @Override
    public boolean onKeyLeft(KeyEvent event) {
        // Left goes to the wall only in mode 1; from the tag list it falls through to
        // BaseActivity.
        return focusMode == 1 ? posterWall.dispatchKeyEvent(event) : super.onKeyLeft(event);
    }
    
    @Override
    public boolean onKeyRight(KeyEvent event) {
        boolean handled = false;
        switch(focusMode){
        case 0:
            // Focus leaves the tags only when the wall has data and no delayed reload is pending.
            // When the selected tag is contentIndex, the focus index is first realigned to it and
            // the select flag cleared. super.onKeyRight runs afterwards in both cases.
            if(posterWall.getDataVaild() && !delayTimer.isRunning()){
                int curIndex = tagList.getView().getSelectIndex();
                if(curIndex == contentIndex){
                    tagList.getView().setFocusIndex(curIndex);
                    tagList.getView().setFocusSelectFlag(false);
                }
                focusMode = 1;
                delayTimer.cancel();
                setTagFocus(false);
                posterWall.setFocus(true);
            }
            handled = super.onKeyRight(event);
            break;
        case 1:
            handled = posterWall.dispatchKeyEvent(event);
            break;
        default:
            handled = super.onKeyRight(event);
            break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUpDirection(KeyEvent event) {
        boolean handled = false;
        switch(focusMode){
        case 0:      
            // Each move schedules delayListener 500 ms later before the list itself moves.
            delayTimer.startDelayed(500, delayListener);
            handled =  tagList.dispatchKeyEvent(event);
            break;
        case 1:
            handled = posterWall.dispatchKeyEvent(event);
            break;
        default:
            handled = super.onKeyUpDirection(event);
            break;
        }
        return handled;
    }
    
    @Override
    public boolean onKeyDownDirection(KeyEvent event) {
        boolean handled = false;
        switch(focusMode){
        case 0:
            int curIndex = tagList.getView().getFocusIndex();
            int selectIndex = tagList.getView().getSelectIndex();
            // On the last tag with focus equal to selection, Down is swallowed and no reload is
            // scheduled: with count 8, curIndex 7 and selectIndex 7, the key is consumed.
            if(curIndex+1 != tagList.getView().getCount() || curIndex != selectIndex){
                delayTimer.startDelayed(500, delayListener);
                handled = tagList.dispatchKeyEvent(event);
            }else
                handled = true;
            break;
        case 1:
            handled = posterWall.dispatchKeyEvent(event);
            break;
        default:
            handled = super.onKeyDownDirection(event);
            break;
        }
        return handled;
    }

    @Override
    public boolean onKeyOk(KeyEvent event) {
        boolean handled = false;
        switch(focusMode){
        case 0:
            // An ordinary content tag makes openSelectedItem return false and the OK key is
            // consumed; only after a type 2 or 6 page opens is OK also passed to tagList.
            if(!openSelectedItem())
                handled = true;
            else
                handled = tagList.dispatchKeyEvent(event);
            break;
        case 1:
            handled = posterWall.dispatchKeyEvent(event);
            break;
        default:
            handled = super.onKeyOk(event);
            break;
        }
        return handled;
    }
    
    @Override
    public boolean onKeyBack(KeyEvent event) {
        // A new dialog is built on each press, and only a confirmation finishes the activity. The
        // return value comes from super, so BaseActivity decides the default back handling.
        MessageDialog exitDialog = new MessageDialog(this);
        exitDialog.setMessage("您要退出应用？", 5);
        exitDialog.setListener(new EventListener() {
            @Override
            public void onEventReceived(boolean state, EventData data) {
                if(state)
                    ProgramListActivity.this.finish(); 
            }
        });
        exitDialog.show();
        return super.onKeyBack(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_programlist, null);
        // bindViews needs only rootView, so it runs before the params are checked, even when the
        // start page is opened.
        bindViews();
        if(PageManager.getInstance().getPageParams() == null)
            PageManager.getInstance().openStartPage((Activity)this);
        else{
            PlayParams param = PageManager.getInstance().getPageParams();
            category = param.category;
            getDispatchMode();
            ScreenAdapter.getInstance(getApplicationContext()).adapt(rootView);
            setContentView(rootView);
            this.contentView = rootView.findViewById(R.id.programlist_activity_layout);
            // For an uncached group the tags are fetched and loadCategory runs in onSuccess; on
            // failure the tag list stays empty and focusMode stays -1.
            if(ContentManager.getInstance(this).getTagGroup(category)==null)
                ContentManager.getInstance(this).loadTagGroups(new DataCallback() {
                    
                    @Override
                    public void onSuccess(Object result) {
                        loadCategory();
                    }
                    
                    @Override
                    public void onFail(Object result) {
                        
                    }
                });                
            else 
                loadCategory();
        }
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        ContentManager.getInstance((Context)null);
    }
}
