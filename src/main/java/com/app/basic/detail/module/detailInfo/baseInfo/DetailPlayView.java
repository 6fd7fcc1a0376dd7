/*
 * Shows a detail-page video in a small window and lays tip overlays over it, chosen by the integer
 * state playType. setData builds PlayData from the play info in DetailDataManager and hands it to
 * startPlay. The anonymous player listener then updates progress, the current playInfo and the
 * busy flags, and moves the state through showPlayTip, onPlayEnd and handlePlayError. onPlayClick
 * either starts charging (trial-over or member-needed states) or asks for full screen; a
 * successful charge, or onPaySuccess, reaches restartPlay. restartPlay clears playData so
 * startPlay replays the program instead of only switching to full screen. While the player reports
 * full-screen scale mode, key events go straight to it.
 */
package com.app.basic.detail.module.detailInfo.baseInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.basic.R;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.manager.DetailDataManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.define.PlayDefine;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes.ChargeParams;
import com.lib.account.MemberTypes.ResultListener;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

public class DetailPlayView extends FocusRelativeLayout {

    /**
     * Tag passed to every DetailUtils log call in this class.
     */
    private final String TAG = "DetailPlayView";

    /**
     * Lets the host learn when the player moves on to another program's play info (message 20 in
     * onPlayEvent).
     */
    public interface PlayEventCallback {
        void onPlayInfoChanged(IPlayInfo playInfo);
    }

    private PlayerView playerView;

    private PlayEventCallback playEventCallback;
    private FocusTextView fullscreenTipText;
    private FocusRelativeLayout tipsLayout;

    private FocusRelativeLayout typeLayout;
    private FocusTextView typeText;

    private FocusTextView memberTipText;
    private FocusTextView openVipText;

    private FocusRelativeLayout normalOverLayout;
    private FocusTextView normalOverText;

    private FocusTextView errorText;

    private HorizontalProgressBar progressBar;

    /**
     * Latest play info from the player, set by onPlayInfoReady and by message 20; state 3 reads it
     * to decide between member and pay wording.
     */
    private IPlayInfo playInfo;
    /**
     * Data of the program last started; startPlay compares a new request's sid with it, and
     * restartPlay and playWithData clear it to force a real restart.
     */
    private PlayData playData;
    private ProgramDetailInfo detailData;

    /**
     * State codes kept in sync with the overlays by showPlayTip: 0 formal play, 1 trial, 2 trial
     * over, 3 member or payment needed, 4 trailer, 5 no stream, 6 play over, 7 error tip.
     */
    private int playType = 0;//判断当前是什么状态：正常，试看结束。。。。。

    /**
     * Last value asked of playPause, so resume and store are only sent when it changes.
     */
    private boolean isPlaying = true;
    private boolean hasFocus = false;

    /**
     * Set true once onPlayClick opens charging; while true, onPaySuccess does nothing and restarts
     * rely on the charge result listener.
     */
    private boolean paySuccess = false;//是否已发起过付费流程

    /**
     * Messages 10 and 23 raise these flags, and message 20 or any startPlay clears them; they are
     * read only through isBusy.
     */
    private boolean isSwitchingPlay = false;//是否正在切换播放
    private boolean isPlayPending = false;//是否正在准备播放

    /**
     * Window in scaled design pixels: left 132, top 90, width 996-132=864, height 576-90=486. The
     * progress bar's 864 width matches this width, and startPlay resets every PlayData to this
     * rect.
     */
    private Rect playRect = new Rect(ScaleUtil.scale(132), ScaleUtil.scale(90), ScaleUtil.scale(996), ScaleUtil.scale(576));//播放页在详情页的位置

    public DetailPlayView(Context context) {
        super(context);
        initViews();
    }

