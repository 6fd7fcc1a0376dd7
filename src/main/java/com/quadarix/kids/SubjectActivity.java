/*
 * Shows one subject page driven by remote-control keys. onCreate inflates the layout, prepares the
 * background and requests the subject through ContentManager; requestData sets noContent to true
 * first, so only the back key acts until content is shown. showSubjectContent loads the background
 * and, by subjectInfo.d, builds one of three layouts: type 1 adds an exhibition strip, type 2 adds
 * an exhibition list next to a small video player, and type 4 shows a news scroller above a weibo
 * panel. An empty item list or any other type sets noContent instead. onAnyKey routes each key by
 * the same state: playFocused, the player's scale mode, or focusedView for the news layout.
 * Playback walks subjectInfo.f through currentIndex, and getDispatchMode either advances to the
 * next item or closes the page.
 */
package com.quadarix.kids;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadarix.data.BgImageLoader;
import com.quadarix.data.ImageCallback;
import com.quadarix.data.LayoutItem;
import com.quadarix.data.PlayParams;
import com.quadarix.data.SubjectInfo;
import com.quadarix.data.SubjectItem;
import com.quadarix.baseCtrl.ImageLoadCallback;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.baseView.AlbumPosterScollView;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.weibo.WeiboPanel;
import com.quadarix.baseView.play.PlayRect;
import com.quadarix.baseView.play.VodPlayView;
import com.quadarix.exhibition.ExhibitionFocusListener;
import com.quadarix.exhibition.ExhibitionInit;
import com.quadarix.exhibition.ExhibitionSwitchListener;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.ExitPageLayout;
import com.quadarix.helper.LayoutDimens;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.PlayDimens;
import com.quadarix.helper.PlayLayoutSize;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.helper.ThumbDimens;
import com.quadarix.live.support.ExhibitionView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * The Class SubjectActivity.
 */
public class SubjectActivity extends BaseActivity {
    /** The root. */

    private AbsoluteLayout rootLayout;

    /** The bg. */
    private ImageLoadView backgroundView;

    /** The subject info. */
    SubjectInfo subjectInfo;

    /** The d c v. */
    private ExhibitionView exhibitionView;

    /** The vod player. */
    private VodPlayView vodPlayView;

    /** The play rect. */
    private PlayRect playRect;

    /** The d c v listener. */
    private ExhibitionSwitchListener exhibitionListener;

    /** The unchoosed img. */
    View playShadow;

    /** The focus frame. */
    View focusFrame;

    /** The has focus. */
    boolean playFocused;

    /** The news poster. */
    private AlbumPosterScollView newsScrollView;

    /** The weibo exhibition. */
    ExhibitionView weiboExhibition;

    /** The focused view. */
    private View focusedView;

    /** The weibo layout. */
    private ViewGroup weiboLayout;

    /** The to top. */
    private ImageView goTopButton;

    /** The panel. */
    WeiboPanel weiboPanel;

    /** The no content. */
    boolean noContent;

    /** The root layout. */
    private AbsoluteLayout contentLayout;

    /** The _handler. */
    private Handler handler = new SubjectHandler(this);

    /**
     * 在新闻列表与微博面板之间切换.
     */

    private void slideWeiboPanel(boolean next) {
        // Both views animate together over 150 ms, with offsets passed through ScreenAdapter.a.
        // With next true, the news list moves up to -385 and the weibo layout to 0; with next
        // false, the positions are reversed and the weibo layout moves down to 375.
        if (next) {
            ViewPropertyAnimator.animate(newsScrollView).y(ScreenAdapter.a(-385)).setDuration(150);
            ViewPropertyAnimator.animate(weiboLayout).y(0).setDuration(150);

        }
        else {
            // The news list is made visible before sliding back, because scrollWeibo may have set
            // it to GONE.
            newsScrollView.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(newsScrollView).y(0).setDuration(150);
            ViewPropertyAnimator.animate(weiboLayout).y(ScreenAdapter.a(375)).setDuration(150);

        }
    }

