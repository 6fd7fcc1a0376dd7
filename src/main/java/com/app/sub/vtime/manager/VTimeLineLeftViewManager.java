/*
 * Drives the left column of the timeline page. It hides the avatar by pulling the title left by
 * the avatar's width and shows the subject title. On restore it returns focus to the control
 * recorded in the saved state. Focus is saved as a code 0–3 under "left_focus_area" and read back
 * into adClickState, which setData maps to the collect button, play background or watch-film
 * button, so onRevertBundle must run before setData for focus to be restored. It also reacts to
 * items picked in the right list and re-targets the play button's right focus.
 */
package com.app.sub.vtime.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.sub.R;
import com.app.sub.base.BasePlayerViewManager;
import com.app.sub.base.BaseSubPageManager;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.view.widget.NetFocusImageView;

/**
 * 视说流左侧栏的View 和数据处理
 * 
 */
public class VTimeLineLeftViewManager extends BasePlayerViewManager{
	private NetFocusImageView avatarImage;

	
	@Override
	public void bindView(View rootView) {
		super.bindView(rootView);
		// The bound root is cast to FocusManagerLayout, so it must be one; setData later moves
		// focus through it on restore.
		focusLayout = (FocusManagerLayout) rootView;
		avatarImage = (NetFocusImageView) rootView.findViewById(R.id.subject_column_avatar_img);
	}



	@Override
	public <T> void setData(T data) {
		super.setData(data);
		if (subject != null && SubjectHelper.hasSubjectItems(subject)) {
			RelativeLayout.LayoutParams ivParam = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
			
			RelativeLayout.LayoutParams nameParam = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
			// A negative margin equal to the avatar width slides the title over the avatar slot; a
			// 200px-wide avatar gives leftMargin -200.
			nameParam.leftMargin = -ivParam.width; //隐藏头像
			
			nameView.setMaxWidth(ScaleUtil.scale(720));
			nameView.setLayoutParams(nameParam);
			nameView.setText(subject.title);
			
			// buildPlayData is true only for codes 1, 2 and 3, so a saved code 0 (nothing
			// recorded) leaves focus where it already is.
			if (restoredFromBundle && buildPlayData()) {
				if (1 == adClickState) {
					focusLayout.setFocusedView(collectButton, 0);
				} else if (2 == adClickState) {
					focusLayout.setFocusedView(playBgView, 0);
				} else {
					focusLayout.setFocusedView(watchFilmButton, 0);
				}
			}
		}
	}
	
	@Override
	public <T> void onSaveBundle(T data) {
		super.onSaveBundle(data);
		if (data != null && data instanceof Bundle) {
			Bundle bundle = (Bundle) data;
			// Codes are 0 none, 1 collect, 2 play background, 3 watch-film; the first focused
			// control in this order wins, and with none focused a previous adClickState of 2 is
			// kept.
			int focus = 0;
			if (collectButton.hasFocus()){
				focus = 1;
			} else if (playBgView.hasFocus()){
				focus = 2;
			} else if (watchFilmButton.hasFocus()){
				focus = 3;
			} else if (adClickState == 2){
				focus = adClickState;
			}
			bundle.putInt("left_focus_area", focus);
		}
	}
	
	@Override
	public <T> void onRevertBundle(T data) {
		super.onRevertBundle(data);
		if (data != null && data instanceof Bundle) {
			restoredFromBundle = true;
			// Marks the restore so setData knows to refocus, and keeps the code that onSaveBundle
			// wrote.
			adClickState = (Integer) ((Bundle) data).get("left_focus_area");
		}
	}
	
	/**
	 * The page manager calls this when the right list reports a pick (sender 2, action 256); a
	 * different index switches episode, while the playing index only shows the collect toast.
	 */
	private SubjectCallbacks.PageIndexListener listItemClickListener = new SubjectCallbacks.PageIndexListener() {
		@Override
		public void onPageSelected(int index) {
			setProgressVisible(false);
			if (playIndex != index) {
				switchEpisode(index);
			} else {
				//选中的是当前正在播放的项
				showCollectToast();
			}
		}
	};
	
	public SubjectCallbacks.PageIndexListener getListItemClickListener() {
		return listItemClickListener;
	}
	
	/**
	 * 主要为视说流设置换左右焦点
	 * @param playBtnId 与默认值相同时播放按钮的右焦点指向微博列表，否则指向播放列表
	 */
	public void changePlayBtnRightFocusId(int playBtnId) {
		// The right view sends DEFAULT_INDEX (action 768) after its weibo list slides in, so right
		// from the play button then reaches the weibo list; any other value targets the episode
		// list.
		if (playBtnId == BaseSubPageManager.DEFAULT_INDEX) {
			watchFilmButton.setNextFocusRightId(R.id.verticaltime_blog_listview);			
		} else {
			watchFilmButton.setNextFocusRightId(R.id.subject_vertical_listview);
		}
	}

	private boolean buildPlayData() {
		return adClickState == 1 ||
				adClickState == 2 ||
				adClickState == 3;
	}
}
