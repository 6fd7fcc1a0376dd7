/*
 * Describes what a managed native library provides: a tag that names its folder and preference
 * keys, the file names that must all exist, a compatibility value, and a setter that receives the
 * chosen folder.
 */
package com.dranorix.libupdate2;

import java.util.ArrayList;

public interface IUpdatableLibrary {   
    public String getLibraryTag();
    
    public ArrayList<String> getLibNames();
        
    public String getUpgradeCheckUrl();
    
    public int getCompatible();
    
    public void setLibFolder(String libFolderAbsolutePath);
    
    public String getInitSdkVersionString();
    
    public String getUpgradeCheckURI();

    public String getPluginType();

    public String getPluginName();

    public String getLocationUrl();

    public String getLocationInfo();
    
    public String getUpgradeInfo(String key);
}
