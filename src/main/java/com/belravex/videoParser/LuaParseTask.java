/*
 * Worker thread that runs Lua page-parsing scripts and reports each result through a callback.
 * Init makes the script path end in a slash, reads conf.json from that path, loads the listed
 * module scripts and then the entrance script into the LuaState, and marks the task ready. Each
 * TaskStart stores the page URL, callback, optional bittype and authentication under sysc and
 * wakes run. run copies these values, applies the attributes queued by setAttr, then calls Lua
 * main and getFinalResult. A result that starts with "err" is mapped to an error type from its
 * #errno field; any other result is deserialized into a ParsedResultInfo.
 */
package com.belravex.videoParser;

import android.text.TextUtils;
import android.util.Log;

import com.belravex.parserutils.MLog;
import com.belravex.videoParser.callback.IParseCallback;
import com.belravex.videoParser.result.ParsedResultInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixnefen.luajava.LuaState;
import org.ixnefen.luajava.LuaStateFactory;
import org.ixnefen.luajava.exception.LuaException;

public class LuaParseTask extends Thread {

    private final String TAG = "LuaParseTask";

    /**
     * TaskStart sets this true; run resets it only when it finds no task pending before it waits.
     */
    private boolean running = false;// 状态变量: 是否正在运行中
    /**
     * run clears this as soon as it takes a task, so several TaskStart calls made before that
     * collapse into one parse that uses the latest values.
     */
    private boolean pending = false;// 状态变量: 是否有待处理的任务
    /**
     * loadLibs sets this, and init sets it again under this object's lock, which IsReady also
     * takes.
     */
    private boolean ready = false;// 状态变量: 是否已加载并初始化完lua脚本
    /**
     * Set only from conf.json's "Encrypted" value; selects LdoEncFile over LdoFile for every
     * script.
     */
    private boolean encrypted = false;// 状态变量: 脚本是否已加密
    private Object sysc = new Object();// 同步锁
    private IParseCallback resultCallback = null;// 默认回调函数
    private String htmlPageUrl = "";// 本次解析任务的目标页面
    /**
     * Extra target handed to Lua together with the URL; "" means none.
     */
    private String targetBittype = "";
    /* 配置文件中可以得到的属性 */
    private String scriptPath = "";// lua脚本保存的路径
    private LuaState luaState;// lua状态机
    /**
     * Name of the script given by conf.json's "Entrance"; loadLibs loads it last.
     */
    private String entranceScript = "";
    private final String configure = "conf.json";// 保存lua脚本配置的文件

    public static final String ATTR_PARSE_QQ = "attr_parse_qq";

    /**
     * Controls only showLog and showErr; MLog calls are not affected.
     */
    private boolean debug = true;
    private boolean loop = true;
    /**
     * When set, paserPage passes its JSON to Lua before main and clears it after main returns a
     * non-null result.
     */
    private AuthenticationResultInfo authenticationResult = null;

    /**
     * Module lists from conf.json; each entry is a script file name relative to scriptPath.
     */
    private String[] sysModule = null;
    private String[] baseModule = null;
    private String[] socketModule = null;
    private String[] bigSite = null;
    private String[] middleSite = null;
    private String[] smallSite = null;
    private String[] liveSite = null;

    /**
     * Compiled on first use by getErrno.
     */
    private Pattern errnoPattern = null;

    public LuaParseTask(int luaId) {
        super();
        MLog.i(TAG, "init LuaParseTask....");
        // Uses the LuaState already created under luaId instead of a new one, then opens the
        // standard Lua libraries on it.
        luaState = LuaStateFactory.getExistingState(luaId);
        luaState.openLibs();
    }

    public boolean IsReady() {
        synchronized (this) {
            return ready;
        }
    }

    public boolean IsRunning() {
        synchronized (this) {
            return running;
        }
    }

    /**
     * Must return true before tasks are started, so that the scripts the task calls into have been
     * loaded.
     */
    public boolean Init(String script_path) {
        setPath(script_path);
        return init();
    }

