/*
 * Drives a three-column TV menu: channel groups on the left, the channels of the focused group in
 * the middle, and the programs of the focused channel on the right. When focus moves in the first
 * two columns, the focus listeners post delayed messages to selectHandler, which either rebinds
 * the channel column or asks the ProgramMenuListener for the programs, whose answer comes back
 * through updateProgramList. Right and left keys on the channel column slide the whole view
 * sideways to show or hide the program column, and `translated` records which way it is. Two sets
 * of codes are kept, play* for what is playing and focus* for where focus is, and comparing them
 * decides which row shows the play state. setData must be called before setLastPlayChannelInfo or
 * onShow has any effect.
 */
package com.hm.playsdk.viewModule.list.carousel.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.hm.playsdk.R;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.baseView.item.ItemSpacingDecoration;
import com.hm.playsdk.viewModule.list.AbstractPlayListView;
import com.hm.playsdk.viewModule.list.carousel.adapter.GroupAdapter;
import com.hm.playsdk.viewModule.list.carousel.adapter.ProgramAdapter;
import com.hm.playsdk.viewModule.list.carousel.adapter.SecondaryAdapter;
import com.hm.playsdk.viewModule.list.carousel.view.item.PrimaryItemView;
import com.hm.playsdk.viewModule.list.carousel.view.item.SecondaryItemView;
import com.hm.playsdk.viewModule.list.carousel.view.item.ThirdItemView;
import com.lib.service.Logger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

public class ProgramMenuListView extends AbstractPlayListView {
	private static final String TAG = "ProgramMenuListView";

	/**
	 * 列表上下预览长度
	 */
	private static final int PREVIEW_LENGTH = 200;

	/**
	 * 一级选中消息
	 */
	private static final int MSG_PRIMARY_SELECT = 0;
	/**
	 * 二级选中消息
	 */
	private static final int MSG_SECONDARY_SELECT = 1;

	/**
	 * Supplied by setData and null until then; setLastPlayChannelInfo and onShow check for null
	 * before using them.
	 */
	private GroupAdapter primaryAdapter;
	private SecondaryAdapter secondaryAdapter;
	private ProgramAdapter thirdAdapter;

	/**
	 * Found in initViews from the inflated layout, so they are non-null once any constructor has
	 * returned.
	 */
	private BaseListView primaryListView;
	private BaseListView secondaryListView;
	private BaseListView thirdListView;

	private ProgramMenuListener programMenuListener;
	private CycleItemInfo currentInfo;
	/**
	 * Set to true on DPAD up or down and to false on left or right. It decides whether a column
	 * keeps its last row highlighted when it loses focus, and which branch updatePlayState takes.
	 */
	private boolean navigatingVertically = false;

	/**
	 * Delay in milliseconds before a select message is handled. If focus passes over three groups
	 * within 100 ms, only the last group's message survives the removeMessages calls, so only that
	 * group is loaded.
	 */
	private int focusDelay = 100;

	/**
	 * 正在播放的频分组code
	 */
	public String playGroupCode = "";
	/**
	 * 正在播放的频道code
	 */
	public String playChannelCode = "";
	/**
	 * 正在播放的节目sid
	 */
	public String playProgramSid = "";
	/**
	 * 正在播放的频分组索引
	 */
	public int groupIndex = 0;
	/**
	 * 正在播放的频道索引
	 */
	public int channelIndex = 0;

	/**
	 * 焦点选中的频分组code
	 */
	private String focusGroupCode = "";
	/**
	 * 焦点选中的频道code
	 */
	private String focusChannelCode = "";
	/**
	 * 焦点选中的节目sid
	 */
	private String focusProgramSid = "";

	/**
	 * True while the view is slid left to show the program column. Only slideLists changes it, and
	 * it does so before the animation starts.
	 */
	private boolean translated = false;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view.
	 */
	private Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PRIMARY_SELECT:
				String groupCode = (String) msg.obj;
				// The channel rows are about to be rebound to another group, so the remembered row
				// no longer points at a valid channel.
				secondaryListView.setLastSelectedView(null);
				secondaryAdapter.selectGroup(groupCode);
				secondaryAdapter.notifyDataSetChanged();

