/*
 * A singleton that preloads widget ad data through the live data service, builds per-day rotation
 * lists of order ids plus an oid-to-item map from the response, and hands items out in round-robin
 * order. preloadAd aborts any earlier request, builds a new one in createRequest and executes it
 * with this object as callback. The same object is set as the request's fetcher, whose fetch
 * downloads cover and hover images and records load times in costMap. On a response carrying media
 * groups, onRequestFinish rebuilds rotMap, roundMap and orderMap together. selectAdItem and
 * getAllAdItems read those maps with a key built from mediaId, vid, today's date and the ad-type
 * name.
 */
package com.tencent.ads.view.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.common.CommonServices;
import com.tencent.ads.common.dataservice.lives.AdDataFetcher;
import com.tencent.ads.common.dataservice.lives.LiveDataService;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.common.dataservice.lives.LiveResponse;
import com.tencent.ads.common.dataservice.lives.ResponseDataFetcher;
import com.tencent.ads.common.dataservice.lives.impl.LiveRequestImpl;
import com.tencent.ads.data.AdConstants;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdMonitorService;
import com.tencent.ads.utility.ImageUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;
import com.tencent.adcore.service.UserInfoService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 微件广告管理器
 * 1. 负责预拉广告
 * 2. 预下载资源
 * 3. 计算广告的排期逻辑
 */
public class WidgetAdManager implements ResponseDataFetcher,AdDataFetcher {
	
	private static final String TAG = WidgetAdManager.class.getSimpleName();

	private static WidgetAdManager instance;// 唯一实例。

	private LiveDataService livesService;// live拉取组件。

	private LiveRequestImpl preloadRequest;//预拉取请求

	private VideoInfo videoInfo;// 拉取到的广告。

	private AdRequest adRequest;// 拉取的context数据。

	/**
	 * Rotation lists: key mediaId_vid_date_adTypeName maps to the ordered oids split from one
	 * slot's comma list; entries may be placeholders that the readers skip.
	 */
	private Map<String, String[]> rotMap = new HashMap<String, String[]>();
	/**
	 * Same keys as rotMap; the value is the index of the next oid selectAdItem returns, seeded at
	 * random in onRequestFinish.
	 */
	private Map<String, Integer> roundMap = new HashMap<String, Integer>();

	// oid -> 广告
	private Map<String, AdItem> orderMap = new HashMap<String, AdItem>();

	/**
	 * Holds, per oid, the milliseconds the last image load in fetch took, or -1 if that load
	 * returned no bitmap; resetData leaves it untouched, so values outlive a new preload.
	 */
	private Map<String, Long> costMap = new HashMap<String, Long>();

	private WidgetAdManager() {
		livesService = CommonServices.getLiveDataService();
	}

	/** 获取单实例。 **/
	public static synchronized WidgetAdManager getInstance() {
		if (instance == null) {
			instance = new WidgetAdManager();
		}
		return instance;
	}

	/** 执行拉取 **/
	public void preloadAd() {
		try {
			// 停止上一次请求
			if(preloadRequest!=null) {
				// The earlier request is aborted before the field is pointed at the new one.
				livesService.abort(preloadRequest, this,true);
			}

			// 创建新请求
			preloadRequest = createRequest();

			// Results come back through onRequestStart, onRequestFinish or onRequestFailed on this
			// object.
			livesService.execute(preloadRequest, this);
		} catch (Throwable e) {
			AdLog.error(TAG, "preloadAd failed", e);
		}
	}

	/** 获取广告数据。 **/
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	/**
	 * 选择符合条件的广告。
	 */
	public AdItem selectAdItem(String mediaId, String vid, int adType) {

		if (TextUtils.isEmpty(mediaId)) {
			AdLog.warn(TAG, "selectAdItem(mediaId=" + mediaId + ", adType=" + adType + ") return null: empty mediaId");
			return null;
		}

		String adTypeName = Utils.getAdType(adType);

		// If formatting throws, the key gets an empty date segment and matches only slots whose
		// date string is empty.
		String date = "";
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		} catch (Throwable e) {
			AdLog.error(TAG,e);
		}
		// The key has the same shape onRequestFinish writes, e.g. "m1_v1_<yyyy-MM-dd>_<type
		// name>", so only slots dated today in that format are found.
		String rotMapKey = createRotMapKey(mediaId, vid, date, adTypeName);
		String[] rots = rotMap.get(rotMapKey);
		if (rots == null||rots.length==0) {
			AdLog.warn(TAG, "selectAdItem(mediaId=" + mediaId + ", adType=" + adType + ") return null: empty rots");
			return null;
		}

