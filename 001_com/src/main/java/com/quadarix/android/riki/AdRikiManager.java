package com.quadarix.android.riki;

/**
 * Stand-in for the ad service's manager (ads are not rebuilt): it has no ad service to listen to
 * and no ad code to load.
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
