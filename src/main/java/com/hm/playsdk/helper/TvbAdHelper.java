/*
 * Singleton that spaces out TVB ad plays. canPlayTvbAd compares the time since the last recorded
 * play with an interval read from the in-memory ad config. setPlaySuccess records that time, and
 * reset clears the state and the instance.
 */
package com.hm.playsdk.helper;

import com.hm.playsdk.util.PlayUtil;
import com.lib.ad.open.define.AdDefine;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;

/**
 * TVB广告
 */
public class TvbAdHelper {

    private static String logTag = "TvbAdHelper";

    /**
     * 默认播放间隔(毫秒)
     */
    private static final long DEFAULT_INTERVAL_MILLIS = 600000000;

    private static volatile TvbAdHelper instance;

    //上次播放广告的时间
    private long lastPlayAdTime;

    private boolean canPlayAd = true;



    public static TvbAdHelper getInstance() {
        if (instance == null) {
            synchronized (TvbAdHelper.class) {
                if (instance == null) {
                    instance = new TvbAdHelper();
                }
            }
        }
        return instance;
    }

    public boolean canPlayTvbAd() {

        long controlTimer = getControlIntervalMillis();

        long currTime = Logger.getInstance().getCurrentTime();
        PlayUtil.criticalLog(logTag, "isPlayTVBAd currTime:" + currTime + " mLastPlayAdTime:" + lastPlayAdTime + " controlTimer:" + controlTimer);
        // Example: with controlTime 300 the interval is 300000 ms; a last play at 1000000 and now
        // 1200000 gives 200000, so the result is false. With lastPlayAdTime at 0, the check passes
        // once the clock reaches the interval.
        canPlayAd = currTime - lastPlayAdTime >= controlTimer;
        return canPlayAd;
    }

    public void setPlaySuccess(boolean success) {
        // getControlIntervalMillis never returns a value below one, so only success decides this.
        if (success && getControlIntervalMillis() > 0) {
            lastPlayAdTime = Logger.getInstance().getCurrentTime();
            canPlayAd = false;
            PlayUtil.criticalLog(logTag, "setIsPlaySuccess mLastPlayAdTime:" + lastPlayAdTime);
        }
    }

    public void reset() {
        canPlayAd = true;
        lastPlayAdTime = 0;
        // Dropping the instance makes the next getInstance build a fresh helper; callers still
        // holding the old object keep using it.
        instance = null;
    }

    /**
     * 获取控制间隔
     *
     * @return 单位毫秒
     */
    private long getControlIntervalMillis() {
        long result = 0;
        Object adData = CoreInitializer.getStorageManager().getMemoryData("ad_config");

        if (adData instanceof AdDefine.AdConfig && null != ((AdDefine.AdConfig) adData).tvbConfig) {
            AdDefine.AdConfig config = (AdDefine.AdConfig) adData;
            // controlTime is in seconds. A missing config, a missing tvbConfig or a non-positive
            // value falls back to the default.
            result = config.tvbConfig.controlTime * 1000;
        }

        if (result <= 0) {
            result = DEFAULT_INTERVAL_MILLIS;
        }

        return result;
    }
}
