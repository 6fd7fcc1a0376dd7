/*
 * Runs the left pane of a group subject page. It binds the views, plays the subject's first group
 * of items in an embedded PlayerView, and shows the description, the collect state and the tip,
 * VIP and error overlays. setData is the entry point: it fills episodes, picks playIndex from the
 * saved nav value, builds PlayData, starts playback and then restores the focus area that
 * onRevertBundle read. The callbacks in playerEventListener keep playIndex, the progress bar, the
 * overlays and the sequence-ad reporting in step with the player, and the exit reason decides
 * which overlay appears. The episode click listener either reuses the current list or reloads it
 * from subjectData when PlayNavState reports a nav change, and bindView must run before the
 * methods that touch views.
 */
package com.module.subject.manager;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.define.PlayDefine;
import com.lib.ad.subject.BgAdItemStruct;
import com.lib.ad.subject.SequenceAdItemStruct;
import com.lib.ad.util.AdAccess;
import com.lib.account.MemberManager;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.account.MemberTypes;
import com.lib.baseView.videoProgressBar.HorizontalProgressBar;
import com.lib.baseView.widget.FocusImageButton;
import com.lib.control.PageManager;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.hostbusiness.R;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.toast.ToastWidget;
import com.module.subject.common.SubjectCache;
import com.module.subject.common.SubjectStatistics;
import com.module.subject.common.SubjectUtils;
import com.module.subject.widget.EpisodeClickListener;
import com.module.subject.widget.PlayBgView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 集合左侧View管理类
 * 
 */
public class GroupLeftViewManager extends BasePage {

	/**
	 * Bundle keys written by onSaveBundle and read back by onRevertBundle; the two must use the
	 * same keys.
	 */
	private final static String KEY_PLAY_INDEX = "play_index_key";

	private final static String KEY_LEFT_FOCUS_AREA = "left_focus_area";

	private final static String KEY_PLAY_SUBJECT_CODE = "play_subjectcode";

	/**
	 * Codes for the saved focus area; 0 means nothing was saved, which hasSavedFocusArea rejects.
	 */
	private final static int FOCUS_AREA_COLLECT = 1; 
	private final static int FOCUS_AREA_PLAY_BG = 2;
	private final static int FOCUS_AREA_PLAY = 3;

	private PlayerView playerView;

	private HorizontalProgressBar progressBar;

	private NetFocusImageView bgImage;

	private FocusImageButton collectButton;

	private FocusTextView titleText;

	private FocusTextView descText;
	
	private FocusTextView subtitleText;
	
	protected FocusImageButton playButton;

	private FocusManagerLayout focusLayout;

	private View gapLine;
	
	private PlayBgView playBgView;

	private FocusRelativeLayout tipsLayout;

	private FocusRelativeLayout typeLayout;

	private FocusTextView typeText;

	private FocusTextView openVipText;

	private FocusTextView memberTipText;

	private FocusTextView errorText;

	private String subjectCode;

	private String subjectCodeSaved;

	private int playIndex;

	/**
	 * Comes from the bundle, and onTipClick sets it to FOCUS_AREA_PLAY_BG; it is read by the first
	 * focus change after bindView, by setData's focus restore and by onSaveBundle.
	 */
	private int focusArea = 0; 

	/**
	 * Items of the first group of currentSubject; playIndex and the index given to PlayData both
	 * point into this list. It is refilled in setData and on an episode click after a nav change.
	 */
	private List<RouterInfo> episodes = new ArrayList<RouterInfo>();

	/**
	 * The latest data from setData or MSG_REFRESH_DATA; a refresh only reaches the screen when an
	 * episode click sees a nav change and copies it into currentSubject.
	 */
	private ProgramInfo subjectData;

	/**
	 * The subject that episodes and the description belong to.
	 */
	private ProgramInfo currentSubject; 

	private PlayData playData;

	/**
	 * Set from the database lookup result in feedbackListener and flipped by each collect click.
	 */
	private boolean collected = false;

	private SequenceAdItemStruct sequenceAd;

	/**
	 * Becomes true on message 10 and false on messages 7 and 11; message 4 only reshows the
	 * progress bar while it is true.
	 */
	protected boolean playing = false;

	/**
	 * Becomes false on message 3 and true on message 4; while false, the progress bar and the VIP
	 * or trial overlays stay hidden.
	 */
	protected boolean playAllowed = true;

	private boolean firstEnter = true;

	/**
	 * Set once onRevertBundle has received a Bundle, and never cleared in this class. It turns on
	 * focus restore and bg-ad exposure in setData and stops the play-list notice in
	 * onPlayInfoReady.
	 */
	private boolean restored;

	/**
	 * Filled from message 22 and cleared by message 21, by switching episodes and by the
	 * trial-complete exit; message 4 uses it to bring the trial label back.
	 */
	private boolean tipShowing;

	/**
	 * Set by message 23 and cleared by message 10, so message 4 cannot show a bar that 23 hid.
	 */
	private boolean progressHidden;

	/**
	 * The last of playBgView, collectButton and playButton to take focus; setRestFocusView moves
	 * focus back to it.
	 */
	private View restFocusView;

