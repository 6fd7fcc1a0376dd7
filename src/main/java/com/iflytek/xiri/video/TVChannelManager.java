/*
 * Asks this app's own service to refresh its TV channel list by sending the names in a
 * start-service intent with the tvchannel UPDATE action; the stored context supplies both the
 * package name and the startService call.
 */
package com.iflytek.xiri.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.List;

public class TVChannelManager {
	
	private Context _mContext;
	
	public TVChannelManager(Context mContext) {
		this._mContext = mContext;
	}
	
    public void update(List<String> channelList) {
    	MyLog.logD("TVChannelManager", "update " + channelList);
    	if(channelList != null)
    	{
        	Intent intent = new Intent("com.iflytek.xiri.inside.tvchannel.UPDATE");
        	Bundle bundle = new Bundle();
        	// The list is cast to ArrayList because the bundle stores only that type, so callers
        	// must pass an ArrayList or the cast throws; a null list sends nothing.
        	bundle.putStringArrayList("channels", (ArrayList) channelList);
        	intent.putExtras(bundle);
        	
        	intent.setPackage(_mContext.getPackageName());
        	_mContext.startService(intent);
    	}
    }
    
    public void update(List<String> channelList, List<String> mscChannelList) {
    	MyLog.logD("TVChannelManager", "update " + channelList);
    	if(channelList != null)
    	{
        	Intent intent = new Intent("com.iflytek.xiri.inside.tvchannel.UPDATE");
        	Bundle bundle = new Bundle();
        	bundle.putStringArrayList("channels", (ArrayList) channelList);
        	// Only the first list is checked for null, so the second may be null and is still
        	// stored under its own key.
        	bundle.putStringArrayList("mscchannels", (ArrayList) mscChannelList);
        	intent.putExtras(bundle);
        	
        	intent.setPackage(_mContext.getPackageName());
        	_mContext.startService(intent);
    	}
    }
}
