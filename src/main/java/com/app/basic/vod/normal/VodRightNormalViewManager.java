/*
 * Shows one site's items as a focusable grid inside contentLayout and reacts to messages from the
 * parent right-side manager. MSG_SHOW_CONTENT builds the grid on first use or swaps in a new
 * adapter when the site code changes. Other messages detach, reattach, delete the selected item or
 * clear everything, and each reports an empty list back through the listener. When scrolling
 * stops, page numbers are computed from the visible range against the list info and loaded pages
 * kept in shared memory storage, and missing pages are requested through LOAD_PAGE_ACTION.
 * Selection position and scroll offset are saved into a bundle and restored once when the grid is
 * next built.
 */
package com.app.basic.vod.normal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.app.basic.vod.VodRightViewManager;
import com.app.basic.vod.VodTemplateHelper;
import com.app.basic.vod.parser.ProgramListEditor;
import com.app.basic.vod.parser.VodSiteLoader;
import com.app.cache.KidsDbManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.ad.define.AdDefine;
import com.lib.ad.util.AdOperationUtil;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.PlayInfo;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class VodRightNormalViewManager extends BasePage {
	private FocusExtGridView gridView;
	protected FocusFrameLayout contentLayout;
	private VodListAdapter adapter;

	private AppConstants.ChannelRecord.ChannelEntry siteInfo;

	/**
	 * Set by onRevertBundle and consumed by the next restoreSelection, so a restore happens at
	 * most once per revert.
	 */
	boolean pendingRestore = false;
	/**
	 * Y position of the clicked or selected item view, used later as the top offset for
	 * setSelectionFromTop.
	 */
	int scrollOffset = 0;
	/**
	 * Read from the saved bundle; when true, restoreSelection scrolls the grid but does not move
	 * focus into it.
	 */
	private boolean siteFocused;
	/**
	 * -1 means there is no position to restore.
	 */
	int selectedPosition = -1;

	public static final int DEFAULT_PAGE_SIZE = 50;
	public static final int LAYOUT_TYPE_1 = 1; /*五列*/
	public static final int LAYOUT_TYPE_2 = 2; /*四列*/
	public static final int LAYOUT_TYPE_3 = 3; /*三列*/
	public static final int LAYOUT_TYPE_4 = 4;
	public static final int LAYOUT_TYPE_5 = 5; /*四列 */
	public static final int LAYOUT_TYPE_6 = 6;
	public static final int LAYOUT_TYPE_7 = 7;
	public static final int LAYOUT_TYPE_8 = 8;
	/**
	 * Action code sent to the listener with a 1-based page index, asking it to load that page.
	 */
	public static final int LOAD_PAGE_ACTION = 517;

	static final String CONTENT_SCROLL_KEY = "KEY_CONTENT_SCROLL";
	static final String PLAY_INDEX_KEY = "";
	@Override
	public void bindView(View topView) {
		super.bindView(topView);
		contentLayout = (FocusFrameLayout) topView;
	}

	@Override
	public <T> void handleMessage(int action, T t) {
		super.handleMessage(action, t);
		switch (action) {
		case VodRightViewManager.MSG_SHOW_CONTENT:
			// First show: setData builds the grid for the new site. The empty check runs
			// afterwards, and the grid stays attached even when it has no items.
			if (adapter == null) {
				siteInfo = (AppConstants.ChannelRecord.ChannelEntry) t;
				contentLayout.removeAllViews();
				setData(null);
				if (adapter.getCount() == 0) {
					listener.handleViewManager(VodRightViewManager.MSG_NORMAL_STYLE, VodRightViewManager.MSG_SHOW_EMPTY, null);
				}
			} else {
				AppConstants.ChannelRecord.ChannelEntry tempSite = (AppConstants.ChannelRecord.ChannelEntry) t;
                // The same site code only refreshes the existing adapter; a different code gets a
                // new adapter built with the current selectedPosition.
                if(siteInfo != null && tempSite.siteCode.equals(siteInfo.siteCode)) {
                    adapter.notifyDataSetChanged();
                } else {
                    siteInfo = tempSite;
                    adapter = new VodListAdapter(contentLayout.getContext(), siteInfo, selectedPosition);
                    if (adapter.getCount() == 0) {
                        listener.handleViewManager(VodRightViewManager.MSG_NORMAL_STYLE, VodRightViewManager.MSG_SHOW_EMPTY, null);
                    } else {
                        applyLayoutForType();
                        gridView.setAdapter(adapter);
                        gridView.setSelection(0);
						gridView.setStretchMode(0);
                        gridView.setDisableParentFocusSearch(true);
                        // The grid is added only when the container is empty, so it is never added
                        // to contentLayout twice.
                        if(contentLayout.getChildCount() == 0) {
                            // This width is a fixed pixel value and is not passed through
                            // ScaleUtil, unlike the spacing values.
                            contentLayout.addView(gridView, new FrameLayout.LayoutParams(
                                    1564, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                }
			}
			break;
		case VodRightViewManager.MSG_PAGE_HIDE:
			// Dropping the stored play index means a later onRevertBundle falls back to the bundle
			// value.
			CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
			siteInfo = null;
			if (adapter != null) {
				// The grid and adapter objects are kept, unbound and detached, so that
				// MSG_REATTACH can re-add the same grid.
				adapter.bindContent(null);
				contentLayout.removeAllViews();
			}
			break;
		case VodRightViewManager.MSG_REATTACH:
			if (gridView != null) {
				adapter.bindContent(siteInfo);
				gridView.setDisableParentFocusSearch(true);
				contentLayout.addView(gridView, new FrameLayout.LayoutParams(
						1564, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			break;
		case VodRightViewManager.MSG_ACTION_PRIMARY:
			if (adapter.getCount() == 0) {
				return;
			}
			// The grid's selected position is the index removed from the list stored under
			// siteCode + contentType; bindContent then reloads the shortened list into the
			// adapter.
			int pos = gridView.getSelectedItemPosition();
			ProgramListEditor.removeItem(siteInfo.siteCode + siteInfo.contentType, pos);
			adapter.bindContent(siteInfo);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() == 0) {
				listener.handleViewManager(VodRightViewManager.MSG_NORMAL_STYLE, VodRightViewManager.MSG_SHOW_EMPTY, null);
			} else {
				// Posted so that focus is re-resolved after the grid has laid out the new data,
				// not against views from before the removal.
				gridView.post(new Runnable() {
					@Override
					public void run() {
						View focused = gridView.resolveFocusTarget(gridView.getSelectedView());
						gridView.getFocusManagerLayout().setFocusedView(focused, View.FOCUS_DOWN);
					}
				});
			}
			break;
		case VodRightViewManager.MSG_ACTION_SECONDARY:
			if (adapter.getCount() == 0) {
				return;
			}
			// Clears the cached list, the local collection for this content type and the server
			// copy, then always reports an empty list.
			ProgramListEditor.clearCache(siteInfo.siteCode + siteInfo.contentType);
			adapter.bindContent(null);
			adapter.notifyDataSetChanged();
			KidsDbManager.getInstance().clearShortVideoCollect(siteInfo.contentType);
			UserDataHttpRequests.requestDeleteAllShortVideoCollect(siteInfo.contentType, null);
			listener.handleViewManager(VodRightViewManager.MSG_NORMAL_STYLE, VodRightViewManager.MSG_SHOW_EMPTY, null);
			break;
        case AdDefine.KEY_RESPONSE_CHANNEL_AD:
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
		}
	}

	@Override
	public <T> void setData(T t) {
        //栏目加载的布局
		gridView = new FocusExtGridView(contentLayout.getContext());
		gridView.setIgnoreEdge(true);
		gridView.setClipChildren(false);
		gridView.setClipToPadding(false);
		gridView.setDisableParentFocusSearch(true);
		gridView.setStretchMode(0);
		adapter = new VodListAdapter(contentLayout.getContext(), siteInfo, selectedPosition);
		gridView.setAdapter(adapter);
		// The grid is tagged with R.id.find_focus_view.
		gridView.setTag(R.id.find_focus_view, 1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent , View view, int position, long id) {
				AppConstants.RouterInfo entry = (AppConstants.RouterInfo) adapter.getItem(position);
				if (entry != null) {
					AdOperationUtil.checkIfNeedNofityAdEvent(entry,
							AdDefine.AdInteractEvent.CLICKED, siteInfo, position);
					// Position and view Y are recorded before routing so that a later save and
					// revert can return to this item.
					selectedPosition = position;
					scrollOffset = (int) view.getY();
                        BasicTrackReporter.reportTabClick(siteInfo.siteCode, siteInfo.name, position, entry);
						// Items whose site itemType is not 31 or 33 always go to routerTo with the
						// entry itself. For linkType 95, a play-list helper is registered first
						// and the entry's playData is rebuilt with the content type, the clicked
						// position as play index and the site name.
						if(siteInfo.itemType != 31
								&& siteInfo.itemType != 33){
							if(entry.linkType == 95){
								PlayInfoCenter.registPlayListHelper(new ProgramPlayListHelper(gridView.getContext(), siteInfo), true);
								PlayInfo.PlayInfoBuilder builder = entry.convertPlayData();
								builder.setContentType(siteInfo.contentType).setPlayIndex(position).setSiteName(siteInfo.name);
								entry.playData = builder.build();
							}
							AppRouterUtil.routerTo(gridView.getContext(), entry);
						}else if(entry.linkType == 1){
							BasicRouterInfo routerInfo = new BasicRouterInfo.RouterInfoBuilder()
									.setLinkType(entry.linkType)
									.setSid(entry.sid)
									.build();
							AppRouterUtil.routerTo(gridView.getContext(), routerInfo);
						}else if(entry.linkType == 27){
							// A startTime that is not yet past the current time toggles the
							// subscription. The local flag flips at once, the request sends the
							// new state, and getView re-binds the focused item's parent view so it
							// redraws without a full refresh.
							if(entry.startTime - Logger.getInstance().currentTime() >= 0){
								boolean isSubscribed = entry.subscribed;
								entry.subscribed = !entry.subscribed;
								VodSiteLoader.requestSubscribe(VodTemplateHelper.toHistoryItem(entry), !isSubscribed, entry.sid);
								View fatherItemView  = (View)(gridView.getFocusManagerLayout().getFocusedView().getParent());
								adapter.getView(position, fatherItemView, null);
							}else {
								PlayBiTracker.channelType = BasicTrackReporter.channelType;
								PlayBiTracker.pageIdentify = siteInfo.pageId;
								BasicRouterInfo routerInfo = new BasicRouterInfo.RouterInfoBuilder()
										.setLinkType(entry.linkType)
										.setSid(entry.sid)
										.build();
								routerInfo.liveType = entry.liveType;
								routerInfo.liveType2 = entry.liveType2;
								routerInfo.title = entry.title;
								AppRouterUtil.routerTo(gridView.getContext(), routerInfo);
							}
						}else if(entry.linkType != 0){
							AppRouterUtil.routerTo(gridView.getContext(), entry);
						}else {
							BasicRouterInfo routerInfo = new BasicRouterInfo.RouterInfoBuilder()
									.setLinkType(27)
									.setSid(entry.sid)
									.build();
							routerInfo.liveType = entry.liveType;
							routerInfo.liveType2 = entry.liveType2;
							AppRouterUtil.routerTo(gridView.getContext(), routerInfo);
						}
				}
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 handles the idle case: it records the selected view's Y, resumes
				// image loading and checks for missing pages. Any other state pauses image loading
				// during the scroll.
				if (scrollState == 0) {
					View selectedView = gridView.getSelectedView();
					if (selectedView != null) {
						scrollOffset = (int) selectedView.getY();
					}
					ImageLoader.getInstance().resume();
					// note: 以下代码是懒加载
					if (!"program_recommenddescription".equals(siteInfo.templateCode)) {
						String key = siteInfo.siteCode + siteInfo.contentType;
						Map<String, AppConstants.ExtraInfo> infoMap = (Map<String, AppConstants.ExtraInfo>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
						if (infoMap != null && infoMap.get(key) != null) {
							AppConstants.ExtraInfo info = infoMap.get(key);
							int pageSize = info.pageSize;
							int totalCount = adapter.getCount();
							// Pages are 1-based. With pageSize 50 and 120 items, maxPage is 3. A
							// first visible position of 45 gives firstPage 45/50+1 = 1, and with
							// 10 children and no headers lastPage is 55/50+1 = 2.
							int maxPage = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
							int firstPage = gridView.getFirstVisiblePosition() / pageSize + 1;
							int lastPage = (gridView.getFirstVisiblePosition() + gridView.getChildCount() - gridView.getHeaderViewsCount()) / pageSize + 1;
							if (firstPage <= maxPage) {
								Map<String, Map<Integer, List>> progMap = (Map<String, Map<Integer, List>>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
								if (progMap != null) {
									Map<Integer, List> rowMap = progMap.get(key);
									// A null rowMap entry means that page is not loaded yet. When
									// both ends fall on one page that is already loaded, the else
									// branch below finds nothing missing and requests nothing.
									if (firstPage == lastPage && rowMap.get(firstPage) == null) {//屏幕显示一个页
										loadPage(firstPage);
									} else {//屏幕显示两个页
										if (rowMap.get(firstPage) == null) {
											loadPage(firstPage);
										}
										if (rowMap.get(lastPage) == null) {
											if(lastPage <= maxPage) {//只加载这两个页
												loadPage(lastPage);
											}
										}
										// Only when the visible range spans more than one page
										// boundary is the page after lastPage also prefetched, and
										// only if it exists.
										if (lastPage - firstPage > 1 ) {//屏幕跨越多个页时，预加载下一页
											if(lastPage + 1 <= maxPage) {
												loadPage(lastPage + 1);
											}
										}
									}
								}
							}
						}
					}
				} else {
					ImageLoader.getInstance().pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The layout is applied before restoreSelection so that the selection offset is computed
		// with the final column setup.
		applyLayoutForType();
		restoreSelection();
		contentLayout.addView(gridView, new FrameLayout.LayoutParams(
				1564, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void applyLayoutForType() {
		// Spans 2 and 7 share the four-column setup; span 6 and any unknown span keep the grid's
		// default column settings.
		switch (VodTemplateHelper.getTemplateSpan(siteInfo)) {
		case LAYOUT_TYPE_1:
			applyFiveColumnLayout();
			break;
		case LAYOUT_TYPE_2:
		case LAYOUT_TYPE_7:
			applyFourColumnLayout();
			break;
		case LAYOUT_TYPE_3:
			applyThreeColumnLayout();
			break;
		case LAYOUT_TYPE_4:
			applyFiveColumnCompactLayout();
			break;
		case LAYOUT_TYPE_5:
            applyFourColumnCompactLayout();
			break;
		case LAYOUT_TYPE_8:
			applyFourColumnTightLayout();
			break;
		case LAYOUT_TYPE_6:
        default:
            break;
		}
	}

	private void restoreSelection() {
		// Cleared first so that a second setData without a new revert does not restore again.
		if (pendingRestore) {
			pendingRestore = false;

			if (selectedPosition != -1) {
				// An offset of 0 skips the scroll and leaves the grid's current selection in
				// place.
				if (scrollOffset != 0) {
					gridView.setSelectionFromTop(selectedPosition, scrollOffset);
				}
				// Focus is moved 200 ms later, after the grid has settled. The runnable reads the
				// grid's selected view, not selectedPosition, so resetting the field right after
				// is harmless.
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						View focused = gridView.resolveFocusTarget(gridView.getSelectedView());
						if (gridView.getFocusManagerLayout() != null && !siteFocused) {
							gridView.getFocusManagerLayout().setFocusedView(focused, View.FOCUS_DOWN);
						}
					}
				}, 200);
				selectedPosition = -1;
			}
		}
	}

	private void loadPage(int pageIndex){
		// With no listener, the page request is dropped silently.
		if(listener != null){
			listener.handleViewManager(VodRightViewManager.MSG_NORMAL_STYLE , LOAD_PAGE_ACTION , pageIndex);
		}
	}

	/**
	 * The six layout methods differ only in column count, column width, vertical spacing and
	 * preview bottom length; each pads the top by a scaled 150. The five-column and five-column
	 * compact setups use identical values.
	 */
	private void applyFiveColumnLayout() {
		gridView.setNumColumns(5);
		gridView.setColumnWidth(ScaleUtil.scale(246));
		gridView.setHasChildOverlappingRendering(true);
		gridView.setVerticalSpacing(ScaleUtil.scale(36));
		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setPreviewBottomLength(ScaleUtil.scale(60));
		gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
	}

	private void applyFourColumnLayout() {
		gridView.setNumColumns(4);
		gridView.setColumnWidth(ScaleUtil.scale(316));
		gridView.setHasChildOverlappingRendering(true);
		gridView.setVerticalSpacing(ScaleUtil.scale(36));
		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setPreviewBottomLength(ScaleUtil.scale(60));
		gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
	}

	private void applyFourColumnTightLayout() {
		gridView.setNumColumns(4);
		gridView.setColumnWidth(ScaleUtil.scale(361));
		gridView.setHasChildOverlappingRendering(true);
		gridView.setVerticalSpacing(ScaleUtil.scale(32));
		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setPreviewBottomLength(ScaleUtil.scale(14));
		gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
	}

	private void applyThreeColumnLayout() {
		gridView.setNumColumns(3);
		gridView.setColumnWidth(ScaleUtil.scale(434));
		gridView.setHasChildOverlappingRendering(true);
		gridView.setVerticalSpacing(ScaleUtil.scale(36));
		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setPreviewBottomLength(ScaleUtil.scale(100));
		gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
	}

	private void applyFiveColumnCompactLayout() {
		gridView.setNumColumns(5);
		gridView.setColumnWidth(ScaleUtil.scale(246));
		gridView.setHasChildOverlappingRendering(true);
		gridView.setVerticalSpacing(ScaleUtil.scale(36));
		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setPreviewBottomLength(ScaleUtil.scale(60));
		gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
	}

	private void applyFourColumnCompactLayout() {
		gridView.setNumColumns(4);
		gridView.setColumnWidth(ScaleUtil.scale(246));
		gridView.setHasChildOverlappingRendering(true);
		gridView.setVerticalSpacing(ScaleUtil.scale(36));
		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setPreviewBottomLength(ScaleUtil.scale(60));
		gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the shared list info, loaded pages and play index, since other code reads them
		// from memory storage.
		CoreInitializer.getStorageManager().deleteMemoryData("KEY_LIST_INFO");
		CoreInitializer.getStorageManager().deleteMemoryData("KEY_LIST_PROG");
		CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
	}

	@Override
	public <T> void onSaveBundle(T t) {
		super.onSaveBundle(t);
		// A save cancels any pending restore that has not run yet.
		pendingRestore = false;
		Bundle bundle = (Bundle) t;
		bundle.putInt(CONTENT_SCROLL_KEY, scrollOffset);
		bundle.putInt(PLAY_INDEX_KEY, selectedPosition);
	}

	@Override
	public <T> void onRevertBundle(T t) {
		super.onRevertBundle(t);
		pendingRestore = true;
		Bundle bundle = (Bundle) t;
        scrollOffset = bundle.getInt(CONTENT_SCROLL_KEY, 0);
        siteFocused = bundle.getBoolean("KEY_FOCUS_SITE_FOCUSED", false);
		// A play index in memory storage takes precedence over the bundle's position, and the
		// bundle value defaults to 0 when it is absent.
		Object obj = CoreInitializer.getStorageManager().getMemoryData("key_play_index");
		if (obj != null) {
			selectedPosition = (Integer) obj;
		} else {
			selectedPosition = bundle.getInt(PLAY_INDEX_KEY, 0);
		}
	}
}