    public void CloseVm() {
        luaState.close();
    }

    /**
     * Fields are written under the lock; the worker copies them when it takes the task, so a
     * TaskStart while a task runs is kept for the next pass.
     */
    public void TaskStart(String url, ParseCallbackProxy callback) {
        // The pending flag keeps a call made before run reaches sysc.wait.
        synchronized (sysc) {
            htmlPageUrl = url;
            resultCallback = callback;
            running = true;
            pending = true;
            sysc.notify();
        }
    }

    /**
     * Same as the two-argument form, but also stores the authentication info that paserPage hands
     * to Lua for this task.
     */
    public void TaskStart(String url, ParseCallbackProxy callback, AuthenticationResultInfo auth) {
        synchronized (sysc) {
            htmlPageUrl = url;
            resultCallback = callback;
            authenticationResult = auth;
            running = true;
            pending = true;
            sysc.notify();
        }
    }

    /**
     * run appends a bittype other than "" to the URL as "#targetBittype=…".
     */
    public void TaskStart(String url, String bittype, ParseCallbackProxy callback, AuthenticationResultInfo auth) {
        synchronized (sysc) {
            htmlPageUrl = url;
            targetBittype = bittype;
            resultCallback = callback;
            authenticationResult = auth;
            running = true;
            pending = true;
            sysc.notify();
        }
    }

    /**
     * Returns the digits of the last "#errno:" match, so "err#errno:0110#errmsg:x" gives "0110";
     * with no match it returns CHANGED ("0103").
     */
    private String getErrno(String info) {
        String errno = null;
        if (errnoPattern == null) {
            errnoPattern = Pattern.compile("#errno:(\\d+)");
        }
        Matcher matcher = errnoPattern.matcher(info);
        while (matcher.find()) {
            errno = matcher.group(1);
        }
        if (errno == null) {
            errno = Lua_Error.CHANGED;
        }
        return errno;
    }

    /**
     * Codes carried in the #errno field of Lua error strings; run gives LIVE_NOT_START, LIVE_END,
     * LIVE_NO_STREAMING, TIMEOUT and LIMIT their own error types and maps every other code to
     * ERROR_PARSER_LUA.
     */
    public class Lua_Error {
        public static final String SUCESS = "0100";// 成功
        public static final String FAIL = "0101";// 数据解析失败
        public static final String TIMEOUT = "0102";// 网络连接超时
        public static final String CHANGED = "0103";// 目标网站所使用的数据加密程序已更改（明确的返回了服务器数据，但是却解析失败）
        public static final String NET_ERR = "0104";// 服务器返回错误
        public static final String UNUSED = "0105";// 此单集节目（或电影）已下线或不存在（暂未启用）
        public static final String NOT_SUPPORT = "0106";
        public static final String INIT_FAIL = "0107";// 初始化失败
        public static final String SYNTAX_ERR = "0108";// 语法错误
        public static final String JAVA_EXCEPTION = "0109";// Java中的空指针错误
        public static final String LIVE_NOT_START = "0110";//直播还没开始
        public static final String LIVE_END = "0111";//直播已结束,返回信息中带extra_info:xxxx链接
        public static final String LIVE_NO_STREAMING = "0112";//直播正在准备中
        public static final String LIMIT = "0120";// 底层策略限制
    }

