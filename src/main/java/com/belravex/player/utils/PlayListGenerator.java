/*
 * Fetches an m3u8 playlist on a pool thread, parses it with M3u8Info and passes the outcome to the
 * subclass through onParseResule. The result is a MediaList of segment URLs, per-segment durations
 * and total duration when parsing returns a positive result for type 2 with items, and null
 * otherwise. The callback runs on the pool thread, not on the caller's thread.
 */
package com.belravex.player.utils;

import com.belravex.executor.BaseExecutorService;
import com.belravex.log.PlayerLog;
import com.belravex.player.core.MediaList;
import com.belravex.player.m3u8.M3u8Info;
import com.belravex.player.m3u8.M3u8Url;

import java.io.IOException;
import java.util.ArrayList;

public abstract class PlayListGenerator {

    String m3u8Url;

    public void parseUrl(String m3u8url) {
        this.m3u8Url = m3u8url;
        // The executor runs this Thread only as a Runnable on its own worker, so the name given
        // here is not the name of the thread that runs it.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String m3u8content = RequestUrl.getResponseDefult(m3u8Url);
                PlayerLog.d("PlayListParser", "m3u8content:" + m3u8content);

                MediaList mls = null;

                // Any response containing "Error" anywhere is reported as a failure by passing
                // null.
                if (m3u8content.contains("Error")) {
                    onParseResule(null);
                    return;
                }


                try {
                    M3u8Info m3 = new M3u8Info();

                    int ret = m3.parserString(m3u8content, m3u8Url);
                    PlayerLog.i("PlayListParser", "result:" + ret + ",type:" + m3.M3u8_type);

                    if (ret > 0 && m3.M3u8_type == 2) {
                        ArrayList<M3u8Url.Item> list = m3.m3u8Url_.list_;
                        if (list != null && list.size() > 0) {

                            mls = new MediaList();

                            for (M3u8Url.Item item : list) {
                                // Segment durations are truncated to int here, so 9.9 becomes 9.
                                mls.addItem(item.url_, (int) item.duration_);
                            }

                            // The total duration is multiplied by 1000 and truncated, so 125.4
                            // becomes 125400.
                            mls.setDuation((long) (m3.m3u8Url_.allDuration_ * 1000d));
                            PlayerLog.d("PlayListParser", "total duration:" + m3.m3u8Url_.allDuration_ * 1000d);
                        }
                    }

                    // Receives null when the result is not positive, the type is not 2, or the
                    // list is empty or missing.
                    onParseResule(mls);

                } catch (IOException e) {
                    e.printStackTrace();
                    onParseResule(null);
                }

            }
        }, "Thread-PlayListParser");

        BaseExecutorService.getMiniThreadPoolExecutor().execute(thread);
    }


    public abstract void onParseResule(MediaList mls);

}
