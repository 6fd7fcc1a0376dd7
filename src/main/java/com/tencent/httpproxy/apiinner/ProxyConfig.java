/*
 * Lazily created singleton that holds the proxy's server config and update-module config. Each
 * setter stores its value and pushes it to FactoryManager's play manager only when that manager is
 * backed by the AIDL service.
 */
package com.tencent.httpproxy.apiinner;

import android.text.TextUtils;

import org.json.JSONObject;

public class ProxyConfig {
    private static ProxyConfig instance = null;
    private String serverConfig = null;
    private String updateModuleConfig = null;
    private boolean enabled = true;
    /** How long a proxy request waits for its answer, in ms. */
    private int timeout = 10 * 1000;

    private ProxyConfig() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ProxyConfig getInstance() {
        if (instance == null) {
            instance = new ProxyConfig();
        }
        return instance;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setServerConfig(String serverConfig) {
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(serverConfig);
                if (jsonObject.has("httpproxy_config")) {
                    // Copies only the httpproxy_config key, so {"a":1,"httpproxy_config":{"t":5}}
                    // is stored as {"httpproxy_config":{"t":5}}. Input without that key leaves the
                    // stored value unchanged.
                    JSONObject fullObj = new JSONObject(jsonObject, new String[]{"httpproxy_config"});

                    this.serverConfig = fullObj.toString();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Invalid JSON returns here, so nothing is forwarded.
                return;
            }
            // Forwards the whole original string, not the filtered copy. getPlayManager may itself
            // build a manager as a side effect.
            if ((FactoryManager.getPlayManager() != null) && (FactoryManager.getUseAIDL())) {
                FactoryManager.getPlayManager().setServerConfig(serverConfig);
            }
        }
    }

    public void setUpdateModuleConfig(String config) {
        // Stores null or empty values too, unlike setServerConfig.
        this.updateModuleConfig = config;
        if ((FactoryManager.getPlayManager() != null) && (FactoryManager.getUseAIDL())){
            FactoryManager.getPlayManager().setUpdateModleServerConfig(config);
        }
    }
}
