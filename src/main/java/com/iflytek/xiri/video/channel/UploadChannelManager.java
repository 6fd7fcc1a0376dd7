/*
 * Wraps a list of channel names in an UPDATE intent and starts a service in the caller's own
 * package with it; UploadService handles this action.
 */
package com.iflytek.xiri.video.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.List;

public class UploadChannelManager {
	private Context _mContext = null;

	public UploadChannelManager(Context _mContext) {
		this._mContext = _mContext;
	}

	public void update(List channels) {
		MyLog.logD("TVChannelManager","update "+channels);
		// A null or empty list sends nothing.
		if (channels != null && channels.size() != 0) {
			Intent intent = new Intent(
					"com.iflytek.xiri.inside.tvchannel.UPDATE");
			Bundle bundle = new Bundle();
			// The cast requires the caller to pass an ArrayList; any other List type throws
			// ClassCastException.
			bundle.putStringArrayList("channels", (ArrayList) channels);
			intent.putExtras(bundle);
			intent.setPackage(_mContext.getPackageName());
			_mContext.startService(intent);
		}
	}

	public void update(List channels, List mscchannels) {
		MyLog.logD("TVChannelManager","update "+channels);
		 // Unlike the one-argument form, an empty list is still sent; mscchannels may be null, in
		 // which case the receiving service uses channels instead.
		 if (channels != null) {
			Intent intent = new Intent(
					"com.iflytek.xiri.inside.tvchannel.UPDATE");
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("channels", (ArrayList) channels);
			bundle.putStringArrayList("mscchannels", (ArrayList) mscchannels);
			intent.putExtras(bundle);
			intent.setPackage(_mContext.getPackageName());
			_mContext.startService(intent);
		}
	}

}
