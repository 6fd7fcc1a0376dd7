/*
 * Pause overlay on a translucent black background. A clock view is placed at fixed offsets and an
 * ExhibitionView strip shows a play list. startExhibition builds the list data and listener and
 * attaches them to the strip; before that call the position queries return false and the counts
 * return 0.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.quadarix.core.PlayInfo;
import com.quadarix.baseCtrl.ExitPageTimeView;
import com.quadarix.helper.ConfigHelper;
import com.quadarix.helper.ExhibitionConstants;
import com.quadarix.helper.LayoutConstants;
import com.quadarix.helper.ScreenSize;
import com.quadarix.live.support.ExhibitionView;

public class HorizontalPauseView extends AbsoluteLayout {
  
  private ExhibitionView exhibition;
  
  public HorizontalPauseView(Context context) {
    super(context);
    initViews();
  }
  
  public HorizontalPauseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }
  
  private PauseListData playList;
  private PauseExhibitionListener exhibitionListener;
  
  private void initViews(){
    Context context = getContext();
    
    ExitPageTimeView view = new ExitPageTimeView(context);
    exhibition = new ExhibitionView(context);
    
    addView(view, new LayoutParams(ScreenSize.width, ScreenSize.height, LayoutConstants.timeX, LayoutConstants.timeY));
    
    addView(exhibition, new LayoutParams(ExhibitionConstants.width, LayoutConstants.exhibitionHeight, 0, LayoutConstants.exhibitionY));
    // Alpha 0xb2 is 178 of 255, about 70% opacity.
    setBackgroundColor(0xb2000000); 
  }
  
  public void startExhibition(PlayInfo showInfo, PauseCallback callback, String listTitle) {
    Context context = getContext();
    
    // Each call replaces the list and listener, so later queries reflect the latest showInfo.
    playList = new PauseListData(showInfo, ConfigHelper.getConfig(), listTitle);
    exhibitionListener = new PauseExhibitionListener(context, showInfo, playList, callback);
    exhibition.setExhibitionListener(exhibitionListener);
    exhibition.setState(true);
    
    invalidate();
  }
  
  public boolean isAtStart() {
    return exhibitionListener != null ? exhibitionListener.isAtStart() : false;
  }
  
  public boolean isAtEnd() {
    return exhibitionListener != null ? exhibitionListener.isAtEnd() : false;
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every key goes to the strip, and super is not called.
    return exhibition.dispatchKeyEvent(event);
  }
  
  public int getCount() {
    return playList != null ? playList.getCount() : 0;
  }
  
  public int getPlayingIndex() {
    return exhibitionListener != null ? exhibitionListener.playingIndex : 0;
  }
}
