/*
 * Runs a one-at-a-time update of the SDK plugins unisdk, unisdk_core, unisdk_p2p and unisdk_ckey,
 * doing each module's update-info check and download through PluginUpdateHelper on a dedicated
 * HandlerThread. update() fills the mToUpdatePlugins queue, startSingleUpdate() takes its head,
 * and startUpdate() posts the work. The registered updateListener removes each finished module
 * from the queue and picks the next step. Modules queued through addToGroupUpdate are tracked as a
 * dependency group: once all have finished, their version ranges are checked and they are copied
 * from the cache dir into the install dir. When nothing is left to start, reset() clears the
 * static queues and fires the DynamicLibsUpgradeCallBack. Failure reports are either sent, or
 * saved as JSON in SharedPreferences and sent by reportException() on a later run.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton whose queue and group state sits in static fields, so reset() is what returns that
 * state to empty between runs.
 */
public class PluginUpdate {
	
	/**
	 * Callback contract handed to the helper; the listener below multiplies percent by 100 and
	 * drops results outside 0..100, so percent is treated as a fraction.
	 */
	public interface UpdateListener {
		void onUpdateProgress(float percent, String pluginNm);
		void onUpdateFinished(int errorcode, String modulename, PluginUpgradeItem item);
	}
	
	/**
	 * Invoked from reset() when the update queue has nothing left to start.
	 */
	public interface DynamicLibsUpgradeCallBack {
		public void libsUpgradeFinished();
	}
	
	private static final String TAG = "PluginUpdate";
	private Context mContext = null;
	private static PluginUpdate instance = null;
	private PluginUpdateHelper sdkUpdateHelper = null;	
	private List<String> checkPluginList;
	/**
	 * Holds the result of SDKUpdateInit; while it is false, startUpdate posts nothing and
	 * getPluginInfo returns null.
	 */
	private static boolean isInit = false;
	/**
	 * Replaced wholesale by initLocalValues with the SharedPreferences map; the per-plugin entries
	 * are read as String.
	 */
	public static Map<String, Object> mLocalValues = new HashMap<String, Object>();	
	public static Map<String, PluginInfo> mPlugins = new HashMap<String, PluginInfo>();
	private static List<String> mToUpdatePlugins = new ArrayList<String>();//可能包含依赖的所有要更新插件，依赖和非依赖更新都有。
	private static Map<String,PluginUpgradeItem> mAlreadyUpdatedPlugins = new HashMap<String,PluginUpgradeItem>();//已更新的插件
	public static List<PluginDepend> mUpdateDependGroup = new ArrayList<PluginDepend>();//将要被更新组合的插件
	public static List<PluginDepend> mAlreadyUpdateDepend = new ArrayList<PluginDepend>();//已被更新的组合插件
	public Handler mUpdateHandler;
	public HandlerThread mUpdateHandlerThread;
	/**
	 * Last integer percent accepted by onUpdateProgress; startUpdate sets it back to -1 so the
	 * first report of a new module is not swallowed as a repeat.
	 */
	private int lastProgessValue = -1;
	/**
	 * Created lazily by addToReportList and set back to null by reportLoadList.
	 */
	public List<PluginReportInfo> mReportInfos = null;
	private DynamicLibsUpgradeCallBack upgradeCallback;
	
	private PluginUpdate(){}

	/**
	 * getInstance
	 * @return
	 */
	public static synchronized PluginUpdate getInstance(){
		if (instance==null){
			instance=new PluginUpdate();
			isInit=instance.SDKUpdateInit(UniSDKShell.getmInstance().getContext());
		}
		return instance;
	}
	
	private boolean SDKUpdateInit(Context context){
		mContext = context;
		sdkUpdateHelper = new PluginUpdateHelper(mContext);
		
		// Short-circuit: init() runs only when helperInit() succeeds, so a failed helper leaves
		// mPlugins unregistered.
		if (sdkUpdateHelper.helperInit() && init()){
			return true;
		}
		return false;
	}
	
	/**
	 * initLocalValues
	 * <p> Called by init() firstly.
	 */
	private static void initLocalValues(){
		
		mLocalValues = PluginUtils.getSharepreferenceMap(UniSDKShell.getmInstance().getContext());
	}
	
