/*
 * Hosts the paid course detail page: it inflates the layout, wraps it in a
 * MemberSubDetailViewManager and hands that to a MemberSubDetailPageManager, which then either
 * loads fresh data or restores saved state.
 */
package com.app.basic.memberSubDetail;

import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.memberSubDetail.manager.MemberSubDetailPageManager;
import com.app.basic.memberSubDetail.manager.MemberSubDetailViewManager;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

/**
 * 收费课程详情页。
 * 
 */
public class MemberSubDetailActivity extends MedusaActivity {
	
	/*
	 * (non-Javadoc)
	 * @see com.lib.baseView.MedusaActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = ResManager.getInstance().inflate(R.layout.activity_member_sub_detail, null, false);
		setContentView(contentView);
		
		MemberSubDetailViewManager viewManager = new MemberSubDetailViewManager();
		viewManager.bindView(contentView);
		
		// The view manager is added before initViews or onRevertBundle run because the page
		// manager registers its callback on it here, and its request callback calls
		// viewManager.setData.
		pageManager.addViewManager(viewManager);
		pageManager.bindActivity(getSingleActivity());
		
		if(null == savedInstanceState)
			pageManager.initViews();
		else
			pageManager.onRevertBundle(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see com.lib.baseView.MedusaActivity#initPageManager()
	 */
	@Override
	public void initPageManager() {
		pageManager = new MemberSubDetailPageManager();
	}
}
