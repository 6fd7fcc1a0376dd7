/*
 * Shows pages of poster tiles in a grid, with a focus frame image and a select image drawn over
 * the focused tile. Two ListPosterWallViewSinger walls take turns: even pages go on
 * currentPosterWall and odd pages on otherPosterWall, so a page switch slides one wall out while
 * the other slides in. Confirm keys report the focused item to the item listener. Other keys go to
 * the active wall, which moves its own focus index and reports back through the shared key
 * callback. Paging changes pageIndex, notifies the page listener with the new page or -1 at either
 * end, and is throttled by moveState and two delay timers. setGapSize and then setLayoutStyle must
 * run before data or key input, because columnCount is used as a divisor in every position
 * calculation.
 */
package com.quadarix.baseView.mv;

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

public class ListPosterLayoutViewSinger extends RelativeLayout {
    private Context context = null;

    private ListPosterWallViewSinger currentPosterWall = null;
    private ListPosterWallViewSinger otherPosterWall = null;

    private ImageView focusImage = null;
    private ImageView selectImage = null;

    /**
     * False once the focus frame's margins have been set to a tile position. moveFocusAnimation
     * then moves it back to the grid origin before animating, so the translate deltas are measured
     * from the origin.
     */
    private boolean focusReady = true;

    boolean hasFocusLost = false;
    /**
     * Set by getIsResetFocusSelect when the focus index has moved past the data count. Cleared by
     * focusLastItem.
     */
    boolean resetFocusSelect = false;

    private int rowCount = 0;
    private int columnCount = 0;

    /**
     * 0 pages vertically and uses the UniversalWallPosterView tiles. 1 pages horizontally and uses
     * SingerPosterView tiles. Every margin and offset below branches on this value.
     */
    int layoutType = 0;

    int pageIndex = 0;
    int pageCount = 0;
    int moveState = 0; // 0-初始状态，1-向左移动，2-向右移动

    SingerListener pageChangeListener = null;
    private SingerClickListener itemSelectListener = null;
    /**
     * The callbacks keep a reference to this view. The wall key callback is shared by both walls
     * in initViews.
     */
    private KeyCallBack keyCallback = new SwitchKeyCallback(ListPosterLayoutViewSinger.this);
    private ChosenListener moveDelayCallback = new MoveDelayCallback(ListPosterLayoutViewSinger.this);
    private ChosenListener pageDelayCallback = new PageDelayCallback(ListPosterLayoutViewSinger.this);
    private Animation.AnimationListener pageAnimListener = new PageAnimListener(ListPosterLayoutViewSinger.this);
    /**
     * Both timers are created in initViews, so they exist as soon as any constructor has returned.
     */
    private ChosenHolder moveDelayTimer, pageDelayTimer;

    public ListPosterLayoutViewSinger(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ListPosterLayoutViewSinger(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ListPosterLayoutViewSinger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Slides the focus frame by the given deltas over the given duration. With fill-after set, the
     * frame stays at the end point. The select image is hidden while the frame moves; the
     * animation listener attached below is what follows up.
     */
    final void moveFocusAnimation(float fromXDelta, float fromYDelta, float toXDelta, float toYDelta, int duration) {
        // TranslateAnimation takes the x pair first and then the y pair, so the arguments are
        // reordered from this method's (x, y, x, y) parameter order.
        TranslateAnimation move = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        move.setDuration(duration);
        move.setInterpolator(new AccelerateInterpolator());
        move.setFillAfter(true);

        this.selectImage.clearAnimation();
        this.selectImage.setVisibility(View.INVISIBLE);

        // Only resets the margins when a tile position was applied, so repeated moves from the
        // origin do not relayout the frame each time.
        if (!this.focusReady) {
            this.focusReady = true;
            updateFocusMargins(true);
        }

        move.setAnimationListener(new FocusMoveAnimListener(ListPosterLayoutViewSinger.this));
        this.focusImage.startAnimation(move);
    }

    /**
     * Moves to the next page. At the last page it only reports -1; for example, with pageCount 3
     * and pageIndex 2 the listener gets -1. When a switch happens the first listener argument
     * becomes 5; otherwise the caller's value is passed through.
     */
    private void scrollNext(int param) {
        int text = param;
        int nextPage = this.pageIndex;

        if (this.pageIndex + 1 >= this.pageCount) {
            nextPage = -1;
        } else {
            // A blocked repeat in the same direction returns without notifying the listener at
            // all.
            if (changeMoveState(true)) {
                return;
            }

            this.setListFocus(false);

            text = 5;
            // Runs before the increment so the animation still sees the old page's parity and
            // slides the correct wall out.
            this.startPageSwitchAnimation(true);
            ++this.pageIndex;
            nextPage = this.pageIndex;
        }

        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageChange(text, nextPage);
        }
    }

    private void scrollPrev(int param) {
        int text = param;
        int nextPage = this.pageIndex;

        // Page 0 is the lower bound and reports -1 the same way the last page does in scrollNext.
        if (this.pageIndex == 0) {
            nextPage = -1;
        } else {
            if (changeMoveState(false)) {
                return;
            }

            this.setListFocus(false);

            text = 5;
            // Must run before pageIndex changes, for the same parity reason as in scrollNext.
            this.startPageSwitchAnimation(false);

            --this.pageIndex;
            nextPage = this.pageIndex;
        }

        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageChange(text, nextPage);
        }
    }

