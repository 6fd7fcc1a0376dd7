/*
 * Holds one playable stream's data and turns it into a PlayReport for reporting. createSpec
 * chooses the report id from url or tencentVid and stamps it with hashCode, so it relies on equals
 * and hashCode staying in step. Most fields are plain data set directly or through the accessors
 * and play no part in identity.
 */
package com.hm.playsdk.define;

import android.text.TextUtils;

import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.stats.PlayReport;
import com.hm.playsdk.util.PlayUtil;

import java.util.List;

/**
 * One playable source. Identity depends only on source, url, tencentVid and locked.
 */
public class PlaySource {

    /**
     * source, url, tencentVid and locked are public and mutable, yet they feed hashCode. Changing
     * one while the object is in a HashSet or is a map key leaves it stored under its old hash, so
     * lookups for it can then fail.
     */
    public String source;//源id
    public String url;//源地址
    public String backupUrl;//备份源地址
    public int bitrate;//码流
    public int index;
    public String name;
    public String tag;
    public String definition;
    public List<TextHolder> segments;
    public String imageUrl;
    public String title;
    public String extra;
    public int position;
    public VodPlayInfo vodInfo;
    public String tencentVid;//腾讯视频id
    public List<String> urls;
    public boolean locked;//播放源是否锁定
    public String playId;
    public String defaultSid;//直播默认流
    public String coverId;
    public boolean needAd;//源地址要求播放广告
    /**
     * Not part of equals or hashCode, so marking a source as failed leaves its equality and report
     * flags unchanged.
     */
    public boolean playFailed;//本源播放失败

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public List<TextHolder> getSegments() {
        return segments;
    }

    public void setSegments(List<TextHolder> segments) {
        this.segments = segments;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The report id is url, except when PlayUtil treats the source specially and tencentVid is
     * non-empty. flags carries hashCode, so equal sources report the same value.
     */
    public PlayReport createSpec() {
        // url is the default id and may be null, since nothing here checks it.
        String sourceUuid = url;
        // Both tests must pass: a matching source whose tencentVid is "" still reports under url.
        if (PlayUtil.isTencentSource(source) && !TextUtils.isEmpty(tencentVid)) {
            sourceUuid = tencentVid;
        }
        PlayReport spec = new PlayReport(sourceUuid);
        spec.source = source;
        spec.flags = hashCode();
        return spec;
    }

    /**
     * Uses the same four fields as hashCode. Change both together, or hash-based collections will
     * misbehave.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain PlaySource, even with the same fields.
        if (o == null || getClass() != o.getClass())
            return false;

        PlaySource that = (PlaySource) o;

        // bitrate, backupUrl, name, playFailed and the other fields are ignored, so two sources
        // that differ only in those count as equal.
        return locked == that.locked &&
                (source != null ? source.equals(that.source) : null == that.source) &&
                (url != null ? url.equals(that.url) : null == that.url) &&
                (tencentVid != null ? tencentVid.equals(that.tencentVid) : null == that.tencentVid);
    }

    /**
     * Combines the fields with the usual multiplier of 31, over exactly the fields equals
     * compares.
     */
    @Override
    public int hashCode() {
        int result;
        result = source != null ? source.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (tencentVid != null ? tencentVid.hashCode() : 0);
        // locked is folded in last as 1 or 0, so two sources that differ only in locked have
        // hashes exactly 1 apart.
        result = 31 * result + (locked ? 1 : 0);
        return result;
    }
}