    public DetailPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DetailPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout, hooks the player listener, builds the progress bar in code, then draws
     * the overlays for the starting state 0.
     */
    private void initViews() {
        View viewContainer = ResManager.getInstance().inflate(R.layout.detail_play_view, this, true);
        playerView = viewContainer.findViewById(R.id.detail_player_view);
        // Field initializers run before the constructor body, so playEventListener is already
        // assigned when initViews runs.
        playerView.setPlayEventListener(playEventListener);
        playerView.setFocusable(false);//暂时不需要处理焦点事件
        tipsLayout = viewContainer.findViewById(R.id.detail_play_tips_layout);
        typeLayout = viewContainer.findViewById(R.id.detail_play_type_layout);
        normalOverLayout = viewContainer.findViewById(R.id.detail_play_normal_over_layout);
        typeText = viewContainer.findViewById(R.id.detail_play_type_text);
        fullscreenTipText = viewContainer.findViewById(R.id.detail_play_clickok_fullscreen_text);

        memberTipText = viewContainer.findViewById(R.id.detail_play_member_tip_text);
        openVipText = viewContainer.findViewById(R.id.detail_play_open_vip_text);

        openVipText.setBackgroundDrawable(new OpenVipBackground());//设置按钮的背景

        normalOverText = viewContainer.findViewById(R.id.detail_play_normal_over_text);
        errorText = viewContainer.findViewById(R.id.view_detail_play_error_text);

        // A bar of 864x6 scaled pixels, pinned to the bottom of tipsLayout; it stays hidden until
        // states 0, 1 or 4 show it.
        progressBar = new HorizontalProgressBar(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(864), ScaleUtil.scale(6));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.GONE);
        progressBar.setColor(ResManager.getInstance().getColor(R.color.detail_play_progress), ResManager.getInstance().getColor(R.color.transparent));
        progressBar.setIsNeedSpaceAndRound(false, false);
        progressBar.setProgress(0f);
        tipsLayout.addView(progressBar);

