/*
 * Drives the small preview player on a subject page and the episode info shown beside it. setData
 * takes the items of the subject's first group as episodeList, builds a PlayData for playIndex and
 * starts playback, while bindEpisodeInfo fills the subtitle, description and watch-film button for
 * the current item. Player SDK callbacks come back through playerEventListener and
 * handlePlayEvent, which keep playIndex, the progress bar, window versus full-screen mode
 * (isSmallModel) and sequence-ad reporting in step. playIndex and isSmallModel survive through a
 * Bundle, and restoredFromBundle stops setData from overriding the restored index. bindView must
 * run before setData, because playback and info binding use the views it looks up.
 */
package com.app.sub.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.sub.R;
import com.app.sub.content.SubjectHelper;
import com.app.sub.content.SubjectReporter;
import com.module.subject.widget.PlayBgView;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.define.PlayDefine;
import com.lib.ad.subject.SequenceAdItemStruct;
import com.lib.ad.util.AdAccess;
import com.lib.baseView.videoProgressBar.HorizontalProgressBar;
import com.lib.baseView.widget.FocusImageButton;
import com.lib.control.PageManager;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base management class of subject/annthology play view
 *
 */
public class BasePlayerViewManager extends BaseSubViewManager {
    private static final int FLAG_A = 1;
    /**
     * Passed as the value in specialDefine(1, ...) when a subject of type 8 builds reservation
     * play data.
     */
    private static final int FLAG_B = 1;

    protected static final String leftFocusAreaKey = "left_focus_area";
    /**
     * FLAG_ONE is the first argument of every listener.handleViewManager call here, sent with code
     * 512 when the episode changes; FLAG_TWO is written to adClickState after a sequence-ad tip
     * click.
     */
    protected static final int FLAG_ONE = 1;
    protected static final int FLAG_TWO = 2;
    protected static final int FLAG_THREE = 3;

    /**
     * Bundle keys written by onSaveBundle and read back by onRevertBundle.
     */
    private static final String smallModelKey = "small_model_key";
    private static final String playIndexKey = "play_index_key";
    protected PlayerView playerView;
    protected PlayData playData;
    protected PlayBgView playBgView;
    protected FocusImageButton watchFilmButton;
    protected FocusTextView nameView;
    private FocusTextView subtitleView;
    private FocusTextView descriptionView;
    private View gapLineView;
    protected FocusRelativeLayout playBtnLayout;
    private HorizontalProgressBar progressBar;
    private FocusImageView focusBorderView;
    /**
     * Window of the small player in scaled design pixels: left 60, top 240, right 1020, bottom
     * 780, so a 960 by 540 area before scaling.
     */
    private Rect playRect = new Rect(ScaleUtil.scale(60),
            ScaleUtil.scale(240),
            ScaleUtil.scale(1020),
            ScaleUtil.scale(780));
    /**
     * Index into episodeList of the current item; changed by setData, onPlayInfoReady,
     * PLAY_PROGRAM, error 5 and the play-end exit.
     */
    protected int playIndex = 0;
    protected boolean isPortraitLayout = false;
    /**
     * Set only by onRevertBundle; setData then keeps the restored playIndex, and buildPlayData
     * requests scale mode when the saved state was full screen.
     */
    protected boolean restoredFromBundle = false;// restore from bundle
    private boolean viewBound;

    /**
     * True from STARTPLAY_SUCCESS until CHANGE_SOURCE or PLAY_PROGRAM; SCALE_MODE re-shows the
     * progress bar only while this holds.
     */
    protected boolean isPlaying = false;
    /**
     * False while the player is full screen; dispatchKeyEvent then hands every key to the player.
     */
    protected boolean isSmallModel = true;
    /**
     * Sequence ad read from the play info's expand data under "subject.sequence.ad.key"; reported
     * at play start, tip click and item end, and cleared at ITEM_END_PLAY.
     */
    private SequenceAdItemStruct adItem;
    /**
     * True from PRE_AD_START until the next STARTPLAY_SUCCESS, keeping the progress bar hidden
     * when the player returns to window mode during an ad.
     */
    private boolean adPaused;
    /**
     * Last of the watch button, play background or collect button to take focus; setRestFocusView
     * gives focus back to it.
     */
    private View focusedView;
    protected ArrayList<RouterInfo> episodeList = new ArrayList<RouterInfo>();
    /**
     * 0 until a sequence-ad tip is clicked, then FLAG_TWO.
     */
    protected int adClickState = 0;
    /**
     * Set when the ready item has a live content type and cleared at ITEM_END_PLAY; while set, the
     * progress bar is not shown.
     */
    private boolean isSpecialContent = false;
    /**
     * Latest current time from onPlayTimeChanged, passed with the ad click and ad end reports.
     */
    private long playTime = 0;

