/*
 * Holds the detail page's main module list and a separate list of extra modules.
 */
package com.app.basic.detail.model;

import java.util.List;

public class DetailModuleGroup {
    public List<DetailInfo> modules;
    public List<DetailInfo> extraModules;
}