				// The column scrolls to the playing channel and marks it only when the focused
				// group is the playing group. focusGroupCode was set by the focus listener when it
				// posted this message, or later.
				if (TextUtils.equals(focusGroupCode, playGroupCode)) {
					int position = secondaryAdapter.indexOfStation(playChannelCode);
					// An offset of scale(48) matches the top inset the item decoration gives
					// position 0, so the row lines up the way the first row does.
					secondaryListView.getRecyclerView().scrollToPositionWithOffset(position, ScaleUtil.scale(48));
					focusItemAt(secondaryListView.getRecyclerView(), position);

					// Posted so it runs after the rebind queued by notifyDataSetChanged, when the
					// new channel rows exist to receive the play state.
					secondaryListView.getRecyclerView().post(new Runnable() {
						@Override
						public void run() {
							primaryListView.stopAllItems();
							secondaryListView.setViewPlayState(playChannelCode);
						}
					});
				}
				break;

			case MSG_SECONDARY_SELECT:
				CycleItemInfo itemInfo = (CycleItemInfo) msg.obj;
				thirdListView.setLastSelectedView(null);

				// A day of -1 is passed here and in onShow. The meaning of the value is left to
				// ProgramMenuListener.onOneDayRequest.
				requestProgram(-1, itemInfo);
				break;
			}
		}
	};

	/**
	 * Attached to the group recycler but acts only on PrimaryItemView children. Gaining focus
	 * selects the group; losing focus decides whether the remembered row stays highlighted.
	 */
	private View.OnFocusChangeListener primaryFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v instanceof PrimaryItemView) {
				if (hasFocus) {
					int position = primaryListView.getRecyclerView().getChildPosition(v);
					// Maps the row position to its group code. That code is both sent to the
					// handler and stored as focusGroupCode.
					String groupCode = primaryAdapter.selectGroup(position);
					Logger.getInstance().debug(TAG, "mPrimaryListener, hasFocus=" + hasFocus + " --position=" + position);

					// Only a row that was not already the remembered one posts a message.
					// Returning focus to the same group, for example from the channel column, does
					// not reload its channels.
					if (primaryListView.getLastSelectedView() != v) {
						primaryListView.setLastSelectedView(v);

						Message msg = selectHandler.obtainMessage();
						msg.what = MSG_PRIMARY_SELECT;
						msg.obj = groupCode;
						selectHandler.removeMessages(MSG_PRIMARY_SELECT);
						selectHandler.sendMessageDelayed(msg, focusDelay);
					}
					focusGroupCode = groupCode;

					updatePlayState();
				} else {
					View viewSelected = primaryListView.getLastSelectedView();
					if (viewSelected != null) {
						if (navigatingVertically) {
							viewSelected.setSelected(false);
						} else {
							viewSelected.setSelected(true);
						}
					}
				}
			}
		}
	};

	/**
	 * Same pattern as the group listener, one level down. A newly focused channel schedules a
	 * program request through MSG_SECONDARY_SELECT after focusDelay.
	 */
	private View.OnFocusChangeListener secondaryFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v instanceof SecondaryItemView) {
				if (hasFocus) {
					int position = secondaryListView.getRecyclerView().getChildPosition(v);
					CycleItemInfo itemInfo = secondaryAdapter.getStation(position);
					Logger.getInstance().debug(TAG, "mSecondaryListView, hasFocus=" + hasFocus + " --position=" + position);
					if (secondaryListView.getLastSelectedView() != v) {
						secondaryListView.setLastSelectedView(v);

						Message msg = selectHandler.obtainMessage();
						msg.what = MSG_SECONDARY_SELECT;
						msg.obj = itemInfo;
						selectHandler.removeMessages(MSG_SECONDARY_SELECT);
						selectHandler.sendMessageDelayed(msg, focusDelay);
					}

					// getStation can return null for a position without a station. In that case
					// focusChannelCode keeps the previous channel.
					if (itemInfo != null) {
						focusChannelCode = itemInfo.stationCode;
					}

					updatePlayState();
				} else {
					View viewSelected = secondaryListView.getLastSelectedView();
					if (viewSelected != null) {
						if (navigatingVertically) {
							viewSelected.setSelected(false);
						} else {
							viewSelected.setSelected(true);
						}
					}
				}
			}
		}
	};

	/**
	 * Program rows schedule nothing. The listener only tracks the remembered row and the play
	 * indicator.
	 */
	private View.OnFocusChangeListener thirdFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v instanceof ThirdItemView) {
				if (hasFocus) {
					if (thirdListView.getLastSelectedView() != v) {
						thirdListView.setLastSelectedView(v);
					}

					// When the focused channel is the playing one, the play indicator in the
					// channel column is stopped so that only the program row shows it.
					if (TextUtils.equals(focusChannelCode, playChannelCode)) {
						secondaryListView.stopAllItems();
					}
				} else {
					View viewSelected = thirdListView.getLastSelectedView();
					if (viewSelected != null) {
						if (navigatingVertically) {
							viewSelected.setSelected(false);
						} else {
							viewSelected.setSelected(true);
						}
					}
				}
			}
		}
	};

	private View.OnClickListener secondaryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (translated = true) {
				slideLists(thirdListView.getShowView(), false, 0);
			}

			// A click on a channel switches playback to it. A null station, or the channel already
			// playing, ends the click without calling the listener.
			int position = secondaryListView.getRecyclerView().getChildPosition(view);
			CycleItemInfo itemInfo = secondaryAdapter.getStation(position);
			if (itemInfo == null)
				return;
			if (itemInfo.stationCode.equals(playChannelCode))
				return;

			// The clicked channel is listed under the focused group, so that group becomes the
			// playing group.
			playGroupCode = focusGroupCode;
			playChannelCode = itemInfo.stationCode;
			// The rows are repainted from the new play codes before the listener is told.
			updateSelectedState();

			if (programMenuListener != null) {
				programMenuListener.onChannelSelected(playGroupCode, itemInfo.channelGroupIndex, itemInfo.sid,
						itemInfo.channelIndex);
			}
		}
	};

	/**
	 * A click on a program copies the focus codes into the play codes, then looks up the focused
	 * channel by code. If the channel is not found, the play codes are still updated but the
	 * listener is not called.
	 */
	private View.OnClickListener thirdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = thirdListView.getRecyclerView().getChildPosition(view);
			String sid = thirdAdapter.getSid(position);
			CycleItemInfo channelItem = null;
			playProgramSid = sid;
			playChannelCode = focusChannelCode;
			playGroupCode = focusGroupCode;
			channelItem = secondaryAdapter.findStation(playChannelCode);

			if (programMenuListener != null && channelItem != null) {
				// The listener receives the adapter's item object at that position together with
				// the channel's sid.
				programMenuListener.onProgramSelected(thirdAdapter.getItem(position), channelItem.sid);
			}

		}
	};

	/**
	 * Scaled distance by which slideLists moves the whole view left to reveal the program column.
	 */
	private int translateDistance = ScaleUtil.scale(276);

	public ProgramMenuListView(Context context) {
		super(context);

		initViews();
	}

	public ProgramMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public ProgramMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * Inflates the layout into this view and configures the three columns the same way. The
	 * differences are that only the group column gets the extra spacing decoration, and the
	 * program column starts transparent and hidden until the first right key fades it in.
	 */
	private void initViews() {
		// The container itself takes no focus, so focus always lands on the list items.
		setFocusable(false);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		ResManager.getInstance().inflate(R.layout.view_carousel_list_view, this, true);

		// mPrimaryListView
		{
			primaryListView = (BaseListView) this.findViewById(R.id.primary_menu_list_view);
			primaryListView.setTag(R.id.find_focus_view, 1);
			primaryListView.getRecyclerView().setLayoutManager(
					new LinearLayoutManager(getContext(), 1, false));
			primaryListView.getRecyclerView().addItemDecoration(new ItemSpacingDecoration(0, 0, 0, 18));
			primaryListView.getRecyclerView().setOnFocusChangeListener(primaryFocusListener);
			primaryListView.getRecyclerView().setDisableVerticalParentFocusSearch(true);
			primaryListView.getRecyclerView().setPreviewTopLength(PREVIEW_LENGTH);
			primaryListView.getRecyclerView().setPreviewBottomLength(PREVIEW_LENGTH);
			primaryListView.getRecyclerView().setPreloadTopSpace(300);
			primaryListView.getRecyclerView().setPreloadBottomSpace(300);
			primaryListView.setListViewVisible(true);
			// Gives only the first row a top inset of scale(48). The scrollToPositionWithOffset
			// calls use the same 48 for the rows they bring into view.
			primaryListView.getRecyclerView().addItemDecoration(new FocusRecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent,
						FocusRecyclerView.State state) {
					FocusRecyclerView.LayoutParams li = (FocusRecyclerView.LayoutParams) view.getLayoutParams();
					int pos = li.getViewPosition();
					if (pos == 0) {
						outRect.top = ScaleUtil.scale(48);
					}
				}
			});
		}

		// mSecondaryListView
		{
			secondaryListView = (BaseListView) this.findViewById(R.id.secondary_menu_list_view);
			secondaryListView.getRecyclerView().setLayoutManager(
					new LinearLayoutManager(getContext(), 1, false));
			secondaryListView.getRecyclerView().setTag(R.id.find_focus_view, 5);
			secondaryListView.getRecyclerView().setOnFocusChangeListener(secondaryFocusListener);
			secondaryListView.getRecyclerView().setDisableVerticalParentFocusSearch(true);
			secondaryListView.getRecyclerView().setPreviewTopLength(PREVIEW_LENGTH);
			secondaryListView.getRecyclerView().setPreviewBottomLength(PREVIEW_LENGTH);
			secondaryListView.getRecyclerView().setPreloadTopSpace(300);
			secondaryListView.getRecyclerView().setPreloadBottomSpace(300);
			secondaryListView.setListViewVisible(true);
			secondaryListView.getRecyclerView().addItemDecoration(new FocusRecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent,
						FocusRecyclerView.State state) {
					FocusRecyclerView.LayoutParams li = (FocusRecyclerView.LayoutParams) view.getLayoutParams();
					int pos = li.getViewPosition();
					if (pos == 0) {
						outRect.top = ScaleUtil.scale(48);
					}
				}
			});
		}

		// mThirdListView
		{
			thirdListView = (BaseListView) this.findViewById(R.id.third_menu_list_view);
			thirdListView.setLeftIconVisible(true);
			thirdListView.setRightIconVisible(false);
			thirdListView.getRecyclerView().setLayoutManager(
					new LinearLayoutManager(getContext(), 1, false));
			thirdListView.getRecyclerView().setTag(R.id.find_focus_view, 5);
			thirdListView.getRecyclerView().setOnFocusChangeListener(thirdFocusListener);
			thirdListView.getRecyclerView().setDisableVerticalParentFocusSearch(true);
			thirdListView.getRecyclerView().setPreviewTopLength(PREVIEW_LENGTH);
			thirdListView.getRecyclerView().setPreviewBottomLength(PREVIEW_LENGTH);
			thirdListView.getRecyclerView().setPreloadTopSpace(300);
			thirdListView.getRecyclerView().setPreloadBottomSpace(300);
			// Fully transparent at start. dispatchKeyEvent fades it in when the column first
			// opens.
			thirdListView.getRecyclerView().setAlpha(0.0f);
			thirdListView.setListViewVisible(false);
			thirdListView.getRecyclerView().addItemDecoration(new FocusRecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent,
						FocusRecyclerView.State state) {
					FocusRecyclerView.LayoutParams li = (FocusRecyclerView.LayoutParams) view.getLayoutParams();
					int pos = li.getViewPosition();
					if (pos == 0) {
						outRect.top = ScaleUtil.scale(48);
					}
				}
			});
		}
	}

	/**
	 * Syncs the menu to the item that is playing. The values are copied into both the play and
	 * focus fields, the group and channel columns are rebound, any open slide is closed instantly,
	 * and both columns are scrolled so the playing rows sit at scale(540). Nothing happens before
	 * setData.
	 */
	public void setLastPlayChannelInfo(String groupCode, int gIndex, String channelCode, int cIndex, String programSid) {
		Logger.getInstance()
				.debug(TAG,
						"groupCode=" + groupCode + "--groupIndex=" + gIndex + "--channelCode=" + channelCode
								+ "--channelIndex=" + cIndex + "--programSid=" + programSid);
		if (primaryAdapter == null || secondaryAdapter == null || thirdAdapter == null) {
			return;
		}

		playGroupCode = groupCode;
		this.playChannelCode = channelCode;

		this.groupIndex = gIndex;
		this.channelIndex = cIndex;
		this.playProgramSid = programSid;

		focusGroupCode = playGroupCode;
		focusChannelCode = playChannelCode;
		focusProgramSid = playProgramSid;

		primaryAdapter.notifyDataSetChanged();
		secondaryAdapter.selectGroup(groupCode);
		secondaryAdapter.notifyDataSetChanged();

		// Closing with a duration of 0 makes the slide jump back at once instead of animating.
		if (translated) {
			slideLists(thirdListView.getShowView(), false, 0);
		}

		primaryListView.setListViewVisible(true);
		primaryListView.getRecyclerView().setAlpha(1f);
		secondaryListView.setListViewVisible(true);
		thirdListView.setListViewVisible(false);

		primaryListView.getRecyclerView().scrollToPositionWithOffset(gIndex, ScaleUtil.scale(540));
		secondaryListView.getRecyclerView().scrollToPositionWithOffset(cIndex, ScaleUtil.scale(540));

		// Runs after the scroll has laid out the rows and remembers the row whose tag equals
		// playGroupCode. Only attached children are searched, so if the row is not on screen, null
		// is stored.
		primaryListView.getRecyclerView().post(new Runnable() {
			@Override
			public void run() {
				Logger.getInstance().debug(TAG, "find mPrimaryListView selected view..");
				int count = primaryListView.getRecyclerView().getChildCount();
				View primaryView = null;
				for (int i = 0; i < count; i++) {
					View child = primaryListView.getRecyclerView().getChildAt(i);
					Logger.getInstance().debug(TAG, "mPrimaryListView, tag=" + child.getTag());
					if (child != null && child.getTag().equals(playGroupCode)) {
						Logger.getInstance().debug(TAG, "seek the mPrimaryListView ... tag=" + child.getTag());
						primaryView = child;
						break;
					}
				}
				primaryListView.setLastSelectedView(primaryView);
			}
		});
		// Does the same for the channel row. The row found here becomes what getDefaultFocueView
		// returns, so focus opens on the playing channel.
		secondaryListView.getRecyclerView().post(new Runnable() {
			@Override
			public void run() {
				Logger.getInstance().debug(TAG, "find mSecondaryListView selected view..");
				int count = secondaryListView.getRecyclerView().getChildCount();
				View secondaryView = null;
				for (int i = 0; i < count; i++) {
					View child = secondaryListView.getRecyclerView().getChildAt(i);
					Logger.getInstance().debug(TAG, "mSecondaryListView, tag=" + child.getTag());
					if (child != null && child.getTag().equals(playChannelCode)) {
						Logger.getInstance().debug(TAG, "seek the mSecondaryListView ... tag=" + child.getTag());
						secondaryView = child;
						break;
					}
				}
				secondaryListView.setLastSelectedView(secondaryView);
			}
		});
	}

	/**
	 * Must run before setLastPlayChannelInfo or onShow can do anything. The initial selected
	 * positions come from whatever groupIndex and channelIndex hold at this moment.
	 */
	public void setData(GroupAdapter primaryAdapter, SecondaryAdapter secondaryAdapter, ProgramAdapter thirdAdapter) {
		this.primaryAdapter = primaryAdapter;
		this.secondaryAdapter = secondaryAdapter;
		// Click listeners are set only on the channel and program adapters. Groups are selected by
		// focus alone.
		this.secondaryAdapter.setOnItemClickListener(secondaryClickListener);
		this.thirdAdapter = thirdAdapter;
		this.thirdAdapter.setOnItemClickListener(thirdClickListener);

		primaryListView.getRecyclerView().setAdapter(this.primaryAdapter);
		primaryListView.getRecyclerView().setSelectedPosition(groupIndex);
		secondaryListView.getRecyclerView().setAdapter(this.secondaryAdapter);
		secondaryListView.getRecyclerView().setSelectedPosition(channelIndex);
		thirdListView.getRecyclerView().setAdapter(this.thirdAdapter);
	}

	public void setProgramMenuListener(ProgramMenuListener listener) {
		programMenuListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		int code = KeyUtil.getKeyCode(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			stopTimer();
			switch (code) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				navigatingVertically = false;
				// 当前焦点在频道列表且尚未平移时，右键展开节目列表
				if (secondaryListView.hasFocus() && !translated) {
					// When the program list is empty, the error tip is shown at alpha 0, and
					// updateProgramList later raises it to 1. A null thirdAdapter takes the else
					// branch.
					if (thirdAdapter != null && thirdAdapter.getItemCount() == 0) {
						thirdListView.setErrorTipVisibleWithAlpha(true, 0f);
					} else {
						thirdListView.setErrorTipVisibleWithAlpha(false, 0f);
					}
					fadeIn(thirdListView.getShowView());
					slideLists(thirdListView.getShowView(), true, 200);
				}

				// The playing sid is fetched from the listener only while it is empty, so
				// findPlayingPosition has a sid to search for.
				if (secondaryListView.hasFocus() && programMenuListener != null
						&& TextUtils.isEmpty(playProgramSid)) {
					playProgramSid = programMenuListener.getProgramSid();
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				navigatingVertically = false;
				// Left closes the column only from the channel column while the slide is open.
				// From the program column, left just moves focus back through super.
				if (secondaryListView.hasFocus() && translated) {
					thirdListView.setProgressVisible(false);
					fadeOut(thirdListView.getShowView());
					slideLists(thirdListView.getShowView(), false, 200);

					// Keeps the channel row highlighted after the program column closes.
					View viewSelected = secondaryListView.getLastSelectedView();
					if (viewSelected != null) {
						viewSelected.setSelected(true);
					}
				}

				break;
			case KeyEvent.KEYCODE_BACK:
				stopTimer();
				return flag;

			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				navigatingVertically = true;
				break;
			}
		} else {
			switch (code) {
			case KeyEvent.KEYCODE_BACK:
				stopTimer();
				ViewMessageSender.showList(false);
				ViewMessageSender.showCycleInfoTip(true);
				return flag;

			default:
				startTimer();
			}
		}
		flag = super.dispatchKeyEvent(event);
		return flag;
	}

	/**
	 * 更新三级节目列表
	 */
	public void updateProgramList(int dayNum, boolean flag, CycleItemInfo cycleItemInfo) {
		thirdListView.setProgressVisible(false);
		Logger.getInstance().debug(TAG, "updateProgramList---> mHasTransLate=" + translated);

		if (programMenuListener != null && TextUtils.isEmpty(playProgramSid)) {
			playProgramSid = programMenuListener.getProgramSid();
		}

		if (flag) {
			thirdAdapter.setChannel(cycleItemInfo);
			thirdAdapter.notifyDataSetChanged();
			int seekPos = -1;
			if (thirdAdapter.getItemCount() > 0) {
				if (translated) {
					thirdListView.setErrorTipVisibleWithAlpha(false, 1f);
				}
				thirdListView.setContentLayoutVisible(true);
				// The second argument tells the adapter whether the focused channel is the playing
				// one. The returned position replaces the initial -1 whenever items exist.
				seekPos = thirdAdapter.findPlayingPosition(playProgramSid,
						TextUtils.equals(focusChannelCode, playChannelCode));
				Logger.getInstance().debug(TAG, "updateProgramList---> mLevelThreeItemSid=" + playProgramSid + " ,seekPos=" + seekPos);

				thirdListView.getRecyclerView().scrollToPositionWithOffset(seekPos, ScaleUtil.scale(48));
				final FocusRecyclerView recyclerView = thirdListView.getRecyclerView();
				final int pos = seekPos;
				focusItemAt(recyclerView, pos);
			} else {
				if (translated) {
					thirdListView.setErrorTipVisibleWithAlpha(true, 1f);
				}
			}

		} else {
			if (translated) {
				thirdListView.setErrorTipVisibleWithAlpha(true, 1f);
			}
		}
	}

	/**
	 * Decides which column shows the play indicator. For example, moving vertically on the group
	 * column with group B focused while A plays marks A in the groups. Moving sideways into the
	 * playing group instead marks the playing channel in the channel column.
	 */
	private void updatePlayState() {
		if (navigatingVertically) {
			if (primaryListView.hasFocus()) {
				if (!playGroupCode.equals(focusGroupCode)) {
					primaryListView.setViewPlayState(playGroupCode);
				}
			} else if (secondaryListView.hasFocus()) {
				if (focusGroupCode.equals(playGroupCode)) {
					secondaryListView.setViewPlayState(playChannelCode);
				}
			} else if (thirdListView.hasFocus()) {
				if (focusGroupCode.equals(playGroupCode) && focusChannelCode.equals(playChannelCode)) {
					thirdListView.setViewPlayState(playProgramSid);
				}
			}
		} else {
			if (primaryListView.hasFocus()) {
				if (!playGroupCode.equals(focusGroupCode)) {
					primaryListView.setViewPlayState(playGroupCode);
					secondaryListView.stopAllItems();
				} else {
					secondaryListView.setViewPlayState(playChannelCode);
				}
			}

			if (secondaryListView.hasFocus()) {
				if (focusGroupCode.equals(playGroupCode) && !translated) {
					secondaryListView.setViewPlayState(playChannelCode);
					primaryListView.stopAllItems();
				}
			}

			if (thirdListView.hasFocus()) {
				if (focusChannelCode.equals(playChannelCode)) {

					secondaryListView.stopAllItems();

					thirdListView.setViewPlayState(playProgramSid);

				} else {
					thirdListView.stopAllItems();
				}
			}
		}
	}

	/**
	 * After a click, only the focused column shows the play state and the other two columns are
	 * stopped.
	 */
	private void updateSelectedState() {
		if (secondaryListView.hasFocus()) {
			secondaryListView.setViewPlayState(playChannelCode);
			primaryListView.stopAllItems();
			thirdListView.stopAllItems();
		}
		if (thirdListView.hasFocus()) {
			thirdListView.setViewPlayState(playProgramSid);
			primaryListView.stopAllItems();
			secondaryListView.stopAllItems();
		}
	}

	/**
	 * Posted so it runs after the preceding scroll has laid out the rows. findViewByPosition may
	 * return null, in which case the remembered row becomes null. A program row gets the play flag
	 * only when both the focused group and channel are the playing ones, and it starts playing
	 * only while the column is open.
	 */
	private void focusItemAt(final FocusRecyclerView recyclerView, final int pos) {
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				View targetView = recyclerView.getLayoutManager().findViewByPosition(pos);
				if (recyclerView.getLastSelectedView() != targetView) {
					recyclerView.setLastSelectedView(targetView);
				}

				if (TextUtils.equals(focusGroupCode, playGroupCode)
						&& TextUtils.equals(focusChannelCode, playChannelCode)) {
					if (targetView instanceof ThirdItemView) {
						((ThirdItemView) targetView).setPlayFlag(true);
						if (translated) {
							secondaryListView.stopAllItems();
							((ThirdItemView) targetView).startPlaying();
						}
					}
				}
			}
		});
	}

	/**
	 * Both fades take 200 ms and act on the program column's show view. Neither changes its
	 * visibility, which slideLists handles.
	 */
	private void fadeIn(final View view) {
		ViewPropertyAnimator.animate(view).setDuration(200).alpha(1f).start();
	}

	private void fadeOut(final View view) {
		ViewPropertyAnimator.animate(view).setDuration(200).alpha(0f).start();
	}

	/**
	 * Moves the whole view left by translateDistance to open, or back to 0 to close. `translated`
	 * is set before the animation, so keys pressed during it already see the new state. Opening
	 * shows the column at the start, then hides the group recycler and swaps the edge icons at the
	 * end. Closing reverses these steps.
	 */
	private void slideLists(final View view, boolean open, final int duration) {

		if (open) {
			translated = true;
			ViewPropertyAnimator.animate(this).translationX(-translateDistance).setDuration(duration)
					.setListener(new SlideAnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							primaryListView.setRightIconVisible(true);
							thirdListView.setLeftIconVisible(false);
							primaryListView.getRecyclerView().setAlpha(0f);
							primaryListView.getRecyclerView().setVisibility(View.INVISIBLE);
						}
					}).start();
		} else {
			translated = false;
			ViewPropertyAnimator.animate(this).translationX(0).setDuration(duration)
					.setListener(new SlideAnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							primaryListView.getRecyclerView().setAlpha(1f);
							primaryListView.getRecyclerView().setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							primaryListView.setRightIconVisible(false);
							thirdListView.setLeftIconVisible(true);
							view.setVisibility(View.INVISIBLE);
						}
					}).start();
		}
	}

	/**
	 * Does nothing when the listener or the station is null. A progress indicator is shown only
	 * when the channel column has focus and the program column is open, so a request made while
	 * the column is closed shows no progress.
	 */
	private void requestProgram(int dayNum, CycleItemInfo cycleItemInfo) {
		if (programMenuListener != null && cycleItemInfo != null) {
			currentInfo = cycleItemInfo;

			Logger.getInstance().debug(TAG, "requestOneDayProgram--->sid=" + cycleItemInfo.sid);
			if (secondaryListView.hasFocus() && translated) {
				thirdListView.setProgressVisible(true);
			}
			programMenuListener.onOneDayRequest(dayNum, cycleItemInfo.type, cycleItemInfo.sid);
		}
	}

	@Override
	public void onShow() {
		Logger.getInstance().debug(TAG, "onShow()");
		if (programMenuListener != null) {
			programMenuListener.onMenuShow();
		}

		setVisibility(View.VISIBLE);

		Logger.getInstance().debug(TAG, "begin to request threeLevel programList...");
		if (secondaryAdapter != null) {
			requestProgram(-1, secondaryAdapter.getStation(channelIndex));
		}

		super.onShow();
	}

	@Override
	public void onHide() {
		Logger.getInstance().debug(TAG, "onHide()");
		setVisibility(View.INVISIBLE);
		if (primaryListView != null) {
			primaryListView.setLastSelectedView(null);
		}
		if (secondaryListView != null) {
			secondaryListView.setLastSelectedView(null);
		}
		if (thirdListView != null) {
			thirdListView.setLastSelectedView(null);
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public View getDefaultFocueView() {
		Logger.getInstance().debug(TAG, "getDefaultFocusView()");

		if (primaryListView.getLastSelectedView() instanceof PrimaryItemView) {
			Logger.getInstance().debug(TAG, "mPrimaryListView selected view tag=" + primaryListView.getLastSelectedView().getTag());
			((PrimaryItemView) primaryListView.getLastSelectedView()).setSelectedStatus(true);
		}

		View defaultFocusView = null;
		if (secondaryListView != null) {
			defaultFocusView = secondaryListView.getLastSelectedView();
			if (defaultFocusView == null) {
				defaultFocusView = secondaryListView.getRecyclerView().getChildAt(0);
			}
		}
		return defaultFocusView;
	}

	/**
	 * The view calls onMenuShow and onOneDayRequest from onShow and from channel focus,
	 * onChannelSelected and onProgramSelected from clicks, and getProgramSid whenever the playing
	 * sid is empty.
	 */
	public interface ProgramMenuListener {
		void onProgramSelected(Object object, String tvodId);

		void onOneDayRequest(int day, String channelType, String sid);

		void onChannelSelected(String groupCode, int groupIndex, String channelCode, int channelIndex);

		String getProgramSid();

		void onMenuShow();
	}
}