        // playType is still 0 here, so the first overlay is the formal-play one.
        showPlayTipType(playType);
    }

    /**
     * Only these states have a running video that can fill the screen; states 2, 3, 5, 6 and 7
     * show a tip instead.
     */
    private boolean isFullScreenPlayType() {
        //正式播放、试看、预告片时可点击确认进入全屏
        return playType == 0 || playType == 1 || playType == 4;
    }

    public void setOnPlayEventCallBack(PlayEventCallback callback) {
        playEventCallback = callback;
    }

    /**
     * Needs a non-null detailInfo and play info already loaded in DetailDataManager. A null
     * contentType becomes "" before it reaches the builder.
     */
    public void setData(ProgramDetailInfo detailInfo) {
        detailData = detailInfo;

        if (detailData.contentType == null) {
            detailData.contentType = "";
        }

        VodPlayInfo vodPlayInfo = DetailDataManager.getInstance().getPlayInfo();
        // The play info goes to PlayInfoCenter before any start, so the player can read it.
        PlayInfoCenter.setDetailInfo(vodPlayInfo);

        PlayData.Builder builder = new PlayData.Builder();
        builder.rect(playRect);

        // With episodes, pid is the program sid, sid is the episode DetailDataManager marks as
        // playing, and the state is 0. Without episodes, startPlay(null, ...) forces state 5
        // whatever type is passed.
        if (!CollectionUtils.isEmpty(vodPlayInfo.episodeList)) {
            builder.pid(detailData.sid);
            builder.sid(DetailDataManager.getInstance().playingSid);
            builder.contentType(detailData.contentType);
            builder.listTitle(detailData.title);
            builder.isShortListType(false);
            startPlay(builder.create(), 0);
        } else {
            startPlay(null, 5);
        }
    }

    /**
     * Restarts only if onPlayClick started no charge and the state is 1, 2, 3, 5 or 7 (not 0, 4 or
     * 6). restartPlay then sets the state back to 0.
     */
    public void onPaySuccess() {
        DetailUtils.saveDetailInfo(TAG, "receivePaySuccess : " + paySuccess + ", playType : " + playType);
        if (!paySuccess && playType != 0 && playType != 4 && playType != 6) {//  没有结束
            paySuccess = false;
            restartPlay();
        }
    }

    /**
     * States 2 and 3 open charging, and authStatus "end" or "fail" tells the charge flow which
     * case it is. Result code 101 or 102 calls restartPlay; any other code leaves the overlay as
     * it is. Any other state asks for full screen, which in states 5, 6 and 7 only shows a toast.
     */
    public void onPlayClick() {
        if (playType == 2 || playType == 3) {
            // Marks that charging was started, so a later onPaySuccess is ignored.
            paySuccess = true;//购买过一次以后 就给一个 标记 表明购买过了
            ChargeParams chargeParams = new ChargeParams();
            if (playType == 2) {
                chargeParams.authStatus = "end";
            } else if (playType == 3) {
                chargeParams.authStatus = "fail";
            }
            chargeParams.addFlag(1);
            chargeParams.memberCode = PlayUtil.getCurrentProductCode();
            chargeParams.sid = DetailDataManager.getInstance().getSid();
            chargeParams.sidTitle = DetailDataManager.getInstance().getDetailInfo().title;
            chargeParams.resultListener = new ResultListener() {
                @Override
                public void onResult(int resultCode, Object object) {
                    if (CollectionUtils.containsInt(resultCode, new int[]{102, 101})) {
                        restartPlay();
                    }
                }
            };
            MemberManager.getInstance().charge(chargeParams);
        } else {
            //切到全屏
            setPlayFullScreenStatus(true);
        }
    }

    /**
     * Focus is stored for message 4, which re-shows the hint on return to the small window. Here
     * the hint follows focus only in playable states.
     */
    public void setFocus(boolean focus) {
        hasFocus = focus;
        if (isFullScreenPlayType()) {
            fullscreenTipText.setVisibility(focus ? View.VISIBLE : View.GONE);
        }
    }

    //设置播放器全屏显示
    public void setPlayFullScreenStatus(boolean isPlayFullScreen) {//设置视频全屏 true 全屏  false 小窗口
        // Scale mode is read once. Boolean true means full screen; a non-Boolean counts as neither
        // state in the checks below. In playable states, a full-screen request switches the player
        // over when it reports the small window.
        Object object = playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
        DetailUtils.saveDetailInfo(TAG, "setPlayFullScreenStatus isFullScreen:" + isPlayFullScreen + " mDetailPlayType:" + playType + " isFullScreenMode:" + object);

        if (isFullScreenPlayType()) {//可全屏的播放类型
            if (isPlayFullScreen && object instanceof Boolean && !(Boolean) object && playerView != null) {
                progressBar.setVisibility(View.GONE);
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
            }
        }

        // Full-screen requests in non-playable states only toast: 5 no stream, 6 play over, 7 the
        // current error text if it is not empty. States 2 and 3 do nothing.
        if (isPlayFullScreen && !(playType == 0 || playType == 4 || playType == 1)) {
            //不能全屏播放时只给出提示
            if (playType == 5) {
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.detail_play_no_stream), Toast.LENGTH_SHORT).show();
            } else if (playType == 6) {
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.detail_play_over), Toast.LENGTH_SHORT).show();
            } else if (playType == 7) {
                String content = errorText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), content, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Uses the value read before the first block. A playable full-screen request that was
            // just switched there still passes this check and sets full screen again.
            if (object instanceof Boolean && ((Boolean) object).booleanValue() == isPlayFullScreen) { //如果本身就处于目标屏幕状态
                return;
            }
            //设置视频显示 全屏,就让他一直显示；  不是全屏 就让他消失；
            if (isPlayFullScreen) {
                playerView.setVisibility(View.VISIBLE);
            } else {
                // Leaving full screen in states 2, 3, 5, 6 or 7 hides the video so the tip overlay
                // stands alone; playable states keep it in the small window.
                if (playType != 0 && playType != 4 && playType != 1) {
                    playerView.setVisibility(View.GONE);
                }
            }
            //全屏时隐藏进度条
            if (isPlayFullScreen) {
                progressBar.setVisibility(View.GONE);
            }

            playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, isPlayFullScreen);
        }
    }

    /**
     * The whole view's visibility always follows play. While the error text shows, the player is
     * neither resumed nor stored and isPlaying keeps its value. Example: isPlaying true, then
     * play(false) stores the player and sets it false; a second play(false) does nothing.
     */
    public void playPause(boolean play) {
        DetailUtils.saveDetailInfo(TAG, "playPause play:" + play + " mIsPlay:" + isPlaying);
        setVisibility(play ? View.VISIBLE : View.GONE);//显示界面是否可见
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            return;
        }
        if (play != isPlaying && playerView != null) {
            isPlaying = play;
            if (isPlaying) {
                playerView.resume();
            } else {
                playerView.store();
            }
        }
    }

    /**
     * True from message 10 or 23 until message 20 or the next startPlay.
     */
    private boolean isBusy() {
        return isSwitchingPlay || isPlayPending;
    }

    /**
     * Registers the play info again with the flag true. It then clears playData so startPlay's
     * same-sid shortcut cannot turn the restart into a bare full-screen switch. If playData was
     * already null, startPlay ends in state 5.
     */
    public void restartPlay() {//支付成功之后会进入到这里，需先把当前播放数据置空
        PlayInfoCenter.setDetailInfo(DetailDataManager.getInstance().getPlayInfo(), true);
        PlayData previousPlayData = playData;
        playData = null;
        playType = 0;
        startPlay(previousPlayData, playType);
    }

    public void playWithData(PlayData play) {
        // In state 6, forgetting playData lets the finished program start again even when the sid
        // is the same.
        if (playType == 6) {
            playData = null;
        }

        // While an error shows, asking again for the same sid only repeats the error as a toast.
        if (errorText != null && errorText.getVisibility() == View.VISIBLE && play != null && playData != null) {
            if (TextUtils.equals(play.getSid(), playData.getSid())) {
                String content = errorText.getText().toString();
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), content, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The state is set to 0 before the full-screen request, so setPlayFullScreenStatus treats
        // the request as playable and switches to full screen.
        playType = 0;
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0f);
        setPlayFullScreenStatus(true);
        startPlay(play, playType);
    }

    public void startPlay(PlayData play, int type) {//要播放的地方
        // Both busy flags are cleared first. A null play always means state 5 (no stream).
        DetailUtils.saveDetailInfo(TAG, "startPlay playData sid:" + ((play == null) ? "is null!" : play.getSid()) + " type:" + type);
        isSwitchingPlay = false;
        isPlayPending = false;
        if (play == null) {
            playType = 5;
            showPlayTipType(playType);
        } else {
            // Each incoming PlayData gets the small-window rect and the non-list type, whatever
            // its caller set.
            play.changeRect(playRect);
            play.changePlayListType(false);
            DetailUtils.saveDetailInfo(TAG, "startPlay mCurPlayData sid:" + ((playData == null) ? "is null!" : playData.getSid()) + " type:" + type);

            if (playData != null) {//播放过一次
                // Same sid with the open-VIP button hidden means the video is already playing, so
                // it only goes full screen. With the button showing (states 2 and 3), the same sid
                // is started again.
                if (TextUtils.equals(play.getSid(), playData.getSid()) && openVipText.getVisibility() != View.VISIBLE) {
                    //同一个视频再次点击时直接切到全屏，不重新播放
                    setPlayFullScreenStatus(true);
                    return;
                }
            }
            playerView.setVisibility(View.VISIBLE);
            playData = play;
            playType = type;
            // Only types 0 and 4 reach playerView.startPlay; other types just show the player view
            // and draw their overlay.
            switch (type) {
                case 0:
                case 4:
                    playerView.startPlay(playData);
                    break;
            }
            showPlayTipType(playType);
        }
    }

    /**
     * Shorthand for states that need no error text.
     */
    public void showPlayTipType(int type) {
        showPlayTip(type, "");
    }

    public void showPlayTip(int type, String tip) {
        // Sets playType before drawing, so every overlay change also changes the state. Each case
        // toggles only the views it names: state 3, for example, leaves progressBar and
        // normalOverLayout as they were. An unknown type only stores the value.
        DetailUtils.saveDetailInfo(TAG, "showDetailPlayTipView type:" + type);
        playType = type;
        // Dark gradient built on every call; states 2, 3, 5, 6 and 7 use it as the tips
        // background, state 0 clears it, and states 1 and 4 leave it as it was.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#01050d"), Color.parseColor("#000e2e")});
        switch (type) {
            case 0://正式播放
                normalOverLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsLayout.setBackgroundDrawable(null);
                typeLayout.setVisibility(View.GONE);//这个是试看
                memberTipText.setVisibility(View.GONE);
                openVipText.setVisibility(View.GONE);
                break;
            case 1:
                memberTipText.setVisibility(View.GONE);
                openVipText.setVisibility(View.GONE);
                normalOverLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);//这个是试看
                typeText.setText(ResManager.getInstance().getString(R.string.detail_play_toseeing));
                break;
            case 2:
                fullscreenTipText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tipsLayout.setBackgroundDrawable(gradientDrawable); //这个背景应该是渐变的
                typeLayout.setVisibility(View.GONE);//这个是试看
                memberTipText.setVisibility(View.VISIBLE);
                memberTipText.setText(ResManager.getInstance().getString(R.string.detail_play_tosee_over));
                openVipText.setVisibility(View.VISIBLE);
                break;
            case 3:
                fullscreenTipText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                tipsLayout.setBackgroundDrawable(gradientDrawable);
                typeLayout.setVisibility(View.GONE);//这个是试看  默认都不能显示
                memberTipText.setVisibility(View.VISIBLE);
                memberTipText.setText(ResManager.getInstance().getString(R.string.detail_play_please_openvip));
                openVipText.setVisibility(View.VISIBLE);
                // Pay wording replaces member wording only when playInfo is a VodPlayInfo with a
                // nonzero charge type and its sid matches the current playData.
                if (playInfo instanceof VodPlayInfo && ((VodPlayInfo) playInfo).getChargeType() != 0) {
                    if (playData != null) {//播放过一次  切换的时候 需要 重新获取 text
                        if (TextUtils.equals(playInfo.getSid(), playData.getSid())) {
                            memberTipText.setText(ResManager.getInstance().getString(R.string.detail_play_please_pay));
                            openVipText.setText(ResManager.getInstance().getString(R.string.detail_play_click_pay));
                        }
                    }
                }
                break;
            case 4:
                memberTipText.setVisibility(View.GONE);
                openVipText.setVisibility(View.GONE);
                normalOverLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                typeText.setText(ResManager.getInstance().getString(R.string.detail_play_trailer));
                break;
            case 5:
                fullscreenTipText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);

                tipsLayout.setBackgroundDrawable(gradientDrawable);
                normalOverLayout.setVisibility(View.VISIBLE);
                normalOverText.setText(ResManager.getInstance().getString(R.string.detail_play_no_stream));
                break;
            case 6:
                fullscreenTipText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);

                tipsLayout.setBackgroundDrawable(gradientDrawable);
                normalOverLayout.setVisibility(View.VISIBLE);
                normalOverText.setText(ResManager.getInstance().getString(R.string.detail_play_over));
                break;
            case 7:   //播放错误提示
                memberTipText.setVisibility(View.GONE);
                openVipText.setVisibility(View.GONE);
                fullscreenTipText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                tipsLayout.setBackgroundDrawable(gradientDrawable);
                typeLayout.setVisibility(View.GONE);
                normalOverLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                // This text is what playWithData and setPlayFullScreenStatus repeat as a toast,
                // and its visibility blocks playPause.
                errorText.setText(tip);
                break;
        }
    }

    public void finishPlay() {
        if (playerView != null) {
            DetailUtils.saveDetailInfo(TAG, "finishPlay!");
            playerView.finishPlay();
        }
    }


    /**
     * Reached from exit for any unknown exit source. It leaves full screen first, then maps formal
     * play and trailer to 6 and trial to 2. Other states keep their value and their overlay is
     * drawn again.
     */
    private void onPlayEnd() {
        DetailUtils.saveDetailInfo(TAG, "playEnd mDetailPlayType:" + playType);

        setPlayFullScreenStatus(false);

        switch (playType) {
            case 0:
            case 4:
                //背景页面显示 完结
                playType = 6;
                break;
            case 1:
                //试看结束
                playType = 2;
                break;
        }

        fullscreenTipText.setVisibility(View.GONE);

        showPlayTipType(playType);
    }

    /**
     * Registered with the player in initViews; every player callback in this class comes through
     * here.
     */
    private IPlayerEventListener playEventListener = new AbstractPlayerEventListener() {

        @Override
        public void onPlayInfoReady(IPlayInfo playInfo, IPlayInfo nextPlayInfo, int duration) {
            super.onPlayInfoReady(playInfo, nextPlayInfo, duration);
            DetailPlayView.this.playInfo = playInfo;
        }

        @Override
        public void onPlayTimeChanged(long currentPosition, long totalDuration, long duration) {
            // Ratio of position to duration (not totalDuration), done in float: 30000 of 120000
            // gives 0.25. A zero duration keeps 0 and so avoids dividing by zero.
            super.onPlayTimeChanged(currentPosition, totalDuration, duration);
            if (progressBar != null) {
                float progress = 0f;
                if (0 != duration) {
                    progress = (float) currentPosition / duration;
                }
                progressBar.setProgress(progress);
            }
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent msgPlayEvent) {
            // A null message goes straight to the base handler.
            if (msgPlayEvent == null) return super.onPlayEvent(msgPlayEvent);
            DetailUtils.removeDetailInfo(TAG, "onPlayEvent : " + msgPlayEvent.getMsgId());
            // Messages 12 and 25 return true, and 26 returns whether the state is 0. Every other
            // id, after any handling, is passed to the base handler.
            switch (msgPlayEvent.getMsgId()) {
                case 3://切到全屏播放
                    playerView.setFocusable(true);
                    fullscreenTipText.setVisibility(GONE);
                    // In full screen the small-window tips and progress bar are hidden, and the
                    // player takes focus.
                    tipsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 4://正在小屏幕播放
                    playerView.setFocusable(false);
                    // On return to the small window the full-screen hint shows only if this view
                    // holds focus and the state is playable.
                    if (hasFocus && isFullScreenPlayType()) {
                        fullscreenTipText.setVisibility(VISIBLE);
                    }
                    tipsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(isFullScreenPlayType() ? VISIBLE : GONE);
                    // Notifies the page manager with code 22 only when the player confirms it is
                    // in the small window.
                    Object object = playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
                    if (object instanceof Boolean && !((Boolean) object)) {//播放器不在全屏
                        DetailDataManager.getInstance().notifyPageManager(22, true);
                    }
                    break;
                case 12: {
                    return true;
                }
                case 10: {
                    isSwitchingPlay = true;
                    isPlayPending = false;
                    break;
                }
                case 20: {
                    // Only an IPlayInfo payload counts: it clears the busy flags, resets progress,
                    // stores the info and passes it to the callback. Any other payload is ignored.
                    if (msgPlayEvent.getObj() instanceof IPlayInfo) {
                        isSwitchingPlay = false;
                        isPlayPending = false;
                        progressBar.setProgress(0);
                        playInfo = (IPlayInfo) msgPlayEvent.getObj();
                        if (playEventCallback != null) {
                            playEventCallback.onPlayInfoChanged(playInfo);
                        }
                    }
                    break;
                }
                case 23: {
                    isPlayPending = true;
                    break;
                }
                case 22://为 true 时显示试看提示
                    // Only a Boolean true selects trial state 1; any other payload, null included,
                    // selects state 0.
                    if (msgPlayEvent.getObj() instanceof Boolean && ((Boolean) msgPlayEvent.getObj()).booleanValue()) {
                        showPlayTipType(1);
                    } else {
                        showPlayTipType(0);
                    }
                    break;
                case 26:
                    return playType == 0;
                case 25:
                    return true;
            }
            return super.onPlayEvent(msgPlayEvent);
        }

        @Override
        public void exit(String from) {
            // "backtokidsexit" hides the parent, which the cast requires to be a View, and
            // finishes play. Every other source leaves full screen first, then maps to a state and
            // tip. Two sources go through handlePlayError without a toast, and unknown sources
            // count as a normal end.
            super.exit(from);
            DetailUtils.saveDetailInfo(TAG, "play exit type:" + from);
            //返回儿童模式时隐藏控件并停止播放，否则先退出全屏再显示对应提示
            switch (from) {
                case "backtokidsexit"://返回儿童模式
                    ((View) getParent()).setVisibility(GONE);
                    finishPlay();
                    break;
                default:
                    Object object = playerView != null ? playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE) : null;
                    if (object instanceof Boolean && ((Boolean) object).booleanValue()) {//--  设置播放器全屏显示
                        setPlayFullScreenStatus(false);
                    }
                    String tipText = "";
                    switch (from) {
                        case "checkvipbackexit":
                            playType = 7;
                            tipText = "播放失败，数据获取异常或当前版本不支持";
                            break;
                        case "playauthfaildexitwithnotosee":
                            playType = 3;
                            break;
                        case "playauthfaildexitwithtoseecomplete":
                            playType = 2;
                            break;
                        case "nocopyrightexit":
                            handlePlayError(9, false);
                            return;
                        case "snmauthfaildexit":
                            playType = 7;
                            tipText = "云视听播控平台鉴权失败";
                            break;
                        case "expiredexit":
                            playType = 7;
                            tipText = "该视频已被删除";
                            break;
                        case "errorexit":
                            handlePlayError(1, false);
                            return;
                        case "neterrorexit":
                            playType = 7;
                            tipText = ResManager.getInstance().getString(R.string.common_net_content_error);
                            break;
                        default:
                            onPlayEnd();
                            return;
                    }
                    // Draws the overlay for the state picked above, with tipText empty for states
                    // 2 and 3.
                    showPlayTip(playType, tipText);
                    break;
            }
        }

        @Override
        public boolean handPlayerError(int errorCode) {
            if (errorCode == 9) {
                playType = 7;
                handlePlayError(errorCode, true);
                return true;
            } else {
                Object object = playerView != null ? playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE) : null;
                if (object instanceof Boolean && !((Boolean) object).booleanValue()) {//当前没有处于全屏播放的状态
                    if (errorCode != 5) {
                        handlePlayError(errorCode, true);
                        return true;
                    }
                }
                return false;
            }
        }
    };

    /**
     * Codes 4, 2 and 9 get fixed texts. Any other code reads "key_error_code" from memory storage
     * and splits it on "_". Example: "500_1300080" gives parts "500" and "1300080", and the second
     * matches a listed code case-insensitively, so the region text is chosen. With no match, the
     * raw string is appended unless it equals "null". A missing, non-String or empty value keeps
     * the generic text.
     */
    private void handlePlayError(int errorCode, boolean hasToast) {
        DetailUtils.saveDetailInfo(TAG, "doPlayErrorEvent errorType:" + errorCode + " isToast:" + hasToast);

        String errorTip;
        if (errorCode == 4) {//视频不存在
            errorTip = "该视频已被删除";
        } else if (errorCode == 2) {//-断网
            errorTip = ResManager.getInstance().getString(R.string.common_net_content_error);
        } else if (errorCode == 9) {//版权问题
            errorTip = "抱歉，由于版权限制，您所在的地区无法观看该视频";
        } else {
            errorTip = "视频播放失败，请重新尝试。";
            Object errorCodeObj = CoreInitializer.getStorageManager().getMemoryData("key_error_code");
            if (errorCodeObj instanceof String && !TextUtils.isEmpty((String) errorCodeObj)) {
                String errorCodeStr = (String) errorCodeObj;
                String[] codeItems = errorCodeStr.split("_");
                boolean hasVipError = false;
                for (String code : codeItems) {
                    if (("1300080".equalsIgnoreCase(code) || "130005".equalsIgnoreCase(code))) {
                        hasVipError = true;
                        break;
                    }
                }
                if (hasVipError) {
                    errorTip = "无法播放，该节目仅支持中国大陆地区观看。";
                } else if (!"null".equalsIgnoreCase(errorCodeStr)) {
                    errorTip = errorTip + "错误码" + errorCodeObj;
                }
                DetailUtils.saveDetailInfo(TAG, "doPlayErrorEvent errorCode=" + errorCodeObj);
            }
        }
        //不在全屏时弹出 Toast
        if (hasToast && !isPlayFullScreen()) {
            ToastWidget.makeText(DetailDataManager.getInstance().getActivity(), errorTip, Toast.LENGTH_SHORT).show();
        }

        // Sets state 7 before leaving full screen, so a full-screen player view is hidden and the
        // error tip shows alone.
        playType = 7;
        setPlayFullScreenStatus(false);
        showPlayTip(playType, errorTip);
    }

    /**
     * Returns false with no player or when scale mode is not a Boolean.
     */
    public boolean isPlayFullScreen() {
        if (playerView != null) {
            Object object = playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
            if (object instanceof Boolean) {
                return (Boolean) object;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (playerView != null && isPlayFullScreen()) {
            return playerView.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rounded background for the open-VIP button, with a corner radius of 24 scaled design pixels
     * and the detail_open_vip colour.
     */
    class OpenVipBackground extends GradientDrawable {
        public OpenVipBackground() {
            super();
            int radius = ScaleUtil.scale(24);
            setColor(ResManager.getInstance().getColor(R.color.detail_open_vip));
            setCornerRadius(radius);
        }
    }

}
