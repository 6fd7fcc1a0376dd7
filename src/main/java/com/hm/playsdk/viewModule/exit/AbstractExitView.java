/*
 * Base full-screen exit panel shown over the player, with one focus button that subclasses create
 * in their init override after calling super. onShow makes the panel visible, turns off the
 * waiting spinner and, for a VOD play that has not started, sends TOGGLE_PLAY_ID with false.
 * onHide picks its path from backPressed: if set, it sends an exit message; otherwise it sends
 * TOGGLE_PLAY_ID with true unless the play mode is cycle. Clicking the button is the only shown
 * code that sets backPressed, and it then asks for the panel to be hidden, so the click leads to
 * the exit path and BACK leads to the resume path.
 */
package com.hm.playsdk.viewModule.exit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.hm.playsdk.R;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.hm.playsdk.viewModule.baseview.PlayFocusButton;
import com.plugin.res.ResManager;

public class AbstractExitView extends AbstractPlayRelativeLayout implements OnClickListener, FocusCallback {
    protected PlayFocusButton focusButton;
    /**
     * True only after the focus button is clicked; read by onHide to choose between exit and
     * resume.
     */
    protected boolean backPressed = false;
    private View contentView;

    public AbstractExitView(Context context) {
        super(context);
        init(context);
    }

    public AbstractExitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractExitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs inside every constructor, so a subclass override runs before that subclass's own field
     * initializers have run.
     */
    protected void init(Context context) {
        this.setClipChildren(false);
        this.setBackgroundColor(ColorPalette.colorTransparentBlue);
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if (this.contentView != null) {
            this.addView(this.contentView);
            this.contentView.setFocusable(true);
            if (contentView instanceof FocusImageView) {
                this.focusParams = new FocusParams(1.15f, 1.15f, 0, 1.0f);
                this.focusParams.setFocusDrawable(new FocusDrawable(
                        ResManager.getInstance().getDrawable(R.drawable.common_item_highlighted)));
                ((FocusImageView) this.contentView).setFocusParams(this.focusParams);
                ((FocusImageView) this.contentView).setFocusPadding((int) (35 * 1.35f + 0.5f), (int) (12 * 1.35f + 0.5f),
                        (int) (35 * 1.35f + 0.5f), (int) (66 * 1.35f + 0.5f));
            }
        }
    }

    @Override
    public void onShow() {

        this.setVisibility(View.VISIBLE);
        // After 250 ms the button's secondary focus duration is set to 250; the resume path in
        // onHide sets it back to 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (focusButton != null) {
                    focusButton.getFocusParams().setSecondaryDuration(250);
                }
            }
        }, 250);
        ViewMessageSender.showWaitingLoading(false);

        IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        // All three conditions must hold: the play info is a VodPlayInfo, the params exist, and
        // isStarted is false.
        if (playInfo instanceof VodPlayInfo && playParams != null && !playParams.isStarted()) {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "2", false));
        }
    }

    @Override
    public void onHide() {
        this.setVisibility(View.GONE);
        if (backPressed) {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.exit, "backexit"));
        } else {
            if (focusButton != null) {
                focusButton.getFocusParams().setSecondaryDuration(0);
            }
            PlayData playData = PlayInfoCenter.getPlayData();
            // A null PlayData still sends the resume command; only MODE_CYCLE skips it.
            if (playData == null || PlayDefine.PlayMode.MODE_CYCLE != playData.getPlayMode()) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "2", true));
            }
        }
    }

    @Override
    public View getDefaultFocueView() {
        return focusButton;
    }

    @Override
    public void onCreate() {
        this.clearAnimation();
    }

    @Override
    public void onClick(View view) {
        // Set before requesting the hide so that onHide sees it and sends the exit message.
        backPressed = true;
        ViewMessageSender.showExit(false);
    }

    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
        // Consuming BACK on key-down keeps other handlers from acting on it; the panel reacts on
        // key-up instead.
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onGetKeyDown(keyCode, event);
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            // A BACK key-up hides the panel without setting backPressed, so onHide takes the
            // resume path.
            ViewMessageSender.showExit(false);
            return true;
        }
        return super.onGetKeyUp(keyCode, event);
    }
}
