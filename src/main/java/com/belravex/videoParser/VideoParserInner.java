/*
 * Keeps one process-wide parser that runs page parses on a fixed pool of three Lua tasks. Init
 * builds the pool, asks an upgrade service which Lua and dynamic plugin versions exist, updates
 * the Lua scripts or falls back to the current ones, and loads them into every task. It then
 * starts the dynamic module, ad handling and app-version attributes. Parse strips a flag suffix
 * from the page and hands it to the first idle task, or answers at once through the callback.
 * Context, device, debug, update parameters and ad policy are read by Init, so they should be set
 * before it; ready, set only by Init, gates parsing and live ad-policy changes.
 */
package com.belravex.videoParser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.dradavex.client.DomainClient;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.belravex.parserutils.HttpDnsUtil;
import com.belravex.parserutils.MLog;
import com.belravex.parserutils.Version;
import com.belravex.videoParser.ad.AdPolicy;
import com.belravex.videoParser.ad.AdUtils;
import com.belravex.videoParser.callback.IParseCallback;
import com.belravex.videoParser.result.ParsedResultInfo;
import com.belravex.videoParser.versionManager.LuaVersionManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixnefen.dynamic.DynamicManager;
import org.ixnefen.extend.LuaSysAttr;
import org.ixnefen.luajava.LuaStateFactory;

class  VideoParserInner {
	/**
	 * Created lazily by GetInstance; every caller then shares this one object and its task pool.
	 */
	private static VideoParserInner sInstance=null;
    /**
     * Pool size: makeLuaVmList makes this many Lua states and tasks, and Init loads scripts into
     * each of them.
     */
    private final int luaVm_num =3;
    /**
     * Stays null until Init calls makeLuaVmList, so code that walks it first checks ready.
     */
    private LuaParseTask[] LuaTaskList = null;
 	/**
 	 * Must be set through SetContext before Init, because Init, the upgrade queries and
 	 * setUpdateParams all read preferences or files through it.
 	 */
 	public Context context=null;
 	/**
 	 * Becomes true only when every task in the pool loaded the chosen Lua path during Init; a
 	 * false value makes Parse fail at once.
 	 */
 	private boolean ready=false;
    /**
     * When true, prepareUpgradInfo skips all upgrade queries, and the flag is copied to the
     * version manager in Init.
     */
    private boolean debug = false;
    /**
     * Selects the upgrade endpoint in prepareUpgradInfo and is passed to each task as app info;
     * Init substitutes "whitecat" when it is still the initial empty value.
     */
    private String mDevice = "";
    /**
     * Kept even before Init; Init applies whatever policy is stored here once the pool exists.
     */
    private AdPolicy mAdPolicy = AdPolicy.NORMAL;

    private static final String TAG = "VideoParserInner";
    public static final String DEVICE_YOUKU = "youku";
    public static final String DEVICE_KIDSEDU = "kidsedu";
    public static final String DEVICE_SUMMERTV = "summertv";
    public static final String DEVICE_MORETV = "whitecat_tencent";

    private static final String KEY_HOST_VERSION = "hostVersion";
    private static final String KEY_PLUGIN = "pluginList";
    private static final String KEY_PLUGIN_NAME = "pluginName";
    private static final String KEY_COMPONENTTYPE = "componenttype";
    private static final int COMPONENTTYPE_LUA = 6;
    private static final int COMPONENTTYPE_DYNAMIC = 7;
    /**
     * Format slots are product model and MAC, both URL-encoded by getComponentUpgradeInfo.
     */
    private static final String UPGRADE_API_FMT = "/upgrade/Service/moretvComponent?componenttype=ALL&productModel=%s&mac=%s";
    /**
     * Slots in order: Lua host version, dynamic host version, channel, MAC, product model, IP and
     * ISP code; getPluginUpgradeInfo fills the two versions with 1, giving
     * "pluginHostList=lua,1;dynamic,1".
     */
    private static final String YOUKU_API_QUERY_FMT = "/upgrade/plugin?pluginType=md&pluginHostList=lua,%d;dynamic,%d&channel=%s&mac=%s&productModel=%s&ip=%s&ispCode=%s";
    private static final String KIDSEDU_API_QUERY_FMT = "/kidsedu-upgrade/plugin?pluginType=md&pluginHostList=lua,%d;dynamic,%d&channel=%s&mac=%s&productModel=%s&ip=%s&ispCode=%s";
    private static final String SUMMERTV_API_QUERY_FMT = "/grouper-app-upgrade/plugin?appName=SUMMERTV&pluginType=md&pluginHostList=lua,%d;dynamic,%d&channel=%s&mac=%s&productModel=%s&ip=%s&ispCode=%s";
    private static final String LOCATION_API_FMT = "/basicservice/location?app=%s";
    private static final String PLUGIN_LUA = "lua";
    private static final String PLUGIN_DYNAMIC = "dynamic";
    /**
     * Plugin entries whose hostVersion differs from this value are ignored by
     * getPluginUpgradeInfo.
     */
    private static final int HOST_VERSION = 1;

