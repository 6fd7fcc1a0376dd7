/*
 * Shows the detail page for one content item, identified by a sid, in one of three layouts chosen
 * from contentType: movie, episodic series, or variety/documentary. onCreate takes the sid from
 * PageManager's PlayParams and calls loadDetailInfo, which asks ContentManager for the detail data
 * through recordCallback. getDispatchMode then builds a left-hand detail view and a right-hand
 * main fragment for the type, binds them and fills them from detailInfo. D-pad handlers route each
 * key by three pieces of shared state: posterShowing, focusOnMainPage, and currentShowPosition,
 * which is the index of the right-hand panel. switchFragment moves that panel to
 * targetShowPosition, and sidHistory is a stack that lets Back reload earlier sids.
 */
package com.quadarix.kids;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.DetailData;
import com.quadarix.model.EpisodeItem;
import com.quadarix.model.PlayHistory;
import com.quadarix.model.PlayParams;
import com.quadarix.baseCtrl.MessageDialog;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.PosterListener2;
import com.quadarix.baseView.PosterShow;
import com.quadarix.baseView.detailsPage.EpisodeDetailView;
import com.quadarix.baseView.detailsPage.EpisodeNormalDetailFragment;
import com.quadarix.baseView.detailsPage.NormalDetailFragment;
import com.quadarix.baseView.detailsPage.NormalDetailView;
import com.quadarix.baseView.detailsPage.VarietyDetailView;
import com.quadarix.baseView.detailsPage.VarietyNormalDetailFragment;
import com.quadarix.baseView.detailsPage.actor.ActorDetailFragment;
import com.quadarix.baseView.detailsPage.actor.ActorListener;
import com.quadarix.baseView.detailsPage.douban.DoubanCommentFragment;
import com.quadarix.baseView.detailsPage.resembleMovie.ResembleMovieFragment;
import com.quadarix.helper.AppConfig;
import com.quadarix.helper.ContentCache;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.Tracker;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllDetailPageActivity extends BaseActivity{
	private final String logTag = "AllDetailPageActivity";
	AbsoluteLayout detailLayout;	//详情页布局
	TextView moveLeftMsgView;
	ImageView moveLeftImage;
	
	NormalDetailView normalDetailView;
	EpisodeDetailView episodeDetailView;
	VarietyDetailView varietyDetailView;
	RelativeLayout leftLayout;
	
	ResembleMovieFragment resembleFragment;
	ActorDetailFragment actorFragment;
	EpisodeNormalDetailFragment episodeFragment;
	String contentType;//内容类型
	private DoubanCommentFragment commentFragment;
	private NormalDetailFragment normalFragment;
	private VarietyNormalDetailFragment varietyFragment;
	String currentSid;
	String actorKeyword;
	String currentSource;
	PosterShow posterShow; //侧边海报
	DetailData detailInfo; //存放数据的Bean
	String initialSid;
	/**
	 * True while keys go to the left detail view; false while they go to the right-hand fragment
	 * selected by currentShowPosition.
	 */
	boolean focusOnMainPage = true;
	/**
	 * Right-hand panel index: 0 or 1 is the type's main fragment and 2 is the similar-content
	 * fragment. For movies, 3 is the comment fragment and 4 or more is the actor fragment; for
	 * other types, 3 or more is the actor fragment.
	 */
	private int currentShowPosition; //当前页面焦点位置
	/**
	 * Held as a string and read with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException wherever it is parsed.
	 */
	String currentEpisode;			//当前播放课次
	/**
	 * Read from AppConfig in loadDetailInfo; bindVarietyView's branch without a play record reads
	 * its episode and source without a null check.
	 */
	private PlayHistory cachedRecord;  //播放记录
	
	/**
	 * Cleared on every loadDetailInfo; onKeyLeft slides the poster panel in only while this is
	 * true.
	 */
	boolean pendingShow = false;
	/**
	 * Stack of earlier sids: onResume pushes the current sid before loading a chosen one, and
	 * onKeyBack pops the last entry.
	 */
	List sidHistory = new ArrayList(); //sid历史
	int pageIndex;
	/**
	 * Panel requested next; switchFragment compares it with currentShowPosition to decide what to
	 * hide and show, then copies it over.
	 */
	int targetShowPosition;	
	/**
	 * Set by slidePosterPanel when the slide starts, not when it ends; while true, up and down go
	 * to posterShow, Right and Back close the panel, and OK is swallowed.
	 */
	boolean posterShowing = false;
	boolean isLastEpisode;
	/**
	 * Set after a different sid is loaded from Back or resume; the bind methods then reset focus
	 * and the panel to position 1 and clear it.
	 */
	boolean needsRefresh = false;
	
	/**
	 * Set by exitPage; every fragment commit checks it so that no transaction is committed after
	 * finishing has started.
	 */
	private boolean finishRequested = false;
	
	/**
	 * Set only in createDetailViews from contentType, and compared against the three constants
	 * below.
	 */
	int detailType = 0;
	
	private final int typeMovie = 0;
	private final int typeEpisode = 1;
	private final int typeVariety = 2;
	
	int maxDisplayCount = 6;

	
	Handler messageHandler2 = new MessageHandler(this);
	/**
	 * Passed to ContentManager.requestDetail in loadDetailInfo to receive the detail data for
	 * currentSid.
	 */
	private DataCallback recordCallback = new RecordCallbackImpl(this);
	PosterListener2 posterListener =new PosterListenerImpl(this);
	public ActorListener actorListener = new ActorListenerImpl(this);
	
	/**
	 * 绑定 移动提示的相关视图
	 */
	private void bindMoveLeftViews(int type){
		// Must run after createDetailViews, because it looks the hint views up inside the detail
		// view built there; any type other than movie or episode takes the variety branch.
		if(type==typeMovie){
			moveLeftMsgView = (TextView)normalDetailView.findViewById(R.id.tv_move_left_msg);
			moveLeftImage = (ImageView)normalDetailView.findViewById(R.id.iv_move_left);
			leftLayout = (RelativeLayout) normalDetailView.findViewById(R.id.layout_left);
		}
		else if(type==typeEpisode){
			moveLeftMsgView = (TextView)episodeDetailView.findViewById(R.id.tv_move_left_msg);
			moveLeftImage = (ImageView)episodeDetailView.findViewById(R.id.iv_move_left);
			leftLayout = (RelativeLayout) episodeDetailView.findViewById(R.id.layout_left);
		}
		else{
			moveLeftMsgView = (TextView)varietyDetailView.findViewById(R.id.tv_move_left_msg);
			moveLeftImage = (ImageView)varietyDetailView.findViewById(R.id.iv_move_left);
			leftLayout = (RelativeLayout) varietyDetailView.findViewById(R.id.layout_left);
		}
	}
	/**
	 * 清除视频碎片
	 */
	private void  removeFragments(FragmentTransaction transaction){
		// Each main fragment is removed together with its paired left view, and both fields are
		// nulled, so only the views createDetailViews adds next stay attached. Removals are only
		// staged in the caller's transaction.
		if(normalFragment!=null){
			transaction.remove(normalFragment);
			normalFragment = null;
			detailLayout.removeView(normalDetailView);
			normalDetailView = null;
		}
		if(episodeFragment!=null){
			transaction.remove(episodeFragment);
			episodeFragment = null;
			detailLayout.removeView(episodeDetailView);
			episodeDetailView = null;
		}
		if(varietyFragment!=null){
			transaction.remove(varietyFragment);
			varietyFragment = null;
			detailLayout.removeView(varietyDetailView);
			varietyDetailView = null;
		} 		
	}
	/**
	 * 展示详情页面内容
	 */
	private void showDetail() {
		// Needs detailInfo loaded and the views from createDetailViews bound. The bind method runs
		// before currentShowPosition is reset, because it reads the previous value to decide
		// whether to restore the play position.
		Logger.debug(logTag,"currentSid:"+currentSid);
		if(posterShow != null) {
			posterShow.setListener(posterListener);
			posterShow.setData(detailInfo.posterList);
		}
		if (detailType == typeMovie) {
			bindMovieView();
		}
		else if (detailType == typeEpisode) {
			bindEpisodeView();
		} else {
			bindVarietyView();
		}
		currentShowPosition = 1;
		// An empty poster list hides the hint, so the visibility test below skips the shake
		// animation.
		if(detailInfo.posterList.isEmpty()) {
			moveLeftMsgView.setVisibility(View.GONE);
			moveLeftImage.setVisibility(View.GONE);
		} else {
			moveLeftMsgView.setVisibility(View.VISIBLE);
			moveLeftImage.setVisibility(View.VISIBLE);
		}
		if(moveLeftImage.getVisibility()==View.VISIBLE){
			moveLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_left_move));
			shakeMoveLeftIcon();					
		}
		detailLayout.setVisibility(View.VISIBLE);//显示详情页布局
	}
	/*
	 * 影片
	 */
	private void bindMovieView() {
		// Does nothing until createDetailViews has made the movie fragment. The recorded play
		// position is used only when the main panel (0 or 1) is current; otherwise it starts at 0.
		// For example, a record at 1200 with position 2 showing gives setData(detailInfo, 0), and
		// a refresh below overrides that with 1200.
		if(normalFragment!=null){
			normalDetailView.setData(detailInfo);
			PlayHistory rec = ContentManager.getInstance(this).getHistory(detailInfo.sid);
			if(rec != null && (currentShowPosition == 0 || currentShowPosition == 1)){
				normalFragment.setData(detailInfo, rec.playPosition);
			} else {
				normalFragment.setData(detailInfo, 0);
			}
			// On refresh the record is applied whatever the panel, the comment and similar-content
			// fragments get the new data, and focus returns to the left view at position 1.
			if(needsRefresh){
				if(rec == null) {
					normalFragment.setData(detailInfo, 0);
				} else {
					normalFragment.setData(detailInfo, rec.playPosition);
				}
				if(commentFragment!=null){
					commentFragment.setData(detailInfo);
				}
				if(resembleFragment!=null){
					resembleFragment.setSid(currentSid);
					resembleFragment.setContentInfo(detailInfo.title, contentType);
				}
				needsRefresh = false;
				focusOnMainPage = true;						
				//刷新后，推荐页面失去焦点
				if(currentShowPosition == 2) {
					resembleFragment.setFocus(false);
				}
				//刷新后，评论页面失去焦点
				if(currentShowPosition == 3) {
					commentFragment.setFocus(false);
				}
				// With target 1, switchFragment hides a panel 2, 3 or 4+ and shows normalFragment;
				// if panel 0 or 1 was already current, nothing is committed.
				targetShowPosition = 1;
				// Row and column reset so the left view's grid focus starts from its first cell
				// for the new item.
				normalDetailView.rowIndex = 0;
				normalDetailView.columnIndex = 0;
				if(normalDetailView.focusPosition!=1){
					normalDetailView.moveFocus(normalDetailView.focusPosition, 1, 0);
				}	
				switchFragment();
				normalDetailView.setFocusManage(true);
				normalDetailView.focusPosition = 1;
				normalDetailView.lastFocusPosition = 1;	
			}
		}
	}
	
	/*
	 * 分集内容
	 */
	private void bindEpisodeView() {
		if(episodeFragment!=null){
			// A totalEpisode of 0 or 999999 counts as no known total, so isLastEpisode stays
			// false. Otherwise it is true when the latest episode equals the total: episode "12"
			// of total "12" gives true, and "8" of "12" gives false.
			if(Integer.parseInt(detailInfo.totalEpisode)!=0 && Integer.parseInt(detailInfo.totalEpisode)!=999999){
				isLastEpisode = Integer.parseInt(detailInfo.episode)==Integer.parseInt(detailInfo.totalEpisode);
			}
			else{
				isLastEpisode = false;
			}
			episodeDetailView.setData(detailInfo);
			PlayHistory record = ContentManager.getInstance(this).getHistory(detailInfo.sid);	
			// Without a usable record the fragment gets no index, and the current episode is 1 for
			// a finished series or the latest episode otherwise.
			if(record==null||record.sid ==null||detailInfo==null|| record.episode== null||record.episode.equals("null")){
				episodeFragment.setData(detailInfo, null);
				Logger.debug(logTag, "没有播放记录:"+detailInfo.title);
				if(isLastEpisode){
					episodeDetailView.setCurrentEpisode(1);
				}
				else{
					episodeDetailView.setCurrentEpisode(Integer.parseInt(detailInfo.episode));
				}
			}
			else{
				currentEpisode = record.episode;
				// The record is applied only while the main panel (0 or 1) is shown; on any other
				// panel currentEpisode is updated but the views are left alone.
				if((currentShowPosition == 0 || currentShowPosition == 1)){
					// For a finished series the recorded episode number is used as it is. For
					// example, recorded "7" gives the fragment 7 and the view 7.
					if(isLastEpisode){						
						if(currentEpisode ==null || currentEpisode.equals("")){
							episodeFragment.setData(detailInfo, null);							
							episodeDetailView.setCurrentEpisode(1);
						}
						else{
							Log.i("AllDetailPageActivity","currentPlayIndex2:"+currentEpisode);
							episodeFragment.setData(detailInfo, Integer.valueOf(Integer.parseInt(currentEpisode)));
							episodeDetailView.setCurrentEpisode(Integer.parseInt(currentEpisode));
						}
					}
					else{
						if(currentEpisode ==null || currentEpisode.equals("")){
							episodeFragment.setData(detailInfo, null);	
							episodeDetailView.setCurrentEpisode(Integer.parseInt(detailInfo.episode));
						}
						else{
							Log.i("AllDetailPageActivity","currentPlayIndex2:"+currentEpisode);
							// Otherwise the index counts back from the latest episode: latest 10
							// and recorded 7 give the fragment 10 − 7 + 2 = 5 and the view 10 − 7
							// + 1 = 4.
							episodeFragment.setData( detailInfo,
									Integer.valueOf(Integer.parseInt(detailInfo.episode)
											- Integer.parseInt(currentEpisode) + 2));
							episodeDetailView.setCurrentEpisode(Integer.parseInt(detailInfo.episode)
									- Integer.parseInt(currentEpisode) + 1);
						}
					}
				}

			}	
			
			// Episodic content has no comment panel, so the refresh updates only the
			// similar-content fragment before moving back to panel 1.
			if(needsRefresh ){
				needsRefresh = false;
				focusOnMainPage = true;						
				if(resembleFragment!=null){
					resembleFragment.setSid(currentSid);
					resembleFragment.setContentInfo(detailInfo.title, contentType);
				}
				targetShowPosition = 1;
				if(episodeDetailView.focusPosition!=1){
					episodeDetailView.moveFocus(episodeDetailView.focusPosition, 1, 0);
				}	
				switchFragment();
				episodeDetailView.setFocusManage(true);
				episodeDetailView.focusPosition = 1;
				episodeDetailView.lastFocusPosition = 1;	
				
			}	
		}
	}
	//综艺、纪录片
	private void bindVarietyView(){
		if(varietyFragment!=null){
			Log.i("AllDetailPageActivity","detailInfo:"+detailInfo.toString());
			PlayHistory record = ContentManager.getInstance(this).getHistory(detailInfo.sid);
			
			// While the main panel is shown, a null or literal "null" currentEpisode falls back to
			// the latest episode before the fragment is filled; a non-numeric value would throw in
			// parseInt.
			if(currentShowPosition == 0 || currentShowPosition == 1){
				if(currentEpisode == null || currentEpisode.equals("null")){
					currentEpisode = detailInfo.episode;
				}
				varietyFragment.setData(detailInfo, Integer.parseInt(currentEpisode));
			}
			varietyDetailView.setData(detailInfo);
			// A record counts only when its episode is present and is neither "null" nor "0". Its
			// episode and source become current, and the fragment then gets its playPosition.
			if(record!=null&& record.episode!= null&&!record.episode.equals("null")&&!record.episode.equals("0")){			
				currentEpisode = record.episode;
				currentSource = record.source;
				if((currentShowPosition == 0 || currentShowPosition == 1)){
					varietyFragment.setData(detailInfo, Integer.parseInt(currentEpisode));
				}
				varietyFragment.setData(detailInfo, record.playPosition);
				focusOnMainPage = true;					
				// currentEpisode is then overwritten with the latest episode whenever detailInfo
				// has one, even though the view is marked with the recorded episode below.
				if(detailInfo.episode!=null){
					currentEpisode = detailInfo.episode;
				}
				//刷新后，推荐页面失去焦点
				if(currentShowPosition == 2) {
					resembleFragment.setFocus(false);
				}
				if(resembleFragment!=null){
					resembleFragment.setSid(currentSid);
					resembleFragment.setContentInfo(detailInfo.title, contentType);
				}
				
				varietyDetailView.setCurrentEpisode(record.episode);
			}
			else{	
				Log.i("AllDetailPageActivity","detailInfo:"+detailInfo.toString());
				// No record: currentEpisode and currentSource come from cachedRecord, so that
				// lookup must have returned a record.
				if(currentShowPosition == 0 || currentShowPosition == 1){
					if(currentEpisode == null){//无当前播放信息？
						currentEpisode = detailInfo.episode;
					}
					varietyFragment.setData(detailInfo, Integer.parseInt(currentEpisode));
				}
				currentEpisode = cachedRecord.episode;
				currentSource = cachedRecord.source;
				// With displayType 1, or when the latest episode is not the last, the latest
				// episode is marked. When episode equals totalEpisode, the first entry of
				// episodeList is marked instead, which needs a non-empty list.
				if(detailInfo.displayType ==1){
					varietyDetailView.setCurrentEpisode(detailInfo.episode);
				}else if(detailInfo.episode.equals(detailInfo.totalEpisode)) {
					varietyDetailView.setCurrentEpisode(((EpisodeItem) detailInfo.episodeList.get(0)).episode);
				} else{
					varietyDetailView.setCurrentEpisode(detailInfo.episode);
				}
			}
			
			if(needsRefresh ){
				// On refresh ContentCache is updated for the sid first, then the play position is
				// reapplied: the record's, or 0 without one.
				ContentCache.getInstance(this).update(currentSid);
				if(record !=null){
					varietyFragment.setData(detailInfo, record.playPosition);
				}
				else{
					varietyFragment.setData(detailInfo, 0);
				}
				needsRefresh = false;
				focusOnMainPage = true;						
				if(detailInfo.episode!=null){
					currentEpisode = detailInfo.episode;
				}
				if(currentShowPosition == 2) {
					resembleFragment.setFocus(false);
				}
				if(resembleFragment!=null){
					resembleFragment.setSid(currentSid);
					resembleFragment.setContentInfo(detailInfo.title, contentType);
				}
				targetShowPosition = 1;
				if(varietyDetailView.focusPosition!=1){
					varietyDetailView.moveFocus(varietyDetailView.focusPosition, 1, 0);
				}	
				switchFragment();
				varietyDetailView.setFocusManage(true);
				varietyDetailView.focusPosition = 1;
				varietyDetailView.lastFocusPosition = 1;	
			}
			// Panel reset and hint handling, matching the steps showDetail also runs after
			// bindVarietyView returns.
			currentShowPosition = 1;
			if(detailInfo.posterList.isEmpty()) {
				moveLeftMsgView.setVisibility(View.GONE);
				moveLeftImage.setVisibility(View.GONE);
			} else {
				moveLeftMsgView.setVisibility(View.VISIBLE);
				moveLeftImage.setVisibility(View.VISIBLE);
			}
			if(moveLeftImage.getVisibility()==View.VISIBLE){
				moveLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_left_move));
				shakeMoveLeftIcon();					
			}
			detailLayout.setVisibility(View.VISIBLE);//显示详情页布局
		}

	}
	/**
	 * 找到左侧海报和详情页面布局,屏幕适配
	 */
	private void findViews() {
		// Must run after setContentView; ScreenAdapter rescales detailLayout for the current
		// screen.
		posterShow = (PosterShow) findViewById(R.id.postershow);
		detailLayout = (AbsoluteLayout) findViewById(R.id.layout_detail);
		ScreenAdapter.getInstance(getApplicationContext()).adapt(detailLayout);
	}
	
	/**
	 * 隐藏详情页背景阴影
	 */
	final void hideBgShadow() {
		View bgShadow = (View) findViewById(R.id.detail_bgShadow);
		bgShadow.setVisibility(View.GONE);
	}
	public void launchPage(int targetPage, PlayParams playParams){
		// Always starts PageManager's page code 8 with the given params; only playParams is passed
		// on.
		PageManager.getInstance().startPage(this, 8, playParams);
	}
	
	/**
	 * 删除所有碎片
	 * 
	 */
	public void removeAllFragments(FragmentTransaction transaction){
		// Clears the main fragments and views, then the shared side fragments, so switchFragment
		// creates them again for the next item. The caller commits the transaction.
		removeFragments(transaction);
		if(commentFragment!=null){
			transaction.remove(commentFragment);
			commentFragment = null;
		}
		if(resembleFragment!=null){
			transaction.remove(resembleFragment);
			resembleFragment = null;
		}
		if(actorFragment!=null){
			transaction.remove(actorFragment);
			actorFragment = null;
		}
		
	}
	public void showTipDialog(String msg){
		// Built on the application context with mode 1; TipDialogListener receives this activity
		// to handle the dialog's result.
		MessageDialog msgDialog = new MessageDialog(getApplicationContext());
		msgDialog.setMessage(msg, 1);
		msgDialog.setListener(new TipDialogListener(this));
		
		msgDialog.show();
	}
	
	public void slidePosterPanel(boolean enter, boolean animated) {
		
		// detailLayout is null before findViews has run, and nothing can be animated then.
		if(detailLayout == null) {
			return;
		}
		
		if(enter) {
			// With no posters to reveal, the layout gets a 200 ms nudge of scale(50) held by
			// fillAfter, handled by AnimationEndListener, and posterShowing is left unchanged. A
			// null detailInfo takes the slide branch instead.
			if(detailInfo != null && detailInfo.posterList.isEmpty()) {
				TranslateAnimation outAnim = new TranslateAnimation(0 , ScreenAdapter.scale(50), 0, 0);
				outAnim.setDuration(200);
				outAnim.setFillAfter(true);
				outAnim.setAnimationListener(new AnimationEndListener(this));
				detailLayout.startAnimation(outAnim);
			} else {
				// Without animation the same slide runs over 1 ms, so SlideAnimatorListener still
				// receives its callbacks. Sliding needs leftLayout, which is set only by
				// bindMoveLeftViews.
				if(animated) {
					posterShow.setControlsVisible(true);
					posterShow.animatePosterScale(1, 500);
				}
				posterShowing = true;
				if(leftLayout != null) {
					if(animated) {
						// Moves the whole detail layout right by scale(1220) to uncover
						// posterShow; the exit branch below moves it back to translationX 0.
						ViewPropertyAnimator.animate(detailLayout).translationXBy(0).translationX(ScreenAdapter.scale(1220)).setDuration(500).setListener(new SlideAnimatorListener(this,enter));
					} else {						
						ViewPropertyAnimator.animate(detailLayout).translationXBy(0).translationX(ScreenAdapter.scale(1220)).setDuration(1).setListener(new SlideAnimatorListener(this,enter));
					}
				}
			}
		} else {
			if(animated) {
				posterShow.animatePosterScale(0, 500);
				posterShow.setControlsVisible(false);
			}
			posterShowing = false;
			if(leftLayout != null) {
				if(animated) {
					ViewPropertyAnimator.animate(detailLayout).translationXBy(ScreenAdapter.scale(1220)).translationX(0).setDuration(500).setListener(new SlideAnimatorListener(this,enter));
				} else {
					ViewPropertyAnimator.animate(detailLayout).translationXBy(ScreenAdapter.scale(1220)).translationX(0).setDuration(1).setListener(new SlideAnimatorListener(this,enter));
				}
			}
		}
	}
	
	public void hideCurrentFragments(FragmentTransaction transaction)  {
		// Stages a hide for the fragment of the current panel only. Movies map 4+ to actor, 3 to
		// comment, 2 to similar content and 0 or 1 to normalFragment; other types map 3+ to actor.
		if(detailType == typeMovie){
			if (currentShowPosition >= 4 && transaction!=null) {
				transaction.hide(actorFragment);
			}
			if (currentShowPosition == 2) {
				transaction.hide(resembleFragment);
			}
			if (currentShowPosition == 3) {
				transaction.hide(commentFragment);
			}
			if (currentShowPosition == 0 || currentShowPosition == 1) {
				transaction.hide(normalFragment);
			}	
		}
		else if(detailType == typeEpisode){
			if (currentShowPosition >= 3 && actorFragment != null) {
				transaction.hide(actorFragment);
			}
			if (currentShowPosition == 2) {
				transaction.hide(resembleFragment);
			}
			if (currentShowPosition == 0 || currentShowPosition == 1) {
				transaction.hide(episodeFragment);
			}	
		}			
		else{
			if (currentShowPosition >= 3 && actorFragment != null) {
				transaction.hide(actorFragment);
			}
			if (currentShowPosition == 2) {
				transaction.hide(resembleFragment);
			}
			if (currentShowPosition == 0 || currentShowPosition == 1) {
				transaction.hide(varietyFragment);
			}		
		}		
	}
	
	@Override
	public boolean onKeyLeft(KeyEvent key) {		
		// On the main page, Left only opens the poster panel, and only when pendingShow is set and
		// it is not already open. Elsewhere the key goes to the focused fragment, and on the movie
		// comment panel Left hands focus back to the left view. In every case the result comes
		// from super.onKeyLeft.
		if(focusOnMainPage){
			if(!posterShowing && pendingShow) {
				slidePosterPanel(true, true);
			}
		}
		else{
			if(detailType == typeMovie){
				if(currentShowPosition == 3 ){
					focusOnMainPage = true;
					if(null != commentFragment)
						commentFragment.setFocus(false);
					if(null != normalDetailView)
						normalDetailView.setFocusManage(true);
				}
				if (currentShowPosition == 2) {
					resembleFragment.onKeyEvent(key);
				}
				if (currentShowPosition >= 4) {
					actorFragment.onKeyEvent(key);
				}
			}
			else if(detailType == typeEpisode){
				if(currentShowPosition == 1 || currentShowPosition == 0){
					episodeFragment.dispatchKey(key);
				}
				else if (currentShowPosition == 2) {
					resembleFragment.onKeyEvent(key);
				}
				if (currentShowPosition >= 3) {
					actorFragment.onKeyEvent(key);
				}				
			}
			else{
				 if(currentShowPosition == 1
						|| currentShowPosition == 0){
					varietyFragment.dispatchKey(key);
				}
				else if (currentShowPosition == 2) {
					resembleFragment.onKeyEvent(key);
				}
				if (currentShowPosition >= 3) {
					actorFragment.onKeyEvent(key);
				}					
			}		
		}
		return super.onKeyLeft(key);
	}
	
	public void getDispatchMode() {
		
		// Rebuilds the page for the current detailType in a fixed order: new views and fragments,
		// the hint views inside them, listeners, then data. Each step reads fields the previous
		// one set.
		currentShowPosition = 1;
		createDetailViews();
		bindMoveLeftViews(detailType);
		bindViewListeners();
		showDetail();
	}
	
	@Override
	public boolean onKeyRight(KeyEvent key) {
		// An open poster panel is closed and the key is consumed, returning true.
		if(posterShowing) {
			slidePosterPanel(false, true);
		} else {
			boolean handled = false;
			if(detailType == typeMovie) {
				// The key first goes to the left view. Focus then moves into the right fragment
				// only if the shown panel already matches targetShowPosition and the fragment's
				// setFocus(true) accepts it.
				if (focusOnMainPage) {
					if (normalDetailView != null) {
						normalDetailView.dispatchKeyEvent(key);
					}
					if(currentShowPosition==3 && targetShowPosition ==3){					
						if(commentFragment!=null){
							if(commentFragment.setFocus(true)){
								if(normalDetailView!=null){
									normalDetailView.setFocusManage(false);
								}
								focusOnMainPage = false;	
							}										
						}					
					}
					if (currentShowPosition == 2 && targetShowPosition == 2 ) {
						if (resembleFragment.setFocus(true)) {
							focusOnMainPage = false;	
							if(normalDetailView!=null){
								normalDetailView.setFocusManage(false);
							}
							
						}										
					}	
					if (currentShowPosition >= 4 && currentShowPosition == targetShowPosition
							&& actorFragment != null) {
						if (actorFragment.setFocus(true)) {
							focusOnMainPage = false;
							if(normalDetailView != null) {
								normalDetailView.setFocusManage(false);
							}
						}
					}				
					
					handled =true;
				}
				else{
					if(currentShowPosition==3){
						if(commentFragment!=null){
							commentFragment.onKeyEvent(key);
						}
						handled =true;
					}
					else if (currentShowPosition == 2) {
						if(resembleFragment!=null){
							resembleFragment.onKeyEvent(key);
						}
					}
					
					if (currentShowPosition >= 4) {
						if(actorFragment!=null){
							actorFragment.onKeyEvent(key);
						}
					}	
				}
			}
			else if(detailType == typeEpisode) {
				if (focusOnMainPage) {
					if (episodeDetailView != null) {
						episodeDetailView.dispatchKeyEvent(key);
					}
					if (currentShowPosition == 2 && targetShowPosition == 2) {
						if (resembleFragment != null && resembleFragment.setFocus(true)) {
							focusOnMainPage = false;
							if (episodeDetailView != null) {
								episodeDetailView.setFocusManage(false);
							}
						}
					}
					// For episodes the main fragment takes focus whenever it is the shown panel;
					// the variety branch below instead passes the key straight to its fragment.
					if ((currentShowPosition == 1 || currentShowPosition == 0)
							&& (targetShowPosition == 1 || targetShowPosition == 0)) {
						focusOnMainPage = false;
						if (episodeDetailView != null) {
							episodeDetailView.setFocusManage(false);
						}
						if(episodeFragment != null) {
							episodeFragment.setFocusEnabled(true);
						}
					}	
					if (currentShowPosition >= 3 && currentShowPosition == targetShowPosition
							&& actorFragment != null) {
						if (actorFragment.setFocus(true)) {
							focusOnMainPage = false;
							if (episodeDetailView != null) {
								episodeDetailView.setFocusManage(false);
							}
						}
					}					
					handled = true;
				} else {
					// With focus in a fragment, the key is forwarded and false is returned, except
					// on the movie comment panel, which reports true.
					if (currentShowPosition == 1 || currentShowPosition == 0) {
						if (episodeFragment != null) {
							episodeFragment.dispatchKey(key);
						}
					} else if (currentShowPosition == 2) {
						if (resembleFragment != null) {
							resembleFragment.onKeyEvent(key);
						}
					}

					else if (currentShowPosition >= 3) {
						if (actorFragment != null) {
							actorFragment.onKeyEvent(key);
						}
					}
				}
			}		
			else{
				if (focusOnMainPage) {
					if (varietyDetailView != null) {
						varietyDetailView.dispatchKeyEvent(key);
					}
					if (currentShowPosition == 2 && targetShowPosition == 2) {
						if (resembleFragment != null && resembleFragment.setFocus(true)) {
							focusOnMainPage = false;
							if (varietyDetailView != null) {
								varietyDetailView.setFocusManage(false);
							}
						}
					}
					if ((currentShowPosition == 1 || currentShowPosition == 0)
							&& (targetShowPosition == 1 || targetShowPosition == 0)) {
						focusOnMainPage = false;
						if (varietyDetailView != null) {
							varietyDetailView.setFocusManage(false);
						}
						if(varietyFragment != null) {
							varietyFragment.dispatchKey(key);
						}
					}	
					if (currentShowPosition >= 3 && currentShowPosition == targetShowPosition
							&& actorFragment != null) {
						if (actorFragment.setFocus(true)) {
							focusOnMainPage = false;
							if (varietyDetailView != null) {
								varietyDetailView.setFocusManage(false);
							}
						}
					}					
					handled = true;
				} else {
					if (currentShowPosition == 1 || currentShowPosition == 0) {
						if (varietyFragment != null) {
							varietyFragment.dispatchKey(key);
						}
					} else if (currentShowPosition == 2) {
						if (resembleFragment != null) {
							resembleFragment.onKeyEvent(key);
						}
					}

					else if (currentShowPosition >= 3) {
						if (actorFragment != null) {
							actorFragment.onKeyEvent(key);
						}
					}
				}
					
			}			
			
			return handled;
		}
		return true;
	}

	public void createDetailViews() {
		// All earlier fragments are staged for removal first. "movie" gives the movie layout,
		// "zongyi" or "jilu" the variety layout, and any other value the episodic one; contentType
		// must be non-null. Left views are attached at once, while fragments appear only when the
		// transaction commits, which is skipped after exitPage.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		removeAllFragments(transaction);
		Logger.debug(logTag,"currentContentType:"+contentType);
		if (contentType.equals("movie")) {
			detailType = typeMovie;
			normalDetailView = new NormalDetailView(this);
			ScreenAdapter.getInstance(getApplicationContext()).adapt(normalDetailView);
			detailLayout.addView(normalDetailView);
			normalFragment = new NormalDetailFragment();
			transaction.add(R.id.frame_detail_right, normalFragment);			
		} else if(contentType.equals("zongyi") || contentType.equals("jilu")){
			detailType = typeVariety;	
			varietyDetailView = new VarietyDetailView(this);
			ScreenAdapter.getInstance(getApplicationContext()).adapt(varietyDetailView);
			detailLayout.addView(varietyDetailView);
			varietyFragment = new VarietyNormalDetailFragment();
			transaction.add(R.id.frame_detail_right, varietyFragment);	
		} else{
			detailType = typeEpisode;
			episodeDetailView = new EpisodeDetailView(this);
			ScreenAdapter.getInstance(getApplicationContext()).adapt(episodeDetailView);
			detailLayout.addView(episodeDetailView);
			episodeFragment = new EpisodeNormalDetailFragment();
			transaction.add(R.id.frame_detail_right, episodeFragment);	
		}	
		if(transaction!=null&&!finishRequested) {
			transaction.commitAllowingStateLoss();}
	}

	@Override
	public boolean onKeyUpDirection(KeyEvent key) {
		boolean handled = false;
		// An open poster panel takes up and down for its own navigation.
		if(posterShowing) {
			if(posterShow != null) {
				posterShow.dispatchKeyEvent(key);
			}
			handled = true;
		} else{	
			if(detailType == typeMovie){
				// On the main page the left view's own result is returned. With focus in a
				// fragment, movies report true for panels 2, 3 and 4+, while the other types
				// forward the key and report false.
				if(focusOnMainPage){
					if(normalDetailView!=null){
						return normalDetailView.dispatchKeyEvent(key);
					}
				}
				else{
					if (currentShowPosition == 3) {
						if (commentFragment != null) {
							commentFragment.onKeyEvent(key);
						}
						handled = true;
					} else if (currentShowPosition == 2) {
						if (resembleFragment != null) {
							resembleFragment.onKeyEvent(key);
						}
						handled = true;
					}else if (currentShowPosition >= 4) {
						if (actorFragment != null) {
							actorFragment.onKeyEvent(key);
						}
						handled = true;
					}
				}
			}
			else if(detailType == typeEpisode) {
				if (focusOnMainPage) {
					if (episodeDetailView != null) {
						return episodeDetailView.dispatchKeyEvent(key);
					}
				} else {
					if (currentShowPosition == 1 || currentShowPosition == 0) {
						if (episodeFragment != null) {
							episodeFragment.dispatchKey(key);
						}
					} else if (currentShowPosition == 2) {
						if (resembleFragment != null) {
							resembleFragment.onKeyEvent(key);
						}
					}

					else if (currentShowPosition >= 3) {
						if (actorFragment != null) {
							actorFragment.onKeyEvent(key);
						}
					}
				}
			}			
			else{
				if (focusOnMainPage) {
					if (varietyDetailView != null) {
						return varietyDetailView.dispatchKeyEvent(key);
					}
				} else {
					if (currentShowPosition == 1 || currentShowPosition == 0) {
						if (varietyFragment != null) {
							varietyFragment.dispatchKey(key);
						}
					} else if (currentShowPosition == 2) {
						if (resembleFragment != null) {
							resembleFragment.onKeyEvent(key);
						}
					}

					else if (currentShowPosition >= 3) {
						if (actorFragment != null) {
							actorFragment.onKeyEvent(key);
						}
					}
				}
					
			}	
		}
		return handled;
	}

	public void loadDetailInfo() {
		// actorKeyword is cleared so a new actor fragment is not given the previous item's actor.
		// The stored record is read before the detail request is issued.
		pendingShow = false;
		actorKeyword = null;
		cachedRecord = AppConfig.getInstance().getRecord(currentSid);
		ContentManager.getInstance(this).requestDetail(currentSid,  recordCallback);
	}

	@Override
	public boolean onKeyDownDirection(KeyEvent key) {
		boolean handled = false;
		if (posterShowing) {
			if (posterShow != null) {
				posterShow.dispatchKeyEvent(key);
			}
			handled = true;
		} else {
			if(detailType == typeMovie) {
				// Same routing as up. The episodic and variety branches call their views and
				// fragments without null checks, so they rely on bind having created them.
				if (focusOnMainPage) {
					if (normalDetailView != null) {
						return normalDetailView.dispatchKeyEvent(key);
					}						
				} else {
					if (currentShowPosition == 3) {
						if(commentFragment!=null){
							commentFragment.onKeyEvent(key);}
					} else if (currentShowPosition == 2) {
						if(resembleFragment!=null){
							resembleFragment.onKeyEvent(key);}
					} else if (currentShowPosition >= 4) {
						actorFragment.onKeyEvent(key);
					}
				}
				
			} 
			else if(detailType == typeEpisode) {
				if(focusOnMainPage){
					return episodeDetailView.dispatchKeyEvent(key);
				}
				else{
					if(currentShowPosition == 1 || currentShowPosition == 0){
						episodeFragment.dispatchKey(key);
					}
					else if (currentShowPosition == 2) {
						resembleFragment.onKeyEvent(key);
					}
					else if (currentShowPosition >= 3) {
						actorFragment.onKeyEvent(key);
					}	
				}
			}	
			else{
				if(focusOnMainPage){
					return varietyDetailView.dispatchKeyEvent(key);
				}
				else{
					if(currentShowPosition == 1 || currentShowPosition == 0){
						varietyFragment.dispatchKey(key);
					}
					else if (currentShowPosition == 2) {
						resembleFragment.onKeyEvent(key);
					}
					else if (currentShowPosition >= 3) {
						actorFragment.onKeyEvent(key);
					}					
				}		
			}	
		}
		return handled;
	}

	public void switchFragment() {
		// One transaction is shared by every block, and each block commits it when its condition
		// holds. For example, a movie at panel 1 with target 3 hides normalFragment, creates and
		// adds the comment fragment, and commits; currentShowPosition then becomes 3.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
		if ((targetShowPosition == 1 || targetShowPosition == 0) && currentShowPosition != 1 && currentShowPosition != 0) {
			hideCurrentFragments(transaction);
			if(detailType == typeMovie)
				transaction.show(normalFragment);
			else if(detailType == typeEpisode)
				transaction.show(episodeFragment);
			else
				transaction.show(varietyFragment);
			if(transaction!=null&&!finishRequested) {
				transaction.commitAllowingStateLoss();}

		}
		if (targetShowPosition == 2 && currentShowPosition != 2) {
			hideCurrentFragments(transaction);
			// A new similar-content fragment gets its sid and title before it is added, then its
			// listener; an existing one is only shown again.
			if (resembleFragment == null) {
				resembleFragment = new ResembleMovieFragment();
				resembleFragment.setSid(currentSid);
				resembleFragment.setContentInfo(detailInfo.title,contentType);
				transaction.add(R.id.frame_detail_right, resembleFragment);
				bindResembleListener();
			} else {
				transaction.show(resembleFragment);
			}

			if(transaction!=null&&!finishRequested) {
				transaction.commitAllowingStateLoss();}
		}
		if(detailType == typeMovie){
			if (targetShowPosition == 3 && currentShowPosition != 3) {
				hideCurrentFragments(transaction);					
				if (commentFragment == null) {
					commentFragment = new DoubanCommentFragment();
					transaction.add(R.id.frame_detail_right, commentFragment);					
					// A new comment fragment gets detailInfo after being staged. An existing one
					// has onDestroyView called before it is shown again.
					commentFragment.setData(detailInfo);
				} else {
					commentFragment.onDestroyView();
					transaction.show(commentFragment);
				}
				
				if(transaction!=null&&!finishRequested) {
					transaction.commitAllowingStateLoss();}
			}	
			
			// Unlike the other blocks, this one also runs when the actor panel is already current:
			// it hides and re-shows it. setActor is called only when actorKeyword is set.
			if (targetShowPosition >= 4) {
				hideCurrentFragments(transaction);
				if (actorFragment == null) {
					actorFragment = new ActorDetailFragment();
					transaction.add(R.id.frame_detail_right, actorFragment);
					if (actorKeyword != null) {
						actorFragment.setActor(actorKeyword, actorListener);
					}
				} else {
					actorFragment.onDestroyView();
					transaction.show(actorFragment);
				}

				if(transaction!=null&&!finishRequested) {
					transaction.commitAllowingStateLoss();}
			}				
		}
		else if(detailType == typeEpisode){
			// Episodic and variety content put the actor panel at 3 and above, because they have
			// no comment panel.
			if (targetShowPosition >= 3) {
				hideCurrentFragments(transaction);
				if (actorFragment == null) {
					actorFragment = new ActorDetailFragment();
					transaction.add(R.id.frame_detail_right, actorFragment);
					if (actorKeyword != null) {
						actorFragment.setActor(actorKeyword, actorListener);
					}
				} else {
					actorFragment.onDestroyView();
					transaction.show(actorFragment);
				}

				if(transaction!=null&&!finishRequested) {
					transaction.commitAllowingStateLoss();}
			}									
		}			
		else{			
			if (targetShowPosition >= 3) {
				hideCurrentFragments(transaction);
				if (actorFragment == null) {
					actorFragment = new ActorDetailFragment();
					transaction.add(R.id.frame_detail_right, actorFragment);
					if (actorKeyword != null) {
						actorFragment.setActor(actorKeyword, actorListener);
					}
				} else {
					actorFragment.onDestroyView();
					transaction.show(actorFragment);
				}

				if(transaction!=null&&!finishRequested) {
					transaction.commitAllowingStateLoss();}
			}									
		}

		// The target is adopted even when no block committed. For example, target 0 with panel 1
		// current sets panel 0 without any transaction.
		currentShowPosition = targetShowPosition;
	}

	@Override
	public boolean onKeyOk(KeyEvent key) {
		boolean handled = false;
		// OK is swallowed while the poster panel is open. From a fragment it is forwarded and
		// false is returned; only the main-page branches return the left view's result.
		if (posterShowing) {
			handled = true;
		} else {
			if(detailType == typeMovie){
				if (focusOnMainPage) {
					if (normalDetailView != null) {
						return normalDetailView.dispatchKeyEvent(key);
					}
				} else {
					Logger.debug(logTag, "currentShowPosition:" + currentShowPosition);
					if (currentShowPosition == 3) {
						if(commentFragment!=null){
							commentFragment.onKeyEvent(key);}
					} else if (currentShowPosition == 2) {
						if(resembleFragment!=null){
							resembleFragment.onKeyEvent(key);}
					}
					if (currentShowPosition >= 4) {
						if(actorFragment!=null){
							actorFragment.onKeyEvent(key);}
					}
				}	
			}
			else if(detailType == typeEpisode){
				if(focusOnMainPage){
					if(episodeDetailView != null){
						return episodeDetailView.dispatchKeyEvent(key);
					}
				}
				else{
					if(currentShowPosition == 1 || currentShowPosition == 0){
						if(episodeFragment!=null){
							episodeFragment.dispatchKey(key);}
					}
					else if (currentShowPosition == 2) {
						if(resembleFragment!=null){
							resembleFragment.onKeyEvent(key);}
					}
					else if (currentShowPosition >= 3) {
						if(actorFragment!=null){
							actorFragment.onKeyEvent(key);}
					}	
				}
			}	
			else{
				if(focusOnMainPage){
					return varietyDetailView.dispatchKeyEvent(key);
				}
				else{
					if(currentShowPosition == 1 || currentShowPosition == 0){
						if(varietyFragment!=null){
							varietyFragment.dispatchKey(key);}
					}
					else if (currentShowPosition == 2) {
						if(resembleFragment!=null){
							resembleFragment.onKeyEvent(key);}
					}
					else if (currentShowPosition >= 3) {
						if(actorFragment!=null){
							actorFragment.onKeyEvent(key);}
					}					
				}		
			}			
		}
		return handled;
	
	}
	
	public void bindViewListeners() {
		// Movies bind only the left view's listener; episodic and variety content also listen to
		// their main fragment.
		if(detailType ==typeMovie){
			if(normalDetailView!=null){
				normalDetailView.setListener(new NormalViewListener(this));
			}

		}
		else if (detailType ==typeEpisode){
			if(episodeDetailView!=null){
				episodeDetailView.setListener(new EpisodeViewListener(this));
			}
			if(episodeFragment!=null){
				episodeFragment.setListener(new EpisodeFragmentListener(this));
			}
		}	
		else{
			if(varietyDetailView!=null){
				varietyDetailView.setListener(new VarietyViewListener(this));
			}
			if(varietyFragment!=null){
				varietyFragment.setListener(new VarietyFragmentListener(this));
			}
		}	
	}

	@Override
	public boolean onKeyBack(KeyEvent key) {
		if(posterShowing) {
			slidePosterPanel(false, true);
		} else{
			// The loop only logs the stack. The last pushed sid becomes current and is reloaded
			// with a refresh: for example, history [A, B] while showing C reloads B and leaves
			// [A].
			if(!sidHistory.isEmpty()) {
				Iterator<String> it = sidHistory.iterator();
				while(it.hasNext()) {
					String sid = it.next();
					Logger.debug(logTag, "sids:" + sid);
				}
				currentSid = (String) sidHistory.remove(sidHistory.size()-1);
				loadDetailInfo();
				needsRefresh = true;
				focusOnMainPage = true;
				
				// Logger's stored state is cleared on each step back.
				Logger.getInstance().clear();
				return true;
			}
			else{
				// With an empty history, event 9 is sent through ContentManager before the page
				// closes. The method returns true on every path.
				focusOnMainPage = true;
				ContentManager.getInstance(this).sendEvent(9);
				exitPage();
			}	
		}
		return true;		
	}
	
	public void bindResembleListener(){
		// Called by switchFragment right after a new similar-content fragment is created.
		if(resembleFragment!=null){
			resembleFragment.setListener(new ResembleListener(this));
		}
	}
	
	public void shakeMoveLeftIcon() {
		// A 500 ms shift of 5 raw pixels to the left; unlike the slide offsets, it is not passed
		// through ScreenAdapter.scale. ShakeAnimationListener receives this animation.
		TranslateAnimation shakeAnim = new TranslateAnimation(0, -5, 0, 0);
		shakeAnim.setDuration(500);
		shakeAnim.setAnimationListener(new ShakeAnimationListener(this,shakeAnim));
		moveLeftImage.startAnimation(shakeAnim);
	}
	
	public void exitPage()
	{
		Tracker.getInstance().stop();
		// Set before finishPage so that any fragment commit requested while finishing is skipped.
		finishRequested = true;
		PageManager.getInstance().finishPage(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PlayParams info = PageManager.getInstance().getPlayParams();
		// Without PlayParams the activity finishes right away, and the view fields stay null.
		if(info==null){
			PageManager.getInstance().finishPage((Activity) this);
		}
		else{
			initialSid = info.sid;
			currentSid = initialSid;
			setContentView(R.layout.activity_detail_all_page);
			findViews();	
			// Clears the poster panel until the detail data for the sid arrives.
			posterShow.setData(null);
			loadDetailInfo();	
			// keyHandled set here lets onResume act only after a full onCreate and once detail
			// data has loaded.
			keyHandled = true;
		}			
	}

	@Override
	protected void onResume() {
		super.onResume();
		// currentSid is resynced from the loaded detail before deciding between loading a newly
		// chosen sid and restoring the play record.
		if(keyHandled && detailInfo!=null) {
			currentSid = detailInfo.sid;
			PlayParams playParams = PageManager.getInstance().getPlayParams();
			Logger.debug(logTag, "info.resultSid:" + playParams.resultSid);
			// An empty resultSid means no new title was chosen while away; a non-empty one pushes
			// the current sid onto sidHistory so Back can return to it. resultSid is cleared to
			// null afterwards, which a later resume with the same params treats as empty.
			if(playParams.resultSid != null && playParams.resultSid.length() > 0) {				
				sidHistory.add(currentSid);				
				currentSid = playParams.resultSid;
				Logger.debug(logTag, "info.resultSid -> add:");
				loadDetailInfo();
				needsRefresh = true;
				focusOnMainPage = true;
				playParams.resultSid  = null;
			} else {
				PlayHistory record = ContentManager.getInstance(this).getHistory(detailInfo.sid);	
				// The other branch restores the play record after returning from playback, using
				// the same reading of totalEpisode as bindEpisodeView.
				if(record!= null&&record.episode!= null){
					Logger.debug(logTag,"historyRecordCu:"+record.episode);
					currentEpisode = record.episode;	
					if(detailType== typeMovie){
						if(normalFragment!=null){
							normalFragment.setData(detailInfo, record.playPosition);
						}
						
					}
					else if(detailType== typeEpisode){
						if(Integer.parseInt(detailInfo.totalEpisode)==0||Integer.parseInt(detailInfo.totalEpisode)==999999 ){
							isLastEpisode = false;
						}
						else{
							isLastEpisode = Integer.parseInt(detailInfo.episode)==Integer.parseInt(detailInfo.totalEpisode);
						}						
						Log.i("AllDetailPageActivity", "sort:"+isLastEpisode);
						// For a finished series the index and position are both recorded − 1, and
						// the view shows the recorded number. Otherwise, latest 10 and recorded 7
						// give index 3, position 4 and view 4.
						if(isLastEpisode){
							episodeFragment.setCurrentIndex(Integer.parseInt(currentEpisode)-1);
							episodeFragment.setCurrentPosition(Integer.parseInt(currentEpisode)-1);
							episodeDetailView.setCurrentEpisode(Integer.parseInt(currentEpisode));
						}
						else{ 
							Log.i("AllDetailPageActivity", "Integer.parseInt(detailInfo.episode)-Integer.parseInt(currentEpisode):"+(Integer.parseInt(detailInfo.episode)-Integer.parseInt(currentEpisode)));
							episodeFragment.setCurrentIndex(Integer.parseInt(detailInfo.episode)-Integer.parseInt(currentEpisode));
							episodeFragment.setCurrentPosition(Integer.parseInt(detailInfo.episode)-Integer.parseInt(currentEpisode)+1);
							episodeDetailView.setCurrentEpisode(Integer.parseInt(detailInfo.episode)-Integer.parseInt(currentEpisode)+1);

						}
						// With a record, focus moves from the left view into the episode fragment.
						focusOnMainPage = false;
						episodeDetailView.setFocusManage(false);
						
					}
					else{
						// Records whose episode is "0" are ignored for variety content, and the
						// view is marked only when the record carries a sid.
						if(record!= null&&!record.episode.equals("0")){
							currentEpisode = record.episode;
							if(record.sid !=null){
								Logger.debug(logTag,"currentEpisode :"+currentEpisode);
								varietyDetailView.setCurrentEpisode(currentEpisode);
							}
						}
					}	
				}
				else{
					// Without a record, focus returns to the left view, and the episode fragment's
					// focus is turned off.
					focusOnMainPage = true;
					if(detailType == typeEpisode){
						episodeDetailView.setFocusManage(true);
						episodeFragment.setFocusEnabled(false);
					}
					else if(detailType ==typeVariety){
						varietyDetailView.setFocusManage(true);
					}					
				}							
			}
		}
	}
}
