/*
 * Holds the parameters for one page jump and flattens them into a URL query string. Values are set
 * on the public fields directly or on the nested builder, whose build call passes itself to the
 * copying constructor. conversionToParams first makes sure a serialized play string exists: it
 * uses playDataInfo if present, else serializes playData, else serializes a PlayInfo made by
 * convertPlayData from sid, contentType, linkType, title and eid. It then writes the fields in a
 * fixed key order, leaving out sourceLinkValue, operateMode, vid and routerLauncherActivity. clone
 * gives a field-by-field copy that includes whatever conversionToParams has already filled in.
 */
package com.lib.router;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 页面跳转参数实体类
 */
public class BasicRouterInfo implements Cloneable {
    /**
     * Written into the query as a plain number and also passed to the play builder in
     * convertPlayData; stays 0 when never set.
     */
    public int linkType;
    /**
     * Used twice: emitted as the eid parameter and handed to the derived play builder as its pid.
     */
    public String eid = "";
    /**
     * Emitted as the title parameter and copied into a derived PlayInfo; once conversionToParams
     * has built that PlayInfo, a changed title only reaches the outer title key.
     */
    public String title = "";
    public String linkValue;
    /**
     * Copied from the builder but never written by conversionToParams, so it does not reach the
     * query string.
     */
    public String sourceLinkValue;
    /**
     * Default start mode; the builder uses the same "keyStart" default, so built and bare
     * instances agree unless set.
     */
    public String operateMode = "keyStart";
    public String contentType = "";
    public String sid = "";
    /**
     * Unlike the builder, where parentSid and linkValue default to "", a bare instance leaves
     * these null; conversionToParams emits "" for both cases.
     */
    public String parentSid;
    /**
     * Not copied by the builder constructor and not emitted, so it stays null unless assigned
     * directly.
     */
    public String vid;
    public String imgUrl = "";
    public int recommendType = 0;
    public int dataSource = 0;
    public int canReorder;
    public String siteCode;
    public int itemType;
    /**
     * When this is null and playDataInfo is empty at conversion time, conversionToParams fills it
     * with a PlayInfo derived from this object and keeps it for later calls.
     */
    public PlayInfo playData;
    /**
     * Already serialized play info. When non-empty it takes precedence over playData in
     * conversionToParams and is never rebuilt from it.
     */
    public String playDataInfo;
    public String templateCode = "";
    /**
     * Copied from the builder but not part of the query string; only code that reads the field
     * itself sees it.
     */
    public boolean routerLauncherActivity;
    public String keyword;
    public String channelType;
    public String treeSite;
    public String selectSid;
    public String from;
    public int videoType;
    public String packageName;
    public String alg;
    public String biz;
    public String liveType;
    public String liveType2;
    public String courseSid;
    public String subjectSid;
    public int mainSubject;
    public int episode;
    public String productCode;

    /**
     * Leaves every field at its declared default, so String fields without an initializer start as
     * null; conversionToParams checks each with TextUtils.isEmpty, which treats null and "" alike,
     * so both produce an empty value.
     */
    public BasicRouterInfo(){

    }