		// 获取轮询的占位
		int round = roundMap.get(rotMapKey);

		// 越界
		if (round >= rots.length)
			round = 0;

		// 选取当前轮询的item
		String oid = rots[round];

		// 准备下次的占位后移
		round++;

		// 越界
		if (round >= rots.length)
			round = 0;

		// 记录下次的秩
		roundMap.put(rotMapKey, round);

		// 空占位，不返回广告
		if (isEmptyItem(oid)) {
			// The logged round is already the next index, not the one just used.
			AdLog.warn(TAG, "selectAdItem(mediaId=" + mediaId + ", adType=" + adType + ", round="
					+ round + ", total="+rots.length+") return null: 90 oid");
			return null;
		}

		AdItem item = orderMap.get(oid);
		if (item == null) {
			AdLog.warn(TAG, "selectAdItem(mediaId=" + mediaId + ", adType=" + adType + ", round="
					+ round + ", total="+rots.length+") return null: not found oid=" + oid);
			return null;
		}

		AdLog.info(TAG, "selectAdItem(mediaId=" + mediaId + ", adType=" + adType + ", round="
				+ round + ", total="+rots.length+") return oid=" + oid);
		
		return item;
	}

	/**
	 * 获取该vid下的所有广告。
	 */
	public AdItem[] getAllAdItems(String mediaId, String vid) {
		List<AdItem> list = new ArrayList<AdItem>();
		AdItem[] tmp = null;

		// Types 10 to 13 are gathered in that order; a type with no rotation adds nothing, so the
		// result is an empty array, never null.
		tmp = getAllAdItems(mediaId, vid, 10);
		if (tmp != null && tmp.length > 0) {
			list.addAll(Arrays.asList(tmp));
		}

		tmp = getAllAdItems(mediaId, vid, 11);
		if (tmp != null && tmp.length > 0) {
			list.addAll(Arrays.asList(tmp));
		}

		tmp = getAllAdItems(mediaId, vid, 12);
		if (tmp != null && tmp.length > 0) {
			list.addAll(Arrays.asList(tmp));
		}

		tmp = getAllAdItems(mediaId, vid, 13);
		if (tmp != null && tmp.length > 0) {
			list.addAll(Arrays.asList(tmp));
		}

		return list.toArray(new AdItem[list.size()]);
	}

	/**
	 * 获取该mediaId/vid/adType下的所有广告。
	 */
	public AdItem[] getAllAdItems(String mediaId, String vid, int adType) {
		List<AdItem> list;

		// Null means empty mediaId or no rotation; placeholders and oids missing from orderMap are
		// dropped, so an empty array is possible, and an oid listed twice appears twice.
		if (TextUtils.isEmpty(mediaId))
			return null;

		String[] rots = getRots(mediaId, vid, adType);
		if (rots == null||rots.length==0)
			return null;

		list = new ArrayList<AdItem>();

		for (String oid : rots) {
			
			if (isEmptyItem(oid)) 
				continue;

			AdItem item = getOrder(oid);
			
			if (item == null)
				continue;

			list.add(item);

		}

		return list.toArray(new AdItem[list.size()]);
	}

	private boolean isEmptyItem(String oid) {

		// Oid "1" is also left out of orderMap by onRequestFinish and skipped by fetch.
		return TextUtils.isEmpty(oid) || "90".equals(oid) || "1".equals(oid);

	}

	/** 获取占位数据 */
	public String[] getRots(String mediaId, String vid, int adType) {
		String adTypeName = Utils.getAdType(adType);
		// The same local-date key as selectAdItem, so only today's rotation is visible.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String rotMapKey = createRotMapKey(mediaId, vid, date, adTypeName);

		String[] rots = rotMap.get(rotMapKey);
		return rots;
	}

	/** 获取order数据 */
	public AdItem getOrder(String oid) {
		AdItem item = orderMap.get(oid);
		return item;
	}

	/** 获取资源下载耗时 **/
	public long getOrderCost(String oid) {
		Long cost = costMap.get(oid);

		if (cost == null)
			return 0L;

		return cost.longValue();
	}

	/** 设置资源下载耗时 **/
	public void setOrderCost(String oid, long value) {
		costMap.put(oid, value);
	}

	public String getRequestId() {
		// The empty string is returned before the first preload.
		return adRequest == null ? "" : adRequest.getRequestId();
	}

	/** 创建预拉取请求 */
	private LiveRequestImpl createRequest() {

		// 构造平台内部必要数据
		AdRequest request = new AdRequest(null, null, 10);
		// User identity from UserInfoService is copied in at build time, so later changes apply
		// only to the next preload.
		request.setUin(UserInfoService.getInstance().getUin());
		request.setPu(UserInfoService.getInstance().getPu());
		request.setLoginCookie(UserInfoService.getInstance().getLoginCookie());
		request.setGuid(UserInfoService.getInstance().getGuid());

		// 保存请求
		adRequest = request;

		// 创建新请求
		LiveRequestImpl liveRequest = new LiveRequestImpl(10);
		// onRequestFailed reports errors through this handler.
		liveRequest.setHandler(AdMonitorService.createHandler(request, true));
		liveRequest.setAdMonitor(request.getAdMonitor());
		liveRequest.setRequestId(request.getRequestId());
		liveRequest.setFetcher(this);

		AdMonitor adMonitor = request.getAdMonitor();
		adMonitor.setRequestInfoMap(request.getRequestInfoMap());
		adMonitor.setNeedStayAd(false);//是否需要获取停留期间的广告
		adMonitor.setRequestEndTime(System.currentTimeMillis());
		adMonitor.setAdType(request.getAdType(), false);

		return liveRequest;
	}

	private String createRotMapKey(String mediaId, String vid, String date, String adType) {
		// String.valueOf and StringBuilder.append write null as "null", so a null mediaId or vid
		// still yields a key.
		return new StringBuilder(String.valueOf(mediaId)).append("_").append(vid).append("_")
				.append(date).append("_").append(adType).toString();
	}

	/**
	 * The three maps and videoInfo are cleared together so rotations and items always come from
	 * one response.
	 */
	private void resetData() {
		AdLog.info(TAG,"resetData");
		rotMap.clear();
		roundMap.clear();
		orderMap.clear();
		videoInfo = null;
	}

	/**
	 * 开始预拉取广告
	 */
	public void onRequestStart(LiveRequest request) {
		AdLog.info(TAG,"onRequestStart");

		// 标记广告live请求已经被执行
		adRequest.setLviewRequested(true);
	}
	
	/**
	 * 预拉取广告 返回
	 */
	public void onRequestFinish(LiveRequest request, LiveResponse response) {
		AdLog.info(TAG,"onRequestFinish");

		// A null response body or null media groups leave the previous maps intact; only a
		// response with media groups replaces them.
		if (response.getResponseData() != null) {
			VideoInfo.MediaGroup[] mediaGroups = response.getResponseData().getMediaGroups();
			if (mediaGroups != null) {
				// 更新请求id
				if(adRequest!=null) {
					adRequest.setRequestId(request.getRequestId());
				}

				// Clearing waits until media groups are confirmed; the old rotations are then
				// dropped entirely, not merged.
				resetData();

				// 准备随机数
				Random random = new Random();

				// Slots of different groups that build the same key overwrite each other, and the
				// later one wins.
				for (VideoInfo.MediaGroup group : mediaGroups) {
					if (group.slots.length ==0) {
						continue;
					}
					for (VideoInfo.MediaSlot slot : group.slots) {

						if (!TextUtils.isEmpty(slot.suspendOrders)) {
							String[] oids = slot.suspendOrders.split(",");
							String key = createRotMapKey(group.mediaId, group.vid, slot.date, AdConstants.AD_TYPE_SUSPEND);
							rotMap.put(key,oids);
							int dv = 0;
							// A random start spreads the first pick: with 3 oids dv is 0, 1 or 2;
							// a single oid always starts at 0.
							if (oids.length > 1) dv = random.nextInt(oids.length);
							roundMap.put(key,dv);
						}
						
						if (!TextUtils.isEmpty(slot.gameOrders)) {
							String[] oids = slot.gameOrders.split(",");
							String key = createRotMapKey(group.mediaId, group.vid, slot.date, AdConstants.AD_TYPE_GAME);
							rotMap.put(key,oids);
							int dv = 0;
							if (oids.length > 1) dv = random.nextInt(oids.length);
							roundMap.put(key,dv);
						}
						
						if (!TextUtils.isEmpty(slot.immersiveOrders)) {
							String[] oids = slot.immersiveOrders.split(",");
							String key = createRotMapKey(group.mediaId, group.vid, slot.date, AdConstants.AD_TYPE_IMMERSIVE);
							rotMap.put(key,oids);
							int dv = 0;
							if (oids.length > 1) dv = random.nextInt(oids.length);
							roundMap.put(key,dv);
						}
						
						if (!TextUtils.isEmpty(slot.splashOrders)) {
							String[] oids = slot.splashOrders.split(",");
							String key = createRotMapKey(group.mediaId, group.vid, slot.date, AdConstants.AD_TYPE_SPLASH);
							rotMap.put(key,oids);
							int dv = 0;
							if (oids.length > 1) dv = random.nextInt(oids.length);
							roundMap.put(key,dv);
						}

					}
				}
				
				// 保存广告数据
				AdItem[] items = response.getResponseData().getAdItems();
				if (items != null) {
					for (AdItem temp : items) {
						// Items are keyed by the oid's decimal string, the same form as the split
						// rotation entries, and each stored item gets load type 1.
						if(temp.getOid()!=1) {
							temp.setLoadType(1);
							orderMap.put(String.valueOf(temp.getOid()), temp);
						}
					}
				}
				
				// videoInfo is set only after the maps are filled.
				videoInfo = response.getResponseData();
			} else {
				AdLog.warn(TAG, "onRequestFinish: no mediaItems");
			}
		}
	}
	
	/**
	 * 预拉取广告 异常
	 */
	public void onRequestFailed(LiveRequest request, LiveResponse response) {
		AdLog.warn(TAG, "onRequestFailed: " + response.getErrorCode());

		// 更新请求id
		if(adRequest!=null) {
			adRequest.setRequestId(request.getRequestId());
		}

		// The response's error code goes into the handler created in createRequest, which is then
		// reported.
		if (preloadRequest.getHandler() != null) {
			preloadRequest.getHandler().setErrorCode(response.getErrorCode());
			AdMonitorService.report(preloadRequest.getHandler());
		}
	}

	/**
	 * 广告拉取回调
	 */
	@Override
	public ErrorCode fetch(VideoInfo resp) {
		AdItem[] mAdItems = resp.getAdItems();
		// With no items, null is returned and nothing is loaded.
		if(mAdItems == null || mAdItems.length == 0){
			return null;
		}

		if(mAdItems.length > 0){

			for(AdItem item : mAdItems){//遍历广告数组，依次加载广告图片资源
				//跳过广告占位
				if(item.getOid() == 1){
					continue;
				}

				String oid = String.valueOf(item.getOid());

				ArrayList<String> urls     = item.getImageUrls();
				ArrayList<String> backUrls = item.getBackupImageUrls();

				//校验urls和backUrls
				if(null == urls || urls.size() <= 0 || null == backUrls || backUrls.size() < urls.size()){
					continue;
				}

				for (int i = 0; i < urls.size(); i++){
					String url = urls.get(i);
					String backUrl = backUrls.get(i);

					long startTime = System.currentTimeMillis();
					Bitmap bitmap = ImageUtils.loadBitmap(url, backUrl);
					long endTime = System.currentTimeMillis();

					if(null != bitmap){
						// Index 0 fills the cover bitmap and index 1 the hover bitmap; further
						// urls are loaded and timed but not stored.
						switch (i){
							case 0:
								item.setCoverBitmap(bitmap);
								break;
							case 1:
								item.setHoverBitmap(bitmap);
								break;
						}
						// Each url overwrites the oid's entry, so the last url decides: a cover in
						// 120 ms followed by a failed hover leaves -1.
						costMap.put(oid,endTime - startTime);
						AdLog.info(TAG, "fetch success url:" + url);
					} else {
						costMap.put(oid,-1L);
						AdLog.warn(TAG, "fetch failed url:" + url);
					}
				}
			}
			// Null is returned for every non-empty item list, including when every load failed.
			return null;
		}

		return new ErrorCode(101, "no ad for this vid.");
	}
}
