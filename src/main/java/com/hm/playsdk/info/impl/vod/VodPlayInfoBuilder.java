/*
 * Collects the fields of a play item that also serves as a row item, and toPlayInfo copies sid,
 * title, link type, play JSON, image URL, content type, play index and playItem into a new
 * VodPlayInfo.
 */
package com.hm.playsdk.info.impl.vod;

import android.graphics.Rect;
import android.text.TextUtils;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.base.IPlayInfo;
import com.quadarix.rowreuse.data.ItemData;

public class VodPlayInfoBuilder implements ItemData {

    public String sortName;
    public String contentType;      //内容类型
    public String sid;
    public String pageId;
    public String title;
    public int linkType;
    public String playJson;
    public String imgUrl;           //图片地址
    public String source;
    public int playIndex;           //当前播放集数index
    public String albumId;
    public PlaySource playItem;     //播放内容
    public String remark;

    public IPlayInfo toPlayInfo(){
        VodPlayInfo info = new VodPlayInfo();
        info.setSid(sid);
        info.setTitle(title);
        info.setLinkType(linkType);
        info.setPlayJson(playJson);
        info.setImgUrl(imgUrl);
        // An empty or null contentType becomes "reservation".
        info.setContentType(TextUtils.isEmpty(contentType) ? "reservation" : contentType);
        info.setPlayIndex(playIndex);
        // playItem is appended to the new info's play list as is, even when it is null.
        info.getPlayList().add(playItem);
        return info;

    }

    @Override
    public String getTag() {
        // As a row item it has no tag and, below, a 0x0 rectangle for bounds.
        return "";
    }

    @Override
    public Rect getBounds() {
        return new Rect(0,0,0,0);
    }

}
