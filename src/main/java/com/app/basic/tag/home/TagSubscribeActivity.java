/*
 * Sets up the tag subscription screen. It inflates the layout through the resource manager, gives
 * the focus container an RGB_565 background, and registers a TagSubscribeViewManager with the page
 * manager, bound to that container. It then restores any saved state and initialises the views.
 * onCreate uses pageManager without assigning it, so the field must already be set, which
 * initPageManager does; onSaveState writes page state through the same manager.
 */
package com.app.basic.tag.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.tag.home.manager.TagSubscribePageManager;
import com.app.basic.tag.home.manager.TagSubscribeViewManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class TagSubscribeActivity extends MedusaActivity {

	private BasePage viewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = ResManager.getInstance().inflate(R.layout.activity_tag_subscribe, null, true);
		setContentView(content);

		FocusManagerLayout layout = (FocusManagerLayout) findViewById(R.id.tag_subscribe_focus_manager);
		layout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));

		viewManager = new TagSubscribeViewManager();
		pageManager.addViewManager(viewManager);
		viewManager.bindView(findViewById(R.id.tag_subscribe_focus_manager));

		// Saved state exists only when the activity is recreated, and it is applied before
		// initViews so the views start from the restored state.
		if (savedInstanceState != null) {
			pageManager.onRevertBundle(savedInstanceState);
		}
		pageManager.initViews();
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		pageManager.onSaveBundle(outState);
	}

	@Override
	public void initPageManager() {
		pageManager = new TagSubscribePageManager();
		pageManager.bindActivity(getSingleActivity());
	}
}
