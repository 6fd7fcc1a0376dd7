package com.iflytek.xiri.app.manager;

/**
 * Callback for the result of the app chooser.
 */
public abstract interface MultiSelectManager$IMultiAppListener
{
  /**
   * Receives the package picked with the default box checked.
   */
  public abstract void onDefaultCheckBoxSelect(String packageName);
  
  public abstract void onNormalAppSelect(String packageName);
  
  public abstract void onNothingSelect();
}
