/*
 * Coordinates the detail page's main screen: a row list whose header is the detail info view, an
 * embedded player view, and the recommendation rows below it. bindView wires the list, its spacing
 * decoration, the adapter and the player. updateProgramInfo and updateRecommendData then push data
 * from DetailDataManager, and the recommendation update also runs any focus restore that
 * onRevertBundle has queued. Scroll callbacks pause the player while the list moves and resume it
 * once the header sits at the top. handleViewManager routes actions between components, keeping
 * the focused view in lastFocusedView so it can be refocused when an overlay closes, and
 * onSaveBundle persists the focused row's position, pixel offset and memory tag across a restart.
 */
package com.app.basic.detail.manager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.adapter.DetailRowAdapter;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.helper.StatsReporter;
import com.app.basic.detail.helper.ViewFinder;
import com.app.basic.detail.module.detailInfo.DetailInfoView;
import com.app.basic.detail.module.detailInfo.baseInfo.DetailPlayView;
import com.app.basic.detail.module.detailInfo.episodeChoose.view.EpisodeChooseItemView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.config.TitbitsMemoryCache;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.CollectionUtils;
import com.quadarix.rowreuse.adapter.RowRecycleAdapter;
import com.quadarix.rowreuse.baseview.FocusRowRecycleView;
import com.quadarix.rowreuse.baseview.RowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 详情页UI管理
 */
