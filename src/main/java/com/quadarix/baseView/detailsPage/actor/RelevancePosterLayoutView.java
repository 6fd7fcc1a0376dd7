/*
 * Shows related posters as a paged grid for remote-control navigation, using two
 * RelevancePosterWallView children that take turns as the visible page: even page indexes use
 * currentPosterWall and odd ones use otherPosterWall. The host must call configurePosterGrid once
 * and then supply pages through setPageData; key events go to the active wall. Center or Enter
 * reports the focused PosterItem through PosterSelectListener. Page changes slide the old wall out
 * and the new wall in, and ChosenHolder timers run the key-repeat and move-done tasks afterwards.
 * A focus frame and a select frame are positioned over the focused cell with margins computed from
 * the wall's scaled gaps.
 */
package com.quadarix.baseView.detailsPage.actor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadarix.common.ChosenHolder;
import com.quadarix.common.ChosenListener;
import com.quadarix.common.KeyCallBack;
import com.quadarix.common.PosterItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.List;

public class RelevancePosterLayoutView extends RelativeLayout {

    private Context context = null;
    private RelevancePosterWallView currentPosterWall = null;
    private RelevancePosterWallView otherPosterWall = null;
    private ImageView focusImage = null;
    private ImageView selectImage = null;
    private boolean verticalMoveMode = true;
    private boolean needsMarginReset = true; //是否需要重新布局 焦点移动

    boolean unfocused = false;//焦点是否已离开当前视图
    /**
     * Set to true by getIsResetFocusSelect when the focus index has run past the data count;
     * cleared again by that method and by showFocusOnCurrentWall.
     */
    boolean resetFocusSelect = false;
    int moveState = 0;    //0 空闲，1 向后切页中，2 向前切页中

    private int rowCount = 0;
    private int columnCount = 0;
    int layoutType = 0; //0 通用海报；1 短视频
    int activeWallIndex = 0;// 当前页的index 0,1,2,3...，偶数页用 currentPosterWall，奇数页用 otherPosterWall
    int pageCount = 0;//一共有几页

    /**
     * Both timers are created in initViews, so code that runs before initViews cannot schedule on
     * them.
     */
    private ChosenHolder keyRepeatTimer;
    /**
     * Runs moveDoneTask 700 ms after a page switch starts, which is after the 500 ms slide
     * animations have ended.
     */
    private ChosenHolder moveDelayTimer;

    FocusMoveListener moveListener = null;
    private PosterSelectListener selectListener = null;
    /**
     * Installed on both walls so every wall reports its edge and move results back to this layout.
     */
    private KeyCallBack keyCallback = new PosterKeyCallback(this);
    private ChosenListener keyRepeatTask = new KeyRepeatTask(this);
    private ChosenListener  moveDoneTask = new MoveDoneTask(this);
    private Animation.AnimationListener animationListener = new PageAnimationListener(this);


