// Stand-in for the closed native attribute table (org.ixnefen.extend) that the Lua parser scripts read.
package org.ixnefen.extend;

import java.util.HashSet;
import java.util.Set;

public class LuaSysAttr {
    private static final Set<Integer> features = new HashSet<>();
    private static String appVersion = "";
    private static int appVersionCode;

    public static synchronized void setFeatureEnabled(int feature, boolean enabled) {
        if (enabled) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }

    public static synchronized boolean hasFeature(int feature) {
        return features.contains(feature);
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setAppVersionCode(int code) {
        appVersionCode = code;
    }
}