	/**
	 * init
	 * <p> Registers the plugins to check: unisdk, unisdk_core, unisdk_p2p, unisdk_ckey.
	 * @return
	 */
	private boolean init(){
		boolean initSuccess = true;

		initLocalValues();

		// 创建核心库插件信息
		String coreInstallPath = sdkUpdateHelper.getPluginInstallDir()+File.separator+"unisdk_core";
		String coreBasePath = sdkUpdateHelper.getPluginBaseDir()+File.separator+"unisdk_core";
		String coreLocalValues = (String) mLocalValues.get("unisdk_core");
		// Each PluginInfo gets base dir + separator + name as its base path and install dir +
		// separator + name as its install path, plus whatever string was stored under its name in
		// preferences.
		PluginInfo mSDKPluginCore = new PluginInfo("unisdk_core", //插件包名
				null, 													   //框架版本最小依赖，不检测就传null
				null, 													   //框架版本最大依赖，不检测就传null
				coreBasePath, 									   //基础包路径
				coreInstallPath, 									   //安装路径
				3, 						   		//类型
				coreLocalValues
				);
		
		// 创建p2p库插件信息
		String p2pInstallPath = sdkUpdateHelper.getPluginInstallDir()+File.separator+"unisdk_p2p";
		String p2pBasePath = sdkUpdateHelper.getPluginBaseDir()+File.separator+"unisdk_p2p";
		String p2pLocalValues = (String) mLocalValues.get("unisdk_p2p");
		PluginInfo mSDKPluginP2P = new PluginInfo("unisdk_p2p", //插件包名
				null, 													   //框架版本最小依赖，不检测就传null
				null, 													   //框架版本最大依赖，不检测就传null
				p2pBasePath, 									   //基础包路径
				p2pInstallPath, 									   //安装路径
				3, 						   		//类型
				p2pLocalValues
				);
		
		// 创建插件D--ckey信息
		String ckeyInstallPath = sdkUpdateHelper.getPluginInstallDir()+File.separator+"unisdk_ckey";
		String ckeyBasePath = sdkUpdateHelper.getPluginBaseDir()+File.separator+"unisdk_ckey";
		String ckeyLocalValues = (String) mLocalValues.get("unisdk_ckey");
		PluginInfo mSDKPluginCKey = new PluginInfo("unisdk_ckey", //插件包名
				null, 													   //框架版本最小依赖，不检测就传null
				null, 													   //框架版本最大依赖，不检测就传null
				ckeyBasePath, 									   //基础包路径
				ckeyInstallPath, 									   //安装路径
				3, 						   		//类型
				ckeyLocalValues
				);

        // 创建unisdk插件信息
        String unisdkInstallPath = sdkUpdateHelper.getPluginInstallDir()+File.separator+"unisdk";
        String unisdkBasePath = sdkUpdateHelper.getPluginBaseDir()+File.separator+"unisdk";
        String unisdkLocalValues = (String) mLocalValues.get("unisdk");
        PluginInfo mSDKPluginUnisdk = new PluginInfo("unisdk", //插件包名
                "unisdk.jar",
                null,                        //框架版本最大依赖，不检测就传null
                unisdkBasePath,                   //基础包路径
                unisdkInstallPath,                   //安装路径
                1,               //类型
                unisdkLocalValues
        );


		// mPlugins is a HashMap and does not keep this order; the update order comes from
		// checkPluginList below.
		mPlugins.put(mSDKPluginUnisdk.getPluginName(), mSDKPluginUnisdk);
		mPlugins.put(mSDKPluginCore.getPluginName(), mSDKPluginCore);
		mPlugins.put(mSDKPluginP2P.getPluginName(), mSDKPluginP2P);
		mPlugins.put(mSDKPluginCKey.getPluginName(), mSDKPluginCKey);
		
		// The order of this list is the order update() queues the modules: unisdk, unisdk_core,
		// unisdk_p2p, unisdk_ckey.
		checkPluginList = new ArrayList<String>();
		checkPluginList.add(mSDKPluginUnisdk.getPluginName());
		checkPluginList.add(mSDKPluginCore.getPluginName());
		checkPluginList.add(mSDKPluginP2P.getPluginName());
		checkPluginList.add(mSDKPluginCKey.getPluginName());
		
		return initSuccess;
	}
	