	/**
	 * Player area in scaled pixels: 60,240 to 1020,780 before scaling, which is a 960 by 540
	 * design-pixel box.
	 */
	private Rect playRect = new Rect(ScaleUtil.scale(60), ScaleUtil.scale(240),
			ScaleUtil.scale(1020), ScaleUtil.scale(780));

	/**
	 * The last reason passed to exit; message 4 checks it so the trial-over tip appears again.
	 */
	private String exitReason;

	private EpisodeClickListener listItemClickListener = new EpisodeClickListener() {

		@Override
		public void onEpisodeClick(int index, boolean isCurrent) {
			titleText.setText(subjectData == null ? "" : subjectData.title);
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			// A click on the episode that is already playing does not restart it. With the error
			// overlay shown it toasts the error text, with only the VIP prompt shown it does
			// nothing, and otherwise it switches the player scale mode.
			if(isCurrent && playIndex==index){    
				if ((openVipText.getVisibility() == View.VISIBLE) || (errorText.getVisibility() == View.VISIBLE)) {
					if(errorText.getVisibility() == View.VISIBLE){
						String errorStr = errorText.getText().toString();
						if(!TextUtils.isEmpty(errorStr)){
							ToastWidget.makeText(PageManager.getInstance().getTopActivity(), errorStr, Toast.LENGTH_SHORT).show();
						}
					} 

				}else{
					playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true); 
				}
			}else{ 
				// For another episode, overlays from the previous item are cleared before the new
				// one starts.
				tipsLayout.setVisibility(View.INVISIBLE);
				openVipText.setVisibility(View.INVISIBLE);
				errorText.setVisibility(View.INVISIBLE);
				// A nav change means subjectData may hold a different subject, so the list is
				// reloaded and playData is rebuilt here. startPlay then gets navChanged true,
				// which stops it from building the data a second time.
				boolean navChanged = PlayNavState.getInstance().hasNavChanged(); 
				tipShowing = false; 
				if(navChanged){
					currentSubject = subjectData;
					if (currentSubject != null && SubjectUtils.hasSubjectItems(currentSubject)) {  
						episodes.clear();
						episodes.addAll((currentSubject.groups.get(0).items));
					}
					buildPlayData(index);
					startPlay(index, navChanged);
				}else{
					startPlay(index, navChanged);
				}
			}

		}

	};

	private View.OnClickListener collectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The click is reported only when PlayNavState has a current page; the button text
			// sent is the label from before the toggle.
			if(PlayNavState.getInstance().getCurrentPage() != null){
				ProgramInfo subject = PlayNavState.getInstance().getCurrentPage();
				String  typeName =  PlayNavState.getInstance().getSavedNavCode();
				SubjectStatistics.reportSubjectClick(subject.code,
						typeName,
						""+subject.itemCount,
						"","",""+collectButton.getBtnText(),"","","","");	
			}

			// The local record and the server request both use the inverted state. The toast runs
			// before collected flips, so it still sees the old value.
			HistoryRecord history = SubjectUtils.toSubjectEntity(currentSubject,true);
			KidsDbManager.getInstance().saveCollectRecord(history, !collected);
			UserDataHttpRequests.requestSubjectCollectOperation(!collected, history.sid, null);

			showCollectToast();

			Drawable iconNormal = null;
			Drawable iconFocused = null;
			int strId = R.string.subject_collect;
			// Picks the label and icons for the new state: if the subject was collected the button
			// goes back to "collect" with the unfavorite icons, and the reverse otherwise.
			// collected flips last because every step above reads the old value.
			if (collected) { 
				strId = R.string.subject_collect;
				iconNormal = ResManager.getInstance().getDrawable(R.drawable.subject_unfavorite_normal);
				iconFocused = ResManager.getInstance().getDrawable(R.drawable.subject_unfavorite_focused);
			} else { 
				strId = R.string.subject_collect_cancel;
				iconNormal = ResManager.getInstance().getDrawable(R.drawable.subject_favorited_normal);
				iconFocused = ResManager.getInstance().getDrawable(R.drawable.subject_favorited_focused);
			}
			collectButton.setBtnText(ResManager.getInstance().getString(strId));
			collectButton.setBtnIcons(iconNormal, iconFocused);
			collected = !collected;
		}

	};

	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
			// Routes to the current episode using its linkType1, contentType1 and sid; nothing
			// happens when playIndex is past the end of episodes.
			if(episodes !=null && playIndex < episodes.size()){
				RouterInfo routerInfo = episodes.get(playIndex);
				AppRouterUtil.routerTo(focusLayout.getContext(), new BasicRouterInfo.RouterInfoBuilder()
				.setLinkType((routerInfo.linkType1)).setContentType(routerInfo.contentType1).setSid((routerInfo.sid)).build());	

			}

		}
	};

	private EventParams.Feedback feedbackListener = new EventParams.Feedback() {

		@Override
		public <T> void processFeedback(int type, String message, boolean isRefreshRequired, T data) {  
			// Any non-null result from the getCollectRecord lookup counts as collected; a null
			// result counts as not collected.
			if (data != null) {
				collected = true;
			} else {
				collected = false;
			}
			refreshCollectButton();
		}

	};

	private MemberTypes.RightsListener rightsListener = new MemberTypes.RightsListener() {

		@Override
		public void onRightsUpdate(int type) {
			// Runs only once: it unregisters itself first, then replays playData if the current
			// product code now has rights. It is registered when the VIP prompt is clicked.
			MemberManager.getInstance().removeRightsListener(rightsListener);
			if (MemberManager.getInstance().hasRights(PlayInfoCenter.getPlayInfo().getProductCode())) {
				playerView.startPlay(playData);
			}
		}

	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// The first focus gain after bindView takes the target from the saved focusArea, where
			// 0 or FOCUS_AREA_PLAY_BG means the play background. Later gains record whichever of
			// the three views holds focus.
			if(hasFocus){
				if(firstFocus){
					firstFocus = false;
					if(focusArea == 0 || focusArea == FOCUS_AREA_PLAY_BG){
						restFocusView = playBgView;
					}else if(focusArea == FOCUS_AREA_COLLECT){ 
						restFocusView = collectButton;
					} else if (focusArea == FOCUS_AREA_PLAY) { 
						restFocusView = playButton;
					}

				}else{
					if(playBgView.hasFocus()){
						restFocusView = playBgView;
					}else if(collectButton.hasFocus()){
						restFocusView = collectButton;
					}else if(playButton.hasFocus()){
						restFocusView = playButton;
					}
				}


			}
		}
	};

	@Override
	public void bindView(View view) {
		super.bindView(view);
		// Resets firstFocus so the next focus gain uses the restored focusArea instead of live
		// focus.
		firstFocus = true;
		focusLayout = (FocusManagerLayout) view;
		bgImage = (NetFocusImageView) view.findViewById(R.id.view_group_bg);
		collectButton = (FocusImageButton) view.findViewById(R.id.group_collect_btn);
		collectButton.setDefaultFocusParams();
		collectButton.setOnClickListener(collectClickListener);
		collectButton.setOnFocusChangeListener(focusChangeListener);

		playButton = (FocusImageButton) view.findViewById(R.id.sub_play_btn); 
		playButton.setDefaultFocusParams();
		playButton.setBtnText(ResManager.getInstance().getString(
				R.string.subject_play_main_movie));
		playButton.setBtnIcons(
				ResManager.getInstance().getDrawable(R.drawable.subject_play_normal),
				ResManager.getInstance().getDrawable(R.drawable.subject_play_focused));
		playButton.setOnClickListener(playClickListener);
		playButton.setOnFocusChangeListener(focusChangeListener);

		playerView = (PlayerView) view.findViewById(R.id.view_group_playview);
		titleText = (FocusTextView) view.findViewById(R.id.view_groupsubject_title_txt);
		descText = (FocusTextView) view.findViewById(R.id.view_program_description_txt);
		subtitleText = (FocusTextView) view.findViewById(R.id.group_sub_program_subtitle);
		gapLine = view.findViewById(R.id.group_sub_gap_line);
		playBgView = (PlayBgView) view
				.findViewById(R.id.view_subject_playview_bg);
		// The play background gets the shared tile shadow as its focus drawable, with padding so
		// the shadow extends around the frame.
		FocusParams params2 = new FocusParams(1f, 1f, 0f, 1f);
		Drawable dr = ResManager.getInstance().getDrawable(R.drawable.common_tiles_focused_shadow);
		params2.setFocusDrawable(new FocusDrawable(dr));
		playBgView.setFocusParams(params2);
		playBgView.setFocusPadding(62, 25, 60, 130);
		playBgView.setPlayFilmBtnExist(true);
		progressBar = (HorizontalProgressBar) view
				.findViewById(R.id.view_group_progressbar);
		progressBar.setColor(
				ResManager.getInstance().getColor(R.color.color_window_progress),
				ResManager.getInstance().getColor(R.color.transparent));
		// A flat theme-colour placeholder stays in place until setBackgroundByUrl loads the nav
		// image.
		GradientDrawable placeholder = DefaultValues.createGradientDrawable(ResManager.getInstance().getColor(R.color.color_theme),
				ResManager.getInstance().getColor(R.color.color_theme));
		bgImage.setImageDrawable(placeholder);
		playBgView.setOnFocusChangeListener(focusChangeListener);
		playBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When the VIP prompt is inside a visible tip layout, rightsListener is registered
				// before routing with link type 58 and the current product code, so playback can
				// resume once rights arrive.
				if (openVipText.getVisibility() == View.VISIBLE && tipsLayout.getVisibility() == View.VISIBLE) { 
					MemberManager.getInstance().addRightsListener(rightsListener);
					AppRouterUtil.routerTo(focusLayout.getContext(), new BasicRouterInfo.RouterInfoBuilder().setLinkType(58)
					.setProductCode(PlayInfoCenter.getPlayInfo().getProductCode()).build());
					return;
				}

				// Otherwise this works like a click on the current episode: toast the error if one
				// is shown, or switch the scale mode when no overlay is up.
				if ((openVipText.getVisibility() == View.VISIBLE) || (errorText.getVisibility() == View.VISIBLE)) {
					if(errorText.getVisibility() == View.VISIBLE){
						String errorStr = errorText.getText().toString();
						if(!TextUtils.isEmpty(errorStr)){
							ToastWidget.makeText(PageManager.getInstance().getTopActivity(), errorStr, Toast.LENGTH_SHORT).show();
						}
					} 

				}else{
					playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
				}
			}
		});

		tipsLayout = (FocusRelativeLayout) view.findViewById(R.id.group_play_tips_layout);
		typeLayout = (FocusRelativeLayout) view.findViewById(R.id.group_play_type_layout);
		typeText = (FocusTextView) view.findViewById(R.id.group_play_type_text);
		memberTipText = (FocusTextView) view.findViewById(R.id.group_play_member_tip_text);
		openVipText = (FocusTextView) view.findViewById(R.id.group_play_open_vip_text);
		// The VIP prompt gets a rounded pill background; see VipTipDrawable.
		openVipText.setBackgroundDrawable(new VipTipDrawable());
		errorText = (FocusTextView) view.findViewById(R.id.group_play_error_text);
	}

	/**
	 * 准备播放数据和信息
	 * @param index 播放下标 
	 */ 
	private void buildPlayData(int index){ 
		// playData is cleared first so a failure while building cannot leave the previous
		// episode's data behind.
		playData = null;
		if(playerView != null){
			playerView.setPlayEventListener(playerEventListener);
		}
		PlayData.Builder builder = new PlayData.Builder();
		builder.listContentType(currentSubject.contentType); 
		builder.rect( playRect);
		// The list-level settings here come from the whole episode list, so the player can move
		// through items on its own; the index selects the starting one.
		builder.playMode(3);
		builder.playIndex(index); 
		builder.playListHelper(CachePlayListHelper.getInstanceByOnePage(SubjectUtils.toPlayInfoList(episodes))); 

		// The item's linkType chooses the source. 27 and 29 give sid plus "webcast", 7 gives
		// "live", 33 gives "sportlive", 96 gives pid and sid, and 95 gives vid alone. An
		// "ad_video" item with a url gets one PlaySource. For example, linkType 7 with linkValue
		// "a1" yields sid "a1" and content type "live". Any other item, or an index past the end,
		// keeps only the list-level settings.
		if (episodes != null && episodes.size() > 0  && index < episodes.size()) {
			RouterInfo routerInfo = episodes.get(index);
			if(routerInfo.linkType == 27 || routerInfo.linkType == 29){
				builder.sid(routerInfo.linkValue);
				builder.contentType("webcast");
			}else if(routerInfo.linkType == 7){
				builder.sid(routerInfo.linkValue);
				builder.contentType("live"); 
			}else if (routerInfo.linkType == 33) {
				builder.sid(routerInfo.linkValue);
				builder.contentType("sportlive");
			} else if(routerInfo.linkType == 96){
				builder.pid(routerInfo.parentSid);
				builder.sid(routerInfo.linkValue);
			} else if(routerInfo.linkType == 95){
				builder.vid(routerInfo.linkValue); 
			} else if ("ad_video".equals(routerInfo.contentType)
					&& !TextUtils.isEmpty(routerInfo.url)) {
				PlaySource playSrc = new PlaySource();
				playSrc.setSource(routerInfo.source);
				playSrc.setUrl(routerInfo.url);
				List<PlaySource> playSourceList = new ArrayList<PlaySource>();
				playSourceList.add(playSrc);
				builder.playUrlList(playSourceList);
			}
		}
		playData = builder.create();	
	}

	/**
	 * Shows the episode text and starts playback. When the nav has not changed, only items with
	 * linkType 96 or 95 are swapped into the existing playData. Other types rebuild playData for
	 * the index. An index outside episodes does nothing.
	 */
	public void startPlay(int playIndex , boolean navChanged ){  
		if (episodes != null && playIndex < episodes.size()) { 
			RouterInfo routerInfo = episodes.get(playIndex); 
			showEpisodeInfo(routerInfo);
			// When navChanged is false, playData must already exist from an earlier build, because
			// types 96 and 95 change it in place.
			if(!navChanged){
				if(routerInfo.linkType == 96){
					playData.changePlayItem(routerInfo.parentSid, routerInfo.linkValue, "", playIndex); 
				}else if(routerInfo.linkType == 95){
					playData.changePlayItem("","", routerInfo.linkValue, playIndex); 
				}else{
					buildPlayData(playIndex);
				}
			}
			playerView.startPlay(playData);
		}  
	}

	/**
	 * Stays true until setData first receives a ProgramInfo.
	 */
	public boolean getIsFirstEnterPage(){
		return firstEnter;
	}

	private boolean firstFocus;

	@Override
	public <T> void setData(T data) {
		if (data instanceof ProgramInfo) {  
			firstEnter = false;
			// Held so onDestroy and the restore path can find the background ad cached under this
			// code.
			subjectCode = PlayNavState.getInstance().getSavedNavCode();
			subjectData = (ProgramInfo) data;
			currentSubject = subjectData; 
			// The lookup reports back through feedbackListener, which sets collected and shows the
			// collect button.
			KidsDbManager.getInstance().getCollectRecord(currentSubject.code, -1,
					feedbackListener); 
			// A subject with no items leaves the views as they were and starts nothing.
			if (SubjectUtils.hasSubjectItems(currentSubject)) {
				playBgView.setVisibility(View.VISIBLE); 
				playerView.setVisibility(View.VISIBLE);
				setBackgroundByUrl();
				episodes.clear();
				episodes.addAll((currentSubject.groups.get(0).items)); 
				titleText.setText(currentSubject.title);

				// The nav value is matched against each item's linkValue, and the first match
				// becomes playIndex. For items with linkValues "a", "b", "c" and value "b",
				// playIndex is 1. With no match, playIndex keeps its restored value or 0.
				String value = PlayNavState.getInstance().getNavValue(
						currentSubject.code); 
				if (!TextUtils.isEmpty(value)) {
					ArrayList<RouterInfo> items=currentSubject.groups.get(0).items;
					for(int i=0;i<items.size();i++){  
						if(value.equals(items.get(i).linkValue)){ 
							playIndex = i;
							break;
						}
					}  
				} 

				buildPlayData(playIndex);
				// navChanged true stops startPlay from rebuilding the playData made just above.
				startPlay(playIndex, true);
				// Focus goes back only when a valid area was saved; area 3, or any other valid
				// value that is not 1 or 2, lands on playButton.
				if (restored && hasSavedFocusArea() ) {
					if (FOCUS_AREA_COLLECT == focusArea) {
						focusLayout.setFocusedView(collectButton, 0);
					} else if (FOCUS_AREA_PLAY_BG == focusArea) {
						focusLayout.setFocusedView(playBgView, 0);

					} else {
						focusLayout.setFocusedView(playButton, 0);
					}
				}
				if (restored) {
					// After a restore the cached background ad for this subject is reported as
					// exposed again.
					BgAdItemStruct bgAdItemStruct = SubjectCache.getBgAdItem(subjectCode);
					if (bgAdItemStruct != null) {
						AdAccess.ins().actionSubjectBgExpose(bgAdItemStruct);
					}
				}


			}
		}

	}

	@Override
	public <T> void handleMessage(int id, T data) { 
		super.handleMessage(id, data);
		switch (id) {
			// Only subjectData is replaced; the list and the player keep the current subject until
			// an episode click sees a nav change.
			case GroupSubjectPageManager.MSG_REFRESH_DATA: {
				if (data instanceof ProgramInfo) {
					subjectData = (ProgramInfo) data;
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public <T> void onSaveBundle(T saveBundle) {
		super.onSaveBundle(saveBundle);
		if (saveBundle != null && saveBundle instanceof Bundle) {
			Bundle bundle = (Bundle) saveBundle;
			bundle.putInt(KEY_PLAY_INDEX, playIndex);
			bundle.putString(KEY_PLAY_SUBJECT_CODE, PlayNavState.getInstance().getSelectedNavCode());
			// Focus is checked in the order collect, play background, play button. If none of them
			// has focus, FOCUS_AREA_PLAY_BG is kept only when it was already the saved area, and 0
			// is stored otherwise.
			int tempFocusArea = FOCUS_AREA_PLAY_BG;
			if(collectButton.hasFocus()){
				tempFocusArea = FOCUS_AREA_COLLECT;
			}else if(playBgView.hasFocus()){
				tempFocusArea = FOCUS_AREA_PLAY_BG;
			}else if(playButton.hasFocus()){
				tempFocusArea = FOCUS_AREA_PLAY;
			}else{
				if(focusArea == FOCUS_AREA_PLAY_BG){
					tempFocusArea = focusArea;
				}else{
					tempFocusArea = 0;
				}
			}
			bundle.putInt(KEY_LEFT_FOCUS_AREA, tempFocusArea);
		}		
	}

	@Override
	public <T> void onRevertBundle(T revertBundle) {
		super.onRevertBundle(revertBundle);
		// Expects a Bundle written by onSaveBundle: both Integer values are unboxed, so both int
		// keys must be present.
		if (revertBundle != null && revertBundle instanceof Bundle) {
			restored = true;
			Bundle bundle = (Bundle) revertBundle;
			playIndex = (Integer) bundle.get(KEY_PLAY_INDEX);
			focusArea = (Integer) bundle.get(KEY_LEFT_FOCUS_AREA);
			subjectCodeSaved = (String) bundle.get(KEY_PLAY_SUBJECT_CODE);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the background ad cached under this subject's code.
		SubjectCache.removeBgAdItem(subjectCode);
	}

	private IPlayerEventListener playerEventListener = new AbstractPlayerEventListener(){
		// playTime holds the first argument of the last time callback and is passed with the
		// sequence-ad click and end reports. liveContent hides the progress bar for live items
		// until message 21 clears it.
		long playTime = 0;
		boolean liveContent = false;
		@Override
		public void onPreparePlayInfo(String tag, IPlayInfo  playInfo, int playIndex) {
			super.onPreparePlayInfo(tag, playInfo, playIndex);
			if (playInfo != null) {
				Map<String, Object> expandParams = playInfo.getExpandData(); 
				if (expandParams != null) {
					// The sequence ad travels in the play info's expand data under this key, which
					// onStartPlay and onTipClick read as well.
					sequenceAd = (SequenceAdItemStruct) expandParams.get("subject.sequence.ad.key");
				}
			} 

			// playInfo may be null here as well.
			if(playInfo != null && SubjectUtils.isLiveContentType(playInfo.getContentType())){
				liveContent = true;
			}
		}

		@Override
		public void onPlayInfoReady(IPlayInfo preInfo, IPlayInfo playInfo, int index) {
			super.onPlayInfoReady(preInfo, playInfo, index);
			// Keeps playIndex in step when the player moves through the list by itself, and resets
			// the bar and tips for the new item.
			playIndex = index;
			progressBar.setProgress(0f);
			tipsLayout.setVisibility(View.INVISIBLE);
			String value = PlayNavState.getInstance().getNavValue(
					currentSubject.code);
			// The page is told about the playing index only on a fresh entry that has a saved nav
			// value.
			if (!restored && !TextUtils.isEmpty(value)) {
				listener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LEFT_ID, GroupSubjectPageManager.MSG_PLAY_LIST_STATUS, index);
			}
		}

		@Override
		public void onPlayTimeChanged(long playInfoId, long currentPosition, long durationMs) {
			super.onPlayTimeChanged(playInfoId, currentPosition, durationMs);
			// Stored so the sequence-ad reports below can send the latest position.
			playTime = playInfoId;
			// Fraction from 0 to 1 of the first value (the play time) over the third (the total).
			// For example, 30000 ms into 120000 ms gives 0.25. A zero or negative total shows 0.
			float elapsed = durationMs <= 0 ? 0
					: (float) playInfoId * 1.0f / durationMs * 1.0f;
			progressBar.setProgress(elapsed);
		}   

		@Override
		public void onStartPlay(IPlayInfo preInfo, IPlayInfo playInfo, int playIndex) {
			super.onStartPlay(preInfo, playInfo, playIndex);
			Map<String, Object> expandParams = null;
			// When the sequence ad has metadata, its copyLink text is shown as a player tip;
			// supportLink 1 marks the tip as clickable.
			if (playInfo != null) {
				expandParams = playInfo.getExpandData();
				if (expandParams != null && expandParams instanceof Map) {
					sequenceAd = (SequenceAdItemStruct) expandParams
							.get("subject.sequence.ad.key");
					if (sequenceAd != null && sequenceAd.metaData != null) {
						playerView.showTip(sequenceAd.metaData.copyLink,
								sequenceAd.metaData.supportLink == 1);
					}
				}
			}
		}

		@Override
		public void onTipClick(IPlayInfo preInfo, IPlayInfo playInfo, int playIndex) {
			super.onTipClick(preInfo, playInfo, playIndex);
			Map<String, Object> expandParams = null;
			if (playInfo != null) {
				expandParams = playInfo.getExpandData();
				if (expandParams != null && expandParams instanceof Map) {
					sequenceAd = (SequenceAdItemStruct) expandParams
							.get("subject.sequence.ad.key");
					if (sequenceAd != null) {
						if (AdAccess.ins() != null) {
							AdAccess.ins().actionSubjectSequenceClick(sequenceAd, playTime);
						}
						if (sequenceAd != null && sequenceAd.metaData != null) {

							focusArea = FOCUS_AREA_PLAY_BG;
						}

					}
				}
			} 

		}

		@Override
		public Object onPlayEvent(MsgPlayEvent msg) {
			if (msg != null) {
				// Messages are handled by id. Ids 12 and 14 return at once without reaching super;
				// every other id, handled or not, goes on to super.onPlayEvent.
				switch (msg.getMsgId()) {
					case 0:
						ToastWidget.makeText(
								PageManager.getInstance().getTopActivity(),
								ResManager.getInstance().getString(R.string.sub_playbefore_toast), Toast.LENGTH_LONG).show();
						break;
					case 2:
						ToastWidget.makeText(
								PageManager.getInstance().getTopActivity(),
								ResManager.getInstance().getString( R.string.sub_playend_toast), Toast.LENGTH_LONG).show();
						break;
					case 3:
						playAllowed = false;
						progressBar.setVisibility(View.INVISIBLE);
						typeLayout.setVisibility(View.INVISIBLE);
						break;
					case 4:
						playAllowed = true;
						// Message 4 restores what message 3 hid: the trial-over tip after that
						// exit, the trial label while tipShowing, and the progress bar if still
						// playing, not live and not hidden by message 23.
						if(exitReason == "playauthfaildexitwithtoseecomplete"){
							showPlayOverTip();
						}
						if (tipShowing) {
							tipsLayout.setVisibility(View.VISIBLE);
							typeLayout.setVisibility(View.VISIBLE);
							typeText.setText(ResManager.getInstance().getString( R.string.sub_play_toseeing));
						}
						if (playing && View.INVISIBLE == progressBar.getVisibility() && !liveContent && !progressHidden) {
							progressBar.setVisibility(View.VISIBLE);
						}
						break;
					case 7:
						playing = false;
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setProgress(0f);  
						// If the message carries an Integer, it becomes playIndex before the
						// episode info is refreshed; the same object is passed on to the page
						// unchanged.
						Object object = msg.getObj();
						if(object instanceof Integer){
							playIndex = (Integer)object;
						}

						if(episodes!= null && (playIndex < episodes.size())){
							showEpisodeInfo(episodes.get(playIndex));
						}
						listener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LEFT_ID, GroupSubjectPageManager.MSG_PLAY_LIST_STATUS, object);
						break;
					case 10:
						playing = true;
						progressHidden = false;
						// The progress bar appears only when play is allowed and the item is not
						// live; an active sequence ad starts its playing report.
						if (playAllowed && View.INVISIBLE == progressBar.getVisibility() && !liveContent) {
							progressBar.setVisibility(View.VISIBLE);
						}
						if((sequenceAd!=null) && (AdAccess.ins()!=null)){ 
							AdAccess.ins().actionSubjectSequencePlayingStart(sequenceAd);
						} 
						break;
					case 11:
						playing = false;
						progressBar.setVisibility(View.INVISIBLE);
						break;
					case 12:
						return true;
					case 14:
						return false;
					case 21:
						typeLayout.setVisibility(View.INVISIBLE);
						tipShowing = false;
						// Ends the sequence-ad report with the last playTime, then drops the ad
						// and the live flag so the next item starts clean.
						if((sequenceAd!=null) && (AdAccess.ins()!=null)){ 
							AdAccess.ins().actionSubjectSequencePlayingEnd(sequenceAd, playTime);
						}
						sequenceAd = null;
						liveContent = false;
						break;
					case 22:
						Object tipObj = msg.getObj();
						// The message object tells whether the trial tip is on; all overlays are
						// reset first so no VIP or error text remains from earlier. False hides
						// the tip layout, and true shows the sub_play_toseeing label when play is
						// allowed.
						if (tipObj instanceof Boolean) {
							tipShowing = (Boolean) tipObj;
							if (playAllowed) { 
								progressBar.setVisibility(View.VISIBLE);
							}
							memberTipText.setVisibility(View.INVISIBLE); 
							openVipText.setVisibility(View.INVISIBLE);
							tipsLayout.setBackgroundDrawable(null);
							errorText.setVisibility(View.GONE);
							if (!(Boolean) msg.getObj()) {
								tipsLayout.setVisibility(View.INVISIBLE);
								typeLayout.setVisibility(View.INVISIBLE);
								typeText.setText("");
								break;
							}
							if (playAllowed) {
								tipsLayout.setVisibility(View.VISIBLE);
								typeLayout.setVisibility(View.VISIBLE);
								typeText.setText(ResManager.getInstance().getString(R.string.sub_play_toseeing));
							}
						}
						break;
					case 23:
						progressBar.setVisibility(View.INVISIBLE);
						// Keeps messages 4 and 10 from showing the bar again until message 10
						// clears the flag.
						progressHidden = true;
						break;
					default:
						break;
				}
			}
			return super.onPlayEvent(msg);
		}

		@Override
		public boolean handPlayerError(int error) { 
			// Error 9 turns the scale mode off and exits with "nocopyrightexit". Any other error
			// goes to super and, on the last episode only, exits with "playendexit". In both cases
			// the error is reported as handled.
			if (error == 9) {
				playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
				exit("nocopyrightexit");
			} else {
				super.handPlayerError(error); 
				if(episodes != null && episodes.size()>0){
					if(playIndex ==  episodes.size()-1){
						exit("playendexit");
					}
				}
			} 
			return true;
		}

		@Override
		public void exit(String exitReason) { 
			super.exit(exitReason);
			// Stored for message 4, which may need to show the trial-over tip again.
			GroupLeftViewManager.this.exitReason = exitReason;
			if("playendexit" == exitReason){
				// At the end of the list, playIndex goes back to 0 and the selected nav code is
				// passed to the page through handleViewManager with ids 1 and 768.
				playIndex = 0;
				subjectCodeSaved = PlayNavState.getInstance().getSelectedNavCode();
				listener.handleViewManager(1, 768, 
						subjectCodeSaved);
			}else if(exitReason == "playauthfaildexitwithnotosee"){ 
				// A failed authorization with no trial shows the VIP prompt, but only while play
				// is allowed.
				if(playAllowed){ 
					progressBar.setVisibility(View.INVISIBLE);
					tipsLayout.setVisibility(View.VISIBLE);
					tipsLayout.setBackgroundDrawable(darkGradient);
					typeLayout.setVisibility(View.GONE);
					memberTipText.setVisibility(View.VISIBLE);
					memberTipText.setText(ResManager.getInstance().getString(R.string.detail_play_please_openvip)); 
					openVipText.setVisibility(View.VISIBLE);
					openVipText.setText(ResManager.getInstance().getString(R.string.group_play_click_openvip));
					errorText.setVisibility(View.GONE);
				}

			}else if(exitReason == "playauthfaildexitwithtoseecomplete"){ 
				tipShowing = false; 
				if (playAllowed) {
					progressBar.setVisibility(View.INVISIBLE);
					showPlayOverTip();
				}
			}else if (exitReason == "nocopyrightexit") { 
				progressBar.setVisibility(View.INVISIBLE);
				typeLayout.setVisibility(View.GONE);
				tipsLayout.setVisibility(View.VISIBLE);
				tipsLayout.setBackgroundDrawable(darkGradient);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("抱歉，由于版权限制，您所在的地区无法观看该视频");
				memberTipText.setVisibility(View.GONE);  
				openVipText.setVisibility(View.GONE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		} 
	};

	/**
	 * Description text uses the subject's description first, then the episode's. Literal
	 * backslash-n and backslash-r sequences become real line breaks. linkType1 1 shows the subtitle
	 * and play button and pushes the description down by 100 scaled pixels.
	 */
	private void showEpisodeInfo(RouterInfo routerInfo) { 
		// Nothing happens when either the subject or the item is missing.
		if(currentSubject != null && routerInfo != null){
			if (!TextUtils.isEmpty(currentSubject.information)) {
				String replace = currentSubject.information.replace("\\n", "\n");
				replace = replace.replace("\\r", "\r"); 
				descText.setText(replace);
			} else if (!TextUtils.isEmpty(routerInfo.description)) {
				String replace = routerInfo.description.replace("\\n", "\n");
				replace = replace.replace("\\r", "\r"); 
				descText.setText(replace);
			} else {
				descText.setText("");
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descText.getLayoutParams();
			if(1 == (routerInfo.linkType1)){
				subtitleText.setText(routerInfo.subtitle);
				playButton.setVisibility(View.VISIBLE);
				playBgView.setPlayFilmBtnExist(true);
				params.setMargins(ScaleUtil.scale(60), ScaleUtil.scale(100), 0, 0);
			}else{
				subtitleText.setText("");
				playButton.setVisibility(View.INVISIBLE);
				playBgView.setPlayFilmBtnExist(false);
				params.setMargins(ScaleUtil.scale(60), ScaleUtil.scale(0), 0, 0);

			}
			// Because && binds tighter than ||, the gap line is hidden when the description is
			// empty, or when the item is not linkType1 1 and has no subtitle.
			if((1 != routerInfo.linkType1) && TextUtils.isEmpty(routerInfo.subtitle)
					|| TextUtils.isEmpty(descText.getText())){
				gapLine.setVisibility(View.INVISIBLE);
			}else{
				gapLine.setVisibility(View.VISIBLE);
			}  
			descText.setLayoutParams(params);
		}

	}

	/**
	 * The button's label and icons follow collected, and it becomes visible only here, once the
	 * database lookup has answered.
	 */
	private void refreshCollectButton() {
		if (null != collectButton) {
			Drawable iconNormal = null;
			Drawable iconFocused = null;
			int strId = R.string.subject_collect_cancel;
			if (collected) {
				strId = R.string.subject_collect_cancel;
				iconNormal = ResManager.getInstance().getDrawable(R.drawable.subject_favorited_normal);
				iconFocused = ResManager.getInstance().getDrawable(R.drawable.subject_favorited_focused);
			} else {
				strId = R.string.subject_collect;
				iconNormal = ResManager.getInstance().getDrawable(R.drawable.subject_unfavorite_normal);
				iconFocused = ResManager.getInstance().getDrawable(R.drawable.subject_unfavorite_focused);
			}
			collectButton.setBtnText(ResManager.getInstance().getString(strId));
			collectButton.setBtnIcons(iconNormal, iconFocused);
			collectButton.setVisibility(View.VISIBLE);
		}
	}

	private void showCollectToast() {
		// Called before collected flips, so a true value here means the record is being removed
		// and picks the removal text.
		int toastStrId = collected ? R.string.sub_collect_del_toast_txt
				: R.string.sub_collected_toast_txt;
		ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
				ResManager.getInstance().getString(toastStrId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tip background filled with the sub_open_vip colour, with corners of radius 24 scaled pixels.
	 */
	class VipTipDrawable extends GradientDrawable {
		public VipTipDrawable() {
			final int radius = ScaleUtil.scale(24);
			this.setColor(ResManager.getInstance().getColor(R.color.sub_open_vip));
			this.setCornerRadius(radius);
		}
	}

	/**
	 * True only for codes 1, 2 and 3; 0 from a fresh page or an unfocused save fails.
	 */
	private boolean hasSavedFocusArea(){
		return (focusArea == FOCUS_AREA_COLLECT || 
				focusArea == FOCUS_AREA_PLAY_BG || 
				focusArea == FOCUS_AREA_PLAY);
	}

	/**
	 * Shared by exit and message 4 so the trial-over overlay looks the same from either path.
	 */
	private void showPlayOverTip() {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsLayout.setBackgroundDrawable(darkGradient);
		typeLayout.setVisibility(View.GONE);
		memberTipText.setVisibility(View.VISIBLE);
		memberTipText.setText(ResManager.getInstance().getString(
				R.string.sub_play_tosee_over));
		openVipText.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
	}

	GradientDrawable darkGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {Color.parseColor("#01050d"), Color.parseColor("#000e2e")});

	public EpisodeClickListener getListItemClickListener() {
		return listItemClickListener;
	}

	public void setBackgroundByUrl(){
		GradientDrawable placeholder = DefaultValues.createGradientDrawable(ResManager.getInstance().getColor(R.color.color_theme),
				ResManager.getInstance().getColor(R.color.color_theme));
		// Uses the current nav page's image, with the theme placeholder for loading, failure and
		// empty URL; without a page the background is left as it is.
		ProgramInfo nav = PlayNavState.getInstance().getCurrentPage();
		if(nav != null){
			bgImage.displayImageWithPlaceholdersAndListener(nav.imageUrl, 0,
					placeholder, placeholder, placeholder, null);
		} 
	}

	public void setRestFocusView(){
		// The Handler uses the calling thread's looper, and the 1 ms delay lets pending layout run
		// before focus moves. With nothing recorded, focus falls back to the play background.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() { 
			@Override
			public void run() { 
				if(restFocusView == null){
					restFocusView = playBgView;
				}
				focusLayout.setFocusedView(restFocusView, View.FOCUS_DOWN);
			}
		}, 1); 
	}

}