    /**
     * Looks up and styles the player views and wires their listeners; collectButton and
     * focusLayout are inherited fields, so the base bindView must run first.
     */
    @Override
    public void bindView(View view) {
        super.bindView(view);
        viewBound = true;

        playerView = (PlayerView) view.findViewById(R.id.view_sub_playerview);
        playBgView = (PlayBgView) view.findViewById(R.id.view_subject_playview_bg);
        playBgView.setFocusParams(new FocusParams(1.0f, 1.0f, 0, 1.0f));

        focusBorderView = (FocusImageView) view.findViewById(R.id.view_playview_focus_border);
        focusBorderView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.video_screen_focused_shadow));

        progressBar = (HorizontalProgressBar) view.findViewById(R.id.view_play_progressbar);
        progressBar.setColor(ResManager.getInstance().getColor(R.color.color_progress), ResManager.getInstance().getColor(R.color.white_30));

        //play button
        playBtnLayout = (FocusRelativeLayout) view.findViewById(R.id.subject_play_btn_layout);
        watchFilmButton = (FocusImageButton) view.findViewById(R.id.sub_watch_film_btn);
        watchFilmButton.setDefaultFocusParams();
        watchFilmButton.setBtnText(ResManager.getInstance().getString(R.string.subject_play_main_movie));
        watchFilmButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.subject_play_normal),
                ResManager.getInstance().getDrawable(R.drawable.subject_play_focused));
        // Clicking the button opens the current item's target through episodeClickListener rather
        // than playing it here.
        watchFilmButton.setOnClickListener(episodeClickListener);
        watchFilmButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedView = watchFilmButton;
                }
            }
        });

        //info
        nameView = (FocusTextView) view.findViewById(R.id.subject_name_txt);
        subtitleView = (FocusTextView) view.findViewById(R.id.subject_program_subtitle);
        subtitleView.setMaxWidth(ScaleUtil.scale(640));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
        descriptionView = (FocusTextView) view.findViewById(R.id.subject_detail_description);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        descriptionView.setLineSpacing(0.0f, 1.2f);
        gapLineView = view.findViewById(R.id.sub_gapline_view);

        // Clicking the player background goes through refreshCollectButton, which by default asks
        // the player to enter scale mode.
        playBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCollectButton();
            }
        });
        // The focus border is shown only while the player background holds focus.
        playBgView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedView = playBgView;
                    focusBorderView.setVisibility(View.VISIBLE);
                } else {
                    focusBorderView.setVisibility(View.INVISIBLE);
                }
            }
        });

        collectButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedView = collectButton;
                }
            }
        });
    }

    /**
     * Posts onto a Handler of the calling thread's Looper with a 1 ms delay, so the focus change
     * runs after the current work; when nothing was focused yet, the player background is used.
     */
    public void setRestFocusView() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (focusedView == null) {
                    focusedView = playBgView;
                }
                focusLayout.setFocusedView(focusedView, View.FOCUS_DOWN);
            }
        }, 1L);
    }

    /**
     * Runs only when the subject has items; layoutType 1 selects the portrait layout.
     * buildPlayData must come before playEpisode, which starts the playData it creates.
     */
    @Override
    public <T> void setData(T data) {
        super.setData(data);
        if (subject != null && SubjectHelper.hasSubjectItems(subject)) {
            episodeList = subject.groups.get(0).items;
            isPortraitLayout = (1 == subject.layoutType);
            // A restored index wins over the subject's selected link, which is looked up in
            // episodeList only on a fresh load.
            if (!restoredFromBundle) {
                if (!TextUtils.isEmpty(subject.selectedLinkValue)) {
                    playIndex = SubjectHelper.indexOfLinkValue(subject.selectedLinkValue, episodeList);
                }
            }
            buildPlayData();
            playEpisode(playIndex);

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (playerView != null && !isSmallModel) {
            return playerView.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * After saving, selectedLinkValue is cleared so a later setData on this subject skips the
     * lookup and keeps playIndex.
     */
    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            bundle.putInt(playIndexKey, playIndex);
            bundle.putBoolean(smallModelKey, isSmallModel);
        }
        subject.selectedLinkValue = null;
    }

    /**
     * Unboxes both saved values and marks the state as restored for the next setData.
     */
    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        if (data instanceof Bundle) {
            restoredFromBundle = true;
            Bundle bundle = (Bundle) data;
            playIndex = (Integer) bundle.get(playIndexKey);
            isSmallModel = (Boolean) bundle.get(smallModelKey);
        }
    }

    protected void refreshCollectButton() {
        showCollectToast();
    }

    /**
     * Shows the item's info and restarts the existing playData without rebuilding it; an index at
     * or past the list end does nothing.
     */
    protected void playEpisode(int index) {
        if (episodeList != null) {
            if (index < episodeList.size()) {
                bindEpisodeInfo(episodeList.get(index));
                playerView.startPlay(playData);
            }
        }
    }

    /**
     * Unlike playEpisode, this points playData at the new item before restarting. Link type 96
     * passes parent sid and sid, link type 95 passes a vid, and any other type rebuilds playData
     * for the new index.
     */
    protected void switchEpisode(int index) {
        if (episodeList != null) {
            if (index < episodeList.size()) {
                RouterInfo episode = episodeList.get(index);
                bindEpisodeInfo(episode);
                if (playData != null) {
                    if (episode.linkType == 96) {
                        playData.changePlayItem(episode.parentSid, episode.linkValue, "", index);
                    } else if (episode.linkType == 95) {
                        playData.changePlayItem("", "", episode.linkValue, index);
                    } else {
                        // buildPlayData reads playIndex, so it is set before rebuilding; the 96
                        // and 95 branches edit the current playData instead.
                        playIndex = index;
                        buildPlayData();
                    }
                    playerView.startPlay(playData);
                }
            }
        }
    }

    /**
     * Subject information takes precedence over the episode description; literal backslash-n and
     * backslash-r sequences become real line breaks, so the text a\nb shows on two lines.
     */
    private void bindEpisodeInfo(RouterInfo episode) {
        if (subject != null && episode != null) {
            if (!TextUtils.isEmpty(subject.information)) {
                String showTxt = subject.information.replace("\\n", "\n").replace("\\r", "\r");
                descriptionView.setText(showTxt);
            } else if (!TextUtils.isEmpty(episode.description)) {
                String showTxt = episode.description.replace("\\n", "\n").replace("\\r", "\r");
                descriptionView.setText(showTxt);
            } else {
                descriptionView.setText("");
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
            // The watch-film button row shows only when linkType1 is 1. The description is
            // pushed down to leave room for it: top margin 149 scaled pixels with the row, 48
            // without.
            if (1 == episode.linkType1) {
                playBtnLayout.setVisibility(View.VISIBLE);
                watchFilmButton.setVisibility(View.VISIBLE);
                subtitleView.setText(episode.title);
                playBgView.setPlayFilmBtnExist(true);
                params.setMargins(ScaleUtil.scale(60), ScaleUtil.scale(149), 0, 0);
            } else {
                playBtnLayout.setVisibility(View.INVISIBLE);
                watchFilmButton.setVisibility(View.INVISIBLE);
                subtitleView.setText("");
                playBgView.setPlayFilmBtnExist(false);
                params.setMargins(ScaleUtil.scale(60), ScaleUtil.scale(48), 0, 0);
            }

            // The gap line hides when the description is empty, or when there is no button row and
            // no title; an item with linkType1 0, a title and a description shows it.
            if ((1 != episode.linkType1 && TextUtils.isEmpty(episode.title))
                    || TextUtils.isEmpty(descriptionView.getText())) {
                gapLineView.setVisibility(View.INVISIBLE);
            } else {
                gapLineView.setVisibility(View.VISIBLE);
            }

            // The margins were changed on the params object, so it is set back on the view for
            // them to take effect.
            descriptionView.setLayoutParams(params);
        }
    }

    /**
     * Hook called from onPlayInfoReady after playIndex is synced; empty here.
     */
    protected void onEpisodeReady() {

    }

    /**
     * Takes the fraction computed in onPlayTimeChanged, for example 0.5 at half way; PLAY_PROGRAM
     * resets it with 0.
     */
    protected void updateProgress(float progress) {
        progressBar.setProgress(progress);
    }

    protected void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Despite its name this shows no toast; it only sets the player's SET_SCALEMODE status to
     * true.
     */
    protected void showCollectToast() {
        playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
    }

    /**
     * Registers the event listener and replaces playData for playIndex, with the whole episodeList
     * as a one-page play list; playerView and subject must already be set. For example, an item of
     * link type 7 with link value v gets sid v and content type "live".
     */
    private void buildPlayData() {
        playerView.setPlayEventListener(playerEventListener);
        PlayData.Builder builder = new PlayData.Builder();
        builder.listContentType(subject.contentType);
        builder.rect(playRect);
        // A state restored in full screen asks the player for scale mode again.
        if (restoredFromBundle && !isSmallModel) {
            showCollectToast();
        }
        builder.playMode(3);
        builder.playIndex(playIndex);

        builder.playListHelper(CachePlayListHelper.getInstanceByOnePage(SubjectHelper.toPlayInfoList(episodeList)));
        if (episodeList != null && episodeList.size() > 0) {
            if (playIndex < episodeList.size()) {
                RouterInfo episode = episodeList.get(playIndex);
                if ((27 == episode.linkType) || (29 == episode.linkType)) {
                    builder.sid(episode.linkValue);
                    builder.contentType("webcast");
                } else if (7 == episode.linkType) {
                    builder.sid(episode.linkValue);
                    builder.contentType("live");
                } else if (33 == episode.linkType) {
                    builder.sid(episode.linkValue);
                    builder.contentType("sportlive");
                } else if (episode.linkType == 96) {
                    builder.pid(episode.parentSid);
                    builder.sid(episode.linkValue);
                } else if (episode.linkType == 95) {
                    builder.vid(episode.linkValue);
                } else {
                    // Items of other link types get reservation data only when the subject type is
                    // 8.
                    if (subject.type == 8) {
                        builder.contentType("reservation");
                        builder.sid(episode.linkValue);

                        builder.specialDefine(1, FLAG_B);
                    }
                }

                // Independent of the link type branch: an ad video with a url is given a single
                // explicit play source.
                if ("ad_video".equals(episode.contentType)) {
                    if (!TextUtils.isEmpty(episode.url)) {
                        PlaySource playsource = new PlaySource();
                        playsource.setSource(episode.source);
                        playsource.setUrl(episode.url);
                        List<PlaySource> plsitSource = new ArrayList<PlaySource>();
                        plsitSource.add(playsource);
                        builder.playUrlList(plsitSource);
                    }
                }
            }
        }


        // Only builds the data; playback starts in playEpisode or switchEpisode.
        playData = builder.create();
    }

    /**
     * handle play event listener
     */
    private IPlayerEventListener playerEventListener = new AbstractPlayerEventListener() {
        @Override
        public void onPreparePlayInfo(String playTag, IPlayInfo info, int timeHistory) {
            super.onPreparePlayInfo(playTag, info, timeHistory);
            if (info != null) {
                Map<String, Object> expandData = info.getExpandData();
                if (expandData != null && (expandData instanceof Map)) {
                    adItem = (SequenceAdItemStruct) expandData.get("subject.sequence.ad.key");
                }
            }
        }

        // Syncs playIndex with the player's current index, for example after the player advances
        // to the next item on its own, and flags live items.
        @Override
        public void onPlayInfoReady(IPlayInfo preInfo, IPlayInfo nextInfo, int curIndex) {
            super.onPlayInfoReady(preInfo, nextInfo, curIndex);
            playIndex = curIndex;
            if (episodeList != null && curIndex < episodeList.size() && SubjectHelper.isLiveContentType(episodeList.get(curIndex).contentType)) {
                isSpecialContent = true;
            }
            onEpisodeReady();
        }

        // Records the current time for ad reports; with no positive total the progress stays 0.
        @Override
        public void onPlayTimeChanged(long curTime, long totalTime, long adTime) {
            super.onPlayTimeChanged(curTime, totalTime, adTime);
            playTime = curTime;
            float progress = 0;
            if (adTime <= 0) {
                progress = 0;
            } else {
                // The ratio is curTime divided by adTime, the third value, which holds the total
                // duration. For example, 30 and 60 give a progress of 0.5. The guard above keeps
                // adTime from being zero.
                progress = curTime * 1.0f / adTime * 1.0f;
            }
            updateProgress(progress);
        }

        // A tip with the ad's copyLink is shown, with linking enabled only when supportLink is 1.
        @Override
        public void onStartPlay(IPlayInfo preInfo, IPlayInfo nextInfo, int curIndex) {
            super.onStartPlay(preInfo, nextInfo, curIndex);
            if (nextInfo != null) {
                Map<String, Object> expandData = nextInfo.getExpandData();
                if (expandData != null && (expandData instanceof Map)) {
                    adItem = (SequenceAdItemStruct) expandData.get("subject.sequence.ad.key");
                    // The tip is shown only when expandData holds the ad key.
                    if (adItem != null) {
                        playerView.showTip(adItem.metaData.copyLink, (adItem.metaData.supportLink == 1));
                    }
                }
            }
        }

        // Reports the click with the latest playTime, then records FLAG_TWO in adClickState.
        @Override
        public void onTipClick(IPlayInfo preInfo, IPlayInfo nextInfo, int curIndex) {
            super.onTipClick(preInfo, nextInfo, curIndex);
            if (nextInfo != null) {
                Map<String, Object> expandData = nextInfo.getExpandData();
                if (expandData != null && (expandData instanceof Map)) {
                    adItem = (SequenceAdItemStruct) expandData.get("subject.sequence.ad.key");
                    if (adItem != null) {
                        if (AdAccess.ins() != null) {
                            AdAccess.ins().actionSubjectSequenceClick(adItem, playTime);
                        }
                        if (null != adItem && null != adItem.metaData) {
                            adClickState = FLAG_TWO;
                        }
                    }
                }
            }
        }

        // The three listed message ids are answered here and never reach handlePlayEvent; every
        // other event, null included, goes to handlePlayEvent and then the base listener.
        @Override
        public Object onPlayEvent(MsgPlayEvent event) {
            Logger.getInstance().log("BasePlayerViewManager", "onPlayEvent=>" + (event != null ? "msgId : " + event.getMsgId() : ""));
            if (event != null) {
                switch (event.getMsgId()) {
                    case MsgPlayEvent.NEED_SHOW_SWITCH_TOAST:
                        return false;
                    case MsgPlayEvent.DO_NOCOPYRIGHT:
                        // Returns true only for subjects of type 2, which handPlayerError also
                        // treats specially for error 9.
                        return subject != null && subject.type == 2;
                    case MsgPlayEvent.SCALE_NEED_ENTERVIEW:
                        return true;
                }
            }
            handlePlayEvent(event);
            return super.onPlayEvent(event);
        }

        // Subject type 2 with error 9 leaves scale mode and exits with reason "nocopyrightexit";
        // error 5 restarts at the first item and notifies the listener. Always returns true.
        @Override
        public boolean handPlayerError(int error) {
            if (subject != null && subject.type == 2 && error == 9) {
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
                handleExit("nocopyrightexit");
            } else {
                if (5 == error) {
                    playIndex = 0;
                    switchEpisode(playIndex);
                    listener.handleViewManager(FLAG_ONE, 512, playIndex);
                }
                super.handPlayerError(error);
            }
            return true;
        }

        // Lets handleExit react to the reason after the base exit.
        @Override
        public void exit(String reason) {
            super.exit(reason);
            handleExit(reason);
        }
    };

    /**
     * Keeps the progress bar, playIndex, mode flags and ad reports in step with player messages;
     * ids not listed are ignored.
     */
    protected void handlePlayEvent(MsgPlayEvent event) {
        if (event != null) {
            switch (event.getMsgId()) {
                case MsgPlayEvent.LIVE_BEFORE:
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.sub_playbefore_toast),
                            Toast.LENGTH_LONG).show();
                    break;
                case MsgPlayEvent.LIVE_END:
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.sub_playend_toast),
                            Toast.LENGTH_LONG).show();
                    break;
                case MsgPlayEvent.FULLSCREEN_MODE:
                    // Reports the switch with an empty code when no subject is set.
                    SubjectReporter.reportWindowSwitch(subject == null ? "" : subject.code, "full");
                    isSmallModel = false;
                    setProgressVisible(false);
                    break;
                case MsgPlayEvent.SCALE_MODE:
                    isSmallModel = true;
                    SubjectReporter.reportWindowSwitch(subject == null ? "" : subject.code, "window");
                    // The bar comes back only when playback has started, the bar is hidden, the
                    // item is not live and no pre-roll ad is running.
                    if (isPlaying
                            && View.INVISIBLE == progressBar.getVisibility()
                            && !isSpecialContent
                            && !adPaused) {
                        setProgressVisible(true);
                    }
                    break;
                case MsgPlayEvent.STARTPLAY_SUCCESS:
                    isPlaying = true;
                    adPaused = false;
                    if (isSmallModel && View.INVISIBLE == progressBar.getVisibility() && !isSpecialContent) {
                        setProgressVisible(true);
                    }
                    if (adItem != null && AdAccess.ins() != null) {
                        AdAccess.ins().actionSubjectSequencePlayingStart(adItem);
                    }
                    break;
                case MsgPlayEvent.CHANGE_SOURCE:
                    isPlaying = false;
                    setProgressVisible(false);
                    break;
                case MsgPlayEvent.PLAY_PROGRAM:
                    isPlaying = false;
                    setProgressVisible(false);
                    updateProgress(0);
                    // The event object is taken as the new index only when it is an Integer, but
                    // it is forwarded to the listener unchanged.
                    Object obj = event.getObj();
                    if (obj instanceof Integer) {
                        playIndex = (Integer) obj;
                    }
                    if (episodeList != null && playIndex < episodeList.size()) {
                        bindEpisodeInfo(episodeList.get(playIndex));
                    }

                    if (listener != null) {
                        listener.handleViewManager(FLAG_ONE, 512, obj);
                    }
                    break;
                case MsgPlayEvent.PRE_AD_START:
                    setProgressVisible(false);
                    adPaused = true;
                    break;
                case MsgPlayEvent.ITEM_END_PLAY:
                    if (adItem != null && AdAccess.ins() != null) {
                        AdAccess.ins().actionSubjectSequencePlayingEnd(adItem, playTime);
                    }
                    adItem = null;
                    // Resets the ad and live state so the next item starts clean.
                    isSpecialContent = false;
                    break;

            }
        }
    }

    /**
     * A play-end exit restarts at the first item and sends code 512, the value of
     * BaseSubPageManager.MSG_CODE_512 (0x0200), with FLAG_ONE; other reasons do nothing here.
     */
    protected void handleExit(String reason) {
        if ("playendexit" == reason) {
            playIndex = 0;
            switchEpisode(playIndex);
            listener.handleViewManager(FLAG_ONE, 512, playIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Routes to the current item's target using linkType1 and contentType1, whichever view was
     * clicked. For videoType 2 the parentSid is passed as sid and the item's sid as eid; any other
     * type passes only its own sid.
     */
    private View.OnClickListener episodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (episodeList != null && playIndex < episodeList.size()) {
                RouterInfo episode = episodeList.get(playIndex);
                BasicRouterInfo.RouterInfoBuilder routerBuilder = new BasicRouterInfo.RouterInfoBuilder();
                routerBuilder.setLinkType(episode.linkType1);
                routerBuilder.setContentType(episode.contentType1);
                if (episode.videoType == 2) {
                    routerBuilder.setSid(episode.parentSid);
                    routerBuilder.setEid(episode.sid);
                } else {
                    routerBuilder.setSid(episode.sid);
                }
                AppRouterUtil.routerTo(focusLayout.getContext(), routerBuilder.build());
            }
        }
    };


}
