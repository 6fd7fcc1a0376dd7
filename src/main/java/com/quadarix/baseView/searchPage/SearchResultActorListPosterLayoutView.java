/*
 * Shows search results as pages of six posters in two rows of three, using two stacked wall views
 * that take turns as the visible page, with a focus frame and a selection frame drawn over the
 * focused poster. setData resets to the first page, and refreshPage slices the shared item list
 * into the active wall. Key events go to the active wall first for arrow moves. An unhandled
 * center or enter key stores up to eight items from the focused one in PageManager and sends
 * message 6 with that poster's contentId to the host activity's handler. Paging slides the
 * outgoing wall off, slides the incoming one in and copies the focus index across.
 */
package com.quadarix.baseView.searchPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadarix.b.KeyCallBack;
import com.quadarix.b.PlayParams;
import com.quadarix.b.PosterData;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.quadarix.kids.SearchPageActivity;

import java.util.ArrayList;

public class SearchResultActorListPosterLayoutView extends RelativeLayout {
    private Context context = null;
    private SearchResultActorListPosterWallView currentWall = null;
    /**
     * activeWall receives keys, and its focus index positions the frames; it is currentWall on
     * even pages and otherWall on odd pages.
     */
    private SearchResultActorListPosterWallView activeWall = null;
    private SearchResultActorListPosterWallView otherWall = null;
    private ImageView focusImage = null;
    private ImageView selectImage = null;
    //垂直移动的功能开关 默认为 true
    private boolean verticalMoveMode = true;
    private boolean focusAnimating = true;
    //当焦点丢失时,隐藏焦点图片;
    private boolean focusLost = false;
    private int scrollOffset = 0;

    private int wallRows = 2;
    /**
     * Must match the wall's column count, because the frames' row and column are derived from the
     * focus index with it.
     */
    private int wallColumns=3;
    private int lastIndex=0;

    private ArrayList items;

    int pageIndex = 0;

    private int totalCount = 0;

    private Activity activity;