public class DetailMainViewManager extends BasePage implements DetailConstants.ActionCode,
		BasePageManager.ViewManagerListener {
	private static final String TAG = "DetailMainViewManager";

	/** 主view（recycleView）当前的位置 记录recycle的position和view的top */
	private static final String FOCUS_POSITION_KEY = "main_recycler_focus_memory_position";
	/**
	 * The offset is stored as a positive pixel distance and, together with the position, is passed
	 * to scrollToPositionWithOffset in restoreFocus.
	 */
	private static final String FOCUS_OFFSET_KEY = "main_recycler_focus_memory_offset";
	/** item有预览效果的预展示长度 */
	private static final int PREVIEW_TOP_LENGTH = ScaleUtil.scale(300);
	private static final int PREVIEW_BOTTOM_LENGTH = ScaleUtil.scale(300);

	/** 上下文内容，创建view使用 */
	private Context context;

	/**
	 * Copied from DetailDataManager.isHighConfig on each updatePlayView call; most player calls
	 * below are guarded by it, so when it is false the embedded player is mostly left idle.
	 */
	private boolean isPlayActive = false;// 是否高配机
	/**
	 * Set only in updatePlayView; the idle-scroll handler uses it so that the player is shown only
	 * once when the header returns to the top.
	 */
	private boolean isPlayViewShown = false;// 是否显示大窗播放
	private DetailInfoViewManager infoViewManager; // 详情介绍view的管理器
	private DetailMinorViewManager minorViewManager;// 其他view的管理器

	private FocusRowRecycleView recyclerView;// 详情页的主容器
	private RowRecycleAdapter<DetailInfo, DetailCard> adapter;// 适配器
	private DetailPlayView playView;// 播放器view

	/**
	 * Holds the same list handed to the adapter; applyTitbits inserts and removes titbit cards in
	 * place, and the spacing decoration skips its row-type check while it is null or empty.
	 */
	private List<DetailInfo> episodeList;// 推荐栏数据缓存

	/** 重启的时候，恢复焦点的时，需要的position */
	private int focusPosition;

	/** 重启的时候，恢复焦点的时，需要的offset */
	private int focusOffset;

	/** 重启的时候，恢复焦点的待命状态 */
	private boolean pendingFocusRestore;
	/** 恢复焦点的bundle */
	private Bundle revertBundle;
	/** 临时使用的焦点控件缓存 */
	private View lastFocusedView;
    /** 推荐栏点击事件 */
	private ContentListener clickListener = new ContentListener() {

		@Override
		public void onClick(View v) {
			// Only row item views carry a DetailCard, so clicks on any other view are ignored.
			if (v instanceof RowItemView) {
				DetailCard itemData = (DetailCard) ((RowItemView) v).getData();
				// context is nulled in onDestroy, so a click that arrives after destruction does
				// nothing.
				if(itemData == null || context == null) {
					return;
				}
				StatsReporter.reportItemClick(itemData);
				// Copies the card's routing fields into the builder and routes to the linked page.
				BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
				// 按照接口协议完善参数
				builder.setSid(itemData.sid);
				builder.setContentType(itemData.contentType);
				builder.setTitle(itemData.title);
				builder.setLinkType(itemData.linkType);
				builder.setLinkValue(itemData.linkValue);
				builder.setBiz(itemData.biz);
				builder.setAlg(itemData.alg);
				builder.setParentSid(itemData.parentSid);
				AppRouterUtil.routerTo(context, builder.build());
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	};
    /** 滑动监听 */
	private FocusRecyclerView.ScrollStateListener scrollListener = new FocusRecyclerView.ScrollStateListener() {
		@Override
		public void onScrollStateChanged(FocusRecyclerView rv, int newState) {
			super.onScrollStateChanged(rv, newState);

			switch (newState) {
			// State 0 resumes image loading, and if the first child is the detail header with its
			// top at 0, resumes playback; the first time this happens while the player is hidden,
			// focusPosition is reset to 0 so updatePlayView shows it.
			case 0:
				ImageLoader.getInstance().resume();
				View firstItem = rv.getChildAt(0);
				if (isPlayActive && firstItem instanceof DetailInfoView) {
					boolean isViewFullScreen = firstItem.getTop() == 0;
					if (isViewFullScreen) {
						playView.playPause(true);
						if (!isPlayViewShown) {
							focusPosition = 0;
							updatePlayView();
						}
					}
				}
				// Ads are notified every time scrolling settles in this state.
				DetailDataManager.getInstance().notifyAdScroll();
				break;
			case 1:
			// Image loading is paused in states 1 and 2 so list movement is not slowed by
			// decoding; any other state resumes it.
			case 2:
				ImageLoader.getInstance().pause();
				break;
			default:
				ImageLoader.getInstance().resume();
				break;
			}
		}

		@Override
		public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// Any vertical movement while the player is visible pauses it; only the state-0 branch
			// resumes it, once the header is back at the top.
			if(isPlayActive && playView.getVisibility() == View.VISIBLE && dy != 0) {
				DetailUtils.removeDetailInfo(TAG,"mDetailPlayView pause");
				playView.playPause(false);
			}
		}
	};

	public DetailMainViewManager(DetailInfoViewManager infoViewManager, DetailMinorViewManager minorViewManager) {
		this.infoViewManager = infoViewManager;
		this.minorViewManager = minorViewManager;
	}

	@Override
	public void bindView(View convertView) {
		super.bindView(convertView);
		context = convertView.getContext();
		// Registers this page as DetailDataManager's page callback, and stores the focus layout
		// there because onSaveBundle and handleViewManager read the focused view through it.
		DetailDataManager.getInstance().setPageCallback(this);
		FocusManagerLayout focusManagerLayout = (FocusManagerLayout) convertView
				.findViewById(R.id.detail_home_manager_layout);
		DetailDataManager.getInstance().setFocusLayout(focusManagerLayout);
		focusManagerLayout.setFindFirstFocusEnable(false);

		// 1、初始化列表数据
		recyclerView = (FocusRowRecycleView) convertView
				.findViewById(R.id.detail_home_recycler_view);
		recyclerView.setOnScrollListener(scrollListener);
		recyclerView.addItemDecoration(new PreviewSpacingDecoration());
		recyclerView.setPreloadTopSpace(ScaleUtil.scale(540));
		recyclerView.setPreloadBottomSpace(ScaleUtil.scale(540));
		recyclerView.setPreviewTopLength(PREVIEW_TOP_LENGTH);
		recyclerView.setPreviewBottomLength(PREVIEW_BOTTOM_LENGTH);
		recyclerView.setPreviewEnable(true);
		recyclerView
				.setOnLayoutDueToDataSetHasChangedListener(new FocusRecyclerView.OnLayoutDueToDataSetHasChangedListener() {
					@Override
					public void onLayoutStart(int firstIndex) {
					}

					@Override
					public void onLayoutFinish(int lastIndex) {
						// 只在首次布局完成时通知一次
						recyclerView.setOnLayoutDueToDataSetHasChangedListener(null);
						infoViewManager.handleMessage(7, null);
					}
				});

		// 2、初始化播放器
		playView = (DetailPlayView) convertView
				.findViewById(R.id.detail_play_view);
		// Stays hidden until updatePlayView sees a high-config device and focusPosition 0.
		playView.setVisibility(View.GONE);// 默认不显示

		// 3、添加实例
		DetailInfoView detailView = infoViewManager.getDetailInfoView();
		detailView
				.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		// The adapter starts with no rows; the detail view is its only header, so recommendation
		// rows begin at getHeaderCount().
		adapter = new RowRecycleAdapter<DetailInfo, DetailCard>(
				null, clickListener,
				new DetailRowAdapter(context));
		adapter.addHeaderView(detailView);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 创造一个用于控制列表间距的Decoration
	 */
	private class PreviewSpacingDecoration extends FocusRecyclerView.ItemDecoration {
		/**
		 * Every child gets DetailConstants.ITEM_HEIGHT of space below it, except recommendation
		 * rows whose row type is 500, which get 0 so they sit directly on the row that follows.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent,
				FocusRecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			int position = parent.getChildAdapterPosition(view);
			outRect.bottom = DetailConstants.ITEM_HEIGHT;

			// 类型为500的card，底部间距设为0
			if (!CollectionUtils.isEmpty(episodeList)
					&& position >= adapter.getHeaderCount()) {
				DetailInfo info = adapter.getItem(position);
				if(info.getRowType() == 500){
					outRect.bottom = 0;
				}
			}
		}

	}

	/**
	 * Kept as a no-op; data arrives through updateProgramInfo and updateRecommendData instead.
	 */
	@Override
	@Deprecated
	public <T> void setData(T data) {
	}

	/**
	 * 界面显示数据时,调用此方法
	 */
	public void updateProgramInfo() {
		// Passing pendingFocusRestore lets the info view know a restore is still queued when its
		// data arrives.
		infoViewManager.setData(DetailDataManager.getInstance().getDetailInfo(), pendingFocusRestore);
		TitbitsMemoryCache.getCache(DetailDataManager.getInstance().getSid(), DetailDataManager.getInstance().getPlayingEpisodeSid());
		// updatePlayView must run before requestTitbits, because it sets isPlayActive and
		// applyTitbits returns early while that flag is false.
		updatePlayView();
		requestTitbits();
	}

	/** 有推荐栏数据回调，立即刷新 */
	public void updateRecommendData(List<DetailInfo> recommendDatas) {
		// Null or empty lists are ignored, so the current rows and any queued focus restore stay
		// untouched until real data arrives.
		if (!CollectionUtils.isEmpty(recommendDatas)) {
			episodeList = recommendDatas;
			adapter.setData(episodeList);
			adapter.notifyDataSetChanged();
			// The restore runs here because the saved position may point past the header into
			// recommendation rows, which only exist after this update.
			restoreFocus();
		}
	}

	/**
	 * 更新视频播放view
	 */
	private void updatePlayView() {
		isPlayActive = DetailDataManager.getInstance().isHighConfig;
		if (!isPlayActive) {// 非播放状态
			return;
		}

		DetailUtils.removeDetailInfo(TAG, "mPosition : " + focusPosition + ", "
				+ recyclerView.getFocusedChild());
		// A nonzero position only marks the player as not shown and does not change its
		// visibility; for example, restoring focus to row 3 leaves it unshown until scrolling back
		// to the top resets focusPosition.
		if (focusPosition != 0) {
			// 如果不是播放view，不显示
			isPlayViewShown = false;
		} else {
			isPlayViewShown = true;
			playView.setVisibility(View.VISIBLE);
			// Attaches playEventCallback, which records the new playing sid and forwards it to the
			// info view manager whenever the played episode changes.
			playView.setOnPlayEventCallBack(playEventCallback);
			ProgramDetailInfo detailInfo = DetailDataManager.getInstance()
					.getDetailInfo();
			if (detailInfo != null) {
				playView.setData(detailInfo);
			} else {
				// 如果视频为空，则提示资源不存在
				playView.showPlayTipType(5);
			}
		}
	}

	/**
	 * 处理详情页各个组件的通信
	 */
	@Override
	public <T> void handleViewManager(int type, int action, T data) {
		DetailUtils.removeDetailInfo(TAG, "receive event : " + action + " with " + data);
		switch (action) {
		// The stage-photo overlay opens only when the minor manager found photos; focus is saved
		// first so that action 50 can return it when the overlay closes.
		case 6:// 显示包装图
			if (minorViewManager.isStagePhotoEnable()) {
				// 有包装图
				lastFocusedView = DetailDataManager.getInstance()
						.getFocusLayout().getFocusedView();
				minorViewManager.handleMessage(action, true);

				if (isPlayActive) {
					playView.playPause(false);
				}
			}
			break;
		// The same pattern applies to the summary overlay, without an enabled check; playback
		// pauses under either overlay.
		case 2: // 显示剧情简介
			lastFocusedView = DetailDataManager.getInstance()
					.getFocusLayout().getFocusedView();
			minorViewManager.handleMessage(action, true);

			if (isPlayActive) {
				playView.playPause(false);
			}
			break;
		// Both codes trigger the player's play click only on high-config devices, remembering
		// focus for the later restore.
		case 20:
		case 23:
			if (isPlayActive) {
				lastFocusedView = DetailDataManager.getInstance()
						.getFocusLayout().getFocusedView();
				playView.onPlayClick();
			}
			break;
		case 21:
			if (isPlayActive && data instanceof Boolean) {
				playView.setFocus((Boolean) data);
			}
			break;
		// 50 and 51 fall through into 22 after resuming playback, so closing either overlay also
		// restores the remembered focus.
		case 50:// 包装图关闭
		case 51:// 剧情简介关闭
			if (isPlayActive) {
				playView.playPause(true);
			}
		case 22:
			// An episode item is refocused through the info view manager with action 22, and any
			// other view is refocused directly; clearing lastFocusedView makes a second close a
			// no-op.
			if (lastFocusedView != null) {
				if (lastFocusedView instanceof EpisodeChooseItemView) {
					infoViewManager
							.handleMessage(22, null);
				} else {
					DetailDataManager.getInstance().requestFocus(
							lastFocusedView);
				}
				lastFocusedView = null;
			}
			break;
		case 24:// 剧集选择item点击
			// High-config devices play the chosen episode in the embedded player; others mark the
			// playlist type, register the detail play info and route to a separate player page
			// using link type 100033.
			if (data instanceof PlayData) {
				final PlayData playData = (PlayData) data;

				// 播放状态直接播
				if (isPlayActive) {
					lastFocusedView = DetailDataManager.getInstance()
							.getFocusLayout().getFocusedView();
					playView.playWithData(playData);
				} else {
					// 1、设置playlist type
					playData.changePlayListType(false);
					// 2、设置播放普通分集
					PlayInfoCenter.setDetailInfo(DetailDataManager
							.getInstance().getPlayInfo(), true);
					// 3、设置跳转
					BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
					builder.setLinkType(100033);
					builder.setPlayDataInfo(PlayData.UrlParser.toUri(playData));
					AppRouterUtil.routerTo(context, builder.build());
				}
			}
			break;
		// A payment result is forwarded only when the embedded player is active.
		case 25:
			if (isPlayActive) {
				playView.onPaySuccess();
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 大窗播放的时候，优先拦截
		if (isPlayActive && playView.isPlayFullScreen()) {
			return playView.dispatchKeyEvent(event);
		}

		return recyclerView.dispatchKeyEvent(event);
	}


	/**
	 * 用于回调播放view变更
	 */
	private DetailPlayView.PlayEventCallback playEventCallback = new DetailPlayView.PlayEventCallback() {
		@Override
		public void onPlayInfoChanged(IPlayInfo info) {
			// Null info is ignored, which keeps the previous playingSid.
			if (info == null) {
				return;
			}
			// requestTitbits later reads playingSid as its cache and request key.
			DetailDataManager.getInstance().playingSid = info.getSid();

			infoViewManager.handleMessage(100,
					info.getSid());
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// playView is null if bindView never ran.
		if (playView != null) {
			playView.finishPlay();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void onSaveBundle(T bundle) {
		super.onSaveBundle(bundle);
		// Nothing is saved while no focus layout has been registered, for example before bindView.
		if (DetailDataManager.getInstance().getFocusLayout() != null) {
			Bundle saveBundle = (Bundle) bundle;

			/************* 第一步、记录主容器的位置,居于屏幕位置 *************/
			/************* 第二步、在子控件中找到focused的位置，并记录 *************/
			View focusedChild = DetailDataManager.getInstance()
					.getFocusLayout().getFocusedView();
			if (focusedChild != null) {
				DetailUtils.removeDetailInfo(TAG, "focused view : "
						+ focusedChild.getClass().getName());
				// The enclosing row view is preferred so that the saved offset is the row's top
				// rather than the inner item's, with the focused view itself as the fallback.
				View rowParent = ViewFinder.findRowViewAncestor(focusedChild);
				if(rowParent == null){
					rowParent = focusedChild;
				}
				
				if (rowParent != null) {
					try {
						// offsetRectIntoDescendantCoords shifts the empty rect into the row's
						// coordinates, so its top becomes minus the row's distance from the
						// layout's top; a row 240 px down gives -240, which is saved as 240.
						Rect rectF = new Rect();
						DetailDataManager.getInstance().getFocusLayout()
								.offsetRectIntoDescendantCoords(rowParent,
                                        rectF);
						saveBundle.putInt(FOCUS_OFFSET_KEY, Math.abs(rectF.top));
					} catch (Exception e) {
						return;
					}
				}

				// 获取itemview，存储位置和tag
				View itemParent = ViewFinder.findItemViewAncestor(focusedChild);
				if (itemParent != null) {
					// Focus anywhere inside the header maps to position 0; otherwise the item's
					// layout position in the list is used.
					boolean isTagView = ViewFinder.findAncestorOfClass(
							focusedChild, DetailInfoView.class) != null;

					int itemPosition = isTagView ? 0
							: recyclerView.getChildLayoutPosition(itemParent);
					DetailUtils.removeDetailInfo(TAG, itemParent.getClass().getName()
							+ " positon is : " + itemPosition);
					saveBundle.putInt(FOCUS_POSITION_KEY, itemPosition);
					// The item view must implement DetailState or this cast throws; its tag lets
					// restoreFocus find the same view, and saveToBundle adds that view's own
					// state.
					saveBundle
							.putString(
                                    "key_focus_memory_tag",
									((DetailConstants.DetailState) itemParent)
											.getFocusMemoryTag());
					((DetailConstants.DetailState) itemParent)
							.saveToBundle(saveBundle);
				} else {
					// Without an item ancestor, lastFocusedView decides the outcome: an episode
					// item, or a view whose Integer tag is 9 or 10, records the episode chooser as
					// the focus target.
					boolean needRestore = false;
					if(lastFocusedView instanceof EpisodeChooseItemView){
						needRestore = true;
					}else if(lastFocusedView != null && lastFocusedView.getTag() instanceof Integer){
						int operType = (Integer) lastFocusedView.getTag();
						needRestore = CollectionUtils.containsObject(operType,new Integer[]{9, 10});
					}
					if(needRestore){
						saveBundle.putBoolean("key_episode_listView_has_focus",true);
						saveBundle.putString("key_focus_memory_tag","episode_choose");
					}else {
						DetailUtils.removeDetailInfo(TAG, "donot find focus memory view");
					}

				}
			} else {
				DetailUtils.removeDetailInfo(TAG, "donot find focused view");
			}
			DetailUtils.removeDetailInfo(TAG, "onSaveBundle : " + bundle);
		}
	}

	/**
	 * 恢复时候，需要恢复对应的焦点
	 */
	@Override
	public <T> void onRevertBundle(T bundle) {
		super.onRevertBundle(bundle);

		// Only stores state here; scrolling and focusing wait for restoreFocus. Missing keys
		// default to position 0 and offset 0, which is the header.
		if (bundle != null && bundle instanceof Bundle) {
			pendingFocusRestore = true;
			revertBundle = (Bundle) bundle;
			DetailUtils.removeDetailInfo(TAG, "revert bundle : " + revertBundle);
			focusPosition = revertBundle.getInt(FOCUS_POSITION_KEY, 0);
			focusOffset = revertBundle.getInt(FOCUS_OFFSET_KEY, 0);
		}
	}

	private void restoreFocus() {
		DetailUtils.removeDetailInfo(TAG, "resume focus ：" + pendingFocusRestore
				+ ", offset : " + focusOffset + ", pos : " + focusPosition);
		if (pendingFocusRestore) {
			// Cleared before scrolling so the restore runs only once per reverted bundle.
			pendingFocusRestore = false;
			recyclerView.scrollToPositionWithOffset(focusPosition, focusOffset);

			// 等待child布局即可
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					String key = revertBundle.getString(
                            "key_focus_memory_tag",
							"");
					int size = recyclerView.getChildCount();
					// The header restores through infoViewManager; the first DetailState child
					// whose tag matches restores itself and ends the search.
					for (int i = 0; i < size; ++i) {
						View item = recyclerView.getChildAt(i);
						if (item instanceof DetailInfoView) {
							infoViewManager.onRevertBundle(revertBundle);
						} else if (item instanceof DetailConstants.DetailState) {
							DetailConstants.DetailState state = (DetailConstants.DetailState) item;
							if (TextUtils
									.equals(key, state.getFocusMemoryTag())) {
								state.restoreFromBundle(revertBundle);
								break;
							}
						} else {
							DetailUtils.removeDetailInfo(TAG,
									"Unkown focus resume item : "
											+ item.getClass().getName());
						}
					}
					// 首项完整显示时，显示播放view
					View firstItem = recyclerView.getChildAt(0);
					if (focusPosition > 0 && firstItem instanceof DetailInfoView) {
						boolean isViewFullScreen = firstItem.getTop() == 0;
						if (isViewFullScreen) {
							focusPosition = 0;
							updatePlayView();
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the player callback and tears down the info view manager; context is nulled so
		// that clickListener ignores later clicks.
		if (playView != null) {
			playView.setOnPlayEventCallBack(null);
		}
		if (infoViewManager != null) {
			infoViewManager.onDestroy();
		}

		playEventCallback = null;
		context = null;
	}

	/** 请求片花数据 */
	private void requestTitbits() {
        // Captured once so that the cache lookup, the request and the cache write all use the same
        // episode sid, even if playingSid changes while the request is pending.
        final String targetSid = DetailDataManager.getInstance().playingSid;
        // Titbits are loaded only when isZongyi is true.
        if(DetailDataManager.getInstance().isZongyi()){
            // 先读取缓存
            List<VodPlayInfoBuilder> cacheTitbits = TitbitsMemoryCache
                    .getCache(DetailDataManager.getInstance().getSid(), targetSid);
            if (!CollectionUtils.isEmpty(cacheTitbits)) {
                applyTitbits(cacheTitbits);
            } else {
                PlaySDK.getHttpRequest().requestPair(
                    DetailDataManager.getInstance().getSid(), targetSid,
                    new EventParams.Feedback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public <T> void processFeedback(
                                int what,
                                String msg,
                                boolean dataValidity,
                                T obj) {
                            // A failed or invalid response leaves tibits null, and applyTitbits
                            // still runs, so a titbit card left from the previous episode is
                            // removed; only non-empty results are cached, so empty answers are
                            // requested again.
                            List<VodPlayInfoBuilder> tibits = null;
                            if (dataValidity && obj instanceof List) {
                                tibits = (List<VodPlayInfoBuilder>) obj;
                                if(!CollectionUtils.isEmpty(tibits)) {
                                    TitbitsMemoryCache.addCache(DetailDataManager
                                                .getInstance().getSid(), targetSid,tibits);
                                }
                            }
                            applyTitbits(tibits);
                        }

                    });
            }
        }

	}

	private void applyTitbits(List<VodPlayInfoBuilder> tibits) {
		// Nothing happens before recommendation rows exist or while the embedded player is
		// inactive.
		if (episodeList == null || !isPlayActive) {
			return;
		}

		if (DetailDataManager.getInstance().hasValidEpisodeIndex()) {
			int episodeIndex = DetailDataManager.getInstance().episodeIndex;
			// An episodeIndex outside the list is logged and skipped rather than used.
			if (episodeIndex < 0 || episodeIndex >= episodeList.size()) {
				DetailUtils.removeDetailInfo(TAG, "tibits index is invalid : "
						+ episodeIndex + " - " + episodeList.size());
				return;
			}

			// When pageTitle is set, a companion row sits at episodeIndex with the titbit card
			// after it, so preCard looks one row further.
			boolean hasPre = !TextUtils.isEmpty(DetailDataManager.getInstance().pageTitle);
			DetailInfo preCard = episodeList
					.get(episodeIndex);
			if(hasPre && episodeIndex+1 < episodeList.size()){
				preCard = episodeList.get(episodeIndex + 1);
			}

			if(CollectionUtils.isEmpty(tibits)){// 当前没有片花
				if(200 == preCard.getRowType()){// 删除之前的片花card
					DetailUtils.removeDetailInfo(TAG,"pre episode titbits not null, but current episode null");
					// Both removals use episodeIndex because the first one shifts the titbit card
					// down into that slot; with rows [A, B, pre, titbit, C] and index 2, two
					// removals leave [A, B, C].
					episodeList.remove(episodeIndex);
					if(hasPre){
						episodeList.remove(episodeIndex);
					}
					adapter.setData(episodeList);
					adapter.notifyDataSetChanged();
				}else{
					DetailUtils.removeDetailInfo(TAG,"pre episode and current episode all have no data");
				}
			}else{// 有片花情况
				if(200 == preCard.getRowType()){// 仅仅刷新数据
					DetailUtils.removeDetailInfo(TAG,"pre episode and current episode all have data");
					preCard.programs = tibits;
				}else{// 添加数据
					DetailUtils.removeDetailInfo(TAG,"pre episode titbits null, current episode not null");
					// The new card carries the page title, subtitle and mark code along with the
					// titbit list.
					DetailInfo titbit = new DetailInfo();
					titbit.setFocusIndex(200);
					titbit.image = DetailDataManager.getInstance().pageTitle;
					titbit.title = DetailDataManager.getInstance().pageSubtitle;
					titbit.subtitle = DetailDataManager.getInstance().pageMarkCode;
					titbit.programs = tibits;
					// Inserting the companion at the same index afterwards pushes the titbit card
					// down one; with index 2 the list becomes [A, B, pre, titbit, C], the layout
					// that the removal branch and the preCard lookup expect.
					episodeList.add(episodeIndex, titbit);

					if(hasPre){
						DetailInfo preView = new DetailInfo();
						preView.setFocusIndex(500);
						preView.image = DetailDataManager.getInstance().pageTitle;
						episodeList.add(episodeIndex, preView);
					}
				}
				adapter.setData(episodeList);
				adapter.notifyDataSetChanged();
			}

			// 更新缓存
			DetailDataCacheManager.getInstance().updateEntryLayouts(DetailDataManager.getInstance().getSid(),episodeList);
		}
	}

}
