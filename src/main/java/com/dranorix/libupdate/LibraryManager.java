/*
 * Keeps track of where each updatable native library's files live, and drives checking and
 * downloading newer copies. For a given library tag, files are looked for first in "libs_<tag>"
 * under the app files directory and then, if the fallback is enabled, in the app's native library
 * directory. The chosen folder is passed to the library through setLibFolder. A download runs
 * through a LibraryDownloader that stays in a map keyed by tag until it reports cancel, failure or
 * success, and every event is reposted to the main thread. Version and compatibility values are
 * stored in shared preferences and exposed to the package through accessors, and a single instance
 * is shared, built from the first Context given to getInstance.
 */
package com.dranorix.libupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LibraryManager {

	private final static String TAG = "LibraryManager";
    
	/**
	 * Written to the log once when the instance is built and read nowhere else.
	 */
	final static private String LibMgrVer = "1.0.0"; 
    
    private static final String PREFS_NAME = "so_update_prefs";
    
    /**
     * Each prefix is joined to a library tag with an underscore to form a preference key; for tag
     * "abc" the keys are "version_abc", "version_str_abc" and "compatible_abc".
     */
    private static final String KEY_VERSION_PREFIX = "version";
    private static final String KEY_VERSION_STR_PREFIX = "version_str";
    private static final String KEY_COMPATIBLE_PREFIX = "compatible";
    
    final static private  String LIB_DIR = "libs";
    final static private String DOWNLOADS_DIR = "downloads";
    
    /**
     * Values for Message.what, one per listener callback, sent from UpgradeEventListener and
     * dispatched by InternalHandler.
     */
    private static final int MESSAGE_POST_UPGRADE_START = 1;
    private static final int MESSAGE_POST_UPGRADE_PROGRESS = 2;
    private static final int MESSAGE_POST_UPGRADE_CANCELLED = 3;
    private static final int MESSAGE_POST_UPGRADE_FAILED = 4;
    private static final int MESSAGE_POST_UPGRADE_SUCCESS = 5;
    
    /**
     * Public and static, so setEnableNativeLibrary on any instance changes it for every caller.
     * When true, the native library directory is tried as a fallback, and libraries found
     * incompatible are kept rather than deleted.
     */
    public static boolean ENABLE_NATIVE_LIBRARY = false;
    
    
    /**
     * Callbacks a caller passes to startUpgradeLibrary; routed through UpgradeEventListener, they
     * always run on the main thread.
     */
    public static interface LibraryUpgradeEventListener {        
        void onLibraryUpdateStart();
        
        void onLibraryUpdateProgress(int percent);
        
        void onLibraryUpdateCancelled();
        
        void onLibraryUpdateFailed();
        
        void onLibraryUpdateSuccess();
    }
    
    
    /**
     * Wraps one caller's listener for one library. Each callback becomes a Message that carries
     * the caller's listener and is posted to mHandler. The three final callbacks also remove the
     * tag's downloader from mLibraryDownloaders, so a later startUpgradeLibrary builds a new one
     * instead of restarting it.
     */
    private class UpgradeEventListener implements LibraryUpgradeEventListener {
        
        private final IUpdatableLibrary mLibrary;
        private final LibraryUpgradeEventListener mEventListener;
        
        public UpgradeEventListener(IUpdatableLibrary library, LibraryUpgradeEventListener eventListener) {
            mLibrary = library;
            mEventListener = eventListener;
        }
        
        @Override
        public void onLibraryUpdateStart() {
            final LibraryUpgradeEventListener eventListener = mEventListener;
            // obtainMessage puts the caller's listener in msg.obj; if that listener is null,
            // InternalHandler drops the message.
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_START, eventListener);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onLibraryUpdateProgress(int percent) {
            final LibraryUpgradeEventListener eventListener = mEventListener;
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_PROGRESS, eventListener);
            // The percent goes in arg1 because obj already holds the listener.
            msg.arg1 = percent;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onLibraryUpdateCancelled() {
            final LibraryUpgradeEventListener eventListener = mEventListener;
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_CANCELLED, eventListener);
            mHandler.sendMessage(msg);

            mLibraryDownloaders.remove(mLibrary.getLibraryTag());
        }

        @Override
        public void onLibraryUpdateFailed() {
            
            final LibraryUpgradeEventListener eventListener = mEventListener;
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_FAILED, eventListener);
            mHandler.sendMessage(msg);

            mLibraryDownloaders.remove(mLibrary.getLibraryTag());
        }

        @Override
        public void onLibraryUpdateSuccess() {
            // The library is pointed at the downloaded folder only if every named file is there;
            // otherwise the folder chosen earlier stays. This happens before the success message
            // is posted, so the caller's callback sees the new folder.
            String absLibDirPath = mFilesDirAbsolutePath + "/libs_" + mLibrary.getLibraryTag();
            if(isLibExist(mLibrary, absLibDirPath)) {
                mLibrary.setLibFolder(absLibDirPath);
            }            
            
            final LibraryUpgradeEventListener eventListener = mEventListener;
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_SUCCESS, eventListener);
            mHandler.sendMessage(msg);

            mLibraryDownloaders.remove(mLibrary.getLibraryTag());
        }
    }
    
    /**
     * Runs the update check off the calling thread and counts down mResultLatch when the check
     * returns. If the caller's wait ends before that, it reads the initial false.
     */
    private class CheckLibraryNeedUpdateTask extends Thread {
        IUpdatableLibrary mLibrary;
        String mAbsLibDirPath;
        boolean mResult;
        CountDownLatch mResultLatch;
        
        public CheckLibraryNeedUpdateTask(IUpdatableLibrary library, String absLibDirPath) {
            mLibrary = library;
            mAbsLibDirPath = absLibDirPath;
            mResult = false;
            mResultLatch = new CountDownLatch(1);
        }
        
        @Override
        public void run() {            
            mResult = LibraryDownloader.checkLibraryUpdate(mLibrary, LibraryManager.this, mAbsLibDirPath, mNativeLibraryDir, mMachineSpec);
            mResultLatch.countDown();
        }
    }
    
    /**
     * Bound to the main Looper, so listener callbacks run on the UI thread whichever thread posted
     * them. The class is static and holds no reference to the manager; the listener travels in
     * msg.obj.
     */
    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }
        
        @Override
        public void handleMessage(Message msg) {
            final LibraryUpgradeEventListener eventListener = (LibraryUpgradeEventListener)msg.obj;
            if(null == eventListener) {
                return;
            }
            
            switch (msg.what) {
                case MESSAGE_POST_UPGRADE_START:{
                    eventListener.onLibraryUpdateStart();
                    break;
                }
                case MESSAGE_POST_UPGRADE_PROGRESS:{                    
                    eventListener.onLibraryUpdateProgress(msg.arg1);
                    break;
                }
                case MESSAGE_POST_UPGRADE_CANCELLED:{                    
                    eventListener.onLibraryUpdateCancelled();
                    break;                    
                }
                case MESSAGE_POST_UPGRADE_FAILED:{                    
                    eventListener.onLibraryUpdateFailed();
                    break;                    
                }
                case MESSAGE_POST_UPGRADE_SUCCESS:{                    
                    eventListener.onLibraryUpdateSuccess();
                    break;                    
                }
                default:{
                    Log.w(TAG, "Invalid message");
                    break;
                }
            }
        }
    };
    
    
    
    /**
     * Returns the shared instance, creating it on first use.
     */
    public static LibraryManager getInstance(Context context) {
        // The outer null test avoids locking once the instance exists; the inner one stops two
        // threads that both saw null from each building an instance. Only the first context passed
        // is used, and later ones are ignored.
        if(null == sInstance) {
            synchronized (LibraryManager.class) {
                if(null == sInstance) {
                    sInstance = new LibraryManager(context);
                }
            }
        }
        
        return sInstance;
    }
    
    /**
     * Changes the shared static flag. Set it before checkLibraryExist or startUpgradeLibrary,
     * which read it when choosing a folder.
     */
    public void setEnableNativeLibrary(boolean enableNativeLibrary){
    	ENABLE_NATIVE_LIBRARY = enableNativeLibrary;
    }
    
    /**
     * check if need to update library from remote server
     */
    public boolean checkLibraryNeedUpdate(IUpdatableLibrary library) {
        // Downloaded copies live in "<files dir>/libs_<tag>"; with files dir "/data/files" and tag
        // "abc" this is "/data/files/libs_abc". The method can block its caller for up to one
        // second, and a thread whose check runs longer keeps running after false is returned.
        String absLibDirPath = mFilesDirAbsolutePath + "/libs_" + library.getLibraryTag();
        
        // 1. 如果已经在下载更新，直接返回，不需要进行下载
        LibraryDownloader libraryDownloader = mLibraryDownloaders.get(library.getLibraryTag());
        if(null != libraryDownloader) {
            return false;
        }
        
        // 2. 判断设备类型，如果是未知设备，直接返回
        if (mMachineSpec.mCPUABI.equals("unknown") ) {
            return false;
        }
        
        // 3. 在另一个线程中检查是否需要更新
        CheckLibraryNeedUpdateTask task = new CheckLibraryNeedUpdateTask(library, absLibDirPath);
        task.start();
        
        // 4. 最多等待1秒获取结果
        try {
            // The boolean from await is ignored: after completion, timeout or interruption alike,
            // the current mResult is returned.
            task.mResultLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return task.mResult;
    }
    
    /**
     * When no download is registered for the tag, the library is first pointed at the best local
     * folder. That is the downloaded folder if all its files are there, otherwise the native
     * library directory if the fallback is enabled and complete, otherwise an empty path. A new
     * downloader is then started unless the ABI is reported as "unknown".
     */
    public void startUpgradeLibrary(IUpdatableLibrary library, LibraryUpgradeEventListener eventListener) {
        String absLibDirPath = mFilesDirAbsolutePath + "/libs_" + library.getLibraryTag();
        
        Log.i(TAG, "startUpgradeLibrary " + absLibDirPath);
        LibraryDownloader libraryDownloader = mLibraryDownloaders.get(library.getLibraryTag());
        if(null == libraryDownloader) {

        	Log.i(TAG, "startUpgradeLibrary 11");
        	
        	// 1. 设置当前可用的库目录
        	if(isLibExist(library, absLibDirPath)) {
        		Log.i(TAG, "startUpgradeLibrary 22");
        		
        		library.setLibFolder(absLibDirPath);

        	} else if (ENABLE_NATIVE_LIBRARY && isLibExist(library, mNativeLibraryDir)) {
        		Log.i(TAG, "startUpgradeLibrary 33");
        		
        		library.setLibFolder(mNativeLibraryDir);
        	} else {
        		Log.i(TAG, "startUpgradeLibrary 44");
        		
        		// Setting an empty path here replaces any folder left over from an earlier call.
        		library.setLibFolder("");
        	}
        	// 2. 判断设备类型，如果是未知设备，不下载
            if (!mMachineSpec.mCPUABI.equals("unknown") ) {
                Log.i(TAG, "startUpgradeLibrary thread");
            	
                UpgradeEventListener upgradeEventListener = new UpgradeEventListener(library, eventListener);
                libraryDownloader = new LibraryDownloader(library, upgradeEventListener, 
                    absLibDirPath, mNativeLibraryDir, mAbsDownloadDirName, mMachineSpec, this);
            	
    	    	// Registered before startDownload, so a final callback that arrives at once still
    	    	// finds the entry to remove, and so a repeated call or stopUpgradeLibrary can
    	    	// reach this downloader.
    	    	mLibraryDownloaders.put(library.getLibraryTag(), libraryDownloader);         
    	        
    	        Log.i(TAG, "Start download library " + library.getLibraryTag());
    	        
    	        // 开启下载
    	        libraryDownloader.startDownload();
            }
         } 
         else 
         {
        	 Log.i(TAG, "startUpgradeLibrary not first");
        	 // 已有下载过程时，先删除/file/libs_tag/目录下的so库，再重新下载
        	 deleteLibs(library, absLibDirPath);
        	 // The restarted downloader keeps the UpgradeEventListener from its first start, so
        	 // the listener passed to this call receives no events.
        	 libraryDownloader.startDownload();
         }
        
        Log.i(TAG, "startUpgradeLibrary end " + mMachineSpec.mCPUABI);
    }
    
    /**
     * A tag with no stored value reads as 0, so a library reporting 0 counts as compatible before
     * anything has been saved.
     */
    private boolean isLocalLibraryCompatible(IUpdatableLibrary library) {
        return (library.getCompatible() == getLibCompatible(library.getLibraryTag()));
    }
    
    /**
     * check if library exists(read compatible either)
     */
    public boolean checkLibraryExist(IUpdatableLibrary library) {
        // The native library directory is tried only when the downloaded folder lacks a file and
        // the fallback is enabled. Incompatible files are deleted and reported missing only when
        // the fallback is off; with it on, they are kept and used. On true the library is pointed
        // at the folder where the files were found; on false its folder is left unchanged.
        String absLibDirPath = mFilesDirAbsolutePath + "/libs_" + library.getLibraryTag();
        
        // 1. 检查下载的库目录是否存在
        boolean existStatus = isLibExist(library, absLibDirPath);
        if(!existStatus && ENABLE_NATIVE_LIBRARY) {
            // 2. 检测系统lib目录是否存在
            absLibDirPath = mNativeLibraryDir;
            existStatus = isLibExist(library, absLibDirPath);
        }
        
        Log.i(TAG, "Library " + absLibDirPath + "/" + library.getLibraryTag() + " exist: " + existStatus 
        	+ ", Compatible: local = " + getLibCompatible(library.getLibraryTag()) + ", jar = " + library.getCompatible());
        
        // 3. 检测兼容性是否合格，不合格则删除旧库
        if (existStatus) {
        	if (!isLocalLibraryCompatible(library)) {
        		if (!ENABLE_NATIVE_LIBRARY) {
        			deleteLibs(library, absLibDirPath);
        			existStatus = false;
        		}
            }
        }
        
        if(existStatus) {
            library.setLibFolder(absLibDirPath);
        }
        
        return existStatus;
    }
    
    
    /**
     * Returns true only when every name from getLibNames exists in the folder. An empty name list
     * gives true for any path, even one that does not exist. Only existence is checked, not size
     * or contents.
     */
    static boolean isLibExist(IUpdatableLibrary library, String absLibDirPath) {
        ArrayList<String> libNames = library.getLibNames();
        for(String libName : libNames) { 
            File file = new File(absLibDirPath + "/" + libName); 
            if(!file.exists()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Deletes each named file separately and logs the result; a file that is already missing just
     * logs false. The folder and any other files in it stay.
     */
    static void deleteLibs(IUpdatableLibrary library, String absLibDirPath) {
        ArrayList<String> libNames = library.getLibNames();
        for(String libName : libNames) { 
            File file = new File(absLibDirPath + "/" + libName); 
            boolean deleteStatus = file.delete();
            Log.i(TAG, "File " +  absLibDirPath + "/" + libName + " delete " + deleteStatus);
        }
    }
    
    /**
     * Only asks the downloader to cancel. Its map entry stays until a cancel, failure or success
     * callback removes it, and nothing happens when the tag has no registered downloader.
     */
    public void stopUpgradeLibrary(IUpdatableLibrary library) {
        LibraryDownloader libraryDownloader = mLibraryDownloaders.get(library.getLibraryTag());
        if(null != libraryDownloader) { 
            libraryDownloader.cancelDownload();
        }
    } 
    
    /**
     * Reached only through getInstance. All paths are fixed here from the context and never change
     * afterwards.
     */
    private LibraryManager(Context context) {
        // 1. 初始化类变量
        mSetting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // On API level 10 and below, the directory is built from dataDir plus "/lib" instead of
        // read from nativeLibraryDir.
        if(Build.VERSION.SDK_INT  > 10) {
            mNativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        } else {
            mNativeLibraryDir = context.getApplicationInfo().dataDir + "/lib";
        }
         
        mFilesDirAbsolutePath = context.getFilesDir().getAbsolutePath();
        // With files dir "/data/files" this gives "/data/files/downloads", which is passed to
        // every downloader.
        mAbsDownloadDirName = context.getFilesDir().getAbsolutePath() + "/" + DOWNLOADS_DIR;
        
        mHandler = new InternalHandler();
        mLibraryDownloaders = new HashMap<String, LibraryDownloader>();
        
        // 2. 日志记录
        Log.i(TAG, "Library manager version " + LibMgrVer);
        
        // 3. 准备本地文件夹环境
        prepareFolder();
    }
    
    /**
     * mkdir creates only the last path element, which is enough because getFilesDir returns a
     * directory that already exists.
     */
    private boolean prepareFolder() {
        File downloadFolder = new File(mAbsDownloadDirName);
        if(!downloadFolder.exists()) {
            if(downloadFolder.mkdir()) {
                return true;
            } else {
                return false;
            }
        }
        
        return true;
    }
    
    String getLibVersionString( String libTag) {
        String key = KEY_VERSION_STR_PREFIX + "_" + libTag;
        // Defaults to an empty string for a tag with nothing saved.
        return mSetting.getString(key, "");
    }
    
    void saveLibVersionString(String libTag, String versionStrnig) {
        String key = KEY_VERSION_STR_PREFIX + "_" + libTag;
        // commit writes synchronously, so the value is on disk before the method returns; the same
        // holds for the other save methods.
        mSetting.edit().putString(key, versionStrnig).commit();
    }
    
    int getLibVersionInt(String libTag) {
        String key = KEY_VERSION_PREFIX + "_" + libTag;
        // A tag never saved reads as 0.
        return mSetting.getInt(key, 0);
    }
    
    void saveLibVerInt(String libTag, int versionInt) {
        String key = KEY_VERSION_PREFIX + "_" + libTag;
        mSetting.edit().putInt(key, versionInt).commit();
    }
    
    int getLibCompatible(String libTag){
        String key = KEY_COMPATIBLE_PREFIX + "_" + libTag;
        return mSetting.getInt(key, 0);
    }
    
    void saveLibCompatible(String libTag, int compatible){
        String key = KEY_COMPATIBLE_PREFIX + "_" + libTag;
        mSetting.edit().putInt(key, compatible).commit();
    }
    
    private static LibraryManager sInstance = null;
    /**
     * Obtained from DeviceTypeUtil.getMachineInfo when the instance is created; its mCPUABI
     * decides whether checks and downloads run at all.
     */
    private final DeviceTypeUtil.MachineSpecs mMachineSpec = DeviceTypeUtil.getMachineInfo();
    private final String mNativeLibraryDir;
    private final String mFilesDirAbsolutePath;
    private final String mAbsDownloadDirName;
    private final SharedPreferences mSetting;
    /**
     * Keyed by library tag, holding at most one downloader per tag. Entries are added in
     * startUpgradeLibrary and removed by UpgradeEventListener's final callbacks.
     */
    private final Map<String, LibraryDownloader> mLibraryDownloaders;
    private final Handler mHandler;
}
