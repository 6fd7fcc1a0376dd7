/*
 * Shows an actor's details (birthday, birthplace, job, up to three prizes, photo) above a paged
 * wall of long works, ten per page, plus a second wall of short works, eight per page. bindData
 * resets the view, fills the text and loads page 0; dispatchKeyEvent sends keys to whichever wall
 * focusedPane selects. Each wall's focus listener and setRelevanceNewsChange update the shared
 * state, focusedPane and page fields and call animateLayout, which slides the title block and
 * short-works block. The existing class note applies: bindData or reset must run first.
 */
package com.quadarix.baseView.detailsPage.actor;

import android.content.Context;
import android.os.RemoteException;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.data.ActorAlbumInfo;
import com.quadarix.data.ChosenHolder;
import com.quadarix.data.ChosenListener;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 使用ActorRelevanceView时需先调用bindData绑定相关数据，或者调用@reset来reset界面
 (编辑CustomView布局时相关视图需要设定为默认不可视状态）
 */
public class ActorRelevanceView extends RelativeLayout
{

    private Context context = null;

    private AbsoluteLayout contentLayout; //最外层容器
    private ActorAlbumInfo actorInfo = null;                            //演员信息
    /**
     * Short works for the second wall, stored as given by bindData and possibly null;
     * loadShortPage reads it directly, so it must be set before switching to that wall.
     */
    ArrayList shortWorks = null;                  //演员微短剧

    private RelevancePosterLayoutView posterList = null;                //演员长剧海报墙控件
    private RelevancePosterLayoutView shortPosterList = null;           //演员微短剧海报墙控件

    private RelativeLayout titleInfo = null;                            //演员信息
    private RelativeLayout shortLayout = null;                          //演员短剧集

    /**
     * Page indexes are zero-based and shown to the user as index + 1.
     */
    int pageIndex = 0;                          //长剧的页码信息
    int shortPageIndex = 0;                     //短剧的页码信息
    int pageCount = 0;                          //长剧的总页数
    /**
     * 0 selects posterList and 1 selects shortPosterList for keys and focus.
     */
    private int focusedPane = 0;                                        //聚焦模块

    ActorListener listener = null;
    ChosenHolder loader;

    /**
     * Last layout state chosen: reset sets 0, going back to the long wall sets 1, and moving focus
     * inside the long wall sets 2; the listeners and setRelevanceNewsChange also test for 3.
     */
    int state = 0;   //状态
    /**
     * Long-wall focus index saved at the last click and sent to the listener; a nonzero value
     * enables the state 3 to 4 branch below.
     */
    private int pendingPage = 0;

    /**
     * The order must match animateLayout, which plays entry 0 for state 0 and entry 1 for state 1.
     */
    private ArrayList animations = new ArrayList();  //需要反复使用到的动画集合

    /**
     * Scaled through ScreenAdapter when fields initialize, so they are already set when the
     * constructor body runs initAnimations.
     */
    private int titleOffsetY = ScreenAdapter.scaleSize(287);          //顶部信息的平移高度
    private int shortOffsetY = ScreenAdapter.scaleSize(630);          //短剧集平移的高度
    private int titleCollapsedY = ScreenAdapter.scaleSize(917);    //顶部信息收起时的高度  类似一个常量
    private int shortShownY = ScreenAdapter.scaleSize(300);

    //左侧聚焦事件
    private FocusMoveListener posterListener = new FocusMoveListener() {
        @Override
        public void focusPosterChanged(final int focusedPos, int pageIndex) {

            // After returning to a clicked page (pendingPage set), reaching the first poster of
            // page 0 in state 3 plays layout 4 instead of collapsing the title.
            if (pendingPage != 0 && pageIndex == 0 && focusedPos == 0 && state == 3) {

                state = 4;
                animateLayout(state);
                return;
            }
            //焦点永远在第一个
            state = 2;
            animateLayout(state);
        }
    };

    //右侧聚焦事件
    private FocusMoveListener shortPosterListener = new FocusMoveListener() {
        @Override
        public void focusPosterChanged(final int focusedPos, int pageIndex) {

            // Reaching page 0 of the short wall hands control back to the long wall: layout 4
            // restores the title and lowers the short block, then focus and state follow.
            if (pageIndex == 0) {   //表示到第一个页码位置，需要显示相应布局

                shortPageIndex = pageIndex;
                focusedPane = 0;
                animateLayout(4);
                posterList.setFocus(true);
                shortPosterList.setFocus(false);
                state = 1;
            }
        }
    };

    //点击事件
    private PosterSelectListener itemClickListener = new PosterSelectListener() {
        @Override
        public void PosterSelected(final PosterInfo info) {

            // Both walls share this handler, but the index saved is always taken from the long
            // wall.
            if (listener != null && info != null) {//点击时候只会保存在当前界面，所以直接设定
                pendingPage = posterList.getFocusIndex();
                listener.selectItem(info.contentId, info.contentType, info.pageId, pendingPage);
            }
        }
    };

    private ChosenListener pageListener = new ChosenListener.Stub() {
        @Override
        public void loadPosterPageFinished(int tag, int listPageIndex,ArrayList list) throws RemoteException {

            // The list goes to the wall whose current page matches; if both indexes are equal, for
            // example both 0, the long wall wins.
            if(listPageIndex==pageIndex)
                posterList.setPageData(listPageIndex,0,list);
            else if(listPageIndex==shortPageIndex)
                shortPosterList.setPageData(listPageIndex,0,list);
        }
    };



    /**
     * Each constructor stores context before initViews because inflation uses it.
     */
    public ActorRelevanceView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ActorRelevanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ActorRelevanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * For example ("职业: ", "x") gives "<font color='#efefef'>职业: </font>x"; value is inserted
     * unchanged into markup that Html.fromHtml later parses.
     */
    private String buildLabelHtml(String label, String value) {
        return String.format("<font color='#efefef'>%s</font>%s", label, value);
    }

    private void loadPosterPage(int pageIndex) {

        // Example with 23 works and page 2: sPos 20, pageCount 33/10 = 3 (23 % 10 is not 0, so it
        // stays 3), ePos clamps to 23, and subList(20, 23) gives three posters. sPos must not
        // exceed the size or subList throws.
        int sPos = pageIndex * 10;

        int pageCount = (actorInfo.works.size() + 10) / 10;

        if (actorInfo.works.size() % 10 == 0) {
            --pageCount;
        }

        int ePos = sPos + 10 >= actorInfo.works.size() ? actorInfo.works.size() : sPos + 10;

        List data = actorInfo.works.subList(sPos, ePos);
        if (data == null) {

        } else {

            posterList.setPageData(pageIndex, pageCount, data);
        }
    }

    /**
     * Shows the current page number in a colored font and the total after a slash; either value
     * above 999 is shown as "999+". For example (3, 12) shows 3/12页.
     */
    private void setPageNumber(int pageIndex, int total) {
        String s1 = String.format("%d", pageIndex);
        String s2 = String.format("%d", total);
        String text = String.format("<font color='#dbb634'>%s</font>/%s页", pageIndex > 999 ? "999+" : s1, total > 999 ? "999+" : s2);
        ((TextView) this.findViewById(R.id.relevance_pageNum)).setText(Html.fromHtml(text));
    }

    /**
     * The actor name is always the prefix; with no actor bound the title is cleared, whatever s
     * is.
     */
    private void setTitle(String s) {
        TextView title = (TextView) findViewById(R.id.relevance_title);
        if (actorInfo != null) {

            title.setText(actorInfo.name + " " + s);
        } else {
            title.setText("");
        }
    }

    private void initViews() {
        // Inflated into this layout, so the later findViewById calls on this find the child views.
        View v = LayoutInflater.from(context).inflate(R.layout.detail_actor_relevance, this, true);
        contentLayout = (AbsoluteLayout) v.findViewById(R.id.relevance_content);
        titleInfo = (RelativeLayout) v.findViewById(R.id.content_titleInfo);
        shortLayout = (RelativeLayout) v.findViewById(R.id.content_shortLayout);
        shortLayout.setVisibility(View.INVISIBLE);   //默认不可视

        posterList = (RelevancePosterLayoutView) v.findViewById(R.id.content_posterListWall);

        // The two walls get different grid settings and gap sizes but share one click handler;
        // each has its own focus listener.
        posterList.configurePosterGrid(2, 5, 0, "");
        posterList.setListeners(posterListener, itemClickListener);

        shortPosterList = (RelevancePosterLayoutView) v.findViewById(R.id.content_shortposterListWall);
        shortPosterList.setPosterGaps(234, 242);
        shortPosterList.configurePosterGrid(2, 4, 1, "");
        shortPosterList.setListeners(shortPosterListener, itemClickListener);

        //初始化加载需要用到的动画
        initAnimations();
        loader = new ChosenHolder();
    }


    final void loadShortPage(int pageIndex) {


        // Example with 11 short works and page 1: sPos 8, pageCount 19/8 = 2, ePos clamps to 11,
        // so three posters are shown.
        int sPos = pageIndex * 8;
        int pageCount = (shortWorks.size() + 8) / 8;

        int ePos = sPos + 8 >= shortWorks.size() ? shortWorks.size() : sPos + 8;

        List data = shortWorks.subList(sPos, ePos);
        if (data == null) {

        } else {

            shortPosterList.setPageData(pageIndex, pageCount, data);
        }
    }


    /**
     * With actorInfo null every field becomes empty, which reset relies on to blank the panel.
     */
    private void bindActorInfo() {

        String birthday = "";
        String town = "";
        String job = "";
        String photoUrl = "";

        if (actorInfo != null) {
            birthday = actorInfo.birthday;
            town = actorInfo.birthPlace;
            job = actorInfo.job;
            photoUrl = actorInfo.photoUrl;
        }

        TextView title = (TextView) findViewById(R.id.content_birthday);
        title.setText(Html.fromHtml(buildLabelHtml("出生日期: ", birthday)));

        title = (TextView) findViewById(R.id.content_town);
        title.setText(Html.fromHtml(buildLabelHtml("出生地: ", town)));

        title = (TextView) findViewById(R.id.content_job);
        title.setText(Html.fromHtml(buildLabelHtml("职业: ", job)));

        // Only the first three prizes are shown; unused prize lines are cleared so text from an
        // earlier actor does not remain.
        for (int i = 0; i < 3; i++) {
            TextView oneLine = null;

            switch (i) {
                case 0:
                    oneLine = (TextView) findViewById(R.id.content_prize1);
                    break;
                case 1:
                    oneLine = (TextView) findViewById(R.id.content_prize2);
                    break;
                case 2:
                    oneLine = (TextView) findViewById(R.id.content_prize3);
                    break;
            }

            if (actorInfo != null && i < actorInfo.prizes.size()) {
                oneLine.setText((CharSequence) actorInfo.prizes.get(i));
            } else {
                oneLine.setText("");
            }
        }

        ImageLoadView ctrl = (ImageLoadView) findViewById(R.id.content_title_img);

        ctrl.loadImage(photoUrl, R.drawable.actor_bg_normal);
    }

    /**
     * 根据不同的状态调整界面
     */
    final void animateLayout(int state) {


        // States 0 and 1 move the real layout position and then play a TranslateAnimation that
        // starts at the old spot. In state 0, y becomes -titleOffsetY while entry 0 runs from
        // +titleOffsetY to 0, so the title slides up instead of jumping.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) titleInfo.getLayoutParams();

        switch (state) {
            case 0: {
                params.y = -titleOffsetY;
                titleInfo.setLayoutParams(params);
                titleInfo.startAnimation((Animation) animations.get(0));
                break;
            }
            case 1: {

                params.y = 0;
                titleInfo.setLayoutParams(params);
                titleInfo.startAnimation((Animation) animations.get(1));
                break;
            }
            case 2: {
                // Property animations over 200 ms that leave layout params alone; the absolute
                // translationY call sets the end value, -titleCollapsedY for the title and 0 for
                // the short block.
                ViewPropertyAnimator.animate(titleInfo).translationYBy(-titleOffsetY).translationY(-titleCollapsedY).setDuration(200);
                ViewPropertyAnimator.animate(shortLayout).translationYBy(shortOffsetY).translationY(0).setDuration(200);
                break;
            }

            // State 3 changes nothing on screen.
            case 3:
                break;
            case 4: {
                // Undoes state 2: the title returns to -titleOffsetY and the short block drops to
                // shortOffsetY.
                ViewPropertyAnimator.animate(titleInfo).translationYBy(-titleCollapsedY).translationY(-titleOffsetY).setDuration(200);
                ViewPropertyAnimator.animate(shortLayout).translationYBy(0).translationY(shortOffsetY).setDuration(200);
                break;
            }
            case 5: {
                ViewPropertyAnimator.animate(shortLayout).translationYBy(shortOffsetY).translationY(shortShownY).setDuration(200);
                break;
            }
            case 6: {
                ViewPropertyAnimator.animate(shortLayout).translationYBy(shortShownY).translationY(shortOffsetY).setDuration(200);
                break;
            }
        }
    }


    /**
     * pageCount is the ceiling of works / 10: 15 works give 25/10 = 2 pages, and 10 works give
     * 20/10 = 2 minus 1 = 1. With no works the value stays as reset left it, 1.
     */
    private void updatePageCount() {
        if (actorInfo == null || actorInfo.works == null) {
            return;
        }

        int total = actorInfo.works.size();

        if (total == 0) {
            return;
        }
        int val = (total + 10) / 10;

        if (total % 10 == 0)
            --val;

        if (shortWorks != null && shortWorks.size() > 0) {
            int shortPages = (shortWorks.size() + 8) / 8;
        }
        this.pageCount = val;
    }

    /**
     * True when that page's clamped end index is at most 5. For example, page 0 with 4 works gives
     * ePos 4 and returns true, while 12 works give ePos 10 and return false.
     */
    final boolean isLastPage(int pageIndex) {
        int ePos = pageIndex * 10 + 10;

        ePos = ePos >= actorInfo.works.size() ? actorInfo.works.size() : ePos;

        return ePos <= 5;
    }

    /**
     * 初始化布局行为变化所需要用到的动画
     */
    private void initAnimations() {


        // The loop fills list entries 0 and 1 in order, each running 200 ms with an
        // AccelerateInterpolator, for animateLayout states 0 and 1.
        for (int i = 0; i < 2; i++) {
            Animation anim = null;
            int duration = 0;

            switch (i) {
                case 0: {
                    //将长剧集上移titleOffsetY距离
                    anim = new TranslateAnimation(0, 0, titleOffsetY, 0);
                    duration = 200;
                    break;
                }
                case 1: {
                    //将长剧集恢复原位

                    anim = new TranslateAnimation(0, 0, -titleOffsetY, 0);
                    duration = 200;

                    break;
                }
                case 2: {
                    //从顶部信息收起中唤醒
                    anim = new TranslateAnimation(0, 0, -titleOffsetY, -titleCollapsedY);
                    duration = 200;
                    break;
                }
                case 3: {
                    //从顶部信息收起回到原位置
                    anim = new TranslateAnimation(0, 0, -titleCollapsedY, -titleOffsetY);
                    duration = 200;
                    break;
                }
                case 4: {
                    //显示2nd界面
                    anim = new TranslateAnimation(0, 0, shortOffsetY, 0);
                    duration = 200;
                    break;
                }
                case 5: {
                    //从2nd收起
                    anim = new TranslateAnimation(0, 0, 0, shortOffsetY);
                    duration = 200;
                    break;
                }
                case 6: {
                    //显示short
                    anim = new TranslateAnimation(0, 0, shortOffsetY, shortShownY);
                    duration = 300;
                    break;
                }
                case 7: {
                    //移除short
                    anim = new TranslateAnimation(0, 0, shortShownY, shortOffsetY);
                    duration = 200;
                    break;
                }
                case 8: {
                    //显示了 2nd 从2nd 返回
                    anim = new TranslateAnimation(0, 0, shortShownY, 0);
                    duration = 200;
                    break;
                }
                case 9: {
                    //从short2nd
                    anim = new TranslateAnimation(0, 0, 0, titleCollapsedY);
                    duration = 200;
                    break;
                }
                default: {
                    continue;
                }
            }

            anim.setDuration(duration);
            anim.setInterpolator(new AccelerateInterpolator());
            animations.add(anim);
        }
    }

    private RelevancePosterLayoutView getCurPosterView() {
        return focusedPane == 0 ? posterList : shortPosterList;
    }


    final boolean getRelevanceIsEnd() {

        // Requires a bound actor; returns true when pageIndex is the last zero-based page of long
        // works.
        int index = actorInfo.works.size();
        index = (index + 10) / 10;
        // Same ceiling as loadPosterPage: 20 works give 2 pages, so index 1 is the end.
        if (actorInfo.works.size() % 10 == 0) {
            --index;
        }
        return pageIndex + 1 == index;
    }

    //在长剧与短剧海报墙之间切换
    final void setRelevanceNewsChange(boolean isNext) {

        // Moving to the short wall always starts at its page 0 and shifts focus before changing
        // the layout.
        if (isNext) {
            shortPageIndex = 0;
            //对短剧集进行加载
            loadShortPage(shortPageIndex);
            posterList.setFocus(false);
            shortPosterList.setFocus(true);

            focusedPane = 1;
            // The layout only changes when the current long page is not a short last page. The
            // page label then shows pageIndex + 2, for example 2 while on long page 0.
            if (!isLastPage(pageIndex)) {
                state = 2;
                setPageNumber(pageIndex + shortPageIndex + 2, pageCount);
                animateLayout(state);
            }

        } else {
            //收起短剧
            shortPageIndex = 0;
            shortPosterList.setFocus(false);
            posterList.setFocus(true);
            focusedPane = 0;
            // Coming back from state 2 restores the page label and uses layout 4 to lower the
            // short block; from state 3 it uses layout 5.
            if (state == 2) {
                setPageNumber(pageIndex + 1, pageCount);
                animateLayout(4);
            } else if (state == 3) {
                animateLayout(5);
            }
            state = 1;
        }
    }


    /**
     * Cancels running property animations and zeroes both translations, so the next bind starts
     * from the layout positions. Then the page fields reset, pageCount becomes 1 and all text is
     * blanked by binding a null actor.
     */
    public void reset() {

        titleInfo.clearAnimation();

        if (titleInfo != null) {

            // Also moves the title back to y = 0 in case state 0 left it at -titleOffsetY.
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) titleInfo.getLayoutParams();
            params.y = 0;
            titleInfo.setLayoutParams(params);

            ViewPropertyAnimator.animate(titleInfo).cancel();
            ViewPropertyAnimator.animate(shortLayout).cancel();
            ViewHelper.setTranslationY(titleInfo, 0);
            ViewHelper.setTranslationY(shortLayout, 0);

            posterList.reset();
            state = 0;

            focusedPane = 0;
            pageIndex = 0;
            shortPageIndex = 0;
            pageCount = 1;
            actorInfo = null;

            bindActorInfo();
            setTitle("");
            setPageNumber(0, 0);

        }
    }

    public void bindData(ActorAlbumInfo actorInfo, ArrayList shortActorInfo, ActorListener listener) {


        // A null actor is ignored, so the view keeps whatever was shown before.
        if (actorInfo != null) {

            reset();

            this.listener = listener;
            this.actorInfo = actorInfo;
            shortWorks = shortActorInfo;
            setTitle("");
            bindActorInfo();
            // With no long works the label shows 1/1, since reset set pageCount to 1, and the long
            // wall is hidden.
            if (actorInfo.works.size() == 0) {
                setPageNumber(1, pageCount);
                posterList.setVisibility(INVISIBLE);
            } else {
                // pageCount must be computed before the label is written.
                updatePageCount();
                setPageNumber(1, pageCount);
                loadPosterPage(pageIndex);
            }
        }
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {

        // Keys go only to the focused wall; super is not called.
        return focusedPane == 0 ? posterList.dispatchKeyEvent(ev) : shortPosterList.dispatchKeyEvent(ev);
    }

    public boolean getDatasReady() {

        // Expects works to be non-null once an actor is bound; true only with at least one long
        // work.
        if (actorInfo != null && actorInfo.works.size() > 0) {
            return true;
        }
        return false;
    }

    //设置聚焦状态
    public void setFocus(boolean val) {
        // Focus goes only to the wall focusedPane selects.
        getCurPosterView().setFocus(val);
    }

}
