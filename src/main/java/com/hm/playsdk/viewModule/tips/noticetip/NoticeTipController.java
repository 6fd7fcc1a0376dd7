/*
 * Controls a focusable tip line: it creates the NoticeTipView, turns clicks into an onTipClick
 * message sent through WorkMsgCenter, and decides whether remote keys reach the view. show takes
 * the tip text and a key-blocking choice. The tip is shown only while the play params report
 * controls as visible, and a rect change shows it in full screen and hides it otherwise. The
 * module reports itself disabled while the menu view is showing.
 */
package com.hm.playsdk.viewModule.tips.noticetip;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayViewModule;

public class NoticeTipController extends PlayViewModule<NoticeTipView>implements View.OnClickListener, View.OnKeyListener {
	private boolean keysBlocked;

	public NoticeTipController() {
		super("tips", "noticetip");
		scalable = true;
	}

	@Override
	public void attach(Context context, RelativeLayout parent, int index) {
		target = new NoticeTipView(context);
		target.setOnClickListener(this);
		target.setOnKeyListener(this);
		super.attach(context, parent, index);
	}

	@Override
	public void show(Object obj) {
		super.show(obj);
		if (obj instanceof String) {
			target.setTip((String) obj);
			// A bare String always blocks keys.
			keysBlocked = true;
		} else if (obj instanceof Object[]) {
			// The array must hold a String at index 0 and a non-null Boolean at index 1; a null
			// Boolean fails on unboxing. Example: {"msg", false} shows the text and lets keys
			// through.
			Object[] objs = (Object[]) obj;
			String msg = (String) objs[0];
			target.setTip(msg);
			keysBlocked = (boolean) (Boolean) objs[1];
		}

	}

	@Override
	protected void onHide() {
		if (target != null)
			target.setVisibility(View.GONE);

	}

	@Override
	protected void onShow() {
		PlayStateHolder state = PlayInfoCenter.getPlayParams();
		if (target != null && state != null && state.isShowControls())
			target.setVisibility(View.VISIBLE);
	}

	@Override
	protected View getFocusView() {
		return target;
	}

	@Override
	public boolean isEnabled() {
		return !PlayUtil.viewIsShow("menu");
	}

	@Override
	public int getLayer() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		MsgController msg = new MsgController(MsgController.onTipClick);
		WorkMsgCenter.getInstance().sendMsg(msg);
	}

	@Override
	public void onRectChanged(boolean isFull, Rect bounds) {
		// Does nothing while the module is inactive, so a rect change alone never brings the tip
		// up.
		if (isActive()) {
			if (isFull)
				onShow();
			else
				onHide();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// When keys are blocked, returns false so the key is not consumed here; otherwise the view
		// routes the key by its action.
		return !keysBlocked ? target.dispatchKey(keyCode, event) : false;
	}

}
