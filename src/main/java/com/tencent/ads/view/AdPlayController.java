/*
 * Keeps a per-video record of which ad tickers were played and when, persisted across runs as
 * hex-encoded Java-serialized strings keyed by video id in a private SharedPreferences file. The
 * singleton loads every readable stored entry into a ConcurrentHashMap on first access.
 * updateVideoInfo then replaces one video's record with a fresh timestamp and rewrites the whole
 * file, and getPlayInfo reads from the map. Records older than the larger configured play interval
 * are pruned only when saving, so a stale entry loaded at startup stays readable until the next
 * update.
 */
package com.tencent.ads.view;

import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.service.AdConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdPlayController {

    /**
     * Video id to play record. It is rebuilt from preferences in loadVideoInfo and pruned in
     * saveVideoInfo; being concurrent, it allows removal while its key set is being walked.
     */
    private ConcurrentHashMap<String, AdPlayInfo> videoInfoMap;
    private static AdPlayController instance = null;
    /**
     * Static but assigned only in loadVideoInfo, and saveVideoInfo depends on it, so it is usable
     * only after getInstance has run once.
     */
    private static SharedPreferences prefs;

    private AdPlayController() {
    }

    /**
     * Synchronized so that concurrent first calls create and load a single instance.
     * AdCoreUtils.appContext must already be set, since loading reads preferences through it.
     */
    public static synchronized AdPlayController getInstance() {
        if (instance == null) {
            instance = new AdPlayController();
            instance.loadVideoInfo();
        }
        return instance;
    }

    private void loadVideoInfo() {
        // Mode 0 is the private mode.
        prefs = AdCoreUtils.appContext.getSharedPreferences("adFreeInterval", 0);
        this.videoInfoMap = new ConcurrentHashMap<String, AdPlayInfo>();
        Map<String, ?> map = prefs.getAll();
        if (map != null) {
            Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
            for (Map.Entry<String, ?> entry : entries) {
                Object value = entry.getValue();
                if (value != null && value instanceof String) {
                    AdPlayInfo info = deserializeInfo((String) value);
                    // Values that are not strings, fail to deserialize or carry no date are
                    // skipped but stay in the file until the next save. No age check is made here.
                    if (info != null && info.getExpDate() != null) {
                        String vid = entry.getKey();
                        AdLog.debug("AdFreeVideoController", "initVideoInfo: vid: "
                                + vid + " expDate: " + info.getExpDate() + " tickerinfo: "
                                + (info.getTickerInfos() != null ? info.getTickerInfos().toString() : ""));
                        this.videoInfoMap.put(vid, info);
                    }
                }
            }
        }
    }

    /**
     * Obtain ad information from video information
     *
     * @param vid video id
     */
    public AdPlayInfo getPlayInfo(String vid) {
        // Returns null for an unknown vid. The record's getExpDate is the time of its last update.
        return this.videoInfoMap == null ? null : this.videoInfoMap.get(vid);
    }

    /**
     * Update video information
     *
     * @param vid video id
     * @param tickerInfos ads information
     */
    public void updateVideoInfo(String vid, List<AdTickerInfo> tickerInfos) {
        if (vid != null && !vid.isEmpty()) {
            // Removes every ticker of ad type 14 from the caller's own list in place; that same
            // list object is then stored, so tickerInfos must be non-null here.
            Iterator<AdTickerInfo> iter = tickerInfos.iterator();
            while(iter.hasNext()) {
                if (iter.next().getAdType() == 14)
                    iter.remove();
            }
            if (this.videoInfoMap == null) {
                this.videoInfoMap = new ConcurrentHashMap<String, AdPlayInfo>();
            }
            // The record is stamped with the current time, and saveVideoInfo measures its age from
            // this stamp.
            Date expDate = new Date(System.currentTimeMillis());
            AdLog.debug("AdFreeVideoController", "updateVideoInfo: vid: " + vid
                    + " expDate: " + expDate + " tickerinfo: "
                    + (tickerInfos != null ? tickerInfos.toString() : ""));
            this.videoInfoMap.put(vid, new AdPlayInfo(expDate, tickerInfos));
            // Saving also prunes other videos' old records, so each update rewrites the whole
            // file.
            saveVideoInfo();
        }
    }

    /**
     * Save video information, dropping entries older than the play interval
     */
    private void saveVideoInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        int playInterval = getExpireInterval();
        AdPlayInfo info;
        // Removing from a ConcurrentHashMap while iterating its key set is allowed because its
        // iterator is weakly consistent.
        for (String vid : ((AbstractMap<String, AdPlayInfo>) videoInfoMap).keySet()) {
            info = videoInfoMap.get(vid);
            if (info != null) {
                Date expData = info.getExpDate();
                if (expData != null) {
                    // An entry survives only if its stamp is later than now minus the interval.
                    // Example: with an interval of 600 s, an entry stamped 700 s ago is before the
                    // cutoff and is removed, while one stamped 100 s ago is kept.
                    Date nowDate = new Date(System.currentTimeMillis() - playInterval * 1000);
                    if (expData.compareTo(nowDate) <= 0) {
                        videoInfoMap.remove(vid);
                    } else {
                        AdLog.debug("AdFreeVideoController", "saveVideoInfo: vid: " + vid
                                + " expDate: " + info.getExpDate() + " tickerinfo: "
                                + (info.getTickerInfos() != null ? info.getTickerInfos().toString() : ""));
                        editor.putString(vid, serializeInfo(info));
                    }
                }
            }
        }
        // An editor applies clear before its puts on commit, whatever the call order. The file
        // therefore ends up holding exactly the entries written above, and dateless records are
        // dropped from it too.
        editor.clear();
        editor.commit();
    }

    /**
     * Interval in seconds for which viewed ads stay recorded
     *
     * @return the larger of the two configured play intervals
     */
    private int getExpireInterval() {
        int playInterval = AdConfig.getInstance().getVidPlayInterval();
        // Example: a vid interval of 300 and a live interval of 600 give 600, so records last long
        // enough for either kind of video.
        if (playInterval < AdConfig.getInstance().getLiveVidPlayInterval()) {
            playInterval = AdConfig.getInstance().getLiveVidPlayInterval();
        }
        return playInterval;
    }

    // Serializes the info to an upper-case hex string
    private String serializeInfo(AdPlayInfo info) {
        // A null input or a stream failure yields null.
        String hexString = null;
        if (info != null) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo;
            try {
                oo = new ObjectOutputStream(bo);
                oo.writeObject(info);
                oo.flush();
            } catch (Exception e) {
                AdLog.debug("AdFreeVideoController", Log.getStackTraceString(e));
                return hexString;
            }
            StringBuilder sb = new StringBuilder(bo.toByteArray().length * 2);
            for (byte b : bo.toByteArray()) {
                // Masking makes the byte unsigned, and values below 16 get a leading zero so every
                // byte is exactly two digits. For example, 10 becomes 0 then a, which upper-cases
                // to 0A.
                int v = b & 0xFF;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            hexString = sb.toString().toUpperCase();
        }

        return hexString;
    }

    // Parses a hex string back into an info
    private AdPlayInfo deserializeInfo(String hexString) {
        AdPlayInfo info = null;
        try {
            ByteArrayInputStream bi;
            ObjectInputStream oi;
            int len = hexString.length();
            // Each pair of hex digits gives one byte.
            byte[] bytes = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                // Example: 0A gives (0 << 4) + 10 = 10. An odd length makes the last charAt go out
                // of range; that, like any read or cast failure, is caught and yields null.
                bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
            }
            bi = new ByteArrayInputStream(bytes);
            oi = new ObjectInputStream(bi);
            info = (AdPlayInfo) oi.readObject();
        } catch (Exception e) {
            AdLog.debug("AdFreeVideoController", Log.getStackTraceString(e));
        }
        return info;
    }

    /**
     * Play record of a single video
     */
    public class AdPlayInfo implements Serializable {

        private static final long serialVersionUID = -5125245652847538773L;
        private Date expDate;
        private List<AdTickerInfo> tickerInfos;

        public AdPlayInfo(Date expDate,
                List<AdTickerInfo> tickerInfos) {
            this.expDate = expDate;
            this.tickerInfos = tickerInfos;
        }

        public Date getExpDate() {
            return expDate;
        }

        public List<AdTickerInfo> getTickerInfos() {
            return tickerInfos;
        }

        /**
         * Writes only the date and then the ticker list, and readObject must read them back in
         * this same order.
         */
        private void writeObject(ObjectOutputStream oo) throws IOException {
            oo.writeObject(expDate);
            oo.writeObject(tickerInfos);
        }

        private void readObject(ObjectInputStream oi) throws IOException, ClassNotFoundException {
            expDate = (Date) oi.readObject();
            // The stored list is cast back as an ArrayList.
            tickerInfos = (ArrayList) oi.readObject();
        }
    }
}
