/*
 * Shows a strip of category tags above a content area and swaps in one content view for the
 * selected tag's type: a poster wall, a singer wall, a subject wall, a collection list, a
 * short-video view or an MV player that plays items from randomly requested pages. Tag selection
 * and the tag-loaded path both go through resetState, which hides every view and then builds or
 * shows the one for currentTag. Page data is requested from ContentManager with a DataCallback and
 * read back from its cache once the callback fires. A main-thread Handler defers refreshes to a
 * later loop turn. pageType2 records which view owns the keys, so every directional, OK, menu and
 * back callback branches on it.
 */
package com.quadarix.kids;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.adapter.CollectHelper;
import com.quadarix.adapter.TagAdapter;
import com.quadarix.model.MvPage;
import com.quadarix.model.PageInfo;
import com.quadarix.model.PlayParams;
import com.quadarix.model.PosterItem;
import com.quadarix.model.TagGroup;
import com.quadarix.model.TagInfo;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.HorizontalTagImageListView;
import com.quadarix.baseView.ListPosterLayoutView;
import com.quadarix.baseView.OkKeyListener;
import com.quadarix.baseView.PosterListener;
import com.quadarix.baseView.TagClickListener;
import com.quadarix.baseView.mv.CollectListener;
import com.quadarix.baseView.mv.ListPosterLayoutViewSinger;
import com.quadarix.baseView.mv.MvListener;
import com.quadarix.baseView.mv.MvPlayerView;
import com.quadarix.baseView.mv.MyCollectView;
import com.quadarix.baseView.mv.ShortVideoListener;
import com.quadarix.baseView.mv.ShortVideoView;
import com.quadarix.baseView.mv.SingerClickListener;
import com.quadarix.baseView.mv.SingerListener;
import com.quadarix.params.TagListParams;
import com.quadarix.helper.AppConfig;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;

import java.util.ArrayList;

public class ShortProgramListActivity extends BaseActivity {
    /**
     * Background image view; resetState and onResume reload it through SystemUtil.
     */
    ImageLoadView background = null;
    boolean resumeFromPlayer = false;//标识播放页面刚返回
    HorizontalTagImageListView tagList = null;
    private TagAdapter tagAdapter = null;
    TextView pageNumText = null;
    private TextView hotNoteText = null;
    TextView delBtn = null;
    private TextView collectCountText = null;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    /**
     * Poster wall from the inflated layout, used for every tag type without a dedicated view. The
     * other content views below are created lazily and added to contentContainer.
     */
    ListPosterLayoutView posterWall = null;
    ListPosterLayoutView mvSubjectWall = null;
    ListPosterLayoutViewSinger singerWall = null;
    /**
     * Tag-group key taken from the PlayParams in onCreate. It must be set before initPosterWall
     * runs, because the wall's style call receives it.
     */
    String sourceId = "";
    TagInfo currentTag = null;//当前页面对应的tag信息
    /**
     * Zero-based here and sent to ContentManager as index + 1, so page 0 is requested as page 1.
     */
    int pageIndex = 0;//当前页面的index
    int pageCount = 0;//总页数
    MvPlayerView mvPlayer = null;
    private RelativeLayout contentContainer = null;
    ShortVideoView shortVideoView = null;
    MyCollectView myCollectView = null;
    /**
     * Shared scratch layout params, overwritten by each lazy view builder before it is used.
     */
    private RelativeLayout.LayoutParams layoutParams = null;

    /**
     * Items per request for ordinary tags; loadPage uses 12 for singers and 6 for subjects
     * instead.
     */
    private final int pageSize = 10;
    private final int singerPageSize = 12;

    /**
     * Decides which view receives key events. The tag strip, the key handlers, the data callbacks
     * and msgSwitchMv all move it.
     */
    PageType pageType2;
    View rootView;

    PosterItem prevMv = null;
    PosterItem nextMv = null;
    /**
     * Tags whose pages feed the MV player, fetched once when the player is first built.
     */
    ArrayList<TagInfo> mvList = new ArrayList<TagInfo>();
    /**
     * Index into mvList, chosen at random by showMvPage and used for every later MV page request.
     */
    int mvIndex = 0;
    /**
     * Page number of the current MV request. mvRequestCallback reads the cached page back under
     * this same number.
     */
    int requestSeq = 1;//MV请求的页码
    int mvPage = 1;
    /**
     * Position in mvPageData.items of the next item to consume in playNextMv.
     */
    int mvQueueIndex = 0;
    /**
     * Set while an MV page request is outstanding, so playNextMv does not send a second one.
     */
    boolean loadingMore = false;
    /**
     * True while the collection list shows its delete button. The menu key toggles it, and back or
     * leaving the collect tag clears it.
     */
    boolean editMode = false;

    /**
     * Created empty in onCreate; its position is passed on as playIndex when a player page is
     * opened.
     */
    PlayParams playInfo = null;

    /**
     * Current MV page being consumed. Setting it to null makes the next playNextMv request a fresh
     * page.
     */
    MvPage mvPageData = null;

    private ScreenAdapter scaler = null;

    //消息定义
    private final int msgAdvance = 1;
    private final int msgRefreshPoster = 2;
    private final int msgRefreshTags = 3;
    private final int msgLoadMv = 4;
    private final int msgRefreshMv = 5;
    private final int msgSwitchMv = 6;
    private final int msgShowSingers = 7;
    private final int msgShowCollect = 8;

    boolean mvStarted = false;
    boolean pageActive = false;
    /**
     * Created as a field, so it binds to the main looper. Callbacks post here so views change on a
     * later loop turn. msgShowCollect runs resetState for any tag type, not only the collection.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefreshPoster:
                    updatePosterPage(msg.arg1);
                    break;
                case msgRefreshTags:
                    loadTags();
                    break;
                case msgLoadMv:
                    break;
                case msgRefreshMv:
                    playNextMv();
                    break;
                case msgSwitchMv:
                    pageType2 = PageType.MvPage;
                    break;
                case msgShowSingers:
                    showSingerPage();
                    break;
                case msgShowCollect:
                    resetState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the page counter with the current index coloured, for example "3/12页". A count above
     * 999 is shown as "999+", so 3 of 1200 reads "3/999+页".
     */
    private void showPageNumber(int pageIndex, int pageCount) {
        String sPageIndex = String.format("%d", pageIndex);
        String sPageCount = String.format("%d", pageCount);
        if (pageCount > 999) sPageCount = "999+";//超过999页的显示999+
        String htmStr = String.format("<font color='#dbb634'>%s</font>/%s页", sPageIndex, sPageCount);
        pageNumText.setText(Html.fromHtml(htmStr));
        pageNumText.setVisibility(View.VISIBLE);
    }

