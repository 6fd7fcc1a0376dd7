/*
 * Runs script-driven page parsing on a fixed pool of Lua VMs, held in a singleton that GetInstance
 * creates on first use. Construction creates and registers the Lua states, builds one LuaVm per
 * state and fetches a remote timestamp; Init must then set the conf path and initialise every VM.
 * PaserPage claims an idle VM under the instance lock, pushes the current time base and calls the
 * script's main function. It then loops: each JSON reply names a next rule, which runRule carries
 * out by fetching URLs and passing the responses to that script function, until the script returns
 * "end" or an "err" string. Failures come back as "err#errno:…" strings, not exceptions.
 */
package com.quadarix.middleware.urlAgent.luaModule;

import android.util.Log;

import com.a.a.a.e;
import com.quadarix.middleware.timebase.TimeBase;
import com.quadarix.middleware.urlAgent.UrlParser;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixnefen.luajava.LuaException;
import org.ixnefen.luajava.LuaState;
import org.ixnefen.luajava.LuaStateFactory;

public class LuaEngine implements UrlParser{

    private final String TAG = "LuaEngine";

    /**
     * Created on the first GetInstance call and reused after that; creating it makes a network
     * request through getRemoteTimestamp.
     */
    public static LuaEngine ins = null;

    /**
     * Sets how many Lua states and LuaVm objects are created, and so how many PaserPage calls can
     * run at the same time.
     */
    private final int luaVm_count = 3;

    LuaVm[] LuaVmList = null;

    private boolean encrypted = false;

    /**
     * Only read to build the index in callFunction's null-VM message; the shown code only ever
     * sets it to 0.
     */
    private int luaVm_curIndex = 0;

    /**
     * Shared by every running parse: the first PaserPage loop that sees it returns "", clears it
     * and frees its VM, so one StopParse call stops only one parse.
     */
    private boolean needStop = false;

    /**
     * Holds the remote timestamp from construction (0 if that fetch failed) until SetTimeBase
     * replaces it.
     */
    private int timebase = 0;

    private long timebase_local = 0;

    private String version = "";

    private String device = "";

    private TimeBase timeBaseSource = null;

    private boolean debug = true; // 调试开关


    public static LuaEngine GetInstance() {
        if (ins == null) {
            ins = new LuaEngine();
        }

        return ins;
    }

    /**
     * The VM list is built before the time base source is read, so the pool exists even if
     * getInstance fails.
     */
    private LuaEngine() {
        initLuaVmList();
        timeBaseSource = TimeBase.getInstance();
    }

    /**
     * 初始化lua虚拟机
     */
    private void initLuaVmList() {
        // Each state is registered with the factory in index order, which CloseLua relies on when
        // it removes states by the same indexes 0 to luaVm_count-1.
        for (int i = 0; i < luaVm_count; i++) {
            LuaState luaState = LuaStateFactory.newLuaState();
            LuaStateFactory.insertLuaState(luaState);
        }

        LuaVmList = new LuaVm[luaVm_count];

        for (int i = 0; i < LuaVmList.length; i++) {
            LuaVmList[i] = new LuaVm(i);
        }

        luaVm_curIndex = 0;
        // Blocks on an HTTP request during construction; any failure leaves timebase at 0.
        timebase = this.getRemoteTimestamp();
    }

    /**
     * 设置lua conf路径
     *
     * @param str lua conf路径
     */
    private void setPath(String str) {
        for (int i = 0; i < LuaVmList.length; i++) {
            LuaVmList[i].setPath(str);
        }
    }

    /**
     * 初始化lua虚拟机
     *
     */
    private boolean init() {
        // VMs are initialised in order and the method stops at the first failure, so the earlier
        // VMs stay initialised while the later ones are left untouched.
        boolean ret = false;

        if(debug){
            showLog(TAG, "lua init");
        }
        for (int i = 0; i < LuaVmList.length; i++) {
            // The encrypted flag is only copied across when it is true; it never clears a VM's own
            // flag.
            if (encrypted) {
                LuaVmList[i].encrypted = true;
            }

            ret = LuaVmList[i].init();
            if (!ret) {
                return false;
            }
        }

        return true;
    }

