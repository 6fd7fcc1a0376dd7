/*
 * Checks how M3u8Info parses playlist text against the playlist's URL. A second parse of a
 * refreshed live playlist must replace the first parse's segments, and a segment path that starts
 * at the root must be resolved against the playlist's scheme and host.
 */
package com.belravex.player.m3u8;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist parser that the play list generator hands a fetched m3u8 to. */
@RunWith(RobolectricTestRunner.class)
public class M3u8InfoTest {
    private static final String URL = "http://cdn.example/live/index.m3u8";

    /**
     * Builds a live playlist of two 10-second segments with media sequence n and no end tag, so
     * playlist(2) lists seg2.ts and seg3.ts.
     */
    private static String playlist(int firstSegment) {
        return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + firstSegment + "\n"
                + "#EXTINF:10.0,\nseg" + firstSegment + ".ts\n"
                + "#EXTINF:10.0,\nseg" + (firstSegment + 1) + ".ts\n";
    }

    @Test
    public void aLiveRefreshReplacesTheSegmentsOfThePlaylistBefore() throws Exception {
        M3u8Info info = new M3u8Info();
        info.parserString(playlist(1), URL);

        // Two segments of 10.0 give 20.0, not the 40.0 that keeping the first parse's seg1 and
        // seg2 would add up to. The first entry resolves against the playlist's /live/ directory.
        assertEquals(2, info.parserString(playlist(2), URL));
        assertEquals(20.0, info.m3u8Url_.allDuration_, 0.001);
        assertEquals("http://cdn.example/live/seg2.ts", info.m3u8Url_.list_.get(0).url_);
    }

    @Test
    public void aSegmentPathFromTheRootOfAnHttpsPlaylistKeepsItsHost() throws Exception {
        M3u8Info info = new M3u8Info();
        info.parserString("#EXTM3U\n#EXTINF:10.0,\n/hls/seg1.ts\n#EXT-X-ENDLIST\n", "https://cdn.example/live/index.m3u8");

        assertEquals("https://cdn.example/hls/seg1.ts", info.m3u8Url_.list_.get(0).url_);
    }
}
