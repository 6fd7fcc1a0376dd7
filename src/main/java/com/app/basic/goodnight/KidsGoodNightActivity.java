/*
 * Shows the children's good-night screen. onCreate inflates the layout, then registers a
 * KidsGoodNightViewManager with the page manager that initPageManager creates, and binds it to the
 * focus container. Any saved state is restored before initViews, so views start out with the
 * restored values.
 */
package com.app.basic.goodnight;

import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.goodnight.manager.KidsGoodNightPageManager;
import com.app.basic.goodnight.manager.KidsGoodNightViewManager;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class KidsGoodNightActivity extends MedusaActivity {

	private BasePage viewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View container = ResManager.getInstance().inflate(R.layout.activity_kids_good_night, null,
				true);
		setContentView(container);

		this.viewManager = new KidsGoodNightViewManager();
		// The view manager is added and bound before the bundle is restored. This means the
		// restored state has a manager and view to go to.
		pageManager.addViewManager(viewManager);
		this.viewManager.bindView(findViewById(R.id.kids_good_night_focus_manager));

		if (savedInstanceState != null) {
			pageManager.onRevertBundle(savedInstanceState);
		}
		pageManager.initViews();
	}

	@Override
	public void initPageManager() {
		pageManager = new KidsGoodNightPageManager();
		pageManager.bindActivity(getSingleActivity());
	}

}