    /**
     * 方法名称滑动操作新浪图片fragment
     * 1.如果翻页到第二页之后向上翻页
     *
     * @param position the new view pager position
     */
    void scrollWeibo(int position) {
        // The Y check makes this run once per change. For example, pages 1, 2 and 3 in a row move
        // the panel up to -61 only on page 1.
        if (position >= 1 && ViewHelper.getY(weiboLayout) != ScreenAdapter.a(-61)) {
            ViewPropertyAnimator.animate(weiboLayout).y(ScreenAdapter.a(-61)).setDuration(100);
            goTopButton.setVisibility(View.VISIBLE);
            newsScrollView.setVisibility(View.GONE);

            if (weiboPanel != null) {
                // The panel is given a different scaled argument in the raised state (536) than in
                // the lowered state (475).
                weiboPanel.a(ScreenAdapter.a(536));

            }

        }

        // Returning to page 0 reverses the raise: the panel goes back to 0, the top button is
        // hidden, and the news list shows again.
        if (position < 1 && ViewHelper.getY(weiboLayout) != 0) {
            ViewPropertyAnimator.animate(weiboLayout).y(0).setDuration(100);
            goTopButton.setVisibility(View.GONE);
            newsScrollView.setVisibility(View.VISIBLE);

            if (weiboPanel != null) {
                weiboPanel.a();
                weiboPanel.a(ScreenAdapter.a(475));

            }

        }
    }

    /**
     * 关闭Subject活动.
     *
     * <br/>
     * <br/>涉及 KeyCode - KeyEvent.KEYCODE_BACK<br/>
     * <br/>
     * 1.如果有播放视图则调用播放视图释放资源的方法<br/>
     * 2.通知内容管理器<br/>
     * 3.页面管理器关闭当前标签页.
     *   
     */
    private void closeSubject() {
        if (vodPlayView != null) {
            // The player is nulled after release, so the vodPlayView null checks in onAnyKey,
            // onKeyUp, onResume and onStop skip it afterwards.
            vodPlayView.release();
            vodPlayView = null;
        }
        // The content manager is told (with 7) before the page manager closes this page.
        ContentManager.a(getApplicationContext()).b(7);
        PageManager.a().a(this);

    }

    /**
     * 通过进入时收集到的信息展示专辑.
     */
    final void showSubjectContent() {
        // Type 2 loads the background through BgImageLoader with animationListener; every other
        // type loads it into backgroundView with imageLoadListener, passing "" for a null URL.
        if (2 == subjectInfo.d) {
            BgImageLoader bgImageLoader = new BgImageLoader(getApplicationContext(), "subject");
            bgImageLoader.a(backgroundView, subjectInfo.a, 0, animationListener);
        }
        else {
            backgroundView.loadImageWithCallback(subjectInfo.a == null ? "" : subjectInfo.a, imageLoadListener);
        }
        // With a null or empty item list, no layout is built, and noContent limits keys to back.
        if (subjectInfo.f == null || subjectInfo.f.isEmpty()) {
            noContent = true;
        }
        else {
            switch (subjectInfo.d) {

            case 1:
                exhibitionView = new ExhibitionView(getApplicationContext());
                initTopExhibition();
                // Type 1 logs the page manager's m and b values once the strip is built.
                Logger.a().c(PageManager.a().g().m, PageManager.a().g().b);
                break;
            case 2:
                exhibitionView = new ExhibitionView(getApplicationContext());
                initVodLayout();
                break;

            case 4:
                initNewsLayout();
                break;
            default:
                noContent = true;
                break;
            }
        }

    }

    /**
     * Inits the news layout.
     */
    private void initNewsLayout() {
        View vdo = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_news_album_page, null);
        ScreenAdapter.a(getApplicationContext()).a(vdo);