    public SearchResultActorListPosterLayoutView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SearchResultActorListPosterLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SearchResultActorListPosterLayoutView(Context context, AttributeSet attrs,
                                                 int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Snaps the focus frame to the active wall's focused cell first, then plays a translation that
     * starts offset by (toX - fromX, toY - fromY) and eases to zero at the new layout position.
     * The selection frame is hidden while this runs.
     */
    final void animateFocusMove(float toX,float toY, float fromX, float fromY, int duration) {
        updateFocusImage();
        Animation translateAnimation = new TranslateAnimation(toX - fromX, 0, toY - fromY, 0);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setFillAfter(true);

        selectImage.clearAnimation();
        selectImage.setVisibility(View.INVISIBLE);
        if (!focusAnimating) {
            focusAnimating = true;
        }
        translateAnimation.setAnimationListener(new PosterBindable(this));
        focusImage.startAnimation(translateAnimation);
    }

    private PageChangeListener pageChangeListener;

    private void nextPage(int currentOffsetIndex) {
        int current_page = pageIndex;

        // Does nothing once the next index would reach totalCount. Focus is taken off the outgoing
        // wall before the slide so its cell loses its highlight.
        if ((pageIndex + 1) < totalCount) {
            pageIndex++;
            setListFocus(false);
            slideToPage(true);
        }
    }

    /**
     * Both walls move by the full view height over 100 ms. For a next page the outgoing wall
     * leaves upward and the incoming one enters from below; a previous page reverses this.
     * Fill-after keeps the outgoing wall parked off screen.
     */
    private void slideToPage(boolean isNext) {
        int height = getHeight();
        int width = getWidth();
        Animation currentAnimation;
        Animation otherAnimation;


        if (isNext) {
            currentAnimation = new TranslateAnimation(0, 0, 0, -height);
            otherAnimation = new TranslateAnimation(0, 0, height, 0);
        } else {
            currentAnimation = new TranslateAnimation(0, 0, 0, height);
            otherAnimation = new TranslateAnimation(0, 0, -height, 0);
        }

        currentAnimation.setDuration(100);
        otherAnimation.setDuration(100);
        currentAnimation.setFillAfter(true);
        otherAnimation.setFillAfter(true);
        currentAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        otherAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Parity picks the incoming wall. Going from page 1 to page 2, for example, moves
        // otherWall out and brings currentWall back. Copying the focus index keeps the same cell
        // focused across pages.
        if (pageIndex % 2 != 0) {

            currentWall.startAnimation(currentAnimation);
            otherWall.startAnimation(otherAnimation);
            otherWall.setFocusIndex(currentWall.getFocusIndex());

            otherWall.setVisibility(View.VISIBLE);
            activeWall = otherWall;
        } else {
            otherWall.startAnimation(currentAnimation);
            currentWall.startAnimation(otherAnimation);
            currentWall.setFocusIndex(otherWall.getFocusIndex());
            currentWall.setVisibility(View.VISIBLE);
            activeWall = currentWall;
        }
        // refreshPage must run after activeWall is switched, because it fills and clamps the
        // incoming wall; setListFocus then highlights that wall's cell.
        refreshPage();
        setListFocus(true);
    }


    private void initViews() {
        // Clipping is off so the frames and the sliding walls may draw outside their own bounds.
        this.setClipChildren(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.search_result_actor_listposter_layout, this, true);
        focusImage = (ImageView) v.findViewById(R.id.search_result_actor_list_focusImage);
        selectImage = (ImageView) v.findViewById(R.id.search_result_actor_list_selectImage);
        currentWall = (SearchResultActorListPosterWallView) v.findViewById(R.id.search_result_actor_list_current_posterWall);
        otherWall = (SearchResultActorListPosterWallView) v.findViewById(R.id.search_result_actor_list_other_posterWall);
        activeWall = currentWall;
        // keyCallBack is set by a field initializer, which Java runs before the constructor body,
        // so it is already non-null here.
        currentWall.setKeyCallBack(keyCallBack);
        otherWall.setKeyCallBack(keyCallBack);
        // Only the page 0 wall shows at start.
        otherWall.setVisibility(View.INVISIBLE);
    }


    final void previousPage(int currentOffsetIndex) {
        int current_page = pageIndex;

        // Stops at page 0; otherwise this mirrors nextPage with the slide reversed.
        if ((pageIndex - 1) >= 0) {
            pageIndex--;
            setListFocus(false);
            slideToPage(false);
        }
    }

    private void updateFocusImage() {
        RelativeLayout.LayoutParams vlp = (LayoutParams) focusImage.getLayoutParams();
        int focusIndex = activeWall.getFocusIndex();


        int heightGap = activeWall.getHeightGap();

        // Example with the wall's gaps of 180 and 290: focusIndex 4 is column 1, row 1, giving
        // left scale(213) and top scale(310).
        vlp.leftMargin = ScreenAdapter.scale(33 + activeWall.getWidthGap() * (focusIndex % wallColumns));
        focusAnimating = false;
        vlp.topMargin = ScreenAdapter.scale(20 + (focusIndex / wallColumns) * heightGap);
        // Clearing any fill-after translation keeps it from offsetting the frame at its new
        // margins.
        focusImage.clearAnimation();
        focusImage.setLayoutParams(vlp);
    }

    final void updateSelectImage() {
        RelativeLayout.LayoutParams vlp = (LayoutParams) selectImage.getLayoutParams();
        int focusIndex = activeWall.getFocusIndex();

        int heightGap = activeWall.getHeightGap();

        // Uses the same grid maths as the focus frame with smaller offsets; focusIndex 2 gives
        // left scale(367) and top scale(-10), which is above the wall's top.
        vlp.leftMargin = ScreenAdapter.scale(7 + activeWall.getWidthGap() * (focusIndex % wallColumns));
        vlp.topMargin = ScreenAdapter.scale(-10 + (focusIndex / wallColumns) * heightGap);
        selectImage.setLayoutParams(vlp);
    }

    final void fadeInSelectImage() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setFillAfter(true);
        selectImage.startAnimation(alphaAnimation);
        selectImage.setVisibility(VISIBLE);
    }


