/*
 * Sorts an array of files in place, oldest last-modified time first, by reading every timestamp
 * once and running a selection sort into a separate array that is then copied back.
 */
package com.tencent.tads.utility;

import java.io.File;

public final class FileSorter
{
  public static void sortFilesByModifiedTime(File[] files)
  {
    if ((files == null) || (files.length < 2))
      return;
    // Each file's time is read once here; a missing file reads as 0 and so sorts first.
    long[] modifiedTimes = new long[files.length];
    int fileCount = files.length;
    int readIndex = 0;
    int timeIndex = 0;
    while (readIndex < fileCount)
    {
      modifiedTimes[timeIndex] = files[readIndex].lastModified();
      readIndex++;
      timeIndex++;
    }
    File[] sorted = new File[modifiedTimes.length];
    boolean[] taken = new boolean[modifiedTimes.length];
    // selection sort: each round takes the oldest file not yet taken
    for (int round = 0; round < modifiedTimes.length; round++)
    {
      int oldest = 0;
      int slotCount = taken.length;
      // Starts the search at the first slot not yet taken, so the starting candidate is always one
      // still unplaced.
      for (int index = 0; (index < slotCount) && (taken[index]); index++)
        oldest++;
      long oldestTime = modifiedTimes[oldest];
      int candidate = oldest + 1;
      while (candidate < modifiedTimes.length)
      {
        // Strict < keeps ties in their original order. Example: times [30, 10, 20] make the rounds
        // pick 1, 2, 0, so the array becomes f1, f2, f0.
        if ((!taken[candidate]) && (modifiedTimes[candidate] < oldestTime))
        {
          oldest = candidate;
          oldestTime = modifiedTimes[candidate];
        }
        candidate++;
      }
      taken[oldest] = true;
      sorted[round] = files[oldest];
    }
    int sortedCount = sorted.length;
    int sortedIndex = 0;
    int writeIndex = 0;
    while (sortedIndex < sortedCount)
    {
      files[writeIndex] = sorted[sortedIndex];
      sortedIndex++;
      writeIndex++;
    }
  }
}
