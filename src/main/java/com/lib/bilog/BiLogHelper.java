/*
 * Collects business analytics events, adds the current page trail and common fields to each, and
 * posts them through BaseBIProxy. A process-wide singleton keeps two stacks guarded by one lock:
 * pageStack, whose top is the current page, and exitStack, which holds pages popped since the last
 * push. pushPage and popPage update the stacks, and each logs a path_push_pop event. logEvent
 * stamps page_id (plus path and path_back for primary events) on the caller's thread, then hands a
 * BiLogTask to a two-thread pool that adds log_type, times and session_id before sending.
 * logFullEvent does the same work synchronously and also pairs start and end events by a shared
 * uuid.
 */
package com.lib.bilog;

import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.lib.analytics.BaseBIProxy;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.control.PageRecord;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.setting.SettingInfo;
import com.lib.util.AccountUtil;
import com.lib.util.DeviceInfo;
import com.lib.util.HardwareUtil;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BI日志处理类，处理业务相关日志
 */

public class BiLogHelper {
    //线程池线程数
    public static final int THREAD_COUNT = 2;
    private static final String TAG = "BILogHelper";
    private static BiLogHelper instance;
    /**
     * Created on first use by getSessionId and never reset here, so every event sent by this
     * instance carries the same session_id.
     */
    private String sessionId;

    /**
     * Only the stacks are built here; the other fields, including the executor, are initialised at
     * their declarations before this body runs.
     */
    private BiLogHelper() {
        pageStack = new Stack<>();
        exitStack = new Stack<>();
    }

    /**
     * The second null check inside the synchronized block stops a thread that waited on the lock
     * from building another instance.
     */
    public static BiLogHelper getInstance() {
        if (instance == null) {
            synchronized (BiLogHelper.class) {
                if (instance == null) {
                    instance = new BiLogHelper();
                }

            }
        }

        return instance;
    }

