/*
 * Holds the data for one play target: its ids, titles, episode and index, billing and product
 * codes, the list of sources, an open map of extra data, and an auto-choose flag. The IPlayInfo
 * getters read these fields and the setters write them. Most fields are public and also have
 * setters, so assigning a field directly changes exactly what the getters return. Only
 * canAutoChoose is private, so it can change only through chooseByAuto.
 */
package com.hm.playsdk.info.base;

import android.support.annotation.Keep;

import com.hm.playsdk.define.PlaySource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有播放信息的顶层基类
 */
@Keep
public class BasePlayInfo implements IPlayInfo {
    //启播对象的sid
    public String sid;
    //如果是子内容则存放被启播对象的pid
    public String pid;
    //如果是父内容，则存放被选集的sid
    public String vid;
    public String type;
    //启播对象的主标题
    public String title;
    //当前播放子内容的标题
    public String episodeTitle;
    //影图
    public String imgUrl;
    //启播对象的contentType
    public String contentType;
    public String copyrightCode;
    public String markCode;
    public String score;
    //解析信息，后台返回的json信息
    public String playJson;
    public String timeStamp;
    //选集号
    public String episode;
    //播放索引，这是真实播放时候的位置
    public int playIndex = -1;
    //选集索引
    public int episodeIndex = 0;
    // 会员类型
    public int vipType;
    //收费类型
    public int chargeType = 0;
    /**
     * Starts at 1 rather than 0, so getLinkType returns 1 until setLinkType or a direct assignment
     * changes it.
     */
    public int linkType = 1;
    //产品包code
    public String productCode;
    //产品包名称
    public String productName;
    /**
     * Has no getter or setter here; it can only be read or written through the public field.
     */
    public String source;

    //-----------------------组合播放单------------------
    //算法类型 播放单的来源
    public String algorithmType;
    //推荐类型
    public String recommendType;
    //竖版背景图标
    public String verticalIcon;
    //横板背景图标
    public String horizontalIcon;

    //-------------custom params ------------//
    public Map<String, Object> expandData;
    //--------------------------------------------

    public int status;
    public String tagIconCode;
    public String moduleCode;

    /**
     * Starts at 0 and has no accessor in this class, so it is reached only through the public
     * field.
     */
    public int playingStatus = 0;
    //播放条目集合
    public List<PlaySource> playList = new ArrayList<>();
    //是否可以自动选择 默认可以
    private boolean canAutoChoose = true;


    @Override
    public String getSid() {
        return sid;
    }
    @Override
    public String getPid() {
        return pid;
    }
    @Override
    public String getVid() {
        return vid;

    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Calls getTitle rather than reading the field, so a subclass that overrides getTitle changes
     * what this returns too.
     */
    @Override
    public String getPTitle() {
        return getTitle();
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }


    public void setEpisode(String episode) {
        this.episode = episode;
    }

    @Override
    public String getEpisode() {
        return episode;
    }

    @Override
    public int getPlayIndex() {
        return playIndex;
    }

    @Override
    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }


    @Override
    public String getProductCode() {
        return productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    /**
     * Returns the list itself, not a copy, so callers that add or remove items change this
     * object's playlist. It starts as an empty ArrayList, so it is non-null unless the public
     * field is set to null.
     */
    @Override
    public List<PlaySource> getPlayList() {
        return playList;
    }

    public void setMarkCode(String markCode) {
        this.markCode = markCode;
    }

    @Override
    public String getMarkCode() {
        return markCode;
    }

    public void setAlgorithmType(String algorithmType) {
        this.algorithmType = algorithmType;
    }

    public String getAlgorithmType() {
        return algorithmType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setPlayJson(String playJson) {
        this.playJson = playJson;
    }

    public String getPlayJson() {
        return playJson;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public String getTagIconCode() {
        return tagIconCode;
    }

    public void setTagIconCode(String tagIconCode) {
        this.tagIconCode = tagIconCode;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }

    /**
     * expandData has no initializer, so this returns null until setExpandData or a direct
     * assignment gives it a map.
     */
    @Override
    public Map<String, Object> getExpandData() {
        return expandData;
    }

    public void setExpandData(Map<String, Object> expandData) {
        this.expandData = expandData;
    }

    /**
     * True by default; chooseByAuto is the only way to change it because the field is private.
     */
    @Override
    public boolean canChooseByAuto() {
        return canAutoChoose;
    }

    public void chooseByAuto(boolean can) {
        canAutoChoose = can;
    }
}