    @Override
    public void run() {
        // Each pass resets running when no task is pending, then sleeps until a TaskStart call
        // marks one pending on sysc.
        while (loop) {
            // These are read before the lock, so the catch block has a callback and URL to report
            // with even if the wait is interrupted.
            IParseCallback callback = resultCallback;
            String taskUrl = htmlPageUrl;
            try {
                String bittype;
                synchronized (sysc) {
                    if (!pending) {
                        running = false;
                    }
                    while (!pending) {
                        sysc.wait();// 自己等待
                    }
                    pending = false;
                    callback = resultCallback;
                    taskUrl = htmlPageUrl;
                    bittype = targetBittype;
                    // Resetting here makes a bittype apply to one task only, while the URL and
                    // callback stay until the next TaskStart.
                    targetBittype = "";
                }

                // Attributes queued by setAttr are pushed into Lua here on the worker thread, just
                // before parsing; the queue is then emptied.
                synchronized (mPendingAttr) {
                    Set<String> keys = mPendingAttr.keySet();
                    for (String key : keys) {
                        setAttrInner(key, mPendingAttr.get(key));
                    }
                    mPendingAttr.clear();
                }
                
                String pageUrl = taskUrl;
                if (bittype != "") {
                    pageUrl = pageUrl + "#targetBittype=" + bittype;
                }
                String parseInfo = paserPage(pageUrl);// 开始解析
                ParsedResultInfo result = new ParsedResultInfo();

                // errType stays ERROR_PARSER_LUA unless a case below matches; for example errno
                // "6" from callFunction or CHANGED keeps it.
                if (parseInfo.startsWith("err")) {
                    MLog.e(TAG, "error's occured in task! Lua parse failed. Maybe page url is invalid.");
                    IParseCallback.ErrorType errType = IParseCallback.ErrorType.ERROR_PARSER_LUA;
                    IParseCallback.ParseType nResult = IParseCallback.ParseType.PARSE_FAILED;
                    // 如果服务器返回404 断定url无效
                    if (parseInfo.contains("#page_status:404")) {
                        // A 404 page status takes priority over any errno, and result.extra stays
                        // empty in this case.
                        errType = IParseCallback.ErrorType.ERROR_PARSER_NOTFOUND;
                    } else {
                        String errno = getErrno(parseInfo);
                        // extra is filled for every error except a 404.
                        result.extra = getExtra(parseInfo);
                        if (Lua_Error.LIVE_NOT_START.equals(errno)) {
                            errType = IParseCallback.ErrorType.ERROR_PARSER_LIVE_NOT_START;
                        } else if (Lua_Error.LIVE_END.equals(errno)) {
                            errType = IParseCallback.ErrorType.ERROR_PARSER_LIVE_END;
                        } else if (Lua_Error.LIVE_NO_STREAMING.equals(errno)) {
                            errType = IParseCallback.ErrorType.ERROR_PARSER_LIVE_NO_STREAMING;
                        } else if (Lua_Error.TIMEOUT.equals(errno)) {
                            errType = IParseCallback.ErrorType.ERROR_PARSER_TIMEOUT;
                        } else if (Lua_Error.LIMIT.equals(errno)) {
                            errType = IParseCallback.ErrorType.ERROR_PARSER_FORBIDDEN;
                        } 
                    }
                    // The callback receives the URL without the bittype suffix.
                    callback.onParseEvent(nResult, errType, result, taskUrl);
                } else {
                    // Any result that does not start with "err" is handed to
                    // ParsedResultInfo.DeSerialize.
                    result.DeSerialize(parseInfo);
                    callback.onParseEvent(IParseCallback.ParseType.PARSE_OK,
                            IParseCallback.ErrorType.ERROR_PARSER_NOERROR, result, taskUrl);
                }
            } catch (Exception e) {
                // Any exception, including a null callback's, is reported as a Lua failure; a null
                // callback here throws out of run and ends the thread.
                callback.onParseEvent(IParseCallback.ParseType.PARSE_FAILED,
                        IParseCallback.ErrorType.ERROR_PARSER_LUA, new ParsedResultInfo(), taskUrl);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text after "extra_info:" in the first #-separated segment that starts with it,
     * so "err#errno:0111#extra_info:abc" gives "abc"; returns "" when no segment matches.
     */
    private String getExtra(String info) {
        String extra = "";
        if (!TextUtils.isEmpty(info) && info.contains("#")) {
            String[] strings = info.split("#");
            for (int i = 0; i < strings.length; i++) {
                if (null != strings[i] && strings[i].startsWith("extra_info:")) {
                    extra = strings[i].substring("extra_info:".length());
                    break;
                }
            }
        }

        return extra;
    }

    /**
     * Runs Lua main on the URL and then reads the actual result with getFinalResult; only a null
     * return from main is checked.
     */
    private String paserPage(String pageUrl) {
        if(authenticationResult != null) {
            // The authentication JSON reaches Lua before main, and after main it is reset to "{}"
            // so it applies to one task.
            callFunction("g_setJsonAttr", new String[]{"authResult", authenticationResult.toJSON()});
        }

        String error = null;
        String ret = null;

        Object result = callFunction("main", new String[]{pageUrl});
        if (result == null) {
            error = makeErrMsg(Lua_Error.JAVA_EXCEPTION, "null pointer!");
            ret = error;
        } else {
            error = callFunction("getFinalResult", null);
            ret = error;

            // "", "[]" and "{}" count as no data and become "err#errno:0103#errmsg:empty json
            // object", which run maps through CHANGED to ERROR_PARSER_LUA.
            if (ret.equals("") || ret.equalsIgnoreCase("[]") || ret.equals("{}"))// lua服务器无有效数据返回
            {
                ret = makeErrMsg(Lua_Error.CHANGED, "empty json object");
            }

            if(authenticationResult != null) {
                callFunction("g_setJsonAttr", new String[]{"authResult", "{}"});
                authenticationResult = null;
            }

            MLog.i(TAG, ret);
        }
        return ret;
    }

    private void showLog(String tag, String content) {
        if (debug) {
            Log.i(tag, content);
        }
    }

    private void showErr(String tag, String content) {
        if (debug) {
            Log.e(tag, content);
        }
    }

    /**
     * Builds the format that run and getErrno parse: ("0102", "timeout") gives
     * "err#errno:0102#errmsg:timeout", which run maps to ERROR_PARSER_TIMEOUT.
     */
    private String makeErrMsg(String e, String msg) {
        return String.format("err#errno:%s#errmsg:%s", e, msg);
    }

    /**
     * Same format, with a #detail: field placed between errno and errmsg.
     */
    private String makeErrMsg(String e, String msg, String lua) {
        return String.format("err#errno:%s#detail:%s#errmsg:%s", e, lua, msg);
    }

    // 读取配置
    private String loadConf() {
        // Returns "" when conf.json is missing or cannot be read; the lines are joined without
        // line breaks.
        String result = "";
        try {
            File file = new File(scriptPath + configure);
            if (!file.exists()) {
                MLog.e(TAG, "error's occured in loadConf()! missed conf.json!    script path is: " + scriptPath);
                return result;
            }
            InputStream in = new FileInputStream(file);
            if (in != null) {
                InputStreamReader temp = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(temp);
                String tmp = "";
                while ((tmp = reader.readLine()) != null) {
                    result += tmp;
                }
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return result;
    }

    /* 将json数组转换成java数组 */
    private String[] setModule(JSONArray jModule) {
        // An entry that cannot be read as a string stays null in the returned array.
        String[] module = new String[jModule.length()];
        for (int i = 0; i < module.length; i++) {
            try {
                String name = jModule.getString(i);
                module[i] = name;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return module;
    }

    // 解析配置文件
    private boolean parseConf(String data) {
        boolean result = false;

        try {
            if (!data.equals("")) {
                JSONObject jsonObj = new JSONObject(data);

                // Only the exact string "true" turns encryption on; a missing key keeps the
                // previous setting.
                if (jsonObj.has("Encrypted")) {
                    String isEncrption = jsonObj.getString("Encrypted");
                    if (isEncrption.equals("true")) {
                        encrypted = true;
                    } else {
                        encrypted = false;
                    }
                }

                // All seven lists and Entrance are required, and a missing key throws
                // JSONException, so false is returned; the module fields are assigned only after
                // every key has been read, so they keep their old values in that case.
                JSONArray jsonSysM = jsonObj.getJSONObject("SysModule").getJSONArray("Android");
                JSONArray jsonBaseM = jsonObj.getJSONArray("BaseModule");
                JSONArray jsonSockM = jsonObj.getJSONArray("SocketModule");
                JSONArray jsonBigS = jsonObj.getJSONArray("BigSite");
                JSONArray jsonMiddleS = jsonObj.getJSONArray("MiddleSite");
                JSONArray jsonSmallS = jsonObj.getJSONArray("SmallSite");
                JSONArray jsonLiveS = jsonObj.getJSONArray("LiveSite");
                entranceScript = jsonObj.getString("Entrance");

                sysModule = setModule(jsonSysM);
                baseModule = setModule(jsonBaseM);
                socketModule = setModule(jsonSockM);
                bigSite = setModule(jsonBigS);
                middleSite = setModule(jsonMiddleS);
                smallSite = setModule(jsonSmallS);
                liveSite = setModule(jsonLiveS);

                result = true;
            }
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    // 加载lua库
    private boolean loadLibs() {
        boolean result = false;

        // The results of the base and socket modules are ignored, only the system modules must
        // load cleanly, site modules never fail this step, and the entrance script loads last.
        loadBaseModule();
        loadSocketModule();
        result = loadSysModule() == 0 ? true : false;

        if (result) {
            result = loadSiteModule() == 0;

            if (result) {
                if (encrypted) {
                    result = luaState.LdoEncFile(scriptPath + entranceScript) == 0;
                } else {
                    result = luaState.LdoFile(scriptPath + entranceScript) == 0;
                }

                if (!result) {
                    MLog.e(TAG, "error's occured when loading lua! script: " + entranceScript);
                    // On failure the Lua error message, if it is a string, is on top of the stack.
                    if (luaState.isString(-1)) {
                            showErr(TAG, luaState.toString(-1));
                    }
                } else {
                    // 标志初始化已完成
                    MLog.i(TAG, "all lua script loaded successfully!");
                    ready = true;
                }
            }
        }
        return result;
    }

    private int loadSysModule() {
        return loadModule(sysModule, true);
    }

    private int loadBaseModule() {
        return loadModule(baseModule, true);
    }

    private int loadSocketModule() {
        return loadModule(socketModule, true);
    }

    // 加载各站点模块
    private int loadSiteModule() {
        // Site modules load with isInit false, so one bad site script does not stop the others.
        loadModule(bigSite, false);
        loadModule(middleSite, false);
        loadModule(smallSite, false);
        loadModule(liveSite, false);
        return 0;
    }

    // 加载模块
    private int loadModule(String[] list, boolean isInit) {
        // For example, codes 0, 2, 0 give 2; with isInit true the third script is never tried.
        int result = 0;

        try {
            for (int i = 0; i < list.length; i++) {
                String m = list[i];
                int code;
                if (encrypted) {
                    // Each script's code is checked on its own; the returned value OR-s them all.
                    code = luaState.LdoEncFile(scriptPath + m);
                } else {
                    code = luaState.LdoFile(scriptPath + m);
                }
                result |= code;
                if (code != 0) {
                    MLog.e(TAG, "error's occured when loading lua! script: " + m);
                    // The error value on top of the stack is stored as the global "result" so it
                    // can be read back as a string.
                    luaState.setField(LuaState.LUA_GLOBALSINDEX, "result");
                    showErr("lua err: ", luaState.getLuaObject("result").getString());
                    // Init modules stop at the first failure; site modules keep going.
                    if (isInit) {
                        break;
                    }
                } else {
                    MLog.i(TAG, "load module success, script: " + m);
                }

            }
        } catch (Exception e) {
            // An exception ends the loop, and the codes collected so far are returned.
            e.printStackTrace();
        }

        return result;
    }

    // 检测lua脚本是否存在
    private boolean checkModule(JSONArray module) {
        // Returns true only if the array is non-empty and every listed script exists under
        // scriptPath; it stops at the first missing script.
        boolean result = false;
        for (int i = 0; i < module.length(); i++) {
            try {
                String m = module.getString(i);
                if (!(result = checkExist(scriptPath + m))) {
                    showErr(TAG, "missed lua script: " + m);
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 检测脚本是否存在
    private boolean checkExist(String script) {
        boolean result = false;
        File f = new File(script);
        if (!(result = f.exists()))
            return result;
        return result;
    }

    private void setPath(String path) {
        // For example "/data/lua" becomes "/data/lua/", and a path that already ends in "/" is
        // kept as is.
        if (path.endsWith("/")) {
            scriptPath = path;
        } else {
            scriptPath = path + "/";
        }
    }

    // 初始化
    private boolean init() {
        // Runs loadConf, parseConf and loadLibs in that order, each only after the previous step
        // succeeded; an empty conf leaves the result false.
        boolean result = false;
        if (scriptPath != "") {
            String conf = loadConf();// 加载配置
            if (conf != "") {
                MLog.i(TAG, "analyse lua configuration: " + conf);
                result = parseConf(conf);// 解析配置
                if (!result) {
                    MLog.e(TAG, "analyse lua configuration failed! return false.");
                }
            }
            if (result) {
                try {
                    // 加载脚本
                    result = loadLibs();
                    if (result) {
                        // lua环境就绪
                        synchronized (this) {
                            // Set under the same lock that IsReady takes.
                            ready = true;
                        }
                    }
                } catch (LuaException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 设置app版本信息
     *
     * @param version app版本
     * @param guid    GUID
     */
    public void SetAppInfo(String version, String guid) {
        // Both values go through callFunction in order; one argument array is reused, since each
        // call pushes its string before it returns.
        try {
            String args[] = new String[1];
            args[0] = version;
            callFunction("g_setVersion", args);
            args[0] = guid;
            callFunction("g_setDevice", args);
        } catch (LuaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attributes set from any thread wait here, guarded by this map's own lock, until run applies
     * them.
     */
    private Map<String, String> mPendingAttr = new HashMap<String, String>();

    public void setAttr(String key, String value) {
        // Empty keys and null values are ignored, and a later value for the same key replaces the
        // earlier one before the worker applies it.
        if (!TextUtils.isEmpty(key) && value != null) {
            synchronized (mPendingAttr) {
                mPendingAttr.put(key, value);
            }
        }
    }

    private void setAttrInner(String key, String value) {
        try {
            // Called only from run, on the worker thread.
            callFunction("g_setAttr", new String[]{key, value});
        } catch (LuaException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用lua 设置域名给lua解析，
     *
     * @param domains 域名列表
     */

    public void setDomains(Map<String, String> domains) {
        // For example, a map with key "a" and value "b" is passed to Lua as the single string
        // {"a":"b"}; null or empty maps are not sent.
        if (domains != null && domains.size() != 0) {
            try {
                JSONObject domainJsonObject = new JSONObject(domains);
                callFunction("g_setDomains", new String[]{domainJsonObject.toString()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the global Lua function funcName with the arguments as strings, in order, and expects
     * one return value. A string is returned as is; nil or any other type becomes an
     * "err#errno:6#errmsg:…" string, which run treats as a failure with errno "6".
     */
    public String callFunction(String funcName, String[] args) {
        showLog(TAG, "callFunction, func => " + funcName);
        String result = null;
        // Locking the LuaState serializes calls from SetAppInfo, setDomains and the worker thread.
        synchronized (luaState) {
            luaState.getField(LuaState.LUA_GLOBALSINDEX, funcName);

            // A null args array calls the function with no arguments.
            if (args == null) {
                luaState.call(0, 1);
            } else {
                for (int i = 0; i < args.length; i++) {
                    luaState.pushString(args[i]);
                }
                luaState.call(args.length, 1);
            }

            if (luaState.isString(-1)) {
                result = luaState.toString(-1);
                luaState.pop(1);
            } else if (luaState.isNil(-1)) {
                String err = "Lua call function return nil, func: " + funcName;
                showErr(TAG, err);
                result = "err#errno:6#errmsg:" + err;
                luaState.pop(1);
            } else {
                String err = "call lua function err, func: " + funcName;
                showErr(TAG, err);
                result = "err#errno:6#errmsg:" + err;
            }
        }

        return result;
    }
}