    /**
     * Takes one-based page numbers. The left arrow appears only when not on page 1, and the right
     * arrow only when not on the last page. Examples: (1,5) shows only the right arrow, (3,5)
     * shows both, (5,5) shows only the left, and (1,1) or (1,0) shows neither.
     */
    final void updateArrows(int startIndex, int endIndex) {
        int visLeft = View.INVISIBLE;
        int visRight = View.VISIBLE;

        if (startIndex > 1 || endIndex <= 1) {
            if (startIndex == endIndex && endIndex > 1) {
                visLeft = View.VISIBLE;
                visRight = View.INVISIBLE;
            } else if (startIndex > 1 && endIndex > 1) {
                visLeft = View.VISIBLE;
            } else {
                visRight = View.INVISIBLE;
            }
        }

        leftArrow.setVisibility(visLeft);
        rightArrow.setVisibility(visRight);
    }

    /**
     * When on, the tag strip draws its own arrows and the page arrows are hidden; this is used
     * while focus is in the strip. When off, the page arrows are recomputed for the current page
     * and the strip's arrows are hidden.
     */
    private void setArrowMode(boolean on) {
        if (on) {
            tagList.setShowArrow(true);
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            updateArrows(pageIndex, pageCount);
            tagList.setShowArrow(false);
        }
    }

    /**
     * Does nothing while no tag is selected. The page size and callback depend on the tag type;
     * the callback later decides which view owns the keys.
     */
    private void loadPage(int index) {
        if (currentTag == null)
            return;

        // A purge is requested only when the asked-for page differs from the stored pageIndex. A
        // reload of the same page keeps what the cache holds.
        boolean purge = index != pageIndex ? true : false;

        if (currentTag.type.equals("singer")) {
            ContentManager.getInstance(this).requestTagPage(sourceId, currentTag.code, currentTag.linkType, singerPageSize, index + 1, purge, singerCallback);
        } else if (currentTag.type.equals("mv_subject")) {
            ContentManager.getInstance(this).requestTagPage(sourceId, currentTag.code, currentTag.linkType, 6, index + 1, purge, subjectCallback);
        } else {
            ContentManager.getInstance(this).requestTagPage(sourceId, currentTag.code, currentTag.linkType, pageSize, index + 1, purge, tagListCallback);
        }
    }

    /**
     * Runs when the strip changes selection. It needs the tag group to be cached already, since it
     * indexes its tags directly.
     */
    private TagClickListener tagCallback = new TagClickListener() {
        @Override
        public void onSelectedTag(int index) {
            // Cleared before resetState, so a later MV refresh treats the player as not yet
            // started.
            mvStarted = false;

            setArrowMode(true);

            tagList.setFocus(true);

            TagGroup tagGroup = ContentManager.getInstance(ShortProgramListActivity.this).getTagGroup(sourceId);

            currentTag = tagGroup.tags.get(index);

            //清除上一页中的状态
            resetState();
        }
    };

    /**
     * 收藏回调
     */
    private CollectListener collectCallback = new CollectListener() {
        // The collection view reports that its menu action finished; the refresh is posted rather
        // than done inline, so it runs after the view's own handling returns.
        @Override
        public void onCollectMenuFinish() {
            //刷新我的收藏界面
            handler.sendEmptyMessage(msgShowCollect);
        }
    };

