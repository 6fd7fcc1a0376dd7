/*
 * Exposes the VIP charge and login features of VipchargeInterface. Account records are read and
 * written through AccountDBHelper, login and purchase screens are opened by starting LoginActivity
 * or ChargeForMultiVIPActivity with intent extras, and server queries run on the SDK's shared
 * executor with results passed to listener callbacks. Listeners for the launched activities are
 * handed over through static setters before startActivity, so the activity can pick them up.
 * Asynchronous calls report not-logged-in or no-network failures at once on the caller's thread,
 * but server results arrive on the worker thread. initVipcharge must succeed before the
 * constructor will run.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.CommonConfigManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipchargeInstance implements VipchargeInterface{

	private static final String TAG = "VipchargeInstance";
	/**
	 * Not final, so it can be reassigned; getVersion returns whatever value the field holds at the
	 * time.
	 */
	public static String VIPCHARGE_VER = "V2.0.4"; //定义sdk版本号

	/**
	 * This 300–302 range is reported only by getQueryInfo through OnGetInfoErr; the other listener
	 * callbacks use the 123–133 codes below.
	 */
	public static final int GET_INFO_ERROR_PARAM_ERR = 300;  //入参有误
	public static final int GET_INFO_ERROR_NOTLOGIN = 301;   //未登录
	public static final int GET_INFO_ERROR_NETWORK_ERR = 302;//网络错误

	/**
	 * Set to true once by a successful initVipcharge and never reset here; the constructor refuses
	 * to build an instance until then.
	 */
	private static boolean mIsInit = false;
	/**
	 * Overwritten by every getVipChargeInfo call, and the worker reads this field when it
	 * finishes, so the result goes to whichever listener was stored last.
	 */
	private static OnVipChargeInfoListener mOnVipInfoListener;
	/**
	 * Read by parseOttVipInfo on the worker thread; getOttVipInfo stores a new value only after
	 * its login and network checks pass.
	 */
	private static OnOttVipInfoListener mOnHBOVipInfoListener;//hbo

	/** 登录过期监听 */
	public static OnLoginExpireListener mOnLoginExpireListener = null;

	/**
	 * getChargeSence picks one of these two values as the "from" extra for the charge activity.
	 */
	public static final int CHARGE_FROM_CH = 200;	//charge from channel
	public static final int CHARGE_FROM_BTN = 201;	//charge from button

	/**
	 * Error codes passed to the fail callbacks of the login, token, VIP info and bid listeners.
	 */
	public static final int CID_ERROR = 123;		//cid错误
	public static final int NETWORK_ERROR = 124;	//网络错误
	public static final int ERROR_NOTLOGIN = 125;	//未登录
	public static final int ERROR_UNKOWN = 126;		//未知错误
	public static final int ERROR_INTERFACE = 127;	//接口返回错误
	public static final int ERROR_NOPRIVILEGE = 128;//没有权限

	public static final int ERROR_TOKEN_NULL = 129;		//token为空
	public static final int LOGIN_FAIL_USERINFO_ERORR = 131;//登陆错误
	public static final int LOGIN_FAIL_ACTIVITY_FINISH = 132;//登陆失败 - Activity结束
	public static final int LOGIN_CANCLE = 133;				//登陆取消
	
	/**
	 * The constructor holds no state of its own; it throws a RuntimeException until initVipcharge
	 * has set mIsInit.
	 */
	public VipchargeInstance() {
		if (!mIsInit) {
			throw new RuntimeException(
					"VipchargeInstance before Vip charge init");
		}
	}

	/**
	 * 初始化module
	 * @param appid appid
	 * @param platformId platformId
	 * @param cachedValue notTxTV标记
	 * @return 是否初始化成功
	 */
	public static boolean initVipcharge(String appid, String platformId,
			String cachedValue) {
		// ret starts as true, so a repeated call returns true without reapplying cachedValue or
		// the version flags.
		boolean ret = true;
		if (mIsInit) {
			Log.i(TAG, "### initVipcharge already inited return");
			return ret;
		}
		// An empty appid returns false and leaves mIsInit false, so a later call can try again;
		// platformId is only logged, never checked.
		if (TextUtils.isEmpty(appid)) {
			Log.e(TAG, "initVipcharge appid null.");
			return ret = false;
		}
		VipchargeConfig.setCachedValue(cachedValue);
		// Stores the device API level and the host app's targetSdkVersion in VipchargeConfig;
		// TvTencentSdk must already hold a context.
		VipchargeConfig.defaultFlag = Build.VERSION.SDK_INT; 
		VipchargeConfig.secondaryFlag = TvTencentSdk.getmInstance().getContext().getApplicationInfo().targetSdkVersion; 
		Log.i(TAG,"### initVipcharge appid:"+appid+", platformId:"+platformId+", notTxTV:"+cachedValue);
		Log.i(TAG,"### initVipcharge sdkapi:"+VipchargeConfig.defaultFlag+", targetSdkVersion:"+VipchargeConfig.secondaryFlag);

		// The flag is set last, so only a call that passed the appid check marks the module as
		// initialised.
		mIsInit = true;
		return ret;
	}


	public static String getVersion() {
		return VIPCHARGE_VER;
	}

	/**
	 * 上报用户accountInfo
	 * @param accountInfo 账号信息
	 * @return 是否保存成功
	 */
	@Override
	public boolean setAccountInfo(AccountBaseInfo accountInfo) {
		boolean ret = false;
		// When CommonConfigManager.sCount is 1, both setAccountInfo overloads return false before
		// touching storage.
		if(1 == CommonConfigManager.sCount){
			TVCommonLog.e(TAG,"### setAccountInfo LOGIN_COOKIE_ENCLOSED err.");
			return ret;
		}
		if (accountInfo == null) {
			TVCommonLog.e(TAG,"setAccountInfo accountInfo null.");
			return ret;
		}
		Boolean save = false;
		// A record is stored only when both accessToken and openId are present. It is marked "0"
		// (not expired) and stamped with the current time in milliseconds, which isLoginExpired
		// and saveNewToken depend on. If either field is missing, the method returns false.
		if (!TextUtils.isEmpty(accountInfo.accessToken)&& !TextUtils.isEmpty(accountInfo.openId)) {
			accountInfo.isExpired = "0";
			accountInfo.timestamp = System.currentTimeMillis();
			if (AccountDBHelper.getInstance().saveAccountBaseInfo(accountInfo)) {
				save = true;
			}
		}
		TVCommonLog.i(TAG,"setAccountInfo result: " + save);
		// Cached charge video info is cleared only after a successful save; any Throwable is
		// caught and logged, so the caller still gets true.
		if(save){
			// clear cid total cached
			try{	            	
				FactoryManager.getPlayManager().clearChargeVideoInfo();
			}
			catch(Throwable e){
				TVCommonLog.e(TAG,"### setAccountInfo clearChargeVideoInfo err"+e.toString());
			}
		}
		return save;
	}

	/**
	 * 跳转登录页面
	 * @param context
	 * @param isFresh
	 * @param listener
	 */	
	@Override
	public void startLogin(Context context,boolean isFresh ,OnLoginStatusListener listener) {
		if (context == null) {
			TVCommonLog.e(TAG,"startLogin context null.");
			return;
		}
		// The listener is registered statically before the launch, and isFresh travels as the
		// "isNew" extra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
		Intent LoginIntent = new Intent(context, LoginActivity.class);
		LoginActivity.setLoginStatusListener(listener);
		LoginIntent.putExtra("isNew", isFresh);
		LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(LoginIntent);
	}

	/**
	 * 唤醒VIP登录页面
	 * @param context
	 * @param loginListener
	 */
	@Override
	public void startLogin(Context context, OnLoginListener loginListener) {
		if (context == null) {
			TVCommonLog.e(TAG,"### startLogin context null.");
			return;
		}
		// Same launch as the other overload, but with no "isNew" extra, so LoginActivity sees
		// whatever default it applies for a missing value.
		Intent intent = new Intent(context, LoginActivity.class);
		LoginActivity.setLoginStatusListener(loginListener);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 退出登录
	 */
	@Override
	public void Logout() {
		// The stored account is deleted first; clearing the charge cache afterwards may fail, and
		// that failure is only logged.
		AccountDBHelper.getInstance().deleteAccount();
		try{	            	
			TVCommonLog.e(TAG,"### Logout clearChargeVideoInfo");
			FactoryManager.getPlayManager().clearChargeVideoInfo();
		}
		catch(Throwable e){
			TVCommonLog.e(TAG,"### Logout clearChargeVideoInfo err:"+e.toString());
		}
	}

	/**
	 * 唤醒VIP购买页面
	 * @param context 
	 * @param month 购买月数：1月/3月/12月
	 * @param Scene 购买场景
	 * @param disCount 会员bid
	 * @param cId cid
	 * @param chargeStatusListener 购买状态监听
	 */
	@Override
	public void startCharge(Context context, CHARGE_MONTH month , 
			CHARGE_SCENES Scene, int disCount, String cId, 
			OnChargeStatusListener chargeStatusListener) {
		if (context == null) {
			TVCommonLog.e(TAG,"startCharge context null.");
			return;
		}
		// Unless the interface flag equals "1" (case-insensitive), the call returns without
		// invoking the listener at all.
		if(!"1".equalsIgnoreCase(ChargeInfConfig.getVipChargeInfFlag())){
			TVCommonLog.e(TAG,"### startCharge interface discarded.");
			return;
		}
		
		// The listener is registered before startChargeActivity, which would throw on a null
		// context; the check above prevents that.
		ChargeForMultiVIPActivity.setChargeStatusListener(chargeStatusListener);
		startChargeActivity(context, month, Scene, disCount, cId);
	}

	/**
	 * 获取登陆用户的基础信息
	 * @return 用户基础信息
	 */
	@Override
	public AccountBaseInfo getLoginUserBaseInfo() {
		// Returns whatever the store holds, possibly null; the access token is left out of the
		// debug log.
		AccountBaseInfo userinfo = AccountDBHelper.getInstance().getAccountBaseInfo();
		if (userinfo != null) {
			TVCommonLog.d(TAG,
					"getLoginUserBaseInfo: " 
							+ "isExpired = " + userinfo.isExpired
							+ ", openId = " + userinfo.openId 
							+ ", nick = " + userinfo.nick 
							+ ", face = "	+ userinfo.face 
							+ ", thirdAccountId = " + userinfo.thirdAccountId 
							+ ", thirdAccountName = " + userinfo.thirdAccountName 
							+ ", timestamp = " + userinfo.timestamp);
		} else {
			TVCommonLog.d(TAG,
					"getLoginUserBaseInfo: userinfo = null ");
		}
		return userinfo;
	}

	@Override
	public void getOttVipInfo(final OnOttVipInfoListener mOnHBOVipInfoListener) {
		if(!"1".equalsIgnoreCase(ChargeInfConfig.getVipChargeInfFlag())){
			TVCommonLog.e(TAG,"### getOttVipInfo interface discarded.");
			return;
		}
		// Checks run in order, login record first and network second; each failure is reported
		// immediately with ERROR_NOTLOGIN or NETWORK_ERROR.
		final AccountBaseInfo userinfo = AccountDBHelper.getInstance().getAccountBaseInfo();
		if (userinfo == null) {
			if (mOnHBOVipInfoListener != null){
				mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_NOTLOGIN);
			}
			return ;
		}else if (!NetworkUtils.isNetworkAvailable()) {
			if (mOnHBOVipInfoListener != null){
				mOnHBOVipInfoListener.OnOttVipInfoGetFail(NETWORK_ERROR);
			}
			return ;
		}
		// The parameter shares the static field's name; the setter copies it into the static field
		// that parseOttVipInfo calls back.
		setOnOttVipInfoListener(mOnHBOVipInfoListener);
		sendOttVipDetailRequset(TvTencentSdk.getmInstance().getPT(),
				CommonShellAPI.getmInstance().getPlatformId(), userinfo); 
	}

	/**
	 * 获取视频收费bid列表
	 * @param cid 点播视频的cid
	 * @param mOnVideoOttIdListener 视频Bid回调接口
	 */
	@Override
	public void getOttIdByCid(String cid,final OnVideoOttIdListener mOnVideoOttIdListener) {

		// This method has no interface-flag gate and no login check, and cid is sent without
		// validation; after a network failure the else branch is skipped, so no request is made.
		if (!NetworkUtils.isNetworkAvailable()) {
			if (mOnVideoOttIdListener != null){
				mOnVideoOttIdListener.OnVideoOttIdGetFail(NETWORK_ERROR);
			}
			TVCommonLog.i(TAG, "getVideoPayStatus fail: network error");
		}else {
			sendOttVideoDetailRequset(TvTencentSdk.getmInstance().getPT(),
					CommonShellAPI.getmInstance().getPlatformId(), cid, mOnVideoOttIdListener);
		}
	}

	/**
	 * 刷新token
	 * @param openId login返回的openid
	 * @param token 需要刷新的token
	 * @param mOnAuthRefreshTokenListener token刷新回调接口
	 */
	@Override
	public void authRefreshToken(final String openId,final String token,final OnAuthRefreshTokenListener mOnAuthRefreshTokenListener) {
		if(!"1".equalsIgnoreCase(ChargeInfConfig.getVipChargeInfFlag())){
			TVCommonLog.e(TAG,"### authRefreshToken interface discarded.");
			return;
		}
		// Network is checked before the token and openId, so an offline call with an empty token
		// reports NETWORK_ERROR rather than ERROR_TOKEN_NULL.
		if (!NetworkUtils.isNetworkAvailable()) {
			if (mOnAuthRefreshTokenListener != null){
				mOnAuthRefreshTokenListener.OnAuthRefreshTokenFail(NETWORK_ERROR);
			}
			TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
			return;
		}
		else if (token == null || openId == null ||token.isEmpty() || openId.isEmpty()) {
			if (mOnAuthRefreshTokenListener != null){
				mOnAuthRefreshTokenListener.OnAuthRefreshTokenFail(ERROR_TOKEN_NULL);
			}
			TVCommonLog.i(TAG, "authRefreshToken: Fail NOTLOGIN");
			return;
		}
		else{
			// The fetch and both callbacks run on the common executor thread. An empty fetch
			// result is reported as ERROR_INTERFACE.
			TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					String flushedToken = QqTokenFetcher.fetchAccessToken(openId,token);
					if (TextUtils.isEmpty(flushedToken)) {
						if (mOnAuthRefreshTokenListener != null){
							mOnAuthRefreshTokenListener.OnAuthRefreshTokenFail(ERROR_INTERFACE);
						}
						TVCommonLog.i(TAG, "authRefreshToken: Fail NETWORK_ERROR");
						return;
					} 
					else{
						// The stored record is rewritten only when the server returns a different
						// token; if the same token comes back, nothing is saved but success is
						// still reported.
						if (!token.equals(flushedToken)){
							saveNewToken(flushedToken);
						}
						if (mOnAuthRefreshTokenListener != null){
							mOnAuthRefreshTokenListener.OnAuthRefreshTokenSuc(flushedToken);
						}
						TVCommonLog.i(TAG, "authRefreshToken: Suc" );
					}
				}
			});
		}
	}

	/**
	 * 判断登录是否过期
	 * @return True:  Fail/未登录/登录过期
	 * false: 登录态可用
	 */

	public static boolean isLoginExpired() {
		// Defaults to true, so a missing record counts as expired. Only isExpired "1" yields true;
		// "0", as written by setAccountInfo and saveNewToken, yields false.
		boolean isExpire = true;
		AccountBaseInfo userinfo = AccountDBHelper.getInstance().getAccountBaseInfo();
		if (userinfo == null) {
			TVCommonLog.i(TAG,"isLoginExpired: userinfo = null ");
		} else {
			TVCommonLog.i(TAG,"isLoginExpired: " + userinfo.isExpired);
			if (userinfo.isExpired.equals("1"))
				isExpire = true;
			else
				isExpire = false;
		}
		return isExpire;
	}

	/**
	 * 判断token是否过期
	 * @param token 需要确认状态的token
	 * @param isTokenExpiredListener token确认状态回调接口
	 */
	@Override
	public void isTokenExpired(final String token,final OnTokenExpiredListener isTokenExpiredListener) {
		if(!"1".equalsIgnoreCase(ChargeInfConfig.getVipChargeInfFlag())){
			TVCommonLog.e(TAG,"### isTokenExpired interface discarded.");
			return;
		}
		// Network is checked before the token, mirroring authRefreshToken.
		if (!NetworkUtils.isNetworkAvailable()) {
			if (isTokenExpiredListener != null) {
				isTokenExpiredListener.OnTokenExpiredFail(NETWORK_ERROR);
			}
			TVCommonLog.i(TAG, "isTokenExpired fail: network error");
			return;
		} 
		else if (token == null || token.isEmpty()) {
			if (isTokenExpiredListener != null) {
				isTokenExpiredListener.OnTokenExpiredFail(ERROR_TOKEN_NULL);
			}
			TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
			return;
		}
		else{
			TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					// The boolean from checkTokenValid is passed unchanged to OnTokenExpiredSuc;
					// its meaning is whatever that method defines.
					boolean isExpired = QqTokenFetcher.checkTokenValid(token);
					Log.i(TAG, "isTokenExpired: " + isExpired);
					if (isTokenExpiredListener != null) {
						isTokenExpiredListener.OnTokenExpiredSuc(isExpired);
					}
				}
			});
		}
	}

	/**
	 * 启动购买主页，购买VIP
	 * @param context Activity
	 * @param chargeMonth 购买月数
	 * @param chargeScenes 场景 
	 * @param packageBitvalue 会员bid
	 * @param cid 
	 */
	public static void startChargeActivity(Context context,
			CHARGE_MONTH chargeMonth, CHARGE_SCENES chargeScenes,
			int packageBitvalue, String cid) {

		// Throws instead of logging and returning, unlike the public instance entry points;
		// startCharge checks context before calling this.
		if (context == null) {
			throw new RuntimeException("context can not be null");
		}

		// For example, CHARGE_MONTH_THREE with the channel scene produces the extras month=3 and
		// from=200.
		int msg = getChargeMonth(chargeMonth);
		int from = getChargeSence(chargeScenes);
		Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("month", msg);
		intent.putExtra("from", from);
		intent.putExtra("vipbid",packageBitvalue);
		intent.putExtra("cid", cid);
		context.startActivity(intent);
	}


	/**
	 * accessToken刷新成功，将token更新到userinfo中，并更新过期标记
	 * 
	 */
	private static void saveNewToken(String token){
		// Does nothing when no record is stored. Otherwise it resets the expired flag to "0",
		// refreshes the timestamp and ignores the save result.
		TVCommonLog.i(TAG, "### token refreshed");
		AccountBaseInfo userinfo = AccountDBHelper.getInstance().getAccountBaseInfo();
		if (userinfo != null){
			userinfo.accessToken = token;
			userinfo.isExpired = "0";
			userinfo.timestamp = System.currentTimeMillis();
			AccountDBHelper.getInstance().saveAccountBaseInfo(userinfo);
		}
	}

	private static int getChargeMonth(CHARGE_MONTH chargeMonth){
		// Enum values are compared by ordinal: ONE gives 1, THREE gives 3, and any other value
		// falls back to 12.
		int msg = 12;
		if (chargeMonth.ordinal() == CHARGE_MONTH.CHARGE_MONTH_ONE.ordinal()) {
			msg = 1;
		} else if (chargeMonth.ordinal() == CHARGE_MONTH.CHARGE_MONTH_THREE.ordinal()) {
			msg = 3;
		}
		return msg;
	}

	private static int getChargeSence(CHARGE_SCENES chargeScenes){
		// Only the CHARGE_FROM_CH scene maps to 200; every other scene maps to 201.
		int from = CHARGE_FROM_BTN;
		if (chargeScenes.ordinal() == CHARGE_SCENES.CHARGE_FROM_CH.ordinal()) {
			from = CHARGE_FROM_CH;
		}
		return from;
	}

	/**
	 * 是否为调试环境，固定返回true
	 * 
	 */
	public static boolean isDebug(){
		// Always returns true and logs it.
		boolean isDebug = true;
		TVCommonLog.i(TAG, "isDebug: " + isDebug);
		return isDebug;
	}

	private static void sendOttVipDetailRequset(final String pt,final String platform,final AccountBaseInfo userInfo) {
		TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// The request is built, sent without a cookie and parsed on the worker. The result
				// reaches the listener through the static field, not through a parameter.
				String viptUrl = makeOttVipDetailUrl(pt, platform, userInfo);
				// the url carries the access token, only its head is logged
				TVCommonLog.d(TAG, "viptUrl :" + viptUrl.split("&access_token=")[0]);
				String content = NetworkUtils.requestUrl(viptUrl, null);
				parseOttVipInfo(content);
			}
		});
	}


	private static void sendOttVideoDetailRequset(final String pt,final String platform,final String cid,
			final OnVideoOttIdListener mOnVideoOttIdListener) {
		TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				String videotUrl = makeOttVideoDetailUrl(pt, platform, cid);
				TVCommonLog.d(TAG, "videotUrl :" + videotUrl);
				String content = NetworkUtils.requestUrl(videotUrl, null);
				parseOttVideoInfo(content,mOnVideoOttIdListener);
			}
		});
	}


	private static String makeOttVideoDetailUrl(String pt,String platform,String cid) {

		// Every parameter is appended with a leading '&', so each one attaches to the query that
		// getCidBidsUrl already ends with; values are not URL-encoded.
		StringBuilder sb = new StringBuilder(VipchargeConfig.getCidBidsUrl());
		sb.append("&source=" + pt);
		sb.append("&vendor_platform=" + platform);
		sb.append("&cid=" + cid);
		return sb.toString();
	}

	private static String makeOttVipDetailUrl(String pt,String platform, AccountBaseInfo userInfo) {

		// "tv_cgi_ver=" follows the base URL with no separator, so getPayVipUrl's value supplies
		// the '?' or '&'. access_token comes right after it, which keeps the log cut in
		// sendOttVipDetailRequset short.
		StringBuilder sb = new StringBuilder(VipchargeConfig.getPayVipUrl());
		sb.append("tv_cgi_ver=" + "2.0");
		sb.append("&access_token=" + userInfo.accessToken);
		sb.append("&openid="+ userInfo.openId);
		sb.append("&oauth_consumer_key="+TvTencentSdk.getmInstance().getAppid());
		sb.append("&pf=qzone");
		sb.append("&source=" + pt);
		sb.append("&vendor_platform=" + platform);
		return sb.toString();
	}

	private static boolean parseOttVideoInfo(String content,final OnVideoOttIdListener mOnVideoOttIdListener){
		// When ret is 0, need_bids is copied into an int array; for example,
		// {"ret":0,"need_bids":[1,3]} delivers [1,3], and an empty array delivers a zero-length
		// array. A nonzero ret gives CID_ERROR. A non-integer element fails the cast and lands in
		// the Exception branch as ERROR_INTERFACE. The caller ignores the return value.
		try {
			TVCommonLog.i(TAG,"parseOttVideoInfo: "+content);
			JSONObject jsonObject = new JSONObject(content);
			int ret = jsonObject.getInt("ret");
			if (0 == ret){
				JSONArray allbids = jsonObject.getJSONArray("need_bids");
				int bidNum = allbids.length();
				int[] bidsarray= new int[bidNum];
				for (int i = 0; i < bidNum; ++i){
					bidsarray[i] = (Integer) allbids.get(i);
				}
				if (mOnVideoOttIdListener != null) {
					mOnVideoOttIdListener.OnVideoOttIdGetSuccess(bidsarray);
				}
				return true;
			} else {
				TVCommonLog.i(TAG, "parseHBOVideoInfo url fail");
				if (mOnVideoOttIdListener != null) {
					mOnVideoOttIdListener.OnVideoOttIdGetFail(CID_ERROR);
				}
			}
		} catch (JSONException e) {
			TVCommonLog.e(TAG,"JSONException: "+e.getMessage());
			if (mOnVideoOttIdListener != null){
				mOnVideoOttIdListener.OnVideoOttIdGetFail(ERROR_INTERFACE);
			}
		} catch (Exception e){
			TVCommonLog.e(TAG,"Exception: "+e.getMessage());
			if (mOnVideoOttIdListener != null){
				mOnVideoOttIdListener.OnVideoOttIdGetFail(ERROR_INTERFACE);
			}
		}
		return false;
	}

	/**
	 * 解析会员信息并回调
	 * @param content 接口返回内容
	 * @return 是否成功获取会员信息
	 */
	private static boolean parseOttVipInfo(String content){
		// When ret is 0, every vipInfos entry must have vip_bid, vip, start and end. One missing
		// key throws JSONException, and the listener gets ERROR_INTERFACE instead of a partial
		// list.
		try {
			TVCommonLog.i(TAG,"parseOttVipInfo: "+content);
			boolean success = false;
			JSONObject jsonObject = new JSONObject(content);
			int ret = jsonObject.getInt("ret");
			if (0 == ret) {
				JSONArray vipInfosJsonArray = jsonObject.getJSONArray("vipInfos");
				int VipInfosJsonArrayLength = vipInfosJsonArray.length();
				ArrayList<OttVipInfo> OttVipInfoList = new ArrayList<OttVipInfo>(VipInfosJsonArrayLength);

				for (int i = 0; i < VipInfosJsonArrayLength; i++) {
					JSONObject vipInfoJsonObject = vipInfosJsonArray.getJSONObject(i);
					OttVipInfo vipInfo = new OttVipInfo();
					vipInfo.vipBid = vipInfoJsonObject.getInt("vip_bid");
					vipInfo.isVip = vipInfoJsonObject.getInt("vip");
					vipInfo.startTime = vipInfoJsonObject.getLong("start");
					vipInfo.endTime = vipInfoJsonObject.getLong("end");
					OttVipInfoList.add(vipInfo);
				}
				if (mOnHBOVipInfoListener != null){
					mOnHBOVipInfoListener.OnOttVipInfoGetSuccess(OttVipInfoList);
				}
				success = true;
			} else if (100031 == jsonObject.getInt("ret"))  {
				TVCommonLog.e(TAG, "parseHBOVipInfo url fail" );
				if (mOnHBOVipInfoListener != null){
					mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_NOPRIVILEGE);
				}
			} else {
				if (mOnHBOVipInfoListener != null){
					mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
				}
			}
			return success;

		} catch (JSONException e) {
			TVCommonLog.e(TAG,"JSONException: "+e.getMessage());
			if (mOnHBOVipInfoListener != null){
				mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
			}
		}catch (Exception e){
			TVCommonLog.e(TAG,"Exception: "+e.getMessage());
		}
		return false;
	}

	/**
	 * 设置vip信息回调
	 * module内部方法，上层不应该调用
	 */
	private static void setOnOttVipInfoListener(OnOttVipInfoListener mOnHBOVipInfoListener) {
		// Assigns the static field read by parseOttVipInfo; the parameter has the same name as the
		// field.
		VipchargeInstance.mOnHBOVipInfoListener = mOnHBOVipInfoListener;
	}

	@Override
	public View createLoginQrcodeView(
			OnLoginViewEventListener loginViewEventListener) {
		// The view is built with the SDK's stored context, not a caller-supplied one.
		return LoginViewUtils.getInstance().createQrcodeView(
				TvTencentSdk.getmInstance().getContext(),
				loginViewEventListener);
	}
	@Override
	public void destroyLoginQrcodeView() {
		TVCommonLog.i(TAG, "### destroyLoginQrcodeView ");
		LoginViewUtils.getInstance().destroyQrcodeView();
	}
	
	@Override
	public void startPlayerVipCharge(Context context, int ridtype,
			String rid, String vid, OnChargeStatusListener chargeStatusListener) {
		// The checks for context, the interface flag, and non-empty rid and vid each return
		// silently without calling the listener.
		if (context == null) {
			TVCommonLog.e(TAG,"### startPlayerVipCharge context null.");
			return;
		}
		if(!"1".equalsIgnoreCase(ChargeInfConfig.getVipChargeInfFlag())){
			TVCommonLog.e(TAG,"### startPlayerVipCharge interface discarded.");
			return;
		}
		if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(vid)) {
			TVCommonLog.e(TAG,"### startPlayerVipCharge rid or vid null.");
			return;
		}
		
		ChargeForMultiVIPActivity.setChargeStatusListener(chargeStatusListener);
		TVCommonLog.i(TAG,"### startPlayerVipCharge ridtype:"+ridtype+",rid:"+rid+",vid:"+vid);
		Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);      
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// enterFlag 2 is sent together with ridtype, rid and vid; the other launches into
		// ChargeForMultiVIPActivity use 3 and 100, and startChargeActivity sends no enterFlag.
		intent.putExtra("enterFlag", 2);
		intent.putExtra("ridtype", ridtype);
		intent.putExtra("rid", rid);
		intent.putExtra("vid", vid);
		context.startActivity(intent);
	}
	
	@Override
	public void setLoginExpireListener(
			OnLoginExpireListener onLoginExpireListener) {
		mOnLoginExpireListener = onLoginExpireListener;
	}
	
	@Override
	public boolean setAccountInfo(AccountInfo accountInfo){
		TVCommonLog.i(TAG,"### setAccountInfo for baseinfo.");
		boolean ret = false;
		if(1 == CommonConfigManager.sCount){
			TVCommonLog.e(TAG,"### setAccountInfo LOGIN_COOKIE_ENCLOSED err.");
			return ret;
		}
		// This overload saves the AccountInfo without checking any of its fields; the charge cache
		// is cleared only when the save succeeds.
		ret = AccountDBHelper.getInstance().saveAccountInfo(accountInfo);
		if(ret){			
			TVCommonLog.i(TAG,"### setAccountInfo AccountInfo success.");
		}else{
			TVCommonLog.e(TAG,"### setAccountInfo AccountInfo fail.");
		}
		// clear cid total cached
		if(ret){
			try{	            	
				FactoryManager.getPlayManager().clearChargeVideoInfo();
			}
			catch(Throwable e){
				TVCommonLog.e(TAG,"### setAccountInfo clearChargeVideoInfo err"+e.toString());
			}
		}
		return ret;
	}

	@Override
	public AccountInfo getAccountInfo() {
		// Logs the record through printAccountInfo and returns it, possibly null.
		AccountInfo acinfo = AccountDBHelper.getInstance().getAccountInfo();
		AccountDBHelper.printAccountInfo(acinfo);
		return acinfo;
	}

	@Override
	public void startWebActivity(Context context, String url,
			Map<String, String> extMap, OnWebActivityListener webActivityListener) {
		if (context == null) {
			TVCommonLog.e(TAG,"startWebActivity context null.");
			return;
		}
		if(TextUtils.isEmpty(url)){
			TVCommonLog.e(TAG,"startWebActivity url empty.");
			return;
		}
		// The listener is registered through setWebActivityListener, and enterFlag 100 carries the
		// url in "activity_web_url".
		ChargeForMultiVIPActivity.setWebActivityListener(webActivityListener);
		Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("enterFlag", 100);
		intent.putExtra("activity_web_url", url);
		context.startActivity(intent);

	}

	@Override
	public void startVipCharge(Context context, int from, int vipBid, String cid,
			String vid, String pid, String mid, Map<String, String> extMap,
			OnVipChargeListener vipChargeListener) {
		if (context == null) {
			TVCommonLog.e(TAG,"### startVipCharge context null.");
			return;
		}
		// There is no interface-flag gate here. Null cid, vid, pid and mid are replaced with "" so
		// the activity always receives strings, and month is fixed at 1.
		ChargeForMultiVIPActivity.setVipChargeListener(vipChargeListener);

		Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("enterFlag", 3);
		
		intent.putExtra("month", 1);
		intent.putExtra("from", from);
		intent.putExtra("vipbid",vipBid);
		intent.putExtra("cid", cid != null ? cid : "");
		intent.putExtra("vid", vid != null ? vid : "");
		intent.putExtra("pid", pid != null ? pid : "");
		intent.putExtra("mid", mid != null ? mid : "");
		context.startActivity(intent);

	}

	@Override
	public void getVipChargeInfo(OnVipChargeInfoListener vipChargeInfoListener) {
		// The listener is stored before the checks. Being logged in here means a stored
		// AccountInfo with a non-empty kt_login.
		mOnVipInfoListener = vipChargeInfoListener;
		final AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
		if (accountInfo == null || TextUtils.isEmpty(accountInfo.kt_login)) {
			if (mOnVipInfoListener != null) {
				mOnVipInfoListener.OnVipInfoGetFail(ERROR_NOTLOGIN);
			}
			return;
		} 
		else if (!NetworkUtils.isNetworkAvailable()) {
			if (mOnVipInfoListener != null) {
				mOnVipInfoListener.OnVipInfoGetFail(NETWORK_ERROR);
			}
			return;
		}
		TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// The URL is assembled on the worker thread. For kt_login "wx" (any case), the
				// appid comes from UniSDKShell.getWxAppId when it is non-empty, otherwise from the
				// "wxappid" key with VipchargeConfig.wxAppId as the default; every other login
				// type uses the SDK appid.
				final StringBuilder buffer = new StringBuilder("http://"+ VipchargeConfig.getDomain() + "/i-tvbin/pay/vip_info?format=json&tv_cgi_ver=2.0&auto_id=1012&version=10006&platform=10");
				buffer.append("&Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
				buffer.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
				String loginType = accountInfo.kt_login;
				if ("wx".equalsIgnoreCase(loginType)){
					String wxAppid;
					if (!TextUtils.isEmpty(UniSDKShell.getWxAppId())){
						wxAppid = UniSDKShell.getWxAppId();
					}
					else{
						wxAppid = CommonShellAPI.getStringForKey("wxappid", VipchargeConfig.wxAppId);
					}
					buffer.append("&appid=").append(wxAppid);
				}
				else{
					buffer.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
				}
				// openid and accesstoken come from TvTencentSdk, not from the AccountInfo record
				// read above.
				buffer.append("&openid=").append(TvTencentSdk.getmInstance().getOpenId());
				buffer.append("&accesstoken=").append(TvTencentSdk.getmInstance().getAccessToken());
				// the access token part is left out of the log
				TVCommonLog.i(TAG,"### getVipChargeInfo :"+ buffer.substring(0, buffer.indexOf("&accesstoken=")));

				String mCookie = CommonCookie.getCookie();
				TVCommonLog.i(TAG,"### getVipChargeInfo cookie: "+ (TextUtils.isEmpty(mCookie) ? "empty" : "set"));
				// The response is forwarded unparsed to OnVipInfoGetSuccess. This path has no
				// failure callback, so callers must interpret the content themselves.
				String content = NetworkUtils.requestUrl(buffer.toString(), mCookie);
				TVCommonLog.i(TAG,"### getVipChargeInfo content: "+ content);
				if (mOnVipInfoListener != null) {
					mOnVipInfoListener.OnVipInfoGetSuccess(content);
				}
			}
		});
	}

	@Override
	public void getLoginInfo(String loginType, String appid, String authcode,
			Map<String, String> extMap, OnGetDataListener getDataListener) {
		
		// Empty parameters or a null listener return silently. Only loginType "wx" (any case)
		// starts a fetch; other types do nothing.
		if (TextUtils.isEmpty(loginType) || TextUtils.isEmpty(appid) || TextUtils.isEmpty(authcode)) {
			TVCommonLog.e(TAG,"### getLoginInfo param null.");
			return;
		}
		if(getDataListener == null){
			TVCommonLog.e(TAG,"### getLoginInfo lsn null.");
			return;
		}
		
		if("wx".equalsIgnoreCase(loginType)){
			LoginWxInfoFetcher wxAccountInfo = new LoginWxInfoFetcher();
			wxAccountInfo.setOnGetDataListener(getDataListener);
			wxAccountInfo.setAppIdAndCode(appid, authcode);
			wxAccountInfo.requestLoginWxInfo();
		}
		
	}

	@Override
	public void queryVoucherInfo(Map<String, String> extMap,OnGetInfoListener infoListener){
		// The three query methods differ only in the path, and each path ends with '?' so
		// getQueryInfo can append "qua=" directly.
		String httpDomain = "http://"+ VipchargeConfig.getDomain();
		String url = httpDomain + "/i-tvbin/pay/vip_query_voucher?";
		getQueryInfo(extMap, infoListener, url);
	}

	@Override
	public void querySingleRecordInfo(Map<String, String> extMap,
			OnGetInfoListener infoListener) {
		String httpDomain = "http://"+ VipchargeConfig.getDomain();
		String url = httpDomain + "/i-tvbin/pay/vip_query_single_record?";
		getQueryInfo(extMap, infoListener, url);
	}

	@Override
	public void queryCouponInfo(Map<String, String> extMap,
			OnGetInfoListener infoListener) {
		String httpDomain = "http://"+ VipchargeConfig.getDomain();
		String url = httpDomain + "/i-tvbin/pay/query_coupons?";
		getQueryInfo(extMap, infoListener, url);
	}
	
	private void getQueryInfo(Map<String, String> extMap,
			final OnGetInfoListener infoListener, final String url) {
		// A null listener returns at once. Not logged in gives 301 and offline gives 302, both
		// reported synchronously.
		if(infoListener == null){
			TVCommonLog.e(TAG,"### queryVoucherInfo lsn null.");
			return;
		}
		AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
		if (accountInfo == null || TextUtils.isEmpty(accountInfo.kt_login)) {
			infoListener.OnGetInfoErr(GET_INFO_ERROR_NOTLOGIN);
			return;
		} 
		else if (!NetworkUtils.isNetworkAvailable()) {
			infoListener.OnGetInfoErr(GET_INFO_ERROR_NETWORK_ERR);
		}
		else{
			// offset comes from the "offset" entry when it is non-empty, otherwise "0"; for
			// example, {"offset":"20"} produces &offset=20.
			String offset = "0";
			if(extMap != null && !TextUtils.isEmpty(extMap.get("offset")))
				offset = extMap.get("offset");
			final String finaloffset = offset;
			
			TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					final StringBuilder buffer = new StringBuilder(url);
					buffer.append("qua=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
					buffer.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
					buffer.append("&offset=").append(finaloffset);
					buffer.append("&format=json");
					TVCommonLog.i(TAG,"### getQueryInfo url :"+ buffer.toString());

					String mCookie = CommonCookie.getCookie();
					TVCommonLog.i(TAG,"### getQueryInfo cookie: "+ (TextUtils.isEmpty(mCookie) ? "empty" : "set"));
					// The request carries the common cookie, and the raw response goes unparsed to
					// OnGetInfoRsp with no failure callback from the worker.
					String content = NetworkUtils.requestUrl(buffer.toString(), mCookie);
					TVCommonLog.i(TAG,"### getQueryInfo content: "+ content);
					if (infoListener != null) {
						infoListener.OnGetInfoRsp(content);
					}
				}
			});
		}
	}
	
}
