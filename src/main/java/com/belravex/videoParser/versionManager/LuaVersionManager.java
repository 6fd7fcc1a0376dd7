/*
 * Keeps downloadable Lua scripts under the app's files directory in luas/<version>, with the
 * current version stored under CurLuaVer in the "luas" preferences. The target Version comes from
 * setUpgradeVersion or, in debug mode, from JSON fetched inside NeedUpdate. Callers run
 * NeedUpdate, then Update to download, MD5-check and unzip the package into a folder named after
 * the new version, then SaveNewVersion to delete the old folder and record the new version.
 * NeedUpdate fills curVer, curScriptPath and newVer, and SaveNewVersion relies on those values.
 */
package com.belravex.videoParser.versionManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.belravex.parserutils.HttpDnsUtil;
import com.belravex.parserutils.MD5Util;
import com.belravex.parserutils.MLog;
import com.belravex.parserutils.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class LuaVersionManager {
	private final String TAG = "LuaVersionManager";
	/**
	 * Preference key holding the installed script version; read by getCurVersionInfo and written
	 * by SaveNewVersion.
	 */
	private final String key_curLuaVer = "CurLuaVer";
	public static final String PREF_NAME = "luas";
	
	private String 	filePath = "";
	private String 	luaPath = "";
	private String 	sep = "/";
	private String	curVer = "";
	private String 	newVer = "";
	/**
	 * Folder of the installed version, set by NeedUpdate and moved to newScriptPath by
	 * SaveNewVersion.
	 */
	private String	curScriptPath = "";
	/**
	 * Folder Update extracts into; stays empty until Update reaches extraction.
	 */
	private String	newScriptPath = "";
	private SharedPreferences share = null;
	private Context context = null;
	/**
	 * Target version; Update reads its downUrl, md5 and version, so it must be set before Update
	 * runs.
	 */
	private Version new_ver = null;
	/**
	 * Static, so SetUpdateHost changes the host for every instance's later request URL.
	 */
	private static String host = "update.example";
	
	/**
	 * Filled by setUpdateParams and appended to the query URL by getRequestUrl; empty strings
	 * until then.
	 */
	private String mAppVersion = "";
	private String mSeries = "";
	private String mDeviceId = "";
	private String mIp = "";
	private String mDesc = "";
	
	/**
	 * The first %s takes host and the second takes device, in that order.
	 */
	public String luaVerAddr = "http://%s/upgrade/Service/moretvComponent?componenttype=6&from=%s";
	
	/**
	 * 设备标识
	 */
	public String device = "";
	
	/**
	 * 是否操作调试地址的升级文件
	 */
	public boolean debug = false;
	
	/**
	 * Only computes paths: the luas directory itself is created later by Update.
	 */
	public LuaVersionManager(Context ctx){
		super();
		context = ctx;
		share = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		sep = File.separator;
		filePath = context.getFilesDir().getPath();
		luaPath = filePath + sep + "luas";
	}
	/**
	 * 检查版本是否需要更新
	 * @return
	 */
	public boolean NeedUpdate(){
		// Versions are compared by string equality, not order, so stored 1.0 against a target of
		// 0.9 still returns true. Outside debug mode, with no Version set, it returns false, and
		// the return in finally discards any exception.
		boolean isNeedUpdate = false;
		try {
			curVer = getCurVersionInfo();		//获取本地版本信息
			curScriptPath = luaPath + sep + curVer;
			if (debug) {
				new_ver = getNewVersionInfo("http://172.16.10.10/data/lua_auto_upgrade/upgrade/test/upgrade.json");
			} else {
				if (new_ver != null && !new_ver.valid) {
				}
			}
			if(new_ver != null){
				newVer = new_ver.version;
				if (!newVer.equals(curVer))
					isNeedUpdate = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			return isNeedUpdate;
		}
	}
	
	/**
	 * Formats host and device, then appends app version, wired and Wi-Fi MACs with colons removed,
	 * series, URL-encoded product model, serial and version, device id, ip and desc. The += runs
	 * only after toString succeeds, so if any step throws, only the base URL is returned.
	 */
	private String getRequestUrl() {
		String ret = String.format(luaVerAddr, host, device);

		try {
			ret += new StringBuffer().append("&version=").append(mAppVersion)
					.append("&mac=")
					.append(AppNetUtil.getMacAddress().replace(":",""))
					.append("&series=").append(mSeries)
					.append("&productModel=")
					.append(URLEncoder.encode(SystemInfo.getProductModel(),"UTF-8"))
					.append("&productSerial=")
					.append(URLEncoder.encode(SystemInfo.getProductSerial(),"UTF-8"))
					.append("&productVersion=")
					.append(URLEncoder.encode(SystemInfo.getProductVersion(),"UTF-8"))
					.append("&wifiMac=")
					.append(AppNetUtil.getWifiMacAddress(context).replace(":","")).append("&deviceId=")
					.append(mDeviceId).append("&ip=").append(mIp).append("&desc=")
					.append(mDesc)
					.toString();
		} catch (Exception e) {
		}

		return ret;
	}
	/**
	 * 更新版本
	 * @return
	 */
	public boolean Update() {
		try {
			// 获取最新版本脚本压缩包
			boolean srcDown = false;

			File fPath = new File(luaPath);
			if (!fPath.exists()) {
				fPath.mkdirs();
			}

			// 从http拉取最新的zip包
			String tmpZip = luaPath + sep + "luaSrcTmp.zip";
			// 下载文件, 最多尝试3次
			for (int i = 0; i < 3; i++) {
				srcDown = downHttpFile(new_ver.downUrl, tmpZip);
				if (srcDown)
					break;
			}

			if (!srcDown) {
				Log.e(TAG, "update lua version error! download lua src file fiald.");
				return false;
			}

			// 判断此zip包md5是否符合
			File fileOut = new File(tmpZip);
			// Case-insensitive, so upper- or lower-case hex in the Version both match.
			String tmpMD5 = MD5Util.getFileMD5String(fileOut);
			if (!tmpMD5.equalsIgnoreCase(new_ver.md5)) {
				Log.e(TAG, "update lua version error! md5 can not be matched.");
				return false;
			}

			// 解压
			newScriptPath = luaPath + sep + new_ver.version;
			boolean isExtract = extractFiles(tmpZip, newScriptPath);

			// 删除原zip文件
			deleteFile(fileOut);

			// The zip was already removed above, so it is gone whether extraction worked or not.
			if (!isExtract) {
				Log.e(TAG, "update lua version error! extract zip file fiald.");
				return false;
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * 升级完成
	 */
	public void SaveNewVersion(){
		try{
			// Runs only when NeedUpdate or Update produced a differing version: it deletes the
			// folder of the version NeedUpdate read, commits the new one synchronously, and points
			// curScriptPath at the folder Update extracted into.
			if(newVer!="" && !newVer.equals(curVer)){
				//删除旧版本文件
				File fDelete = new File(curScriptPath);
				deleteFile(fDelete);
				
				SharedPreferences.Editor editor = share.edit();
				editor.putString(key_curLuaVer, newVer).commit();
				curVer = newVer;
				curScriptPath = newScriptPath;
				MLog.i(TAG, "update to latest version: "+newVer);
			}
		}
		catch(Exception e){
			MLog.e(TAG, MLog.separator+" error's occured in SaveNewVersion() "+MLog.separator);
			e.printStackTrace();
			MLog.e(TAG, MLog.separator+" error end "+MLog.separator);
		}
	}
	
	public String GetNewLuaPath(){
		return newScriptPath;
	}
	
	public String GetCurLuaPath(){
		return curScriptPath;
	}
	
	public static void SetUpdateHost (String updateHost) {
		host = updateHost;
	}
	
	/**
	 * Values go into the query URL as given, without URL encoding.
	 */
	public void setUpdateParams(final String deviceId, final String series,
			final String appVersion, final String ip, final String desc) {
		mDeviceId = deviceId;
		mSeries = series;
		mAppVersion = appVersion;
		mIp = ip;
		mDesc = desc;
	}
	
	/**
	 * Outside debug mode this is the only way to supply the Version that NeedUpdate compares and
	 * Update downloads.
	 */
	public void setUpgradeVersion(Version ver) {
		MLog.i(TAG , "setUpgradeVersion " + ver);
		new_ver = ver;
	}
	
	/**
	 * Returns null when the fetch, JSON parsing or genComponentVersion throws, because the return
	 * in finally discards the exception.
	 */
	private Version getNewVersionInfo(String url) {
		Version ver = null;
		try {
			MLog.i(TAG, "get lua version from:  "+url);
			String temp = HttpDnsUtil.getHttpData(url);
			JSONObject obj = new JSONObject(temp);
			ver = Version.genComponentVersion(obj);
		}
		catch (Exception e) {
			MLog.e(TAG, MLog.separator+" error's occured in getNewVersionInfo() "+MLog.separator);
			e.printStackTrace();
			MLog.e(TAG, MLog.separator+" error end "+MLog.separator);
		}
		finally {
			return ver;
		}
		
	}
	
	public String getCurVersionInfo(){
		// This local shadows the field, so the field is not changed here; NeedUpdate assigns the
		// result itself.
		String curVer = null;
		try {
			// Gives 1.0 when no version has ever been saved.
			curVer = share.getString(key_curLuaVer,"1.0");
			Log.i(TAG, "local version: "+curVer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			return curVer;
		}
	}
    /**
     * Copies the response body to filePath in 1 KB chunks, replacing any existing file; any
     * exception is logged and gives false.
     */
    private boolean downHttpFile(String URLString, String filePath) {
    	try {
	    	HttpURLConnection connection = HttpDnsUtil.createURLConnection(URLString);
	    	connection.connect();
	    	BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
	    	FileOutputStream out = new FileOutputStream(filePath);
	    	MLog.i(TAG, "downloading file: "+URLString);
	    	int size = 0;
	    	byte[] buf = new byte[1024];
	    	while ((size =in.read(buf)) != -1) {
	    	   out.write(buf, 0, size);
	    	}
	    	out.close();
	    	in.close();
	    	connection.disconnect();
	    	return true;
    	}
    	catch (Exception e) {
    		MLog.e(TAG, MLog.separator+" error's occured in downHttpFile() "+MLog.separator);
    		e.printStackTrace();
    		MLog.e(TAG, MLog.separator+" error end "+MLog.separator);
    	}
    	return false;
    }
	/**
	 * 解压缩zip文件到指定目录
	 * @param zipfile
	 * @param unzipDir
	 * @return
	 */
	private boolean extractFiles(String zipfile, String unzipDir){
		boolean ret = false;
		        
		try {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(zipfile));
				//建立解压目录
				File fUnzipDir = new File(unzipDir);
				if(!fUnzipDir.exists()) fUnzipDir.mkdirs();
				
				// An entry named ../x resolves outside unzipDir and is skipped below, and the
				// appended separator also rejects a sibling such as luas/2.0x when the target is
				// luas/2.0.
				for(ZipEntry entry = zip.getNextEntry();entry != null; entry = zip.getNextEntry()){
					// skip entries whose path would leave the target directory
					if (!new File(unzipDir, entry.getName()).getCanonicalPath()
							.startsWith(fUnzipDir.getCanonicalPath() + File.separator)) {
						continue;
					}
		    		if(entry.isDirectory()){
		    			String name = entry.getName();
		    			// Directory entry names end with a slash, which is dropped here, so lib/
		    			// becomes lib.
		    			name = name.substring(0, name.length()-1);
		    			File dir = new File(unzipDir+File.separator+name);
		    			dir.mkdirs();
		    		}
		    		else{
		    			int BUFFER = 1024*10;
		    			String name = entry.getName();
		    			//单个解压的目标文件
		    			File destFile = new File(unzipDir+File.separator+name);
		    			// Parents are created because a file entry may come before its directory
		    			// entry, or without one.
		    			destFile.getParentFile().mkdirs();
		    			destFile.createNewFile();
		    			// write the output file
		    			FileOutputStream fos = new FileOutputStream(destFile);
		    			int size = 0;
		    			byte[] buf = new byte[BUFFER];
		    			// zip.read returns -1 at the end of the current entry, not of the archive,
		    			// so this loop copies one file.
		    			while ((size =zip.read(buf)) != -1) {
		    				fos.write(buf, 0, size);
		    	    	}
		    			fos.flush();
		    			fos.close();
		    		}
		    	}
				zip.close();
		        // Reached only if every entry was handled; after an exception this stays false,
		        // while files already written stay on disk.
		        ret = true;
			}
			catch (Exception e) {
				MLog.e(TAG, MLog.separator+" error's occured in extractFiles() "+MLog.separator);
				e.printStackTrace();
				MLog.e(TAG, MLog.separator+" error end "+MLog.separator);
			}
		return ret;
	}
	
	/**
	 * Deletes children before their directory, since File.delete does not remove a non-empty
	 * directory. Returns true whenever the path existed, whatever the individual deletes returned.
	 */
	private boolean deleteFile(File file) {
		boolean isSuccess = false;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
			isSuccess = true;
		} else {
			MLog.i(TAG, file.getName() + " does not exist.");
		}
		return isSuccess;
	}
	/**
	 * Hashes the file in 1 KB reads and returns the digest as 32 upper-case hex characters, or
	 * null on any error.
	 */
	private String md5sum(String filename) {
	    InputStream fis;
	    byte[] buffer = new byte[1024];
	    int numRead = 0;
	    MessageDigest complete;
	    try {

	       fis = new FileInputStream(filename);
	       complete = MessageDigest.getInstance("MD5");

	       do {
	            numRead = fis.read(buffer);
	            // The do-while ends on the first read that returns 0 or -1.
	            if (numRead > 0)
	                    complete.update(buffer, 0, numRead);
	       } while (numRead > 0);
	       fis.close();
	       byte[] b = complete.digest();

	      // 字节数组转换为 十六进制 数
	       String out="";
	       char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	       StringBuilder sb = new StringBuilder(b.length * 2);
	       for (int i = 0; i < b.length; i++) {
	           // Each byte gives two digits, high nibble first, so byte 0x3C gives 3 then C.
	           sb.append(hexArray[(b[i] & 0xf0) >>> 4]);
	           sb.append(hexArray[b[i] & 0x0f]);
	       }
	          out=sb.toString();
	       return out; // 32
	    } catch (Exception e) {
	      e.printStackTrace();
	      return null;
	   }
	}
}
