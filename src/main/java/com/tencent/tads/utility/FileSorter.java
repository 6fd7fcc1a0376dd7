package com.tencent.tads.utility;

import java.io.File;

public final class FileSorter
{
  public static void sortFilesByModifiedTime(File[] files)
  {
    if ((files == null) || (files.length < 2))
      return;
    long[] modifiedTimes = new long[files.length];
    int i = files.length;
    int j = 0;
    int k = 0;
    while (j < i)
    {
      modifiedTimes[k] = files[j].lastModified();
      j++;
      k++;
    }
    File[] sorted = new File[modifiedTimes.length];
    boolean[] taken = new boolean[modifiedTimes.length];
    // selection sort: each round takes the oldest file not yet taken
    for (int m = 0; m < modifiedTimes.length; m++)
    {
      int oldest = 0;
      int i1 = taken.length;
      for (int i2 = 0; (i2 < i1) && (taken[i2]); i2++)
        oldest++;
      long oldestTime = modifiedTimes[oldest];
      int i3 = oldest + 1;
      while (i3 < modifiedTimes.length)
      {
        if ((!taken[i3]) && (modifiedTimes[i3] < oldestTime))
        {
          oldest = i3;
          oldestTime = modifiedTimes[i3];
        }
        i3++;
      }
      taken[oldest] = true;
      sorted[m] = files[oldest];
    }
    File[] arrayOfFile2 = sorted;
    int i4 = arrayOfFile2.length;
    int i5 = 0;
    int i6 = 0;
    while (i5 < i4)
    {
      files[i6] = arrayOfFile2[i5];
      i5++;
      i6++;
    }
  }
}