    /**
     * Copies every builder field, so a value set to null on the builder overrides the field
     * default here. A field added to both classes must also be copied here, or it stays at its
     * default.
     */
    public BasicRouterInfo(RouterInfoBuilder routerInfoBuilder){
        this.linkType = routerInfoBuilder.linkType;
        this.linkValue = routerInfoBuilder.linkValue;
        this.sourceLinkValue = routerInfoBuilder.sourceLinkValue;
        this.contentType = routerInfoBuilder.contentType;
        this.sid = routerInfoBuilder.sid;
        this.parentSid = routerInfoBuilder.parentSid;
        this.imgUrl = routerInfoBuilder.imgUrl;
        this.recommendType = routerInfoBuilder.recommendType;
        this.dataSource = routerInfoBuilder.dataSource;
        this.operateMode = routerInfoBuilder.operateMode;
        this.canReorder = routerInfoBuilder.canReorder;
        this.siteCode = routerInfoBuilder.siteCode;
        this.itemType = routerInfoBuilder.itemType;
        this.templateCode = routerInfoBuilder.templateCode;
        this.playData = routerInfoBuilder.playData;
        this.playDataInfo = routerInfoBuilder.playDataInfo;
        this.eid = routerInfoBuilder.eid;
        this.title= routerInfoBuilder.title;
        this.keyword = routerInfoBuilder.keyword;
        this.channelType = routerInfoBuilder.channelType;
        this.treeSite = routerInfoBuilder.treeSite;
        this.selectSid = routerInfoBuilder.selectSid;
        this.from = routerInfoBuilder.from;
        this.videoType = routerInfoBuilder.videoType;
        this.packageName = routerInfoBuilder.packageName;
        this.alg = routerInfoBuilder.alg;
        this.biz = routerInfoBuilder.biz;
        this.liveType = routerInfoBuilder.liveType;
        this.liveType2 = routerInfoBuilder.liveType2;
        this.routerLauncherActivity = routerInfoBuilder.routerLauncherActivity;
        this.courseSid = routerInfoBuilder.courseSid;
        this.subjectSid = routerInfoBuilder.subjectSid;
        this.mainSubject = routerInfoBuilder.mainSubject;
        this.episode = routerInfoBuilder.episode;
        this.productCode = routerInfoBuilder.productCode;
    }

    /**
     * Shallow copy: playData is shared between the original and the clone, so changing its
     * builder-made state affects both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works because the class implements Cloneable, so Object.clone does not throw here. The
        // result must be cast to BasicRouterInfo, and a clone taken after conversionToParams
        // already carries the filled playData and playDataInfo.
        return super.clone();
    }

    /**
     * Fluent builder; every setter returns this, and build may be called repeatedly to produce
     * independent BasicRouterInfo objects sharing the same playData reference.
     */
    public static class RouterInfoBuilder{

        /**
         * These fields mirror the outer class, but the defaults differ in places: linkValue,
         * parentSid and siteCode start as "" here while a bare instance leaves them null. Both
         * cases encode to an empty value.
         */
        private int linkType;
        private String eid = "";
        private String title = "";
        private String linkValue = "";
        private String sourceLinkValue;
        private String contentType = "";
        private String sid = "";
        private String parentSid = "";
        private String imgUrl = "";
        private int recommendType = 0;
        private int dataSource = 0;
        private String operateMode = "keyStart";
        private int canReorder;
        private String siteCode = "";
        private int itemType;
        /**
         * Stays null unless setPlayData is called, in which case the built object derives its own
         * PlayInfo on its first conversion.
         */
        private PlayInfo playData;
        /**
         * A non-empty value here makes the built object skip playData entirely when producing its
         * query string.
         */
        private String playDataInfo;
        private String templateCode = "";
        private String keyword;
        private String channelType;
        private String treeSite;
        private String selectSid;
        private String from;
        private int videoType;
        private String packageName;
        private String alg;
        private String biz;
        private String liveType;
        private String liveType2;
        private boolean routerLauncherActivity;
        private String courseSid;
        private String subjectSid;
        private int mainSubject;
        private int episode;
        private String productCode;

        public RouterInfoBuilder(){

        }

        /**
         * Each call copies the builder's current values into a new object, so setters called
         * afterwards do not change objects already built; only a PlayInfo passed to setPlayData is
         * shared among them.
         */
        public BasicRouterInfo build(){
            return new BasicRouterInfo(this);
        }

        public RouterInfoBuilder setLinkType(int linkType) {
            this.linkType = linkType;
            return this;
        }

        public RouterInfoBuilder setLinkValue(String linkValue) {
            this.linkValue = linkValue;
            return this;
        }

        public RouterInfoBuilder setSourceLinkValue(String sourceLinkValue) {
            this.sourceLinkValue = sourceLinkValue;
            return this;
        }

        public RouterInfoBuilder setContentType(String contentType){
            this.contentType = contentType;
            return this;
        }

        public RouterInfoBuilder setSid(String sid){
            this.sid = sid;
            return this;
        }

        public RouterInfoBuilder setParentSid(String parentSid){
            this.parentSid = parentSid;
            return this;
        }

        public RouterInfoBuilder setImgUrl(String imgUrl){
            this.imgUrl = imgUrl;
            return this;
        }

        public RouterInfoBuilder setRecommendType(int recommendType){
            this.recommendType = recommendType;
            return this;
        }