    private VideoParserInner() {
    }

    /**
     * Returns the single shared instance, creating it on first use; the private constructor leaves
     * every field at its declared default.
     */
    public static VideoParserInner GetInstance() {
		if (null == sInstance) {
			sInstance = new VideoParserInner();

		}
		return sInstance;
	}
    
    public void SetContext( Context ctx )
    {
    	this.context=ctx;
    }

    public void SetDebug( boolean isDebug ) {
        this.debug = isDebug;
    }

    public void setDevice(String device) {
        this.mDevice = device;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setFeatureEnabled(int feature, boolean enabled) {
        LuaSysAttr.setFeatureEnabled(feature, enabled);
    }

    public boolean hasFeature( int feature ) {
        return LuaSysAttr.hasFeature(feature);
    }

    /**
     * Before Init the policy is only stored and Init applies it later; after Init a different
     * policy first undoes the old one and then applies the new one. An unsupported policy is
     * rejected and the stored value is left unchanged.
     */
    public void setAdPolicy(AdPolicy policy) {
        Log.d(TAG,"setAdPolicy mAdPolicy: " + mAdPolicy + " policy: " + policy );
        if(!isSupportAdPolicy(policy)) {
            Log.d(TAG,policy + " policy not support, return.");
            return;
        }

        if(ready) {
            if(policy != mAdPolicy) {
                revertPolicy(mAdPolicy);
                applyPolicy(policy);
            }
        }
        mAdPolicy = policy;
    }

    /**
     * Undoes what applyPolicy did for the same policy: SKIP turns SDK skipping off, and PARSE sets
     * the QQ parse attribute back to "0" on every task. Exceptions are logged and swallowed so a
     * policy switch never throws.
     */
    private void revertPolicy(AdPolicy policy) {
        try {
            if(!isSupportAdPolicy(policy))
                return;
            switch (policy) {
                case SKIP:
                    AdUtils.skipWithSdk(false);
                    break;
                case PARSE:
                    // The task array exists only after Init, so the attribute loop runs only once
                    // ready is true.
                    if(ready) {
                        for (int i = 0; i < LuaTaskList.length; i++) {
                            LuaTaskList[i].setAttr("attr_parse_qq","0");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SKIP turns SDK skipping on and PARSE sets the QQ parse attribute to "1" on all tasks; NORMAL
     * and other policies need no action. Init calls this after the pool is loaded so that stored
     * policies take effect.
     */
    private void applyPolicy(AdPolicy policy) {
        Log.d(TAG,"applyPolicy mAdPolicy: " + mAdPolicy + " policy: " + policy );
        try {
            if(!isSupportAdPolicy(policy))
                return;
            switch (policy) {
                case SKIP:
                    AdUtils.skipWithSdk(true);
                    break;
                case PARSE:
                    if(ready) {
                        for (int i = 0; i < LuaTaskList.length; i++) {
                            LuaTaskList[i].setAttr("attr_parse_qq","1");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSupportAdPolicy(AdPolicy policy) {
        return AdUtils.isSupport(policy);
    }

    /**
     * Returns an empty string if the version manager cannot be built or read, because any
     * Throwable is caught here.
     */
    public String getLuaVersion() {
        String version = "";
        try {
            LuaVersionManager versionMgr = new LuaVersionManager(context);
            version = versionMgr.getCurVersionInfo();
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
        MLog.d(TAG,"getLuaVersion : " + version);
        return version;
    }

    public String getDynamicVersion() {
        return DynamicManager.getInstance().getDexVersion();
    }

    /**
     * Chooses the upgrade source by device. For example, mDevice "kidsedu" uses the plugin query
     * with the KIDSEDU format, and the lua and dynamic entries become upgrade versions. Any device
     * without a plugin format, including the default "whitecat", uses the component query instead,
     * keyed by component types 6 and 7. Debug mode skips both.
     */
    private void prepareUpgradInfo(final LuaVersionManager versionMgr) {
        if(!debug) {
            String api = null;
            if(DEVICE_KIDSEDU.equals(mDevice))
                api = KIDSEDU_API_QUERY_FMT;
            else if(DEVICE_YOUKU.equals(mDevice))
                api = YOUKU_API_QUERY_FMT;
            else if(DEVICE_SUMMERTV.equals(mDevice))
                api = SUMMERTV_API_QUERY_FMT;
            // A null api means the device matched none of the three plugin endpoints.
            if(!TextUtils.isEmpty(api)) {
                final Map<String, JSONObject> upgradeInfo = getPluginUpgradeInfo(api);
                if (upgradeInfo.containsKey(PLUGIN_LUA)) {
                    versionMgr.setUpgradeVersion(Version.genPluginVersion(upgradeInfo.get(PLUGIN_LUA)));
                }
                if (upgradeInfo.containsKey(PLUGIN_DYNAMIC)) {
                    DynamicManager.getInstance().setUpgradeVersion(Version.genPluginVersion(upgradeInfo.get(PLUGIN_DYNAMIC)));
                }
            } else {
                final Map<Integer,JSONObject> upgradeInfo = getComponentUpgradeInfo();
                if (upgradeInfo.containsKey(COMPONENTTYPE_LUA)) {
                    versionMgr.setUpgradeVersion(Version.genComponentVersion(upgradeInfo.get(COMPONENTTYPE_LUA)));
                }
                if (upgradeInfo.containsKey(COMPONENTTYPE_DYNAMIC)) {
                    DynamicManager.getInstance().setUpgradeVersion(Version.genComponentVersion(upgradeInfo.get(COMPONENTTYPE_DYNAMIC)));
                }
            }
        }
    }

    /**
     * Returns true only when all tasks loaded a script path. Failures are caught and logged, and
     * the method then returns whatever result held at that point.
     */
    public boolean Init() {
            // value reported to the caller; holds the update result until the VMs are initialised
            boolean result = false;
            boolean success = true;
            boolean needupdate = false;
            String LuaPath = null;
            String version="",mSeries="",mParam="",mIp="",mOsv="";
            try {
                // Compared by reference, so only the untouched initial "" value is replaced by the
                // default device.
                if( mDevice == "" )
                    mDevice="whitecat";
            	MLog.i(TAG, "lua module version: "+ "LUA_ARCHITECTURE_3.1.0.1_ADVINCED");
                MLog.i(TAG, "lua module device: "+ mDevice);
            	MLog.i(TAG, "call VideoParserInner Init....");
            	// The pool has to exist before anything else, because the VM loop below and any
            	// policy application index LuaTaskList.
            	makeLuaVmList();
            	LuaVersionManager versionMgr = new LuaVersionManager( this.context );
            	versionMgr.debug = this.debug;
                versionMgr.device = mDevice;
                // Runs before NeedUpdate so that any upgrade version it sets is already in place
                // when the manager decides whether to update.
                prepareUpgradInfo(versionMgr);

                // Reads the values stored by setUpdateParams under the same "luas" file and keys,
                // and passes them to the version manager in its parameter order.
                SharedPreferences UpdateParam=context.getSharedPreferences("luas", Context.MODE_PRIVATE);
                version = UpdateParam.getString("appVersion", "");
                mSeries = UpdateParam.getString("series", "");
                mParam = UpdateParam.getString("devicesId", "");
                mIp = UpdateParam.getString("ip", "");
                mOsv = UpdateParam.getString("desc", "");
                versionMgr.setUpdateParams(mParam,mSeries,version,mIp,mOsv);

            	needupdate = versionMgr.NeedUpdate();
                boolean  isupdated = false;
            	// Path choice: an update that succeeds uses the new path; a failed update or no
            	// update uses the current path.
            	if( needupdate )
                {
            		MLog.i(TAG, "need update!");
            		isupdated = versionMgr.Update();
            		result = isupdated;
            		if( ! isupdated )
            			{
            				MLog.i(TAG, "lua update fialed! use local version!");
            				LuaPath = versionMgr.GetCurLuaPath();
                        }
                        else LuaPath = versionMgr.GetNewLuaPath();
                }
                else
                {
                	LuaPath = versionMgr.GetCurLuaPath();
                	success=true;
                	MLog.i(TAG, "no need to update! already in latest version");
                }
            	// Once one task fails to load, success stays false, and the short-circuit stops
            	// the remaining tasks from calling Init or receiving app info.
            	for(int i=0;i<luaVm_num;i++) {
            		if( success && LuaTaskList[i].Init(LuaPath))
            			success=true;
            		else success=false;
                    if(success)
                        LuaTaskList[i].SetAppInfo("LUA_ARCHITECTURE_3.1.0.1_ADVINCED", mDevice);
            	}
            	// The new version is recorded only if it was downloaded and every task loaded it,
            	// so a version that fails to load is never saved as current.
            	if( success && isupdated )
            		{
            		    versionMgr.SaveNewVersion();
                        
                	}
                
                ready=success;
                result=success;

                // The dynamic module and cache cleanup are in their own try block, so a failure
                // here does not change ready or result.
                try {
                    DynamicManager.getInstance().setUpdateParams(mParam,mSeries,version,mIp,mOsv);
                    DynamicManager.getInstance().init(context);
                    clearP2PCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ad handling is set up after ready is assigned, so applying a PARSE policy here
                // can reach all tasks.
                AdUtils.init(context);
                applyPolicy(mAdPolicy);

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    LuaSysAttr.setAppVersion(pInfo.versionName);
                    LuaSysAttr.setAppVersionCode(pInfo.versionCode);
                } catch(Exception e) {
                    e.printStackTrace();
                }

              } catch(Exception e)
            {
                MLog.e(TAG,MLog.separator+" error's occured in Init() "+MLog.separator);
                e.printStackTrace();
                MLog.e(TAG,MLog.separator+" error end "+MLog.separator);
                  }
            catch(UnsatisfiedLinkError e)
            {
                MLog.e(TAG,MLog.separator + " error's occured in Init() when load library"+MLog.separator);
                e.printStackTrace();
                MLog.e(TAG,MLog.separator + " error end "+MLog.separator);
            }
         	catch(Throwable e)
          {

          }
            return result;
         
         
    }
public void unInit()
{
	 
}
     /**
      * Falls back to "general" when there is no context or the stored channel number is empty.
      */
     private String getChannel() {
        String channel = null;
        if(context != null) {
            SharedPreferences sharedPre = context.getSharedPreferences("sharePreferenceInfo", Context.MODE_PRIVATE);
            channel = sharedPre.getString("commonChannelNo", "");
        }
        if(TextUtils.isEmpty(channel)) {
            channel = "general";
        }
        return channel;
    }

    /**
     * The map is seeded with an empty "isp" entry and filled by the listener from data.ispCode.
     * The value is read after request returns, so if the listener has not stored a code by then,
     * or the query fails, an empty string is returned.
     */
    private String getIspCode() {
        final Map<String,String> ispCodeMap = new HashMap<>();
        ispCodeMap.put("isp", "");
        try {
            // Concatenating with "" turns a null device into the text "null" before it is
            // URL-encoded.
            String path = "" + mDevice;
            String resource = String.format(LOCATION_API_FMT,URLEncoder.encode(path));
            RequestInfo rinfo = new RequestInfo();
            rinfo.setScheme("http://");
            rinfo.setDomainKey("api");
            rinfo.setResource(resource);

            RequestListener listener = new RequestListener() {
                @Override
                public void onFinish(ResultInfo data) {
                    Log.i(TAG, "getIspCode from " + data.getRequestInfo().getRequestUrl());
                    try {
                        JSONObject jsRes = new JSONObject(data.getData().toString());
                        if(jsRes != null && jsRes.has("data")) {
                            JSONObject jsl = jsRes.getJSONObject("data");
                            ispCodeMap.put("isp", jsl.optString("ispCode",""));
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            };

            DomainClient client = new DomainClient(listener);
            client.request(rinfo);
        }catch(Throwable e) {
            e.printStackTrace();
        }
        return ispCodeMap.get("isp");
    }

    /**
     * Collects component entries from the response's pluginList by componenttype, keeping only
     * types 6 (Lua) and 7 (dynamic). A later entry of the same type replaces an earlier one, and a
     * missing type reads as 0 and is skipped.
     */
    private Map<Integer,JSONObject> getComponentUpgradeInfo() {
        Log.i(TAG, "getComponentUpgradeInfo");
        final Map<Integer,JSONObject> upgradeInfo = new HashMap<>();
        try {
            String resource = String.format(UPGRADE_API_FMT,
                    URLEncoder.encode(SystemInfo.getProductModel(), "UTF-8"),
                    URLEncoder.encode(getMacAddress(), "UTF-8"));
            RequestInfo rinfo = new RequestInfo();
            rinfo.setScheme("http://");
            rinfo.setDomainKey("u");
            rinfo.setResource(resource);
            RequestListener listener = new RequestListener() {
                @Override
                public void onFinish(ResultInfo data) {
                    Log.i(TAG, "getComponentUpgradeInfo from " + data.getRequestInfo().getRequestUrl());
                    try {
                        JSONObject jsRes = new JSONObject(data.getData().toString());
                        if (jsRes != null && jsRes.has(KEY_PLUGIN)) {
                            JSONArray jsPlugins = jsRes.getJSONArray(KEY_PLUGIN);
                            for (int i = 0; i < jsPlugins.length(); i++) {
                                JSONObject jsPlugin = (JSONObject) jsPlugins.get(i);
                                int componentType = jsPlugin.optInt(KEY_COMPONENTTYPE);
                                switch(componentType) {
                                    case COMPONENTTYPE_LUA:
                                        upgradeInfo.put(COMPONENTTYPE_LUA, jsPlugin);
                                        break;
                                    case COMPONENTTYPE_DYNAMIC:
                                        upgradeInfo.put(COMPONENTTYPE_DYNAMIC, jsPlugin);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Fewer than two entries means the Lua or dynamic component was missing, so
                    // the raw body is logged.
                    if (upgradeInfo.size() < 2) {
                        Log.i(TAG, "upgradeInfo: " + data.getData().toString());
                    }
                }
            };

            DomainClient client = new DomainClient(listener);
            client.request(rinfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return upgradeInfo;
    }
    /**
     * Strips colons and upper-cases the address; for example "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF".
     */
    private String getMacAddress() {
        return AppNetUtil.getMacAddress(context).replace(":", "").toUpperCase();
    }

    /**
     * Fills the given query format, sends it to the "u" domain, and keeps the lua and dynamic
     * entries of pluginList. getIspCode runs its own request while the arguments are being built,
     * before this request is sent.
     */
    private Map<String, JSONObject> getPluginUpgradeInfo(final String format) {
        Log.i(TAG, "getPluginUpgradeInfo");
        final Map<String, JSONObject> upgradeInfo = new HashMap<>();
        try {
            String resource = String.format(format, 1, 1 ,
                    URLEncoder.encode(getChannel(), "UTF-8"),
                    URLEncoder.encode(getMacAddress(), "UTF-8"),
                    URLEncoder.encode(SystemInfo.getProductModel(), "UTF-8"),
                    URLEncoder.encode(AppNetUtil.getIpAddress(context), "UTF-8"),
                    URLEncoder.encode(getIspCode(), "UTF-8"));
            RequestInfo rinfo = new RequestInfo();
            rinfo.setScheme("http://");
            rinfo.setDomainKey("u");
            rinfo.setResource(resource);

            RequestListener listener = new RequestListener() {
                @Override
                public void onFinish(ResultInfo data) {
                    Log.i(TAG, "getPluginUpgradeInfo from " + data.getRequestInfo().getRequestUrl());
                    try {
                        JSONObject jsRes = new JSONObject(data.getData().toString());
                        if(jsRes != null && jsRes.has(KEY_PLUGIN)) {
                            JSONArray jsPlugins = jsRes.getJSONArray(KEY_PLUGIN);
                            for (int i = 0; i < jsPlugins.length(); i++) {
                                JSONObject jsPlugin = (JSONObject)jsPlugins.get(i);
                                String pluginName = jsPlugin.optString(KEY_PLUGIN_NAME);
                                // A missing hostVersion reads as 0 and so never matches the value
                                // 1.
                                int hostVersion = jsPlugin.optInt(KEY_HOST_VERSION);
                                // only keep plugins built for this host version
                                if(hostVersion == HOST_VERSION) {
                                    if(PLUGIN_LUA.equals(pluginName)) {
                                        upgradeInfo.put(PLUGIN_LUA, jsPlugin);
                                    } else if (PLUGIN_DYNAMIC.equals(pluginName)) {
                                        upgradeInfo.put(PLUGIN_DYNAMIC, jsPlugin);
                                    }
                                }
                            }
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                    if(upgradeInfo.size() < 2) {
                        Log.i(TAG, "upgradeInfo: " + data.getData().toString());
                    }
                }
            };

            DomainClient client = new DomainClient(listener);
            client.request(rinfo);
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return upgradeInfo;
    }

    public void stop()
    {
        MLog.i(TAG, "parse stop receive callback");
    }

    /**
     * A page without a recognised flag suffix is not parsed; it comes back at once as PARSE_OK
     * with the page itself as the SD URL. A flagged page is stripped of its flag and given to the
     * first idle task, and the bittype is upper-cased, for example "hd" becomes "HD".
     */
    public void Parse(String page,String bittype,IParseCallback callback,AuthenticationResultInfo authenticationResultInfo)
    {
		// Every result, including the immediate failures below, goes through this proxy, which
		// also carries the original page.
		ParseCallbackProxy proxy=new ParseCallbackProxy(callback,page);
		if(!isAvailable())
		{
			 MLog.e(TAG,"error's occured in Parse()! Lua Module is not available. Maybe call Init() failed.");
			 	ParsedResultInfo emptyInfo= new ParsedResultInfo();
	    		 proxy.onParseEvent(IParseCallback.ParseType.PARSE_FAILED, IParseCallback.ErrorType.ERROR_PARSER_LUANOTREADY, emptyInfo, page);
				return;
		}

        if(needParse(page)) {
			
			
    		LuaParseTask task=getValidTask();
            if(task!=null) {
            	String parseUrl =getPageUrl(page);
            	// When IsReady is false nothing is sent to the callback and only an error is
            	// logged.
            	if( task.IsReady() ) {
                    MLog.i(TAG,"start parse, page: "+ page);
                            task.TaskStart(parseUrl,bittype.toUpperCase(),proxy,authenticationResultInfo);
                        }
            	else
            	{
            		MLog.e(TAG,"error's occured in Parse()! Selected lua virtual machines is already running!");
            		
            	}
            } else {
            	MLog.e(TAG,"error's occured in Parse()! Not enough lua virtual machines. Maybe call Parse() too fast.");
    		 	ParsedResultInfo emptyInfo= new ParsedResultInfo();
	    		 proxy.onParseEvent(IParseCallback.ParseType.PARSE_FAILED, IParseCallback.ErrorType.ERROR_PARSER_NOVALIDLUAVM, emptyInfo, page);
            }
        }
        else {
            ParsedResultInfo emptyInfo= new ParsedResultInfo();
            emptyInfo.addUrlByBittype("SD", page);
            emptyInfo.setPageUrl(page);
            proxy.onParseEvent(IParseCallback.ParseType.PARSE_OK, IParseCallback.ErrorType.ERROR_PARSER_NOERROR, emptyInfo, page);
        }
    }
    public boolean isAvailable()
    {
   	 return ready;
    }

    /**
     * Matches only at the end of the page string; for example "...?id=1&flag=.analyze" needs
     * parsing, and "...?id=1" does not.
     */
    private boolean needParse(String page) {
        return page.endsWith("&flag=.moretv")
                || page.endsWith("&flag=.analyze")
                || page.endsWith("&flag=.ganalyze");
    }
    
    private String getPageUrl(String page)
    {
    	try
        {
   	   String url = page.replace("&flag=.moretv", "");
   	   url = url.replace("&flag=.analyze", "");
   	   url = url.replace("&flag=.ganalyze", "");
   	   return url;
        }
        catch(Exception e)
        {
       	 e.printStackTrace();
        }
        return page;
    }
    /**
     * Scans in index order and returns the first task not running, so task 0 is preferred; a null
     * return means all three are busy.
     */
    private LuaParseTask getValidTask()
    {
 	  for(int i=0;i<LuaTaskList.length;i++)
   	   {
          if(!LuaTaskList[i].IsRunning())
          {
       	   
       	   return LuaTaskList[i];
          }
          
   	   }
    	return null;
    }
   
    /**
     * Makes one new Lua state per pool slot and registers it with the factory, then creates and
     * starts one task per index, 0 to 2.
     */
    private void makeLuaVmList()
    {
    	MLog.i(TAG, "create lua virtual machine group....");
    	for(int i=0;i<luaVm_num;i++)
    		{
    		LuaStateFactory.insertLuaState(LuaStateFactory.newLuaState());
    		
            }
    	LuaTaskList=new LuaParseTask[luaVm_num];
    	for(int i=0;i<LuaTaskList.length;i++)
	   	   {
    		LuaParseTask task = new LuaParseTask(i);
	   		task.start();
	   		LuaTaskList[i]=task;
	   		
	   	   }
 	 
    }

    /**
     * Stores the values under the keys that Init reads back, so they must be written before Init
     * to reach the version manager and dynamic module. apply updates the in-memory preferences at
     * once and writes to disk later.
     */
    public void setUpdateParams(String devicesId, String series, String appVersion, String ip, String desc)
    {
        SharedPreferences.Editor UpdateParam=context.getSharedPreferences("luas", Context.MODE_PRIVATE).edit();
        UpdateParam.putString("devicesId", devicesId);
        UpdateParam.putString("series", series);
        UpdateParam.putString("appVersion", appVersion);
        UpdateParam.putString("ip", ip);
        UpdateParam.putString("desc", desc);
        UpdateParam.apply();
    }

    public void setHttpDnsEnabled(boolean enabled) {
        HttpDnsUtil.setHttpDnsEnabled(enabled);
    }


    /**
     * Deletes two fixed directories under the app's external Downloads folder if they exist; each
     * is logged and skipped when absent.
     */
    private void clearP2PCache() {
        try {
            String p2pPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                    + File.separator + "2a4dc4d9";
            String bokePath =  context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                    + File.separator + "32d45b4c";
            File p2pDir = new File(p2pPath);
            File bokeDir = new File(bokePath);
            if(p2pDir.exists()) {
                deleteDirWihtFile(p2pDir);
            } else {
                Log.i(TAG,p2pDir.getName() + " dir not exist");
            }
            if(bokeDir.exists()) {
                deleteDirWihtFile(bokeDir);
            } else {
                Log.i(TAG,bokeDir.getName() + " dir not exist");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the regular files directly inside dir and leaves subdirectories alone. A
     * directory that still holds a subdirectory therefore cannot be removed, and that failure is
     * logged as a warning rather than thrown.
     */
    private void deleteDirWihtFile(File dir) {
        if(dir == null || !dir.exists() || !dir.isDirectory()) {
            Log.w(TAG,dir.getName() + " is invalid dir");
        } else {
            for(File file : dir.listFiles()) {
                if(file.isFile()) {
                    if (file.delete()) {
                        Log.i(TAG,"remove file:" + file.getPath() + " success");
                    } else {
                        Log.w(TAG,"remove file:" + file.getPath() + " failed");
                    }
                }
            }
            if(dir.delete()) {
                Log.i(TAG,"remove dir:" + dir.getPath() + " success");
            } else {
                Log.w(TAG,"remove dir:" + dir.getPath() + " failed");
            }
        }
    }

 }
