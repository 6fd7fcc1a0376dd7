/*
 * Runs the auth parser from MoreTvPlayerStore against a page and a media file on the local content
 * server, and collects every AuthParsedResultInfo it reports. Each test first initialises the
 * plugins and the player module, then registers a callback on the parser. It builds a PlayInfo and
 * auth params from a PlaySource through PlayRequestUtil and starts the parse. It then polls real
 * time and the main looper until a final result arrives. The first source has no video id. The
 * second sets a vid, which routes it through the auth step first.
 */
package com.belravex.prepare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belravex.player.MoreTvPlayerStore;
import com.belravex.player.info.PlayInfo;
import com.belravex.videoParser.result.ParsedResultInfo;
import com.belravex.prepare.auth.AuthRequstUtils;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.util.PlayRequestUtil;
import com.quadarix.android.InitHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The auth and page parse that the play controller starts for a source it does not play by id. */
@RunWith(RobolectricTestRunner.class)
public class AuthParserTest {
    /**
     * Host and port from ContentServer.start(), used to build the page and media URLs.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @Test
    public void aSitePageThatNoScriptParsesFailsAndSaysSo() throws Exception {
        InitHelper.initPlugins();
        // Both tests repeat the initialisation, so each works when run alone.
        MoreTvPlayerStore.initPlayerModule(RuntimeEnvironment.getApplication(), "");
        // A copy-on-write list, so the callback can add results from another thread while the test
        // thread reads the list.
        final List<AuthParsedResultInfo> results = new CopyOnWriteArrayList<>();
        AuthParserInterface parser = MoreTvPlayerStore.getAuthParser();
        parser.setAuthParseEventCallback(new AuthParseEventCallback() {
            @Override
            public void onAuthParseResult(AuthParsedResultInfo info) {
                results.add(info);
            }
        });
        // a Tencent page without a video id: no auth step, straight to the page parse, which needs a site script
        PlaySource source = new PlaySource();
        source.source = "tencent";
        source.url = "http://" + server + "/page/p101e1.html&flag=.moretv";
        PlayInfo info = PlayRequestUtil.buildPlayInfo(source, false, 0, 0);

        // The auth params are built from the same source as the play info, with null as their
        // second argument.
        parser.startAuthParse(info, PlayRequestUtil.buildAuthParams(source, null));
        // Stops at the first result, or after 200 rounds of a 10 ms sleep plus 100 ms of looper
        // time.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        // Exactly one result, of type 811: the page went straight to its final result with nothing
        // before it.
        assertEquals(1, results.size());
        assertEquals(811, results.get(0).getEventType());
        // the parse of that page answers with no URL to play
        ParsedResultInfo parsed = results.get(0).getParsedResultInfo();
        // The parsed result keeps the page URL it was given, the whole string including the
        // "&flag=" suffix, and has no URL to play.
        assertEquals(source.url, parsed.getPageUrl());
        assertTrue(parsed.getUrllist().isEmpty());
    }

    /** The play auth of a members-only course's lesson refuses a user who hasn't bought its membership: no token, no parse. */
    @Test
    public void aMembersOnlyLessonIsNotPassedForAnUnpaidUser() throws Exception {
        InitHelper.initPlugins();
        MoreTvPlayerStore.initPlayerModule(RuntimeEnvironment.getApplication(), "");
        final List<AuthParsedResultInfo> results = new CopyOnWriteArrayList<>();
        AuthParserInterface parser = MoreTvPlayerStore.getAuthParser();
        // The method reference works as the callback because the interface has the one result
        // method.
        parser.setAuthParseEventCallback(results::add);
        // the first lesson of course c1, which the catalogue sells to members only
        PlaySource source = new PlaySource();
        source.source = "kids";
        source.url = "http://" + server + "/media/p301e1.wav";
        source.vodInfo = new VodPlayInfo();
        // The vid matches the media file's name on the server.
        source.vodInfo.setVid("p301e1");

        parser.startAuthParse(PlayRequestUtil.buildPlayInfo(source, false, 0, 0), PlayRequestUtil.buildAuthParams(source, null));
        // Keeps waiting while nothing has arrived or while the latest result has type 802. So a
        // run that reports 802 results first waits past them to a later one, bounded by 200
        // rounds.
        for (int i = 0; i < 200 && (results.isEmpty() || results.get(results.size() - 1).getEventType() == 802); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        AuthParsedResultInfo last = results.get(results.size() - 1);
        assertEquals(811, last.getEventType());
        // The auth code marks the refusal, besides the 811 type shared with the first test.
        assertEquals(AuthRequstUtils.AUTH_NO_PASS, last.getAuthCode());
    }
}
