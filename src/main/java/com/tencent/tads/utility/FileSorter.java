package com.tencent.tads.utility;

import java.io.File;

public final class FileSorter
{
  public static void sortFilesByModifiedTime(File[] paramArrayOfFile)
  {
    if ((paramArrayOfFile == null) || (paramArrayOfFile.length < 2))
      return;
    long[] arrayOfLong = new long[paramArrayOfFile.length];
    int i = paramArrayOfFile.length;
    int j = 0;
    int k = 0;
    while (j < i)
    {
      arrayOfLong[k] = paramArrayOfFile[j].lastModified();
      j++;
      k++;
    }
    File[] arrayOfFile1 = new File[arrayOfLong.length];
    boolean[] arrayOfBoolean = new boolean[arrayOfLong.length];
    // selection sort: each round takes the oldest file not yet taken
    for (int m = 0; m < arrayOfLong.length; m++)
    {
      int n = 0;
      int i1 = arrayOfBoolean.length;
      for (int i2 = 0; (i2 < i1) && (arrayOfBoolean[i2]); i2++)
        n++;
      long l1 = arrayOfLong[n];
      int i3 = n + 1;
      while (i3 < arrayOfLong.length)
      {
        if ((!arrayOfBoolean[i3]) && (arrayOfLong[i3] < l1))
        {
          n = i3;
          l1 = arrayOfLong[i3];
        }
        i3++;
      }
      arrayOfBoolean[n] = true;
      arrayOfFile1[m] = paramArrayOfFile[n];
    }
    File[] arrayOfFile2 = arrayOfFile1;
    int i4 = arrayOfFile2.length;
    int i5 = 0;
    int i6 = 0;
    while (i5 < i4)
    {
      paramArrayOfFile[i6] = arrayOfFile2[i5];
      i5++;
      i6++;
    }
  }
}