    /**
     * Returns true when the move must be ignored. From rest (moveState 0) it records the direction
     * and starts the 620 ms timer. A reversal is allowed and restarts the timer. A second move in
     * the same direction is blocked until moveState changes again. Example: right sets state 2 and
     * returns false; another right while still 2 returns true.
     */
    private boolean changeMoveState(boolean isRightMove) {
        boolean ret = false;

        if (this.moveState == 0) {
            this.moveState = 1;
            if (isRightMove) {
                this.moveState = 2;
            }

            this.moveDelayTimer.schedule(620, moveDelayCallback);
        } else if (isRightMove && this.moveState == 1) {
            this.moveState = 2;

            this.moveDelayTimer.schedule(620, this.moveDelayCallback);
        } else if (!isRightMove && this.moveState == 2) {
            this.moveState = 1;

            this.moveDelayTimer.schedule(620, this.moveDelayCallback);
        } else {
            ret = true;
        }

        return ret;
    }

    private void initViews() {
        // Attached to this layout (attachToRoot true), so the inflated views become its children
        // and are looked up here.
        View _view = LayoutInflater.from(this.context).inflate(R.layout.view_listposter_layout_singer, this, true);
        this.focusImage = (ImageView) _view.findViewById(R.id.list_focusImage);
        this.selectImage = (ImageView) _view.findViewById(R.id.list_selectImage);
        this.currentPosterWall = (ListPosterWallViewSinger) _view.findViewById(R.id.list_current_posterWall);
        this.otherPosterWall = (ListPosterWallViewSinger) _view.findViewById(R.id.list_other_posterWall);

        this.currentPosterWall.setKeyCallBack(this.keyCallback);
        this.otherPosterWall.setKeyCallBack(this.keyCallback);

        // Only the even-page wall is visible at first.
        this.otherPosterWall.setVisibility(View.INVISIBLE);

        this.moveDelayTimer = new ChosenHolder();
        this.pageDelayTimer = new ChosenHolder();
    }

