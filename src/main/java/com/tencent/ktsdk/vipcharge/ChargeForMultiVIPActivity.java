/*
 * Hosts a web page for buying VIP membership or single titles, and links that page to the host
 * app. onCreate reads the launch extras that the "enterFlag" value selects. For flags 2, 3 and 100
 * it also asks LanmeVan for a tvskey. makeUrl then builds the page URL from those extras plus
 * identity values read from TvTencentSdk. The page calls back through the @JavascriptInterface
 * methods of the inner H5JsAPITVAPICharge class, which save account data, clear the player's
 * charge info and fire whichever of the three static listeners was last installed through the
 * static setters.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.LanmeVan.LanmeVan;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.activity.ScreenCapUtils;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.upload.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on WebBaseActivity, which owns the inherited handler, needTvsKey and pageInitialized
 * fields used here; this class supplies the page address through makeUrl and the script bridge
 * through createJsApi.
 */
public class ChargeForMultiVIPActivity extends WebBaseActivity {
    private static final String TAG = "ChargeForMultiVIPActivity";

    public static final String INTENT_PARAM_KEY_URL = "web_url";

    /**
     * @brief 会员购买包月id
     */
    public static final String INTENT_PARAM_KEY_VIP_BID = "vipbid";

    /**
     * @brief 用户购买 vip  的包月时长
     */
    public static final String INTENT_PARAM_KEY_MONTH = "month";
    /**
     * @brief 付费请求来源
     *
     */
    public static final String INTENT_PARAM_KEY_FROM = "from";
    /**
     * @brief 内容id
     */
    public static final String INTENT_PARAM_KEY_CID = "cid";
    /**
     * @brief 单点视频id
     */
    public static final String INTENT_PARAM_KEY_VID = "vid";
    /**
     * @brief VIP付費的类型，可选取值如下 类型  1 单点 2 	系列（电影是整部电影的id，电视剧是整季的id，综艺是整个系列的id，动漫是整个系列的id） 4 专题
     */
    public static final String INTENT_PARAM_KEY_RIDTYPE = "ridtype";
    /**
     * @brief id，ridtype为1时传视频id，ridtype为2时传系列id，为4时传专题id
     */
    public static final String INTENT_PARAM_KEY_RID = "rid";
    /**
     * @brief 拉起购买的入口，比如点击直播频道列表，点“非会员播放”，打开购买
     */
    public static final String INTENT_PARAM_KEY_CHARGE_TYPE = "charge_type";
    /**
     * @brief 点击直播频道列表打开
     */
    public static final int CHARGE_FROM_CH_LIST_OPEN = 200;
    /**
     * @brief 播放器播放过程中，页面上点开通
     */
    public static final int CHARGE_FROM_PLAY_BTN = 201;

    public static final String INTENT_PARAM_KEY_ACTIVITY_ID = "activity_id";
    /**
     * Read only when enterFlag is 100; its value becomes the start of the URL built in makeUrl.
     */
    public static final String INTENT_PARAM_KEY_ACTIVITY_WEB_URL = "activity_web_url";


    /**
     * Launch mode taken from the "enterFlag" extra; -1 when the extra is absent, which sends both
     * onCreate and makeUrl down their final default branch.
     */
    private int enterFlag = -1;
    /**
     * The default differs by mode: -1 for enterFlag 3 and 0 for the default mode. makeUrl writes
     * -1 as an empty value, so with no extra the mode-3 URL gets "vipbid=" while the default URL
     * gets "vipbid=0".
     */
    private int vipBid;
    private int month;
    /**
     * Defaults to 201 (CHARGE_FROM_PLAY_BTN) in mode 3 and the default mode, and stays 0 in modes
     * 2 and 100; it picks the sub-branch of makeUrl in mode 3 and is checked by tryPlay.
     */
    private int from;
    private String cid;
    private String vid;
    private String rid;
    private String mid;
    private int ridType;
    private String activityWebUrl;

    /**
     * Read only in mode 3; when present it sets type and ridtype to 1 in makeUrl and replaces cid
     * as the rid.
     */
    private String pid;

