/*
 * Receives the results of host operations (share, login, scan, permission) as JSON and routes them
 * to hooks that subclasses override. Callers either pass a CallbackType plus payload to
 * callbackCommonResponse, which wraps them as callbackType/callbackResponse, or hand an already
 * wrapped object to callbackHandlerResponse. Both paths end in parseHandlerResponse, which
 * switches on the type. Share payloads are turned into enum values, and login and scan payloads
 * are decoded further into specific empty hook methods. Any exception raised while parsing or
 * inside a hook is logged and swallowed.
 */
package com.tencent.adcore.view;

import com.tencent.adcore.utility.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务回调结果的监听器，将回调按类型分发给各处理方法，子类可按需重写。
 */
public abstract class AdServiceListener {
	// callback json key
	public static final String CALLBACK_TYPE = "callbackType";
	public static final String CALLBACK_RESPONSE = "callbackResponse";

	private static final String TAG = "AdServiceListener";

	/**
	 * 回调类型
	 */
	public enum CallbackType {
		/**
		 * These names must match the callbackType string exactly, because CallbackType.valueOf is
		 * case-sensitive; for example "login" would throw.
		 */
		Share, Login, Scan, Permission
	}

	// share callback json key
	public static final String SHARE_ACTION = "shareAction";
	public static final String SHARE_ITEM = "shareItem";

	/**
	 * 分享动作
	 */
	public enum ShareAction {
		/**
		 * Matched exactly against the shareAction string through valueOf, so an unknown or missing
		 * action never reaches handleShareResponse.
		 */
		fetchImgCancel, launched, shareSuccess, shareFailed, refreshClicked, shareClicked, shareCanceled
	}

	/**
	 * 分享的item
	 */
	public enum ShareItem {
		refresh, wx, wxFriend, wxCircle, qq, qzone, weibo, qqWeibo, copy
	}

	// login callback json key
	public static final String LOGIN_ACTION = "loginAction";
	public static final String LOGIN_IS_MAIN_ACCOUNT = "loginIsMainAccount";
	public static final String LOGIN_TYPE = "loginType";
	public static final String LOGIN_ERR_CODE = "loginErrCode";
	public static final String LOGIN_ERR_MESSAGE = "loginErrMessage";
	public static final String LOGIN_USER_INFO = "loginUserInfo";

	/**
	 * 登录动作
	 */
	public enum LoginAction {
		loginFinish, loginCancel, logoutFinish, getUserVIPInfoFinish, getTickTotalFinish, refreshTokenFinish
	}

	public enum LoginType {
		wx, qq
	}

	// scan callback json key
	public static final String SCAN_ACTION = "scanAction";
	public static final String SCAN_ERR_CODE = "scanErrCode";
	public static final String SCAN_ERR_MESSAGE = "scanErrMsg";
	public static final String SCAN_DATA_TYPE = "scanDataType";
	public static final String SCAN_DATA_URI = "scanDataUri";

	/**
	 * 扫码动作
	 */
	public enum ScanAction {
		scanFinished, scanFailed, scanCancel
	}

	// permission callback json key
	public static final String PERMISSION_KEY = "permissionKey";
	public static final String PERMISSION_GRANTED = "permissionGranted";
	public static final String PERMISSION_NO_ASK = "permissionNoAsk";

	/**
	 * 将回调类型与数据包装后交给callbackHandlerResponse处理
	 * @param type 回调类型
	 * @param data 回调数据
     */
	public void callbackCommonResponse(CallbackType type, JSONObject data) {
		// Builds the wrapped form that parseHandlerResponse expects: the type under CALLBACK_TYPE
		// and the payload object under CALLBACK_RESPONSE.
		JSONObject jobj = new JSONObject();
		try {
			// The enum object itself is stored. optString later turns it into its name, for
			// example Login, which CallbackType.valueOf maps back.
			jobj.put(CALLBACK_TYPE, type);
			jobj.put(CALLBACK_RESPONSE, data);
		} catch (JSONException e) {
			AdLog.error("EXAMPLE_AD", e.getMessage());
		}
		// Runs even if a put failed. A missing type then makes the parser return without calling
		// any hook.
		callbackHandlerResponse(jobj);
	}

	/**
	 * 处理业务回调的结果
	 * @param jsonObject 回调结果
	 */
	public void callbackHandlerResponse(JSONObject jsonObject) {
		parseHandlerResponse(jsonObject);
	}

