package com.iflytek.xiri.app.manager;

import java.util.Comparator;

/**
 * Sorts package names by last update time, newest first.
 */
class MultiSelectManager$ComparatorList
  implements Comparator
{
  final MultiSelectManager manager;

  MultiSelectManager$ComparatorList(MultiSelectManager manager)
  {
    this.manager = manager;
  }

  public int compare(Object lhs, Object rhs)
  {
    return compare((String) lhs, (String) rhs);
  }

  // Orders the most recently updated package first
  public int compare(String lhs, String rhs)
  {
    // Equal times, older lhs or any lookup failure all give 1, so the ordering is not symmetric
    // for ties or missing packages.
    int result = 1;
    try
    {
      // Reads the static context, which getInstance must have set before sorting.
      long lhsUpdateTime = MultiSelectManager.mContext.getPackageManager().getPackageInfo(lhs, 8192).lastUpdateTime;
      long rhsUpdateTime = MultiSelectManager.mContext.getPackageManager().getPackageInfo(rhs, 8192).lastUpdateTime;
      if (lhsUpdateTime > rhsUpdateTime) {
        result = -1;
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }
}