        public RouterInfoBuilder setDataSource(int dataSource){
            this.dataSource = dataSource;
            return this;
        }

        /**
         * The mode is copied into the built object but is not emitted by conversionToParams.
         */
        public RouterInfoBuilder setOperateMode(String operateMode){
            this.operateMode = operateMode;
            return this;
        }

        public RouterInfoBuilder setCanReorder(int canReorder){
            this.canReorder = canReorder;
            return this;
        }

        public RouterInfoBuilder setSiteCode(String siteCode){
            this.siteCode = siteCode;
            return this;
        }

        public RouterInfoBuilder setItemType(int itemType){
            this.itemType = itemType;
            return this;
        }

        /**
         * Stores the given reference as is; every object built afterwards points to the same
         * PlayInfo.
         */
        public RouterInfoBuilder setPlayData(PlayInfo playData){
            this.playData = playData;
            return this;
        }

        /**
         * Passing a non-empty string here makes conversionToParams use it verbatim as the play
         * parameter, ignoring any PlayInfo set with setPlayData.
         */
        public RouterInfoBuilder setPlayDataInfo(String playDataInfo){
            this.playDataInfo = playDataInfo;
            return this;
        }

        public RouterInfoBuilder setTemplateCode(String templateCode){
            this.templateCode = templateCode;
            return this;
        }

        public RouterInfoBuilder setEid(String eid){
            this.eid = eid;
            return this;
        }

        public RouterInfoBuilder setTitle(String title){
            this.title = title;
            return this;
        }

        public RouterInfoBuilder setKeyword(String keyword){
            this.keyword = keyword;
            return this;
        }

        public RouterInfoBuilder setChannelType(String channelType){
            this.channelType = channelType;
            return this;
        }

        public RouterInfoBuilder setTreeSite(String treeSite){
            this.treeSite = treeSite;
            return this;
        }

        public RouterInfoBuilder setSelectSid(String selectSid){
            this.selectSid = selectSid;
            return this;
        }

        public RouterInfoBuilder setFrom(String from){
            this.from = from;
            return this;
        }

        public RouterInfoBuilder setVideoType(int videoType){
            this.videoType = videoType;
            return this;
        }

        public RouterInfoBuilder setPackageName(String packageName){
            this.packageName = packageName;
            return this;
        }

        public RouterInfoBuilder setAlg(String alg){
            this.alg = alg;
            return this;
        }

        public RouterInfoBuilder setBiz(String biz){
            this.biz = biz;
            return this;
        }

        public RouterInfoBuilder setLiveType(String liveType){
            this.liveType = liveType;
            return this;
        }

        public RouterInfoBuilder setLiveType2(String liveType2){
            this.liveType2 = liveType2;
            return this;
        }

        /**
         * Copied into the built object but, like operateMode, left out of the query string.
         */
        public RouterInfoBuilder setRouterLauncherActivity(boolean routerLauncherActivity){
            this.routerLauncherActivity = routerLauncherActivity;
            return this;
        }

        public RouterInfoBuilder setCourseSid(String courseSid){
            this.courseSid = courseSid;
            return this;
        }

        public RouterInfoBuilder setSubjectSid(String subjectSid){
            this.subjectSid = subjectSid;
            return this;
        }

        public RouterInfoBuilder setMainSubject(int mainSubject){
            this.mainSubject = mainSubject;
            return this;
        }

        public RouterInfoBuilder setEpisode(int episode){
            this.episode = episode;
            return this;
        }

        public RouterInfoBuilder setProductCode(String productCode){
            this.productCode = productCode;
            return this;
        }
    }

    /**
     * Derives a minimal play builder from this route. eid goes into pid, and linkType 7 forces
     * playMode 1 through PlayInfoBuilder.setLinkType.
     */
    public PlayInfo.PlayInfoBuilder convertPlayData(){
        // Each call returns a new builder with only these five values set; all others keep the
        // play builder's own defaults. Values go through unchanged, so with sid "s1" and eid "",
        // the builder gets sid "s1" and pid "".
        PlayInfo.PlayInfoBuilder playBuilder = new PlayInfo.PlayInfoBuilder()
                .setSid(sid).setContentType(contentType).setLinkType(linkType).setTitle(title).setPid(eid);
        return playBuilder;
    }

