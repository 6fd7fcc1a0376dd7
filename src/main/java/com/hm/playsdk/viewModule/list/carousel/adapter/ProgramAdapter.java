/*
 * Adapter for the third menu column, the programs of one channel for one day. setChannel takes the
 * first program list of a CycleItemInfo, and rows are ThirdItemViews that share one click
 * listener. findPlayingPosition chooses which row to focus by comparing program times with the
 * current time from Logger.
 */
package com.hm.playsdk.viewModule.list.carousel.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.viewModule.list.carousel.view.item.ThirdItemView;
import com.lib.service.Logger;
import com.lib.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgramAdapter extends FocusRecyclerView.Adapter {

    public void setChannel(CycleItemInfo channelItem) {
        // Cleared first, so a null channel, an empty channel list or a null first list leaves the
        // adapter with zero rows. Only element 0 of channelItems is used.
        programs = null;

        if (channelItem != null && channelItem.channelItems != null && channelItem
                .channelItems.size() > 0) {
            CycleItemInfo.PROGRAM_LIST programList = channelItem.channelItems.get(0);
            programs = programList != null ? programList.items : null;
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public String getSid(int position) {
        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM item = programs.get(position);
        return item == null ? "" : item.sid;
    }

    /**
     * Picks a row by priority. With history on and rows matching sid, the match beginning closest
     * to now wins. Otherwise the row DateUtil finds spanning now is used, then the row beginning
     * nearest to now, then row 0.
     */
    public int findPlayingPosition(String sid, boolean history) {
        int direct = -1;

        // 查找建议的播放历史
        SparseArray<CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM> suggestArray = new SparseArray<>();
        // min starts at Logger's current time and only shrinks. A distance must be strictly
        // smaller to replace it, so on a tie the earlier row is kept.
        long min = Logger.getInstance().getCurrentTime();
        // 当前时间的字符串
        String currentTime = DateUtil.formatTime(Logger.getInstance().getCurrentTime());
        // 准备找出正在播放的节目
        int playing = -1;
        int nearest = -1;

        if (programs != null && programs.size() > 0) {
            for (int i = 0; i < programs.size(); ++i) {
                CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM item = programs.get(i);

                if (item != null) {
                    // 找出播放历史中的记录
                    if (history && TextUtils.equals(sid, item.sid)) {
                        suggestArray.put(i, item);
                    }

                    // 先看当前节目是否正在播放
                    if (DateUtil.isEarlier(item.beginTime, currentTime) && DateUtil
                            .isEarlier(currentTime, item.endTime)) {
                        playing = i;
                    }

                    // 是否有更接近播放时间的节目
                    long time = timeDistance(currentTime, item.beginTime);

                    if (time < min) {
                        min = time;
                        nearest = i;
                    }
                }
            }
        }

        // 播放历史优先
        if (suggestArray.size() > 0) {
            // min is reset for the history search. SparseArray iterates keys in ascending order,
            // so on a tie the lower row index wins here as well.
            min = Logger.getInstance().getCurrentTime();

            for (int i = 0; i < suggestArray.size(); ++i) {
                int index = suggestArray.keyAt(i);
                CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM item = suggestArray.valueAt(i);

                long distance = timeDistance(currentTime, item.beginTime);
                if (distance < min) {
                    min = distance;
                    direct = index;
                }
            }

        } else {

            if (playing != -1) {
                direct = playing;
            } else if (nearest != -1) {
                direct = nearest;
            } else {
                // With no time match at all the first row is returned, including when the list is
                // empty.
                direct = 0;
            }

        }

        return direct;
    }

    /**
     * Parses both strings with the "hh:mm" pattern and returns the absolute gap in milliseconds;
     * "10:30" against "11:00" gives 1,800,000. A parse failure returns 0, which ranks as the
     * closest possible distance.
     */
    private long timeDistance(String lCompare, String gCompare) {
        try {
            SimpleDateFormat gFormat = new SimpleDateFormat("hh:mm");
            Date gTime = gFormat.parse(lCompare);
            Date lTime = gFormat.parse(gCompare);

            return Math.abs(gTime.getTime() - lTime.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM getItem(int pos) {
        return programs.get(pos);
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ThirdItemView itemView = new ThirdItemView(viewGroup.getContext());
        itemView.setOnClickListener(clickListener);
        return new ProgramViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int index) {
        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM item = programs.get(index);

        ((ProgramViewHolder) viewHolder).bind(item);
    }

    @Override
    public int getItemCount() {
        // No channel set means zero rows.
        return programs == null ? 0 : programs.size();
    }

    private ArrayList<CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM> programs;

    private View.OnClickListener clickListener;
}
