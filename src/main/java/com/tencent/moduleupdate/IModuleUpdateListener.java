/*
 * Callbacks keyed by module name and file name: two boolean library loads, two file path lookups
 * and an update check.
 */
package com.tencent.moduleupdate;

public interface IModuleUpdateListener {
    boolean LoadSystemLibrary(String moduleName, String fileName);

    boolean LoadUpdateLibrary(String moduleName, String fileName);

    String GetSystemFilePath(String moduleName, String fileName);

    String GetUpdateFilePath(String moduleName, String fileName);

    void checkModuleUpdate(String moduleName, String fileName);
}
