/*
 * Keeps an in-memory index of installed launcher apps and of the voice-command capability
 * descriptions that app packages ship as a "global.xiri" asset. init() runs on a background
 * thread. It fills the label-to-launch-intent maps, reads and verifies the TV app's asset through
 * XiriUtil.isFileSignatureed, parses it into a FuzzyGlobalData, records which semantic tags the
 * text mentions, caches the text in SharedPreferences and then swaps the new maps in.
 * notifyAppChange updates the same maps one package at a time on install or removal. Query methods
 * such as getBestApp and getAllLsOpenList read the package-to-FuzzyGlobalData map. All of this
 * state lives in the single instance that getInstance returns.
 */
package com.iflytek.xiri.app.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.app.manager.MultiSelectManager;
import com.iflytek.xiri.app.manager.TVBackManager;
import com.iflytek.xiri.app.manager.TVManager;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FuzzyAppScanner {

	public static final String P_SEMANTIC_PLAY = "$P(_PLAY)";
	public static final String P_SEMANTIC_PAGE = "$P(_PAGE)";
	public static final String P_SEMANTIC_EPISODE = "$P(_EPISODE)";
	public static final String P_SEMANTIC_MUSIC = "$P(_MUSIC)";
	public static final String P_SEMANTIC_MUSIC_KTV = "$P(_KTV)";
	public static final String P_SEMANTIC_FLIGHT = "$P(_FLIGHT)";
	public static final String P_SEMANTIC_TRAIN = "$P(_TRAIN)";
	public static final String P_SEMANTIC_SET_CHANNEL = "$P(_SET_CHANNEL)";
	public static final String P_SEMANTIC_SELECT = "$P(_SELECT)";
	public static final String P_SEMANTIC_SEARCH = "$P(_SEARCH)";
	/**
	 * The chat and topic prefixes have no closing parenthesis, so String.contains matches any
	 * "$P(_CHAT_...)" or "$P(_TOPIC_...)" variant; the two patterns below then pull out each full
	 * tag.
	 */
	public static final String P_SEMANTIC_CHAT = "$P(_CHAT";
	public static final String P_SEMANTIC_TOPIC = "$P(_TOPIC";
	public static final String P_SEMANTIC_MAP = "$P(_MAP)";
	public static final String P_SEMANTIC_WEATHER = "$P(_WEATHER)";
	public static final String P_SEMANTIC_STOCK = "$P(_STOCK)";
	public static final String P_SEMANTIC_MEMO = "$P(_MEMO)";
	public static final String P_SEMANTIC_EPG = "$P(_EPG)";
	public static final String P_SEMANTIC_AIRCONTROL = "$P(_AIRCONTROL)";
	public static final String P_SEMANTIC_FANCONTROL = "$P(_FANCONTROL)";
	public static final String P_SEMANTIC_APP = "$P(_APP)";
	private static final String PREFERENCE_NAME = "XIRI_LOCAL_PRE_NAME_FUZZY";

	private static final String TAG = "FuzzyAppScanner";

	/**
	 * Sole instance, created by the first getInstance call and kept for the life of the process.
	 */
	private static FuzzyAppScanner mAppScanner = null;
	Context mContext;

	/**
	 * Package name to parsed FuzzyGlobalData; init replaces the whole map, while notifyAppChange
	 * adds and removes single entries.
	 */
	HashMap   mAllAppHashMap = new HashMap() ;

	private HashMap mAllAppHashMapForAppLaunch =new HashMap();//用在应用打开中的全局列表
	private HashMap mAllAppHashMapForApp =new HashMap();//用在删除应用的删除列表
	private HashMap mAllAppHashMapFor =new HashMap();//应用名到包名的映射
	/**
	 * Package name to the list of semantic tags found in that package's asset text, as built by
	 * the tag scans in init and notifyAppChange.
	 */
	HashMap mAllDefAppLists = new HashMap();
	/**
	 * Each entry is tested with String.contains against the whole asset text, so this order is
	 * also the order in which plain tags appear in each package's tag list.
	 */
	List<String> mSemanticList = new ArrayList<String>();

	SharedPreferences mSp = null;

	/**
	 * Lazy match up to the first ')', so in "$P(_CHAT_abc)x)" the match is "$P(_CHAT_abc)";
	 * group() returns the whole tag, not only the captured part.
	 */
	Pattern chatPattern = Pattern.compile("\\$P\\(_CHAT_([\\w\\W]+?\\))");
	Pattern topicPattern = Pattern.compile("\\$P\\(_TOPIC_([\\w\\W]+?\\))");

	/**
	 * The last five entries are bare keys without the $P(...) wrapper, so they match wherever that
	 * word appears in the asset text.
	 */
	private FuzzyAppScanner(Context context) {
		mContext = context;

		mSemanticList.clear();
		mSemanticList.add(P_SEMANTIC_PLAY);
		mSemanticList.add(P_SEMANTIC_PAGE);
		mSemanticList.add(P_SEMANTIC_EPISODE);
		mSemanticList.add(P_SEMANTIC_MUSIC);
		mSemanticList.add(P_SEMANTIC_MUSIC_KTV);
		mSemanticList.add(P_SEMANTIC_FLIGHT);
		mSemanticList.add(P_SEMANTIC_TRAIN);
		mSemanticList.add(P_SEMANTIC_SELECT);
		mSemanticList.add(P_SEMANTIC_SEARCH);
		mSemanticList.add(P_SEMANTIC_CHAT);
		mSemanticList.add(P_SEMANTIC_TOPIC);
		mSemanticList.add(P_SEMANTIC_SET_CHANNEL);
		mSemanticList.add(P_SEMANTIC_MAP);
		mSemanticList.add(P_SEMANTIC_WEATHER);
		mSemanticList.add(P_SEMANTIC_STOCK);
		mSemanticList.add(P_SEMANTIC_MEMO);
		mSemanticList.add(P_SEMANTIC_EPG);
		mSemanticList.add(P_SEMANTIC_AIRCONTROL);
		mSemanticList.add(P_SEMANTIC_FANCONTROL);
		mSemanticList.add(P_SEMANTIC_APP);
		mSemanticList.add("_appstore");
		mSemanticList.add("_tv_back");
		mSemanticList.add("_tv_live");
		mSemanticList.add("_video");
		mSemanticList.add("_voicekey");
		

		// Holds each package's verified asset text under its package name; notifyAppChange removes
		// the entry on uninstall.
		mSp = mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Runs for a newly installed package after its FuzzyGlobalData is built. Each default word the
	 * package declares that MultiSelectManager already holds is reset with an empty app name. The
	 * same reset happens for the video, live TV, app store and replay keys whose flags are set.
	 * The package's own NOTIFY service is then started with an INIT action.
	 */
	private void cleanProcess(String packagename, FuzzyGlobalData fuzzyGlobalData) {
		List<String> lists = fuzzyGlobalData.getmDefList();
		MyLog.logD(TAG, "lists " + lists.toString());
		for (int i = 0; i < lists.size(); i++) {

			MyLog.logD(TAG,
					"app install defword "
							+ lists.get(i)
							+ " is ContainDef "
							+ MultiSelectManager.getInstance(mContext)
									.isContainDef(lists.get(i)));
			if (MultiSelectManager.getInstance(mContext).isContainDef(
					lists.get(i))) {
				MultiSelectManager.getInstance(mContext).setDefaultApp("",
						lists.get(i));
			}
		}

		if (fuzzyGlobalData.mHaveVideo) {
			MyLog.logD(TAG, "app install defword tvback is ContainDef ");
			MultiSelectManager.getInstance(mContext).setDefaultApp("",
					"_video");
		}

		if (fuzzyGlobalData.mHaveTV) {
			MyLog.logD(TAG, "app install defword tvlive is ContainDef ");
			MultiSelectManager.getInstance(mContext).setDefaultApp("",
					"_tv_live");
		}

		if (fuzzyGlobalData.mHaveAppStore) {
			MyLog.logD(TAG, "app install defword appstore is ContainDef ");
			MultiSelectManager.getInstance(mContext).setDefaultApp("",
					"_appstore");
		}

		if (fuzzyGlobalData.mHaveTvBack) {
			MyLog.logD(TAG, "app install defword _tv_back is ContainDef ");
			MultiSelectManager.getInstance(mContext).setDefaultApp("",
					"_tv_back");
		}

		Intent intent = new Intent();
		intent.setAction("com.iflytek.xiri2.app.NOTIFY");
		intent.putExtra("_action", "INIT");
		intent.putExtra("appname", fuzzyGlobalData.getAppname());
		intent.putExtra("appid", fuzzyGlobalData.getAppid());
		intent.putStringArrayListExtra("fields", fuzzyGlobalData.getFields());
		// Setting the package limits the INIT intent to the installed app's own service.
		intent.setPackage(packagename);
		mContext.startService(intent);

		MyLog.logD(TAG, "INIT start service here "
				+ Uri.decode(intent.toURI()));

	}

	/**
	 * Listener tied to one installed package. A replay hit resets the "_tv_back" default and asks
	 * TVBackManager to load channels with the current config and the reported appId. Video and
	 * live TV hits only reset their defaults. App store and voice key hits do nothing.
	 */
	private FuzzyGlobalData.FuzzyGlobalDataListener getFuzzyGlobalDataListener(final String packagename) {
		return new FuzzyGlobalData.FuzzyGlobalDataListener() {

			@Override
			public void onAppStoreSearched(String appName, String appId) {

			}

			@Override
			public void onTvBackSearched(String appName, String appId) {
				MultiSelectManager.getInstance(mContext).setDefaultApp("",
						"_tv_back");

				TVBackManager
						.getChannelList(
								mContext,
								"http://replay.example/v3/replaychannels/"
										+ "?config="
										+ Constants.getConfig()
										+ "&appid="
										+ appId);
				

			}

			@Override
			public void onVideoSearched(String appName, String appId,
					String playUris) {
				MultiSelectManager.getInstance(mContext).setDefaultApp("",
						"_video");

			}

			@Override
			public void onTvSearched(String appName, String appId) {
				MultiSelectManager.getInstance(mContext).setDefaultApp("",
						"_tv_live");

			}

			@Override
			public void onVoiceKeySearched() {

			}
		};
	}

	/**
	 * Only the Context passed on the first call is stored; later calls return the same instance
	 * and ignore their argument.
	 */
	public static FuzzyAppScanner getInstance(Context context) {
		if (mAppScanner == null) {
			MyLog.logD(TAG, "The mAppScanner is null");
			mAppScanner = new FuzzyAppScanner(context);
		} else {
			MyLog.logD(TAG, "The mAppScanner is not null");
		}

		return mAppScanner;
	}

	/**
	 * Returns the field itself, so callers see later changes made by init and notifyAppChange.
	 */
	public HashMap getAllApp(){
		
		return mAllAppHashMapForAppLaunch;
	}
	
	public HashMap getAllAppPkg(){
		return mAllAppHashMapFor;
	}

	public HashMap getAllDefAppLists() {
		MyLog.logD(TAG,"The mAllDefAppLists here is "+mAllDefAppLists.toString());
		return mAllDefAppLists;
	}

	public class GloblePackageLsOpen{
		public String packageName;
		public String lsOpenResult;
	}
	/**
	 * Builds one package/result pair per package that has FuzzyGlobalData, using that data's
	 * getLsopenResult for the key; packages mapped to null are left out.
	 */
	public List getAllLsOpenList(String key){
		MyLog.logD("MHPP","FuzzyAppScanner:start getAllLsOpenList");
		String lsOpenRes;
		List list=new ArrayList();
		for (int j=0;j<mAllAppHashMap.keySet().size();j++) {
			GloblePackageLsOpen globlePackageLsOpen=new GloblePackageLsOpen();
			String mPackageName = (String) mAllAppHashMap.keySet().toArray()[j];
			
			FuzzyGlobalData tmpDfGl = (FuzzyGlobalData) mAllAppHashMap
					.get(mPackageName);
			if (tmpDfGl!=null) {
				lsOpenRes=tmpDfGl.getLsopenResult(key);
				globlePackageLsOpen.packageName=mPackageName;
				globlePackageLsOpen.lsOpenResult=lsOpenRes;
				MyLog.logD("MHPP", "FuzzyAppScanner:Globle lsOpenRes "+j+":"+lsOpenRes);
				list.add(globlePackageLsOpen);
			}
		}
		
		return list;
	}
	/**
	 * Returns at most one entry: the first package, in HashMap iteration order, whose
	 * getKeyFromRawText finds something for the key. changeToFuzzyList runs before each lookup,
	 * and an exception from one package is printed and the next package is tried.
	 */
	public HashMap getBestApp(String key) {
		HashMap lsOpenApp = new HashMap();
		
		for (int j = 0; j < mAllAppHashMap.keySet().size(); j++) {
			String mPackageName = (String) mAllAppHashMap.keySet().toArray()[j];
			MyLog.logD(TAG, "Search package is " + mPackageName);
			try {

				FuzzyGlobalData tmpDfGl = (FuzzyGlobalData) mAllAppHashMap.get(mPackageName);
				tmpDfGl.changeToFuzzyList();
				HashMap mKey = tmpDfGl.getKeyFromRawText(key);
				if (!mKey.isEmpty()) {
					lsOpenApp.put(mPackageName, tmpDfGl);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lsOpenApp;
	}

	public FuzzyGlobalData getFuzzyGlobleData(String packagename){
		
		return (FuzzyGlobalData) mAllAppHashMap.get(packagename);
	}
	
	/**
	 * Resolves every launcher activity and maps its label to the launch intent of its whole
	 * package. Two labels from one package therefore share an intent, and a label reused by
	 * another package overwrites the earlier entry. A null launch intent is stored as null.
	 */
	public HashMap getInstallAppInfo(Context context){
		
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(intent, 0);

		List<ActivityInfo> activityInfos=new ArrayList<ActivityInfo>();
		for (int i = 0; i < resolveinfoList.size(); i++) { 

			ResolveInfo reInfo = resolveinfoList.get(i);
			
			activityInfos.add(reInfo.activityInfo);
		}
		
		for (int i = 0; i < activityInfos.size(); i++) {
			String activityName=activityInfos.get(i).loadLabel(context.getPackageManager()).toString();
			String packageName=activityInfos.get(i).applicationInfo.packageName;

			Intent appIntent=mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			MyLog.logD(TAG, "activityName is "+activityName);
			if (appIntent==null) {
				MyLog.logD(TAG, "appIntent is null ");
			} else {
				MyLog.logD(TAG, "appIntent is "+Uri.decode(appIntent.toURI()));
			}
			
			mAllAppHashMapForAppLaunch.put(activityName, appIntent);
			
			// Collects every launcher label per package, so removal can drop each label even after
			// the package no longer resolves.
			if (mAllAppHashMapForApp.containsKey(packageName)) {
				List appNamelist =(List) mAllAppHashMapForApp.get(packageName);
				appNamelist.add(activityName);
				mAllAppHashMapForApp.put(packageName, appNamelist);
				
			} else {
				List appnamelist = new ArrayList();
				appnamelist.add(activityName);
				mAllAppHashMapForApp.put(packageName, appnamelist);
			}

		}
		

		return mAllAppHashMapForAppLaunch;
	}
	
	/**
	 * Logs every entry, flagging null values, then returns the entry for the package or null if it
	 * is absent.
	 */
	public FuzzyGlobalData getLocalDataFromPackageName(String packagename) {
		MyLog.logD(TAG, "mAllAppHashMap is "+mAllAppHashMap.toString()+" package is "+packagename);
		String key;
		for (Iterator it = mAllAppHashMap.keySet().iterator(); it.hasNext();) {   
		    key = (String) it.next();   
		    MyLog.logD("YAN", "key is:"+key);
		    FuzzyGlobalData fuzzyGlobalData=(FuzzyGlobalData) mAllAppHashMap.get(key);
		    if (fuzzyGlobalData==null) {
		    	MyLog.logD("YAN:", key+":packagename global is null");
			}
		}  
		return (FuzzyGlobalData) mAllAppHashMap.get(packagename);
	}

	/**
	 * Starts the background scan and returns at once; until the swap at its end, callers keep
	 * reading the previous maps.
	 */
	public void init() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				getInstallAppInfo(mContext);
				

				List<ApplicationInfo> pks = mContext.getPackageManager()
						.getInstalledApplications(0);
				// Built as fresh maps so readers never see a half-filled index.
				HashMap newMAllAppHashMap = new HashMap();
				HashMap newAllDefAppLists = new HashMap();
				MyLog.logD(TAG, "Search package size " + pks.size());
				List tmp = new ArrayList();

				// Only the package reported by TV.getAppPackage is read for an asset in this scan.
				String mTVAppName = TV.getAppPackage();
				try {
					MyLog.logD(TAG, "Search package " + mTVAppName);
					
					String rawapkjson = null;
					// Reads assets from another package's context; a missing package or asset ends
					// in an empty catch, and the end of run still swaps in the (then empty) new
					// maps.
					Context temp = mContext.createPackageContext(mTVAppName,
							Context.CONTEXT_IGNORE_SECURITY);
					AssetManager assetmanager = temp.getAssets();
					InputStream stream = assetmanager.open("global.xiri");

					if (stream != null) {

						MyLog.logD(TAG, "满足条件的包名有:  " + "" + mTVAppName);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(stream));
						StringBuffer buffer = new StringBuffer();
						String line;

						// readLine strips line breaks, so the stored text is the asset joined into
						// a single line.
						while ((line = reader.readLine()) != null) {
							buffer.append(line);
						}
						reader.close();
						rawapkjson = buffer.toString();

						// TextUtils.isEmpty covers both null and empty, so the data is used only
						// when the verification call returns text.
						String apkjson = XiriUtil.isFileSignatureed(mContext,
								rawapkjson);
						MyLog.logD(TAG, "The apkjson here is " + apkjson);
						if (!TextUtils.isEmpty(apkjson)) {

							JSONObject obj;
							boolean isHasAPPLauncher=false;
							try {
								
								obj = new JSONObject(apkjson);
								// Sets isHasAPPLauncher when the asset declares "_tv_live" and the
								// TV package appears as a key in the "tvlive_channellist"
								// preferences.
								if (obj.has("_tv_live")) {
									Map<String, ?> map = mContext.getSharedPreferences("tvlive_channellist", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getAll();
									if (map!=null) {
										for (String string : map.keySet()) {
											try {
												if (string.equals(mTVAppName)) {
													isHasAPPLauncher=true;
													break;
												}
											} catch (Exception e) {
											}
											
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

							// Plain tags are added once each, while every distinct chat or topic
							// tag is added separately; "$P(_CHAT_a)" found twice is added once.
							for (int i = 0; i < mSemanticList.size(); i++) {
								if (apkjson.contains(mSemanticList.get(i))) {
									if (mSemanticList.get(i).equals(
											P_SEMANTIC_CHAT)) {
										Matcher chatMatcher = chatPattern
												.matcher(apkjson);
										System.out.println("The apkjson is "
												+ apkjson);
										while (chatMatcher.find()) {
											if (!tmp.contains(chatMatcher
													.group())) {
												tmp.add(chatMatcher.group());
											}
										}

									} else if (mSemanticList.get(i).equals(
											P_SEMANTIC_TOPIC)) {

										Matcher topicMatcher = topicPattern
												.matcher(apkjson);
										System.out.println("The apkjson is "
												+ apkjson);
										while (topicMatcher.find()) {
											if (!tmp.contains(topicMatcher
													.group())) {
												tmp.add(topicMatcher.group());
											}
										}

									} else {

										tmp.add(mSemanticList.get(i));
									}
								}
							}

							FuzzyGlobalData tmpDfGl = null;
							try {
								// Uses a listener whose callbacks are empty, so building the data
								// during init resets no defaults and loads no channels.
								tmpDfGl = new FuzzyGlobalData(
										apkjson,
										new FuzzyGlobalData.FuzzyGlobalDataListener() {

											@Override
											public void onAppStoreSearched(
													String appName, String appId) {

											}

											@Override
											public void onTvBackSearched(
													String appName, String appId) {

											}

											@Override
											public void onVideoSearched(
													String appName,
													String appId,
													String playUris) {

											}

											@Override
											public void onTvSearched(
													String appName, String appId) {

											}

											@Override
											public void onVoiceKeySearched() {

											}
										});

								tmpDfGl.changeToFuzzyList();
								newMAllAppHashMap.put(mTVAppName, tmpDfGl);
							} catch (Exception e) {
								MyLog.logD(TAG,
										"Exception here is " + e.getMessage());
							}
							
							newAllDefAppLists.put(mTVAppName, tmp);
							MyLog.logD(TAG, "allDefAppLists add " + mTVAppName
									+ " tmp " + tmp + " size is "
									+ newAllDefAppLists.keySet().size());
							mSp.edit().putString(mTVAppName, apkjson).commit();
						}
					}
				} catch (IOException e) {
				} catch (PackageManager.NameNotFoundException e) {
				}

				mSp.edit().commit();
				// Swap in both new maps; entries that notifyAppChange added to the old maps while
				// the scan ran are dropped.
				mAllAppHashMap = newMAllAppHashMap;
				mAllDefAppLists = newAllDefAppLists;
				MyLog.logD(TAG,"mAllDefAppLists here is "+mAllDefAppLists.toString());
				MyLog.logD(TAG,"mAllAppHashMap here is "+mAllAppHashMap.toString());
			}
		}

		).start();
	}

	/**
	 * The intent data is expected to look like "package:com.a.b"; dropping the first 8 characters
	 * leaves "com.a.b".
	 */
	public void notifyAppChange(Intent mIntent, boolean isInstall) {

		String packageName = mIntent.getDataString().trim().substring(8);//trim去掉开头和结尾的空格,substring去掉"package:"前缀
		

		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(intent, 0);
		List<ActivityInfo> activityInfos=new ArrayList<ActivityInfo>();
		for (int i = 0; i < resolveinfoList.size(); i++) { 

			ResolveInfo reInfo = resolveinfoList.get(i);
			
			activityInfos.add(reInfo.activityInfo);
		}
		
		// Once a package is removed its activities no longer resolve, so the labels saved by
		// getInstallAppInfo are used to drop its launch entries.
		if (activityInfos.size()==0&&(!isInstall)) {
			MyLog.logD(TAG, "startttttttttt");
			MyLog.logD(TAG, "packageName is "+packageName);
			MyLog.logD(TAG, "mAllAppHashMapForApp is "+mAllAppHashMapFor);
			
			List aList = (List)mAllAppHashMapForApp.get(packageName);
			if (aList!=null) {
				for (int i = 0; i < aList.size(); i++) {
					MyLog.logD(TAG, "有应用删除.."+packageName+" activityname "+(String)aList.get(i));
					mAllAppHashMapForAppLaunch.remove((String)aList.get(i));
				}
			}
					
			
		}
		

		
		
		MyLog.logD(TAG, "The size of pacakges size is "+activityInfos.size());
		// Only install adds labels; on removal the query normally returns nothing, so the loop
		// adds none.
		for (int i = 0; i < activityInfos.size(); i++) {
			String activityName=activityInfos.get(i).loadLabel(mContext.getPackageManager()).toString();
			String packageName2=activityInfos.get(i).applicationInfo.packageName;

			
			Intent appIntent=mContext.getPackageManager().getLaunchIntentForPackage(packageName2);
			if (isInstall) {
				MyLog.logD(TAG, "有应用安装  "+activityName);
				mAllAppHashMapForAppLaunch.put(activityName, appIntent);
			}
			
		}
		// Stays empty when the package info cannot be loaded, as after removal, and the
		// label-based removal below is then skipped.
		String appName="";
		try {
			ApplicationInfo	applicationInfo=mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appName=applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			if (isInstall) {
				mAllAppHashMapFor.put(appName, packageName);
			} else {
				mAllAppHashMapFor.remove(appName);
			}
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		MyLog.logD(TAG, "Package " + packageName + "  changed " + isInstall);
		// Install path: reads, verifies and tags the new package's asset as init does, but the
		// data gets a listener tied to this package. cleanProcess runs before the result is put
		// into the live maps.
		if (isInstall) {
			try {
				String rawapkjson = null;

				Context temp = mContext.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				
				AssetManager assetmanager = temp.getAssets();
				InputStream stream = assetmanager.open("global.xiri");
				if (stream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(stream));
					StringBuffer buffer = new StringBuffer();
					String line;

					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					reader.close();
					rawapkjson = buffer.toString();

					String apkjson = XiriUtil.isFileSignatureed(mContext,
							rawapkjson);

					if (!apkjson.isEmpty()) {
						mSp.edit().putString(packageName, apkjson).commit();

						List tmp = new ArrayList();
						for (int i = 0; i < mSemanticList.size(); i++) {
							// Same tag scan as in init, so the two paths give the same tag list
							// for the same text.
							if (apkjson.contains(mSemanticList.get(i))) {
								if (mSemanticList.get(i).equals(
										P_SEMANTIC_CHAT)) {

									Matcher chatMatcher = chatPattern
											.matcher(apkjson);
									MyLog.logD(TAG, "The apkjson is "
											+ apkjson);
									while (chatMatcher.find()) {
										if (!tmp.contains(chatMatcher
												.group())) {
											tmp.add(chatMatcher.group());
										}
									}
								} else if (mSemanticList.get(i).equals(
										P_SEMANTIC_TOPIC)) {

									Matcher topicMatcher = topicPattern
											.matcher(apkjson);
									MyLog.logD(TAG, "The apkjson is "
											+ apkjson);
									while (topicMatcher.find()) {
										if (!tmp.contains(topicMatcher
												.group())) {
											tmp.add(topicMatcher.group());
										}
									}

								} else {

									tmp.add(mSemanticList.get(i));
								}
							}
						}
						MyLog.logD(TAG, "tmp " + tmp.toString());

						try {
							FuzzyGlobalData tmpDfGl = new FuzzyGlobalData(
									apkjson,
									getFuzzyGlobalDataListener(packageName));
							tmpDfGl.changeToFuzzyList();
							// Runs before the put, so defaults are reset and the app's INIT
							// service is started even though the new entry is not yet in the maps.
							cleanProcess(packageName, tmpDfGl);

							mAllAppHashMap.put(packageName, tmpDfGl);
							mAllDefAppLists.put(packageName, tmp);
							MyLog.logD(TAG, "mAllAppHashMap " + mAllAppHashMap.toString());
							MyLog.logD(TAG, "mAllDefAppLists " + mAllDefAppLists.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						MyLog.logD("VERSION", "签名失败");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			// Removal path: clears the package's live and replay channels, its default-app
			// mappings, its cached text, its label entries and both capability maps.
			TVManager.clearChannels(packageName);
			TVBackManager.clearChannels(packageName);

			MultiSelectManager.getInstance(mContext).removeDef(packageName);
			mSp.edit().remove(packageName).commit();
			
			if (!appName.isEmpty()) {
				mAllAppHashMapForAppLaunch.remove(appName);
				mAllAppHashMapFor.remove(appName);
			}
			
			
			if (mAllAppHashMap
					.containsKey(packageName)) {
				
				mAllAppHashMap.remove(packageName);
				mAllDefAppLists.remove(packageName);
			}
		}

	}

}
