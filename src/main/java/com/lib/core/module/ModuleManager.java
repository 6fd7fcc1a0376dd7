/*
 * Singleton that opens a module screen for a routed module id. When the config enables a center
 * module, the request is handed to the module set through setCurrentModule; otherwise modules are
 * created by reflection from the configured class name and cached by id in a map that
 * registerModule, getModule and releaseAll also use. Status 3 means no module was found or
 * created, and 4 means the configured module is disabled.
 */
package com.lib.core.module;

import android.content.Context;
import android.net.Uri;

import com.lib.core.config.AppConfig;
import com.lib.core.config.ConfigManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ModuleManager {
    private static final String TAG = "ModuleManager";
    private static volatile ModuleManager instance;
    BaseModule currentModule;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null argument is ignored, so the last non-null module stays current.
     */
    public void setCurrentModule(BaseModule module) {
        if (module != null) {
            currentModule = module;
        }
    }

    /**
     * Stops and then destroys each cached module before emptying the map; currentModule is left as
     * it was.
     */
    public void releaseAll() {
        for (BaseModule module : modules.values()) {
            module.onStop();
            module.onDestroy();
        }
        modules.clear();
    }

    /**
     * On the center path a current module must be set before any call, or this throws; its
     * openScreen receives the configured name and plugin fields.
     */
    public int openModule(int moduleId, Uri uri, Context context, String destination) {
        int status = 0;
        AppConfig appConfig = ConfigManager.getInstance().getConfig();
        if (appConfig.moduleConfig.useCenterModule) {
            if (currentModule == null) {
                throw new RuntimeException("please register the module center for router!!");
            }
            AppConfig.ModuleConfig.ModuleInfo moduleInfo = appConfig.moduleConfig.modulesById.get(moduleId);
            // A missing config entry for the id reports status 3, as module not found.
            if (moduleInfo == null) {
                status = 3;
            } else if (moduleInfo.enabled) {
                status = currentModule.openScreen(context, uri, moduleId, moduleInfo.name, destination, moduleInfo.plugin);
            } else {
                status = 4;
            }
        } else {
            status = createAndOpen(moduleId, uri, context, destination);
        }
        return status;
    }

    /**
     * A cached module is reused; otherwise the config entry must exist and be enabled, and its
     * class must have a no-argument constructor, which setAccessible allows to be private. Any
     * reflection failure is printed and leaves module null, giving status 3, as does a missing or
     * disabled entry. The new module is cached under the config id.
     */
    private int createAndOpen(int moduleId, Uri uri, Context context, String destination) {
        BaseModule module = null;
        if (modules.get(moduleId) != null) {
            module = modules.get(moduleId);
        } else {
            try {
                AppConfig.ModuleConfig.ModuleInfo moduleInfo = ConfigManager.getInstance().getConfig().moduleConfig.modulesById.get(moduleId);
                if (moduleInfo != null && moduleInfo.enabled) {
                    Constructor<?> c = Class.forName(moduleInfo.className).getDeclaredConstructor();
                    c.setAccessible(true);
                    module = (BaseModule) c.newInstance();
                    module.setId(moduleInfo.id);
                    module.setName(moduleInfo.name);
                    module.setEnabled(moduleInfo.enabled);
                    modules.put(moduleInfo.id, module);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        int status = 3;
        if (module != null) {
            // These three lifecycle calls run on every open, including for a module taken from the
            // cache.
            module.onCreate();
            module.onStart();
            module.onResume();
            status = module.openScreen(uri, context, destination);
        }
        return status;
    }

    private Map<Integer, BaseModule> modules = new HashMap<>();

    /**
     * First registration wins: an id already in the map keeps its existing module.
     */
    public void registerModule(int moduleId, BaseModule module) {
        if (modules.get(moduleId) == null) {
            modules.put(moduleId, module);
        }
    }

    public void unregisterModule(int moduleId) {
        if (modules.get(moduleId) != null) {
            modules.remove(moduleId);
        }
    }

    public BaseModule getModule(int moduleId) {
        return modules.get(moduleId);
    }
}
