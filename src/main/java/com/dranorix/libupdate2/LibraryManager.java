/*
 * Coordinates checking, locating and downloading of updatable native library files for each
 * library tag, through one lazily created instance per process. A library's files are looked for
 * first under files/libs_<tag>, then, when ENABLE_NATIVE_LIBRARY is set, in the app's native
 * library directory, and the chosen folder is passed to the library through setLibFolder. Upgrades
 * run through one LibraryDownloader per tag, kept in a map; its callbacks are wrapped so they are
 * reposted to the main looper, and a cancel, failure or success drops the map entry. Version and
 * compatibility data for each tag are kept in a private SharedPreferences file.
 */
package com.dranorix.libupdate2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LibraryManager
{
    /**
     * Callbacks a caller receives during an upgrade; through UpgradeEventListener and
     * InternalHandler they run on the main looper.
     */
    public interface LibraryUpgradeEventListener
    {
        public void onLibraryUpdateStart();
        public void onLibraryUpdateProgress(int progress);
        public void onLibraryUpdateCancelled();
        public void onLibraryUpdateFailed();
        public void onLibraryUpdateSuccess();
    }
    
    private final static String TAG = "LibraryManager";

    /**
     * Message.what codes, each mapped to one callback in InternalHandler.handleMessage.
     */
    private static final int MESSAGE_POST_UPGRADE_START = 1;
    private static final int MESSAGE_POST_UPGRADE_PROGRESS = 2;
    private static final int MESSAGE_POST_UPGRADE_CANCELLED = 3;
    private static final int MESSAGE_POST_UPGRADE_FAILED = 4;
    private static final int MESSAGE_POST_UPGRADE_SUCCESS = 5;

    private static final String PREFS_NAME = "so_update_prefs";
    /**
     * The stored keys take the form "compatible_<tag>" (an int) and "version_str_<tag>" (a
     * string).
     */
    private static final String KEY_COMPATIBLE_PREFIX = "compatible";
    private static final String KEY_VERSION_STR_PREFIX = "version_str";


    /**
     * Static, so it is shared by every caller and also written by setEnableNativeLibrary; when
     * true, the app's native library directory is accepted as a second place to find files.
     */
    public static boolean ENABLE_NATIVE_LIBRARY = false;
    private static final String LibMgrVer = "2.0.0";

    private final DeviceTypeUtil.MachineSpecs mMachineSpec;
    private final String mFilesDirAbsolutePath;
    private final String mAbsDownloadDirName;
    private final String mNativeLibraryDir;
    /**
     * Downloaders keyed by library tag; an entry stays from startUpgradeLibrary until the wrapped
     * listener reports cancel, failure or success.
     */
    private final Map<String,LibraryDownloader> mLibraryDownloaders;
    private final SharedPreferences mSetting;
    private final Handler mHandler;

    private static LibraryManager sInstance = null;

    private static final String LIB_DIR = "libs";
    private static final String DOWNLOADS_DIR = "downloads";

    /**
     * The context from the first call builds the instance; contexts passed in later calls are
     * ignored.
     */
    public static LibraryManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LibraryManager.class) {
                if (sInstance == null) {
                    sInstance = new LibraryManager(context);
                }
            }
        }
        return sInstance;
    }

    private LibraryManager(Context context)
    {
        mMachineSpec = DeviceTypeUtil.getMachineInfo();

        mSetting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // API levels above 10 expose nativeLibraryDir; older levels fall back to dataDir plus
        // "/lib".
        if (Build.VERSION.SDK_INT > 10)
            mNativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        else
            mNativeLibraryDir = context.getApplicationInfo().dataDir + "/lib";
        mFilesDirAbsolutePath = context.getFilesDir().getAbsolutePath();
        mAbsDownloadDirName = context.getFilesDir().getAbsolutePath() + "/" + DOWNLOADS_DIR ;

        mHandler = new InternalHandler();

        mLibraryDownloaders = new HashMap<String, LibraryDownloader> ();
        Log.i(TAG, "Library manager version " + LibMgrVer);

        // Creates the downloads folder if it is absent; the boolean from mkdir is discarded here.
        prepareFolder();
    }

    public void setEnableNativeLibrary(boolean enabled){ENABLE_NATIVE_LIBRARY = enabled;};
    
	/**
	 * Returns false at once when a downloader for the tag is already registered or the CPU ABI is
	 * "unknown"; otherwise runs LibraryDownloader.checkLibraryUpdate on a separate thread and
	 * blocks the caller for it.
	 */
	public boolean checkLibraryNeedUpdate(final IUpdatableLibrary library){
        String libFolder = String.format("%s/%s_%s", mFilesDirAbsolutePath, LIB_DIR, library.getLibraryTag());
        boolean retVal = false;

		if(mLibraryDownloaders.get(library.getLibraryTag()) != null){
			return false;
		}

        if (mMachineSpec.mCPUABI.equals("unknown")){

        }
        else {
            CheckLibraryNeedUpdateTask checkLibraryNeedUpdateTask = new CheckLibraryNeedUpdateTask(library, libFolder);
            checkLibraryNeedUpdateTask.start();
            try {
                // The latch's return value is not used; if the check is still running after 5000
                // ms, or the wait is interrupted, mResult still holds the false set in the task
                // constructor.
                checkLibraryNeedUpdateTask.mResultLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            retVal = checkLibraryNeedUpdateTask.mResult;
        }

        return retVal;
	}

	/**
	 * Example: on the first call for tag "x", the current folder is libs_x if every file is there,
	 * else the native directory if the flag is set and it holds every file, else an empty string;
	 * then a downloader is registered and started unless the ABI is "unknown". On a later call
	 * while "x" is still registered, the libs_x files are deleted and the existing downloader is
	 * started again.
	 */
	public void startUpgradeLibrary(final IUpdatableLibrary library,
                                    final LibraryUpgradeEventListener listener)
    {
        String libFolder = String.format("%s/%s_%s", mFilesDirAbsolutePath, LIB_DIR, library.getLibraryTag());
        Log.i(TAG, "startUpgradeLibrary " + libFolder);
    		LibraryDownloader threadDownload = mLibraryDownloaders.get(library.getLibraryTag());
    		if(threadDownload == null){
    			Log.i(TAG, "startUpgradeLibrary 11");

    			if (isLibExist(library, libFolder))
                {
    				Log.i(TAG, "startUpgradeLibrary 22");
    				library.setLibFolder(libFolder);
    			}
                else if (ENABLE_NATIVE_LIBRARY && isLibExist(library, mNativeLibraryDir))
                {
    				Log.i(TAG, "startUpgradeLibrary 33");
    				library.setLibFolder(mNativeLibraryDir);
    			}
                else
                {
    				Log.i(TAG, "startUpgradeLibrary 44");
    				// An empty string marks that neither location holds every listed file.
    				library.setLibFolder("");
    			}

    		    if (!mMachineSpec.mCPUABI.equals("unknown"))
                {
    		    	Log.i(TAG,"startUpgradeLibrary thread");
    		    	UpgradeEventListener eventListener = new UpgradeEventListener(library, listener);
    		    	LibraryDownloader downloader = new LibraryDownloader(library, eventListener, libFolder, mNativeLibraryDir, mAbsDownloadDirName, mMachineSpec, this);
    	    		// Registering before startDownload makes any later call for this tag take the
    	    		// restart branch below.
    	    		mLibraryDownloaders.put(library.getLibraryTag(), downloader);
                    Log.i(TAG, "Start download library " + library.getLibraryTag());
                    downloader.startDownload();
    		    }
    		}
    		else
            {
                Log.i(TAG,"startUpgradeLibrary not first");
                // Only the copies in libs_<tag> are deleted; the native library directory is never
                // touched.
                deleteLibs(library, libFolder);
      	        threadDownload.startDownload();
    		}
	        Log.i(TAG,"startUpgradeLibrary end" + " " + mMachineSpec.mCPUABI);
    }
    
    /**
     * When nothing is stored for the tag, getLibCompatibleIfLocalExists returns
     * library.getCompatible() itself, so this comparison is true.
     */
    private boolean isLocalLibraryCompatible(IUpdatableLibrary library){
    	return library.getCompatible() == getLibCompatibleIfLocalExists(library);
    }
    
	/**
	 * Example: libs_<tag> complete, stored compatible 2, library reports 3, flag false, so the
	 * files are deleted, false is returned and setLibFolder is not called; with the flag true the
	 * mismatch is tolerated and libs_<tag> is used. The native directory is searched only when
	 * libs_<tag> is incomplete and the flag is true.
	 */
	public boolean checkLibraryExist(final IUpdatableLibrary library)
    {
        boolean retVal = false;
        boolean isLocalExist = false;
        boolean isNativeExist = false;
        String libFolder = String.format("%s/%s_%s", mFilesDirAbsolutePath, LIB_DIR,
                library.getLibraryTag());
        if (isLibExist(library, libFolder)) {
            isLocalExist = true;
        } else if (ENABLE_NATIVE_LIBRARY) {
            // libFolder is reused so that the log line and setLibFolder name the native directory.
            libFolder = mNativeLibraryDir;
            if (isLibExist(library, libFolder)) {
                isNativeExist = true;
            }
        }

        Log.i(TAG, "Library " + libFolder + "/" + library.getLibraryTag() + " exist: " + (isLocalExist | isNativeExist) + ", Compatible: local = " + getLibCompatibleIfLocalExists(library) + ", jar = " + library.getCompatible());
        if (isLocalExist) {
            if (!isLocalLibraryCompatible(library) && !ENABLE_NATIVE_LIBRARY) {
                deleteLibs(library, libFolder);
            } else {
                retVal = true;
            }
        } else if (isNativeExist) {
            retVal = true;
        }

        if (retVal) {
            library.setLibFolder(libFolder);
        }

		return retVal;
	}

    /**
     * Requires every name from getLibNames to exist under libPath; an empty name list gives true.
     */
    static boolean isLibExist(final IUpdatableLibrary library, String libPath){
        for(String libName:library.getLibNames()){
            File file = new File(libPath+"/"+libName);

            if(!file.exists())
                return false;
        }
        return true;
    }

    /**
     * The result of each delete is only logged; a missing file just logs false.
     */
    static void deleteLibs(final IUpdatableLibrary library, String libPath){
        for(String libName:library.getLibNames()){
            Log.i(TAG, "File " + libPath+"/"+libName + " delete " + new File(libPath+"/"+libName).delete());
        }
    }

    /**
     * Only asks the downloader to cancel; the map entry is removed in UpgradeEventListener's
     * callbacks, not here, and an unknown tag does nothing.
     */
    public void stopUpgradeLibrary(final IUpdatableLibrary library){
    	LibraryDownloader downloader = mLibraryDownloaders.get(library.getLibraryTag());
    	if(downloader!=null)
    		downloader.cancelDownload();
    }
    
    private boolean prepareFolder()
    {
        boolean downloaderFolderExists = true;
        File downloadFolder = new File(mAbsDownloadDirName);

        if (!downloadFolder.exists())
            downloaderFolderExists = downloadFolder.mkdir();

        return downloaderFolderExists;
    }

    /**
     * Lookup order: the stored version string parsed by LibVersion.genLibVersion, then the older
     * compatible_<tag> int if positive, then the library's own number. Example: no version string
     * and no compatible key (read as 0), so library.getCompatible() is returned.
     */
    int getLibCompatibleIfLocalExists(final IUpdatableLibrary library)
    {
        int localCompatible = 1;
        String localVerStr = getLibVersionString(library.getLibraryTag());
        String libTag = library.getLibraryTag();
        if(localVerStr.length()>0){
            Log.i(TAG, "local version str for " + libTag + " is " + localVerStr);
            LibraryDownloader.LibVersion localVer = LibraryDownloader.LibVersion.genLibVersion(localVerStr);
            localCompatible = localVer.compatibleVersion;
        }
        else{
            localCompatible = getLibCompatible(libTag);
            if(localCompatible>0){
                Log.i(TAG, "local old compatible_" + libTag + " is " + localCompatible);
            }
            else{
                localCompatible = library.getCompatible();
            }
        }
        return localCompatible;
    }

    int getLibCompatible(final String libTag){
        String localCompatibleStr = KEY_COMPATIBLE_PREFIX + "_" + libTag;
        // Returns 0 when the key is absent, which callers read as no stored value.
        return mSetting.getInt(localCompatibleStr, 0);
    }

    /**
     * Same lookup as getLibCompatibleIfLocalExists without the final fallback, so a tag with no
     * stored data yields 0.
     */
    public int getLocalCompatibleVersion(final IUpdatableLibrary library)
    {
        int localCompatible = 1;
        String localVerStr = getLibVersionString(library.getLibraryTag());
        if(localVerStr.length()>0){
            LibraryDownloader.LibVersion localVer = LibraryDownloader.LibVersion.genLibVersion(localVerStr);
            localCompatible = localVer.compatibleVersion;
        }
        else{
            localCompatible = getLibCompatible(library.getLibraryTag());
        }

        return localCompatible;
    }

    /**
     * Returns -1 when no version string is stored; there is no fallback to the older compatible
     * key.
     */
    public int getLocalMajorVersion(final IUpdatableLibrary library){
        int majorVersion = -1;
        String localVerStr = getLibVersionString(library.getLibraryTag());
        if(localVerStr.length()>0){
            LibraryDownloader.LibVersion localVer = LibraryDownloader.LibVersion.genLibVersion(localVerStr);
            majorVersion = localVer.majorVersion;
        }

        return majorVersion;
    }

    public int getLocalMinorVersion(final IUpdatableLibrary library){
        int minorVersion = -1;
        String localVerStr = getLibVersionString(library.getLibraryTag());
        if(localVerStr.length()>0){
            LibraryDownloader.LibVersion localVer = LibraryDownloader.LibVersion.genLibVersion(localVerStr);
            minorVersion = localVer.minorVersion;
        }

        return minorVersion;
    }

    String getLibVersionString(final String libTag){
        String versionStrKey = KEY_VERSION_STR_PREFIX + "_" + libTag;
        return mSetting.getString(versionStrKey, "");
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    void saveLibVersionString(String libTag, String verStr){
        String versionStrKey = KEY_VERSION_STR_PREFIX + "_" + libTag;
        mSetting.edit().putString(versionStrKey, verStr).commit();
    }

    /**
     * Static, so it holds no reference to the manager; the caller's listener travels in msg.obj,
     * and the main looper makes every callback run on the main thread whatever thread sent it.
     */
    private static class InternalHandler extends Handler
    {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            final LibraryUpgradeEventListener eventListener = (LibraryUpgradeEventListener) msg.obj;
            // A null caller listener turns every message into a no-op, so passing null to
            // startUpgradeLibrary is tolerated.
            if(eventListener != null)
            {
                switch (msg.what) {
                    case MESSAGE_POST_UPGRADE_START: {
                        eventListener.onLibraryUpdateStart();
                    }
                    break;

                    case MESSAGE_POST_UPGRADE_PROGRESS: {
                        // The progress value travels in arg1.
                        eventListener.onLibraryUpdateProgress(msg.arg1);
                    }
                    break;

                    case MESSAGE_POST_UPGRADE_CANCELLED: {
                        eventListener.onLibraryUpdateCancelled();
                    }
                    break;

                    case MESSAGE_POST_UPGRADE_FAILED: {
                        eventListener.onLibraryUpdateFailed();
                    }
                    break;

                    case MESSAGE_POST_UPGRADE_SUCCESS: {
                        eventListener.onLibraryUpdateSuccess();
                    }
                    break;
                    default:
                        Log.w(TAG, "Invalid message");
                        break;
                }
            }
        }
    }

    /**
     * One-shot thread; the latch starts at 1 and is released only after mResult is written, so a
     * wait that returns before its timeout sees the finished result.
     */
    private class CheckLibraryNeedUpdateTask extends Thread
    {
        IUpdatableLibrary mLibrary;
        String mAbsLibDirPath;
        boolean mResult;
        CountDownLatch mResultLatch;

        public CheckLibraryNeedUpdateTask(IUpdatableLibrary library, String absFolderPath)
        {
            mLibrary = library;
            mAbsLibDirPath = absFolderPath;
            mResult = false;
            mResultLatch = new CountDownLatch(1);
        }

        @Override
        public void run()
        {
            mResult = LibraryDownloader.checkLibraryUpdate(mLibrary, LibraryManager.this, mAbsLibDirPath, LibraryManager.this.mNativeLibraryDir, mMachineSpec);
            mResultLatch.countDown();
        }
    }
    
	/**
	 * Wraps the caller's listener: each callback becomes a message to the main-looper handler, and
	 * cancel, failure and success also drop the tag's map entry so that the next
	 * startUpgradeLibrary builds a new downloader.
	 */
	private class UpgradeEventListener implements LibraryUpgradeEventListener
	{
        private final LibraryUpgradeEventListener mEventListener;
		private final IUpdatableLibrary mLibrary;

		public UpgradeEventListener(IUpdatableLibrary library, LibraryUpgradeEventListener eventListener)
		{       
            mLibrary = library;
			mEventListener = eventListener;
		}

		@Override
		public void onLibraryUpdateStart() {
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_START, mEventListener);
            mHandler.sendMessage(msg);
		}

		@Override
		public void onLibraryUpdateProgress(int progress) {
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_PROGRESS, mEventListener);
            msg.arg1 = progress;
            mHandler.sendMessage(msg);
		}

		@Override
		public void onLibraryUpdateCancelled() {
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_CANCELLED, mEventListener);
            mHandler.sendMessage(msg);
            // The message is only queued here, so the entry is removed before the caller's
            // callback runs on the main thread.
            mLibraryDownloaders.remove(mLibrary.getLibraryTag());
		}

		@Override
		public void onLibraryUpdateFailed() {
            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_FAILED, mEventListener);
            mHandler.sendMessage(msg);
            mLibraryDownloaders.remove(mLibrary.getLibraryTag());
		}

		@Override
		public void onLibraryUpdateSuccess() {
			// The library is repointed to libs_<tag> only when every file is present; otherwise it
			// keeps the folder set before the upgrade.
			String libFolder = String.format("%s/%s_%s", mFilesDirAbsolutePath, LIB_DIR, mLibrary.getLibraryTag());
			if (isLibExist(mLibrary, libFolder))
				mLibrary.setLibFolder(libFolder);

            Message msg = mHandler.obtainMessage(MESSAGE_POST_UPGRADE_SUCCESS, mEventListener);
            mHandler.sendMessage(msg);
            mLibraryDownloaders.remove(mLibrary.getLibraryTag());
		}

	}
}
