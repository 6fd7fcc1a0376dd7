/*
 * Holds video-on-demand info: the episode list and count, attachment groups, titbit builders with
 * a current index, sort, HD flag, duration, collect state, play URL and course subject sid. An
 * optional detailInfo describes the parent item.
 */
package com.hm.playsdk.info.impl.vod;

import android.support.annotation.Keep;

import com.hm.playsdk.define.PlayInfoAttachment;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;

import java.util.List;

/**
 *
 * description ：点播的播放集数列表
 *
 **/
@Keep
public class VodPlayInfo extends BasePlayInfo {
    public int episodeCount;
    public int isTimeItem;
    public List<IPlayInfo> episodeList;
    public String episodeStyle;
    public List<PlayInfoAttachment> accachmentGroup;
    public int currentTitbitsIndex;
    public List<VodPlayInfoBuilder> titbitsInfos;
    public String sort;
    public int isHD;
    public boolean state;
    public int duration;
    public VodPlayInfo detailInfo;
    public boolean isCollect = false;
    public PlaySource playUrl;
    public String courseSubjectSid = "";


    @Override
    public String getPTitle() {
        // The parent title comes from detailInfo when it is set; otherwise the base class supplies
        // it.
        return detailInfo != null ? detailInfo.getTitle() : super.getPTitle();
    }
}
