/*
 * Keeps a flat list of row items built from a page's table items and module groups, and pushes it
 * to a list view through a main-thread handler. loadContent picks the path: with resume data it
 * rebuilds at once; without it, dispatchContent either merges only the groups that getChangedIds
 * reports or schedules a full rebuild. Card and group updates post MSG_UPDATE_ITEM with an adapter
 * position, which is the header count plus the item index, while full rebuilds post MSG_REFRESH or
 * run directly. lastRefreshTime is set on each rebuild and each bound update, and it throttles
 * refreshes; a pending refresh delays updates by 1.5 seconds. Subclasses supply the view, the pool
 * and new title items, and hook into the build through the on... methods.
 */
package com.lib.baseView.rowview.contentupdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.baseview.ContentListView;
import com.lib.baseView.rowview.resume.ResumeData;
import com.lib.baseView.rowview.templete.PosterTemplateFactory;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.PageInfo;
import com.lib.card.model.TableItemInfo;
import com.lib.card.model.ThemeData;
import com.lib.service.Logger;
import com.lib.setting.SettingInfo;
import com.lib.util.CollectionUtils;
import com.quadarix.rowreuse.recycler.ItemViewPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class ContentUpdater<T extends PageInfo, E extends ModuleInfo> {

	private static final String LOG_TAG = "ContentUpdater";
	protected ResumeData resumeData;
	protected List<E> items = new ArrayList<E>();
	protected long lastRefreshTime;

	/**
	 * Searches every group for the first card with the same sid, copies the new card's data into
	 * it, recomputes its template key and posts that group's row; if no card matches, nothing is
	 * posted.
	 */
	public void updateItem(CardViewItem newItem) {
		Logger.getInstance().debug(LOG_TAG, "update item");
		// Only matching is done by sid; with no id the card cannot be found.
		if (items == null || TextUtils.isEmpty(newItem.getCard().sid)) {
			return;
		}

		E oldGroup = null;
		CardViewItem oldItem = null;
		int groupIndex = 0;
		for (; groupIndex < items.size(); groupIndex++) {//遍历分区所在行
			oldGroup = items.get(groupIndex);
			List<CardViewItem> cardViewItems = oldGroup.getItems();
			int cardIndex = 0;
			for (; cardIndex < cardViewItems.size(); cardIndex++) {//遍历分区所在列
				oldItem = cardViewItems.get(cardIndex);
				// The first card whose sid matches ignoring case wins; later duplicates stay
				// as they are.
				if (oldItem.getCard() != null && newItem.getCard().sid.equalsIgnoreCase(oldItem.getCard().sid)) {
					break;
				}
				oldItem = null;
			}
			if (oldItem != null) {
				break;
			}
		}

		// groupIndex is the matching group's index; with no match it ends at items.size(), but the
		// position is then not used.
		int position = getListView().getAdapter().getHeaderCount() + groupIndex;
		if (oldItem != null) {
			oldItem.getCard().copyFrom(newItem.getCard());
			oldItem.setUniqueKey(PosterTemplateFactory.getTemplateName(oldGroup, oldItem));//更新ui模板信息
			sendItemUpdate(oldGroup, position, null);
		}
	}

	/**
	 * Resume data drops queued updates and refreshes before a synchronous rebuild, so no older
	 * message runs after it and rebinds stale data.
	 */
	public void loadContent(T pageInfo, SettingInfo.TableConfig pageTables, ResumeData resumeData) {
		this.resumeData = resumeData;
		if (resumeData == null) {
			dispatchContent(pageInfo, pageTables);
		} else {
			uiHandler.removeMessages(MSG_UPDATE_ITEM);
			uiHandler.removeMessages(MSG_REFRESH);
			rebuildItems(pageInfo);
		}

	}

	private static final int MSG_UPDATE_ITEM = 0;
	private static final int MSG_REFRESH = 1;

	/**
	 * Bound to the main looper, so bindRowData and rebuilds from posted messages run on the UI
	 * thread; the casts rely on senders putting a ModuleInfo or a T in obj.
	 */
	protected Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_ITEM:
					lastRefreshTime = System.currentTimeMillis();
					getListView().bindRowData(msg.arg1, (ModuleInfo) msg.obj);
					break;
				case MSG_REFRESH:
					rebuildItems((T) msg.obj);
					break;
			}
		}
	};

	protected abstract E createItem();

	protected abstract ContentListView getListView();

	protected abstract ItemViewPool getLayoutConfig();

	protected Set<String> getChangedIds(T pageInfo) {
		return null;
	}

	public void dispatchContent(T pageInfo, SettingInfo.TableConfig pageTables) {
		// Merging needs existing items and a non-empty changed set; an empty list, or a null or
		// empty set, falls back to a full refresh.
		if (items.size() > 0 && getChangedIds(pageInfo) != null && getChangedIds(pageInfo).size() > 0) {
			Logger.getInstance().debug(LOG_TAG, "update ui");
			mergeChangedItems(pageInfo, pageTables);
		} else {
			Logger.getInstance().debug(LOG_TAG, "refresh ui");
			scheduleRefresh(pageInfo, pageTables);
		}
	}

	/**
	 * Maps each changed code to its new group, where a later group with the same code replaces an
	 * earlier one. Each id is then merged into the first existing item with that code, and that
	 * row is posted. Ids with no new group or no existing item are skipped.
	 */
	public void mergeChangedItems(T pageInfo, SettingInfo.TableConfig pageTables) {
		Set<String> changedIds = getChangedIds(pageInfo);
		if (changedIds == null || changedIds.isEmpty()) {
			return;
		}

		Map<String, ModuleInfo> changedItems = new HashMap();
		for (TableItemInfo tableItem : pageInfo.modules) {
			if (tableItem.modules == null) {
				continue;
			}

			for (ModuleInfo group : tableItem.modules) {
				if (changedIds.contains(group.code)) {
					changedItems.put(group.code, group);
				}
			}
		}

		for (String changedID : changedIds) {
			if (changedItems.containsKey(changedID)) {
				E oldGroup = null;
				for (int i = 0; i < items.size(); i++) {
					oldGroup = items.get(i);
					if (changedID == null || !changedID.equals(oldGroup.code)) {
						continue;
					}

					ModuleInfo newGroup = changedItems.get(changedID);
					mergeItem(oldGroup, newGroup);

					int itemPosition = getListView().getAdapter().getHeaderCount() + i;
					sendItemUpdate(oldGroup, itemPosition, pageTables);
					break;
				}
			}
		}
	}

	/**
	 * The new card list replaces the old one, and focus carries over by index. For example, with 3
	 * old cards of which the second is focused and 5 new cards, new cards 0 to 2 copy the old
	 * flags and cards 3 and 4 keep their own.
	 */
	private void mergeItem(E oldGroup, ModuleInfo newGroup) {
		Vector<CardViewItem> oldCardInfos = oldGroup.elements;
		Vector<CardViewItem> newCardInfos = newGroup.elements;

		for (int i = 0; i < newCardInfos.size(); i++) {
			if (i < oldCardInfos.size()) {
				newCardInfos.get(i).setFocused(oldCardInfos.get(i).isFocused());
			}
			newCardInfos.get(i).setUniqueKey(PosterTemplateFactory.getTemplateName(oldGroup, newCardInfos.get(i)));
		}

		oldGroup.elements = newCardInfos;
		oldGroup.setIndex(oldGroup.getIndex());
		onItemMerged(oldGroup, newGroup);
	}

	protected void onItemMerged(E oldGroup, ModuleInfo newGroup) {

	}

	/**
	 * When a refresh is queued, the update waits 1500 ms, so it lands after that refresh, which is
	 * delayed at most 1000 ms.
	 */
	private void sendItemUpdate(ModuleInfo group, int position, SettingInfo.TableConfig pageTables) {
		Message msg = Message.obtain();
		msg.what = MSG_UPDATE_ITEM;
		msg.arg1 = position;
		msg.obj = group;
		if (uiHandler.hasMessages(MSG_REFRESH)) {
			uiHandler.sendMessageDelayed(msg, 1500);
		} else {
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Only the latest pageInfo can rebuild, since queued messages are removed first. If the last
	 * rebuild or bound update was under 3000 ms ago, the rebuild is posted with a delay: a call at
	 * t=2000 after t=0 rebuilds at t=3000. Otherwise an empty list rebuilds at once and a filled
	 * one on the next handler turn.
	 */
	private void scheduleRefresh(T pageInfo, SettingInfo.TableConfig pageTables) {
		uiHandler.removeMessages(MSG_UPDATE_ITEM);
		uiHandler.removeMessages(MSG_REFRESH);

		getListView().setRefreshStatus(true);
		if (System.currentTimeMillis() - lastRefreshTime < 3000) {
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH;
			msg.obj = pageInfo;
			uiHandler.sendMessageDelayed(msg, 1000);
		} else if (items.isEmpty()) {
			rebuildItems(pageInfo);
		} else {
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH;
			msg.obj = pageInfo;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Rebuilds items from scratch: each non-skipped table item with modules adds, for each group
	 * with cards, an optional title row from createItem and then the group. The focus row is the
	 * first group, unless a table item with defaultFlag 1 supplies one. Example: with one header
	 * and a titled first group, the title is at 0 and the group at 1, giving focusLocation 2 and
	 * offset scale(180).
	 */
	private void rebuildItems(T pageInfo) {
		lastRefreshTime = System.currentTimeMillis();

		boolean firstRefresh = items.isEmpty();
		int focusedPosition = -1;//聚焦位置
		int defaultPosition = -1;//默认位置
		int focusItemIndex = 0;

		items.clear();
		onBeforeBuild(pageInfo);

		boolean hasFocus = false;
		for (TableItemInfo tableItem : pageInfo.modules) {
			if(tableItem.modules == null || shouldSkipGroup(tableItem)){
				continue;
			}

			tableItem.setPosition(items.size());//赋值index相对全局pageInfo中groupInfo的组顺序
			// hasFocus resets for each table item, so only the first card of its first non-empty
			// group is marked focused.
			hasFocus = false;
			for (ModuleInfo group : tableItem.modules) {
				if(CollectionUtils.isEmpty(group.elements)){
					continue;
				}

				boolean isTitleGroup = false;
				if (group.isTitleShown()) {
					E titleItem = createItem();
					titleItem.title = group.title;
					titleItem.setFocusIndex(-1);
					isTitleGroup = true;
					if (tableItem.getPosition() == -1) {
						tableItem.setPosition(items.size());
					}
					items.add(titleItem);
				}

				if (!hasFocus && group.elements.size() > 0) {
					group.elements.get(0).setFocused(true);
					hasFocus = true;
				}

				List<CardViewItem> cardInfos = group.elements;
				for (CardViewItem cardInfo : cardInfos) {
					cardInfo.setUniqueKey(PosterTemplateFactory.getTemplateName(group, cardInfo));//静态创建ui模板信息

					// A card taller than the screen minus the list's preview margins gets equal
					// margins of (screenHeight - height) / 2; for example, screen 1080 and height
					// 1000 give 40 each.
					if(cardInfo.layout != null && cardInfo.getBounds().height() > ScaleUtil.screenHeight - getListView().getPreviewTopLength() - getListView().getPreviewBottomLength()){
						int predictSize = (ScaleUtil.screenHeight - cardInfo.getBounds().height()) / 2;
						cardInfo.setPreviewTopLength(predictSize);
						cardInfo.setPreviewBottomLength(predictSize);
					}
				}

				// Recycle mode 2 uses focus index 0; any other mode uses the group's index in
				// items.
				if(getLayoutConfig().getRecycleMode() == 2){
					group.setFocusIndex(0);
				} else {
					group.setFocusIndex(items.size());//recycle在框架内部使用,取group所在items的index
				}

				group.setIndex(items.size());//绑定index相对items的组顺序
				if (focusedPosition == -1) {
					focusedPosition = items.size();
					focusItemIndex = computeOffset(isTitleGroup, focusedPosition);
				}

				if (tableItem.defaultFlag == 1 && defaultPosition == -1) {
					defaultPosition = items.size();
					focusItemIndex = computeOffset(isTitleGroup, defaultPosition);
				}

				items.add((E) group);
				onItemBuilt(tableItem, (E) group);
			}
			onGroupBuilt(tableItem);
		}

		//获取默认焦点index
		int focusLocation = defaultPosition != -1 ? defaultPosition : focusedPosition;
		focusLocation = focusLocation + getListView().getAdapter().getHeaderCount();

		onNotifyDataChanged(pageInfo.theme, items, firstRefresh, focusLocation, focusItemIndex);
	}

	/**
	 * Positions 0 and 1 get scale(180) whatever the title flag; later positions get scale(134)
	 * under a title and 0 otherwise.
	 */
	protected int computeOffset(boolean isTitle, int focusedPosition) {
		if(focusedPosition <= 1){
			return ScaleUtil.scale(180);
		}

		return isTitle ? ScaleUtil.scale(134) : 0;
	}

	protected boolean shouldSkipGroup(TableItemInfo tableItem) {
		return false;
	}

	protected void onGroupBuilt(TableItemInfo tableItem) {
	}

	protected void onItemBuilt(TableItemInfo tableItem, E group) {
	}

	protected void onNotifyDataChanged(ThemeData theme, List<E> contentInfos, boolean isFirstRefresh, int focusLocation, int offset) {
		Logger.getInstance().debug(LOG_TAG, "notifyDataSetChange: contentInfos.size=" + contentInfos.size() + ",isFirstRefresh:" + isFirstRefresh + ",focusLocation:" + focusLocation + ",offset:" + offset);
	}

	protected void onBeforeBuild(T pageInfo) {
	}

	/**
	 * Reads from the list view, not from the resumeData field set in loadContent.
	 */
	public ResumeData getResumeData() {
		return getListView().getResumeData();
	}
}
