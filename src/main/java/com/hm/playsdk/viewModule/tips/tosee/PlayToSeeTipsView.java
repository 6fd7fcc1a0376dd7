/*
 * Shows a trial-viewing tip row with an OK-key icon near the top of the parent, and turns OK or
 * Enter key-up into the paid-viewing flow. The view is focusable so it receives keys. On OK or
 * Enter it sends work messages and shows the waiting loading view. Other keys go to notifyKeyDown
 * and notifyKeyUp unless the play params report a definition change, in which case they are
 * consumed. Show and hide only switch visibility, while the presenter switches focusability on
 * show, pause and resume.
 */
package com.hm.playsdk.viewModule.tips.tosee;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;

import java.util.HashMap;

public class PlayToSeeTipsView extends AbstractPlayRelativeLayout implements FocusCallback {

    public PlayToSeeTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PlayToSeeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayToSeeTipsView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The view takes focus so it can catch OK key-up; getDefaultFocueView returns this view
        // for the same reason.
        setFocusable(true);
        clearFocusDrable();

        //上右下左

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are in scaled units: 67 on the left and 25 on top, with none on the right or
        // bottom, so the row spans the parent's width less the left margin.
        layoutParams.setMargins(ScaleUtil.scale(67), ScaleUtil.scale(25), 0, 0);
        setLayoutParams(layoutParams);

        // The text view is a local that no field keeps, so its text and icon are set only once
        // here and cannot be changed later through this class.
        FocusTextView textView = DrawableUtil.createTextView(context, ColorPalette.colorWhite60, "", ScaleUtil.scale(30));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setShadowLayer(ScaleUtil.scale(5), 0, ScaleUtil.scale(3), ColorPalette.colorBlack8);
        textView.setCompoundDrawablePadding(ScaleUtil.scale(14));
        textView.setText("正在试看，按[OK]键付费看全片");

        Drawable drawableOk = DrawableUtil.loadDrawable(getContext(), "tip_icon_okkey.png");
        // The bounds must be set because setCompoundDrawables uses the drawable's own bounds
        // rather than its intrinsic size; without them the icon would be drawn at zero size.
        drawableOk.setBounds(0, 0, ScaleUtil.scale(38), ScaleUtil.scale(44));
        textView.setCompoundDrawables(drawableOk, null, null, null);

        // These focus params are built but never applied to the text view.
        FocusParams focusParams = new FocusParams(1.0F, 1.0F, 0.0F, 0.0F);
        focusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(0)));
        textView.setFocusPadding(0, 0, 0, 0);
        addView(textView);
    }

    @Override
    public void onShow() {
        // Only visibility changes here; focusability is restored by the presenter after show.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(View.GONE);
    }

    /**
     * Nothing is released because this view holds no handler, drawable animation or other pending
     * work.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        // While definition is changing, every key is consumed so it does not reach other handlers.
        if (playParams != null && playParams.definitionChanged) {
            return true;
        }
        return notifyKeyDown(keyCode, event);
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        // Stays true on the OK path, so that key-up is not also passed to notifyKeyUp.
        boolean what;
        // OK or Enter on key-up starts the paid flow: it sends two controller messages, shows the
        // loading view, then requests member auth with type 4.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            what = true;
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID,
                    "1", false));
            WorkMsgCenter.getInstance().sendMsg(new MsgController(1,
                    Integer.valueOf(12)));
            // The loading view shown here consumes key-downs and passes on only Back, so further
            // input is held while the member-auth request runs.
            ViewMessageSender.showWaitingLoading(true);
            HashMap<String, Object> memberParams = new HashMap<>();
            memberParams.put("memberAuthType", 4);
            MsgControllerWithObj msg = new MsgControllerWithObj(22,
                    "memberAuth",
                    memberParams);
            WorkMsgCenter.getInstance().sendMsg(msg);
        } else {
            // Other keys are consumed during a definition change, the same as on key-down.
            PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
            if (playParams != null && playParams.definitionChanged) {
                what = true;
            } else {
                what = notifyKeyUp(keyCode, event);
            }
        }

        return what;
    }

    @Override
    public View getDefaultFocueView() {
        return this;
    }

}
