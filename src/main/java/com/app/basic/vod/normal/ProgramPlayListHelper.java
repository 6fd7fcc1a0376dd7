/*
 * Serves pages of playable items for one channel entry from the in-memory store "KEY_LIST_PROG",
 * where pages are kept under a key built from siteCode plus contentType and then by page number.
 * The constructor fixes the content type, a page size of 50 and that key, and reads the total and
 * page counts from "KEY_LIST_INFO". requestData records the page and then either answers at once
 * from memory (site code "collect") or asks VodSiteLoader to load the page with the base class's
 * mNotifyCallBack. onGetResponseData and getItemData both turn the stored RouterInfo page into
 * BasePlayInfo items and put them into the base class's mList under the page number.
 */
package com.app.basic.vod.normal;

import android.content.Context;

import com.app.basic.vod.parser.VodSiteLoader;
import com.hm.playsdk.helper.vodPlayList.AbstractPlayListHelper;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgramPlayListHelper extends AbstractPlayListHelper {
	private Context context;
	private AppConstants.ChannelRecord.ChannelEntry contentInfo;
	/**
	 * Lookup key for both memory stores, the plain concatenation of siteCode and contentType; for
	 * example site "s1" with type "movie" gives "s1movie".
	 */
	private String listKey;
	/**
	 * Page last passed to requestData; onGetResponseData converts this page, so requestData must
	 * run before the response arrives.
	 */
	private int pageIndex;

	public ProgramPlayListHelper(Context context, AppConstants.ChannelRecord.ChannelEntry contentInfo) {
		this.context = context;
		this.contentInfo = contentInfo;
		this.mContentType = contentInfo.contentType;
		this.mCountPerPage = 50;
		this.listKey = contentInfo.siteCode + contentInfo.contentType;
		// Must follow the listKey assignment, because loadTotals looks the totals up under that
		// key.
		loadTotals();
	}

	@Override
	public void requestData(int page) {
		this.pageIndex = page;
		// The "collect" site starts no loader: its pages are read straight from memory, with null
		// passed on as the response.
		if ("collect".equals(contentInfo.siteCode)) {
			this.onGetResponseData(null);
		} else {
			VodSiteLoader.dispatchSite(context, contentInfo.contentType, contentInfo, page, mNotifyCallBack, -1);
		}
	}

	@Override
	protected void onGetResponseData(Object responseData) {
		@SuppressWarnings("unchecked") Map<String, Object> memoryData = (Map<String, Object>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
		Map<Integer, ArrayList<AppConstants.RouterInfo>> mapMemoryData = (Map<Integer, ArrayList<AppConstants.RouterInfo>>) memoryData.get(listKey);
		// A page not yet stored gives null here, and toPlayInfos turns that into an empty list.
		ArrayList<AppConstants.RouterInfo> pageData = mapMemoryData.get(pageIndex);

		List<IPlayInfo> list = toPlayInfos(pageData);
		// The converted page is stored before the base class handles the response, so that step
		// can already see it.
		mList.put(pageIndex, list);
		super.onGetResponseData(responseData);
	}

	@Override
	protected IPlayInfo getItemData(int section, int page, int position) {
		IPlayInfo item = null;

		@SuppressWarnings("unchecked") Map<String, Object> memoryData = (Map<String, Object>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
		Map<Integer, ArrayList<AppConstants.RouterInfo>> mapMemoryData = (Map<Integer, ArrayList<AppConstants.RouterInfo>>) memoryData.get(listKey);
		ArrayList<AppConstants.RouterInfo> pageData = mapMemoryData.get(page);
		List<IPlayInfo> list = toPlayInfos(pageData);

		// An empty or missing page in memory leaves the lookup to the base class's own
		// getItemData.
		if (list != null && list.size() > 0) {
			mList.put(page, list);
			item = list.get(position);
		} else {
			item = super.getItemData(section, page, position);
		}
		return item;
	}

	// ------------------------------------ private

	private void loadTotals() {
		// Without list info for listKey, the totals stay unset.
		@SuppressWarnings("unchecked") Map<String, AppConstants.ExtraInfo> listInfo = (Map<String, AppConstants.ExtraInfo>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
		if (listInfo != null && listInfo.get(listKey) != null) {
			AppConstants.ExtraInfo info = listInfo.get(listKey);
			mTotalCount = info.totalCount;
			mPageCount = info.pageCount;
		}
	}

	/**
	 * Builds a new list for every call and returns an empty list, never null, for a null or empty
	 * page. Link types other than 95 and 96 get neither a vid nor a pid/sid, only the display
	 * fields.
	 */
	private List<IPlayInfo> toPlayInfos(List<AppConstants.RouterInfo> pageData) {
		List<IPlayInfo> list = new ArrayList<>();
		if (pageData != null && pageData.size() > 0) {
			for (AppConstants.RouterInfo info : pageData) {
				BasePlayInfo playInfo = new BasePlayInfo();
				// 95: linkValue 为视频 id；96: linkValue 为剧集 sid
				if (info.linkType == 95) {
					playInfo.setVid(info.linkValue);
				} else if (info.linkType == 96) {
					// For type 96 the pid comes from parentSid, while linkValue supplies the sid.
					playInfo.setPid(info.parentSid);
					playInfo.setSid(info.linkValue);
				}
				playInfo.setImgUrl(info.imgUrl);
				playInfo.setContentType(info.contentType);
				playInfo.setTitle(info.title);
				playInfo.setProductCode(info.productCode);
				playInfo.setProductName(info.productName);
				playInfo.setAlgorithmType(info.alg);
				playInfo.setModuleCode(info.biz);
				list.add(playInfo);
			}
		}
		return list;
	}
}
