/*
 * Holds one pending upload of text lines for the speech cloud, either channel names or contacts,
 * with one shared instance per type. getData joins the list into UTF-8 bytes once and caches them.
 * needUpload compares an MD5 of those bytes with the one saved by storeSuccess in the "mscupload"
 * preferences, so unchanged data can be skipped. The retry delay doubles on every
 * refreshuNextUploadTime call.
 */
package com.iflytek.xiri.video.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.utility.MyLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public class UploadItem {
	public static final int TYPE_CHANNEL = 0;
	public static final int TYPE_CONTACT = 1;

	byte[] mDatas = null;
	List mUploadList = null;
	Context mContext = null;
	/**
	 * Retry delay in milliseconds, starting at one minute.
	 */
	long mNextUploadTime = 1000 * 60;
	int mType = -1;

	private static UploadItem gChannelUpload = null;
	private static UploadItem gContactUpload = null;

	/**
	 * Returns the single instance for the type, creating it on the first call. Later calls swap in
	 * the new list and clear the cached bytes so getData rebuilds them, while the first call's
	 * context is kept. Because the instance is shared, a queue can test for it with contains.
	 * Unknown types return null.
	 */
	public static UploadItem CreateUpladItem(List dataList, int type,
			Context context) {
		switch (type) {
		case TYPE_CHANNEL:
			if (gChannelUpload == null) {
				gChannelUpload = new UploadItem(dataList, type, context);
			} else {
				gChannelUpload.mDatas = null;
				gChannelUpload.mUploadList = dataList;
			}
			return gChannelUpload;
		case TYPE_CONTACT:
			if (gContactUpload == null) {
				gContactUpload = new UploadItem(dataList, type, context);
			} else {
				gContactUpload.mDatas = null;
				gContactUpload.mUploadList = dataList;
			}
			return gContactUpload;
		}

		return null;
	}

	private UploadItem(List dataList, int type, Context context) {
		mUploadList = dataList;
		mContext = context;
		mType = type;
	}

	/**
	 * Each entry is cast to String and followed by a newline; e.g. ["A","B"] gives "A\nB\n", and
	 * an empty list gives zero bytes.
	 */
	public byte[] getData() {
		if (mDatas == null) {
			String str = "";
			Iterator it = mUploadList.iterator();
			while (it.hasNext()) {
				str += ((String) it.next()) + "\n";
			}
			try {
				mDatas = str.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return mDatas;
	}

	public String getInitPara() {
		String initPara = "";
		// The device ID is used only when non-empty; otherwise dvc and auth_id are left blank.
		if(Constants.getDvcID(mContext)!=null&&!"".equals(Constants.getDvcID(mContext))){
			initPara = Constants.getDvcID(mContext);
		}
		
		String param="";
			
		// An unknown type returns "".
		switch (mType) {
		case TYPE_CHANNEL:
			param ="sub=com,udn=tvword,dtt=tvword,opt=add,dvc="+initPara+",auth_id="+initPara;
			break;
		case TYPE_CONTACT:
			param ="ent=tv,sub=uup,dtt=contact,dvc="+initPara;
			break;
		}

		return param;
	}
	
	public String getMscFlag() {
		String mscFlag = "";
		switch (mType) {
		case TYPE_CHANNEL:
			mscFlag = "tvword";
			break;
		case TYPE_CONTACT:
			mscFlag = "contact";
			break;
		}

		return mscFlag;
	}

	public long getNextUploadTime() {
		return mNextUploadTime;
	}

	public boolean needUpload() {
		byte[] data = getData();
		if (data != null) {
			MessageDigest digest = null;
			try {
				digest = java.security.MessageDigest.getInstance("MD5");
				// Flag 0 is Base64.DEFAULT; storeSuccess encodes the same way, so equal data
				// yields equal strings.
				String encode = Base64.encodeToString(digest.digest(data), 0);
				SharedPreferences sp = mContext
						.getSharedPreferences("mscupload", 0);
				String oldEncode = sp.getString("channel_md5", "");
				if (encode.equals(oldEncode)) {
					MyLog.logD("MSC_Para_uup",	"upload() exit beacuse same md5");
					return false;
				}
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				
			}
			// If MD5 is unavailable, the upload goes ahead.
			return true;
		}
		return false;
	}

	public void refreshuNextUploadTime() {
		// Doubles after every failure: 60 s, 120 s, 240 s, with no upper bound.
		mNextUploadTime *= 2;
	}

	public void storeSuccess() {
		byte[] data = getData();
		if (data != null) {
			MessageDigest digest = null;
			try {
				digest = java.security.MessageDigest.getInstance("MD5");
				String encode = Base64.encodeToString(digest.digest(data), 0);
				SharedPreferences sp = mContext
						.getSharedPreferences("mscupload", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("channel_md5", encode);
				editor.commit();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
	}

}
