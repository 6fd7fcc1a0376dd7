/*
 * Shows a paged grid of posters on two stacked ListPosterWallView instances that take turns. When
 * wallIndex is even, currentWall is the visible page; when it is odd, otherWall is, and a page
 * change slides the visible wall out while the other slides in. Two ImageView overlays, a focus
 * frame and a selection highlight, sit over the visible wall and are positioned through margins
 * computed from its focus index, columnCount and the wall's width and height gaps. Page data
 * arrives through the set*PageData methods with a request id and is kept only when that id matches
 * wallIndex. Page moves are debounced through moveState and keyDelayer, and setPosterStyle must
 * run before any margin work because columnCount is the divisor there.
 */
package com.quadarix.baseView;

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
import com.quadarix.common.HistoryItem;
import com.quadarix.common.KeyCallBack;
import com.quadarix.common.KeySpecialCallback;
import com.quadarix.common.PosterItem;
import com.quadarix.common.ThemeItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.List;

public class ListPosterLayoutView extends RelativeLayout {
   private Context context = null;
   /**
    * Shown on even pages and otherWall on odd pages; the two swap roles on each page change, so
    * pick the visible one through wallIndex parity rather than by name.
    */
   private ListPosterWallView currentWall = null;
   private ListPosterWallView otherWall = null;
   private ImageView focusImage = null;
   private ImageView selectImage = null;

   /**
    * True while focusImage sits at its default margins; the methods that place it on a cell clear
    * this flag, and slideFocus restores the default before animating.
    */
   private boolean needResetMargin = true;
   
   boolean noFocus = false;
   boolean resetFocusSelect = false;
   int moveState = 0;     //0:空闲,1:上一页,2:下一页
   int historyMode = 0;
   private int gridStyle = 0; 
   private int columnCount = 0;
   int posterType = 0;
   /**
    * Zero-based index of the shown page; its parity chooses the visible wall, and it is compared
    * with the request id of incoming data.
    */
   int wallIndex = 0;
   /**
    * Page total from the last accepted page data; it stays zero until data arrives, and
    * getDataVaild reads it.
    */
   int pageCount = 0;
   PosterListener pageChangeListener = null;
   SpecialKeyCallback specialKeyCallback = null;
   private OkKeyListener okKeyListener = null;
   
   boolean verticalMove = true;
   boolean lostFocus = true;   //表示view是否失去焦点
   boolean hasFocus;
   
   /**
    * One callback instance shared by both walls, attached in initViews.
    */
   private KeyCallBack keyCallback = new WallKeyListener(this);
   private ChosenHolder keyDelayer;
   private ChosenListener moveAction = new FocusTimerAction(this);
   private ChosenHolder switchDelayer;
   private ChosenListener switchAction = new SwitchTimerAction(this);
   private KeySpecialCallback keySpecialCallback = new KeySpecialListener(this);
   
   /**
    * Attached only to the incoming wall's animation in switchWallWithAnimation.
    */
   private Animation.AnimationListener switchAnimationListener = new SwitchAnimationListener(this);
   
   public ListPosterLayoutView(Context context) {
      super(context);
      this.context = context;
      initViews();
   }
   
