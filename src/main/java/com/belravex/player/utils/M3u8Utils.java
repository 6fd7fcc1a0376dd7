/*
 * Builds the text of an end-listed HLS playlist from segment items. Each item becomes an #EXTINF
 * line with its duration and URL, and a discontinuity tag precedes every item except the first.
 * The header is prepended last because its target duration depends on the longest segment.
 */
package com.belravex.player.utils;

import com.belravex.log.PlayerLog;

import java.util.List;

public class M3u8Utils {

    private final static String TAG = M3u8Utils.class.getSimpleName();

    private static final String M3U8_VERSION = "3";  //m3u8版本号

    public static String getM3u8Content(List<M3u8TsItem> list) {

        String content = "";
        float maxDuration = 0;
        boolean isFirstItem = true;
        for (M3u8TsItem item : list) {
            String url = item.url;
            float duration = item.duration;
            maxDuration = (maxDuration > duration) ? maxDuration : duration;
            if (isFirstItem)
                isFirstItem = false;
            else
                content += "#EXT-X-DISCONTINUITY" + "\n";

            content += "#EXTINF:" + duration + ",\n" + url + "\n";
        }

        content += "#EXT-X-ENDLIST" + "\n";
        // The longest duration is rounded up to a whole number: durations 9.5 and 10.2 give 11. An
        // empty list gives 0 and a playlist with no segments.
        int targetDuration = (int) Math.ceil(maxDuration);
        String targetDurationStr = "#EXT-X-TARGETDURATION:" + targetDuration + "\n";
        content = "#EXTM3U\n" + "#EXT-X-VERSION:" + M3U8_VERSION + "\n" +
                "#EXT-X-MEDIA-SEQUENCE:0\n" + "#EXT-X-ALLOW-CACHE:YES\n" +
                targetDurationStr + content;
        PlayerLog.i(TAG, "getM3u8Content", "m3u8Content = " + content);

        return content;
    }

}
