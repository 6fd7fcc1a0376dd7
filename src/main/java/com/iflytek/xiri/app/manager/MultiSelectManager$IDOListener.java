package com.iflytek.xiri.app.manager;

import java.util.List;

/**
 * Callback for the outcome of a category request.
 */
public abstract interface MultiSelectManager$IDOListener
{
  public abstract void onArgusNotSupport(List argusList);
  
  /**
   * Receives the package chosen to handle the request.
   */
  public abstract void onDo(String packageName);
  
  public abstract void onNothingSupport();
}
