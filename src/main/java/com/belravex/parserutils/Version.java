/*
 * Reads an upgrade entry from JSON into version, download url and md5 strings, and marks it valid
 * when both the version and the url are present. Plug-in and component entries differ only in the
 * key that holds the version.
 */
package com.belravex.parserutils;

import org.json.JSONObject;

/**
 * A version of the parser scripts or plug-in offered by the upgrade service.
 */
public class Version {
    public String version = "";
    public String downUrl = "";
    public String md5 = "";
    public boolean valid;

    /** From an entry of the plug-in list ("pluginName", "version", "url", "md5"). */
    public static Version genPluginVersion(JSONObject json) {
        return gen(json, "version");
    }

    /** From an entry of the component list ("componenttype", "versionName", "url", "md5"). */
    public static Version genComponentVersion(JSONObject json) {
        return gen(json, "versionName");
    }

    private static Version gen(JSONObject json, String versionKey) {
        Version ver = new Version();
        if (json != null) {
            // Each field falls back to a second key, and optString gives "" when both are absent,
            // so fields read from JSON are never null; a component entry with only "version" still
            // reads.
            ver.version = json.optString(versionKey, json.optString("version"));
            ver.downUrl = json.optString("url", json.optString("downUrl"));
            ver.md5 = json.optString("md5");
        }
        // md5 plays no part in validity. A null json leaves every field empty and valid false.
        ver.valid = ver.version.length() > 0 && ver.downUrl.length() > 0;
        return ver;
    }

    @Override
    public String toString() {
        return "Version{" + version + ", " + downUrl + ", " + md5 + ", valid=" + valid + "}";
    }
}
