/*
 * Drives an introduction panel found inside a larger layout, showing a subject's name and full
 * introduction and acting as an overlay that takes keys while visible. bindView must be called
 * before any other method, since all of them use the views it looks up.
 */
package com.app.basic.memberSubDetail.view;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.memberSubDetail.bean.MemberSubDetailInfo;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.DefaultValues;
import com.plugin.res.ResManager;

/**
 * 介绍界面
 */
public class MemberSubDetailIntroView {

	private View frameView;
	private FocusTextView titleView;// 标题
	private FocusTextView msgView;// 内容
	
	public void bindView(View rootView) {
		frameView = rootView.findViewById(R.id.member_sub_detail_intro_frameview);
		titleView = (FocusTextView) rootView.findViewById(R.id.member_sub_detail_intro_title_view);
		titleView.setShadowLayer(0, 0, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_20));
		msgView  = (FocusTextView) rootView.findViewById(R.id.member_sub_detail_intro_msg_view);
	}

	public void setData(MemberSubDetailInfo subDetailInfo){
		titleView.setText(subDetailInfo.name);
		msgView.setText(subDetailInfo.introduction);
		// 单行居中处理
		if(1 == DefaultValues.countLines(subDetailInfo.introduction, ScaleUtil.scale(1300), msgView)){
			msgView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
	
	public void show(){
		frameView.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		frameView.setVisibility(View.GONE);
	}
	
	public boolean isShowing(){
		return frameView.getVisibility() == View.VISIBLE;
	}
	
	public boolean handleKeyEvent(KeyEvent event) {
		if (this.isShowing()) {
			// While visible, every key is consumed and only a released BACK hides the panel; when
			// hidden, false lets the caller handle the key.
			boolean intercept = event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == KeyUtil.getKeyCode(event);
			if (intercept) {
				hide();
			}
			return true;
		}
		return false;
	}
}
