/*
 * Runs the left panel of a subject page: an embedded player that plays the programs of the
 * subject's first group, plus its background, play border and ad tip. bindView finds the views;
 * setData then takes a ProgramInfo, picks the start index, builds one PlayData request in
 * buildPlayData and starts it. List clicks arrive through listItemClickListener and go to
 * changePlayIndex, while playerEventListener keeps playIndex, playPosition, adItem and windowMode
 * in step with the player and reports sequence-ad start, click and end. onRevertBundle must run
 * before setData for a saved play index and focus area to take effect.
 */
package com.app.sub.bigsvideo.manager;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.sub.R;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.content.SubjectHelper;
import com.app.sub.content.SubjectReporter;
import com.module.subject.widget.PlayBgView;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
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
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.control.PageManager;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State here is shared by three callers: the list click listener, the player callbacks and the
 * private build methods, all of which read and write playIndex and adItem.
 */
public class LargeWindowLeftViewManager extends BasePage {

    private Context context;
    private FocusManagerLayout focusLayout;
    private FocusTextView programCount;
    private FocusImageView border;
    private PlayBgView playBg;
    private com.lib.view.widget.NetFocusImageView bgImage;
    /**
     * Found in bindView; every start, restart and status change goes through this view, so
     * bindView must run before setData or a list click.
     */
    private PlayerView player;
    private IPlayInfo playInfo;
    private PlayData lastPlayData;
    /**
     * Built by buildPlayData and reused by startPlay and changePlayIndex; for link types 96 and 95
     * changePlayIndex edits it in place, so setData must have built it before the first list
     * click.
     */
    private PlayData playRequest;
    private ProgramInfo subject;

    private boolean playing = false;
    private boolean windowMode = true;
    /**
     * Last position from onPlayTimeChanged, sent along with ad click and ad end reports.
     */
    private long playPosition = 0;
    /**
     * Written by setData, onRevertBundle, onPlayInfoReady, the PLAY_PROGRAM event, exit and
     * changePlayIndex; buildPlayData reads it, so it must hold the wanted index before a rebuild.
     */
    private int playIndex = 0;
    /**
     * Besides a restore, the only value ever assigned is adFocusArea in onTipClick; it is saved
     * and restored so setData can send focus back to the player.
     */
    private int focusArea = 0;
    private boolean isLiveItem = false;

    // recover variable
    private static final String focusAreaKey = "left_focus_area";
    private static final String playIndexKey = "play_index_key";
    /**
     * Set to true only in onRevertBundle and never reset, so it changes how setData and
     * buildPlayData act for the rest of this page's life.
     */
    private boolean restoredFromBundle = false;
    // 焦点区域
    private static final int adFocusArea = 2;
    private boolean adPaused;
    /**
     * The sequence ad tied to the current item; set from list data or player expand data, and
     * cleared at ITEM_END_PLAY.
     */
    private SequenceAdItemStruct adItem;

    // program list data
    private ArrayList<RouterInfo> programList = new ArrayList<RouterInfo>();

    // play fixed rect
    private Rect playRect = new Rect(ScaleUtil.scale(130), ScaleUtil.scale(285),
            ScaleUtil.scale(1328), ScaleUtil.scale(950));

    /**
     * Handed to the list through getListItemClickListener; the selected index is compared against
     * playIndex, which the player callbacks keep current.
     */
    private SubjectCallbacks.PageIndexListener listItemClickListener = new SubjectCallbacks.PageIndexListener() {
        @Override
        public void onPageSelected(int index) {
            // Choosing the item already playing resumes it with status 11 instead of reloading it.
            if (playIndex != index) {
                // index must be a valid position in programList, since get throws for anything
                // outside it.
                RouterInfo info = programList.get(index);
                Object obj = info.adData;
                // Items carrying sequence ad data set adItem before the switch, so ad start and
                // end events are reported.
                if (obj instanceof SequenceAdItemStruct) {
                    // A list item without ad data leaves any earlier adItem in place until
                    // ITEM_END_PLAY or a prepare callback replaces it.
                    adItem = (SequenceAdItemStruct) obj;
                }
                changePlayIndex(index);
            } else {
                player.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
            }
        }
    };