	/**
	 * update
	 * <p> start update process, unisdk,core,p2p,ckey default.
	 * @param cb called when the whole update process has finished.
	 */
    public void update(DynamicLibsUpgradeCallBack cb) {
        // The callback is stored before the checks; if the lists are empty, only an error is
        // logged and the callback is not called from here.
        this.upgradeCallback = cb;
        if (mPlugins != null && mPlugins.size() >= 1 && checkPluginList != null && checkPluginList.size() >= 1) {
            // Without plugin mode, unisdk is removed from both the map and the check list, so only
            // the three library modules are queued.
            if (!PluginUtils.isPluginModel()) {
                Log.i(TAG, "no support plugin model, check so library only.");
                if (mPlugins != null && mPlugins.containsKey("unisdk")) {
                    mPlugins.remove("unisdk");
                }
                if (checkPluginList != null && checkPluginList.contains("unisdk")) {
                    checkPluginList.remove("unisdk");
                }
            }
            // A fresh thread is started on every update() call; reset() quits it through
            // recycleUpdateThread.
            mUpdateHandlerThread = new HandlerThread("PluginUpdateHandlerThread");// 建立异步线程
            mUpdateHandlerThread.start();
            mUpdateHandler = new Handler(mUpdateHandlerThread.getLooper());
            // The listener must be on the helper before the first startUpdate, because it is what
            // removes finished modules and starts the next one.
            setOnSDKUpdateListener(updateListener);// 设置insatll、update动作监听器

            Set<String> names = mPlugins.keySet();
            if (mToUpdatePlugins != null)
                mToUpdatePlugins.clear();
            else
                mToUpdatePlugins = new ArrayList<String>();
            // The queue is a copy, so removing finished entries from it leaves checkPluginList
            // intact for later runs.
            mToUpdatePlugins.addAll(checkPluginList);

            Iterator<String> i = names.iterator();

            while (i.hasNext()) {
                String key = i.next();
                Log.d(TAG, "key: " + key);
            }

            startSingleUpdate();// 插件更新开始
        } else {
            Log.e(TAG, "need upgrade plugin list is empty.");
        }
    }

	/**
	 * startSingleUpdate
	 * <p> start one module update.
	 * @return
	 */
	private boolean startSingleUpdate(){
		// Only reads the head of the queue; the entry is removed in onUpdateFinished. A false
		// return means the queue is empty, and callers use that to trigger reset().
		boolean status = false;
		if (mToUpdatePlugins != null && mToUpdatePlugins.size()>0){
			String mModuleNm = mToUpdatePlugins.get(0);
			Log.i(TAG, "startSingleUpdate modulename: "+mModuleNm);
			startUpdate(mModuleNm);
			status = true;
		}
		return status;
	}
	
