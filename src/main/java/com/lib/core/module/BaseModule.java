/*
 * Base for modules that open pages. The six-argument openScreen drops the module details and falls
 * to the three-argument form, which loads the destination class by name, caches the route and
 * starts the page through PageManager, returning Router result codes. isRouterToThirdApp handles
 * routes that leave the app. The lifecycle hooks are empty for subclasses to fill, and the rest
 * are module properties, where name and enabled each back two pairs of accessors.
 */
package com.lib.core.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lib.control.PageManager;
import com.lib.control.page.PageActivity;
import com.lib.core.router.Router;

/**
 * A module that ModuleManager opens screens through: by default it records the route and starts
 * the page class named by the destination. Subclasses override the steps they handle otherwise.
 */
public abstract class BaseModule {
    private int id;
    /**
     * Backs both getName and getModuleName, so either setter changes both.
     */
    private String name;
    private int type;
    /**
     * Modules start enabled; this field backs both isEnabled and isModuleEnabled.
     */
    private boolean enabled = true;
    private String memoryDataId;
    private int memoryDataTimestamp;
    private boolean validInSCache;
    private boolean debug;
    private String version;
    private int versionCode;

    /**
     * Opens a screen as the central module: destination is the page class; the module name and
     * the plugin flag are for modules that load pages from plug-ins.
     */
    public int openScreen(Context context, Uri uri, int moduleId, String moduleName, String destination, boolean plugin) {
        // The base ignores moduleId, moduleName and plugin; subclasses that need them must
        // override this form.
        return openScreen(uri, context, destination);
    }

    /** Caches the route, then starts the page class named by destination. */
    @SuppressWarnings("unchecked")
    public int openScreen(Uri uri, Context context, String destination) {
        try {
            // destination must be a fully qualified class name; a name that doesn't load returns
            // RESULT_NOT_FOUND and leaves the cache untouched.
            Class<?> pageClass = Class.forName(destination);
            // The route is cached before startPage runs.
            cacheData(uri);
            // The cast is unchecked at runtime because of erasure, so the loaded class reaches
            // PageManager as it is.
            PageManager.getInstance().startPage(context, uri, (Class<? extends PageActivity>) pageClass);
            return Router.RESULT_OK;
        } catch (ClassNotFoundException e) {
            Log.e("BaseModule", "page not found: " + destination);
            return Router.RESULT_NOT_FOUND;
        }
    }

    /**
     * A route with linkType -1 opens another app, named by the route's packageName: true when
     * that app was started.
     */
    public boolean isRouterToThirdApp(Context context, Uri uri) {
        // Comparing on the literal also covers a missing linkType, which gives null and returns
        // false.
        if (!"-1".equals(uri.getQueryParameter("linkType"))) {
            return false;
        }
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity; the route is then left to the caller.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(String.valueOf(uri.getQueryParameter("packageName")));
        if (intent == null) {
            return false;
        }
        // NEW_TASK is needed because context may not be an Activity; setFlags replaces any flags
        // the launch intent had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Marks the route as this module's cached data, stamped in seconds. */
    public void cacheData(Uri uri) {
        // The route's full string is the cache id; a null route clears the id and marks the cache
        // invalid.
        setMemoryDataId(uri == null ? null : uri.toString());
        // Millis are cut to whole seconds to fit the int field.
        setMemoryDataTimestamp((int) (System.currentTimeMillis() / 1000));
        setValidInSCache(uri != null);
    }

    /**
     * The lifecycle hooks do nothing here; subclasses override the ones they need.
     */
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getModuleName() {
        return name;
    }

    public void setModuleName(String name) {
        this.name = name;
    }

    public int getModuleType() {
        return type;
    }

    public void setModuleType(int type) {
        this.type = type;
    }

    public boolean isModuleEnabled() {
        return enabled;
    }

    public void setModuleEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMemoryDataId() {
        return memoryDataId;
    }

    public void setMemoryDataId(String id) {
        this.memoryDataId = id;
    }

    public int getMemoryDataTimestamp() {
        return memoryDataTimestamp;
    }

    public void setMemoryDataTimestamp(int timestamp) {
        this.memoryDataTimestamp = timestamp;
    }

    public boolean isValidInSCache() {
        return validInSCache;
    }

    public void setValidInSCache(boolean valid) {
        this.validInSCache = valid;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
