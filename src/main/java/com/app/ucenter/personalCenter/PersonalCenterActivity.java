/*
 * Builds the personal-center screen. It inflates the layout, binds a single
 * PersonalCenterViewManager to the page view inside it and adds it to the page manager that
 * initPageManager creates. It then binds the activity, restores any saved state and initializes
 * the views.
 */
package com.app.ucenter.personalCenter;

import android.os.Bundle;
import android.view.ViewGroup;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.manager.PersonalCenterPageManager;
import com.app.ucenter.personalCenter.manager.PersonalCenterViewManager;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * @ClassName: PersonalCenterActivity
 * @Description: 个人中心Activity
 */
public class PersonalCenterActivity extends MedusaActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ViewGroup root = (ViewGroup) ResManager.getInstance().inflate(R.layout.activity_personal_center, null, false);
		setContentView(root);

		// 添加个人中心页面
		BasePage viewManger = new PersonalCenterViewManager();
		viewManger.bindView(root.findViewById(R.id.personal_center_page_view));
		pageManager.addViewManager(viewManger);
		pageManager.bindActivity(getSingleActivity());

		// Saved state is restored after the page is added and the activity is bound, and before
		// initViews, so initialization sees the restored state.
		if (savedInstanceState != null) {
			pageManager.onRevertBundle(savedInstanceState);
		}

		pageManager.initViews();
	}

	@Override
	public void initPageManager() {
		pageManager = new PersonalCenterPageManager();
	}
}