    /**
     * Starts empty and is filled only by OnTVSKeySuccess, so a URL built before that callback, or
     * after a failed request, carries an empty tvskey value.
     */
    private String tvsKey = "";
    private boolean loginHandled = false;

    /**
     * Static, so these listeners are shared by every instance and outlive the activity; the three
     * setters at the end keep at most one of them non-null.
     */
    private static VipchargeInterface.OnChargeStatusListener chargeStatusListener;
    private static VipchargeInterface.OnVipChargeListener vipChargeListener;
    private static VipchargeInterface.OnWebActivityListener webActivityListener;

    /**
     * Callback for the LanmeVan.getTVSKey request made in onCreate. Both outcomes post message
     * 10001 to the inherited handler, so the base activity hears back whether or not the key
     * arrived; only success changes tvsKey.
     */
    private TvTencentSdk.OnTVSKeyListener mTvsKeyListener = new TvTencentSdk.OnTVSKeyListener() {
        @Override
        public void OnTVSKeySuccess(String tvSkey, int expiredTime) {
            // The key itself is never logged, only "empty" or "***".
            TVCommonLog.i(TAG, "OnTVSKeySuccess, " + "tvSkey: " + (TextUtils.isEmpty(tvSkey) ? "empty" : "***")
                    + ", expiredTime:" + expiredTime);
            tvsKey = tvSkey;
            if (handler != null) {
                handler.sendEmptyMessage(10001);
            }
        }

        @Override
        public void OnTVSKeyFaile(int failedCode, String failedMsg) {
            TVCommonLog.i(TAG, "OnTVSKeyFaile, " + "failedCode: " + failedCode + ", failedMsg: "
                    + failedMsg);
            if (handler != null) {
                handler.sendEmptyMessage(10001);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TVCommonLog.i(TAG, "### onCreate");

        // Extras are read before super.onCreate, so these fields and needTvsKey are already set
        // while the base class runs its own creation steps.
        enterFlag = getIntent().getIntExtra("enterFlag", -1);
        // Mode 3 reads the widest set of extras, including pid and mid, and here vipBid defaults
        // to -1.
        if(enterFlag == 3) {
            month = getIntent().getIntExtra(INTENT_PARAM_KEY_MONTH, 1);
            from = getIntent().getIntExtra(INTENT_PARAM_KEY_FROM, CHARGE_FROM_PLAY_BTN);
            vipBid = getIntent().getIntExtra(INTENT_PARAM_KEY_VIP_BID, -1);
            cid = getIntent().getStringExtra(INTENT_PARAM_KEY_CID);
            vid = getIntent().getStringExtra(INTENT_PARAM_KEY_VID);
            pid = getIntent().getStringExtra("pid");
            mid = getIntent().getStringExtra("mid");
            needTvsKey = true;
        } else if(enterFlag == 2) {
            ridType = getIntent().getIntExtra(INTENT_PARAM_KEY_RIDTYPE, -1);
            rid = getIntent().getStringExtra(INTENT_PARAM_KEY_RID);
            vid = getIntent().getStringExtra(INTENT_PARAM_KEY_VID);
            needTvsKey = true;
        } else if(enterFlag == 100) {
            activityWebUrl = getIntent().getStringExtra(INTENT_PARAM_KEY_ACTIVITY_WEB_URL);
            needTvsKey = true;
        } else {
            vipBid = getIntent().getIntExtra(INTENT_PARAM_KEY_VIP_BID, 0);
            month = getIntent().getIntExtra(INTENT_PARAM_KEY_MONTH, 1);
            cid = getIntent().getStringExtra(INTENT_PARAM_KEY_CID);
            vid = getIntent().getStringExtra(INTENT_PARAM_KEY_VID);
            from = getIntent().getIntExtra(INTENT_PARAM_KEY_FROM, CHARGE_FROM_PLAY_BTN);
        }

        // Every field is logged whatever the mode, so fields the mode did not read show their
        // defaults of null, 0 or -1.
        TVCommonLog.i(TAG, "### onCreate, getIntent param: \n" + " \t mEnterFlag =" + enterFlag
                + "\n" + " \t mVipBid =" + vipBid + "\n" + " \t mMonth = "
                + month + "\n" + " \t mFrom = " + from + "\n" + " \t mCid = "
                + cid + "\n" + " \t mVid = " + vid + "\n" + " \t mPid = "
                + pid + "\n" + " \t mMid = " + mid + "\n" + " \t mRidtype = "
                + ridType + "\n" + " \t mRid = " + rid + "\n"
                + " \t mActivityWebUrl = " + activityWebUrl);

        super.onCreate(savedInstanceState);

        // When the system recreates the activity from saved state, it is asked to finish instead
        // of reloading the purchase page.
        if (savedInstanceState != null) {
            TVCommonLog.i(TAG, "### onCreate savedInstanceState != null finish.");
            finish();
        }

        // LanmeVan is reset before the key request; the answer comes back later through
        // mTvsKeyListener.
        if(needTvsKey) {
            LanmeVan.reset();
            LanmeVan.getTVSKey(this, mTvsKeyListener);
        }

        // Set after super.onCreate, so it overrides any value the base class gave it during its
        // own onCreate.
        pageInitialized = false;
    }

    @Override
    protected void onResume() {
        TVCommonLog.i(TAG, "### onResume");
        super.onResume();
    }

    /**
     * Left empty: this page needs no extra step when the base class reports it ready.
     */
    @Override
    protected void onPageReady() {
    }


    /**
     * Picks one of six URL layouts from enterFlag, and in mode 3 from ApiPaths.getPayPath() and
     * from. Every layout reads openid, access_token, appid and guid from TvTencentSdk at call time
     * and adds an ftime in epoch milliseconds. The result is logged in full and returned.
     */
    @Override
    protected String makeUrl() {

        StringBuffer URL_STRING = new StringBuffer();
        if (enterFlag == 100) {
            // Joins the query with "&" if the address already has a "?", and with "?" otherwise:
            // "page?a=1" becomes "page?a=1&Q-UA=…" and "page" becomes "page?Q-UA=…".
            URL_STRING.append(activityWebUrl.indexOf("?") != -1 ? (activityWebUrl + "&") : (activityWebUrl + "?"));
            URL_STRING.append("Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
            URL_STRING.append("&bid=31001");
            URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
            URL_STRING.append("&tvid=" + TvTencentSdk.getmInstance().getGuid());
            URL_STRING.append("&tvskey=" + tvsKey);
            URL_STRING.append("&ftime=" + System.currentTimeMillis());
            URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
            URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
            // The trailing keys are always sent with empty values.
            URL_STRING.append("&channelid=");
            URL_STRING.append("&listid=");
            URL_STRING.append("&listid=");
            URL_STRING.append("&matchid=");
            URL_STRING.append("&source1=");
            URL_STRING.append("&source2=");
        } else if(enterFlag == 2) {
            // Mode 2 passes ridType and rid from the intent unchanged, with from fixed at 201 and
            // reqcmd at 2.
            URL_STRING.append("http://" + VipchargeConfig.getDomain() + "/i-tvbin/singlepay/get_pay_proxy?");
            URL_STRING.append("Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
            URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
            URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
            URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
            URL_STRING.append("&ridtype=" + ridType);
            URL_STRING.append("&rid=" + rid);
            URL_STRING.append("&vid=" + vid);
            URL_STRING.append("&guid=" + TvTencentSdk.getmInstance().getGuid());
            URL_STRING.append("&from=201");
            URL_STRING.append("&bid=31001");
            URL_STRING.append("&tvskey=" + tvsKey);
            URL_STRING.append("&ftime=" + System.currentTimeMillis());
            URL_STRING.append("&reqcmd=2");
        } else if(enterFlag == 3) {
            // A non-empty pay path takes priority over the from value; from chooses among the
            // other layouts only when ApiPaths returns an empty path.
            String payPath = ApiPaths.getPayPath();
            if (!TextUtils.isEmpty(payPath)) {
                URL_STRING.append("http://" + VipchargeConfig.getDomain() + payPath);
                // Q-UA follows the pay path with no separator, so the text from getPayPath
                // supplies the start of the query.
                URL_STRING.append("Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                URL_STRING.append("&tvid=" + TvTencentSdk.getmInstance().getGuid());
                URL_STRING.append("&bid=31001");
                URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
                URL_STRING.append("&from=" + from);
                URL_STRING.append("&ftime=" + System.currentTimeMillis());
                URL_STRING.append("&appver=" + MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext()));
                URL_STRING.append("&tvskey=" + tvsKey);
                // A vipBid of -1, the mode-3 default, is sent as an empty value.
                URL_STRING.append("&vipbid=" + (vipBid == -1 ? "" : vipBid));
                URL_STRING.append("&cid=" + cid);
                URL_STRING.append("&vid=" + vid);
                URL_STRING.append("&pid=" + pid);
                URL_STRING.append("&mid=" + mid);
                URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
                URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
                // type is 0 when there is no pid and 1 when there is one.
                URL_STRING.append("&type=" + (TextUtils.isEmpty(pid) ? 0 : 1));
            } else if (from == 201 || from == 207) {
                URL_STRING.append("http://" + VipchargeConfig.getDomain() + "/i-tvbin/singlepay/get_pay_proxy?");
                URL_STRING.append("Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                URL_STRING.append("&guid=" + TvTencentSdk.getmInstance().getGuid());
                URL_STRING.append("&from=" + from);
                URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
                URL_STRING.append("&cid=" + cid);
                URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
                URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
                URL_STRING.append("&ridtype=" + (TextUtils.isEmpty(pid) ? 0 : 1));
                URL_STRING.append("&rid=" + (!TextUtils.isEmpty(pid) ? pid : cid));
                URL_STRING.append("&vid=" + vid);
                URL_STRING.append("&bid=31001");
                URL_STRING.append("&tvskey=" + tvsKey);
                URL_STRING.append("&vipbid=" + (vipBid == -1 ? "" : vipBid));
                URL_STRING.append("&ftime=" + System.currentTimeMillis());
                URL_STRING.append("&reqcmd=2");

                // Only from 207 also sends mid.
                if (from == 207) {
                    URL_STRING.append("&mid="+ mid);
                }
            } else if (from == 205 || from == 206) {
                URL_STRING.append("http://" + VipchargeConfig.getDomain() + "/i-tvbin/singlepay/get_single_price?");
                URL_STRING.append("Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                URL_STRING.append("&tvid=" + TvTencentSdk.getmInstance().getGuid());
                URL_STRING.append("&bid=31001");
                URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
                URL_STRING.append("&cid=" + pid);
                URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
                URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
                URL_STRING.append("&ftime=" + System.currentTimeMillis());
                URL_STRING.append("&flag=1");
                URL_STRING.append("&type=1");
                URL_STRING.append("&from=" + from);
                URL_STRING.append("&platform=" + TvTencentSdk.getmInstance().getPlatformId());
                URL_STRING.append("&tvskey=" + tvsKey);
            } else {
                // Any other from value falls back to the charge path. That path is joined directly
                // to "&bid=31001", and this layout sends no Q-UA.
                URL_STRING.append("http://" + VipchargeConfig.getDomain() + ApiPaths.getChargePath());
                URL_STRING.append("&bid=31001");
                URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
                URL_STRING.append("&vipbid=" + (vipBid == -1 ? "" : vipBid));
                URL_STRING.append("&month=" + month);
                URL_STRING.append("&vid=" + vid);
                URL_STRING.append("&cid=" + cid);
                URL_STRING.append("&from=" + from);
                URL_STRING.append("&tvid=" + TvTencentSdk.getmInstance().getGuid());
                URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
                URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
                URL_STRING.append("&ftime=" + System.currentTimeMillis());
                URL_STRING.append("&tvskey=" + tvsKey);
            }
        } else {
            // The default mode uses the same charge path but adds appver and a trailing Q-UA. It
            // sends no tvskey, because no key was requested for this mode.
            URL_STRING.append("http://" + VipchargeConfig.getDomain() + ApiPaths.getChargePath());
            URL_STRING.append("&appver=" + MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext()));
            URL_STRING.append("&bid=31001");
            URL_STRING.append("&appid=" + TvTencentSdk.getmInstance().getAppid());
            // Here vipBid defaults to 0, so the value is left empty only when the intent passed -1
            // explicitly.
            if (vipBid != -1) {
                URL_STRING.append("&vipbid=" + vipBid);
            } else {
                URL_STRING.append("&vipbid=");
            }
            URL_STRING.append("&month=" + month);
            URL_STRING.append("&vid=" + vid);
            URL_STRING.append("&cid=" + cid);
            URL_STRING.append("&from=" + from);
            URL_STRING.append("&tvid=" + TvTencentSdk.getmInstance().getGuid());
            URL_STRING.append("&openid=" + TvTencentSdk.getmInstance().getOpenId());
            URL_STRING.append("&access_token=" + TvTencentSdk.getmInstance().getAccessToken());
            URL_STRING.append("&ftime=" + System.currentTimeMillis());
            URL_STRING.append("&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        }

        TVCommonLog.i(TAG, "### makeUrl: " + URL_STRING.toString());

        return URL_STRING.toString();
    }

    /**
     * Each call creates a new bridge bound to this activity.
     */
    @Override
    protected Object createJsApi() {
        return new H5JsAPITVAPICharge(this);
    }

    private class H5JsAPITVAPICharge extends H5JsAPITVPAIBase {
        private H5JsAPITVAPICharge(Activity activity) {
            super(activity);
        }

        /**
         * @brief 用户登录向前台发登陆信息
         */
        @Override
        @JavascriptInterface
        public String onlogin(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "onlogin json:" + json);
            try {
                // All seven keys are read with getString or getInt, so one missing or mistyped key
                // throws; in that case nothing is saved and no listener is told.
                JSONObject jo = new JSONObject(json);
                String face = jo.getString("face");
                String nick = jo.getString("nick");
                String openid = jo.getString("openid");
                String token = jo.getString("token");
                int loginMode = jo.getInt("loginMode");
                String thdAccountName = jo.getString("thdAccountName");
                String thdAccountId = jo.getString("thdAccountId");
                // The token is logged only as "***" or empty.
                TVCommonLog.i(TAG, "jsapi onlogin.face=" + face + ", nick = " + nick + ", openid = " + openid
                        + ", token = " + (TextUtils.isEmpty(token) ? "" : "***") + ", loginMode = " + loginMode
                        + ", thdAccountName = " + thdAccountName + ", thdAccountId = " + thdAccountId);
                if(TextUtils.isEmpty(nick)) {
                    TVCommonLog.e("ChargeForMultiVIPActivity_JSAPI", "------------------onlogin, nick is EMPTY!!!");
                }

                // The account is always stored as unexpired and stamped with the current time.
                VipchargeInterface.AccountBaseInfo accountInfo = new VipchargeInterface.AccountBaseInfo();
                accountInfo.isExpired = "0";
                accountInfo.timestamp = System.currentTimeMillis();
                accountInfo.openId = openid;
                accountInfo.accessToken = token;
                accountInfo.nick = nick;
                accountInfo.face = face;
                accountInfo.thirdAccountId = thdAccountId;
                accountInfo.thirdAccountName = thdAccountName;
                AccountDBHelper.getInstance().saveAccountBaseInfo(accountInfo);
                // All three listeners are tried, but the static setters leave at most one of them
                // non-null.
                if(chargeStatusListener != null) {
                    chargeStatusListener.OnLogin();
                }
                if(vipChargeListener != null) {
                    vipChargeListener.OnLogin();
                }
                if(webActivityListener != null) {
                    webActivityListener.OnLogin();
                }
            } catch(Exception e) {
                TVCommonLog.e("ChargeForMultiVIPActivity_JSAPI", "onlogin err:" + e.toString());
            }
            // Runs whether or not the JSON could be parsed.
            loginHandled = true;
            // clearChargeVideoInfo is wrapped in a catch of Throwable, so a failure in the player
            // layer never stops the reply to the page; the same guard appears in each bridge
            // method that calls it.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### onlogin clearChargeVideoInfo err:" + e.toString());
            }
            return JsApiResult.buildJsApiReturn(0, "onlogin success",  new HashMap<String, Object>());
        }

        /**
         * @brief vip购买成功
         * @param json
         * @return
         */
        @Override
        @JavascriptInterface
        public String onPay(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "onPay json:" + json);
            try {
                JSONObject jo = new JSONObject(json);
                // A missing vipbid, month or openid throws before any listener fires, and the
                // activity then stays open.
                int vipbid = jo.getInt("vipbid");
                int month = jo.getInt("month");
                String openid = jo.getString("openid");

                VipchargeInterface.ChargeOrder chargeOrder = new VipchargeInterface.ChargeOrder();
                // Only the month reaches the status listener; vipbid and openid go only to the
                // charge listener.
                chargeOrder.orderMonth = month;

                if (chargeStatusListener != null) {
                    chargeStatusListener.OnChargeSuccess(chargeOrder);
                }

                if(vipChargeListener != null) {
                    vipChargeListener.onPay(openid, month, vipbid);
                }

                // finish() only requests the close, so the clearing step below still runs and the
                // page still gets its reply.
                ChargeForMultiVIPActivity.this.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### onPay clearChargeVideoInfo err:" + e.toString());
            }
            return JsApiResult.buildJsApiReturn(0, "onPay success",  new HashMap<String, Object>());
        }

        /**
         * @brief 非 vip 试看
         */
        @Override
        @JavascriptInterface
        public String tryPlay(String json) {
            // The JSON is only logged; none of its values are used.
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "tryPlay json:" + json);
            if(chargeStatusListener != null) {
                chargeStatusListener.OnTry();
            }

            if(vipChargeListener != null) {
                vipChargeListener.OnTry();
            }

            // The page closes only in mode 2 or when from is 201. With no from extra, mode 3 and
            // the default mode fall back to 201 and close; mode 100 leaves from at 0 and stays
            // open.
            if(enterFlag == 2 || from == 201) {
                ChargeForMultiVIPActivity.this.finish();
            }
            return JsApiResult.buildJsApiReturn(0, "tryPlay success", new HashMap<String, Object>());
        }

        /**
         * @brief 会员试看和会员播放
         */
        @Override
        @JavascriptInterface
        public String play(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "play json:" + json);
            // Charge info is cleared before the listeners are told, and the page then always
            // closes.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### Play1 clearChargeVideoInfo err:" + e.toString());
            }

            if(chargeStatusListener != null) {
                chargeStatusListener.OnPlay();
            }

            if(vipChargeListener != null) {
                vipChargeListener.OnPlay();

            }

            ChargeForMultiVIPActivity.this.finish();
            return JsApiResult.buildJsApiReturn(0, "play success",  new HashMap<String, Object>());
        }

        /**
         * @brief 显示loading界面
         */
        @Override
        @JavascriptInterface
        public String showLoading(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "showLoading json:" + json);
            // showLoadingView and hideLoadingView belong to the base activity; the JSON argument
            // is only logged.
            ChargeForMultiVIPActivity.this.showLoadingView();
            return JsApiResult.buildJsApiReturn(0, "showLoading success",  new HashMap<String, Object>());
        }

        /**
         * @brief 隐藏loading界面
         */
        @Override
        @JavascriptInterface
        public String hideLoading(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "hideLoading json:" + json);
            ChargeForMultiVIPActivity.this.hideLoadingView();
            return JsApiResult.buildJsApiReturn(0, "hideLoading success",  new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        public String uploadLog(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "uploadLog json:" + json);
            LogUploadManager ccnetLogUpload = LogUploadManager.getInstance();
            // Starts a log upload through LogUploadManager with the SDK context and fixed
            // arguments; nothing from the page's JSON is passed on.
            ccnetLogUpload.doUploadLogByType(TvTencentSdk.getmInstance().getContext(), false, 103, 19, null, true);
            return JsApiResult.buildJsApiReturn(0, "uploadLog success",  new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        public String screenCap(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "screenCap json:" + json);
            // Screen capture is started with this activity as the target.
            ScreenCapUtils.startScreenCap(ChargeForMultiVIPActivity.this);
            return JsApiResult.buildJsApiReturn(0, "screenCap success",  new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        public String setInfo(String json) {
            // Handles two kinds of key. "pay", "login" and "AccountInfo" update the stored
            // account. Any other key saves its value object as a JSON string in the
            // "h5_info_record" preferences and returns at once, skipping the login and pay steps
            // below.
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "setInfo json:" + json);
            JSONObject jOb = null;
            String key = "";
            try {
                JSONObject root = new JSONObject(json);
                key = root.getString("key");
                // The value must be a JSON object; a missing key or a value that is not an object
                // throws and jumps straight to the steps after the catch.
                jOb = root.getJSONObject("value");
                String jsonStr = jOb.toString();

                if("pay".equals(key) || "login".equals(key) || "AccountInfo".equals(key)) {
                    VipchargeInterface.AccountInfo accountInfo = new VipchargeInterface.AccountInfo();
                    // Only keys present in the value are copied, so absent fields keep the
                    // defaults of a new AccountInfo.
                    if (jOb.has("nick")) {
                        accountInfo.nick = jOb.optString("nick");
                    }
                    if (jOb.has("face")) {
                        accountInfo.logo = jOb.optString("face");
                    }
                    if (jOb.has("kt_login")) {
                        accountInfo.kt_login = jOb.optString("kt_login");
                    }
                    if (jOb.has("main_login")) {
                        accountInfo.main_login = jOb.optString("main_login");
                    }
                    if (jOb.has("vuserid")) {
                        accountInfo.vuserid = jOb.optString("vuserid");
                    }
                    if (jOb.has("vusession")) {
                        accountInfo.vusession = jOb.optString("vusession");
                    }
                    if (jOb.has("openid")) {
                        accountInfo.open_id = jOb.optString("openid");
                    }
                    if (jOb.has("access_token")) {
                        accountInfo.access_token = jOb.optString("access_token");
                    }
                    if (jOb.has("kt_userid")) {
                        accountInfo.kt_userid = jOb.optString("kt_userid");
                    }
                    // When kt_login is "wx" and an appid is sent, the page's appid is checked
                    // against UniSDKShell.getWxAppId(). If both are non-empty and differ, ignoring
                    // case, the call fails with -1 and nothing is saved; otherwise the page's
                    // appid is stored under "wxappid". For example, stored "a1" and page "A1"
                    // passes, and stored empty with page "b2" passes and stores "b2".
                    if(!TextUtils.isEmpty(accountInfo.kt_login) && accountInfo.kt_login.equalsIgnoreCase("wx")) {
                        if(jOb.has("appid")) {
                            String wxappid = jOb.optString("appid");
                            if(!(TextUtils.isEmpty(UniSDKShell.getWxAppId()) || TextUtils.isEmpty(wxappid))
                                    && !UniSDKShell.getWxAppId().equalsIgnoreCase(wxappid)) {
                                TVCommonLog.e(TAG, "### setInfo wxappid not equal set:" + UniSDKShell.getWxAppId() + ", now:" + wxappid);
                                return JsApiResult.buildJsApiReturn(-1, "setInfo err, wxappid not equal to set value", new HashMap<String, Object>());
                            }
                            CommonShellAPI.setStringForKey("wxappid", wxappid);
                        }
                    }

                    // Every account saved here is marked logged in and unexpired, whatever the
                    // page sent.
                    accountInfo.is_login = "1";
                    accountInfo.is_expired = "0";

                    // Listeners are told only when saveAccountInfo returns true, and the status
                    // listener only when kt_login is "qq", ignoring case.
                    if(AccountDBHelper.getInstance().saveAccountInfo(accountInfo)) {
                        if("qq".equalsIgnoreCase(accountInfo.kt_login)) {
                            if(chargeStatusListener != null) {
                                chargeStatusListener.OnLogin();
                            }
                        }
                        if(vipChargeListener != null) {
                            vipChargeListener.OnLogin();
                        }
                        if(webActivityListener != null) {
                            webActivityListener.OnLogin();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(jsonStr)) {
                        Context context = TvTencentSdk.getmInstance().getContext();
                        if (context != null) {
                            // commit() writes on the calling thread before returning. The saved
                            // text is the value object serialized again, not the original
                            // substring of the input.
                            SharedPreferences sp = context.getSharedPreferences("h5_info_record", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(key, jsonStr);
                            editor.commit();
                        }
                    }
                    return JsApiResult.buildJsApiReturn(0, "setInfo success",  new HashMap<String, Object>());
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "### Exception e:" + e.toString());
            }

            // Reached for the account keys, and also whenever parsing threw; the two early returns
            // above skip it.
            loginHandled = true;
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### onlogin clearChargeVideoInfo err:" + e.toString());
            }

            // For "pay", month and vipbid are read with optInt, so missing values become 0 instead
            // of throwing. jOb is null only if parsing failed before the value object was read.
            if(TextUtils.equals("pay", key) && jOb != null) {
                String openid = jOb.optString("openid");
                int month = jOb.optInt("month");
                int vipbid = jOb.optInt("vipbid");

                VipchargeInterface.ChargeOrder chargeOrder = new VipchargeInterface.ChargeOrder();
                chargeOrder.orderMonth = month;

                if (chargeStatusListener != null) {
                    chargeStatusListener.OnChargeSuccess(chargeOrder);
                }

                if(vipChargeListener != null) {
                    vipChargeListener.onPay(openid, month, vipbid);

                }
            }

            // Both the account-key path and the exception path end here with code 0.
            return JsApiResult.buildJsApiReturn(0, "setInfo success",  new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        public String closePage(String json) {
            // Both listeners receive 0 before the base class handles the close.
            if (vipChargeListener != null) {
                vipChargeListener.OnClosePage(0);
            }

            if (webActivityListener != null) {
                webActivityListener.OnClosePage(0);
            }
            return super.closePage(json);
        }

        @Override
        @JavascriptInterface
        public String writePayInfo(String json) {
            TVCommonLog.i("ChargeForMultiVIPActivity_JSAPI", "writePayInfo json:" + json);
            try {
                JSONObject jo = new JSONObject(json);
                // vipBids is a string and is passed on as-is to OnWritePayInfo, unlike the single
                // int vipbid of onPay.
                String vipbids = jo.getString("vipBids");
                int month = jo.getInt("month");
                String openid = jo.getString("openid");
                if (webActivityListener != null) {
                    webActivityListener.OnWritePayInfo(openid, month, vipbids);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### writePayInfo clearChargeVideoInfo err:" + e.toString());
            }
            // The base handling runs even when the JSON could not be parsed.
            return super.writePayInfo(json);
        }

        @Override
        @JavascriptInterface
        public String jumpAppPage(String json) {
            TVCommonLog.i(TAG, "jumpAppPage json:" + json);
            try {
                JSONObject jo = new JSONObject(json);
                // iType and sParam reach the listener unchanged; a parse failure only skips the
                // listener, and the base jumpAppPage still runs.
                int iType = jo.getInt("iType");
                String sParam = jo.getString("sParam");
                if (webActivityListener != null) {
                    webActivityListener.OnJumpAppPage(iType, sParam);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return super.jumpAppPage(json);
        }
    }

    /**
     * Each setter installs one listener and nulls the other two, so the last setter called decides
     * which callbacks fire. The listener stays set across activity instances until another setter
     * replaces it.
     */
    public static void setChargeStatusListener(VipchargeInterface.OnChargeStatusListener listener) {
        vipChargeListener = null;
        chargeStatusListener = listener;
        webActivityListener = null;
    }

    /**
     * Follows the same rule: installs the charge listener and drops the other two.
     */
    public static void setVipChargeListener(VipchargeInterface.OnVipChargeListener listener) {
        chargeStatusListener = null;
        vipChargeListener = listener;
        webActivityListener = null;
    }

    /**
     * Follows the same rule for the web-activity listener, the only one told about writePayInfo
     * and jumpAppPage.
     */
    public static void setWebActivityListener(VipchargeInterface.OnWebActivityListener listener) {
        chargeStatusListener = null;
        vipChargeListener = null;
        webActivityListener = listener;
    }
}