    private void setListFocus(boolean setFocus) {
        activeWall.setFocus(setFocus);
    }

    public void refreshPage() {
        // 每页最多 6 项, 计算当前页最后一项的下标
        int endIndex = items.size() - 1;
        // Example: with 14 items on page 2, endIndex stays 13, so the page holds items 12 and 13;
        // with 20 items on page 1, the cap gives 11.
        if (endIndex - pageIndex * 6 >= 6) {
            endIndex = pageIndex * 6 + 5;
        }
        // If the focused cell lies past this page's last item, for example focus 4 on a two-item
        // page, it is clamped to the last cell (1) and both frames are moved before the wall is
        // refilled.
        if (activeWall.getFocusIndex() >= endIndex + 1 - pageIndex * 6) {
            activeWall.setFocusIndex(endIndex - pageIndex * 6);
            updateFocusImage();
            updateSelectImage();
        }
        activeWall.setItems(items.subList(pageIndex * 6, endIndex + 1));
    }

    public void setData(ArrayList data, int total) {

        // clearAnimation drops any fill-after offset left by an earlier slide, so both walls are
        // back at their layout positions before page 0 is shown.
        totalCount = total;
        pageIndex = 0;
        this.items = data;
        activeWall = currentWall;
        activeWall.setFocusIndex(0);
        activeWall.clearAnimation();
        activeWall.setVisibility(View.VISIBLE);
        otherWall.clearAnimation();
        otherWall.setVisibility(View.INVISIBLE);
        refreshPage();
    }

    private KeyCallBack keyCallBack = new PosterKeyCallBack(this);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean keyHandled = false;
        // Key-up events are consumed without action, so only key-down reaches the walls.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        // Arrow moves the wall can make end here; edge moves and all other keys fall through to
        // the switch.
        if (activeWall.dispatchKeyEvent(event)) {
            return true;
        } else {
            keyHandled = false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            // 66 is KEYCODE_ENTER, handled like the center key.
            case 66: {
                Intent intent = new Intent();
                int selectIndex = activeWall.getFocusIndex();
                int index = pageIndex * 6 + selectIndex;
                // Stores the focused poster plus up to seven that follow it. Index 10 of 20 items
                // stores items 10 to 17, while index 13 of 14 stores only item 13.
                int endIndex = index + 7 + 1;
                if (endIndex > items.size()) {
                    endIndex = items.size();
                }
                //存储搜索列表Poster
                PageManager.getInstance().setItems(items.subList(index, endIndex));
                PlayParams param = new PlayParams();
                param.contentId = ((PosterData) items.get(index)).contentId;
                // setActivityContext must have been given a SearchPageActivity before a select key
                // arrives.
                Handler handler =((SearchPageActivity)activity).handler;
                handler.sendMessage(handler.obtainMessage(6, param));
                keyHandled=true;
            }
            break;
            default:
                break;
        }
        return keyHandled;
    }


    public boolean getDataVaild() {
        return totalCount > 0;
    }
    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gaining focus repositions both frames at the active wall's cell. Losing it stops their
     * animations and hides them so no frame is left on screen.
     */
    public void setFocus(boolean isFocus) {
        setListFocus(isFocus);
        if (isFocus) {
            focusLost = false;
            focusImage.setVisibility(VISIBLE);
            selectImage.setVisibility(VISIBLE);
            updateSelectImage();
            updateFocusImage();
        } else {
            focusLost = true;
            focusImage.clearAnimation();
            selectImage.clearAnimation();
            focusImage.setVisibility(INVISIBLE);
            selectImage.setVisibility(INVISIBLE);
        }

    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * 开启或者关闭 上下切换焦点的模式
     */
    public void setVerticalMoveMode(boolean moveMode) {
        verticalMoveMode = moveMode;
    }
}
