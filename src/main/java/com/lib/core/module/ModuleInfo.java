/*
 * Plain mutable holder for a module's id, type, level, class name and enabled flag, with one
 * getter and setter per field and no checks. ModuleManager reads the nested ModuleInfo type from
 * AppConfig instead of this class.
 */
package com.lib.core.module;

public class ModuleInfo {
    private int id;
    private int type;
    private int level;
    private String className;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
