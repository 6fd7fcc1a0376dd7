/*
 * Carries one plugin's upgrade response fields plus its local version code and update flag;
 * isHasNewVersion reads only mRetCode, mNewVersionUrl and the two version codes, so MD5, size and
 * force take no part in that decision.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.text.TextUtils;

/** The upgrade server's answer for one plugin, with the local version and the update result. */
public class PluginUpgradeItem {
    /**
     * Starts at -1 so an item never filled from a response cannot pass the ret 0 test.
     */
    public int mRetCode = -1;
    public String mRetMsg;
    public String mNewVersionBuild;
    public int mNewVersionCode;
    public String mNewVersionDesc;
    public String mNewVersionUrl;
    public int mNewVersionForce;
    public String mNewVersionMD5;
    public int mNewVersionSize;
    public String mFileName;
    public int mLocalVersionCode;
    public boolean mUpdateResult;

    /** True when the server answered ret 0 with a download link for a newer version. */
    public static boolean isHasNewVersion(PluginUpgradeItem item) {
        return item != null && item.mRetCode == 0 && !TextUtils.isEmpty(item.mNewVersionUrl)
                && item.mNewVersionCode > item.mLocalVersionCode;
    }
}
