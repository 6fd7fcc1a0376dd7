// Stand-in for the closed dynamic-dex loader (org.ixnefen.dynamic) of the page parser: it loads no code, so it has no dex version.
package org.ixnefen.dynamic;

import android.content.Context;

import com.belravex.parserutils.Version;

public class DynamicManager {
    private static DynamicManager instance;
    private Version upgradeVersion;
    private String[] updateParams = new String[0];

    public static synchronized DynamicManager getInstance() {
        if (instance == null) {
            instance = new DynamicManager();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public String getDexVersion() {
        return "";
    }

    public void setUpgradeVersion(Version version) {
        upgradeVersion = version;
    }

    public void setUpdateParams(String devicesId, String series, String version, String ip, String osv) {
        updateParams = new String[]{devicesId, series, version, ip, osv};
    }
}