    public RelevancePosterLayoutView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RelevancePosterLayoutView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initViews();
    }

    public RelevancePosterLayoutView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Slides the focus frame with a TranslateAnimation, whose constructor takes (fromX, toX,
     * fromY, toY); the arguments are reordered here. The select frame is hidden first. If an
     * earlier layout left needsMarginReset false, the frame is first moved to the top-left corner
     * so the translation starts from a known origin. setFillAfter keeps the frame at the end point
     * until FocusImageAnimationListener takes over.
     */
    final void moveFocusImage(float fromx, float fromy, float tox, float toy, int duration) {
        Animation t = new TranslateAnimation(fromx, tox, fromy, toy);
        t.setDuration(duration);
        t.setInterpolator(new AccelerateInterpolator());
        t.setFillAfter(true);

        selectImage.clearAnimation();
        selectImage.setVisibility(INVISIBLE);
        if (!needsMarginReset) {
            needsMarginReset = true;
            layoutFocusImageFromEdge(true);
        }
        t.setAnimationListener(new FocusImageAnimationListener(this));
        focusImage.startAnimation(t);
    }

    /**
     * 向前
     */
    private void navigateForward(int moveCode) {
        // pageCount is the last value passed to setPageData for the active page. With pageCount 3,
        // forward moves are possible from pages 0 and 1 only.
        int oldIndex = activeWallIndex;
        boolean changePage = true;
        int newIndex = -1;// 没有下一页时页码传 -1
        if (activeWallIndex + 1 >= pageCount) {
            changePage = false;
        } else {
            // Returns early when a forward switch is already pending, so repeated forward presses
            // during the animation do not start a second switch.
            boolean startSwitch = tryStartSwitch(true);
            if (startSwitch) {
                return;
            }
        }
        if (changePage)
		{
            // Focus is removed and the animation starts while activeWallIndex still names the old
            // page, because animatePageSwitch uses its parity to pick which wall slides out.
            setListFocus(false);//老的失去焦点
            animatePageSwitch(true);//动画
            // On a real page change the listener gets move code 5 and the new page index.
            // Otherwise it gets the caller's code and -1.
            moveCode = 5;
            activeWallIndex++;
            newIndex = activeWallIndex;
        }
        if (moveListener != null) {
            moveListener.onMove(moveCode, newIndex);
        }
    }

    /**
     * 向后
     */
    private void navigateBackward(int moveCode) {
        int oldIndex = activeWallIndex;
        boolean changePage = true;
        int newIndex = -1;// 没有上一页时页码传 -1
        // Page 0 has no earlier page, so the caller's code is passed on with index -1.
        if (activeWallIndex == 0) {
            changePage = false;
        } else {
            boolean startSwitch = tryStartSwitch(false);
            if (startSwitch) {
                return ;
            }
        }
        if (changePage) {
            setListFocus(false);
            animatePageSwitch(false);
            moveCode = 5;
            activeWallIndex--;
            newIndex = activeWallIndex;
        }
        if (moveListener != null) {
            moveListener.onMove(moveCode, newIndex);
        }
    }

    // 同方向的切页尚未结束时返回 true，否则记录方向并启动定时
    private boolean tryStartSwitch(boolean moveForward)
    {
        // Returns false, and so lets the switch proceed, when the state is idle or when the
        // direction reverses (forward over 1, backward over 2). In each of those cases the state
        // is updated and keyRepeatTask is scheduled after 620 ms. It returns true only when the
        // pending state already matches the requested direction, for example a second forward
        // press while moveState is 2.
        boolean result = false;
        if (moveState == 0)
		{
            moveState = 1;
            if (moveForward)
			{
                moveState = 2;
            }
            keyRepeatTimer.schedule(620, keyRepeatTask);
            result = false;
        }
		else if (moveForward && moveState == 1) {
            moveState = 2;
            keyRepeatTimer.schedule(620, keyRepeatTask);
            result = false;
        } else if ((moveForward == false) && ( moveState == 2)) {
            moveState = 1;
            keyRepeatTimer.schedule(620, keyRepeatTask);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void initViews() {
        // The inflated layout must contain both focus images and both wall views under these ids.
        // Every later method dereferences them without checks.
        View view = LayoutInflater.from(context).inflate(R.layout.view_relevanceposter_layout, this, true);
        focusImage = (ImageView) view.findViewById(R.id.list_focusImage);
        selectImage = (ImageView) view.findViewById(R.id.list_selectImage);
        currentPosterWall = (RelevancePosterWallView) view
                .findViewById(R.id.list_current_posterWall);
        otherPosterWall = (RelevancePosterWallView) view
                .findViewById(R.id.list_other_posterWall);
        currentPosterWall.setKeyCallBack(keyCallback);
        otherPosterWall.setKeyCallBack(keyCallback);

        // Only the wall for page 0 starts visible; the other one becomes visible through the
        // page-switch animation.
        otherPosterWall.setVisibility(INVISIBLE);

        keyRepeatTimer = new ChosenHolder();
        moveDelayTimer = new ChosenHolder();
    }

    /**
     * 显示或隐藏焦点框和选中框。
     */
    private void setFocusViewsVisible(boolean visible) {
        if (visible) {
            focusImage.setVisibility(VISIBLE);
            selectImage.setVisibility(VISIBLE);

        } else {
            // Running animations are cleared first. An animation with fillAfter would otherwise
            // keep drawing its last frame over the hidden views.
            focusImage.clearAnimation();
            selectImage.clearAnimation();
            focusImage.setVisibility(View.INVISIBLE);
            selectImage.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 布局焦点框
     */
    private void layoutFocusImage() {
        RelativeLayout.LayoutParams param = (LayoutParams) focusImage
                .getLayoutParams();

        int focusIndex = 0;
        int heightGap = 0;
        int widthGap = 0;

        // Reads index and gaps from whichever wall is showing the active page; parity of
        // activeWallIndex selects it.
        if (activeWallIndex % 2 == 0) {
            focusIndex = currentPosterWall.getFocusIndex();
            heightGap = currentPosterWall.getHeightGap();
            widthGap = currentPosterWall.getWidthGap();
        } else {
            focusIndex = otherPosterWall.getFocusIndex();
            heightGap = otherPosterWall.getHeightGap();
            widthGap = otherPosterWall.getWidthGap();
        }


        // The column is focusIndex % columnCount and the row is focusIndex / columnCount. Example
        // with columnCount 4 and focusIndex 6: column 2, row 1, so left = scale(29) + 2 * widthGap
        // and top = scale(29) + heightGap. columnCount must be set by configurePosterGrid first,
        // or the modulo divides by zero.
        if (layoutType == 0) {

            param.leftMargin = ScreenAdapter.scale(29)
                    + (widthGap * (focusIndex % columnCount));
            // Marks the frame as sitting at a cell position, so the next moveFocusImage first
            // resets it to the corner.
            needsMarginReset = false;
            param.topMargin = ScreenAdapter.scale(29)
                    + (focusIndex / columnCount * heightGap);
        } else if (layoutType == 1) {
            param.leftMargin = ScreenAdapter.scale(28)
                    + (widthGap * (focusIndex % columnCount));
            needsMarginReset = false;
            param.topMargin = ScreenAdapter.scale(28)
                    + (focusIndex / columnCount * heightGap);
        }
        // Clears any fill-after translation so the new margins are where the frame is actually
        // drawn.
        focusImage.clearAnimation();
        focusImage.setLayoutParams(param);
    }


    /**
     * 按边缘位置布局焦点框
     * @param isTop 为 true 时放到左上角
     */
    private void layoutFocusImageFromEdge(boolean isTop) {
        RelativeLayout.LayoutParams param = (LayoutParams) focusImage
                .getLayoutParams();

        int focusIndex = 0;
        int heightGap = 0;
        int widthGap = 0;

        if (activeWallIndex % 2 == 0) {
            focusIndex = currentPosterWall.getFocusIndex();
            heightGap = currentPosterWall.getHeightGap();
            widthGap = currentPosterWall.getWidthGap();
        } else {
            focusIndex = otherPosterWall.getFocusIndex();
            heightGap = otherPosterWall.getHeightGap();
            widthGap = currentPosterWall.getWidthGap();
        }


        if (layoutType == 0) {

            // With isTop the frame goes to the corner without using the focus index, as reset
            // does.
            if (isTop) {
                param.leftMargin = ScreenAdapter.scale(29);
                param.topMargin = ScreenAdapter.scale(29);
            } else {
                param.leftMargin = ScreenAdapter.scale(29)
                        + (widthGap * (focusIndex % columnCount));
                // A focus in the first row keeps the top margin at the edge, and needsMarginReset
                // stays unchanged. Deeper rows add focusIndex / columnCount heights and clear the
                // flag.
                if (focusIndex < columnCount) {
                    param.topMargin = ScreenAdapter.scale(29);
                } else {
                    needsMarginReset = false;
                    param.topMargin = ScreenAdapter.scale(29)
                            + (focusIndex / columnCount * heightGap);
                }
            }
        } else if (layoutType == 1) {
            // Short-video layout always pins the top margin. Only a focus in the first row (index
            // below columnCount) moves it horizontally, by focusIndex widths.
            param.topMargin = ScreenAdapter.scale(28);
            if (isTop) {
                param.leftMargin = ScreenAdapter.scale(28);
            } else {
                if (focusIndex < columnCount) {
                    needsMarginReset = false;
                    param.leftMargin = ScreenAdapter.scale(28)
                            + (widthGap * focusIndex);
                }
            }
        }
        focusImage.setLayoutParams(param);
    }

    /**
     * 设置海报墙的布局.
     */
    private void layoutPosterWalls() {
        RelativeLayout.LayoutParams currentLayoutParams = (LayoutParams) currentPosterWall
                .getLayoutParams();
        RelativeLayout.LayoutParams otherWallParams = (LayoutParams) otherPosterWall
                .getLayoutParams();

        // Type 0 margins are raw pixel values, while type 1 margins go through
        // ScreenAdapter.scale.
        if (layoutType == 0) {
            currentLayoutParams.leftMargin = 28;
            otherWallParams.leftMargin = 28;
            currentLayoutParams.topMargin = 0;
            otherWallParams.topMargin = 0;
        } else if (layoutType == 1) {

            // Type 1 also lowers the enclosing list_posterwall_layout by 23 unscaled pixels.
            RelativeLayout listposter_layout = (RelativeLayout)findViewById(R.id.list_posterwall_layout);
            LayoutParams posterwallLayout_model = (LayoutParams)listposter_layout
                    .getLayoutParams();
            posterwallLayout_model.topMargin = 23;
            listposter_layout.setLayoutParams(posterwallLayout_model);


            currentLayoutParams.leftMargin = ScreenAdapter
                    .scale(30);
            otherWallParams.leftMargin = currentLayoutParams.leftMargin;
            currentLayoutParams.topMargin = ScreenAdapter
                    .scale(2);
            otherWallParams.topMargin = currentLayoutParams.topMargin;
        }
        currentPosterWall.setLayoutParams(currentLayoutParams);
        otherPosterWall.setLayoutParams(otherWallParams);

    }

    /**
     * 海报切页  分别设置海报墙的移动动画。
     */
    private void animatePageSwitch(boolean up_down) {

        Animation currentTrans = null;
        Animation nextTrans = null;

        // Uses the laid-out size of this view, so the slide distance is a full page. Before layout
        // both values are 0 and the walls do not move.
        int layoutHeight = getHeight();
        int layoutWidth = getWidth();

        if (layoutType == 0) {
            if (up_down) {
                // Type 0 pages slide vertically; forward moves the old wall up and brings the new
                // one in from below. Type 1 does the same horizontally.
                currentTrans = new TranslateAnimation(0, 0, 0, -layoutHeight);
                nextTrans = new TranslateAnimation(0, 0, layoutHeight, 0);
            } else {
                currentTrans = new TranslateAnimation(0, 0, 0, layoutHeight);
                nextTrans = new TranslateAnimation(0, 0, -layoutHeight, 0);
            }
        } else if (layoutType == 1) {
            if (up_down) {
                currentTrans = new TranslateAnimation(0, -layoutWidth, 0, 0);
                nextTrans = new TranslateAnimation(layoutWidth, 0, 0, 0);
            } else {
                currentTrans = new TranslateAnimation(0, layoutWidth, 0, 0);
                nextTrans = new TranslateAnimation(-layoutWidth, 0, 0, 0);
            }
        }

        currentTrans.setDuration(500L);
        nextTrans.setDuration(500L);

        currentTrans.setFillAfter(true);
        nextTrans.setFillAfter(true);

        // Only the incoming animation carries the listener, so PageAnimationListener fires once
        // per switch.
        nextTrans.setAnimationListener(animationListener);

        currentTrans.setInterpolator(new AccelerateInterpolator());
        nextTrans.setInterpolator(new AccelerateInterpolator());

        if (activeWallIndex % 2 == 0) {
            // The wall that is about to come in is emptied first, so old posters do not show
            // before new page data arrives. It also gets the outgoing focus index, so focus stays
            // on the same grid cell.
            otherPosterWall.clearPosters();
            currentPosterWall.startAnimation(currentTrans);
            otherPosterWall.startAnimation(nextTrans);
            otherPosterWall.setFocusIndex(currentPosterWall.getFocusIndex());
        } else {
            currentPosterWall.clearPosters();
            otherPosterWall.startAnimation(currentTrans);
            currentPosterWall.startAnimation(nextTrans);
            currentPosterWall.setFocusIndex(otherPosterWall.getFocusIndex());
        }

        moveDelayTimer.schedule(700, moveDoneTask);

    }

    /**
     * 布局选中框。
     */
    final void layoutSelectImage() {
        // The select frame uses the same cell arithmetic as the focus frame but with no edge
        // inset. Type 0 adds only scale(2) on the left, and the top starts at 0.
        RelativeLayout.LayoutParams param = (LayoutParams) selectImage
                .getLayoutParams();
        int selectIndex = 0;
        int heightGap = 0;
        int widthGap = 0;

        if (activeWallIndex % 2 == 0) {
            selectIndex = currentPosterWall.getFocusIndex();
            heightGap = currentPosterWall.getHeightGap();
            widthGap = currentPosterWall.getWidthGap();
        } else {
            selectIndex = otherPosterWall.getFocusIndex();
            heightGap = otherPosterWall.getHeightGap();
            widthGap = otherPosterWall.getWidthGap();
        }
        if (layoutType == 0) {

            param.leftMargin = ScreenAdapter.scale(2)
                    + (widthGap * (selectIndex % columnCount));
            param.topMargin = (selectIndex / columnCount * heightGap);
        } else if(layoutType == 1){
            param.leftMargin = (widthGap * (selectIndex % columnCount));
            param.topMargin = (selectIndex / columnCount * heightGap);
        }

        selectImage.setLayoutParams(param);
    }

    /**
     * Moves focus to the wall's last data slot, lays out both frames there and shows them. A
     * datasCount of 0 would set index -1, and setFocus(true) would then look up that position in
     * the poster list.
     */
    final void showFocusOnCurrentWall() {
        RelevancePosterWallView currentWall = getCurPosterWallView();
        resetFocusSelect = false;
        currentWall.setFocusIndex(currentWall.getDatasCount() - 1);
        layoutFocusImage();
        layoutSelectImage();
        currentWall.setFocus(true);
        setFocusViewsVisible(true);
    }
    /**
     * 当前海报墙，选中框渐现的动画。
     */
    final void fadeInSelectImage() {

        // Alpha 0 to 1 over 200 ms. setFillAfter keeps it opaque after the animation ends.
        Animation fadeInAlpha = new AlphaAnimation(0f, 1f);
        fadeInAlpha.setDuration(200L);
        fadeInAlpha.setInterpolator(new AccelerateInterpolator());
        fadeInAlpha.setFillAfter(true);
        selectImage.startAnimation(fadeInAlpha);

        selectImage.setVisibility(android.view.View.VISIBLE);
    }

    private RelevancePosterWallView getCurPosterWallView() {
        RelevancePosterWallView current = null;
        if (activeWallIndex % 2 == 0) {
            current = currentPosterWall;
        } else {
            current = otherPosterWall;
        }
        return current;
    }

    /**
     * The index is pre-incremented, so the method returns true only when focusIndex >= datasCount.
     * With 3 items, index 3 gives 4 > 3 and returns true; index 2 gives 3 > 3 and returns false.
     * An empty wall always returns false.
     */
    final boolean getIsResetFocusSelect() {
        RelevancePosterWallView current = getCurPosterWallView();
        int index = current.getFocusIndex();
        int countcurrent = current.getDatasCount();
        resetFocusSelect = false;
        boolean moveFocus = false;
        if (countcurrent == 0)
		{
            moveFocus = false; //没有数据
        } else {
            if ((++index) > countcurrent )
			{
                resetFocusSelect = true;
                moveFocus = true;
            }
        }
        return moveFocus;
    }

    /**
     * 当前页焦点处理
     */
    final void setListFocus(boolean focus) {
        if (activeWallIndex % 2 == 0) {
            currentPosterWall.setFocus(focus);
        } else {
            otherPosterWall.setFocus(focus);
        }
    }


    private void setShowPageData(List pageData) {
        // Picks the visible wall by parity and makes the other one the hidden partner.
        RelevancePosterWallView current = null;
        RelevancePosterWallView other = otherPosterWall;
        if (activeWallIndex % 2 == 0) {
            current = currentPosterWall;
        } else {
            current = otherPosterWall;
            other = currentPosterWall;
        }
        current.setDatas(pageData);
        // On page 0, the still-empty hidden wall gets the same list too, so its datasCount and
        // bound posters are not zero before the first switch replaces them.
        if (activeWallIndex == 0 && other.getDatasCount() == 0)
		{
            other.setDatas(pageData);
        }
    }

    /**
     * Returns to page 0 with no pages, both walls emptied and not animating, and the focus frame
     * at the corner but hidden. clearPosters sets each wall's datasCount to its view count, not 0.
     */
    public void reset() {
        activeWallIndex = 0;
        pageCount = 0;

        currentPosterWall.setFocus(false);
        otherPosterWall.setFocus(false);
        currentPosterWall.setFocusIndex(0);
        otherPosterWall.setFocusIndex(0);

        currentPosterWall.clearAnimation();
        currentPosterWall.clearPosters();
        otherPosterWall.clearAnimation();
        otherPosterWall.clearPosters();

        layoutFocusImageFromEdge(true);//左上角

        focusImage.clearAnimation();
        selectImage.clearAnimation();
        focusImage.setVisibility(INVISIBLE);
        selectImage.setVisibility(INVISIBLE);
    }

    /**
     * 设置海报尺寸
     */
    public void setPosterGaps(int w, int h) {
        // The size must be set before configurePosterGrid, because the walls compute child
        // positions from it only when the posters are added. Later calls change only the gap math
        // for focus and moves.
        currentPosterWall.setPosterSize(w, h);
        otherPosterWall.setPosterSize(w, h);
    }

    /**
     * 设置海报的行列数和类型
     * @param rows 行数
     * @param columns 列数
     * @param type 0 通用海报，1 短视频
     * @param defaultBgUrl 未使用
     */
    public void configurePosterGrid(int rows, int columns, int type, String defaultBgUrl) {
        // Frame sizes below are raw pixels, unlike the scaled margins used elsewhere.
        RelativeLayout.LayoutParams focusLayoutParams = (LayoutParams) focusImage.getLayoutParams();
        RelativeLayout.LayoutParams selectLayoutParans = (LayoutParams) selectImage
                .getLayoutParams();

        rowCount = rows;
        columnCount = columns;
        layoutType = type;
        if (type == 0) {
            selectLayoutParans.width = 220;
            selectLayoutParans.height = 310;
            selectImage.setLayoutParams(selectLayoutParans);
            selectImage
                    .setBackgroundResource(R.drawable.universal_poster_shade_selectfocus);

            focusLayoutParams.width = 166;
            focusLayoutParams.height = 250;
            focusImage.setLayoutParams(focusLayoutParams);
            focusImage.setBackgroundResource(R.drawable.listposter_focus);
        } else if (type == 1) {

            selectLayoutParans.width = 296;
            selectLayoutParans.height =207;
            selectImage.setLayoutParams(selectLayoutParans);
            selectImage
                    .setBackgroundResource(R.drawable.shortvideo_selectfocus);

            focusLayoutParams.width = 240;
            focusLayoutParams.height = 148;
            focusImage.setLayoutParams(focusLayoutParams);
            focusImage.setBackgroundResource(R.drawable.shortvideo_focus);
        }
        // Each setGridLayout call appends rows * columns new poster views to each wall without
        // removing earlier ones, so this is meant to run once per view.
        currentPosterWall.setGridLayout(rows, columns, type);
        otherPosterWall.setGridLayout(rows, columns, type);
        layoutPosterWalls();
    }


    /**
     * 设置第几页的数据
     * @param index 当前页
     * @param count 一共几页
     * @param data  数据
     */
    public void setPageData(int index, int count, List data) {

        // Data for any page other than the active one is dropped. A caller that loads pages ahead
        // of time has no effect until that page becomes active.
        if (index == activeWallIndex) {
            pageCount = count;
            setShowPageData(data);
        }
    }

    public void setListeners(FocusMoveListener moveListener, PosterSelectListener selectListener) {
        this.moveListener = moveListener;
        this.selectListener = selectListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the key-down of Center or Enter selects. It is consumed even when the slot has no
        // PosterItem or no listener is set. The matching key-up and all other keys go to the
        // active wall.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            PosterItem currentPoster = null;
            if (activeWallIndex % 2 == 0) {
                currentPoster = currentPosterWall.getDataAt(currentPosterWall.getFocusIndex());
            } else {
                currentPoster = otherPosterWall.getDataAt(otherPosterWall.getFocusIndex());
            }
            if (selectListener != null && currentPoster != null) {
                selectListener.onPosterSelected(currentPoster);
            }
            handled = true;
        } else {
            if (activeWallIndex % 2 == 0) {
                handled = currentPosterWall.dispatchKeyEvent(event);
            } else {
                handled = otherPosterWall.dispatchKeyEvent(event);
            }
        }
        return handled;
    }


    public boolean getDataVaild() {
        // True once a nonzero page count has been set for the active page; reset returns it to
        // false.
        return pageCount > 0 ? true : false;
    }

    /**
     * 设置焦点
     */
    public void setFocus(boolean focus) {
        setListFocus(focus);
        // On focus, the select frame goes to the focused cell, and the focus frame is placed with
        // layoutFocusImageFromEdge(false). That method leaves type 1 left margins unchanged
        // outside the first row.
        if (focus) {
            unfocused = false;
            setFocusViewsVisible(true);
            layoutSelectImage();
            layoutFocusImageFromEdge(false);
        } else {
            unfocused = true;
            setFocusViewsVisible(false);
        }
    }


    public void setLastPageDataCount(int count) {
        // Applies only to the wall currently showing. It hides the slots from count onward without
        // changing that wall's data list.
        RelevancePosterWallView wall = getCurPosterWallView();
        wall.setDatasCount(count);
    }

    public void setVerticalMoveMode(boolean mode) {
        verticalMoveMode = mode;
    }

}