    /**
     * lua函数调用方法包装器
     *
     * @param s lua 脚本函数名
     * @param args lua 脚本函数参数
     * @return 返回调用结果
     */
    private String callFunction(LuaVm luaVm, String s, String[] args) {
        String ret = "";
        // Only used in the error message; for example, with curIndex 0 and a count of 3 it gives
        // (0+3)%3 = 0.
        int index = (luaVm_curIndex + luaVm_count) % luaVm_count;

        if(luaVm == null){
            String msg = String.format("null pointer to lua vm, index: %d", index);
            return makeErrMsg("0109", msg);
        }

        // A LuaException is swallowed and "" is returned; PaserPage then passes that "" to
        // runRule, whose JSON parse fails and returns errno 0103.
        try {
            ret = luaVm.callFunction(s, args);
        } catch (LuaException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns "err" when the call throws or yields null; runRule checks for this with
     * startsWith("err").
     */
    private String getHessianContent(String urlStr, String albumId, String tvId, String episode) {
        Object res = null;
        e factory = new e();
        try {
            showLog(TAG, "url: " + urlStr + ", aid: " + albumId + ", tid: " + tvId + ", epi: " + episode);
            factory.a(false);
            AlbumInterface basic = (AlbumInterface) factory.a(AlbumInterface.class, urlStr);
            res = basic.getAlbum(albumId, tvId, episode, "0");
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res == null ? "err" : res.toString();
    }

    /**
     * 关闭所有的lua虚拟机
     *
     */
    public void CloseLua() {
        if(debug){
            showLog(TAG, "close all lua vm");
        }
        // Each VM is closed and its factory state is removed by the same index it was inserted
        // under.
        for (int i = 0; i < LuaVmList.length; i++) {
            LuaVmList[i].closeVm();
            LuaStateFactory.removeLuaState(i);
        }
    }

    public void StopParse() {
        needStop = true;
    }

    /**
     * For example, makeErrMsg("0103", "invalid json") gives "err#errno:0103#errmsg:invalid json",
     * which callers detect by the "err" prefix.
     */
    private String makeErrMsg(String errno, String errmsg) {
        String ret = String.format("err#errno:%s#errmsg:%s", errno, errmsg);
        return ret;
    }

    /**
     * The detail field comes before errmsg, unlike the order of the parameters.
     */
    private String makeErrMsg(String errno, String errmsg, String detail) {
        String ret = String.format("err#errno:%s#detail:%s#errmsg:%s", errno, detail, errmsg);
        return ret;
    }

    /**
     * 设置播放系统版本和设备类型
     *
     * @param version 版本号
     * @param device 设备
     */
    @Override
    public void SetAppInfo(String version, String device) {
        // Both values are pushed into every VM at once; they are not applied later at parse time.
        this.version = version;
        this.device = device;
        setAppInfo();
    }

    /**
     * 设置 lua 解析的时间基准
     *
     * @param timebase 时间基准
     */
    public void SetTimeBase(int timebase) {
        // Sent to every VM, but PaserPage overwrites it on the claimed VM with the TimeBase source
        // value whenever that source is non-null.
        this.timebase = timebase;
        String args[] = new String[1];
        args[0] = String.valueOf(this.timebase);
        for (int i = 0; i < luaVm_count; i++) {
            callFunction(LuaVmList[i], "g_setTimebase", args);
        }
    }

    /**
     * Returns 0 on a socket timeout, on a status outside 200–399, when "datestamp" is missing, or
     * on any other exception, including a non-integer datestamp.
     */
    private int getRemoteTimestamp() {
        int timestamp = 0;

        try {
            String url = "http://vod.example/Service/getDate.jsp";
            EasyHttpSession easyHttp = new EasyHttpSession();
            HttpResponse response = easyHttp.getResponse(url);
            int status;
            try{
                status = easyHttp.getStatus(response);
            }
            catch( SocketTimeoutException e){
                e.printStackTrace();
                return timestamp;
            }

            if (status >= 200 && status < 400) {
                String html = easyHttp.getContent(response);
                JSONObject jsonObj = new JSONObject(html);
                if (jsonObj.has("datestamp")) {
                    timestamp = Integer.parseInt(jsonObj.getString("datestamp").trim());
                }
            } else {
                if(debug) {
                    showErr(TAG, String.format("request %s failed, status: %d", url, status));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    @Override
    public boolean CheckConf(String localpath) {
        // Only VM 0 checks the conf; the result is taken to hold for the whole pool.
        return LuaVmList[0].checkConf(localpath);
    }

    /**
     * 初始化lua虚拟机
     *
     */
    @Override
    public boolean Init(String localpath) {
        // The path has to be set on every VM before init(), because init() initialises each VM
        // from that path.
        setPath(localpath);
        return init();
    }

    /**
     * lua 解析接口
     *
     * @param jsonobj_str 播放串
     * @param ratetype 解析的码流类型
     * @return 解析结果或错误信息
     */
    @Override
    public String PaserPage(String jsonobj_str, int ratetype) {
        LuaVm luaVm;
        // The lock covers only the scan and the claim, so two callers cannot take the same VM; the
        // running flag is cleared later outside the lock.
        synchronized (this) {
            int id = -1;

            for (int i = 0; i < LuaVmList.length; i++) {
                if (!LuaVmList[i].running) {
                    id = i;
                    break;
                }
            }

            // When every VM is busy the call fails at once with 0109 and does not wait.
            if (id == -1) {
                String msg = "not enough lua vm";
                String errMsg = makeErrMsg("0109", msg);
                Log.e(TAG, errMsg);
                return errMsg;
            }

            luaVm = LuaVmList[id];
            luaVm.running = true;
        }

        if (timeBaseSource != null) {
            String args_timebase[] = new String[1];
            args_timebase[0] = String.valueOf(timeBaseSource.getTimeBase());
            callFunction(luaVm, "g_setTimebase", args_timebase);
        }

        // A new session with no cookies serves every rule of this parse, so cookies set by one
        // rule's responses are sent on later rules.
        EasyHttpSession easyHttp = new EasyHttpSession();
        easyHttp.clearCookie();

        String ret = "end";
        ret = callFunction(luaVm, "main", new String[]{jsonobj_str});
        // Each pass hands the script's last reply to runRule; the loop ends only when runRule or
        // main returns exactly "end".
        while (!ret.equals("end")) {
            if (needStop) {
                ret = "";
                needStop = false;
                luaVm.running = false;
                return ret;
            }

            // An "err" reply from main or from runRule ends the parse at once and frees the VM
            // without calling getFinalResult.
            if(ret.startsWith("err")){
                if(debug) {
                    showErr(TAG, ret);
                }
                luaVm.running = false;
                return ret;
            }

            if(debug) {
                showLog(TAG, ret);
            }

            ret = runRule(luaVm, ret, easyHttp);
        }

        if(ret.startsWith("err")){
            if(debug) {
                showErr(TAG, ret);
            }
        }else {
            // Once the rules reach "end", the script's accumulated result is fetched with no
            // arguments.
            ret = callFunction(luaVm, "getFinalResult", null);

            synchronized (this) {
                // A VM flagged for update is re-initialised under the lock before it is released,
                // so no other parse can claim it during that time.
                if (luaVm.needUpdate) {
                    luaVm.init();
                }
            }

            if(debug) {
                showLog(TAG, ret);
            }

            // An empty string, "[]" or "{}" is reported as errno 0103 and not returned as a
            // result.
            if (ret.equals("") || ret.equalsIgnoreCase("[]") || ret.equals("{}")) {
                ret = makeErrMsg("0103", "empty json object");
            }
        }

        // Frees the VM on the normal path; each early return above also clears this flag itself.
        luaVm.running = false;

        return ret;
    }


    /**
     * Reads the script's JSON instruction: a nextRule of "" or "end" gives "end", and "err" gives
     * a formatted error. Otherwise it fetches each entry of urls in turn and calls the script
     * function named by nextRule with [success flag "1"/"0", body, headers JSON]. It returns the
     * first reply other than "subloop" or "[]".
     */
    private String runRule(LuaVm luaVm, String jsonString, EasyHttpSession easyHttp) {

        System.gc();

        String ret = "";
        if (easyHttp == null) {
            String msg = "run time err, null pointer";
            return makeErrMsg("0109", msg);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            String nextRule = jsonObj.getString("nextRule");
            if (nextRule.equals("") || nextRule.equals("end")) {
                return "end";
            }

            // For example, {"nextRule":"err","errno":"0103","errinfo":"x"} gives
            // "err#errno:0103#errmsg:x"; when "detail" is present, the three-field form is used
            // instead.
            if (nextRule.equals("err")) {
                in1:
                {
                    if (jsonObj.has("detail")) {
                        ret = makeErrMsg(jsonObj.getString("errno"), jsonObj.getString("errinfo"), jsonObj.getString("detail"));
                        break in1;

                    } else {
                        ret = makeErrMsg(jsonObj.getString("errno"), jsonObj.getString("errinfo"));
                        break in1;

                    }
                }

                return ret;
            }

            // Headers from the previous rule are dropped, but the session's cookies are kept.
            easyHttp.clearHeader();

            String requestType = jsonObj.getString("type");

            JSONArray urls = jsonObj.getJSONArray("urls");
            String protocol = jsonObj.getString("protocol");
            String method = jsonObj.getString("method");

            if (urls.length() < 1) {
                return makeErrMsg("0104", "invalid url");
            }

            for (int i = 0; i < urls.length(); i++) {
                // Rebuilt for each URL, so one URL's body or headers never reach the function call
                // made for the next URL.
                String args[] = new String[3];
                String tmpUrl = urls.getString(i);
                if (protocol.equals("http")) {

                    if(debug) {
                        showLog(TAG, "url: " + tmpUrl);
                    }
                    if (jsonObj.has("header")) {
                        JSONObject header = jsonObj.getJSONObject("header");
                        Iterator iterator = header.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            String val = header.getString(key);
                            // These keys are matched case-insensitively and go to dedicated
                            // setters; any other key is sent as a plain header.
                            if (key.toLowerCase().equals("user-agent")) {
                                easyHttp.setUserAgent(val);
                            } else if (key.toLowerCase().equals("version")) {
                                easyHttp.setVersion(val);
                            } else {
                                easyHttp.setHeader(key, val);
                            }
                        }
                    }

                    if (requestType.equals("data")) {
                        easyHttp.setMethod(method);
                    } else if (requestType.equals("check")) {
                        easyHttp.setMethod("get");
                        easyHttp.setHeader("Range", "bytes=0-1");
                    } else {
                        return makeErrMsg("0104", "invalid http method");
                    }

                    HttpResponse response = easyHttp.getResponse(tmpUrl);

                    int statusCode = easyHttp.getStatus(response);
                    // Only 2xx counts as success here, while getRemoteTimestamp also accepts 3xx.
                    if (statusCode >= 200 && statusCode < 300) {
                        String html = easyHttp.getContent(response);
                        args[0] = "1";
                        args[1] = html;
                        args[2] = easyHttp.getSerializedHeader(response);
                        if(debug) {
                            showLog(TAG, String.format("html len = %d", html.length()));
                        }
                    } else {
                        if(debug) {
                            showErr(TAG, String.format("got http err when reading %s, status: %d", tmpUrl, statusCode));
                        }
                        args[0] = "0";
                        args[1] = "";
                        // For status 600 a fixed {"failed": 1} marker is passed in place of the
                        // response headers.
                        if (statusCode != 600) {
                            args[2] = easyHttp.getSerializedHeader(response);
                        } else {
                            args[2] = "{\"failed\": 1}";
                        }
                    }
                } else if (protocol.equals("iqiyiHessian")) {
                    JSONObject iqiyiData = jsonObj.getJSONObject("iqiyiData");
                    String hessianContent = getHessianContent(tmpUrl, iqiyiData.getString("albumid"),
                        iqiyiData.getString("tvId"), iqiyiData.getString("epiStr"));
                    if (hessianContent.startsWith("err")) {
                        if(debug) {
                            showErr(TAG, "hessian err: " + hessianContent);
                        }
                        args[0] = "0";
                        args[1] = "";
                    } else {
                        if(debug) {
                            showLog(TAG, String.format("hessian len = %d", hessianContent.length()));
                        }
                        args[0] = "1";
                        args[1] = hessianContent;

                    }
                    // Replies from this protocol never carry real headers; the script gets this
                    // fixed marker in their place.
                    args[2] = "{\"hessian\": 1}";
                    if(debug) {
                        showLog(TAG + " getHessianContent", hessianContent);
                    }

                } else {
                    return makeErrMsg("0104", "protocol not supported");
                }

                ret = callFunction(luaVm, nextRule, args);

                // "subloop" or "[]" moves on to the next URL. If every URL ends that way, the last
                // reply is returned; for "[]", PaserPage feeds it back here, and since JSONObject
                // cannot parse "[]" the result is errno 0103.
                if (!ret.equals("subloop") && !ret.equals("[]")) {
                    return ret;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return makeErrMsg("0103", "invalid json");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return makeErrMsg("0102", "http time out");
        } catch (Exception e) {
            e.printStackTrace();
            return makeErrMsg("0101", "unknown exception");
        }

        return ret;
    }

    private void setAppInfo() {
        Log.i("luajava version", this.version);
        Log.i("luajava device", this.device);
        // One array is reused for both calls; this works only because callFunction receives the
        // array before args[0] is overwritten.
        for (int i = 0; i < luaVm_count; i++) {
            String args[] = new String[1];
            args[0] = this.version;
            callFunction(LuaVmList[i], "g_setVersion", args);
            args[0] = this.device;
            callFunction(LuaVmList[i], "g_setDevice", args);
        }
    }

    /**
     * Has the same debug check that many callers already make before calling it.
     */
    private void showErr(String TAG, String Msg){
        if(this.debug){
            Log.e(TAG, Msg);
        }
    }

    private void showLog(String TAG, String Msg){
        if(this.debug){
            Log.i(TAG, Msg);
        }
    }

}