    private void setFocusViewsVisible(boolean isVisible) {
        if (isVisible) {
            this.focusImage.setVisibility(View.VISIBLE);
            this.selectImage.setVisibility(View.VISIBLE);
        } else {
            // Clears the fill-after animations so that no leftover translation shows when the
            // images become visible again.
            this.focusImage.clearAnimation();
            this.selectImage.clearAnimation();

            this.focusImage.setVisibility(View.INVISIBLE);
            this.selectImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the focus frame over the focused tile using column = index % columnCount and row =
     * index / columnCount, with the gaps scaled by ScreenAdapter. Example, layoutType 0:
     * columnCount 4, index 6, widthGap 170, heightGap 290 gives left 29 + 170*2 = 369 and top 30 +
     * 1*290 = 320. Any other layoutType leaves the margins unchanged.
     */
    private void updateFocusPosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.focusImage.getLayoutParams();
        int index = 0;
        int heightGap = 0;
        int widthGap = 0;

        if (this.pageIndex % 2 == 0) {
            index = this.currentPosterWall.getFocusIndex();
            heightGap = this.currentPosterWall.getHeightGap();
            widthGap = this.currentPosterWall.getWidthGap();
        } else {
            index = this.otherPosterWall.getFocusIndex();
            heightGap = this.otherPosterWall.getHeightGap();
            widthGap = this.otherPosterWall.getWidthGap();
        }
        if (this.layoutType == 0) {

            params.leftMargin = 29 + (widthGap * (index % columnCount));
            this.focusReady = false;
            params.topMargin = 30 + ((index / columnCount) * heightGap);
        } else if (this.layoutType == 1) {
            if (ScreenAdapter.getInstance(context).getScale() > 1) {
                params.leftMargin = 54 + (widthGap * (index % columnCount));
                this.focusReady = false;
                params.topMargin = 33 + ((index / columnCount) * heightGap);
            } else {
                params.leftMargin = 23 + (widthGap * (index % columnCount));
                this.focusReady = false;
                params.topMargin = 21 + ((index / columnCount) * heightGap);
            }
        }
        // Drops the previous fill-after translation so it is not added on top of the new margins.
        this.focusImage.clearAnimation();
        this.focusImage.setLayoutParams(params);
    }

    /**
     * With isInit true, puts the focus frame at the grid origin for the current layout. With
     * false, it places the frame over the focused tile. For layoutType 1, the first row uses base
     * + widthGap*index. Later rows use the row for top and index minus columnCount for left.
     * Example: scale above 1, columnCount 3, index 4, widthGap 200 gives left 54 + 200 = 254 and
     * top 33 + heightGap.
     */
    private void updateFocusMargins(boolean isInit) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.focusImage.getLayoutParams();
        int index = 0;
        int heightGap = 0;
        int widthGap = 0;

        if (this.pageIndex % 2 == 0) {
            index = this.currentPosterWall.getFocusIndex();
            heightGap = this.currentPosterWall.getHeightGap();
            widthGap = this.currentPosterWall.getWidthGap();
        } else {
            index = this.otherPosterWall.getFocusIndex();
            heightGap = this.otherPosterWall.getHeightGap();
            widthGap = this.currentPosterWall.getWidthGap();
        }
        if (this.layoutType == 0) {

            params.leftMargin = 29;

            if (isInit) {
                params.topMargin = 30;
            } else {
                this.focusReady = false;
                params.leftMargin = 29 + (widthGap * (index % columnCount));
                if (index < columnCount) {
                    params.topMargin = 30;
                } else {
                    this.focusReady = false;
                    params.topMargin = 30 + ((index / columnCount) * heightGap);
                }
            }
        } else if (this.layoutType == 1) {
            if (ScreenAdapter.getInstance(context).getScale() > 1) {
                params.topMargin = 33;
                if (isInit) {
                    params.leftMargin = 54;
                } else {
                    if (index < columnCount) {
                        this.focusReady = false;
                        params.leftMargin = 54 + (widthGap * index);
                    } else {
                        this.focusReady = false;
                        params.topMargin = 33 + ((index / columnCount) * heightGap);
                        params.leftMargin = 54 + (widthGap * (index - columnCount));
                    }
                }
            } else {
                params.topMargin = 21;
                if (isInit) {
                    params.leftMargin = 23;
                } else {
                    if (index < columnCount) {
                        this.focusReady = false;
                        params.leftMargin = 23 + (widthGap * index);
                    } else {
                        this.focusReady = false;
                        params.topMargin = 21 + ((index / columnCount) * heightGap);
                        params.leftMargin = 23 + (widthGap * (index - columnCount));
                    }

                }
            }
        }

        this.focusImage.setLayoutParams(params);
    }

    /**
     * Both walls receive the same LayoutParams instance, so they share one margin setting.
     */
    private void updatePosterWallLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.currentPosterWall.getLayoutParams();
        RelativeLayout.LayoutParams relaParams;