    /**
     * Reuses one text view for every empty or failure state, always with the collection's
     * no-result string.
     */
    private void showNoResult(boolean visiable) {
        TextView textView = (TextView) rootView.findViewById(R.id.list_noresult);

        if (visiable) {
            textView.setText(this.getString(R.string.mv_collect_noresult));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listener for back inside the MV player.
     */
    private MvListener mvListener = new MvListener() {
        @Override
        public void onBackPressed() {
            //通知刷新Mv界面
            mvPageData = null;

            if ( mvPlayer != null ) {
                mvPlayer.nextVideo();
            } else {
                // Removing first keeps at most one refresh queued.
                handler.removeMessages(msgRefreshMv);
                handler.sendEmptyMessage(msgRefreshMv);
            }
        }

        @Override
        public void onMvStarted() {
        }
    };

    private ShortVideoListener shortVideoListener = new ShortVideoListener() {
        // Back from the short-video view returns key ownership to the tag strip and shows the
        // strip's arrows.
        @Override
        public void onBackPressed() {
            tagList.setFocus(true);
            pageType2 = PageType.TagImageListPage;

            setArrowMode(true);
        }
    };


    /**
     * Binds the layout views and configures the tag strip. It must run after rootView is inflated
     * and scaler is set, and before setContentView, since it ends by adapting the whole root to
     * the screen.
     */
    private void getDispatchMode() {
        pageActive = true;

        background = (ImageLoadView) rootView.findViewById(R.id.shortActivityBackground);
        pageNumText = (TextView) rootView.findViewById(R.id.list_pagenum_title);
        tagList = (HorizontalTagImageListView) rootView.findViewById(R.id.list_horizontalTag);
        tagAdapter = new TagAdapter(this);
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.content_view_below);
        hotNoteText = (TextView) rootView.findViewById(R.id.singer_hot_note);
        delBtn = (TextView) rootView.findViewById(R.id.delBtn);
        collectCountText = (TextView) rootView.findViewById(R.id.my_collect_count);

        initPosterWall();

        TagListParams params = new TagListParams();
        // Item width stays raw while spacing goes through ScreenAdapter.scale.
        params.itemWidth = 100;
        params.spacing = ScreenAdapter.scale(12);
        params.duration = 300;

        tagList.setParams(params, tagCallback);

        scaler.adapt(rootView);
    }

    /**
     * Takes a zero-based index and looks the page up as index + 1. With the page cached it fills
     * the wall. Otherwise, on the last page, the wall is told how many items remain. Example:
     * totalCount 47, page size 10, pageCount 5 and pageIndex 4 pass the check (4 + 1 >= 5), giving
     * 47 - 40 = 7.
     */
    private void updatePosterPage(int pageIndex) {
        PageInfo pageInfo = ContentManager.getInstance(this).getPageInfo(currentTag.code);
        MvPage mvPage = ContentManager.getInstance(this).getPage(currentTag.code, pageIndex + 1);

        // The remaining count needs pageInfo, so it is skipped while pageInfo is not cached yet.
        if (mvPage == null || pageInfo == null) {
            if (pageInfo != null && pageIndex + 1 >= pageInfo.pageCount) {
                int remainCount = pageInfo.totalCount - pageIndex * pageSize;
                if ( remainCount >= 0) {
                    posterWall.setLastPageDataCount(remainCount);
                }
            }
        } else {
            posterWall.setPageData(pageIndex, pageCount, mvPage.items);
        }
    }

    /**
     * Needs currentTag set, since it reads its type throughout. It clears paging, hides shared
     * views, tears down views that do not belong to the new type, then shows or builds the one
     * that does.
     */
    final void resetState() {
        pageIndex = 0;
        pageCount = 0;

        showNoResult(false);

        hotNoteText.setVisibility(View.GONE);

        posterWall.setVisibility(View.INVISIBLE);
        contentContainer.setVisibility(View.INVISIBLE);
        pageNumText.setVisibility(View.INVISIBLE);

        collectCountText.setText("");

        // Playback stops only when the new tag is not the MV station, so re-selecting the station
        // keeps it playing.
        if (mvPlayer != null && !currentTag.type.equals("mv_station")) {
            mvPlayer.setVisibility(View.INVISIBLE);
            mvPlayer.stopPlay(true);
            mvStarted = false;
        }

        if (!currentTag.type.equals("mv_station")) {
            SystemUtil.init();
            SystemUtil.loadBackground(getApplicationContext(), background, false);
        }

        //不是我的收藏，但是myCollection已经创建
        if (!currentTag.type.equals("mv_collect") && myCollectView != null) {
            myCollectView.setVisibility(View.INVISIBLE);
            myCollectView.clear();

            editMode = false;
        }

        //不是专辑，但是专辑墙已经创建
        if (!currentTag.type.equals("mv_subject")) {
            if (mvSubjectWall != null) {
                mvSubjectWall.setVisibility(View.INVISIBLE);
            }

            delBtn.setVisibility(View.INVISIBLE);
        }

        if (currentTag.type.equals("mv_collect")) {
            showMyCollectPage();
        } else if (currentTag.type.equals("singer")) {
            if (singerWall != null) {
                singerWall.reset();
            }
            showSingerPage();
        } else if (currentTag.type.equals("mv_subject")) {
            if (mvSubjectWall != null)
                mvSubjectWall.reset();
            showSubjectPage();
        } else if (currentTag.type.equals("mv_station")) {
            showMvPage();
            return;
        } else if (currentTag.type.equals("hot_station")) {
            showShortVideoPage();
        } else {
            posterWall.reset();
            loadPage(0);
        }

        // For every non-station type the player, if built, has its listener switched off.
        if ( mvPlayer != null ) {
            mvPlayer.setPlayerListener(false);
        }
    }

    /**
     * 显示我的收藏列表
     */
    private void showMyCollect(int pageSize) {
        // Runs after the collection request succeeds, so the list is read from the cache.
        ArrayList dataList = ContentManager.getInstance(this).getCollectList();

        if (null == collectHelper) {
            collectHelper = new CollectHelper();
        }

        hotNoteText.setVisibility(View.VISIBLE);
        // Hint text telling the user to press menu to edit; onKeyBack and onKeyMenu restore or
        // swap this same text.
        hotNoteText.setText(Html.fromHtml("按‘<font color='#dbb634'>菜单</font>’键编辑我的音乐"));

        // The count label is cleared for an empty list rather than showing zero.
        if ( dataList.size() > 0) {
            collectCountText.setText("已收藏" + dataList.size() + "个MV");
        } else {
            collectCountText.setText("");
        }

        myCollectView.setData(collectHelper.buildPageData(dataList));

        // Reapplies the scaled top margin each time the data is rebuilt, then adapts the view to
        // the screen again.
        layoutParams = (RelativeLayout.LayoutParams)myCollectView.getLayoutParams();
        layoutParams.topMargin = (int)(32*ScreenAdapter.getInstance(this).getScale());
        myCollectView.setLayoutParams(layoutParams);

        scaler.adapt(myCollectView);

        if (myCollectView.getVisibility() == View.INVISIBLE) {
            myCollectView.setVisibility(View.VISIBLE);
        }

        // If the collection owns the keys and its view has focus, focus is set again after the
        // data was replaced.
        if (pageType2 == PageType.MyCollectPage && myCollectView.getFocus()) {
            myCollectView.setFocus(true);
        }



        // With an empty list there is nothing to focus, so ownership returns to the tag strip and
        // edit mode and the delete button are turned off.
        if ( dataList.size() == 0 ) {

            showNoResult(true);

            pageNumText.setVisibility(View.INVISIBLE);

            if ( pageType2 == PageType.MyCollectPage ) {
                pageType2 = PageType.TagImageListPage;
                tagList.setFocus(true);
                setArrowMode(true);
            }

            hotNoteText.setVisibility(View.INVISIBLE);
            editMode = false;
            delBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示我的收藏页面并请求收藏数据
     */
    private void showMyCollectPage() {
        // Only the singer wall is hidden here; resetState has already hidden the others.
        if (singerWall != null && singerWall.getVisibility() == View.VISIBLE) {
            singerWall.setVisibility(View.INVISIBLE);
        }

        // Built once and attached to contentContainer. Later visits hide it until
        // myCollectCallback supplies data and showMyCollect shows it again.
        if (myCollectView == null) {
            myCollectView = new MyCollectView(this);
            collectHelper = new CollectHelper();

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            layoutParams.topMargin = (int)(32*ScreenAdapter.getInstance(this).getScale());

            myCollectView.setLayoutParams(layoutParams);
            myCollectView.setCollectCustomListener(collectCallback);

            contentContainer.addView(myCollectView);
        } else {
            myCollectView.setVisibility(View.INVISIBLE);
        }

        contentContainer.setVisibility(View.VISIBLE);

        // Every visit re-requests the list, so changes made on other pages appear.
        ContentManager.getInstance(this).requestCollectList(myCollectCallback);
    }


    /**
     * Builds page data for the collection view; created on the first visit and recreated in
     * showMyCollect if missing.
     */
    private CollectHelper collectHelper;


    /**
     * On success the collection is rebuilt from the cache. A failure leaves the view hidden.
     */
    DataCallback myCollectCallback = new DataCallback() {
        @Override
        public void onSuccess() {

            //显示我的收藏
            showMyCollect(0);
        }

        @Override
        public void onFailed() {
        }
    };

    /**
     * 监听PosterWall翻页
     */
    private PosterListener posterListener = new PosterListener() {
        // Receives zero-based page indexes from the wall.
        @Override
        public void onPageSelected(int pageIndex) {
            // Pages after the first are posted to the handler with the index in arg1. The first
            // page is filled inline.
            if (pageIndex != 0) {
                Message msg = new Message();
                msg.what = msgRefreshPoster;
                msg.arg1 = pageIndex;
                handler.sendMessage(msg);
            } else
                updatePosterPage(pageIndex);

            // Counter and arrows use one-based numbers, so page index 0 shows as 1.
            showPageNumber(pageIndex + 1, pageCount);
            updateArrows(pageIndex + 1, pageCount);
        }

        @Override
        public void onPageSelectedDirect(int pageIndex) {
            updatePosterPage(pageIndex);
        }
    };

    /**
     * 返回随机数（0,bound-1）
     */
    private int randomIndex(int bound) {
        // Math.random lies in [0, 1), so the cast yields 0 to bound - 1; for bound 5 that is 0 to
        // 4, and a bound of 0 gives 0.
        double index = Math.random() * bound;
        return (int) index;
    }

    /**
     * OK on a poster opens a player page with the source, the tag's title, the poster's position
     * and the paging state. "normal_tag_player" tags also pass their title as tagCode and use a
     * different page id.
     */
    private OkKeyListener posterClickListener = new OkKeyListener() {
        @Override
        public void onOkKey(int index) {
            PlayParams playParams = new PlayParams();

            playParams.sourceId = sourceId;
            playParams.title = currentTag.title;
            playParams.index = index;
            playParams.pageIndex = pageIndex;
            playParams.pageCount = pageCount;

            if ( playInfo != null ) {
                playParams.playIndex = playInfo.position;
            }

            if (currentTag.type.equals("normal_tag_player")) {
                playParams.tagCode = currentTag.title;
                PageManager.getInstance().startPage(ShortProgramListActivity.this, 4, playParams);
            } else {
                PageManager.getInstance().startPage(ShortProgramListActivity.this, 2, playParams);
            }
        }
    };

    private SingerListener singerListener = new SingerListener() {
        // Pages after the first go through loadPage. The first is read straight from the cache, so
        // it must already be there when this fires.
        @Override
        public void onPageSelected(int pageIndex) {
            if (pageIndex != 0)
                loadPage(pageIndex);
            else {
                MvPage mvPage = ContentManager.getInstance(ShortProgramListActivity.this).getPage(currentTag.code, pageIndex + 1);

                //获得当前页的数据
                singerWall.setPageData(pageIndex,
                        pageCount,
                        mvPage.items,
                        sourceId);
            }

            showPageNumber(pageIndex + 1, pageCount);
            updateArrows(pageIndex + 1, pageCount);
        }

        // The page is posted as a message, and the handler answers it with showSingerPage, which
        // reloads from the first page.
        @Override
        public void onPageSelectedDirect(int pageIndex) {
            Message msg = new Message();
            msg.what = msgShowSingers;
            msg.arg1 = pageIndex;
            handler.sendMessage(msg);
        }
    };

    private SingerClickListener singerClickListener = new SingerClickListener() {
        // Opens the player for one singer, passing the singer's own tag code from the wall rather
        // than the strip's tag.
        @Override
        public void onSingerClicked(int pageIndex, int position, int requestSeq, String realTag) {
            Logger.getInstance().log("onSingerClicked:" + realTag);

            PlayParams playParams = new PlayParams();

            playParams.sourceId = sourceId;
            playParams.title = currentTag.title;
            playParams.index = position;
            playParams.pageIndex = pageIndex;
            playParams.tagCode = realTag;
            playParams.pageCount = pageCount;

            if ( playInfo != null ) {
                playParams.playIndex = playInfo.position;
            }

            PageManager.getInstance().startPage(ShortProgramListActivity.this, 3, playParams);
        }

        @Override
        public void onDoubleClick() {
            mvStarted = false;

            //通知刷新Mv界面
            Message msg = new Message();
            msg.what = msgRefreshMv;
            handler.sendMessage(msg);
        }
    };

    /**
     * 显示歌手列表
     */
    private void showSingerPage() {
        // Hint text is set before the wall is built; resetState hid it.
        hotNoteText.setVisibility(View.VISIBLE);
        hotNoteText.setText(R.string.singer_hot_note);

        if (mvPlayer != null && mvPlayer.getVisibility() == View.VISIBLE) {
            mvPlayer.setVisibility(View.INVISIBLE);
        }

        // Built once with scaled top margin, hidden until data arrives, and given both page and
        // click listeners. Later visits only make it visible again.
        if (singerWall == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            layoutParams.topMargin = (int)(150*ScreenAdapter.getInstance(this).getScale());

            layoutParams.leftMargin = 30;

            singerWall = new ListPosterLayoutViewSinger(this);
            singerWall.setGapSize(202, 242);
            singerWall.setLayoutStyle(2,6,1,sourceId);
            singerWall.setVisibility(View.INVISIBLE);
            singerWall.setCallbacks(singerListener, singerClickListener);
            singerWall.setLayoutParams(layoutParams);

            scaler.adapt(singerWall);

            contentContainer.addView(singerWall);
        } else {
            if (singerWall.getVisibility() != View.VISIBLE)
                singerWall.setVisibility(View.VISIBLE);
        }

        contentContainer.setVisibility(View.VISIBLE);

        loadPage(0);
    }

    /**
     * Hides the player and singer wall, then builds or reuses the subject wall and loads its first
     * page.
     */
    private void showSubjectPage() {
        if (mvPlayer != null && mvPlayer.getVisibility() == View.VISIBLE) {
            mvPlayer.setVisibility(View.INVISIBLE);
        }

        if (singerWall != null && singerWall.getVisibility() == View.VISIBLE) {
            singerWall.setVisibility(View.INVISIBLE);
        }

        //第一次进入专辑
        if (mvSubjectWall == null) {

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            layoutParams.topMargin = (int)(150*ScreenAdapter.getInstance(this).getScale());
            layoutParams.leftMargin = (int)(30*ScreenAdapter.getInstance(this).getScale());

            mvSubjectWall = new ListPosterLayoutView(this);
            mvSubjectWall.notifyItemChanged(387, 239);
            mvSubjectWall.setPosterStyle(2, 3, 4,sourceId);
            mvSubjectWall.setCallbacks(posterListener,
                    posterClickListener);
            mvSubjectWall.setLayoutParams(layoutParams);
            mvSubjectWall.setVerticalMoveMode(false);

            scaler.adapt(mvSubjectWall);

            contentContainer.addView(mvSubjectWall);
        } else {
            // A wall that is already visible is hidden until the new data arrives.
            if (mvSubjectWall.getVisibility() == View.VISIBLE)
                mvSubjectWall.setVisibility(View.INVISIBLE);
        }

        contentContainer.setVisibility(View.VISIBLE);

        loadPage(0);
    }

    /**
     * Starts MV playback for the station tag: builds the player on first use, picks a random tag
     * from mvList and requests one MV page.
     */
    private void showMvPage() {
        Logger.getInstance().log(currentTag.code);

        if (singerWall != null && singerWall.getVisibility() == View.VISIBLE) {
            singerWall.setVisibility(View.INVISIBLE);
        }

        // The player is attached with addContentView above the whole layout rather than inside
        // contentContainer, so clearing that container does not remove it.
        if (mvPlayer == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // mvList is filled only here, on first creation, and reused on later visits.
            mvList = ContentManager.getInstance(this).getMvTagList(currentTag.code);

            mvPlayer = new MvPlayerView(this);
            mvPlayer.setListener(mvListener);
            mvPlayer.setLayoutParams(layoutParams);

            scaler.adapt(mvPlayer);

            addContentView(mvPlayer, layoutParams);
        } else {
            if (mvPlayer.getVisibility() != View.VISIBLE)
                mvPlayer.setVisibility(View.VISIBLE);
        }

        if (!mvStarted) {
            mvStarted = true;
        }

        mvPlayer.setPlayerListener(true);

        // Picks the source tag at random from mvList.
        mvIndex = randomIndex(mvList.size());
        mvPlayer.setMvList(mvList, mvIndex);

        // With mvPage reset to 1, the condition below is false, so requestSeq always lands between
        // 999900 and 999998.
        mvPage = 1;

        if (mvPage - 1 > 0)
            requestSeq = randomIndex(mvPage);
        else {
            requestSeq = 999900 + randomIndex(99);
        }

        ContentManager.getInstance(ShortProgramListActivity.this).requestMvPage(sourceId,
                mvList.get(mvIndex).code,
                mvList.get(mvIndex).linkType,
                10,
                requestSeq,
                mvRequestCallback);

        // Key ownership moves to the player on a later loop turn; removing first leaves one switch
        // pending.
        handler.removeMessages(msgSwitchMv);
        handler.sendEmptyMessage(msgSwitchMv);

        pageNumText.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the requested page back from the cache under the same tag code and requestSeq, and
     * restarts consumption at its first item.
     */
    DataCallback mvRequestCallback = new DataCallback() {
        //请求成功
        @Override
        public void onSuccess() {
            Logger.getInstance().log("requestSucess...:" + requestSeq);

            mvPageData = ContentManager.getInstance(ShortProgramListActivity.this).getPage(mvList.get(mvIndex).code, requestSeq);

            loadingMore = false;

            mvQueueIndex = 0;
        }

        //请求失败
        public void onFailed() {
            // Clearing the flag lets the next playNextMv call retry the request.
            loadingMore = false;
        }
    };

    DataCallback myCollectCallBack = new DataCallback() {
        @Override
        public void onFailed() {
            Logger.getInstance().log("my favor onFailed");
        }

        @Override
        public void onSuccess() {
            Logger.getInstance().log("my favor onSuccess");
        }
    };

    /**
     * Advances MV playback. Each call drops the item at mvQueueIndex, steps past it, and plays the
     * item now at that index, wrapping to 0. When the page runs out it requests another. Example:
     * items [A,B,C] with index 0 removes A and plays C at index 1. The next call removes C, wraps
     * index 2 to 0 and plays B. The third removes B and requests a new page.
     */
    void playNextMv() {
        if (loadingMore)
            return;

        // A started player that no longer exists stops the advance. Otherwise the started flag is
        // cleared so later calls proceed.
        if (mvStarted) {
            if ( mvPlayer == null ) {
                return;
            }

            mvStarted = false;
        }

        // No page yet: request one and mark loading; mvRequestCallback supplies the page.
        if (mvPageData == null) {
            if (mvPage - 1 > 0)
                requestSeq = randomIndex(mvPage);
            else
                requestSeq = randomIndex(99)+999900;

            ContentManager.getInstance(ShortProgramListActivity.this).requestMvPage(sourceId,
                    mvList.get(mvIndex).code,
                    mvList.get(mvIndex).linkType,
                    10,
                    requestSeq,
                    mvRequestCallback);

            loadingMore = true;
        } else {
            if (mvQueueIndex < mvPageData.items.size()) {
                mvPageData.items.remove(mvQueueIndex);

                mvQueueIndex++;
            }

            if (mvPageData.items.size() == 0) {
                if (mvPage - 1 > 0)
                    requestSeq = randomIndex(mvPage);
                else
                    requestSeq = randomIndex(99)+999900;

                ContentManager.getInstance(ShortProgramListActivity.this).requestMvPage(sourceId,
                        mvList.get(mvIndex).code,
                        mvList.get(mvIndex).linkType,
                        10,
                        requestSeq,
                        mvRequestCallback);

                loadingMore = true;
            } else {
                if (mvQueueIndex > mvPageData.items.size() - 1) {
                    mvQueueIndex = 0;
                }

                if (mvPlayer != null) {
                    mvPlayer.play(mvPageData.items.get(mvQueueIndex).sid, mvPageData.items.get(mvQueueIndex).title, mvPageData.items.get(mvQueueIndex).imgUrl);
                }

                handler.removeMessages(msgAdvance);
                handler.sendEmptyMessageDelayed(msgAdvance, 500);
            }
        }
    }

    /**
     * Built once with a scaled top margin. It then loads the first page through the default branch
     * of loadPage, whose callback gives key ownership to the poster wall.
     */
    private void showShortVideoPage() {

        if (shortVideoView == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            layoutParams.topMargin = (int)(100*ScreenAdapter.getInstance(this).getScale());

            shortVideoView = new ShortVideoView(this);
            shortVideoView.setListener(shortVideoListener);
            shortVideoView.setLayoutParams(layoutParams);

            scaler.adapt(shortVideoView);

            contentContainer.addView(shortVideoView);
        } else {
            shortVideoView.setVisibility(View.VISIBLE);
        }

        contentContainer.setVisibility(View.VISIBLE);

        loadPage(0);
    }

    /**
     * Sets up the layout's own poster wall and its arrows. With pageCount still 0, updateArrows(1,
     * 0) hides both arrows. The counter text is set to "0/0" and then hidden.
     */
    private void initPosterWall() {
        leftArrow = (ImageView) rootView.findViewById(R.id.list_leftArrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.list_rightArrow);

        posterWall = (ListPosterLayoutView) rootView.findViewById(R.id.list_horizontalPosterWall);
        posterWall.notifyItemChanged(234, 242);

        posterWall.setPosterStyle(2, 5, 1,sourceId);

        posterWall.setVisibility(View.INVISIBLE);
        posterWall.setVerticalMoveMode(false);
        posterWall.setCallbacks(posterListener,
                posterClickListener);

        updateArrows(pageIndex + 1, pageCount);

        showPageNumber(0, 0);

        pageNumText.setVisibility(View.INVISIBLE);
    }

    /**
     * A group with one tag or fewer shows no strip. The first tag that is not a link (linkType
     * other than 2 or 6) gets the default selection. If every tag is a link, the first tag is
     * selected.
     */
    final void loadTags() {
        // Called once the tag group is cached, either directly from onCreate or from the request
        // callback.
        TagGroup tagGroup = ContentManager.getInstance(this).getTagGroup(sourceId);

        if (tagGroup == null || tagGroup.tags == null || tagGroup.tags.size() <= 1)
            return;

        // The strip takes the keys before any content exists.
        pageType2 = PageType.TagImageListPage;

        tagAdapter.clear();

        tagAdapter.setTags(tagGroup.tags);
        tagList.setTagAdapter(tagAdapter, 6);

        //设置焦点
        int selIndex = 0;
        // Steps past tags with linkType 6 or 2, which onKeyOk handles by opening a separate page.
        for (; selIndex < tagGroup.tags.size(); selIndex++) {
            if (tagGroup.tags.get(selIndex).linkType == 6 || tagGroup.tags.get(selIndex).linkType == 2)
                continue;
            break;
        }
        if (selIndex >= tagGroup.tags.size())
            selIndex = 0;

        tagList.setSelectIndex(selIndex);
        tagList.setFocus(true);

        currentTag = tagGroup.tags.get(selIndex);//默认的的tag信息

        //刷新当前tag的页面
        handler.sendEmptyMessage(msgShowCollect);
    }

    /**
     * Success hands key ownership to the poster wall and refreshes its arrows; failure shows the
     * no-result text.
     */
    private DataCallback tagListCallback = new DataCallback() {
        @Override
        public void onSuccess() {
            pageType2 = PageType.ListPosterPage;

            updateArrows(pageIndex + 1, pageCount);
        }

        @Override
        public void onFailed() {
            showNoResult(true);
        }
    };

    /**
     * Same pattern for the singer wall.
     */
    private DataCallback singerCallback = new DataCallback() {
        @Override
        public void onSuccess() {
            pageType2 = PageType.SingerPage;

            updateArrows(pageIndex + 1, pageCount);
        }

        @Override
        public void onFailed() {
            showNoResult(true);
        }
    };

    /**
     * Same pattern for the subject wall.
     */
    private DataCallback subjectCallback = new DataCallback() {
        @Override
        public void onSuccess() {
            pageType2 = PageType.MvSubject;

            updateArrows(pageIndex + 1, pageCount);
        }

        @Override
        public void onFailed() {
            showNoResult(true);
        }
    };

    void prefetchPage() {
        if (pageIndex + 2 > pageCount)
            return;

        MvPage mvPage = ContentManager.getInstance(this).getPage(currentTag.code, pageIndex + 2);

        if (mvPage == null) {
            loadPage(pageIndex + 1);
        }
    }

    DataCallback mvPlayCallback = new DataCallback() {
        @Override
        public void onSuccess() {
            Logger.getInstance().log("msg anything?" + requestSeq);

            PageInfo pageInfo = ContentManager.getInstance(ShortProgramListActivity.this).getPageInfo(currentTag.code);
            MvPage mvPage = ContentManager.getInstance(ShortProgramListActivity.this).getPage(currentTag.code, pageIndex + 1);

            if (mvPage == null) {
                showNoResult(true);
                return;
            }

            pageIndex = 0;//默认第一页
            if (pageInfo.pageCount > 1) {
                pageIndex = randomIndex(pageInfo.pageCount);
            }
            pageCount = pageInfo.pageCount;

            currentTag.code = pageInfo.tagCode;

            updatePosterPage(pageIndex);

            if (mvPlayer != null) {
                int index = randomIndex(mvPage.items.size());

                if (AppConfig.getInstance().getPlayIndex() != 0 && mvPage != null) {
                    index = AppConfig.getInstance().getPlayIndex();
                    AppConfig.getInstance().setPlayIndex(0);
                }

                mvPlayer.play(mvPage.items.get(index).sid, mvPage.items.get(index).title, mvPage.items.get(index).imgUrl);

                mvPage.items.remove(index);
            }
        }

        @Override
        public void onFailed() {
            showNoResult(true);
        }
    };

    /**
     * While the player protects its keys and owns the page, up-key events go to it alone.
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {
        if (mvPlayer != null && mvPlayer.getKeyProtect() && pageType2 == PageType.MvPage)
            return mvPlayer.dispatchKeyEvent(event);

        return super.onKeyUp(event);
    }

    @Override
    public boolean onKeyLeft(KeyEvent event) {
        // Each branch forwards the event to the view that owns the keys. For the player,
        // short-video view and collection, the base class also handles it, and its result is
        // returned.
        boolean handled = true;

        if ( pageType2 == PageType.TagImageListPage ) {
            handled = tagList.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.ListPosterPage) {
            handled = posterWall.dispatchKeyEvent(event);
        }
        else if ( pageType2 == PageType.MvPage ) {
            mvPlayer.dispatchKeyEvent(event);
            handled = super.onKeyLeft(event);
        }
        else if (pageType2 == PageType.SingerPage) {
            handled = singerWall.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.MvSubject) {
            handled = mvSubjectWall.dispatchKeyEvent(event);
        }
        else if (pageType2 == PageType.ShortVideoPage) {
            shortVideoView.setKeyEvent(event);
            handled = super.onKeyLeft(event);
        } else if (pageType2 == PageType.MyCollectPage && myCollectView.getFocus()) {
            handled = myCollectView.dispatchKeyEvent(event);
            handled = super.onKeyLeft(event);
        } else {
            handled = super.onKeyLeft(event);
        }

        return handled;
    }

    @Override
    public boolean onKeyRight(KeyEvent event) {
        // Routes like onKeyLeft, using the same owners and the same base-class fallbacks.
        boolean handled = true;

        if ( pageType2 == PageType.TagImageListPage ) {
            handled = tagList.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.ListPosterPage) {//普通海报
            handled = posterWall.dispatchKeyEvent(event);
        }else if ( pageType2 == PageType.MvPage ) {
            mvPlayer.dispatchKeyEvent(event);

            handled = super.onKeyRight(event);
        } else if (pageType2 == PageType.SingerPage) {//歌手页
            handled = singerWall.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.MvSubject) {//专辑页
            handled = mvSubjectWall.dispatchKeyEvent(event);
        }
        else if (pageType2 == PageType.ShortVideoPage) {
            shortVideoView.setKeyEvent(event);
            handled = super.onKeyRight(event);
        }else if ( pageType2 == PageType.MyCollectPage && myCollectView.getFocus() ) {
            handled = myCollectView.dispatchKeyEvent(event);
            handled = super.onKeyRight(event);
        } else {
            handled = super.onKeyRight(event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUpDirection(KeyEvent event) {
        // The tag strip has no branch here, so up from the strip goes to the base class.
        boolean handled = true;

        if (pageType2 == PageType.ListPosterPage) {
            handled = posterWall.dispatchKeyEvent(event);
        }
        else if ( pageType2 == PageType.MvPage ) {
            mvPlayer.dispatchKeyEvent(event);
            handled = super.onKeyUpDirection(event);
        } else if (pageType2 == PageType.SingerPage) {
            handled = singerWall.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.MvSubject) {//专辑页
            handled = mvSubjectWall.dispatchKeyEvent(event);
        }
        else if (pageType2 == PageType.ShortVideoPage) {
            shortVideoView.setKeyEvent(event);
            handled = super.onKeyUpDirection(event);
        }else if ( pageType2 == PageType.MyCollectPage ) {
            if (myCollectView.getFocus()) {
                handled = myCollectView.dispatchKeyEvent(event);
            } else {
                delBtn.setSelected(false);
                myCollectView.setFocus(true);
            }
            handled = super.onKeyUpDirection(event);
        }
        else
            handled = super.onKeyUpDirection(event);

        return handled;
    }

    @Override
    public boolean onKeyDownDirection(KeyEvent event) {
        // Down from the strip moves key ownership into the current tag's content. It happens only
        // when the strip is not key-protected and the content reports valid data, and the station
        // only needs the player to exist. In each case the event reaches the strip first, then
        // focus, pageType2 and arrow mode change.
        if (pageType2 == PageType.TagImageListPage) {//选中分类
            //tag列表当前选中项
            tagList.syncFocusIndex();

            if (currentTag.type.equals("mv_station") && !tagList.getKeyProtected()) {
                tagList.dispatchKeyEvent(event);

                tagList.setFocus(false);
                mvPlayer.setFocus(true);

                pageType2 = PageType.MvPage;

                setArrowMode(false);
            } else if (currentTag.type.equals("singer")) {
                if (singerWall.getDataVaild() && !tagList.getKeyProtected()) {
                    tagList.dispatchKeyEvent(event);

                    tagList.setFocus(false);
                    singerWall.setFocus(true);

                    pageType2 = PageType.SingerPage;

                    setArrowMode(false);
                }
            } else if (currentTag.type.equals("mv_subject")) {
                if (mvSubjectWall.getDataVaild() && !tagList.getKeyProtected()) {
                    tagList.dispatchKeyEvent(event);

                    tagList.setFocus(false);
                    mvSubjectWall.setFocus(true);

                    pageType2 = PageType.MvSubject;

                    setArrowMode(false);
                }
            } else if (currentTag.type.equals("mv_collect")) { //我的收藏
                if (myCollectView != null && !tagList.getKeyProtected()) {
                    if (myCollectView.getDataVaild()) {
                        tagList.dispatchKeyEvent(event);

                        tagList.setFocus(false);

                        pageType2 = PageType.MyCollectPage;

                        setArrowMode(false);

                        myCollectView.setFocus(true);
                    }
                }
            } else if (currentTag.type.equals("hot_station")) {
                if (shortVideoView != null && !tagList.getKeyProtected()) {
                    tagList.dispatchKeyEvent(event);

                    tagList.setFocus(false);
                    shortVideoView.setFocus(true);

                    pageType2 = PageType.ShortVideoPage;

                    setArrowMode(false);
                }
            } else if (posterWall.getDataVaild() && !tagList.getKeyProtected()) {
                tagList.dispatchKeyEvent(event);

                tagList.setFocus(false);
                posterWall.setFocus(true);

                pageType2 = PageType.ListPosterPage;

                setArrowMode(false);
            }
        } else if (pageType2 == PageType.ListPosterPage)
            return posterWall.dispatchKeyEvent(event);
        else if (pageType2 == PageType.MvPage) {
            mvPlayer.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.ShortVideoPage) {
            shortVideoView.setKeyEvent(event);
        }else if ( pageType2 == PageType.SingerPage )
            return singerWall.dispatchKeyEvent(event);
        else if (pageType2 == PageType.MvSubject) {
            return mvSubjectWall.dispatchKeyEvent(event);
        }else if ( pageType2 == PageType.MyCollectPage ) {
            // Down in the collection reaches the list only while it has focus, then the base class
            // also handles it.
            if (myCollectView.getFocus())
                myCollectView.dispatchKeyEvent(event);
        }

        return super.onKeyDownDirection(event);
    }

    @Override
    public boolean onKeyOk(KeyEvent event) {
        boolean handled = true;

        // In the strip, OK only acts on link tags. linkType 2 or 6 releases the player, marks the
        // page inactive and opens another page with the tag's code; other tags are selected
        // through tagCallback instead.
        if (pageType2 == PageType.TagImageListPage) {
            int tagIndex = tagList.getView().getFocusIndex();
            TagGroup tagGroup = ContentManager.getInstance(this).getTagGroup(sourceId);
            TagInfo tagInfo = tagGroup.tags.get(tagIndex);

            PlayParams playParams = new PlayParams();

            playParams.sourceId = sourceId;
            playParams.title = "";

            if (tagInfo.linkType == 2) {
                if (mvPlayer != null) {
                    mvPlayer.release();	//资源释放
                    pageActive = false;
                }

                playParams.tagCode = tagInfo.code;
                PageManager.getInstance().startPage(ShortProgramListActivity.this, 5, playParams);
            } else if (tagInfo.linkType == 6) {
                if (mvPlayer != null) {
                    mvPlayer.release();	//资源释放
                    pageActive = false;
                }

                playParams.tagCode = tagInfo.code;
                PageManager.getInstance().startPage(ShortProgramListActivity.this, 3, playParams);
            }

        } else if (pageType2 == PageType.ListPosterPage) {
            handled = posterWall.dispatchKeyEvent(event);
        } else if (pageType2 == PageType.MvPage) {
            mvPlayer.dispatchKeyEvent(event);
            handled = super.onKeyOk(event);
        } else if (pageType2 == PageType.SingerPage) {
            return singerWall.dispatchKeyEvent(event);
        }  else if (pageType2 == PageType.MvSubject) {
            return mvSubjectWall.dispatchKeyEvent(event);
        }
        else if (pageType2 == PageType.ShortVideoPage) {
            shortVideoView.setKeyEvent(event);
            handled = super.onKeyOk(event);
        } else if (pageType2 == PageType.MyCollectPage) {
            //我的收藏播放音乐
            if (myCollectView.getFocus())
                myCollectView.dispatchKeyEvent(event);
            else {
                delBtn.setSelected(false);
                delBtn.setVisibility(View.INVISIBLE);

                AppConfig.getInstance().clearCollect();
                showMyCollectPage();
            }
            handled = super.onKeyOk(event);
        } else
            handled = super.onKeyOk(event);

        return handled;
    }

    @Override
    public boolean onKeyBack(KeyEvent event) {
        boolean handled = true;

        // Back in edit mode leaves edit mode, restores the menu hint and returns the collection
        // view's result without closing the page.
        if (pageType2 == PageType.MyCollectPage && editMode) {
            editMode = false;
            delBtn.setVisibility(View.INVISIBLE);
            hotNoteText.setText(Html.fromHtml("按‘<font color='#dbb634'>菜单</font>’键编辑我的音乐"));
            if (myCollectView != null)
                return myCollectView.dispatchKeyEvent(event);
        }

        // A key-protected player that owns the keys consumes back. Otherwise the page tears down
        // its views, releases the player, sets ContentManager's page state and finishes.
        if (mvPlayer != null && mvPlayer.getKeyProtect() && pageType2 == PageType.MvPage) {
            mvPlayer.dispatchKeyEvent(event);
        } else {

            if ( mvPlayer != null ) {
                contentContainer.removeAllViews();
                shortVideoView = null;
                mvPlayer.release();
            }

            ContentManager.getInstance(this).setPageState(1);

            PageManager.getInstance().finishPage(ShortProgramListActivity.this);

            handled = super.onKeyBack(event);
        }

        return handled;
    }

    @Override
    public boolean onKeyMenu(KeyEvent event) {
        boolean handled = true;

        // On the station tag, a key-protected player takes the menu key and nothing else runs.
        if ( currentTag != null ) {
            if (currentTag.type.equals("mv_station")) {
                if (mvPlayer != null && mvPlayer.getKeyProtect()) {
                    mvPlayer.dispatchKeyEvent(event);
                    return true;
                }
            }
        }

        // In the collection, menu toggles edit mode: the delete button and hint switch together,
        // and the event is then passed to the list.
        if (pageType2 == PageType.MyCollectPage) {
            // 收藏列表
            if (editMode) {
                editMode = false;
                delBtn.setVisibility(View.INVISIBLE);
                hotNoteText.setText(Html.fromHtml("按‘<font color='#dbb634'>菜单</font>’键编辑我的音乐"));
            } else {
                editMode = true;
                delBtn.setVisibility(View.VISIBLE);
                hotNoteText.setText(Html.fromHtml("按‘<font color='#dbb634'>返回</font>’键退出编辑"));
            }

            myCollectView.dispatchKeyEvent(event);
        }

        handled = super.onKeyMenu(event);

        return handled;
    }

    /**
     * The order matters: scaler and rootView are needed by getDispatchMode, and sourceId must be
     * read before it so the poster wall gets the right source. Without PlayParams the page
     * finishes at once and skips the rest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scaler = ScreenAdapter.getInstance(getApplicationContext());

        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_shortprogramlist, null);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        playInfo = new PlayParams();

        PlayParams playParams = PageManager.getInstance().getPlayParams();

        if (playParams == null) {
            PageManager.getInstance().finishPage(ShortProgramListActivity.this);
            return;
        }
        else
        {
            sourceId = playParams.sourceId;
        }

        TagGroup tagGroup = ContentManager.getInstance(this).getTagGroup(sourceId);

        //初始化界面
        getDispatchMode();
        setContentView(rootView);

        // An uncached tag group is requested first and the strip filled on success; a failure
        // leaves the strip empty.
        if (tagGroup == null) {
            ContentManager.getInstance(this).requestTagGroup(new DataCallback() {
                public void onSuccess() {
                    loadTags();
                }

                public void onFailed() {
                }
            });
        } else
            loadTags();

        if (AppConfig.getInstance().getPlayIndex() != 0) {
            resumeFromPlayer = true;
        }

        // onResume skips its refresh unless this is set, and it is set only at the end of a full
        // creation.
        keyHandled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing stops playback without the flag resetState passes.
        if ( mvPlayer != null ) {
            mvPlayer.stopPlay(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!keyHandled)
            return;

        SystemUtil.init();
        SystemUtil.loadBackground(getApplicationContext(), (ImageView)findViewById(R.id.shortActivityBackground), false);

        // Until the tag group is cached, the resume stops after the background reload.
        TagGroup tagGroup = ContentManager.getInstance(this).getTagGroup(sourceId);

        if (tagGroup == null) {
            return;
        }

        pageActive = true;

        if ( currentTag != null ) {
            // Returning to the station or the collection rebuilds its content through resetState,
            // so playback restarts and the collection shows changes made elsewhere.
            if (currentTag.type.equals("mv_station") || currentTag.type.equals("mv_collect")) {
                handler.sendEmptyMessage(msgShowCollect);
            }
        }
    }
}
