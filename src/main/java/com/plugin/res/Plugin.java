/*
 * Holds no state and cannot be instantiated; getPlugin returns ResManager.getInstance() on each
 * call.
 */
package com.plugin.res;

/**
 * The name the player's pages use for ResManager: every lookup goes to the single ResManager.
 */
public final class Plugin {

    private Plugin() {
    }

    public static ResManager getPlugin() {
        return ResManager.getInstance();
    }
}