	/**
	 * parse handler result
	 * @param result 回调结果
     */
	protected void parseHandlerResponse(JSONObject result) {
		AdLog.debug(TAG, "parseHandlerResponse, result: " + result);
		String callbackType;
		try {
			// A missing or blank type ends parsing quietly with no hook called and nothing logged.
			callbackType = result.optString(CALLBACK_TYPE, "");
			if (callbackType == null|| callbackType.trim().length() == 0) {
				return;
			}
			// Throws IllegalArgumentException for an unknown name; the outer catch logs it.
			CallbackType type = CallbackType.valueOf(callbackType);
			// Throws if callbackResponse is absent or not an object, so every callback type needs
			// a payload object, even Permission.
			JSONObject response = result.getJSONObject(CALLBACK_RESPONSE);
			switch (type) {
			case Share:
				// A missing shareAction becomes "", and valueOf("") throws, so such callbacks stop
				// here.
				ShareAction action = ShareAction.valueOf(response.optString(SHARE_ACTION, ""));
				String itemName = response.optString(SHARE_ITEM, "");
				// The item is optional: a blank or absent shareItem is passed on as null, while a
				// non-blank unknown name throws.
				ShareItem item = itemName != null && itemName.trim().length() > 0 ? ShareItem
						.valueOf(itemName) : null;
				handleShareResponse(action, item);
				break;
			case Login:
				handleLoginResponse(response);
				break;
			case Scan:
				handleScanResponse(response);
				break;
			case Permission:
				handlePermissionResponse(response);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Also catches exceptions thrown by subclass hooks, so a failing hook never reaches
			// the caller of callbackHandlerResponse.
			AdLog.error("EXAMPLE_AD", e.getMessage());
		}
	}

	/**
	 * 处理分享业务
	 * @param action 分享动作
	 * @param item 分享的item
	 * @return 是否被拦截
     */
	protected boolean handleShareResponse(ShareAction action, ShareItem item) {
		AdLog.info("EXAMPLE_AD", "share callback:" + (action != null ? action.name() : "")
				+ "-" + (item != null ? item.name() : null));
		// parseHandlerResponse ignores this return value. The default only logs and reports that
		// the result was not intercepted.
		return false;
	}

	/**
	 * 处理默认登录业务
	 * @param response 登录的response json
	 * @return 是否被拦截
	 */
	protected boolean handleLoginResponse(JSONObject response) {
		// As with sharing, a missing or unknown loginAction makes valueOf throw, which ends the
		// method before the log line and the dispatch below.
		LoginAction action = LoginAction.valueOf(response.optString(LOGIN_ACTION, ""));
		// The opt getters turn missing fields into false, 0 or "", so hooks cannot tell an absent
		// field from a zero or empty one.
		boolean isMainAccount = response.optBoolean(LOGIN_IS_MAIN_ACCOUNT);
		// Read as an int even though LoginType is an enum. A non-numeric value such as "qq" yields
		// 0.
		int type = response.optInt(LOGIN_TYPE);
		int errCode = response.optInt(LOGIN_ERR_CODE);
		String errMessage = response.optString(LOGIN_ERR_MESSAGE);
		String userInfo = response.optString(LOGIN_USER_INFO);
		AdLog.info("EXAMPLE_AD", "login callback:" + (action != null ? action.name() : "")
				+ "-isMainAccount:" + isMainAccount + "-type:" + type
				+ "-errCode:" + errCode + "-errMsg:" + errMessage
				+ "-userInfo:" + userInfo);
		// Each login action calls one hook with only the fields relevant to it; for example
		// getUserVIPInfoFinish passes just errCode.
		if (action != null) {
			switch (action) {
				case loginFinish:
					handleLoginFinish(isMainAccount, type, errCode, errMessage, userInfo);
					break;
				case loginCancel:
					handleLoginCancel(isMainAccount, type);
					break;
				case logoutFinish:
					handleLogoutFinish(isMainAccount, type, errCode);
					break;
				case getUserVIPInfoFinish:
					handleGetUserVIPInfoFinish(errCode);
					break;
				case getTickTotalFinish:
					handleGetTickTotalFinish(errCode);
					break;
				case refreshTokenFinish:
					handleRefreshTokenFinish(isMainAccount, type, errCode);
					break;
			}
		}
		return false;
	}

	/**
	 * 处理默认扫码业务
	 * @param response 扫码业务的json
	 * @return 是否被拦截
     */
	protected boolean handleScanResponse(JSONObject response) {
		// A missing scanAction becomes "", and valueOf throws before the switch, so no scan hook
		// runs.
		ScanAction action = ScanAction.valueOf(response.optString(SCAN_ACTION, ""));
		switch (action) {
			// scanFinished passes the data type and URI; scanFailed passes scanErrCode and
			// scanErrMsg; scanCancel passes only the error code.
			case scanFinished:
				handleScanFinish(response.optString(SCAN_DATA_TYPE), response.optString(SCAN_DATA_URI));
				break;
			case scanFailed:
				handleScanFailed(response.optInt(SCAN_ERR_CODE), response.optString(SCAN_ERR_MESSAGE));
				break;
			case scanCancel:
				handleScanCancel(response.optInt(SCAN_ERR_CODE));
				break;
		}
		return false;
	}

	/**
	 * Empty default hooks, called only from the dispatch above. Subclasses override the ones they
	 * need.
	 */
	protected void handleLoginFinish(boolean isMainAccount, int type, int errCode, String errMessage, String userInfo) {}

	protected void handleLoginCancel(boolean isMainAccount, int type) {}

	protected void handleLogoutFinish(boolean isMainAccount, int type, int errCode) {}

	protected void handleGetUserVIPInfoFinish(int errCode) {}

	protected void handleGetTickTotalFinish(int errCode) {}

	protected void handleRefreshTokenFinish(boolean isMainAccount, int type, int errCode) {}

	protected void handleScanFinish(String dataType, String dataUri) {}

	protected void handleScanFailed(int errCode, String errMsg) {}

	protected void handleScanCancel(int errCode) {}

	/**
	 * Permission payloads are passed whole; the field names are given by the PERMISSION_*
	 * constants. The default ignores them and returns false.
	 */
	protected boolean handlePermissionResponse(JSONObject response) {
		return false;
	}
}
