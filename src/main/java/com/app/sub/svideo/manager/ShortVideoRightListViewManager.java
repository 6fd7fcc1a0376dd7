/*
 * Sets up the right-hand episode list with a smooth-scroll step of 80, a scaled 18 divider, scroll
 * mode 1 and a focus scroll listener. Once data arrives it restores the selected row and gives it
 * focus. hasFocus lets the page manager send keys to this list.
 */
package com.app.sub.svideo.manager;

import android.view.View;

import com.app.sub.base.BaseListViewManager;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.view.widget.listener.FocusScrollListener;

public class ShortVideoRightListViewManager extends BaseListViewManager {

	@Override
	public void bindView(View subjectDetailView) {
		super.bindView(subjectDetailView);
		context = subjectDetailView.getContext();
		listView.setSmoothScrollOneFrameDelta(80);
		listView.setDividerHeight(ScaleUtil.scale(18));
		listView.setScrollMode(1);
		listView.setOnScrollListener(new FocusScrollListener(true, true, null));

	}

	@Override
	public <T> void setData(T data) {
		super.setData(data);

		if (!SubjectHelper.hasSubjectItems(subject)) {
			return;
		}

		// Runs always in landscape, and in portrait only after a bundle restore. The work is
		// posted so selection and focus happen after the list has laid out rows, which
		// getSelectedView needs.
		if ((isPortraitLayout && restoredFromBundle) || !isPortraitLayout) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(selectedIndex);
					focusManager.setFocusedView(listView.getSelectedView(), 0);
				}
			});
		}
	}

	@Override
	public <T> void onSaveBundle(T data) {
		super.onSaveBundle(data);
	}

	@Override
	public <T> void onRevertBundle(T data) {
		super.onRevertBundle(data);
	}

	public boolean hasFocus() {
		return listView.hasFocus();
	}

}