	/**
	 * checkGroupValid
	 * <p> 检测组合更新的需求
	 * @return
	 */
	private boolean checkGroupValid(){

		// For each completed group member with a recorded upgrade item, takes the effective
		// version and requires minVer <= version <= maxVer. For example, min 3 and max 5 with a
		// version of 6 fails. Members with no recorded item are skipped.
		boolean success = true;
		PluginDepend depend = null;
		if (mAlreadyUpdateDepend != null && mAlreadyUpdateDepend.size()>0 && mAlreadyUpdatedPlugins != null && !mAlreadyUpdatedPlugins.isEmpty()){
			for (int i=0; i<mAlreadyUpdateDepend.size(); i++){
				depend = mAlreadyUpdateDepend.get(i);
				if (depend !=null){
					int miniVer = depend.getMiniVersion();
					int maxVer = depend.getMaxVersion();
					
					PluginUpgradeItem item = mAlreadyUpdatedPlugins.get(depend.getPluginName());
					if (item != null){
						int versionCode = -1;
						// The effective version is the new version code only when the update
						// succeeded and a new-version URL was present; otherwise it is the local
						// version code.
						if(item.mUpdateResult) { // 已升级
							if(TextUtils.isEmpty(item.mNewVersionUrl)) { // 无新版本
								versionCode = item.mLocalVersionCode;
							} else { // 有新版本
								versionCode = item.mNewVersionCode;
							}
						} else { // 未升级
							versionCode = item.mLocalVersionCode;
						}
						// A negative bound on either side turns the range check off for that
						// member.
						if (miniVer <0 || maxVer<0){
							Log.i(TAG, "pluginNm: "+depend.getPluginName()+" isn't check");
						}else{
							Log.i(TAG, "newVerCode: " + item.mNewVersionCode + ", updateResult: " + item.mUpdateResult + ", localVerCode: " + item.mLocalVersionCode);
							Log.i(TAG, "checkGroupValid, minVer: "+miniVer+", maxVer: "+maxVer+", versionCode: "+versionCode);
							//最大版本versionCode<0为不检测
							if (versionCode<miniVer || versionCode>maxVer){
								success = false;								
							}
						}						
					}
				}else{
					Log.e(TAG, "checkGroupValid can't get depend");
				}
			}
		}
		
		Log.i(TAG, "checkGroupValid success = "+success);
		if (!success){
			// After the loop, depend is the last list entry, so the report carries that entry's
			// name and version.
			if (depend != null){
				PluginInfo plugin = new PluginInfo();
				plugin.setPluginName(depend.getPluginName());
				plugin.setPluginVersion(depend.getVersion());
				PluginUtils.report(9, plugin, "checkGroupValid fail ");
			}
		}
		return success;
	}
	
	/**
	 * startGroupUpdate
	 * <p> start a active module update which has depends.
	 */
	private void startGroupUpdate(){
		// Starts the head of the pending group; onUpdateFinished removes it, so repeated calls
		// walk through the group in order.
		if (mUpdateDependGroup != null && mUpdateDependGroup.size()>0){
			String moduleName = mUpdateDependGroup.get(0).getPluginName();
			startUpdate(moduleName);
			Log.i(TAG, "startGroupUpdate moduleName = "+moduleName);
		}
	}
	
