// Stand-in for the closed VR renderer of the TVK player engine: a VR view mode with its configuration.
package com.tencent.qqlive.mediaplayer.vr.view;

import java.util.HashMap;
import java.util.Map;

public class ViewType {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private final Map<String, Object> params = new HashMap<String, Object>();

        public Map<String, Object> getParams() {
            return params;
        }
    }
}
