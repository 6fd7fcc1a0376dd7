/*
 * Wraps the shared VideoParser to turn a page url and ad policy into parse results for one
 * registered callback. parseUrl records each request as a policy and url key in mUrlParseList, up
 * to a cap. A request over the cap becomes the delayed request, reposted through mHandler after
 * 2000 ms; that repost clears the list and retries with a cap of 3. IParseCallbackImpl only posts
 * messages, so the client callback is invoked only from mHandler. A result that is not fully
 * parsed starts a second parse of the same url.
 */
package com.belravex.prepare.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belravex.executor.BaseExecutorService;
import com.belravex.log.PlayerLog;
import com.belravex.player.helper.PlayDataDefine;
import com.belravex.videoParser.AuthenticationResultInfo;
import com.belravex.videoParser.VideoParser;
import com.belravex.videoParser.ad.AdPolicy;
import com.belravex.videoParser.callback.IParseCallback;
import com.belravex.videoParser.result.HotPoint;
import com.belravex.videoParser.result.ParsedResultInfo;
import com.belravex.videoParser.result.UrlElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class UrlParseHelper {

    /**
     * isPlayUrl is false only for a result whose pair is not queued; resultInfo is null after a
     * null parser result or a failed init.
     */
    public interface UrlParserCallback {
        void onParseEvent(PlayDataDefine.INFO_PARSERESULT resultInfo, AdPolicy adPolicy, boolean isPlayUrl);
    }

    private static final String TAG = "UrlParseHelper";
    private static UrlParseHelper urlParseHelper = null;

    private Context mContext;
    private VideoParser mVideoParser = null;
    private UrlParserCallback mUrlParserCallback = null;
    /**
     * Value is false for a first parse and true once a second parse was started for that key; the
     * map's size against the cap decides whether a request runs or is delayed.
     */
    private Hashtable<ParseObj,Boolean> mUrlParseList = new Hashtable<ParseObj,Boolean>();
    /**
     * While non-null, results of earlier parses are dropped and this request is run instead;
     * MSG_PARSE_URL resets it.
     */
    private String mDelayParseUrl = null;
    private AdPolicy mDelayAdPolicy = AdPolicy.NORMAL;
    private AuthenticationResultInfo mDelayResultInfo = null;

    /**
     * Stops parseUrl from starting a second init while one is still running.
     */
    private boolean mDuringInit = false;

    /**
     * Cap used by the three-argument parseUrl.
     */
    private static final int MAX_PARSENUM = 1;
    private static final int MAX_PARSENUM_DELAY = 3;

    private static final int MSG_PARSE_RESULT = 1;
    private static final int MSG_INIT_SUCCESS = 2;
    private static final int MSG_PARSE_URL = 3;
    private static final int MSG_PARSE_RESULT_NO_MATCHING = 4;
    private static final int MSG_PARSE_RESULT_NULL = 5;

    /**
     * adPolicy holds the policy of the latest request, set before each Parse call, and is paired
     * with the reported page url to look the result up in the list.
     */
    class IParseCallbackImpl implements IParseCallback {

        private AdPolicy adPolicy = AdPolicy.NORMAL;

        public AdPolicy getAdPolicy() {
            return adPolicy;
        }

        public void setAdPolicy(AdPolicy adPolicy) {
            this.adPolicy = adPolicy;
        }

        @Override
        public void onParseEvent(IParseCallback.ParseType status, IParseCallback.ErrorType resultCode, ParsedResultInfo resultInfo, String pageUrl) {
            PlayerLog.d(TAG, "mParseCallback", "----begin----" + "status:" + (status == IParseCallback.ParseType.PARSE_OK) + "   pageUrl:" + pageUrl);

            ParseObj parseObj = new ParseObj(adPolicy, pageUrl);

            if(mDelayParseUrl != null) {// 不是当前解析的url
                PlayerLog.d(TAG, "mParseCallback", "---not the current parseUrl return..");
                // Replaces any pending 2000 ms repost with an immediate one, so the newest request
                // runs as soon as the running parse reports; this result is dropped.
                parseDelay(mDelayParseUrl, 0, mDelayAdPolicy, mDelayResultInfo);
            }
            else if(resultInfo == null) {
                PlayerLog.e(TAG, "mParseCallback", "resultInfo is null");
                if(mHandler != null) {
                    // Carries no result; the handler does not read msg.obj for this message.
                    TransferObj transferObj = new TransferObj(adPolicy, null, null, null);
                    Message msg = Message.obtain(mHandler, MSG_PARSE_RESULT_NULL, transferObj);
                    mHandler.sendMessage(msg);
                }
            }
            else {
                PlayerLog.d(TAG, "mParseCallback", " ParsedResultInfo :  " + resultInfo.toString());
                PlayDataDefine.INFO_PARSERESULT info_parseresult = new PlayDataDefine.INFO_PARSERESULT();
                info_parseresult.result = status;
                info_parseresult.resultCode = resultCode;
                info_parseresult.parsedResultInfo = resultInfo;
                info_parseresult.pageUrl = pageUrl;
                // get returns null for a key that is not queued, and unboxing it throws, so such
                // results count as first parses.
                try {
                    info_parseresult.isSecondParse = mUrlParseList.get(parseObj);
                }
                catch (NullPointerException e) {
                    info_parseresult.isSecondParse  = false;
                }
                // Read by getExtraInfo; set only by results with a non-null resultInfo.
                mInfo = resultInfo;
                if (mHandler != null) {
                    TransferObj transferObj = new TransferObj(adPolicy, null, info_parseresult, null);
                    Message msg = null;
                    // For example after clearParseData, the pair is gone, so the result reaches
                    // the client with isPlayUrl false and the list is left unchanged.
                    if(!mUrlParseList.containsKey(parseObj)) {
                        PlayerLog.e(TAG, "mParseCallback", "resultInfo is unknown pageUrl");
                        msg = Message.obtain(mHandler, MSG_PARSE_RESULT_NO_MATCHING, transferObj);
                    }
                    else {
                        msg = Message.obtain(mHandler, MSG_PARSE_RESULT, transferObj);
                    }
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    private IParseCallbackImpl mParseCallback = new IParseCallbackImpl();

    /**
     * The handler field is created with the instance, so it is bound to the looper of the thread
     * making this first call.
     */
    public static UrlParseHelper getInstance() {
        if (urlParseHelper == null) {
            urlParseHelper = new UrlParseHelper();
        }

        return urlParseHelper;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private ParsedResultInfo mInfo = null;

    private UrlParseHelper() {
        mVideoParser = VideoParser.GetInstance();
    }

    /**
     * Configures the parser, then runs Init on a pool thread. setContext must come first, since
     * mContext is passed here. On success, MSG_INIT_SUCCESS is posted only when a request is
     * waiting.
     */
    public void init() {
        VideoParser.GetInstance().SetDevice("kidsedu");
        VideoParser.GetInstance().setFeatureEnabled(1,true);
        mVideoParser.SetContext(mContext);
        mDuringInit = true;
        BaseExecutorService.getMiniThreadPoolExecutor().execute(new Thread("Thread-VideoParser init"){
            public void run() {
                boolean result = mVideoParser.Init();
                PlayerLog.d(TAG, "init", "result : " + result);

                if (result) {
                    if(!mUrlParseList.isEmpty()) {
                        Message msg = Message.obtain(mHandler, MSG_INIT_SUCCESS);
                        mHandler.sendMessage(msg);
                    }
                } else if (!mUrlParseList.isEmpty()) {
                    // the queued url can not be parsed: its caller hears a failed parse
                    mUrlParseList.clear();
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_PARSE_RESULT_NULL));
                }
                // Cleared after the outcome is handled, so a parseUrl made during Init only queues
                // its key.
                mDuringInit = false;
            };
        });
    }

    public void setCallBack(UrlParserCallback callback) {
        PlayerLog.d(TAG, "setCallBack", "cb : " + callback);

        mUrlParserCallback = callback;
    }

    public boolean parseUrl(String pageUrl, AdPolicy adPolicy,AuthenticationResultInfo resultInfo) {
        return parseUrl(pageUrl, MAX_PARSENUM, adPolicy, resultInfo);
    }

    /**
     * Returns true when the pair is already queued or a parse starts now, false when delayed or
     * still initialising. Example: with one key queued and cap 1, size 1 is not below 1, so a
     * second url becomes the delayed request and false is returned.
     */
    public boolean parseUrl(String pageUrl,int maxParseNum, AdPolicy adPolicy,AuthenticationResultInfo resultInfo) {
        PlayerLog.i(TAG, "parseUrl", "allBit beign pageUrl:" + pageUrl + "resultInfo:" + resultInfo);

        boolean ret = false;

        ParseObj parseObj = new ParseObj(adPolicy, pageUrl);

        // The lookup uses the policy and url pair, so an already queued pair is found.
        if(mUrlParseList.containsKey(parseObj)) {
            return true;
        }
        else {
            if(mUrlParseList.size() < maxParseNum) {
                PlayerLog.d(TAG, "parseUrl", "-----parseUrl-----" + "IN-------");
                mUrlParseList.put(parseObj, false);
            }
            else {
                // the running parse can not be cancelled, so this url is parsed later
                mDelayParseUrl = pageUrl;
                mDelayAdPolicy = adPolicy;
                mDelayResultInfo = resultInfo;
                // Without a token the info is passed as null; either way the later parseUrl takes
                // the plain Parse path.
                if(resultInfo != null && !TextUtils.isEmpty(resultInfo.mMoguToken)) {
                    parseDelay(pageUrl, 2000, adPolicy, resultInfo);
                }
                else {
                    parseDelay(pageUrl, 2000, adPolicy, null);
                }
                PlayerLog.d(TAG, "parseUrl", "----parseUrl- clear task(can not clear the current),this url will parse delay");
                return ret;
            }
        }

        // The key stays queued and the policy is kept for MSG_INIT_SUCCESS, which parses it after
        // init.
        if (!mVideoParser.isAvailable()) {
            PlayerLog.d(TAG, "parseUrl", "-----parseUrl-----" + "isAvailable---false----");
            mParseCallback.setAdPolicy(adPolicy);
            if (!mDuringInit) {
                PlayerLog.d(TAG, "parseUrl", "-----not init!-----" + "init-------");
                init();
            }
        } else {
            if(mParseCallback != null) {
                mParseCallback.setAdPolicy(adPolicy);
            }

            // A non-empty token sends page info carrying the authentication result; otherwise only
            // the url is parsed.
            if(resultInfo != null && !TextUtils.isEmpty(resultInfo.mMoguToken)) {
                mVideoParser.Parse(pageUrl, mParseCallback, new VideoParser.PageInfo(pageUrl, resultInfo, true));
            }
            else {
                PlayerLog.d(TAG, "parseUrl", "mMoguToken? null");
                mVideoParser.Parse(pageUrl, mParseCallback);
            }

            ret = true;
        }

        return ret;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent for a null parser result or a failed init; reported with the NORMAL policy.
                case MSG_PARSE_RESULT_NULL:
                if(mUrlParserCallback != null) {
                    mUrlParserCallback.onParseEvent(null, AdPolicy.NORMAL, true);
                }
                break;
                case MSG_PARSE_RESULT:
                    TransferObj transferObj = (TransferObj)msg.obj;
                    // Falls back to NORMAL before the policy is used as part of the lookup key.
                    if(transferObj.adPolicy == null) {
                        transferObj.adPolicy = AdPolicy.NORMAL;
                    }
                    PlayDataDefine.INFO_PARSERESULT parseresult = transferObj.parseresult;
                    boolean isplay = true;

                    ParseObj parseObj = new ParseObj(transferObj.adPolicy, parseresult.pageUrl);
                    // A newer request is waiting, so this result is not delivered and that request
                    // runs at once.
                    if(mDelayParseUrl != null) {
                        PlayerLog.d(TAG, "handleMessage", "not the current parseUrl return");
                        parseDelay(mDelayParseUrl, 0, transferObj.adPolicy, transferObj.resultInfo);
                        break;
                    }
                    // A full result frees its key, letting the next parseUrl fit under the cap;
                    // otherwise the key is marked true and the url parsed again, while the partial
                    // result still reaches the client.
                    if(parseresult.parsedResultInfo.isAllParsed()) {// 已解析
                        PlayerLog.d(TAG, "handleMessage", "isAllParsed--" + "true");
                        mUrlParseList.remove(parseObj);
                    }
                    else {// 未解析
                        PlayerLog.d(TAG, "handleMessage", "isAllParsed--" + "false" + "--secondParse");
                        mUrlParseList.put(parseObj, true);
                        mVideoParser.Parse(parseresult.pageUrl, mParseCallback);
                        isplay = true;
                    }

                    if(mUrlParserCallback != null) {
                        PlayerLog.d(TAG, "handleMessage", "---MSG_PARSE_RESULT Callback.onParseEvent------status:" + (parseresult.result == IParseCallback.ParseType.PARSE_OK));
                        mUrlParserCallback.onParseEvent(parseresult, transferObj.adPolicy, isplay);
                    }
                    break;
                case MSG_PARSE_RESULT_NO_MATCHING:// result for a page url that is not in the parse list
                    TransferObj transferObjNoMatching = (TransferObj)msg.obj;
                    if(transferObjNoMatching.adPolicy == null) {
                        transferObjNoMatching.adPolicy = AdPolicy.NORMAL;
                    }
                    PlayDataDefine.INFO_PARSERESULT parseresultObjNoMatching = transferObjNoMatching.parseresult;

                    if(mUrlParserCallback != null) {
                        PlayerLog.d(TAG, "handleMessage", "---MSG_PARSE_RESULT_NO_MATCHING Callback.onParseEvent------status:" + (parseresultObjNoMatching.result == IParseCallback.ParseType.PARSE_OK));
                        mUrlParserCallback.onParseEvent(parseresultObjNoMatching, transferObjNoMatching.adPolicy, false);
                    }
                    break;
                case MSG_INIT_SUCCESS:
                    // Only the first key the iterator yields is parsed, without authentication
                    // info.
                    if(mVideoParser.isAvailable() && !mUrlParseList.isEmpty()) {
                        PlayerLog.d(TAG, "handleMessage", "ParseWaitUrl" + " IN");

                        Iterator<ParseObj> iterator = mUrlParseList.keySet().iterator();
                        if(iterator.hasNext()) {
                            ParseObj obj = iterator.next();
                            PlayerLog.d(TAG, "handleMessage", "ParseWaitUrl" + "--" + obj.url);
                            mVideoParser.Parse(obj.url, mParseCallback);
                        }
                    }
                    break;
                case MSG_PARSE_URL:
                    // Because the list is emptied first, the stored request fits under the cap of
                    // 3 and cannot enter the delay path again.
                    mUrlParseList.clear();
                    mDelayParseUrl = null;
                    TransferObj transferObjUrl = (TransferObj) msg.obj;
                    parseUrl(transferObjUrl.url, 3, transferObjUrl.adPolicy, transferObjUrl.resultInfo);
                default:
                    break;
            }
        }
    };

    /**
     * Keeps at most one pending MSG_PARSE_URL: an earlier one is removed, then the new one is
     * posted after delayTime ms, or at once when delayTime is 0 or less.
     */
    private void parseDelay(String parseUrl, long delayTime, AdPolicy adPolicy,AuthenticationResultInfo resultInfo) {
        mHandler.removeMessages(MSG_PARSE_URL);
        TransferObj transferObjUrl = new TransferObj(adPolicy, parseUrl, null, resultInfo);
        Message msg = Message.obtain(mHandler, MSG_PARSE_URL, transferObjUrl);
        if(delayTime > 0) {
            mHandler.sendMessageDelayed(msg, delayTime);
        }
        else {
            mHandler.sendMessage(msg);
        }
    }
    /**
     * A result for a key removed here is later reported through the no-matching path.
     */
    public void clearParseData() {
        PlayerLog.d(TAG, "clearParseData", "");
        mUrlParseList.clear();
    }

    /**
     * Skips cached entries. It returns the first exact definition match. With no match and
     * playDefault false, it returns the entry whose definition number is lowest; with playDefault
     * true, it returns null.
     */
    public UrlElement getPlayUrlByParseResult(ParsedResultInfo resultInfo, String expectDefinition, boolean playDefault) {
        UrlElement ret = null;

        PlayerLog.d(TAG, "getPlayUrlByParseResult", "expectDefinition:" + expectDefinition);
        if (resultInfo != null) {
            ArrayList<UrlElement> urlList = resultInfo.getUrllist();
            for (UrlElement url : urlList) {
                if(url.isCached) {
                    continue;
                }
                // With playDefault true and ret null, the test below is !true, which is false, so
                // nothing but an exact match is ever kept.
                if(url.bittype.equals(expectDefinition)) {
                    ret = url;
                    PlayerLog.d(TAG, "getPlayUrlByParseResult", "matched Definition:" + url.bittype + "   url" + url.dullist.get(0).url);
                    break;
                }
                else if(ret == null ? !playDefault
                        : PlayDataDefine.getDefinitionNumByCode(url.bittype) < PlayDataDefine.getDefinitionNumByCode(ret.bittype)) {
                    ret = url;
                }
            }

            if(ret == null) {
                PlayerLog.d(TAG, "getPlayUrlByParseResult", "no-matched Definition: Null");
            }
            else if(!ret.bittype.equals(expectDefinition)) {
                PlayerLog.d(TAG, "getPlayUrlByParseResult", " no-matched Definition:" + ret.bittype + "   url" + ret.dullist.get(0).url);
            }
        }
        return ret;
    }

    /**
     * Returns {head, tail} times from hot points typed "head" and "tail"; a missing type leaves 0
     * and the last point of a type wins. Example: head 90 and tail 1200 give {90, 1200}.
     */
    public int[] getTitleAndTail(PlayDataDefine.INFO_PARSERESULT resultInfo) {
        int[] ret = {0,0};
        if(resultInfo != null && resultInfo.parsedResultInfo != null) {
            ArrayList<HotPoint> mHotPoint = resultInfo.parsedResultInfo.getPointlist();
            if(mHotPoint != null && mHotPoint.size() > 0) {
                for(int i =0; i < mHotPoint.size(); i++) {
                    if(mHotPoint.get(i).type.equals("head")) {
                        ret[0] = mHotPoint.get(i).time;
                    }
                    if(mHotPoint.get(i).type.equals("tail")) {
                        ret[1] = mHotPoint.get(i).time;
                    }
                }
            }
        }
        PlayerLog.d(TAG, "getTitleAndTail", "headtime:" + ret[0] + "  tailtime:"+ret[1]);
        return ret;
    }

    /**
     * A pending MSG_PARSE_URL is not removed here and still runs parseUrl later.
     */
    public void release() {
        setCallBack(null);
        clearParseData();
    }

    public String getLuaVersion()
    {
        return mVideoParser.getLuaVersion();
    }

    public String getDynamicVersion()
    {
        return mVideoParser.getDynamicVersion();
    }

    /**
     * Empty string until a non-null parser result has arrived.
     */
    public String getExtraInfo() {
        return mInfo != null ? mInfo.getExtraInfo() : "";
    }

    public void setUpdateParams(String channelId, String versionName,
			String dataCol, String user, String pass){
    	mVideoParser.setUpdateParams(channelId, versionName, dataCol, user, pass);
    }
}