	/**
	 * startCopyGroupToDest
	 * <p> start copy a group module's plugin packages form cache folder to dest folder.
	 */
	private void startCopyGroupToDest(){
		// Runs on the update thread. Each member's install dir is deleted before the cached copy
		// is placed, so no files from the old version stay mixed in.
		if(mAlreadyUpdateDepend != null && mAlreadyUpdateDepend.size()>0){
			mUpdateHandler.post(new Runnable(){
				public void run(){
					try{
						PluginInfo info;
						File installDir;
						for (int i = 0; i<mAlreadyUpdateDepend.size(); i++){							
							
							// The member name must be a registered plugin; a null info throws
							// inside the try and lands in the catch branch.
							info = mPlugins.get(mAlreadyUpdateDepend.get(i).getPluginName());
							//delete old version
							installDir= new File(sdkUpdateHelper.getPluginInstallDir()+File.separator+info.getPluginName());							
							PluginUtils.recursionDeleteFile(installDir);
							//copy new version
							sdkUpdateHelper.copyFile(sdkUpdateHelper.getPluginCacheDir()+File.separator+info.getPluginName(), sdkUpdateHelper.getPluginInstallDir());
							
							// On success each copied module is stored with plugin_last_right_type
							// 0 and plugin_need_update 1; the catch path writes 0 to both for
							// every member.
							PluginUtils.saveIntForModule(mContext, info.getPluginName(), "plugin_last_right_type", 0);
							
							PluginUtils.saveIntForModule(mContext, info.getPluginName(), "plugin_need_update", 1);
						}
						Log.i(TAG, "startCopyGroupToDest success");
					}catch(Exception e){
						e.printStackTrace();
						Log.e(TAG, "startCopyGroupToDest fail , exception msg = "+ e.getMessage());
						
						try{
							for (int i=0; i<mAlreadyUpdateDepend.size(); i++){
								PluginUtils.saveIntForModule(mContext, mAlreadyUpdateDepend.get(i).getPluginName(), "plugin_need_update", 0);
								
								PluginUtils.saveIntForModule(mContext, mAlreadyUpdateDepend.get(i).getPluginName(), "plugin_last_right_type", 0);
								Log.i(TAG, "startCopyGroupToDest fail ,saveIntForModule PLUGIN_LAST_RIGHT_TYPE_BASE ");
							}
						}catch (Exception e2){
							e2.printStackTrace();
						}
					}finally{
						// Runs whether the copy succeeded or failed, so the queue moves on either
						// way; an empty queue leads to reset() and the finish callback.
						if (!startSingleUpdate()){//开启下一个更新失败：清理并回调
							reset();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Appends without filtering duplicates, so a name added twice needs to finish twice before the
	 * group counts as done.
	 */
	public void addToGroupUpdate(List<PluginDepend> moduleNames){
		if (mUpdateDependGroup != null){
			mUpdateDependGroup.addAll(moduleNames);
		}
	}
	
	public void addToGroupAlreadyUpdated(PluginDepend moduleName){
		if (mAlreadyUpdateDepend != null){
			mAlreadyUpdateDepend.add(moduleName);
		}
	}
	
	/**
	 * Returns the index of the first pending member with this name, or -1; null entries are
	 * skipped.
	 */
	private int isGroupContain(String name){
		if (mUpdateDependGroup != null && mUpdateDependGroup.size()>0){
			for (int i = 0; i<mUpdateDependGroup.size(); i++){
				if (mUpdateDependGroup.get(i) != null){
					if (name.equals(mUpdateDependGroup.get(i).getPluginName())){
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * startUpdate
	 * <p> 单个模块更新。
	 * @param moduleName
	 */
	synchronized public void startUpdate(final String moduleName) {
		// Sets the progress dedup value back to -1 at the start of every module.
		lastProgessValue = -1;
		// When not initialised, or the name is unregistered, only an error is logged and nothing
		// is posted.
		if (!isInit) {
			Log.e(TAG, "isInit = false ");
		}else if(mPlugins.get(moduleName) == null){
			Log.e(TAG, "mPlugins.get(moduleName) == null ");
		}else{
			// The helper holds a single current plugin, which is why modules are started one after
			// another and not in parallel.
			sdkUpdateHelper.setCurrentPluginUpdate(mPlugins.get(moduleName));
			mUpdateHandler.post(new Runnable() {
				public void run() {
					try {
						// The download runs only when getUpdateInfo() returns true. onFinished()
						// sits in finally, so it also runs after an exception.
						if(sdkUpdateHelper.getUpdateInfo())
							sdkUpdateHelper.download();
					} catch(Exception e) {
						Log.e(TAG, "startUpdate catch exception msg = "+e.getMessage());
						e.printStackTrace();
					} finally {
						sdkUpdateHelper.onFinished();
					}
				}
			});
		}
	}

	/**
	 * getPluginInfo
	 * <p> get plugin info by plugin name.
	 * @param pluginNm
	 * @return
	 */
	public PluginInfo getPluginInfo(String pluginNm){
		if (!isInit){
			return null;
		}else{
			return mPlugins.get(pluginNm);
		}
	}
	
	/**
	 * Scans the whole pending group without stopping, so with duplicate names the last match is
	 * returned.
	 */
	public PluginDepend getPluginDepend(String pluginNm){
		PluginDepend depend = null;
		if (mUpdateDependGroup != null && mUpdateDependGroup.size()>0){
			for (int i=0; i<mUpdateDependGroup.size(); i++){
				if (mUpdateDependGroup.get(i)!=null){
					if (pluginNm.equals(mUpdateDependGroup.get(i).getPluginName())){
						depend = mUpdateDependGroup.get(i);
					}
				}
			}
		}
		return depend;
	}
	
	public Map<String, Object> getLocalValues(){
		return mLocalValues;
	}
	
	public void setOnSDKUpdateListener(UpdateListener listener){
		sdkUpdateHelper.setOnSDKUpdateListener(listener);
	}
	
	/**
	 * Removes from the main queue every name still waiting in the dependency group.
	 */
	private void dropUpdatePlugins(){
		Log.i(TAG, "dropDependUpdatePlugins");
		if (mToUpdatePlugins != null && mUpdateDependGroup !=null){
			for (int i=0;i<mUpdateDependGroup.size();i++){
				mToUpdatePlugins.remove(mUpdateDependGroup.get(i).getPluginName());
			}
		}
	}
	
	/**
	 * addToReportList
	 * <p> 添加需要上报的数据
	 * @param code
	 * @param pinfo
	 * @param msg
	 */
	public void addToReportList(int code, PluginInfo pinfo, String msg){
		if (mReportInfos == null){
			mReportInfos = new ArrayList<PluginReportInfo>();
		}
		PluginReportInfo item = new PluginReportInfo(code, pinfo, msg);
		mReportInfos.add(item);
	}
	
	/**
	 * reportException
	 * <p> 将Sharepreference中保存的异常数据上报
	 */
	public void reportException(){
		// Runs on the SDK's shared background executor. Each entry of the saved JSON array is
		// re-reported with its code, message, plugin name and version.
		TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String lastReportMsg = PluginUtils.getString(UniSDKShell.getmInstance().getContext(), "last_report_msg", null);
					if(!TextUtils.isEmpty(lastReportMsg)) {
						JSONArray jsonArray = new JSONArray(lastReportMsg);
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject jsonObj = jsonArray.optJSONObject(i);
								int code = jsonObj.optInt("code");
								String msg = jsonObj.optString("msg");
								String name = jsonObj.optString("plugin_name");
								int version = jsonObj.optInt("version");
								PluginInfo info = new PluginInfo();
								info.setPluginName(name);
								info.setPluginVersion(version);
								PluginUtils.report(code, info, msg);
							}
						}
						Log.i(TAG, "report local error = " + lastReportMsg);
						// The saved array is cleared only after all of its entries are reported,
						// so the same entries are not sent again on the next start.
						PluginUtils.saveString(UniSDKShell.getmInstance().getContext(), "last_report_msg", null); // 清空上次的异常上报数据（必须）
					}
					// The in-memory list is flushed after the saved one. If parsing throws, the
					// catch skips this call too.
					reportLoadList();
				} catch(Exception e) {
					Log.e(TAG, "report local parse error!");
				}
			}
		});
	}
	
	/**
	 * reportLoadList
	 * <p> 将要上报的数据上报异常
	 */
	public void reportLoadList(){
		// Reports every cached entry, then drops the list; the next addToReportList creates a new
		// one.
		if (mReportInfos == null || mReportInfos.isEmpty())
			return;
		for (int i = 0; i<mReportInfos.size(); i++){
			PluginReportInfo info = mReportInfos.get(i);
			//上报
			PluginUtils.report(info.getCode(), info.getPluginInfo(), info.getMessage());
			Log.i(TAG, "reportLoadList report code = "+info.getCode()
			+" pluginname= "+info.getPluginInfo().getPluginName()
			+" version = "+info.getPluginInfo().getPluginVersion()
			+" msg = "+info.getMessage());
		}
		mReportInfos.clear();
		mReportInfos = null;
	}
	
	public List<PluginReportInfo> getReportList(){
		return mReportInfos;
	}
	
	/**
	 * saveReportList
	 * <p> 将缓存的待上报数据保存到下次启动时再上报
	 */
	public void saveReportList(){
		// 开始保存至SP待下次启动时上报
		if (mReportInfos != null && !mReportInfos.isEmpty()) {
			try {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < mReportInfos.size(); ++i) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("code", mReportInfos.get(i).getCode());
					jsonObj.put("msg", mReportInfos.get(i).getMessage());
					if (mReportInfos.get(i).getPluginInfo() != null) {
						PluginInfo info = mReportInfos.get(i).getPluginInfo();
						jsonObj.put("plugin_name", info.getPluginName());
						jsonObj.put("version", info.getPluginVersion());
					}
					jsonArray.put(jsonObj);
					// Preferences are rewritten after each element, so the value left behind holds
					// every entry added so far.
					PluginUtils.saveString(UniSDKShell.getmInstance().getContext(), "last_report_msg", jsonArray.toString());
				}
			} catch(Exception e) {}
		}
	}
	
	private UpdateListener updateListener = new UpdateListener() {

		/**
		 * 更新百分率
		 * @param percent 百分率
		 * @param pluginNm 更新的插件名
		 */
        @Override
        public void onUpdateProgress(float percent, String pluginNm) {
            // Converts the fraction to an integer percent; for example, 0.503 becomes 50.
            int percent_s = (int) (percent * 100.0f);
            // Values outside 0..100 and repeats of the previous value are dropped before anything
            // else happens.
            if (percent_s < 0 || percent_s > 100 || percent_s == lastProgessValue) {
                return;
            } else if (percent_s % 5 == 0 || percent_s >= 99) {
                // 只在50%和100%时输出日志
                if (percent_s== 50 || percent_s == 100) {
                    Log.i(TAG, "onUpdateProgress pluginNm: " + pluginNm + ", percent: " + percent_s);
                }
            }
            // Every accepted value updates the dedup marker, including values that produced no log
            // line.
            lastProgessValue = percent_s;
        }

		/**
		 * 更新完成
		 * @param errorcode 整形错误码
		 * @param modulename	文件名称
		 * @param item		各个模块的工作流程信息
		 */
		@Override
		public void onUpdateFinished(int errorcode, String modulename, PluginUpgradeItem item) {
			
			//完成一个来通知更新下一个
			Log.i(TAG, "onUpdateFinished modulename: "+modulename+" errorcode: "+errorcode);
			// Drops the finished module from the queue and keeps its upgrade item, which
			// checkGroupValid later reads.
			mToUpdatePlugins.remove(modulename);
			mAlreadyUpdatedPlugins.put(modulename, item);
			
			//reset
			sdkUpdateHelper.reset();
			
			if(mUpdateDependGroup != null)
				Log.i(TAG, "mUpdateDependGroup size: "+mUpdateDependGroup.size());
			
			// Group handling applies only while members are still pending. A finished module found
			// in the group moves from the pending list to the completed list.
			if (mUpdateDependGroup != null && mUpdateDependGroup.size()>0){
				//更新的模块是要被组合更新的
				int index = isGroupContain(modulename);
				if (index > -1){
					PluginDepend item1 = mUpdateDependGroup.get(index);
					mAlreadyUpdateDepend.add(item1);
					mUpdateDependGroup.remove(index);
				}
				
				//最后一个被组合更新的模块更新完成了
				if (mUpdateDependGroup.size() == 0){		
					// Once the last pending member finishes, a passing range check leads to the
					// copy step, which then advances the queue itself. A failing check drops the
					// group's names and moves straight to the next single module.
					if (checkGroupValid()){
						startCopyGroupToDest();//开始copy版本进文件夹安装路径
					}else{
						dropUpdatePlugins();//组合更新valid错误，不再更新
						//开始下一个非组合更新的模块
						if (!startSingleUpdate()){
							// An empty queue at this point ends the run: reset() clears state and
							// fires the finish callback.
							reset();
						}
					}
				}else{
					//继续开始下一个依赖的模块更新
					startGroupUpdate();
				}
			}else{
				//未启动组合更新功能
				//开始下一个非组合更新的模块
				if (!startSingleUpdate()){
					// Without a pending group, modules simply run in queue order until none
					// remain.
					reset();
				}
			}
			
		}
	};
	
	/**
	 * reset
	 * <p>清理，回到空状态
	 */
	private void reset(){
		// Quits the update thread, clears the four shared static collections and notifies
		// upgradeCallback if one was set.
		Log.i(TAG, "reset");
		recycleUpdateThread();
		mAlreadyUpdateDepend.clear();
		mAlreadyUpdatedPlugins.clear();
		mToUpdatePlugins.clear();
		mUpdateDependGroup.clear();
		if (upgradeCallback != null) {
		    upgradeCallback.libsUpgradeFinished();
		}
	}
	
	/**
	 * recycleUpdateThread
	 * <p>回收UPDATE线程
	 */
	private void recycleUpdateThread(){
		Log.i(TAG, "recycleUpdateThread");
		if(mUpdateHandler != null) {
			mUpdateHandler = null;
		}
		if(mUpdateHandlerThread != null) {
			// HandlerThread.quit() stops the looper and discards any messages still queued, so
			// work posted afterwards does not run.
			mUpdateHandlerThread.quit();
			mUpdateHandlerThread = null;
		}
	}
}