        if (this.layoutType == 0) {

            params.leftMargin = 28;
            params.topMargin = 0;
        } else if (this.layoutType == 1) {

            // Only for layoutType 1: the container holding the walls is pushed down 23 pixels.
            RelativeLayout wallLayout = (RelativeLayout) findViewById(R.id.list_posterwall_layout);
            relaParams = (RelativeLayout.LayoutParams) wallLayout.getLayoutParams();
            relaParams.topMargin = 23;
            wallLayout.setLayoutParams(relaParams);

            params.leftMargin = 24;
            params.topMargin = 0;
        }

        this.currentPosterWall.setLayoutParams(params);
        this.otherPosterWall.setLayoutParams(params);
    }

    /**
     * Slides the current page's wall out and the other wall in from the opposite side. The
     * distance is the full view height for layoutType 0 and the full width for layoutType 1.
     * Example: height 600, next page: outgoing 0 to -600, incoming 600 to 0. layoutType must be 0
     * or 1 here, since no animation is built for other values.
     */
    private void startPageSwitchAnimation(boolean isNextAnim) {
        Animation anim1 = null;
        Animation anim2 = null;

        int _height = this.getHeight();
        int _width = this.getWidth();

        if (this.layoutType == 0) {
            if (isNextAnim) {
                anim1 = new TranslateAnimation(0, 0, 0, -_height);
                anim2 = new TranslateAnimation(0, 0, _height, 0);
            } else {
                anim1 = new TranslateAnimation(0, 0, 0, _height);
                anim2 = new TranslateAnimation(0, 0, -_height, 0);
            }
        } else if (this.layoutType == 1) {
            if (isNextAnim) {
                anim1 = new TranslateAnimation(0, -_width, 0, 0);
                anim2 = new TranslateAnimation(_width, 0, 0, 0);
            } else {
                anim1 = new TranslateAnimation(0, _width, 0, 0);
                anim2 = new TranslateAnimation(-_width, 0, 0, 0);
            }

        }

        anim1.setDuration(500);
        anim2.setDuration(500);
        anim1.setFillAfter(true);
        anim2.setFillAfter(true);
        // Only the incoming animation has the page listener, so completion is handled once per
        // switch.
        anim2.setAnimationListener(this.pageAnimListener);

        anim1.setInterpolator(new AccelerateInterpolator());
        anim2.setInterpolator(new AccelerateInterpolator());

        // The incoming wall is emptied before it slides in and given the outgoing wall's focus
        // index, so focus stays on the same grid slot on the new page.
        if (this.pageIndex % 2 == 0) {
            this.otherPosterWall.clearPosters();
            this.currentPosterWall.startAnimation(anim1);
            this.otherPosterWall.startAnimation(anim2);

            this.otherPosterWall.setFocusIndex(this.currentPosterWall.getFocusIndex());
        } else {
            this.currentPosterWall.clearPosters();
            this.otherPosterWall.startAnimation(anim1);
            this.currentPosterWall.startAnimation(anim2);

            this.currentPosterWall.setFocusIndex(this.otherPosterWall.getFocusIndex());
        }

        // The 700 ms delay is longer than the 500 ms slide, so the callback runs after both
        // animations have ended.
        this.pageDelayTimer.schedule(700, this.pageDelayCallback);
    }

    /**
     * Same row and column formula as the focus frame, with the select image's own offsets. For
     * layoutType 1 these can be negative. Example at scale 1 or below: index 0 gives left -4 and
     * top -5.
     */
    final void updateSelectImagePosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.selectImage.getLayoutParams();
        int index = 0;
        int heightGap = 0;
        int widthGap = 0;

        if (this.pageIndex % 2 == 0) {
            index = this.currentPosterWall.getFocusIndex();
            heightGap = this.currentPosterWall.getHeightGap();
            widthGap = this.currentPosterWall.getWidthGap();
        } else {
            index = this.otherPosterWall.getFocusIndex();
            heightGap = this.otherPosterWall.getHeightGap();
            widthGap = this.otherPosterWall.getWidthGap();
        }
        if (this.layoutType == 0) {
            params.leftMargin = 2 + (widthGap * (index % columnCount));
            params.topMargin = (index / columnCount) * heightGap;
        } else if (this.layoutType == 1) {
            if (ScreenAdapter.getInstance(context).getScale() > 1) {
                params.leftMargin = 15 + (widthGap * (index % columnCount));
                params.topMargin = ((index / columnCount) * heightGap) - 9;
            } else {
                params.leftMargin = -4 + (widthGap * (index % columnCount));
                params.topMargin = ((index / columnCount) * heightGap) - 5;
            }
        }
        this.selectImage.setLayoutParams(params);
    }

    /**
     * Moves focus to the last item of the current page and shows both images there. The page must
     * be non-empty: with a data count of 0 the index becomes -1.
     */
    final void focusLastItem() {
        ListPosterWallViewSinger wall = this.getCurPosterWallView();
        resetFocusSelect = false;
        wall.setFocusIndex(wall.getDatasCount() - 1);
        this.updateFocusPosition();
        this.updateSelectImagePosition();
        wall.setFocus(true);
        this.setFocusViewsVisible(true);
    }

    final void fadeInSelectImage() {
        // Fades the select image in from fully transparent to opaque over 200 ms and keeps it
        // visible afterwards.
        AlphaAnimation apla = new AlphaAnimation(0, 1);
        apla.setDuration(200);
        apla.setInterpolator(new AccelerateInterpolator());
        apla.setFillAfter(true);
        this.selectImage.startAnimation(apla);
        this.selectImage.setVisibility(View.VISIBLE);
    }

    // even pages are shown on currentPosterWall, odd pages on otherPosterWall
    private ListPosterWallViewSinger getCurPosterWallView() {
        ListPosterWallViewSinger wall = this.otherPosterWall;

        if ((this.pageIndex % 2) == 0) {
            wall = this.currentPosterWall;
        }

        return wall;
    }

    /**
     * True when the focus index is at or past the data count, for example after the count was
     * reduced. With count 5, index 5 gives 6 > 5, which is true; index 4 gives false. A count of 0
     * always returns false.
     */
    final boolean getIsResetFocusSelect() {
        boolean ret = false;

        ListPosterWallViewSinger wall = this.getCurPosterWallView();
        int index = wall.getFocusIndex();
        int count = wall.getDatasCount();

        this.resetFocusSelect = false;

        if (count != 0) {
            ++index;
            if (index > count) {
                this.resetFocusSelect = true;
                ret = true;
            }
        }

        return ret;
    }

    final void setListFocus(boolean isFocused) {
        if (this.pageIndex % 2 == 0) {
            this.currentPosterWall.setFocus(isFocused);
        } else {
            this.otherPosterWall.setFocus(isFocused);
        }
    }

    /**
     * Puts data on the wall for the current page's parity. On page 0 it also fills the odd-page
     * wall with the same list while that wall is still empty.
     */
    private void setShowPageData(List datas) {
        ListPosterWallViewSinger wall = this.otherPosterWall;

        if (this.pageIndex % 2 == 0) {
            this.currentPosterWall.setDatas(datas);
        } else {
            this.otherPosterWall.setDatas(datas);
            wall = this.currentPosterWall;
        }

        if (this.pageIndex == 0 && wall.getDatasCount() == 0) {
            wall.setDatas(datas);
        }
    }

    /**
     * Clears paging, focus and posters on both walls. The layout style, callbacks and moveState
     * are left as they are.
     */
    public void reset() {
        this.pageIndex = 0;
        this.pageCount = 0;

        this.currentPosterWall.setFocusIndex(0);
        this.otherPosterWall.setFocusIndex(0);


        this.currentPosterWall.clearAnimation();
        this.currentPosterWall.clearPosters();

        this.otherPosterWall.clearAnimation();
        this.otherPosterWall.clearPosters();
    }

    /**
     * Must run before setLayoutStyle: the walls place their tiles using the item size in effect
     * when the grid is built.
     */
    public void setGapSize(int gapWidth, int gapHeight) {
        this.currentPosterWall.setItemSize(gapWidth, gapHeight);
        this.otherPosterWall.setItemSize(gapWidth, gapHeight);
    }

    /**
     * Stores the grid shape and tile type, sets the frame and select drawables and sizes, then
     * builds the tile grids in both walls and their margins.
     */
    public void setLayoutStyle(int rowCount, int columnCount, int layoutType, String posterBg) {
        RelativeLayout.LayoutParams focusParams = (RelativeLayout.LayoutParams) this.focusImage.getLayoutParams();
        RelativeLayout.LayoutParams selectParams = (RelativeLayout.LayoutParams) this.selectImage.getLayoutParams();


        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.layoutType = layoutType;

        if (this.layoutType == 0) {
            this.selectImage.setBackgroundResource(R.drawable.singer_poster_selectfocus);
            this.focusImage.setBackgroundResource(R.drawable.singer_listposter_focus);
        }
        else if (this.layoutType == 1) {
            if (ScreenAdapter.getInstance(context).getScale() > 1) {
                selectParams.width = 218;
                selectParams.height = 220;
                this.selectImage.setLayoutParams(selectParams);
                this.selectImage.setBackgroundResource(R.drawable.singer_poster_selectfocus);

                focusParams.width = 163;
                focusParams.height = 163;
                this.focusImage.setLayoutParams(focusParams);
                this.focusImage.setBackgroundResource(R.drawable.shortvideo_focus);

            } else {
                selectParams.width = 218;
                selectParams.height = 220;
                this.selectImage.setLayoutParams(selectParams);
                this.selectImage.setBackgroundResource(R.drawable.singer_poster_selectfocus);

                focusParams.width = 163;
                focusParams.height = 163;
                this.focusImage.setLayoutParams(focusParams);
                this.focusImage.setBackgroundResource(R.drawable.shortvideo_focus);
            }
        }
        this.currentPosterWall.initGrid(rowCount, columnCount, layoutType);
        this.otherPosterWall.initGrid(rowCount, columnCount, layoutType);

        this.updatePosterWallLayout();
    }

    /**
     * Data for any page other than the one being shown is ignored, so a late response for a page
     * the user has already left is dropped.
     */
    public void setPageData(int pageIndex, int pageCount, List datas) {
        if (pageIndex == this.pageIndex) {
            this.pageCount = pageCount;

            this.setShowPageData(datas);
        }
    }

    public void setVerticalMoveMode(boolean isVerticalMove) {

    }

    public void setCallbacks(SingerListener pageChangeListener, SingerClickListener itemSelectListener) {
        this.pageChangeListener = pageChangeListener;
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * A confirm key press is always consumed, even when there is no item under focus, and is not
     * forwarded to a wall. Every other event, including the release of a confirm key, goes to the
     * wall for the current page.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            PosterItem item = null;
            if (this.pageIndex % 2 == 0) {
                item = this.currentPosterWall.getDataAt(this.currentPosterWall.getFocusIndex());
            } else {
                item = this.otherPosterWall.getDataAt(this.otherPosterWall.getFocusIndex());
            }
            if (this.itemSelectListener != null && item != null) {
                this.itemSelectListener.onItemClick(item);
            }

            ret = true;
        } else {
            if (this.pageIndex % 2 == 0) {
                ret = this.currentPosterWall.dispatchKeyEvent(event);
            } else {
                ret = this.otherPosterWall.dispatchKeyEvent(event);
            }
        }
        return ret;
    }

    /**
     * True once setPageData for the current page has reported a positive page count.
     */
    public boolean getDataVaild() {
        return pageCount > 0;
    }

    /**
     * Gaining focus shows both images and places them over the focused tile. Losing focus hides
     * them and clears their animations.
     */
    public void setFocus(boolean isFocused) {

        this.setListFocus(isFocused);

        if (isFocused) {
            this.hasFocusLost = false;
            this.setFocusViewsVisible(true);

            this.updateSelectImagePosition();
            this.updateFocusMargins(false);
        } else {
            this.hasFocusLost = true;
            this.setFocusViewsVisible(false);
        }
    }

    /**
     * Sets the count on the current page's wall, which hides its tiles from that count onward.
     */
    public void setLastPageDataCount(int dataCount) {

        ListPosterWallViewSinger wall = this.getCurPosterWallView();

        wall.setDatasCount(dataCount);
    }


}
