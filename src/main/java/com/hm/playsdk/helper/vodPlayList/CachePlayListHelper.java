/*
 * Holds a whole playlist in memory as page 1 and answers requestData at once from that cache.
 * Because the total count always equals the page size, the base class index conversions treat
 * every index as a position on page 1, and a null or empty list gives counts of 0, which is also
 * unpaged.
 */
package com.hm.playsdk.helper.vodPlayList;

import android.support.annotation.Keep;

import com.hm.playsdk.info.base.IPlayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 单页缓存的播放列表，所有数据保存在第1页
 */
@Keep
public class CachePlayListHelper extends AbstractPlayListHelper {

    public static CachePlayListHelper getInstanceByOnePage(List<IPlayInfo> playInfos){

        CachePlayListHelper playListHelper = new CachePlayListHelper();

        if (playInfos != null && playInfos.size() > 0){
            // The caller's list is stored as page 1 without copying, so addPlayListData later
            // appends to that same list object.
            playListHelper.putAllDataList(playInfos);
        }

        int listCount = playInfos == null ? 0 : playInfos.size();

        playListHelper.mTotalCount = listCount;
        playListHelper.mCountPerPage = listCount;

        return playListHelper;
    }

    private CachePlayListHelper(){

    }

    private void putAllDataList(List<IPlayInfo> playInfos){
        mList.put(1, playInfos);
    }

    @Override
    public void requestData(int page) {
        if (mNotifyCallBack != null){
            // Invokes the callback synchronously, which clears mIsOnUpdate and hands the listener
            // the cached page, or null for any page but 1.
            mNotifyCallBack.processFeedback(0,"", true, getPageList(page));
        }
    }

    @Override
    public void addPlayListData(List<IPlayInfo> playInfos) {
        if (playInfos != null){
            List<IPlayInfo> playInfoList = mList.get(1);
            if (playInfoList == null){
                playInfoList = new ArrayList<>();
                playInfoList.addAll(playInfos);
                mList.put(1, playInfoList);
            }else{
                playInfoList.addAll(playInfos);
            }

            // Keeping both counts equal to the list size keeps the helper unpaged as it grows.
            mTotalCount = playInfoList.size();
            mCountPerPage = playInfoList.size();
        }
    }
}
