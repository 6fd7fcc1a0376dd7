/*
 * Exit screen for short videos: an exit button and, when recommendations exist, a "猜你喜欢" title
 * with a horizontal list of ShortExitItemView cells. setRecommendList keeps a copy of the items in
 * playList, shows or hides the list, and moves the button below it. Showing the screen, pressing
 * the button, pressing back and clicking an item each send a BI report built from playList. An
 * item click also tears down the current play list and sends the chosen item on.
 */
package com.hm.playsdk.viewModule.exit.shortexit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.baseview.PlayFocusButton;
import com.hm.playsdk.viewModule.exit.AbstractExitView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 短视频退出界面
 *
 */
public class ShortExitView extends AbstractExitView {

	private FocusListView recommendList;
	private ShortExitAdapter adapter;
	/**
	 * Copy of the latest recommendations, used to build the comma-joined sid lists in BI reports.
	 */
	private List<IPlayInfo> playList = new ArrayList<>();

	private FocusTextView titleText;

	public ShortExitView(Context context) {
		super(context);
	}

	public ShortExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShortExitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		focusButton = new PlayFocusButton(context);
		focusButton.setOnClickListener(this);
		focusButton.setText("退出");

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(360), ScaleUtil.scale(90));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = ScaleUtil.scale(495);
		addView(focusButton, layoutParams);

		titleText = DrawableUtil
				.createTextView(context, ColorPalette.colorWhite80, "猜你喜欢", ScaleUtil.scale(48));
		titleText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layParamsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParamsTitle.topMargin = ScaleUtil.scale(302);
		// This 132 left margin matches the 132 the list uses for its edge offsets below.
		layParamsTitle.leftMargin = ScaleUtil.scale(132);
		addView(titleText, layParamsTitle);

		recommendList = new FocusListView(context);
		recommendList.setTag(R.id.find_focus_view, 3);
		recommendList.setClipChildren(false);
		recommendList.setOrientation(0);
		recommendList.setDividerWidth(ScaleUtil.scale(36));
		recommendList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		recommendList.setVisibility(View.GONE);
		recommendList.setIgnoreEdge(true);
		recommendList.setOffsetPreViewLength(true,ScaleUtil.scale(132));
		recommendList.setIgnoreEdgeLeftLength(ScaleUtil.scale(132));
		recommendList.setIgnoreEdgeRightLength(ScaleUtil.scale(132));
		recommendList.setScrollMode(1);
		RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(278));
		// A top of 400 plus a height of 278 ends the list at 678, above the button's 738 position.
		laParams.topMargin = ScaleUtil.scale(400);
		addView(recommendList, laParams);

		adapter = new ShortExitAdapter();
		recommendList.setAdapter(adapter);

		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					IPlayInfo info = adapter.getItemAt(position);
					if (info instanceof BasePlayInfo) {
						StringBuffer strSids = new StringBuffer();
						if (playList != null && playList.size() > 0) {
							for (int i = 0; i < playList.size(); i++) {
								// Joins every recommended sid with commas, so sids a, b and c give
								// "a,b,c"; an empty playList gives an empty string.
								strSids.append(playList.get(i).getSid());
								if (i < playList.size() - 1) {
									strSids.append(",");
								}
							}
						}

						// The shared alg and biz fields on PlayBiTracker take the clicked item's
						// values before the userexit event is reported.
						PlayBiTracker.alg = ((BasePlayInfo) info).getAlgorithmType();
						PlayBiTracker.biz = ((BasePlayInfo) info).getModuleCode();
						PlayBiTracker.reportPlayEvent("userexit");
						// position + 1 reports a one-based rank for the clicked cell.
						PlayBiTracker.reportPlayBack("click", info.getSid(),
								String.valueOf(position + 1), ((BasePlayInfo) info).getAlgorithmType(),
								((BasePlayInfo) info).getModuleCode(), strSids.toString(), "guessYouLike", "1");
						//执行跳转，释放ListHelper
						IPlayListHelper play = PlayInfoCenter.getPlayListHelper();
						if (play != null) {
							play.release();
						}
						// The old helper is released before it is unregistered. The play mode and
						// the item's play index are set to 0 before the item is sent with
						// USER_EXIT_ID and the exit screen is hidden.
						PlayInfoCenter.getPlayParams().fromRecommend = true;
						PlayInfoCenter.registPlayListHelper(null);
						PlayInfoCenter.getPlayData().changePlayMode(0);
						((BasePlayInfo) info).setPlayIndex(0);

						WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, info));
						ViewMessageSender.showExit(false);
					}
				}
			}
		});

	}

	@Override
	public View getDefaultFocueView() {
		return focusButton;
	}

	/**
	 * 退出展示时
	 */
	@Override
	public void onShow() {
		super.onShow();

		StringBuffer strSids = new StringBuffer();
		String strAlgorithmType = "";
		String strBiz = "";
		if (playList != null && playList.size() > 0) {
			// Algorithm type and module code come from the first item only and assume it is a
			// BasePlayInfo; with no items, all three fields stay empty.
			strAlgorithmType = ((BasePlayInfo) playList.get(0)).getAlgorithmType();
			strBiz = ((BasePlayInfo) playList.get(0)).getModuleCode();
			for (int i = 0; i < playList.size(); i++) {
				strSids.append(playList.get(i).getSid());
				if (i < playList.size() - 1) {
					strSids.append(",");
				}
			}
		}

		PlayBiTracker.reportPlayBack("view", "", "", strAlgorithmType, strBiz, strSids.toString(),"guessYouLike", "");
	}

	@Override
	public void onHide() {
		// Before hiding, the list scrolls back to the first cell at the 132 offset, so the next
		// show starts from the beginning.
		if (recommendList != null && playList != null && playList.size() > 0) {
			recommendList.setTag(R.id.find_focus_view, 3);
			recommendList.setSelectionFromLeft(0, ScaleUtil.scale(132));
		}

		super.onHide();
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onClick(View view) {
		StringBuffer strSids = new StringBuffer();
		String strAlgorithmType = "";
		String strBiz = "";
		if (playList != null && playList.size() > 0) {
			strAlgorithmType = ((BasePlayInfo) playList.get(0)).getAlgorithmType();
			strBiz = ((BasePlayInfo) playList.get(0)).getModuleCode();
			for (int i = 0; i < playList.size(); i++) {
				strSids.append(playList.get(i).getSid());
				if (i < playList.size() - 1) {
					strSids.append(",");
				}
			}
		}

		// The report is sent before super.onClick handles the press, with "button" as the source.
		PlayBiTracker.reportPlayBack("click", "", "", strAlgorithmType, strBiz, strSids.toString(),"guessYouLike", "button");
		super.onClick(view);
	}

	@Override
	public boolean onGetKeyUp(int keyCode, KeyEvent event) {
		// Back and up are only noted here; every key still reaches super.onGetKeyUp, and its
		// result is returned.
		if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
			StringBuffer strSids = new StringBuffer();
			String strAlgorithmType = "";
			String strBiz = "";
			if (playList != null && playList.size() > 0) {
				strAlgorithmType = ((BasePlayInfo) playList.get(0)).getAlgorithmType();
				strBiz = ((BasePlayInfo) playList.get(0)).getModuleCode();
				for (int i = 0; i < playList.size(); i++) {
					strSids.append(playList.get(i).getSid());
					if (i < playList.size() - 1) {
						strSids.append(",");
					}
				}
			}

			// Same report as the button click, with "telecontroller" as the source.
			PlayBiTracker.reportPlayBack("click", "", "", strAlgorithmType, strBiz, strSids.toString(),"guessYouLike", "telecontroller");
		} else if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_UP) {
			if (recommendList != null) {
				recommendList.setTag(R.id.find_focus_view, 1);
			}
		}

		return super.onGetKeyUp(keyCode, event);
	}

	/**
	 * 设置猜你喜欢推荐数据
	 */
	public void setRecommendList(List<IPlayInfo> list) {
		// Clearing first means a null or empty list leaves playList empty, so later reports carry
		// no sids; the adapter keeps its old items, but the list is hidden.
		playList.clear();
		if (list != null && list.size() > 0) {
			playList.addAll(list);
			adapter.setItems(list);
			adapter.notifyDataSetChanged();

			setContentVisible(true);
		} else {
			setContentVisible(false);
		}
	}

	private void setContentVisible(boolean visible) {
		titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
		recommendList.setVisibility(visible ? View.VISIBLE : View.GONE);

		RelativeLayout.LayoutParams layPrams = (RelativeLayout.LayoutParams) focusButton.getLayoutParams();
		// 738 places the button below the list's 678 bottom; 495 returns it to its place on a
		// screen with no list.
		layPrams.topMargin = visible ? ScaleUtil.scale(738) : ScaleUtil.scale(495);
		focusButton.setLayoutParams(layPrams);
		focusButton.setVisibility(View.VISIBLE);
	}
}
