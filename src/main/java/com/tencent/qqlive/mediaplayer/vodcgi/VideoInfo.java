/*
 * Collects what a play-info answer carried: the urls to play, format, error fields, clip sections,
 * logos, subtitles and the raw answer text, plus how long the request took. Most string and array
 * setters turn null into an empty value so their getters need no null checks, but several string
 * setters store what they are given. List fields are final and grow only through the add methods.
 * Getters hand out the live lists and arrays, not copies, so callers who change them change this
 * object.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;
import com.tencent.qqlive.mediaplayer.plugin.SubTitle;

import java.util.ArrayList;

/**
 * What the play-info CGI answered for a video: its urls, format and the error it gave, with the
 * raw answer for the download proxy's listeners.
 */
public class VideoInfo extends TVK_NetVideoInfo {
    /**
     * Strings start empty and arrays start with length zero, so a field the answer lacked reads as
     * empty, not null.
     */
    private String playUrl = "";
    private String[] cdnUrls = new String[0];
    private String[] backupUrls = new String[0];
    private int videoFormat;
    private int errorCode;
    private String errorInfo = "";
    private String rawInfo = "";
    /**
     * Stays null unless setJceInfo is called.
     */
    private Object jceInfo;
    private long costMs;
    /**
     * Final and never replaced; addLogo appends, and nothing here removes entries.
     */
    private final ArrayList<Logo> logoList = new ArrayList<Logo>();
    private String customLogo = "";
    private String dynamicLogoUrl = "";
    private int videoType;
    private final ArrayList<Section> sectionList = new ArrayList<Section>();
    private String[] clipUrls = new String[0];
    private String clipPlaylistXml = "";
    private String vkey = "";
    private String cdnUrl = "";
    private String bitrate = "";
    private int errorType;
    private String errorExMsg = "";
    private String errorExInfo = "";
    private final ArrayList<SubTitle> subTitles = new ArrayList<SubTitle>();
    /**
     * Unlike the other lists this one is not final and is replaced whole by setPictureList.
     */
    private ArrayList<String> pictureList = new ArrayList<String>();
    private String ifTag = "";
    private String actionUrl = "";
    private String drmKey = "";
    private String sha = "";
    private String fileName = "";
    private int containerType;
    private int startPos;
    private int endPos;
    private int mediaVideoState;
    private int mediaVideoType;
    private int limit;
    private int status;
    private int videoWidth;
    private int videoHeight;
    private float whRadio;
    private boolean encrypted;
    private int enc;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        // A null becomes an empty string, so getPlayUrl never returns null.
        this.playUrl = playUrl == null ? "" : playUrl;
    }

    public String[] getCdnUrls() {
        return cdnUrls;
    }

    public void setCdnUrls(String[] cdnUrls) {
        // A null becomes an empty array; a given array is kept by reference, not copied, so later
        // writes to it show up here.
        this.cdnUrls = cdnUrls == null ? new String[0] : cdnUrls;
    }

    public String[] getBackupUrls() {
        return backupUrls;
    }

    public void setBackupUrls(String[] backupUrls) {
        // Same null and reference rule as setCdnUrls.
        this.backupUrls = backupUrls == null ? new String[0] : backupUrls;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        // VodTask sets -1 when no try got an answer and -2 when the answer could not be parsed;
        // otherwise the value comes from the answer's "em", 0 when absent.
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo == null ? "" : errorInfo;
    }

    public String getRawInfo() {
        return rawInfo;
    }

    public void setRawInfo(String rawInfo) {
        // VodTask sets this only after the body parses as JSON, so after a parse failure it stays
        // empty; TimecostReport passes it on as the report data.
        this.rawInfo = rawInfo == null ? "" : rawInfo;
    }

    /** The answer in the binary (JCE) form, when the CGI gave one; null otherwise. */
    public Object getJceInfo() {
        return jceInfo;
    }

    public void setJceInfo(Object jceInfo) {
        this.jceInfo = jceInfo;
    }

    /** How long the request took, in ms. */
    public long getCostMs() {
        // VodTask measures it over all tries, from before the first fetch to after the last,
        // failed tries included.
        return costMs;
    }

    public void setCostMs(long costMs) {
        this.costMs = costMs;
    }

    /** The logos the answer asks to lay over the video. */
    public ArrayList<Logo> getLogoList() {
        return logoList;
    }

    /**
     * Appends without checking for null or duplicates.
     */
    public void addLogo(Logo logo) {
        logoList.add(logo);
    }

    /** A logo the caller set for this video; empty when none. */
    public String getCustomLogo() {
        return customLogo;
    }

    public void setCustomLogo(String customLogo) {
        this.customLogo = customLogo == null ? "" : customLogo;
    }

    /** Where the config of the video's moving logo is fetched from; empty when it has none. */
    public String getDynamicLogoUrl() {
        return dynamicLogoUrl;
    }

    public void setDynamicLogoUrl(String dynamicLogoUrl) {
        this.dynamicLogoUrl = dynamicLogoUrl == null ? "" : dynamicLogoUrl;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /** The clips (sections) the video file is cut in, in play order. */
    public ArrayList<Section> getSectionList() {
        return sectionList;
    }

    /**
     * Sections are appended in call order; the index kept in each Section is not checked against
     * its position here.
     */
    public void addSection(Section section) {
        sectionList.add(section);
    }

    /** One url per clip, in the order of the sections. */
    public String[] getClipUrls() {
        return clipUrls;
    }

    public void setClipUrls(String[] clipUrls) {
        // Same null and reference rule as setCdnUrls.
        this.clipUrls = clipUrls == null ? new String[0] : clipUrls;
    }

    /** The playlist of all clips, as the player's clip XML. */
    public String getClipPlaylistXml() {
        return clipPlaylistXml;
    }

    public void setClipPlaylistXml(String clipPlaylistXml) {
        // Stored as given, so unlike setPlayUrl a null here makes getClipPlaylistXml return null.
        this.clipPlaylistXml = clipPlaylistXml;
    }

    /** The key that the first clip is fetched with, when the answer gave one. */
    public String getVkey() {
        return vkey;
    }

    public void setVkey(String vkey) {
        // A null becomes an empty string, so an answer without a key reads as empty.
        this.vkey = vkey == null ? "" : vkey;
    }

    /** The CDN folder that the clip file names are appended to. */
    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl == null ? "" : cdnUrl;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate == null ? "" : bitrate;
    }

    /** Which step failed: 112 for the key CGI. */
    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorExMsg() {
        return errorExMsg;
    }

    public void setErrorExMsg(String errorExMsg) {
        // errorExMsg and errorExInfo keep a null as given, like setClipPlaylistXml.
        this.errorExMsg = errorExMsg;
    }

    public String getErrorExInfo() {
        return errorExInfo;
    }

    public void setErrorExInfo(String errorExInfo) {
        this.errorExInfo = errorExInfo;
    }

    /** The subtitles the answer offers, each with the url of its file. */
    public ArrayList<SubTitle> getSubTitles() {
        return subTitles;
    }

    public void addSubTitle(SubTitle subTitle) {
        subTitles.add(subTitle);
    }

    /**
     * Stores the caller's list itself, and a null replaces the empty default.
     */
    public void setPictureList(ArrayList<String> pictureList) {
        this.pictureList = pictureList;
    }

    public void setIfTag(String ifTag) {
        // ifTag, actionUrl and drmKey have setters but no getters in this class.
        this.ifTag = ifTag;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setDrmKey(String drmKey) {
        this.drmKey = drmKey;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        // sha and fileName keep a null as given, so their getters can return null.
        this.sha = sha;
    }

    /** The file name of the current definition, appended to the CDN url. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** 1 one file, 3 HLS, 4 a file cut in clips. */
    public void setContainerType(int containerType) {
        this.containerType = containerType;
    }

    /** Where the opening ends and the closing starts, in seconds. */
    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setMediaVideoState(int mediaVideoState) {
        this.mediaVideoState = mediaVideoState;
    }

    public void setMediaVideoType(int mediaVideoType) {
        this.mediaVideoType = mediaVideoType;
    }

    public void setmLimit(int limit) {
        this.limit = limit;
    }

    public void setmStatus(int status) {
        this.status = status;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Stored as given; nothing here derives it from videoWidth and videoHeight, so it can disagree
     * with them.
     */
    public void setWHRadio(float whRadio) {
        this.whRadio = whRadio;
    }

    public void setEncrypted(boolean encrypted) {
        // encrypted and enc are set independently; nothing here keeps them consistent.
        this.encrypted = encrypted;
    }

    public void setEnc(int enc) {
        this.enc = enc;
    }

    /** One clip of the video file: its name, size, length in seconds and the key it is fetched with. */
    public static class Section {
        /**
         * The strings start empty, but the Section setters store a null as given.
         */
        private int index;
        private String fileName = "";
        private long fileSize;
        private double duration;
        private String keyId = "";
        /**
         * Each clip's own key, separate from VideoInfo's vkey for the first clip.
         */
        private String vkey = "";

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public String getKeyId() {
            return keyId;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public String getVkey() {
            return vkey;
        }

        public void setVkey(String vkey) {
            this.vkey = vkey;
        }
    }
}
