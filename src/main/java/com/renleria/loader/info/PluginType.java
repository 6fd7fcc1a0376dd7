/*
 * Two plugin kinds, each tied to a string label, with fromLabel mapping a label back to its
 * constant.
 */
package com.renleria.loader.info;

public enum PluginType {
    /** 模块插件 */
    MODULE("module"),
    /** 主包插件 */
    MODULE_HOST("moduleHost");
    String label;

    PluginType(String label) {
        this.label = label;
    }

    /**
     * Matching is exact and case-sensitive. An unknown label throws RuntimeException, and a null
     * label throws NullPointerException from the string switch.
     */
    public static PluginType fromLabel (String label) {
        PluginType pType;
        switch (label) {
            case "module":
                pType = MODULE;
                break;
            case "moduleHost":
                pType = MODULE_HOST;
                break;
            default:
                throw new RuntimeException("the type " + label + " is not exit!!");
        }
        return pType;
    }


}
