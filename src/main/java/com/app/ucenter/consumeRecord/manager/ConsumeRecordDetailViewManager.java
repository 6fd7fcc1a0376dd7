/*
 * Shows one consume record in the detail view and hides it again, driven by the show and hide
 * messages sent to handleMessage. The page manager reads its visibility to decide whether Back
 * should close the detail.
 */
package com.app.ucenter.consumeRecord.manager;

import android.view.View;

import com.app.ucenter.consumeRecord.view.ConsumeRecordDetailView;
import com.lib.app.model.MemberOrderInfo;
import com.lib.trans.page.bus.BasePage;

public class ConsumeRecordDetailViewManager extends BasePage {
	private ConsumeRecordDetailView detailView;

	@Override
	public void bindView(View root) {
		super.bindView(root);

		detailView = (ConsumeRecordDetailView) root;
	}

	@Override
	public <T> void setData(T data) {
	}

	/**
	 * 获取消费记录详情界面VISIBLE属性
	 * */
	public int getDetailViewVisibility() {
		return detailView.getVisibility();
	}

	@Override
	public <T> void handleMessage(int action, T object) {
		super.handleMessage(action, object);

		switch (action) {

		// The object must be a MemberOrderInfo.Record. The data is filled in before the view
		// becomes visible.
		case ConsumeRecordPageManager.MSG_SHOW_DETAIL:
			MemberOrderInfo.Record info = (MemberOrderInfo.Record) object;
			detailView.setData(info);
			detailView.setVisibility(View.VISIBLE);
			break;

		case ConsumeRecordPageManager.MSG_HIDE_DETAIL:
			detailView.setVisibility(View.INVISIBLE);
			break;

		}
	}

}