    /**
     * The root view must be a FocusManagerLayout, since it is cast without a check.
     */
    @Override
    public void bindView(View view) {
        context = view.getContext();
        focusLayout = (FocusManagerLayout) view;
        focusLayout.setFindFirstFocusEnable(false);

        player = (PlayerView) view.findViewById(R.id.view_large_sub_playerview);
        playBg = (PlayBgView) view.findViewById(R.id.view_large_playview_bg);
        playBg.setFocusParams(new FocusParams(1.0f, 1.0f, 0, 1.0f));
        border = (FocusImageView) view.findViewById(R.id.view_large_playview_border);
        border.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.video_screen_focused_shadow));
        bgImage = (NetFocusImageView) view.findViewById(R.id.subject_bg_img);
        programCount = (FocusTextView) view.findViewById(R.id.subject_programlist_count);
        // Hidden here, and nothing in this class shows it again.
        programCount.setVisibility(View.INVISIBLE);
        // Clicking the play area sends the same status as choosing the item that is already
        // playing.
        playBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
            }
        });

        // The shadow border is visible only while the play area holds focus.
        playBg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    border.setVisibility(View.VISIBLE);
                } else {
                    border.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void setData(T data) {
        // Data of any other type, or a subject without items, leaves the page unchanged and starts
        // no playback.
        if (data instanceof ProgramInfo) {
            subject = (ProgramInfo) data;
            if (SubjectHelper.hasSubjectItems(subject)) {
                // Only the first group is played; items of any further groups are not used here.
                programList = subject.groups.get(0).items;
                int programSize = programList.size();
                int[] bgColors = new int[]{ResManager.getInstance().getColor(R.color.color_theme), ResManager.getInstance().getColor(R.color.color_theme)};
                GradientDrawable gdH = DefaultValues.createGradientDrawable(bgColors[0], bgColors[1]);
                // Same gradient for loading, empty and failure, with no loading listener.
                bgImage.displayImageWithPlaceholdersAndListener(subject.backgroundImage, 0, gdH, gdH, gdH, null);
                // A restored play index takes priority over the subject's initial link value.
                if (!restoredFromBundle && !TextUtils.isEmpty(subject.playLinkValue)) {
                    playIndex = SubjectHelper.indexOfLinkValue(subject.playLinkValue, programList);
                }
                // The request has to be built before startPlay, which sends playRequest as it
                // stands.
                buildPlayData();
                // startPlay only checks the upper bound; the index itself already went into
                // playRequest during buildPlayData.
                startPlay(playIndex);
                if (restoredFromBundle) {
                    // Focus goes back to the player only when the ad tip held focus when the state
                    // was saved.
                    if (adFocusArea == focusArea) {
                        focusLayout.setFocusedView(playBg, 0);
                    }
                }
            }
        }
    }

    /**
     * Stores focusArea and playIndex under the two keys; a bundle of another type is passed to
     * super only.
     */
    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (bundle instanceof Bundle) {
            Bundle savedBundle = (Bundle) bundle;
            savedBundle.putInt(focusAreaKey, focusArea);
            savedBundle.putInt(playIndexKey, playIndex);
        }
    }

    /**
     * Must run before setData, which is where restoredFromBundle, focusArea and playIndex are
     * read.
     */
    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle instanceof Bundle) {
            restoredFromBundle = true;
            Bundle restoreBundle = (Bundle) bundle;
            // Both keys must be present; a missing entry turns into a null Integer and fails on
            // unboxing.
            focusArea = (Integer) restoreBundle.get(focusAreaKey);
            playIndex = (Integer) restoreBundle.get(playIndexKey);
        }
    }

    /**
     * The list calls onPageSelected on this listener when the user picks an item.
     */
    public SubjectCallbacks.PageIndexListener getListItemClickListener() {
        return listItemClickListener;
    }


    /**
     * Attached in buildPlayData, so no callbacks arrive before setData has built a request.
     */
    private IPlayerEventListener playerEventListener = new AbstractPlayerEventListener() {

        @Override
        public void onPreparePlayInfo(String previousSource, IPlayInfo preparedPI, int index) {
            super.onPreparePlayInfo(previousSource, preparedPI, index);
            if (preparedPI != null) {
                Map<String, Object> expandData = preparedPI.getExpandData();
                if (expandData != null && expandData instanceof Map) {
                    // The prepared item's expand data decides the current adItem, replacing any
                    // set earlier.
                    adItem = (SequenceAdItemStruct) expandData.get("subject.sequence.ad.key");
                }
            }

        }

        @Override
        public void onPlayInfoReady(IPlayInfo currentPI, IPlayInfo nextPI, int index) {
            super.onPlayInfoReady(currentPI, nextPI, index);
            // Keeps playIndex equal to the player's current index, so a later list click on the
            // same item counts as a reselect.
            playIndex = index;
            if (programList != null && index < programList.size()) {
                RouterInfo routerInfo = programList.get(index);
                // Only ever set to true here; case 21 clears it when playback ends.
                if (SubjectHelper.isLiveContentType(routerInfo.contentType)) {
                    isLiveItem = true;
                }
            }

        }

        @Override
        public void onStartPlay(IPlayInfo currentPI, IPlayInfo nextPI, int reason) {
            super.onStartPlay(currentPI, nextPI, reason);
            if (nextPI != null) {
                Map<String, Object> expandData = nextPI.getExpandData();
                if (expandData != null && expandData instanceof Map) {
                    adItem = (SequenceAdItemStruct) expandData.get("subject.sequence.ad.key");
                    // The tip is shown only when the expand data holds an ad with metaData.
                    if (adItem != null && adItem.metaData != null) {
                        // supportLink equal to 1 becomes true; any other value hides that option.
                        player.showTip(adItem.metaData.copyLink, adItem.metaData.supportLink == 1);
                    }
                }
            }
        }

        // Reports the ad click with the last known position, and sets adFocusArea so a saved state
        // later puts focus back on the player.
        @Override
        public void onTipClick(IPlayInfo currentPI, IPlayInfo nextPI, int reason) {
            super.onTipClick(currentPI, nextPI, reason);
            if (nextPI != null) {
                Map<String, Object> expandData = nextPI.getExpandData();
                if (expandData != null && expandData instanceof Map) {
                    adItem = (SequenceAdItemStruct) expandData.get("subject.sequence.ad.key");
                    if (adItem != null && null != AdAccess.ins()) {
                        AdAccess.ins().actionSubjectSequenceClick(adItem, playPosition);
                    }
                    if (adItem != null && adItem.metaData != null) {
                        focusArea = adFocusArea;
                    }
                }
            }
        }

        @Override
        public void onPlayTimeChanged(long pos, long duration, long beginTime) {
            super.onPlayTimeChanged(pos, duration, beginTime);
            // Kept so ad click and ad end reports can send the position.
            playPosition = pos;
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent msg) {
            Logger.getInstance().log("LargeWindowLeftViewManager", "onPlayEvent=>" + (msg != null ? "msgId : " + msg.getMsgId() : ""));
            if (msg != null) {
                // Only the listed message ids change state; every other id goes to the default
                // handling.
                switch (msg.getMsgId()) {
                    case MsgPlayEvent.LIVE_BEFORE:
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.sub_playbefore_toast), Toast.LENGTH_LONG).show();
                        break;
                    case MsgPlayEvent.LIVE_END:
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.sub_playend_toast), Toast.LENGTH_LONG).show();
                        break;
                    case MsgPlayEvent.FULLSCREEN_MODE:
                        // An absent subject is reported with an empty sid.
                        SubjectReporter.reportWindowSwitch(subject == null ? "" : subject.sid, "full");
                        windowMode = false;
                        break;
                    case MsgPlayEvent.SCALE_MODE:
                        SubjectReporter.reportWindowSwitch(subject == null ? "" : subject.sid, "window");
                        windowMode = true;
                        break;
                    case MsgPlayEvent.PLAY_PROGRAM:
                        playing = false;
                        Object obj = msg.getObj();
                        if (obj instanceof Integer) {
                            // The finished index is stored and sent to the listener as event 512
                            // so the list can follow along.
                            playIndex = (Integer) obj;
                        }
                        if (listener != null) {
                            // The raw message object is forwarded even when it is not an Integer
                            // and playIndex was left unchanged.
                            listener.handleViewManager(1, 512, obj);
                        }
                        break;
                    case MsgPlayEvent.STARTPLAY_SUCCESS:
                        // A successful start clears adPaused and, when the item has an ad, reports
                        // the ad start.
                        playing = true;
                        adPaused = false;
                        if (adItem != null) {
                            if (null != AdAccess.ins()) {
                                AdAccess.ins().actionSubjectSequencePlayingStart(adItem);
                            }
                        }
                        break;
                    case MsgPlayEvent.CHANGE_SOURCE:
                        playing = false;
                        break;
                    // Ids 14 and 25 return fixed answers without the default handling.
                    case MsgPlayEvent.NEED_SHOW_SWITCH_TOAST:
                        return false;
                    case MsgPlayEvent.ITEM_END_PLAY:
                        if (adItem != null) {
                            if (null != AdAccess.ins()) {
                                AdAccess.ins().actionSubjectSequencePlayingEnd(adItem, playPosition);
                            }
                        }
                        // The ad and live flags are cleared at the end of each item so they do not
                        // carry into the next one.
                        adItem = null;
                        isLiveItem = false;
                        break;
                    case MsgPlayEvent.PRE_AD_START:
                        adPaused = true;
                        break;
                    case MsgPlayEvent.SCALE_NEED_ENTERVIEW:
                        return true;
                    default:
                        break;
                }
            }
            return super.onPlayEvent(msg);
        }

        // Returns true for every code; it ends play only on the last item, e.g. with 5 programs an
        // error at playIndex 4 calls exit, while one at index 2 does not.
        @Override
        public boolean handPlayerError(int code) {
            super.handPlayerError(code);
            // 最后一个节目出错时结束播放
            if (programList != null && programList.size() > 0 && playIndex == programList.size() - 1) {
                // Calls this listener's own exit override below.
                exit("playendexit");
            }
            return true;
        }

        @Override
        public void exit(String reason) {
            super.exit(reason);
            // Compares references, so this matches only the literal passed by handPlayerError or
            // an interned equal string.
            if ("playendexit" == reason) {
                // After the list ends, play restarts at the first item and the listener is told
                // the new index.
                playIndex = 0;
                // changePlayIndex rebuilds or edits the request for index 0 and starts it at once.
                changePlayIndex(playIndex);
                listener.handleViewManager(1, 512, playIndex);
            }
        }
    };

    /**************************************************************************************************************************************************
     * 私有方法
     **************************************************************************************************************************************************
     */
    private void buildPlayData() {
        // Sets the same listener object again on each rebuild.
        player.setPlayEventListener(playerEventListener);
        PlayData.Builder builder = new PlayData.Builder();
        builder.listContentType(subject.contentType);
        builder.rect(playRect);
        // After restore in full-screen mode the player gets status 11 before the request is
        // rebuilt.
        if (restoredFromBundle && !windowMode) {
            player.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
        }
        builder.playMode(3);
        // Uses the current playIndex, which is why changePlayIndex assigns playIndex before
        // calling this method.
        builder.playIndex(playIndex);
        // The whole program list is wrapped again on each build.
        CachePlayListHelper listHelper = CachePlayListHelper.getInstanceByOnePage(SubjectHelper.toPlayInfoList(programList));
        builder.playListHelper(listHelper);
        //private playData construct.
        if (programList != null && programList.size() > 0 && playIndex < programList.size()) {
            RouterInfo info = programList.get(playIndex);
            // Link types 27 and 29 play as webcast, 7 as live and 33 as sportlive, with the link
            // value used as sid.
            if (27 == info.linkType || 29 == info.linkType) {
                builder.sid(info.linkValue);
                builder.contentType("webcast");
            } else if (7 == info.linkType) {
                builder.sid(info.linkValue);
                builder.contentType("live");
            } else if (33 == info.linkType) {
                builder.sid(info.linkValue);
                builder.contentType("sportlive");
            } else if (info.linkType == 96) {
                builder.pid(info.parentSid);
                builder.sid(info.linkValue);
            } else if (info.linkType == 95) {
                builder.vid(info.linkValue);
            } else if (subject.mode == 8) {
                builder.sid(info.linkValue);
                builder.contentType("reservation");
                builder.specialDefine(1, 1);
            }
            // An ad video with a direct URL brings its own single play source.
            if ("ad_video".equals(info.contentType) && !TextUtils.isEmpty(info.playUrl)) {
                PlaySource source = new PlaySource();
                source.setSource(info.playSource);
                source.setUrl(info.playUrl);
                List<PlaySource> list = new ArrayList<PlaySource>();
                list.add(source);
                // The list holds exactly this one source.
                builder.playUrlList(list);
            }
        }
        playRequest = builder.create();
    }

    /**
     * index is used only for the bounds check; which item plays comes from the request itself.
     */
    private void startPlay(int index) {
        // Out-of-range indices are skipped without notice; only the upper bound is checked.
        if (programList != null && index < programList.size()) {
            player.startPlay(playRequest);
        }
    }

    /**
     * For types 96 and 95 playIndex is not set here; onPlayInfoReady updates it once the player
     * reports the new item.
     */
    private void changePlayIndex(int index) {
        if (programList != null && index < programList.size()) {
            RouterInfo info = programList.get(index);
            // Link types 96 and 95 change the item on the request; for other types the request
            // is built again for the selected index.
            if (info.linkType == 96) {
                playRequest.changePlayItem(info.parentSid, info.linkValue, "", index);
            } else if (info.linkType == 95) {
                playRequest.changePlayItem("", "", info.linkValue, index);
            } else {
                playIndex = index;
                buildPlayData();
            }
            // Starts the edited or rebuilt request in either case.
            player.startPlay(playRequest);
        }
    }

}
