/*
 * Container for the user center's second-level management page. Each constructor inflates its
 * layout into this view through ResManager. The container itself cannot take focus, though the
 * inflated children still can. getFocusManagerLayout walks up from this view's parent and returns
 * the nearest FocusManagerLayout, or null if none is above it.
 */
package com.app.ucenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * 个人中心 二级管理页面
 */
public class UserCenterSecondManagerView extends FocusRelativeLayout {
	public UserCenterSecondManagerView(Context context) {
		super(context);
		initView();
	}

	public UserCenterSecondManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public UserCenterSecondManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setClipChildren(false);
		setFocusable(false);
		
		ResManager.getInstance().inflate(R.layout.view_user_center_second_manager_view, this, true);
	}

	public FocusManagerLayout getFocusManagerLayout() {
		for (ViewParent v = getParent(); ; v = v.getParent()) {
			if (v == null) {
				return null;
			} else {
				if (v instanceof FocusManagerLayout) {
					return (FocusManagerLayout) v;
				}
			}
		}
	}
}
