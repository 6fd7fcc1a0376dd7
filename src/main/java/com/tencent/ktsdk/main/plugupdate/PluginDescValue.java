/*
 * Holds the parsed fields of a plugin description, keeping the version as text and turning it into
 * a number only on demand.
 */
package com.tencent.ktsdk.main.plugupdate;

import java.util.List;
import java.util.Map;

/** The description file of a plugin package. */
public class PluginDescValue {
    public String mVersionName;
    public String mVersion;
    public String mPluginName;
    public String mType;
    public List<PluginDepend> mDepends;
    public Map<String, String> mFilesMD5;

    /** mVersion as a number, or -1 when it is missing or not a number. */
    public int getVersionCode() {
        try {
            // trim() lets " 12 " parse as 12, while a value such as "1.2" or one past int range
            // throws and gives -1.
            return Integer.parseInt(mVersion.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
