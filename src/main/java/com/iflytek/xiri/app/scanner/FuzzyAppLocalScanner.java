/*
 * Keeps a cache that maps package names to data parsed from each app's bundled local.xiri asset,
 * and copies the accepted JSON text into private shared preferences keyed by package name.
 * getInstance creates one shared instance. init scans the package reported by TV.getAppPackage on
 * a background thread and swaps in a fresh map. notifyAppChange adds or drops a single package
 * when it is installed or removed. Lookups read whichever map is current, so they return null
 * until init's thread finishes or until the package is added.
 */
package com.iflytek.xiri.app.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class FuzzyAppLocalScanner {
	static final String TAG= FuzzyAppLocalScanner.class.getSimpleName();
	private static final String PREFERENCE_NAME = "LOCAL_XIRI_LOCAL_PRE_NAME_FUZZY";
    /**
     * 所有app的信息(local.xiri), packageName-->FuzzyGlobalSceneData
     */
    HashMap mAllAppHashMap;
    Context mContext;
    private static FuzzyAppLocalScanner mAppScanner;

    /**
     * Written by both init and notifyAppChange, it holds the accepted JSON string for each package
     * rather than the parsed object.
     */
    SharedPreferences mSp = null;

	private FuzzyAppLocalScanner(Context context){
		mAllAppHashMap = new HashMap();
		mContext = context;
		mSp = mContext.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
	}

	/**
	 * The instance keeps the context from the first call for its whole lifetime, and contexts
	 * passed in later calls are ignored.
	 */
	public static FuzzyAppLocalScanner getInstance(Context context){
		if(mAppScanner == null){
			MyLog.logD(TAG, "The mAppScanner is null");
			mAppScanner = new FuzzyAppLocalScanner(context);
		}else{
			MyLog.logD(TAG, "The mAppScanner is not null");
		}
		
		return mAppScanner;
	}
	
	public FuzzyGlobalSceneData getFuzzyGlobleSceneData(String packageName){
		return (FuzzyGlobalSceneData)(mAllAppHashMap.get(packageName));
	}
	
	/**
	 * Does the same lookup as getFuzzyGlobleSceneData but logs the whole map first, and returns
	 * null for an unknown package.
	 */
	public FuzzyGlobalSceneData getLocalDataFromPackageName(String packageName){
		MyLog.logD(TAG, "mAllAppHashMap is "+ mAllAppHashMap.toString() + " package is "+packageName);
		return (FuzzyGlobalSceneData)(mAllAppHashMap.get(packageName));
	}
	
    public void init(){
		// The work runs off the caller's thread and its results become visible only at the final
		// field assignment, so data is not available as soon as init returns.
		new Thread(new Runnable(){
			public void run(){
		        // 结果定义
		        HashMap allAppHashMap = new HashMap();
		        // read app package
		        String ids = TV.getAppPackage();
		        String apkjson = "";
		        SharedPreferences.Editor editor = mSp.edit();

		        Context globalcon = null;
		        try {
		        	MyLog.logD(TAG, "Search package " + ids);
		            // 生成对应的Context
		            globalcon = mContext.createPackageContext(ids, Context.CONTEXT_IGNORE_SECURITY);
		            // 打开assets
		            InputStream inputStream = globalcon.getAssets().open(
		                    "local.xiri");
		            // 读取文件
		            if (inputStream != null) {
		            	MyLog.logD(TAG, "满足条件的包名有:  " + ids);

		                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
		                StringBuffer fileContent = new StringBuffer();
		                String line;
		                while ((line = bf.readLine()) != null) {
		                    // Lines are joined with no separator, so any line breaks inside the
		                    // asset are dropped before the content is checked.
		                    fileContent.append(line);
		                }

		                bf.close();
		                // The returned string is treated as the app's JSON only when it is
		                // non-empty; an empty result leaves both the map and the preferences
		                // untouched.
		                apkjson = XiriUtil.isFileSignatureed(mContext, fileContent.toString());
		                MyLog.logD(TAG, "The apkjson here is "+apkjson);
		                if(!TextUtils.isEmpty(apkjson)) {
		                    try {
		                        FuzzyGlobalSceneData data = new FuzzyGlobalSceneData(apkjson);
								data.changeToFuzzyList();
		                        allAppHashMap.put(ids, data);
		                    } catch (Exception e) {
		                    	MyLog.logD(TAG, "Exception here is " + e.getMessage());
		                    }
		                    // The string is saved even when parsing above threw, so the
		                    // preferences can hold text that has no entry in the map.
		                    editor.putString(ids, apkjson);
		                }
		            }
		        } catch (IOException e) {
		            ;
		        } catch (PackageManager.NameNotFoundException e) {
		            ;
		        } 
		        // The editor is committed on every run, including runs where nothing was put.
		        editor.commit();

		        // The reference is replaced outright rather than merged, so entries that
		        // notifyAppChange added to the old map are not carried over.
		        mAllAppHashMap = allAppHashMap;
		        MyLog.logD(TAG, "mAllAppHashMap here is "+ mAllAppHashMap.toString());
			}
		}).start();
    }

    public void notifyAppChange(Intent intent, boolean isAdd) {
        Context globalcon = null;
        String apkjson = "";
        // Package broadcasts carry data such as "package:com.example.tv", and dropping the first 8
        // characters ("package:") leaves "com.example.tv".
        String packageName = intent.getDataString().trim().substring(8);
        MyLog.logD(TAG, "Package " + packageName + "  changed " + isAdd);
        if(isAdd) {
	        try {
	            // 生成对应的Context
	            globalcon = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
	            // 打开assets
	            InputStream inputStream = globalcon.getAssets().open(
	                    "local.xiri");
	
	            // 读取文件
	            if (inputStream != null) {
	
	                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuffer fileContent = new StringBuffer();
	                String line = null;
	                while ((line = bf.readLine()) != null) {
	                    fileContent.append(line);
	                }
	                bf.close();
	
	                apkjson = XiriUtil.isFileSignatureed(mContext, fileContent.toString());
	                if(!apkjson.isEmpty()) {
	                	// Preferences are written before parsing, so the JSON stays stored even if
	                	// parsing fails.
	                	mSp.edit().putString(packageName, apkjson).commit();
	                    try {
	                        FuzzyGlobalSceneData data = new FuzzyGlobalSceneData(apkjson);
			            	data.changeToFuzzyList();
	                        mAllAppHashMap.put(packageName, data);
	                        MyLog.logD(TAG, "mAllAppHashMap " + mAllAppHashMap.toString());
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
        	// Removal needs no asset read: both the package's preference entry and its cached
        	// object are dropped.
        	mSp.edit().remove(packageName).commit();
        	if(mAllAppHashMap.containsKey(packageName))
        		mAllAppHashMap.remove(packageName);
        }
    }
}