        contentLayout.addView(vdo, new AbsoluteLayout.LayoutParams(-1, -1, 0, ScreenAdapter.a(184)));

        goTopButton = (ImageView) findViewById(R.id.weibo_go_top);
        newsScrollView = (AlbumPosterScollView) findViewById(R.id.news_scroll_view);
        newsScrollView.setHandler(handler);
        focusedView = newsScrollView;
        newsScrollView.setData(subjectInfo.f);

        weiboLayout = (AbsoluteLayout) findViewById(R.id.weibo_layout);
        weiboExhibition = (ExhibitionView) findViewById(R.id.weibo_dcv);
        ContentManager.a(getApplicationContext()).j(subjectInfo.b, new SubjectNewsCallback(this));
    }

    /**
     * 新闻专辑广告位初始化.
     */
    private void initTopExhibition() {
        // The first LayoutItem is changed in place, so building this layout twice from the same
        // subjectInfo would scale b twice.
        LayoutItem item = (LayoutItem) subjectInfo.g.get(0);
        item.b = ScreenAdapter.a(item.b);
        int maxY = ExitPageLayout.b - LayoutDimens.f;
        // b is clamped so the strip fits above the bottom edge; for example, if maxY were 520, a
        // scaled b of 600 becomes 520.
        if (item.b > maxY) {
            item.b = maxY;
        }
        // The strip spans ExitPageLayout.a in width and LayoutDimens.f in height at x 0.
        rootLayout.addView(exhibitionView, new AbsoluteLayout.LayoutParams(ExitPageLayout.a, LayoutDimens.f, 0,
                item.b));
        ExhibitionFocusListener listener = new ExhibitionFocusListener(this, subjectInfo);
        // The focus listener is tagged "m-b" from the page manager, the same key format
        // initPageKey logs.
        listener.a(PageManager.a().g().m + "-" + PageManager.a().g().b);
        exhibitionView.setExhibitionListener(listener);
        exhibitionView.setState(true);
    }

    /**
     * 短视频初始化.
     */
    private void initVodLayout() {
        Context context = getApplicationContext();
        // At least two LayoutItems are required: item 0 places the list and item 1 places the
        // player, and both are scaled in place.
        LayoutItem layout = (LayoutItem) subjectInfo.g.get(0);
        layout.a = ScreenAdapter.a(layout.a);
        layout.b = ScreenAdapter.a(layout.b);
        layout.c = ScreenAdapter.a(layout.c);
        layout.d = ScreenAdapter.a(layout.d);
        layout.f = ScreenAdapter.a(layout.f);
        layout.g = ScreenAdapter.a(layout.g);
        layout = (LayoutItem) subjectInfo.g.get(1);
        layout.a = ScreenAdapter.a(layout.a);
        layout.b = ScreenAdapter.a(layout.b);
        layout.c = ScreenAdapter.a(layout.c);
        layout.d = ScreenAdapter.a(layout.d);
        layout.f = ScreenAdapter.a(layout.f);
        layout.g = ScreenAdapter.a(layout.g);
        // 第一项决定列表位置
        layout = (LayoutItem) subjectInfo.g.get(0);
        // The list is placed at item 0's x, shifted up from item 0's y by PlayDimens.f.
        rootLayout.addView(exhibitionView, new AbsoluteLayout.LayoutParams(ThumbDimens.a, ThumbDimens.b, layout.a,
                layout.b - PlayDimens.f));
        //设定容器listener
        exhibitionListener = new ExhibitionSwitchListener(this, subjectInfo);
        exhibitionView.setExhibitionListener(exhibitionListener);
        exhibitionView.setState(true);
        //初始化视图,第二项决定播放位置
        layout = (LayoutItem) subjectInfo.g.get(1);
        // The player's position comes from item 1, but its size always comes from PlayLayoutSize.a
        // and PlayLayoutSize.b.
        playRect = new PlayRect();
        playRect.c = layout.a;
        playRect.d = layout.b;

        playRect.a = PlayLayoutSize.a;
        playRect.b = PlayLayoutSize.b;

        // The shadow and focus frame are placed at fixed offsets from the player's corner. Both
        // start invisible and are shown only while the player holds focus.
        playShadow = new View(context);
        playShadow.setBackgroundResource(R.drawable.short_subject_play_shadow);
        playShadow.setVisibility(View.INVISIBLE);
        rootLayout.addView(playShadow, new AbsoluteLayout.LayoutParams(PlayLayoutSize.c, PlayLayoutSize.d,
                playRect.c + PlayLayoutSize.e, playRect.d + PlayLayoutSize.f));

        // 添加绘图视图
        RelativeLayout relativeLayout = new RelativeLayout(context);
        vodPlayView = new VodPlayView(this);
        relativeLayout.addView(vodPlayView);
        rootLayout.addView(relativeLayout);

        focusFrame = new View(context);
        focusFrame.setBackgroundResource(R.drawable.rect_focused);
        focusFrame.setVisibility(View.INVISIBLE);
        rootLayout.addView(focusFrame, new AbsoluteLayout.LayoutParams(PlayLayoutSize.g, PlayLayoutSize.h,
                playRect.c + PlayLayoutSize.i, playRect.d + PlayLayoutSize.j));

        //初始化播放相关内容
        currentIndex = 0;
        vodPlayView.setListener(new SubjectPlayListener(this));
        PlayParams playData = new PlayParams();
        SubjectItem video = (SubjectItem) subjectInfo.f.get(currentIndex);
        // Each play request copies the item's b into playData.b and its d into playData.a;
        // playItemAt and getDispatchMode do the same.
        playData.b = video.b;
        playData.a = video.d;
        initPageKey();
        vodPlayView.setPlayData(playData, playRect);
        if (vodPlayView != null) {
            // vodPlayView was assigned above, so toggleScale always runs here.
            vodPlayView.toggleScale();
        }

    }

    /**
     * 请求专辑数据
     * 1.设置标志位:无内容为true;
     * 2.向内容管理器请求当前专题的数据,结果由回调返回.
     */
    private void requestData() {
        // noContent stays true until something else clears it, so until then onAnyKey handles only
        // the back key.
        noContent = true;
        ContentManager.a(getApplicationContext()).a(PageManager.a().g().b, subjectRequestCallback);
    }

    /**
     * 初始化页面号,头部号.
     */
    private void initPageKey() {
        String pageKey = PageManager.a().g().m;
        // The logger gets 0, then the "m-b" page key, before each play request.
        Logger.a().a(0);
        Logger.a().a(pageKey + "-" + PageManager.a().g().b);
    }

    /**
     * 隐藏背景阴影层.
     */
    final void hideBgShadow() {
        findViewById(R.id.subject_bgShadow).setVisibility(View.GONE);
    }

    /**
     * 关键事件处理
     * <br/>KEYCODE_BACK -- 关闭页面
     * <br/>UP/DOWN/LEFT/RIGHT-- 方向键
     * <br/>CENTER/ENTER -- 选取播放
     *
     * @param event the event
     * @return true, if successful
     * 
     */
    @Override
    public boolean onAnyKey(KeyEvent event) {
        boolean consume = true;
        // With no content, only a back key-down closes the page; every other event is left
        // unconsumed.
        if (noContent) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                closeSubject();
            }
            else {
                consume = false;
            }
        }
        else if (subjectInfo.d != 4) {
            if (vodPlayView != null) {
                if (vodPlayView.getScaleMode()) {
                    // In scale mode, every event, key-up included, goes to the player.
                    consume = vodPlayView.dispatchKeyEvent(event);
                }
                else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int keyCode = event.getKeyCode();
                        switch (keyCode) {
                        // LEFT moves focus from the list to the player: the shadow and frame
                        // appear and the exhibition is deactivated. Pressing LEFT again on the
                        // player is left unconsumed.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (playFocused) {
                                consume = false;
                            }
                            else {
                                playFocused = true;
                                playShadow.setVisibility(View.VISIBLE);
                                focusFrame.setVisibility(View.VISIBLE);
                                exhibitionView.setState(false);
                            }
                            break;
                        // RIGHT reverses LEFT, and does nothing when focus is already on the list.
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (playFocused) {
                                playFocused = false;
                                playShadow.setVisibility(View.INVISIBLE);
                                focusFrame.setVisibility(View.INVISIBLE);
                                exhibitionView.setState(true);
                            }
                            else {
                                consume = false;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Up and down move within the exhibition only while it has focus; on
                            // the player they go unconsumed.
                            if (playFocused) {
                                consume = false;
                            }
                            else {
                                consume = exhibitionView.dispatchKeyEvent(event);
                            }

                            break;

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Confirming on the player hides the focus hints and switches the
                            // player to scale mode, which routes later keys to the player.
                            if (playFocused) {
                                playShadow.setVisibility(View.INVISIBLE);
                                focusFrame.setVisibility(View.INVISIBLE);
                                vodPlayView.setScale(true);
                            }
                            else {
                                consume = exhibitionView.dispatchKeyEvent(event);
                            }
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            closeSubject();
                            break;
                        default:
                            consume = false;
                            break;
                        }
                    }
                    else {
                        // Key-up events are not consumed while the player is not in scale mode.
                        consume = false;
                    }
                }
            }
            else {
                // In the strip-only layout, back key-down closes the page and everything else goes
                // to the exhibition.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    closeSubject();
                }
                else {
					consume = exhibitionView.dispatchKeyEvent(event);
                }
            }
        }
        else {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                closeSubject();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (focusedView == weiboExhibition) {
                    // UP inside the weibo exhibition is offered to it first; only when it reports
                    // false does focus slide back to the news list.
                    boolean top = focusedView.dispatchKeyEvent(event);
                    if (!top) {
                        slideWeiboPanel(false);
                        focusedView = newsScrollView;
                        weiboExhibition.setState(false);
                        return consume;
                    }
                }
                consume = false;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN from the news list raises the weibo panel and focuses it; from any other
                // view, the key is forwarded and counted as consumed.
                if (focusedView == newsScrollView) {
                    slideWeiboPanel(true);
                    focusedView = weiboExhibition;
                    weiboExhibition.setState(true);
                    return consume;
                }
                focusedView.dispatchKeyEvent(event);
                break;
            // LEFT scrolls the news list, or returns focus from the top button to the weibo
            // exhibition.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (focusedView == newsScrollView) {
                    focusedView.dispatchKeyEvent(event);
                }
                else if (focusedView == goTopButton) {
                    goTopButton.setImageResource(R.drawable.weibo_go_top_normal);
                    focusedView = weiboExhibition;
                    weiboExhibition.setState(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (focusedView == newsScrollView) {
                    focusedView.dispatchKeyEvent(event);
                }
                else if (focusedView == weiboExhibition && goTopButton.getVisibility() == View.VISIBLE) {
                    weiboExhibition.setState(false);
                    focusedView = goTopButton;
                    goTopButton.setImageResource(R.drawable.weibo_go_top_focus);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (focusedView == goTopButton && weiboPanel != null) {

                    // When weiboPanel.b() is true, the panel returns to page 0 and focus goes back
                    // to the weibo exhibition.
                    if (weiboPanel.b()) {
                        scrollWeibo(0);
                        focusedView = weiboExhibition;
                        weiboExhibition.setState(true);
                        goTopButton.setImageResource(R.drawable.weibo_go_top_normal);
                    }
                }
                else if (focusedView == newsScrollView) {
                    newsScrollView.dispatchKeyEvent(event);
                }
                break;
            default:
                consume = false;
                break;
            }
        }

        return consume;
    }

    /**
     * 全屏播放时按键抬起事件交给播放视图处理.
     *
     * @param event the event
     * @return true, if successful
     * 
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Key-up follows the same routing as onAnyKey's scale-mode case, so the player gets both
        // halves of each key press.
        if (!noContent && subjectInfo.d != 4 && vodPlayView != null
                && vodPlayView.getScaleMode()) {
            return vodPlayView.dispatchKeyEvent(event);
        }
        return super.onKeyUp(event);
    }

    /** The current index. */
    private int currentIndex = -1;

    /**
     * Play next.
     *
     * @param index 要播放的项的索引
     */
    public void playItemAt(int index) {
        // The index is not range-checked, so it must be valid for subjectInfo.f. Unlike
        // getDispatchMode, this method does not notify exhibitionListener.
        currentIndex = index;
        PlayParams playData = new PlayParams();

        SubjectItem video = (SubjectItem) subjectInfo.f.get(currentIndex);
        playData.b = video.b;
        playData.a = video.d;
        initPageKey();
        vodPlayView.setPlayData(playData, playRect);
    }

    /**
     * Play complete.
     *
     * 当前播放单项
     * 1.判断当前播放索引和短视频结果集的数量关系
     *    1.1.还有下一项则播放下一项
     *    1.2.否则关闭页面*/
    public void getDispatchMode() {
        // The page advances while an item follows. For example, with 3 items, index 0 goes to 1
        // and 1 goes to 2; at index 2, or at -1 before playback began, the page closes.
        if (currentIndex >= 0 && currentIndex < subjectInfo.f.size() - 1) {
            currentIndex++;
            PlayParams playData = new PlayParams();

            SubjectItem video = (SubjectItem) subjectInfo.f.get(currentIndex);
            playData.b = video.b;
            playData.a = video.d;
            initPageKey();
            vodPlayView.setPlayData(playData, playRect);
            // The list listener gets the new index after playback starts, so the list follows the
            // item now playing.
            exhibitionListener.a(currentIndex);
        }
        else {
            closeSubject();
        }
    }

    /**
     * 创建视图
     * 1.设置视图格式
     * 2.加载布局
     * 3.设置背景
     * 4.请求数据.
     *
     * @param savedInstanceState the saved instance state
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        ExhibitionInit.a();

        LayoutInflater convertor = LayoutInflater.from(getApplicationContext());
        // contentLayout is the inflated root and rootLayout is a child found by id; the news
        // layout is added to contentLayout and the other layouts to rootLayout.
        contentLayout = (AbsoluteLayout) convertor.inflate(R.layout.activity_subject, null);
        setContentView(contentLayout);

        rootLayout = (AbsoluteLayout) findViewById(R.id.activity_subject_root);
        backgroundView = (ImageLoadView) findViewById(R.id.activity_subject_bg);
        SystemUtil.a();
        // The background view is prepared before the data request, which may load an image into
        // it.
        SystemUtil.a(getApplicationContext(), backgroundView, false);
        requestData();
        // onResume replays the current item only after this flag is set.
        keyHandled = true;
    }

    /** The subject request callback. */
    private DataCallback subjectRequestCallback = new SubjectRequestCallback(this);

    /**
     * 返回页面时重新播放当前项,退出全屏并隐藏遮罩和聚焦层.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // On return, the current item is set up again from the start, scale mode is left, and the
        // focus hints are hidden.
        if (keyHandled) {
            if (vodPlayView != null) {
                playItemAt(currentIndex);
                vodPlayView.setScale(false);
                playShadow.setVisibility(View.INVISIBLE);
                focusFrame.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stopping releases the player but keeps the reference, so onResume can give it play data
     * again; closeSubject, by contrast, also nulls it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (vodPlayView != null) {
            vodPlayView.release();
        }
    }

    /** The animation listener. */
    private ImageCallback animationListener = new SubjectAnimationListener(this);

    /** The image load listener. */
    private ImageLoadCallback imageLoadListener = new SubjectImageListener(this);

}
