/*
 * Merges a CycleItemInfo's per-channel program lists into one list and finds which program should
 * play now, or which one comes next. requestProgramList must run first to fill that list.
 * locationCurProgram then matches the current time of day against each item's begin and end times
 * and passes the item, with its seek offset and index, to the LocationCallback. findNextProgram
 * counts from the callback's current index, and the methods that arrange and locate programs are
 * synchronized on the helper.
 */
package com.hm.playsdk.info.impl.cycle.util;

import android.annotation.SuppressLint;

import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo.PROGRAM_LIST;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM;
import com.hm.playsdk.util.PlayUtil;
import com.lib.service.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 内容播放列表
 */
public class ProgramLocationHelper {
  private static final String LOG_TAG = "ProgramLocationHelper ";

  private LocationCallback callback = null;
  /**
   * Built by arrangeProgramList; positions in this list are the values stored in item.position and
   * returned by getCurProgramIndex.
   */
  private ArrayList<PROGRAM_ITEM> programList = null;

  public ProgramLocationHelper() {
    programList = new ArrayList<>();
  }

  public void setCallback(LocationCallback callback) {
    this.callback = callback;
  }

  /**
   * Returns false for null info or for null or empty channel lists, and true once the lists have
   * been merged.
   */
  public boolean requestProgramList(CycleItemInfo playInfo) {
    if (playInfo != null) {
      ArrayList<PROGRAM_LIST> channelProgramList = playInfo.channelItems;
      if (channelProgramList != null && channelProgramList.size() > 0) {
        arrangeProgramList(channelProgramList);
      } else {
        PlayUtil.errorLog(LOG_TAG + "requestProgramList channelProgramList error");
        return false;
      }
      return true;
    } else {
      PlayUtil.errorLog(LOG_TAG + "requestProgramList channelList error");
      return false;
    }
  }

  @SuppressLint("SimpleDateFormat")
  private synchronized void arrangeProgramList(ArrayList<PROGRAM_LIST> programLists) {
    PlayUtil.debugLog(LOG_TAG + "arrangeProgramList size:" + programLists.size());
    ArrayList<PROGRAM_ITEM> tempList = new ArrayList<>();
    // Walks the lists from last to first, so with lists [A, B] the merged list holds B's items
    // before A's.
    for (int i = programLists.size() - 1; i >= 0; i--) {
      PROGRAM_LIST programList = programLists.get(i);
      tempList.addAll(programList.items);
    }

    programList.clear();
    programList = tempList;
    PlayUtil.debugLog(LOG_TAG + "arrangeProgramList mProgramList size:" + programList.size());
  }

  /**
   * With a non-empty list findPlayItem always returns an item, so locationFail is called only when
   * the list is null or empty.
   */
  public synchronized void locationCurProgram() {
    if (programList != null && programList.size() > 0) {
      PROGRAM_ITEM playItem = findPlayItem();
      if (callback != null)
        callback.locationSuccess(playItem);
    } else {
      PlayUtil.errorLog(LOG_TAG + "locationCurProgram mProgramList is null");
      if (callback != null)
        callback.locationFail();
    }
  }

  private PROGRAM_ITEM findPlayItem() {
    if (programList != null && programList.size() > 0) {
      long time = Logger.getInstance().getCurrentTime();
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(time);
      String datetime = new SimpleDateFormat("MM-dd HH:mm").format(cal.getTime());
      // curtime keeps only the HH:mm part, so "MM-dd 14:30" gives "14:30"; because the times are
      // zero-padded, they compare correctly as strings.
      String curtime = datetime.split(" ")[1];

      for (int i = 0; i < programList.size(); i++) {
        PROGRAM_ITEM item = programList.get(i);
        PlayUtil.criticalLog("findPlayItem curtime:" + curtime
                + " beginTime:" + item.beginTime + " endTime:" + item.endTime + " title:" + item.title);

        // Both ends are inclusive: at 14:30 an item running 14:00 to 14:30 matches, and its seek
        // offset is the seconds elapsed since its start, here 1800.
        if (curtime.compareTo(item.beginTime) >= 0 && curtime.compareTo(item.endTime) <= 0) {
          long startTime = CyclePlayUtil.parseDate(item.playDate + " " + item.beginTime, "MM-dd HH:mm");
          long nowTime = CyclePlayUtil.parseDate(datetime, "MM-dd HH:mm");
          int seekTime = (int) (nowTime - startTime) / 1000;
          item.seekTime = seekTime;
          item.position = i;
          return item;
        }

        // When no item spans the current time, the last item is returned, and its seek offset is
        // measured from its own start, so it can be negative or longer than the item.
        if (i == programList.size() - 1) {
          long startTime = CyclePlayUtil.parseDate(item.playDate + " " + item.beginTime, "MM-dd HH:mm");
          long nowTime = CyclePlayUtil.parseDate(datetime, "MM-dd HH:mm");
          int seekTime = (int) (nowTime - startTime) / 1000;
          item.seekTime = seekTime;
          item.position = i;
          return item;
        }
      }

    }

    return null;
  }

  /**
   * Starts at the index after the callback's current program, or at 0 with no callback. Past the
   * end it yields null, which is still passed to locationSuccess when doCallBack is set.
   */
  public PROGRAM_ITEM findNextProgram(boolean doCallBack) {
    int locationBeginIndex = 0;
    if (callback != null) {
      locationBeginIndex = callback.getCurProgramIndex() + 1;
    }

    PlayUtil.debugLog(LOG_TAG + "findNextProgram mLocationBeginIndex:" + locationBeginIndex);
    PROGRAM_ITEM itemInfo = null;
    if (programList != null && programList.size() > 0) {
      int playCount = programList.size();
      if (locationBeginIndex >= 0 && locationBeginIndex < playCount) {
        itemInfo = programList.get(locationBeginIndex);
        itemInfo.position = locationBeginIndex;
      }
    }
    if (callback != null && doCallBack)
      callback.locationSuccess(itemInfo);

    return itemInfo;
  }

  /**
   * Returns null for a negative or out-of-range index; unlike findNextProgram, it does not set the
   * item's position.
   */
  public PROGRAM_ITEM getProgramItem(int index) {
    PROGRAM_ITEM item = null;
    if (index >= 0 && programList != null) {
      int playCount = programList.size();
      if (index < playCount) {
        item = programList.get(index);
      }
    }

    return item;
  }

  /**
   * Also drops the callback, so later lookups notify no one and findNextProgram starts again from
   * index 0.
   */
  public void reset() {
    clearProgramList();
    callback = null;
  }

  public void clearProgramList() {
    if (programList != null) {
      programList.clear();
    }
  }

  public interface LocationCallback {
    void locationSuccess(PROGRAM_ITEM item);

    void locationFail();

    int getCurProgramIndex();

  }

}
