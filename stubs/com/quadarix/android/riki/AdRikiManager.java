// Stand-in for the ad service's manager (the app's ad message listener and ad code loader; ads are
// not rebuilt): it has no ad service to listen to and no ad code to load.
package com.quadarix.android.riki;

/**
 * What the start page and the launcher call: registerMessageListener and startDexFile, which do nothing.
 */
public class AdRikiManager {
    private static final AdRikiManager instance = new AdRikiManager();

    public static AdRikiManager getInstance() {
        return instance;
    }

    public void registerMessageListener() {
    }

    public void startDexFile() {
    }
}