    //首次调用时生成sessionId
    public String getSessionId() {
        // TextUtils.isEmpty treats both null and "" as unset.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /**
     * 基本参数字段
     */
    private Map<String, String> baseInfo = new ConcurrentHashMap<>();
    /**
     * Keyed by logType + logName, for example "play" + "video" gives "playvideo". A start event
     * stores a new uuid under the key, and the matching end event reads the uuid and removes the
     * key.
     */
    private Map<String, String> pageUuids = new HashMap<>();
    // 页面进入堆栈和退出堆栈
    private Stack<PageInfo> pageStack;
    /**
     * Receives pages as popPage removes them, so the page that was on top goes in first. Cleared
     * by pushPage and resetPageStack.
     */
    private Stack<PageInfo> exitStack;
    /**
     * Copied into app_enter_way only when collectBaseInfo runs, so a change after collection is
     * not reflected in baseInfo.
     */
    private boolean nativeEntry = true;
    /**
     * Every method that reads or changes pageStack or exitStack synchronizes on this object.
     */
    private Object lock = new Object();

    //异步采集baseInfo数据
    public void collectBaseInfoAsync() {
        // Both this task and a BiLogTask that finds baseInfo empty may fill baseInfo from pool
        // threads at the same time.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                collectBaseInfo();
            }
        });

    }

    //获取baseInfo json字符串
    public String getBaseInfo() {
        // Before any collection has run, the map is empty and the result is "{}".
        JSONObject jsonObject = toJson(baseInfo);
        String string = jsonObject.toString();
        Logger.getLogger().log(TAG, "BaseInfo : " + string);
        return string;
    }

    public Map<String, String> createParams() {
        // logEvent and logFullEvent write into the map they are given, so each event needs a fresh
        // map.
        return new HashMap<>();
    }

    //日志上报接口，在线程池中发送
    public void logEvent(String logType, boolean primary, Map<String, String> fields) {
        // A null map drops the event without any logging.
        if (fields != null) {
            // page_id is read here on the caller's thread, so it names the page that is current at
            // the call, not when the task later runs.
            fields.put("page_id", getCurrentPageId());

            if (primary) {
                fields.put("path", getPath());
                fields.put("path_back", getExitPath());
            }

            // The pool thread keeps writing into this same map, so the caller must not touch it
            // after this call.
            BiLogHelper.BiLogTask task = new BiLogHelper.BiLogTask(logType, primary, fields);
            executor.execute(task);
        }
    }

    public void logEventWithType(String logType, String status, boolean primary, Map<String, String> fields) {
        // With an empty logName, the uuid pairing key is just logType.
        logFullEvent(logType, "", status, primary, fields);
    }

    //日志上报接口，带start/end状态
    public void logFullEvent(String logType, String logName, String status, boolean primary, Map<String, String> fields) {
        // Unlike logEvent, this runs entirely on the caller's thread and never triggers
        // collectBaseInfo.
        if (fields != null) {
            fields.put("page_id", getCurrentPageId());

            if (primary) {
                fields.put("path", getPath());
                fields.put("path_back", getExitPath());
            }

            addCommonFields(logType, primary, fields);
            // Runs after addCommonFields, so the uuid and status fields are added on top of the
            // common fields.
            putUuidStatus(status, logType, logName, fields);

            sendToServer(fields);
        }
    }

    // 发送用户设备信息
    public void uploadDeviceInfo() {
        // Device queries run on a pool thread, and the logEvent call at the end queues a second
        // task for the actual send.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();

                params.put("city_level", AppShareManager.getInstance().getRiskAreaCode());
                params.put("keep_alive_ip", DeviceInfo.getLongConnectionIpFromInfo());
                params.put("ips_from_ip", DeviceInfo.getServerAddress(false));
                params.put("ips_from_keep_alive_ip", DeviceInfo.getServerAddress(true));

                params.put("ssid", AppNetUtil.getWifiSsid(DeviceInfo.getAppContext()));

                //dns
                String[] staticDns = AppNetUtil.getDnsServers();
                String dns = "";
                // With exactly two entries both are joined, as "a,b"; with more entries only the
                // first is kept.
                if (staticDns != null) {
                    dns = dns + staticDns[0];
                    if (staticDns.length == 2) {
                        dns = dns + "," + staticDns[1];
                    }
                }
                params.put("dns", dns);

                //network_type
                int networkType = AppNetUtil.getNetworkType(DeviceInfo.getAppContext());
                // The code maps 1 to wifi, -1 to noNet and any other value to wired, so the
                // initial value is always overwritten.
                String type = "noNet";
                if (1 == networkType) {
                    type = "wifi";
                } else if (-1 == networkType) {
                    type = "noNet";
                } else {
                    type = "wired";
                }
                params.put("network_type", type);

                //ram
                params.put("ram", HardwareUtil.getRamInfo());
                //cpu
                params.put("cpu", Build.CPU_ABI);
                //device_args
                params.put("device_args", Build.DEVICE);
                //brand
                params.put("brand", Build.BRAND);
                //device_level_definition
                SettingInfo tableConfig = AppShareManager.getInstance().getTableConfig();
                // A missing table config counts as low.
                params.put("device_level_definition", tableConfig == null || tableConfig.lowCollection ? "low" : "high");

                // 区号
                String cityCode = DeviceInfo.getDistrictCode(true);
                params.put("city", cityCode);
                // 省份
                String provinceCode = DeviceInfo.getCityCode(true);
                params.put("province", provinceCode);
                //mac
                params.put("wifi_mac", AppNetUtil.getWifiMac(DeviceInfo.getAppContext()));

                // Non-primary, so only page_id is added from the page stacks, not path or
                // path_back.
                logEvent("user_device_info", false, params);
            }
        });
    }

    /**
     * With two threads, tasks can run in parallel, so events may reach BaseBIProxy in a different
     * order than they were logged.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * An inner class, so it can reach addCommonFields, baseInfo and sendToServer on the singleton.
     */
    public class BiLogTask implements Runnable {

        private String logType;
        private boolean primary;
        private Map<String, String> params;

        public BiLogTask(String logType, boolean primary, Map<String, String> params) {
            this.logType = logType;
            this.primary = primary;
            this.params = params;
        }

        @Override
        public void run() {
            // happen_time and sys_up_time are taken when the task runs, which can be later than
            // the logEvent call.
            addCommonFields(logType, primary, params);
            // Collects base info lazily if collectBaseInfoAsync has not run or has not yet put any
            // entry.
            if (baseInfo.isEmpty()) {
                collectBaseInfo();
            }

            sendToServer(params);
        }
    }

    //设置是否由本应用直接启动
    public void setNativeEntry(boolean nativeEntry) {
        this.nativeEntry = nativeEntry;
    }

    //页面入栈，并清空退出堆栈
    public void pushPage(PageRecord pageRecord) {
        synchronized (lock) {
            if (pageRecord != null) {
                // pageType stays null when the record has no page class.
                PageInfo pageInfo = new PageInfo();
                if (pageRecord.pageClass != null) {
                    pageInfo.pageType = pageRecord.pageClass.getSimpleName();
                }
                pageInfo.pageId = pageRecord.uuid;
                pageInfo.pageUrl = buildLinkParams(pageRecord);
                pageStack.push(pageInfo);

                // Entering a new page discards the trail of pages left before it.
                exitStack.clear();

                Map<String, String> map = createParams();
                map.put("event", "push");
                // Logged after the push, so page_id and path already include the new page. The
                // nested lock taken by getCurrentPageId is reentrant on this thread.
                logEvent("path_push_pop", true, map);
            }
        }
    }

    //页面出栈，直到栈顶为指定页面，出栈的页面放入退出堆栈
    public void popPage(String pageId) {
        synchronized (lock) {
            // An empty id or an empty stack leaves both stacks unchanged and logs nothing.
            if (!TextUtils.isEmpty(pageId) &&
                    !pageStack.empty()) {
                // The matching page itself stays on top. If the id is not found, every page moves
                // to exitStack. For example, a stack [A,B,C] with popPage("A") leaves pageStack
                // [A] and exitStack [C,B].
                while (!pageStack.empty() && !pageId.equals(pageStack.peek().pageId)) {
                    exitStack.push(pageStack.pop());
                }

                // Logged even when no page moved, for example when the id was already on top.
                Map<String, String> map = createParams();
                map.put("event", "pop");
                logEvent("path_push_pop", true, map);
            }
        }
    }

    //返回栈顶页面信息，与当前页面id不符时返回null
    public PageInfo getTopPage() {
        // Read in its own synchronized section, so the stack can change before the check below. In
        // that case the ids differ and null is returned.
        String pageId = getCurrentPageId();
        synchronized (lock) {
            try {
                if (pageStack != null && !pageStack.empty()) {
                    PageInfo pageInfo = pageStack.peek();
                    if (pageId.equals(pageInfo.pageId)) {
                        return pageInfo;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Unlike pushPage, this neither clears exitStack nor logs a push event.
     */
    public void pushPageInfo(PageInfo pageInfo) {
        synchronized (lock) {
            if (pageStack != null && pageInfo != null) {
                pageStack.push(pageInfo);
            }
        }
    }

    //当前页面的UUID
    public String getCurrentPageId() {
        synchronized (lock) {
            try {
                if (pageStack != null && !pageStack.empty()) {
                    PageInfo pageInfo = pageStack.peek(); // 栈顶为当前页面
                    if (pageInfo != null) {
                        return pageInfo.pageId;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty stack gives "" rather than null, so the page_id field is still filled.
            return "";
        }
    }

    //当前页面名称
    public String getCurrentPageName() {
        // Stays "" for an empty stack, and becomes null when the top entry has no pageType.
        String pageName = "";
        synchronized (lock) {
            try {
                if (pageStack != null && !pageStack.empty()) {
                    PageInfo pageInfo = pageStack.peek(); // 栈顶为当前页面
                    if (pageInfo != null) {
                        pageName = pageInfo.pageType;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Logger.getLogger().log(TAG, "pageName = " + pageName);
        return pageName;
    }

    /** The page a new page is entered from: the one on top of the stack. */
    public String getCurrentSource() {
        return getCurrentPageName();
    }

    //清空堆栈，只保留当前页面
    public void resetPageStack() {
        // Rebuilds the stacks with only PageManager's top record, using the same PageInfo
        // construction as pushPage.
        synchronized (lock) {
            pageStack.clear();
            exitStack.clear();

            PageRecord pageRecord = PageManager.getInstance().getTopRecord();
            if (pageRecord != null) {
                PageInfo pageInfo = new PageInfo();
                if (pageRecord.pageClass != null) {
                    pageInfo.pageType = pageRecord.pageClass.getSimpleName();
                }
                pageInfo.pageId = pageRecord.uuid;
                pageInfo.pageUrl = buildLinkParams(pageRecord);
                pageStack.push(pageInfo);
            }
        }
    }

    //页面堆栈
    public String getPath() {
        String path = "";
        synchronized (lock) {
            try {
                if (pageStack != null && pageStack.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    // Stack.get(0) is the bottom, so the array runs from the first-entered page up
                    // to the current page. An empty stack gives "".
                    for (int i = 0; i < pageStack.size(); i++) {
                        jsonArray.put(pageStack.get(i).toJson());
                    }

                    path = jsonArray.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Logger.getLogger().log(TAG, "path = " + path);
        return path;
    }

    //退出页面堆栈
    public String getExitPath() {
        String path = "";
        synchronized (lock) {
            try {
                if (exitStack != null && exitStack.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    // Index 0 is the first page popped, so the array lists pages in the order they
                    // were left.
                    for (int i = 0; i < exitStack.size(); i++) {
                        jsonArray.put(exitStack.get(i).toJson());
                    }

                    path = jsonArray.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.getLogger().log(TAG, "exitPath = " + path);
        return path;
    }

    /**
     * 获取基本参数字段
     */
    private void collectBaseInfo() {
        String userId = DeviceInfo.getStoredUserId();
        if (TextUtils.isEmpty(userId)) {
            // A fixed constant is used when no stored user id exists.
            userId = "9999999999999999999999999999999";
        }
        baseInfo.put("user_id", userId); // 用户id
        String accountId = DeviceInfo.getLoginAccount();
        baseInfo.put("account_id", accountId); // 登录账号
        String deviceId = DeviceInfo.getDeviceId();
        baseInfo.put("device_id", deviceId); // 设备序列号

        // Checks the login account rather than the user id, so a device with a stored user id but
        // no login is still reported as "unlogin".
        String userType = TextUtils.isEmpty(DeviceInfo.getLoginAccount()) ? "unlogin" : AccountUtil.getInstance().getUserType();
        baseInfo.put("user_type", userType); // 用户类型
        baseInfo.put("promotion_channel", DeviceInfo.getChannelNo());  //渠道号
        baseInfo.put("product_model", SystemInfo.getProductModel());
        baseInfo.put("app_version", SystemInfo.getVersionName(DeviceInfo.getAppContext()));  //App版本号
        String mac = AppNetUtil.getMacAddress(DeviceInfo.getAppContext());
        baseInfo.put("mac", mac);  //设备mac地址

        String deviceLevel = AppShareManager.getInstance().isPlayerHighConfig() ? "high" : "low";
        baseInfo.put("device_level_general", deviceLevel);
        baseInfo.put("app_series", DeviceInfo.getSerialNo());
        baseInfo.put("app_version_code", "" + SystemInfo.getVersionCode(DeviceInfo.getAppContext()));
        // The build_date value comes from the build_code string resource.
        baseInfo.put("build_date", ResManager.getInstance().getString(R.string.build_code));//构建编号
        baseInfo.put("app_enter_way", nativeEntry ? "native" : "thirdparty");//启动方式
        baseInfo.put("android_version", "" + Build.VERSION.SDK_INT);//Android系统版本
        baseInfo.put("keep_alive_ip", DeviceInfo.getLongConnectionIp());
    }

    //根据Url生成linkXX字段
    private String buildLinkParams(PageRecord pageRecord) {
        // Returns "" when the record or its Uri is null.
        String result = "";
        if (pageRecord != null) {
            Uri uri = pageRecord.getUri();
            if (uri != null) {
                // linkType
                result = "linkType" + "=" + encodeQueryParam(uri, "linkType") + "&";
                // linkValue
                result += "linkValue" + "=" + encodeQueryParam(uri, "linkValue") + "&";
                // contentType
                result += "contentType" + "=" + encodeQueryParam(uri, "contentType") + "&";
                // channelType
                result += "channelType" + "=" + encodeQueryParam(uri, "channelType") + "&";
                // treeSite
                result += "treeSite" + "=" + encodeQueryParam(uri, "treeSite") + "&";
                // siteCode
                result += "siteCode" + "=" + encodeQueryParam(uri, "siteCode") + "&";
                // sid
                result += "sid" + "=" + encodeQueryParam(uri, "sid") + "&";
                // title
                result += "title" + "=" + encodeQueryParam(uri, "title") + "&";
                // courseSid
                result += "courseSid" + "=" + encodeQueryParam(uri, "courseSid") + "&";
                // subjectSid
                result += "subjectSid" + "=" + encodeQueryParam(uri, "subjectSid");
            }
        }
        return result;
    }

    private static String encodeQueryParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        // The one-argument URLEncoder.encode form-encodes with the platform default charset,
        // turning a space into "+".
        return value == null ? "" : URLEncoder.encode(value);
    }

    /**
     * 在日志输出前添加有关字段，如发送时间等
     */
    private void addCommonFields(String logType, boolean primary, Map<String, String> params) {
        // A null map is ignored.
        if (null != params) {
            // 日志输出类型
            params.put("log_type", logType);

            // happen_time uses Logger's time provider, while sys_up_time is
            // SystemClock.uptimeMillis, the milliseconds since boot not counting deep sleep.
            long now = Logger.getTimeProvider().getTime();
            // 日志发生时间
            params.put("happen_time", "" + now);
            // 开机时长
            params.put("sys_up_time", "" + SystemClock.uptimeMillis());
            params.put("session_id", getSessionId());
        }
    }

    /**
     * 将start、uuid和end对应起来
     */
    private void putUuidStatus(String status, String type, String subType, Map<String, String> map) {
        if (null != map) {
            String uuid;
            // A start event always gets a fresh uuid and overwrites any unfinished uuid under the
            // same key. A status that is neither start nor end reuses the stored uuid.
            if ("start".equals(status)) {// 起始
                uuid = UUID.randomUUID().toString();
                pageUuids.put(type + subType, uuid);
            } else if ("end".equals(status)) {
                // After the end event removes the key, a second end with the same key gets null.
                // toJson then logs that uuid as an empty string.
                uuid = pageUuids.get(type + subType);
                pageUuids.remove(type + subType);
            } else {
                uuid = pageUuids.get(type + subType);
            }

            map.put("uuid", uuid);
            map.put("status", status);
        }
    }

    /**
     * 输出日志并上报
     */
    private void sendToServer(Map<String, String> params) {
        // The JSON form here is only for the local log; BaseBIProxy receives the raw map.
        Logger.getLogger().log(TAG, "BI : " + toJson(params));

        BaseBIProxy.postEvent(params);
    }

    /**
     * Null values become "" and a null map gives an empty object. A failure on one key is printed
     * and skipped, so the other keys are still added.
     */
    private JSONObject toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();

        if (null != map) {
            Iterator<String> iterator = map.keySet().iterator();
            for (; iterator.hasNext(); ) {
                String key = iterator.next();
                try {
                    String value = "";
                    if (map.get(key) != null) {
                        value = map.get(key);
                    }
                    json.putOpt(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }
}
