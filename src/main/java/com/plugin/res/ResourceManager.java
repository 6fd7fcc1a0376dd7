/*
 * Holds no state and cannot be instantiated; getInstance returns ResManager.getInstance() on each
 * call.
 */
package com.plugin.res;

/**
 * The name some pages use for ResManager: every lookup goes to the single ResManager.
 */
public final class ResourceManager {

    private ResourceManager() {
    }

    public static ResManager getInstance() {
        return ResManager.getInstance();
    }
}