    /**
     * 转换url参数化
     */
    public String conversionToParams(){

        // Side effect: fills playData and playDataInfo on this object, so a later change to sid or
        // title is not reflected on a second call.
        if(TextUtils.isEmpty(playDataInfo)){
            // Reached only when no serialized string exists yet. An existing playData, whether set
            // by the caller or built on an earlier call, is serialized as it stands and never
            // rebuilt from the current fields.
            if(playData == null){
                playData = convertPlayData().build();
            }
            // The serialized string is stored on this object and reused on later calls. If
            // toQueryString returns an empty string, the play parameter stays empty and the next
            // call serializes playData again, because the isEmpty check still passes.
            playDataInfo = PlayInfo.PlayInfoFormatter.toQueryString(playData);
        }

        // Every key is always emitted, even when empty, so the receiver sees a fixed set of 31
        // keys. Ints are printed as is, e.g. linkType=0. Strings use the one-argument
        // URLEncoder.encode, which encodes with the platform default charset; a space becomes "+".
        // playDataInfo is itself a query string, so its "&" and "=" are encoded to %26 and %3D
        // here and do not split the outer parameters.
        return String.format("linkType=%s&linkValue=%s&contentType=%s&sid=%s&parentSid=%s&imgUrl=%s&recommendType=%s" +
                        "&dataSource=%s&canReorder=%s&siteCode=%s&itemType=%s&playData=%s&templateCode=%s&eid=%s&title=%s" +
                        "&keyword=%s&channelType=%s&treeSite=%s&selectSid=%s&from=%s&videoType=%s&packageName=%s&alg=%s" +
                        "&biz=%s&liveType=%s&liveType2=%s&courseSid=%s&subjectSid=%s&mainSubject=%s&episode=%s&productCode=%s",
                linkType,
                TextUtils.isEmpty(linkValue) ? "" : URLEncoder.encode(linkValue),
                TextUtils.isEmpty(contentType) ? "" : URLEncoder.encode(contentType),
                TextUtils.isEmpty(sid) ? "" : URLEncoder.encode(sid),
                TextUtils.isEmpty(parentSid) ? "" : URLEncoder.encode(parentSid),
                TextUtils.isEmpty(imgUrl) ? "" : URLEncoder.encode(imgUrl),
                recommendType,
                dataSource,
                canReorder,
                TextUtils.isEmpty(siteCode) ? "" : URLEncoder.encode(siteCode),
                itemType,
                TextUtils.isEmpty(playDataInfo) ? "" : URLEncoder.encode(playDataInfo),
                TextUtils.isEmpty(templateCode) ? "" : URLEncoder.encode(templateCode),
                TextUtils.isEmpty(eid) ? "" : URLEncoder.encode(eid),
                TextUtils.isEmpty(title) ? "" : URLEncoder.encode(title),
                TextUtils.isEmpty(keyword) ? "" : URLEncoder.encode(keyword),
                TextUtils.isEmpty(channelType) ? "" : URLEncoder.encode(channelType),
                TextUtils.isEmpty(treeSite) ? "" : URLEncoder.encode(treeSite),
                TextUtils.isEmpty(selectSid) ? "" : URLEncoder.encode(selectSid),
                TextUtils.isEmpty(from) ? "" : URLEncoder.encode(from),
                videoType,
                TextUtils.isEmpty(packageName) ? "" : URLEncoder.encode(packageName),
                TextUtils.isEmpty(alg) ? "" : URLEncoder.encode(alg),
                TextUtils.isEmpty(biz) ? "" : URLEncoder.encode(biz),
                TextUtils.isEmpty(liveType) ? "" : URLEncoder.encode(liveType),
                TextUtils.isEmpty(liveType2) ? "" : URLEncoder.encode(liveType2),
                TextUtils.isEmpty(courseSid) ? "" : URLEncoder.encode(courseSid),
                TextUtils.isEmpty(subjectSid) ? "" : URLEncoder.encode(subjectSid),
                mainSubject,
                episode,
                TextUtils.isEmpty(productCode) ? "" : URLEncoder.encode(productCode)
        );
    }
}