   public ListPosterLayoutView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      initViews();
   }
   
   public ListPosterLayoutView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
      initViews();
   }
   
   /**
    * 播放焦点移动动画
    */
   final void slideFocus(float fromX, float fromY, float toX, float toY, int time) {
      // The offsets are relative to focusImage's laid-out position, which is reset below to the
      // default margins if it was last placed on a cell, so callers measure from the default spot
      // rather than from the current cell.
      Animation slide = new TranslateAnimation(fromX, toX, fromY, toY);
      slide.setDuration(time);
      slide.setInterpolator(new AccelerateInterpolator());
      slide.setFillAfter(true);
      //将选中图片隐藏或清除
      selectImage.clearAnimation();
      selectImage.setVisibility(View.INVISIBLE);
      // Only a frame previously moved onto a cell needs restoring; resetFocusFrame(true) also
      // clears any animation still attached to it.
      if(!needResetMargin){
         if(needResetMargin != true){
            needResetMargin = true;
            resetFocusFrame(true);
         }
      }
      slide.setAnimationListener(new MoveAnimationListener(this));
      focusImage.startAnimation(slide);
   }
   
   /**
    * Returns true when the request must be dropped because a move in the same direction is already
    * pending. Starting from idle, or reversing a pending move, records the new direction (2 next,
    * 1 previous), restarts keyDelayer with moveAction and returns false so the caller flips the
    * page. For example, with two quick "next" requests the first sets moveState 2 and proceeds,
    * and the second finds 2 and is ignored.
    */
   private boolean updateMoveState(boolean next) {
      boolean handled = false;
      if (moveState == 0) {
         moveState = next ? 2 : 1;
         keyDelayer.start(620, moveAction);
      } else if (next && moveState == 1) {
         moveState = 2;
         keyDelayer.start(620, moveAction);
      } else if (!next && moveState == 2) {
         moveState = 1;
         keyDelayer.start(620, moveAction);
      } else {
         handled = true;
      }
      return handled;
   }
   
   /**
    * Flips forward only while a later page exists, then reports result code 5 with the new index.
    * On the last page the listener gets the caller's resultCode and -1. A move dropped by the
    * debounce returns without notifying anyone.
    */
   private void nextPage(int resultCode) {
      int nextWallIndex = -1;
      if (wallIndex + 1 < pageCount) {
         if (updateMoveState(true)) {
            return;
         }
         setListFocus(false);
         // Runs before wallIndex is incremented so that switchWallWithAnimation still sees the
         // parity of the outgoing page.
         switchWallWithAnimation(true);
         nextWallIndex = ++wallIndex;
         resultCode = 5;
      }
      if (pageChangeListener != null) {
         pageChangeListener.onPageChange(resultCode, nextWallIndex);
      }
   }
   
   /**
    * Hiding also detaches the animations, since a parent keeps drawing a child that has an
    * animation attached even when the child is invisible.
    */
   private void setImagesVisible(boolean visible) {
      if (visible) {
         focusImage.setVisibility(View.VISIBLE);
         selectImage.setVisibility(View.VISIBLE);
      } else {
         focusImage.clearAnimation();
         selectImage.clearAnimation();
         focusImage.setVisibility(View.INVISIBLE);
         selectImage.setVisibility(View.INVISIBLE);
      }
   }
   
   /**
    * 重设焦框的边距
    */
   private void resetFocusFrame(boolean isToDefault) {
      // With isToDefault the frame goes to a fixed offset for the poster type; otherwise it is
      // placed over the focused cell, using column = focusIndex % columnCount and row = focusIndex
      // / columnCount. For example, focusIndex 7, columnCount 5, width gap 200, height gap 300 and
      // type 0 give leftMargin 400 + scale(29) and topMargin 300 + scale(29). Types outside 0 to 5
      // leave the margins untouched.
      RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)focusImage.getLayoutParams();
      int focusIndex;
      int height;
      int width;
      if (wallIndex % 2 == 0) {
         focusIndex = currentWall.getFocusIndex();
         height = currentWall.getHeightGap();
         width = currentWall.getWidthGap();
      } else {
         focusIndex = otherWall.getFocusIndex();
         height = otherWall.getHeightGap();
         width = currentWall.getWidthGap();
      }
      if (posterType == 0 || posterType == 2 || posterType == 3 ) {
         if(isToDefault) {
            layout.leftMargin = ScreenAdapter.scale(29);
            layout.topMargin = ScreenAdapter.scale(29);
         } else {
            layout.leftMargin = width * (focusIndex % columnCount) + ScreenAdapter.scale(29);
            needResetMargin = false;
            layout.topMargin = (focusIndex / columnCount) * height + ScreenAdapter.scale(29);
         }
      }else if(posterType == 1){
         if(isToDefault){
            layout.topMargin = ScreenAdapter.scale(28);
            layout.leftMargin = ScreenAdapter.scale(28);
         }else{
            layout.leftMargin = width * (focusIndex % columnCount) + ScreenAdapter.scale(28);
            needResetMargin = false;
            layout.topMargin = (focusIndex / columnCount) * height + ScreenAdapter.scale(28);
         }
      }else if(posterType == 4 || posterType == 5){
         if(isToDefault){
            layout.topMargin = ScreenAdapter.scale(25);
            layout.leftMargin = ScreenAdapter.scale(28);
         }else{
            layout.leftMargin = width * (focusIndex % columnCount) + ScreenAdapter.scale(28);
            needResetMargin = false;
            layout.topMargin = (focusIndex / columnCount) * height + ScreenAdapter.scale(25);
         }
      }
      // Clearing drops any fill-after translation left by slideFocus, so the new margins are not
      // shifted by it.
      focusImage.clearAnimation();
      focusImage.setLayoutParams(layout);
   }
   
   /**
    * 移动时切换界面，向左移动时，将当前页面右移到界面以外，同时另一个页面缓缓移动中间
    */
   private void switchWallWithAnimation(boolean next) {
      // Each wall travels the view's full height or width, so the outgoing wall ends just outside
      // the view and the incoming one starts just beyond the opposite edge; "next" moves content
      // up or left, "previous" moves it down or right.
      int height = getHeight();
      int width = getWidth();
      Animation hideWallAnimation = null;
      Animation showWallAnimation = null;
      if (verticalMove) {
         if (next) {
            hideWallAnimation = new TranslateAnimation(0, 0, 0, -height);
            showWallAnimation = new TranslateAnimation(0, 0, height, 0);
         } else {
            hideWallAnimation = new TranslateAnimation(0, 0, 0, height);
            showWallAnimation = new TranslateAnimation(0, 0, -height, 0);
         }
      } else {
         if (next) {
            hideWallAnimation = new TranslateAnimation(0, -width, 0, 0);
            showWallAnimation = new TranslateAnimation(width, 0, 0, 0);
         } else {
            hideWallAnimation = new TranslateAnimation(0, width, 0, 0);
            showWallAnimation = new TranslateAnimation(-width, 0, 0, 0);
         }
      }
      hideWallAnimation.setDuration(500L);
      showWallAnimation.setDuration(500L);
      //动画完成后停留在结束位置
      hideWallAnimation.setFillAfter(true);
      showWallAnimation.setFillAfter(true);
      //设置动画监听器
      showWallAnimation.setAnimationListener(switchAnimationListener);
      hideWallAnimation.setInterpolator(new AccelerateInterpolator());
      showWallAnimation.setInterpolator(new AccelerateInterpolator());
      // dispatchKeyEvent ignores OK presses while this is false, which covers the switch.
      lostFocus = false;
      // wallIndex still holds the outgoing page here. The incoming wall has its posters reset and
      // takes over the outgoing focus index, so focus stays on the same grid slot after the flip.
      if (wallIndex % 2 == 0) {
         otherWall.resetPosters();
         currentWall.startAnimation(hideWallAnimation);
         otherWall.startAnimation(showWallAnimation);
         otherWall.setFocusIndex(currentWall.getFocusIndex());
      } else {
         currentWall.resetPosters();
         otherWall.startAnimation(hideWallAnimation);
         currentWall.startAnimation(showWallAnimation);
         currentWall.setFocusIndex(otherWall.getFocusIndex());
      }
      // Starts switchDelayer with switchAction and 700, a span longer than the 500 ms slide.
      switchDelayer.start(700, switchAction);
   }
   
   /**
    * Inflates the layout into this view and wires both walls to the shared key callback; otherWall
    * starts hidden because page 0 is shown on currentWall.
    */
   private void initViews() {
      LayoutInflater mInflater = LayoutInflater.from(context);
      View view = mInflater.inflate(R.layout.view_listposter_layout, this, true);
      focusImage = (ImageView)view.findViewById(R.id.list_focusImage);
      selectImage = (ImageView)view.findViewById(R.id.list_selectImage);
      currentWall = (ListPosterWallView)view.findViewById(R.id.list_current_posterWall);
      otherWall = (ListPosterWallView)view.findViewById(R.id.list_other_posterWall);
      currentWall.setKeyCallBack(keyCallback);
      otherWall.setKeyCallBack(keyCallback);
      otherWall.setVisibility(View.INVISIBLE);
      keyDelayer = new ChosenHolder();
      switchDelayer = new ChosenHolder();
   }
   
   /**
    * 重新设置selectImage的边距
    */
   final void updateSelectMargins() {
      // Uses the same column and row split as the focus frame but with smaller per-type offsets:
      // scale(2) to the left for types 0, 2 and 3, none for type 1, and 5 raw pixels up for types
      // 4 and 5. For example, focusIndex 3, columnCount 4, width gap 180 and type 1 give
      // leftMargin 540 and topMargin 0.
      RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)selectImage.getLayoutParams();
      int focusIndex;
      int height;
      int width;
      if (wallIndex % 2 == 0) {
         focusIndex = currentWall.getFocusIndex();
         height = currentWall.getHeightGap();
         width = currentWall.getWidthGap();
      } else {
         focusIndex = otherWall.getFocusIndex();
         height = otherWall.getHeightGap();
         width = otherWall.getWidthGap();
      }
      if (posterType == 0 || posterType == 2 || posterType == 3 ) {
         layout.leftMargin = width * (focusIndex % columnCount) + ScreenAdapter.scale(2);
         layout.topMargin = (focusIndex / columnCount) * height;
      }else if(posterType == 1){
         layout.leftMargin = width * (focusIndex % columnCount);
         layout.topMargin = (focusIndex / columnCount) * height;
      }else if(posterType == 4 || posterType == 5){
         layout.leftMargin = width * (focusIndex % columnCount);
         layout.topMargin = (focusIndex / columnCount) * height - 5;
      }
      selectImage.setLayoutParams(layout);
   }
   
   /**
    * Fades the highlight in over 200 ms; fill-after keeps it fully opaque once the fade ends.
    */
   final void showSelectImage() {
      AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
      animation.setDuration(200L);
      animation.setInterpolator(new AccelerateInterpolator());
      animation.setFillAfter(true);
      selectImage.startAnimation(animation);
      selectImage.setVisibility(VISIBLE);
   }
   
   /**
    * The visible wall always takes the list, while on page 0 the idle wall takes it only if it is
    * still empty.
    */
   private void setShowPageData(List listData) {
      //第一页时，另一个wall没有数据也一起填充
      ListPosterWallView idleWall = otherWall;
      if (wallIndex % 2 == 0) {
         currentWall.setDatas(listData);
      } else {
         otherWall.setDatas(listData);
         idleWall = currentWall;
      }
      if (wallIndex == 0) {
         if (idleWall.getDatasCount() == 0) {
            idleWall.setDatas(listData);
         }
      }
   }
   
   /**
    * Returns to page 0 with both walls unfocused at index 0, their animations stopped and posters
    * reset; pageCount 0 makes getDataVaild false until new data arrives.
    */
   public void reset() {
      wallIndex = 0;
      pageCount = 0;
      currentWall.setFocus(false);
      otherWall.setFocus(false);
      currentWall.setFocusIndex(0);
      otherWall.setFocusIndex(0);
      currentWall.clearAnimation();
      currentWall.resetPosters();
      otherWall.clearAnimation();
      otherWall.resetPosters();
   }
   
   /**
    * Mirrors nextPage. On page 0 the listener gets the caller's resultCode and -1; otherwise the
    * view flips back and reports code 5 with the decremented index, unless the debounce drops the
    * move.
    */
   public void previousPage(int resultCode) {
      int nextWallIndex = -1;
      if (wallIndex != 0) {
         if (updateMoveState(false)) {
            return;
         }
         setListFocus(false);
         switchWallWithAnimation(false);
         nextWallIndex = --wallIndex;
         resultCode = 5;
      }
      if (pageChangeListener != null) {
         pageChangeListener.onPageChange(resultCode, nextWallIndex);
      }
   }
   
   /**
    * Passes the size to both walls so the hidden one already matches when it is swapped in.
    */
   public void notifyItemChanged(int width, int height) {
      currentWall.setPosterSize(width, height);
      otherWall.setPosterSize(width, height);
   }
   
   /**
    * 设置grid样式，列数，海报类型,以及图片选中效果
    */
   public void setPosterStyle(int gridStyle, int columnCount, int posterType, String title) {
      // The sizes below are raw pixels, unlike the scaled frame margins. Cases 0 and 2 fall
      // through into 3, and case 4 falls into 5, which picks its selection drawable by posterType;
      // any other type leaves both overlays as they were but still lays out the walls again.
      RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)focusImage.getLayoutParams();
      this.gridStyle = gridStyle;
      this.columnCount = columnCount;
      this.posterType = posterType;
      
      switch (posterType) {
         case 0:{
         }case 2:{
         }case 3:{
            //选中图片
            selectImage.setBackgroundResource(R.drawable.universal_poster_shade_selectfocus);
            RelativeLayout.LayoutParams layoutSelect = (RelativeLayout.LayoutParams)selectImage.getLayoutParams();
            layoutSelect.width = 220;
            layoutSelect.height = 310;
            selectImage.setLayoutParams(layoutSelect);
            //焦点图片
            focusImage.setBackgroundResource(R.drawable.listposter_focus);
            RelativeLayout.LayoutParams layoutFocus = (RelativeLayout.LayoutParams)focusImage.getLayoutParams();
            layoutFocus.width = 166;
            layoutFocus.height = 250;
            focusImage.setLayoutParams(layoutFocus);
            break;
         }case 1:{
            //选中图片
            selectImage.setBackgroundResource(R.drawable.shortvideo_selectfocus);
            RelativeLayout.LayoutParams layoutSelect = (RelativeLayout.LayoutParams)selectImage.getLayoutParams();
            layoutSelect.width = 296;
            layoutSelect.height = 207;
            selectImage.setLayoutParams(layoutSelect);
            //焦点图片
            layout.width = 240;
            layout.height = 148;
            focusImage.setLayoutParams(layout);
            focusImage.setBackgroundResource(R.drawable.shortvideo_focus);
            break;
         }case 4: {
            
         }case 5: {
            //选中图片
            if(posterType==4){
               selectImage.setBackgroundResource(R.drawable.mvsubject_selectfocus);
            }else{
               selectImage.setBackgroundResource(R.drawable.theme_selectfocus);
            }
            RelativeLayout.LayoutParams layoutSelect = (RelativeLayout.LayoutParams)selectImage.getLayoutParams();
            layoutSelect.width = 434;
            layoutSelect.height = 274;
            selectImage.setLayoutParams(layoutSelect);
            //焦点图片
            layout.width = 380;
            layout.height = 215;
            focusImage.setLayoutParams(layout);
            focusImage.setBackgroundResource(R.drawable.mvsubject_focus);
            break;
         }
      }
      
      //将gridStyle和columnCount和posterType传递给wall
      currentWall.layoutGrid(gridStyle, columnCount,posterType);
      otherWall.layoutGrid(gridStyle, columnCount,posterType);
      //重新设置两个wall的位置
      layoutPosterWalls();
   }
   
   /**
    * Data whose requestId differs from wallIndex belongs to a page no longer shown and is dropped
    * entirely, pageCount included.
    */
   public void setPageData(int requestId, int pageCount, List datas) {
      if (requestId == wallIndex) {
         this.pageCount = pageCount;
         setShowPageData(datas);
      }
   }
   
   /**
    * Either listener may be null; page-change reports or OK presses are then skipped.
    */
   public void setListeners(PosterListener pageListener, OkKeyListener okKeyListener) {
      this.pageChangeListener = pageListener;
      this.okKeyListener = okKeyListener;
   }
   
   public void clearFocusAnimation() {
      focusImage.clearAnimation();
   }
   
   /**
    * Uses the same request check and page-0 fill of the idle wall as setShowPageData, but with
    * history items.
    */
   public void setHistoryPageData(int requestId, int pageCount, List datas) {
      if (requestId == wallIndex) {
         this.pageCount = pageCount;
         ListPosterWallView idleWall = otherWall;
         if (wallIndex % 2 == 0) {
            currentWall.setHistoryDatas(datas);
         } else {
            otherWall.setHistoryDatas(datas);
            idleWall = currentWall;
         }
         if (wallIndex == 0) {
            if (idleWall.getDatasCount() == 0) {
               idleWall.setHistoryDatas(datas);
            }
         }
      }
   }
   
   /**
    * 修改frame的边距值
    */
   private void updateFocusFrameMargins() {
      // Places focusImage over the focused cell of the visible wall, taking the index and both
      // gaps from that wall and adding the type's fixed offset. For example, type 4, focusIndex 5,
      // columnCount 2 and gaps of 400 by 240 give leftMargin 400 + scale(28) and topMargin 480 +
      // scale(25).
      RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)focusImage.getLayoutParams();
      int focusIndex;
      int height;
      int width;
      if (wallIndex % 2 == 0) {
         focusIndex = currentWall.getFocusIndex();
         height = currentWall.getHeightGap();
         width = currentWall.getWidthGap();
      } else {
         focusIndex = otherWall.getFocusIndex();
         height = otherWall.getHeightGap();
         width = otherWall.getWidthGap();
      }
      if (posterType == 0 || posterType == 3 || posterType == 2) {
            int leftMargin = ScreenAdapter.scale(29);
            layout.leftMargin = width * (focusIndex % columnCount) + leftMargin;
            needResetMargin = false;
            layout.topMargin = (focusIndex / columnCount) * height + ScreenAdapter.scale(29);
      }else if(posterType == 1){
            int leftMargin = ScreenAdapter.scale(28);
            layout.leftMargin = width * (focusIndex % columnCount) + leftMargin;
            needResetMargin = false;
            layout.topMargin = (focusIndex / columnCount) * height + ScreenAdapter.scale(28);
      }else if(posterType == 4 || posterType == 5){
            int leftMargin = ScreenAdapter.scale(28);
            layout.leftMargin = width * (focusIndex % columnCount) + leftMargin;
            needResetMargin = false;
            layout.topMargin = (focusIndex / columnCount) * height + ScreenAdapter.scale(25);
      }
      focusImage.clearAnimation();
      focusImage.setLayoutParams(layout);
   }
   
   /**
    * These margins are raw pixels. Types 1, 4 and 5 also push the wall container down by 23, while
    * types 0, 2 and 3 leave its margin as it was; an unknown type reapplies the walls' current
    * params unchanged.
    */
   private void layoutPosterWalls() {
      RelativeLayout.LayoutParams layoutCurWall = (RelativeLayout.LayoutParams)currentWall.getLayoutParams();
      RelativeLayout.LayoutParams layoutOtherWall = (RelativeLayout.LayoutParams)otherWall.getLayoutParams();
      if (posterType == 0|| posterType == 2|| posterType == 3) {
            layoutOtherWall.leftMargin = 28;
            layoutCurWall.leftMargin = 28;
            layoutOtherWall.topMargin = 0;
            layoutCurWall.topMargin = 0;
      }else if(posterType == 1){
            RelativeLayout r = (RelativeLayout)findViewById(R.id.list_posterwall_layout);
            RelativeLayout.LayoutParams layoutR = (RelativeLayout.LayoutParams)r.getLayoutParams();
            layoutR.topMargin=23;
            r.setLayoutParams(layoutR);
            layoutOtherWall.leftMargin = 30;
            layoutCurWall.leftMargin = 30;
            layoutOtherWall.topMargin = 2;
            layoutCurWall.topMargin = 2;
      }else if(posterType == 4 || posterType == 5){
            RelativeLayout r = (RelativeLayout)findViewById(R.id.list_posterwall_layout);
            RelativeLayout.LayoutParams layoutR = (RelativeLayout.LayoutParams)r.getLayoutParams();
            layoutR.topMargin=23;
            r.setLayoutParams(layoutR);
            layoutOtherWall.leftMargin = 30;
            layoutCurWall.leftMargin = 30;
            layoutOtherWall.topMargin = 2;
            layoutCurWall.topMargin = 2;
      }
      currentWall.setLayoutParams(layoutCurWall);
      otherWall.setLayoutParams(layoutOtherWall);
   }
   
   /**
    * An even wallIndex gives currentWall and an odd one gives otherWall, the same rule as
    * getFocusWall.
    */
   private ListPosterWallView getCurPosterWallView() {
      ListPosterWallView currentWallView = otherWall;
      if (wallIndex % 2 == 0) {
         currentWallView = currentWall;
      }
      return currentWallView;
   }
   
   //此时的wallIndex是从0开始的
   final boolean getIsResetFocusSelect() {
      // Reports whether the focus sits on a slot without an item, storing the answer in
      // resetFocusSelect; an empty wall gives false. Type 3 asks the wall about the focused slot,
      // and other types compare with the item count: 7 items with focus index 8 gives 9 > 7, so
      // the result is true.
      ListPosterWallView currentWallView = getCurPosterWallView();
      int currentFocusIndex = currentWallView.getFocusIndex();
      int currentDataCount = currentWallView.getDatasCount();
      resetFocusSelect = false;
      if (currentDataCount == 0) {
         return false;
      }
      if (posterType == 3) {
         resetFocusSelect = currentWallView.isEmptySlot(currentFocusIndex);
         return resetFocusSelect;
      } else {
         if (currentFocusIndex + 1 > currentDataCount) {
            resetFocusSelect = true;
            return true;
         }
      }
      return false;
   }
   
   /**
    * 最后一页设置正确的datasCount
    */
   public void setLastPageDataCount(int dataCount) {
      // Applies only to the wall that is visible at the time of the call.
      ListPosterWallView currentWallView = getCurPosterWallView();
      currentWallView.setDatasCount(dataCount);
   }
   
   /**
    * Does nothing when the focused slot holds a history item. Otherwise it scans back from the
    * last counted index, skipping empty slots: with 6 items and slots 5 and 4 empty, focus lands
    * on 3. If the scan goes below 0, it flips to the previous page with code 5 instead.
    */
   public void focusLastItem() {
      ListPosterWallView currentWallView = getCurPosterWallView();
      if (currentWallView.hasHistoryAt(currentWallView.getFocusIndex())) {
         return;
      }
      resetFocusSelect = false;
      int newFocusIndex = currentWallView.getDatasCount();
      currentWallView.setFocus(false);
      do {
         newFocusIndex--;
      } while (currentWallView.isEmptySlot(newFocusIndex));
      if (newFocusIndex < 0) {
         previousPage(5);
         return;
      }
      currentWallView.setFocusIndex(newFocusIndex);
      // Both overlays are positioned from the wall's focus index, so they must be updated after
      // the index changes.
      updateFocusFrameMargins();
      updateSelectMargins();
      currentWallView.setFocus(true);
      setImagesVisible(true);
   }
   
   /**
    * Uses the same request check and page-0 fill of the idle wall as setShowPageData, but with
    * theme items.
    */
   public void setThemePageData(int requestId, int pageCount, List datas) {
      if (requestId == wallIndex) {
         this.pageCount = pageCount;
         ListPosterWallView idleWall = otherWall;
         if (wallIndex % 2 == 0) {
            currentWall.setThemeDatas(datas);
         } else {
            otherWall.setThemeDatas(datas);
            idleWall = currentWall;
         }
         if (wallIndex == 0) {
            if (idleWall.getDatasCount() == 0) {
               idleWall.setThemeDatas(datas);
            }
         }
      }
   }
   
   /**
    * Works like focusLastItem, except that the backward scan starts at index 4 instead of at the
    * item count.
    */
   public void focusLastItemInRow() {
      ListPosterWallView currentWallView = getCurPosterWallView();
      if (currentWallView.hasHistoryAt(currentWallView.getFocusIndex())) {
         return;
      }
      resetFocusSelect = false;
      currentWallView.setFocus(false);
      int newFocusIndex = 5;
      do {
         newFocusIndex--;
      } while (currentWallView.isEmptySlot(newFocusIndex));
      if (newFocusIndex < 0) {
         previousPage(5);
         return;
      }
      currentWallView.setFocusIndex(newFocusIndex);
      updateFocusFrameMargins();
      updateSelectMargins();
      currentWallView.setFocus(true);
      setImagesVisible(true);
   }
   
   /**
    * Only the ACTION_DOWN of DPAD center or Enter is handled here, and it is consumed even when
    * there is no listener or a page switch is running; the listener fires only while lostFocus is
    * true. Every other event, including the release of those keys, goes to the visible wall.
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) { 
      boolean handled = false;
      if (event.getAction() == KeyEvent.ACTION_DOWN
            && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
         if (okKeyListener != null) {
            if (lostFocus) {
               okKeyListener.onOkKey();
            }
         }
         handled = true;
      } else {
         if (wallIndex % 2 == 0) {
            handled = currentWall.dispatchKeyEvent(event);
         } else {
            handled = otherWall.dispatchKeyEvent(event);
         }
      }
      return handled;
   }
   
   /**
    * True once accepted page data has reported at least one page.
    */
   public boolean getDataVaild() {
      return pageCount > 0;
   }
   
   public ListPosterWallView getFocusWall() {
      return wallIndex % 2 == 0 ? currentWall : otherWall;
   }
   
   public boolean getIsLostFocus() {
      return lostFocus;
   }
   
   /**
    * Each of these getters reads the focused slot of the visible wall; the right one depends on
    * whether history, poster or theme data was loaded.
    */
   public HistoryItem getSelectHistoryItem() {
      return wallIndex % 2 == 0 ? currentWall.getHistoryData(currentWall.getFocusIndex()) : otherWall.getHistoryData(otherWall.getFocusIndex() );
   }
   
   public PosterItem getSelectProgramItem() {
      return wallIndex % 2 == 0 ? currentWall.getData(currentWall.getFocusIndex()) : otherWall.getData(otherWall.getFocusIndex() );
   }
   
   public ThemeItem getSelectThemeItem() {
      return wallIndex % 2 == 0 ? currentWall.getThemeData(currentWall.getFocusIndex()) : otherWall.getThemeData(otherWall.getFocusIndex() );
   }
   
   /**
    * Gaining focus shows both overlays and places them on the focused cell, which also marks the
    * frame as off its default margins. Losing focus hides the overlays and unfocuses both walls,
    * not just the visible one.
    */
   public void setFocus(boolean getFocus) {
      setListFocus(getFocus);
      hasFocus = getFocus;
      if (getFocus) {
         noFocus = false;
         setImagesVisible(true);
         updateSelectMargins();
         resetFocusFrame(false);
      } else {
         noFocus = true;
         setImagesVisible(false);
         currentWall.setFocus(false);
         otherWall.setFocus(false);
      }
   }
   
   /**
    * Forwarded to both walls so either page uses the same mode.
    */
   public void setHistoryMode(int historyMode) {
      this.historyMode = historyMode;
      currentWall.setHistoryMode(historyMode);
      otherWall.setHistoryMode(historyMode);
   }
   
   /**
    * Only the visible wall is changed; the hidden one keeps its state.
    */
   public void setListFocus(boolean getFocus) {
      if (wallIndex % 2 == 0) {
         currentWall.setFocus(getFocus);
      } else {
         otherWall.setFocus(getFocus);
      }
   }
   
   /**
    * Stores the caller's callback, while both walls receive the internal keySpecialCallback built
    * on this view rather than the caller's object.
    */
   public void setSpecialKeyEventCallback(SpecialKeyCallback specialKeyCallback) {
      this.specialKeyCallback = specialKeyCallback;
      if (currentWall != null) {
         currentWall.setKeySpecialCallBack(keySpecialCallback);
      }
      if (otherWall != null) {
         otherWall.setKeySpecialCallBack(keySpecialCallback);
      }
   }
   
   /**
    * Sets the slide axis used by switchWallWithAnimation and forwards it to both walls.
    */
   public void setVerticalMoveMode(boolean verticalMove) {
      this.verticalMove = verticalMove;
      currentWall.setAnimDirection(verticalMove);
      otherWall.setAnimDirection(verticalMove);
   }
   
}
