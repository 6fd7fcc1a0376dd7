/*
 * Loads a downloaded code patch into the running app by splicing its dex into the application
 * class loader through reflection. getInstance binds one shared instance to a Context, and every
 * record, path and load step depends on that Context being set. injectPatch drives the work: it
 * checks the stored SDK version, promotes a staged patch file, verifies its MD5 against the value
 * saved with setMd5, then calls loadDex. loadDex either merges dexElements on BaseDexClassLoader
 * systems or merges PathClassLoader's arrays field by field on older ones. Patch id, MD5 and SDK
 * version live in one private SharedPreferences file, and a static flag makes later calls return
 * true without loading again.
 */
package com.tencent.tads.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.adcore.utility.IoUtils;
import com.tencent.adcore.utility.AdLog;
import com.tencent.tads.utility.TadUtil;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class AdPatchManager
{
	/**
	 * Name of the private SharedPreferences file that holds the patch id, MD5 and SDK version
	 * records.
	 */
	private static final String AD_PATCH_SP = "com.tencent.ads.main.patch";
	private static final String PATCH_MD5_KEY = "PATCH_MD5";
	private static final String PATCH_ID = "PATCH_ID";
	private static final String SDK_VERSION_KEY = "SDK_VERSION";
	private static final String SDK_VERSION_VALUE = "20160301";
	private static final String TAG = "AdPatchManager";

	/**
	 * Shared single instance; the first getInstance call fixes the Context used for the rest of
	 * the process.
	 */
	private static AdPatchManager sdkUpdate = null;
	/**
	 * Cached absolute patch directory path ending in a separator, filled by the first getPatchDir
	 * call that finds both a Context and a files dir.
	 */
	private static String dirStr = null;
	/**
	 * Static, so once a patch is injected every later injectPatch call returns true at once
	 * without touching any files.
	 */
	private static boolean isInjected = false;

	private Context mContext = null;
	/**
	 * When true, injectPatch must load the AdHack.jar asset successfully before the patch, and a
	 * failure there aborts the patch load.
	 */
	private boolean needHack = false;
	private AdPatchManager()
	{

	}

	/**
	 * Later calls ignore their context argument; only the one passed on the first call is stored.
	 */
	public static synchronized AdPatchManager getInstance(Context context)
	{
		if(sdkUpdate == null)
		{
			sdkUpdate = new AdPatchManager();
			sdkUpdate.init(context);
		}

		return sdkUpdate;
	}

	private void init(Context context)
	{
		mContext = context;
	}

	public String getPatchId()
	{
		return getSpRecord(PATCH_ID);
	}

	public void setPatchId(String patchId)
	{
		updateSp(PATCH_ID, patchId);
	}

	public String getMd5()
	{
		return getSpRecord(PATCH_MD5_KEY);
	}

	public void setMd5(String md5)
	{
		updateSp(PATCH_MD5_KEY, md5);
	}

	/**
	 * Returns an empty string both when the key is absent and when no Context has been set.
	 */
	private String getSpRecord(String key)
	{
		String ret = "";
		SharedPreferences sp = getSp();
		if(sp != null)
		{
			ret = sp.getString(key, "");
		}
		return ret;
	}

	private void updateSp(String key, String value)
	{
		SharedPreferences sp = getSp();
		// A null value is dropped rather than stored, so the old record stays; commit writes
		// synchronously before returning.
		if(sp != null && value != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	private SharedPreferences getSp()
	{
		if(mContext == null)
		{
			return null;
		}

		return mContext.getSharedPreferences(AD_PATCH_SP, Context.MODE_PRIVATE);
	}

	public synchronized boolean injectPatch()
	{
		AdLog.debug(TAG, "loadDex start injectPatch:" + System.currentTimeMillis());

		boolean ret = false;

		if(isInjected)
		{
			ret = true;
			return ret;
		}

		if(mContext == null)
		{
			return ret;
		}

		String md5 = getMd5();
		String sdkVer = getSpRecord(SDK_VERSION_KEY);

		// A missing record or any stored value other than SDK_VERSION_VALUE takes this branch. It
		// wipes the patch directory, clears the patch id, records the current version and returns
		// false, so nothing can load until a later call.
		if(!sdkVer.equals(SDK_VERSION_VALUE))
		{
			// SDK version changed: drop old patch files and record the current version
			File [] files = new File(getPatchDir()).listFiles();
			// listFiles yields null when the directory is missing or cannot be read, hence the
			// null check.
			if(files != null && files.length > 0)
			{
				for(File file : files)
				{
					file.delete();
				}
			}

			updateSp(PATCH_ID, "");
			updateSp(SDK_VERSION_KEY, SDK_VERSION_VALUE);
			return ret;
		}

		if(needHack)
		{
			ret = loadHackDex();
		}

		if(needHack && !ret)
		{
			AdLog.debug(TAG, "loadDex hack dex failed!");
			return ret;
		}

		AdLog.debug(TAG, "loadDex start read file:" + System.currentTimeMillis());

		// AdPatchNew.jar is a staged file: when present it replaces AdPatch.jar before
		// verification, so the newest file is the one checked and loaded.
		String oldFilePath = getPatchJar();
		String newFilePath = getNewPatchFilePath();
		File oldFile = new File(oldFilePath);
		File newFile = new File(newFilePath);

		if(newFile.exists())
		{
			if(oldFile.exists())
			{
				oldFile.delete();
			}

			newFile.renameTo(oldFile);
		}

		AdLog.debug(TAG, "loadDex calc md5:" + System.currentTimeMillis());

		// The stored MD5 is compared case-insensitively with the file's digest; a missing file or
		// a mismatch leaves ret false and nothing is loaded.
		if(md5.equalsIgnoreCase(TadUtil.getFileMd5(oldFile)))
		{
			AdLog.debug(TAG, "loadDex end read file:" + System.currentTimeMillis());
			ret = loadDex(mContext, oldFilePath);
		}

		AdLog.debug(TAG, "loadDex end load:" + System.currentTimeMillis());

		// Only a successful load sets the static flag, so a failed attempt is tried again on the
		// next call.
		isInjected = ret;
		return ret;
	}

	private boolean loadDex(Context context, String libPath)
	{
		boolean ret = false;
		File file = new File(libPath);
		if(!file.exists())
		{
			AdLog.debug(TAG, "loadDex failed no lib " + libPath);
			return ret;
		}

		// BaseDexClassLoader exists from API level 14 onward, so probing for it chooses between
		// the dexElements merge and the older per-field merge.
		boolean baseDexAvailable = false;
		try
		{
			Class.forName("dalvik.system.BaseDexClassLoader");
			baseDexAvailable = true;
		}
		catch (ClassNotFoundException e)
		{

		}

		if(baseDexAvailable)
		{
			ret = loadDexWithBaseDex(context, libPath);
		}
		else
		{
			ret = loadDexBelowApiLevel14(context, libPath);
		}

		return ret;
	}

	private boolean loadDexWithBaseDex(Context context, String libPath)
	{
		boolean ret = false;

		try
		{
			// The cast throws ClassCastException if the app loader is not a PathClassLoader; the
			// catch below turns that into a false return.
			final PathClassLoader pathClassLoader = (PathClassLoader) context.getApplicationContext().getClassLoader();
			// The DexClassLoader is built only so that its own pathList holds parsed dex elements
			// for the patch; optimized output goes to the app's private "dex" directory.
			final DexClassLoader dexClassLoader = new DexClassLoader(libPath,
					context.getApplicationContext().getDir("dex", 0).getAbsolutePath(),
					libPath,
					context.getApplicationContext().getClassLoader());

			Object dexElements1 = getDexElements(getPathList(pathClassLoader));
			Object dexElements2 = getDexElements(getPathList(dexClassLoader));
			// The patch elements end up before the app's own, and since the path list searches
			// elements in order, a class present in both resolves to the patched copy.
			Object dexElements = combineArray(dexElements1, dexElements2);

			Object pathList1 = getPathList(pathClassLoader);
			// Only the app loader's pathList is rewritten; from here on the app loader itself
			// finds the patch classes.
			setField(pathList1, pathList1.getClass(), "dexElements", dexElements);

			ret = true;
			AdLog.debug(TAG, "loadDex SUCCESS" + libPath);
		}
		catch (Exception e)
		{
			AdLog.debug(TAG, "loadDex Failed" + libPath);
		}

		return ret;
	}

	private boolean loadDexBelowApiLevel14(Context context, String libPath)
	{
		boolean ret = false;

		final PathClassLoader pathClassLoader = (PathClassLoader) context.getApplicationContext().getClassLoader();
		final DexClassLoader dexClassLoader = new DexClassLoader(libPath,
				context.getApplicationContext().getDir("dex", 0).getAbsolutePath(),
				libPath,
				context.getApplicationContext().getClassLoader());

		try
		{
			// The pre-14 PathClassLoader keeps the private arrays mPaths, mFiles, mZips and mDexs;
			// each is read from both loaders and the merged array is written back to the app
			// loader.
			Object pathList = getField(pathClassLoader, PathClassLoader.class, "mPaths");
			Object newPathList = getField(dexClassLoader, DexClassLoader.class, "mRawDexPath");
			// The patch's raw dex path is appended at the end of mPaths, whereas the file, zip and
			// dex arrays below put the patch entries first through combineArray.
			setField(pathClassLoader, PathClassLoader.class, "mPaths", appendArray(pathList, newPathList));
			
			Object mFileList = getField(pathClassLoader, PathClassLoader.class, "mFiles");
			Object newFileList = getField(dexClassLoader, DexClassLoader.class, "mFiles");
			setField(pathClassLoader, PathClassLoader.class, "mFiles", combineArray(mFileList, newFileList));

			Object mZips = getField(pathClassLoader, PathClassLoader.class, "mZips");
			Object newZips = getField(dexClassLoader, DexClassLoader.class, "mZips");
			setField(pathClassLoader, PathClassLoader.class, "mZips", combineArray(mZips, newZips));

			Object mDexs = getField(pathClassLoader, PathClassLoader.class, "mDexs");
			Object newDexs = getField(dexClassLoader, DexClassLoader.class, "mDexs");
			setField(pathClassLoader, PathClassLoader.class, "mDexs", combineArray(mDexs, newDexs));

			AdLog.debug(TAG, "loadDexBelowApiLevel14 SUCCESS" + libPath);
			ret = true;

		}
		catch(Throwable e)
		{
			e.printStackTrace();
			AdLog.debug(TAG, "loadDexBelowApiLevel14 failed" + libPath);
		}

		return ret;
	}

	/**
	 * pathList is declared on BaseDexClassLoader rather than on its subclasses, and getField only
	 * searches the class it is given, hence the explicit class lookup.
	 */
	private static Object getPathList(Object baseDexClassLoader)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException
	{
		return getField(baseDexClassLoader,
				Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
	}

	/**
	 * getDeclaredField searches only cl itself, not its superclasses, so callers must pass the
	 * class that declares the field; setAccessible allows private fields to be read.
	 */
	private static Object getField(Object obj, Class<?> cl, String field)
			throws IllegalAccessException, NoSuchFieldException
	{
		Field f = cl.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(obj);
	}

	/**
	 * Uses the path list's runtime class, which must itself declare dexElements.
	 */
	private static Object getDexElements(Object pathList)
			throws IllegalAccessException, NoSuchFieldException
	{
		return getField(pathList, pathList.getClass(), "dexElements");
	}

	private static void setField(Object obj, Class<?> cl, String field,
			Object value) throws IllegalAccessException, NoSuchFieldException
	{
		Field declaredField = cl.getDeclaredField(field);
		declaredField.setAccessible(true);
		declaredField.set(obj, value);
	}

	// Elements of arrayRhs come first, followed by those of arrayLhs
	private static Object combineArray(Object arrayLhs, Object arrayRhs)
	{
		// The result takes rhs's component type, so lhs elements must be assignable to it or
		// Array.set throws IllegalArgumentException.
		Class<?> componentType = arrayRhs.getClass().getComponentType();
		int rhsLength = Array.getLength(arrayRhs);
		int totalLength = Array.getLength(arrayLhs) + rhsLength;
		Object result = Array.newInstance(componentType, totalLength);
		// Example: lhs [a, b] and rhs [c] give a total length of 3; index 0 takes c, and indexes 1
		// and 2 take a and b, so the result is [c, a, b].
		for (int index = 0; index < totalLength; ++index)
		{
			if (index < rhsLength)
			{
				Array.set(result, index, Array.get(arrayRhs, index));
			}
			else
			{
				Array.set(result, index, Array.get(arrayLhs, index - rhsLength));
			}
		}
		return result;
	}

	/**
	 * Copies array into one a slot longer and puts value in the last slot; for [p1, p2] and q the
	 * result is [p1, p2, q].
	 */
	private static Object appendArray(Object array, Object value)
	{
		Class<?> componentType = array.getClass().getComponentType();
		int oldLen = Array.getLength(array);
		int newLen = oldLen + 1;
		Object result = Array.newInstance(componentType, newLen);

		for (int i = 0; i < newLen; i++)
		{
			if (i < oldLen)
			{
				Array.set(result, i, Array.get(array, i));
			}
			else
			{
				Array.set(result, i, value);
			}
		}
		return result;
	}

	/**
	 * Copies the AdHack.jar asset into the patch directory in 1 KB chunks, overwriting any earlier
	 * copy; errors are printed and swallowed, so the caller sees a failure only when loadDex finds
	 * no file or cannot load it.
	 */
	private void copyHackDex()
	{
		try
		{
			InputStream in = mContext.getAssets().open("AdHack.jar");
			FileOutputStream out = new FileOutputStream(getHackJar());

			byte[] buffer = new byte[1024];
			int readLen = 0;
			while((readLen = in.read(buffer, 0, buffer.length)) != -1)
			{
				out.write(buffer, 0, readLen);
			}
			out.flush();

			IoUtils.closeQuietly((Closeable)in);
			IoUtils.closeQuietly(out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no Context or files dir is available; otherwise it creates files/ad_patch/
	 * on first use and returns its path with a trailing separator, which the jar path getters rely
	 * on when they append file names.
	 */
	public String getPatchDir()
	{
		String dir = null;
		if(dirStr == null)
		{
			if(mContext == null)
			{
				return dir;
			}

			File filesDir = mContext.getFilesDir();
			if(filesDir == null)
			{
				return dir;
			}

			dirStr = filesDir.getAbsolutePath() + File.separator + "ad_patch" + File.separator;
			File file = new File(dirStr);
			if(!file.exists())
			{
				file.mkdirs();
			}
		}

		dir = dirStr;
		return dir;
	}

	/**
	 * The asset is copied again before every load, so the jar that loads always matches the
	 * bundled asset.
	 */
	private boolean loadHackDex()
	{
		copyHackDex();

		try
		{
			Class.forName("dalvik.system.BaseDexClassLoader");
		}
		catch (ClassNotFoundException e)
		{

		}

		String libPath = getHackJar();
		return loadDex(mContext, libPath);
	}


	private String getHackJar()
	{
		String dirStr = getPatchDir();
		return dirStr + "AdHack.jar";
	}

	/**
	 * Staging location for a freshly written patch; injectPatch renames it to AdPatch.jar on its
	 * next run.
	 */
	public String getNewPatchFilePath()
	{
		String dirStr = getPatchDir();
		return dirStr + "AdPatchNew.jar";
	}

	private String getPatchJar()
	{
		String dirStr = getPatchDir();
		return dirStr + "AdPatch.jar";
	}

	public static boolean isInjected()
	{
		return isInjected;
	}

}
