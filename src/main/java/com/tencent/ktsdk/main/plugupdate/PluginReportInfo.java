/*
 * Pairs a result code and message with the PluginInfo they concern, built either empty and filled
 * by setters or all at once through the three-argument constructor.
 */
package com.tencent.ktsdk.main.plugupdate;

/** One plugin load or update result waiting to be reported. */
public class PluginReportInfo {
    /**
     * Defaults to 0 when the no-argument constructor is used and setCode never runs.
     */
    private int code;
    private PluginInfo pluginInfo;
    private String message;

    public PluginReportInfo() {
    }

    public PluginReportInfo(int code, PluginInfo pluginInfo, String message) {
        this.code = code;
        this.pluginInfo = pluginInfo;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
