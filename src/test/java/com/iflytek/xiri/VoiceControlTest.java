/*
 * Robolectric tests in which the test plays the voice assistant host. It starts the app's voice
 * services with the intents the assistant would send, then checks started services and broadcasts,
 * overlay windows, the written words file and the search page. setUp uses reflection to clear
 * static singletons and animation queue state left by earlier tests, and fakes the running task so
 * the app counts as on screen. Helpers upload channels, start a session, send an on-demand search
 * and open the search page, waiting through RouteOpener.waitFor. The shadow queues of started
 * services and activities are consumed as they are read.
 */
package com.iflytek.xiri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.innerxiriview.MainView;
import com.iflytek.innerxiriview.MyBroadcastReceiver;
import com.iflytek.xiri.app.scanner.FuzzyAppLocalScanner;
import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.app.scanner.FuzzyGlobalData;
import com.iflytek.xiri.app.scanner.FuzzyGlobalSceneData;
import com.iflytek.xiri.app.scanner.FuzzyLocalData;
import com.iflytek.xiri.custom.ondemand.VideoSearchActivity;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.nlp.Video;
import com.iflytek.xiri.scene.Scene;
import com.iflytek.xiri.video.XiriVideoService;
import com.iflytek.xiri.video.channel.UploadService;
import com.lib.router.RouteOpener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.server.ContentServer;

/**
 * The voice assistant is the host: each test sends the app's voice components (InnerXiri, XiriVideoService,
 * UploadService) the intents that the assistant sends, and looks at what the app's own code makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    /**
     * Two channels: the first with one programme guide entry, the second with an empty guide.
     * Their names are what the word-file and channel tests look for.
     */
    private static final String CHANNELS = "[{\"name\":\"CCTV-1\",\"number\":1,\"epg\":[{\"title\":\"News\","
            + "\"starttime\":\"2026-12-14 19:00:00\",\"endtime\":\"2026-12-14 19:30:00\",\"video\":{}}]},"
            + "{\"name\":\"CCTV-5\",\"number\":5,\"epg\":[]}]";

    /**
     * The Robolectric application, whose shadow records started services, activities and
     * broadcasts.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, since searches are answered by this server.
        ContentServer.start();
    }

    /** Each test is a new process: the singletons of an earlier test hold that test's context and window, and the
     *  overlay's animation queues wait for the end of an animation whose message went with that test's looper. */
    @Before
    public void setUp() throws Exception {
        // For each listed class, every declared field whose type is exactly that class is set to
        // null. Setting with a null target works only on static fields, so a non-static match
        // would make setUp throw.
        for (Class<?> singleton : new Class<?>[] {MainView.class, XiriView.class, InnerXiri.class, NlpManager.class,
                FuzzyAppScanner.class, FuzzyAppLocalScanner.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (String queue : new String[] {"AnimationItemManage", "AnimationManage"}) {
            // Each animation manager class is looked up by name, and its three fields are read or
            // written as statics.
            Class<?> manager = Class.forName("com.iflytek.innerxiriview." + queue);
            for (String name : new String[] {"mIsrunning", "mCurrentItem", "mViewQueue"}) {
                Field field = manager.getDeclaredField(name);
                field.setAccessible(true);
                // The queue is cleared in place, so the field must already hold a queue; only the
                // flag and current item are overwritten.
                if (name.equals("mViewQueue")) {
                    ((Queue<?>) field.get(null)).clear();
                } else {
                    // The cast to Object boxes false, so the ternary yields a Boolean for the flag
                    // and null for the current item.
                    field.set(null, name.equals("mIsrunning") ? (Object) false : null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // the app is on screen
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "com.quadarix.android.StartActivity");
        // The activity manager now reports the app's start activity as the top task, so the app is
        // taken to be on screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Joins the text of visible TextViews, one per line, across every view the window manager
     * holds, which is where overlay windows show up.
     */
    private static String shownText() {
        StringBuilder text = new StringBuilder();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            collect(view, text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Visibility is checked only on the view itself, so a visible TextView inside a hidden
        // parent still counts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The next service intent with this action that the app started (the app starts others of its own). */
    private Intent nextStarted(String action) {
        // Each call pops the next recorded service start. Intents with other actions are dropped,
        // and null comes back once the queue is empty.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !action.equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private void sendChannels() {
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // onStart is called directly on the created service with startId 1, as the system would
        // deliver the upload.
        service.onStart(new Intent("com.iflytek.xiri.inside.tvchannel.UPLOAD")
                .putExtra("packagename", "com.example.tvlive").putExtra("channel", CHANNELS), 1);
        // The upload makes the app start an UPDATE service intent; the test hands it back to the
        // service with startId 2, as the system would.
        service.onStart(nextStarted("com.iflytek.xiri.inside.tvchannel.UPDATE"), 2);
        ShadowLooper.idleMainLooper();
    }

    /** The assistant starts a voice session; the app reads the voice registrations (.xiri files) of its apps. */
    private void startSession() throws Exception {
        // startCommand(0, 1) delivers the start intent with no flags and startId 1.
        Robolectric.buildService(InnerXiri.class, new Intent("com.iflytek.xiri.inside.start").setPackage(app.getPackageName()))
                .create().startCommand(0, 1);
        // waitFor returns whether the condition came true before its limit, so a missing
        // registration fails here with this message.
        assertTrue("the app registers for video",
                RouteOpener.waitFor(() -> NlpManager.getInstance(app).queryAppSupportCategory("_video")));
    }

    /** The on-demand search that the assistant sends for spoken words (operation "play" or "search"). */
    private void sendOndemandSearch(String words, String operation) {
        // Both name and info carry the spoken words, as the assistant sends them.
        Robolectric.buildService(XiriVideoService.class, new Intent(XiriVideoService.ONDEMANDSEARCH_ACTION)
                .putExtra("type", "ondemandsearch").putExtra("name", words).putExtra("info", words)
                .putExtra("operation", operation)).create().startCommand(0, 1);
    }

    /** The search page that the app opens for a spoken search, once it shows the server's answer. */
    private VideoSearchActivity searchPage(String words) throws Exception {
        startSession();
        sendOndemandSearch(words, "search");
        // A one-element array lets the lambda keep the first activity found, so later polls stop
        // popping the queue.
        Intent[] opened = new Intent[1];
        assertTrue("the search page opens", RouteOpener.waitFor(() -> opened[0] != null || (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(VideoSearchActivity.class.getName(), opened[0].getComponent().getClassName());
        // The page is built from the opened intent, as the system would launch it.
        VideoSearchActivity page = Robolectric.buildActivity(VideoSearchActivity.class, opened[0]).setup().get();
        View content = page.getWindow().getDecorView();
        // answered: a page count ("/1"), "no result" or "check the network"
        RouteOpener.waitFor(() -> RouteOpener.texts(content).matches(".*(\\|/\\d|无相关节目|检查网络连接).*"));
        return page;
    }

    @Test
    public void uploadServiceUploadsTheChannelWords() throws Exception {
        sendChannels();

        File words = new File(app.getFilesDir(), "msc_tvword.txt");
        // The words file lists channel names one per line in upload order; trim drops the trailing
        // line break.
        assertEquals("CCTV-1\nCCTV-5", new String(Files.readAllBytes(words.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void aSpokenChannelReachesTheLiveAppThatListedIt() {
        sendChannels();
        XiriVideoService service = Robolectric.buildService(XiriVideoService.class).create().get();

        // Asks for the channel by its spoken name only; the service has to find which uploaded
        // list contains it.
        service.onStartCommand(new Intent(XiriVideoService.CHANNEL_ACTION).putExtra("channelName", "CCTV-5"), 0, 1);

        // The change goes, as a NOTIFY service intent, to the package that uploaded the list
        // containing the name.
        Intent change = nextStarted("com.iflytek.xiri2.app.NOTIFY");
        assertEquals("com.example.tvlive", change.getPackage());
        assertEquals("CHANGECHANNELBYNAME", change.getStringExtra("_action"));
        assertEquals("CCTV-5", change.getStringExtra("channelname"));
    }

    @Test
    public void videoServiceShowsTheProgrammeListOfAChannel() {
        sendChannels();
        XiriVideoService service = Robolectric.buildService(XiriVideoService.class).create().get();

        service.onStartCommand(new Intent("com.iflytek.xiri.inside.video.epg").putExtra("channelName", "CCTV-1"), 0, 1);
        // Runs the posted work that adds the programme overlay window.
        ShadowLooper.idleMainLooper();

        String shown = shownText();
        assertTrue(shown, shown.contains("CCTV-1"));
        // The guide entry is shown as its start time of day followed by its title.
        assertTrue(shown, shown.contains("19:00 News"));
    }

    /** "Play Panda Bakery": the server's best match is handed to the app registered for video to open. */
    @Test
    public void aSpokenPlayOpensTheFoundProgramInTheAppRegisteredForVideo() throws Exception {
        startSession();
        sendOndemandSearch("Panda Bakery", "play");

        Intent[] open = new Intent[1];
        // Each poll pops started services until a NOTIFY intent turns up.
        assertTrue(RouteOpener.waitFor(() -> open[0] != null || (open[0] = nextStarted("com.iflytek.xiri2.app.NOTIFY")) != null));
        assertEquals(app.getPackageName(), open[0].getPackage());
        assertEquals("OPENITEM", open[0].getStringExtra("_action"));
        // The extra carries the sid of the server's best match.
        assertEquals("p102", open[0].getStringExtra("extrac"));
    }

    /** "Search animals": the search page lists the catalogue's matches. */
    @Test
    public void aSpokenSearchListsTheMatchesOnTheSearchPage() throws Exception {
        String shown = RouteOpener.texts(searchPage("animals").getWindow().getDecorView());

        // Because texts separates entries with '|', this checks that the three matches appear
        // adjacent and in this order.
        assertTrue(shown, shown.contains("Little Fox Tales|Panda Bakery|Ocean Pals|"));
        // The catalogue item that does not match is absent, and so is the no-result text.
        assertFalse(shown, shown.contains("Robot Garden") || shown.contains("无相关节目"));
    }

    @Test
    public void aSearchForAWordThatMatchesNothingSaysNoResult() throws Exception {
        String shown = RouteOpener.texts(searchPage("dinosaurs").getWindow().getDecorView());

        assertTrue(shown, shown.contains("无相关节目"));
    }

    /** "Select" without a number: the page says there is no such video and stays open. */
    @Test
    public void aSelectionWithoutANumberKeepsTheSearchPageOpen() throws Exception {
        VideoSearchActivity page = searchPage("animals");

        // The scene name is the search page's own, and the command key3 carries no item number.
        page.onExecute(new Intent().putExtra("_scene", "com.iflytek.xiri.video:VideoSearchActivity").putExtra("_command", "key3"));
        ShadowLooper.idleMainLooper();

        assertFalse(page.isFinishing());
        assertTrue(shownText(), shownText().contains("没有第0个节目!"));
    }

    /** A new session asks the screen on top for its voice commands; the search page answers with the videos it lists. */
    @Test
    public void theSearchPageAnswersTheSessionsSceneQuery() throws Exception {
        searchPage("animals");

        InnerXiri xiri = InnerXiri.getInstance();
        // A second start on the same instance, with startId 2, begins a new session, which queries
        // the screen on top.
        xiri.onStartCommand(new Intent("com.iflytek.xiri.inside.start").setPackage(app.getPackageName()), 0, 2);
        ShadowLooper.idleMainLooper();

        Intent answer = null;
        // The last query-result broadcast is kept, so an answer from an earlier session cannot
        // satisfy the check.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Scene.QUERY_RESULT.equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertNotNull("the scene answers", answer);
        // The token must equal the session's talk id, which ties the answer to this session.
        assertEquals(xiri.getTalkid(), answer.getIntExtra("_token", -1));
        // The answer's text is JSON whose video list begins with the first match on the page.
        assertTrue(answer.getStringExtra("_text"), answer.getStringExtra("_text").contains("\"video\":[\"Little Fox Tales\""));
    }

    /** A scene of fuzzy words only: the engine's schema is one object, its phrases empty, its list the words. */
    private static void assertSchemaOfWordsOnly(String schema) throws Exception {
        // The schema is a JSON array; only its first scene object is checked.
        JSONObject scene = new JSONArray(schema).getJSONObject(0);
        assertEquals(0, scene.getJSONArray("phrase").length());
        // The list entry pairs the name ITEM, the _ITEM_ key without its underscores, with that
        // key's words.
        assertEquals("[\"ITEM\",[\"one\",\"two\"]]", scene.getJSONArray("list").getJSONArray(0).toString());
    }

    /**
     * One scene with fuzzy words and no commands, shared by the three schema tests.
     */
    private static final String WORDS_ONLY = "{\"_scene\":\"page\",\"_appname\":\"app\",\"_fuzzy_words\":{\"_ITEM_\":[\"one\",\"two\"]}}";

    @Test
    public void aSceneWithoutCommandsGivesTheEngineWellFormedJson() throws Exception {
        // Page-level scene data; the argument passed to getLsOpenJson is null.
        assertSchemaOfWordsOnly(new FuzzyLocalData(WORDS_ONLY).getLsOpenJson(null));
    }

    @Test
    public void anAppSceneWithoutCommandsGivesTheEngineWellFormedJson() throws Exception {
        // The same words read as scene data of an app.
        assertSchemaOfWordsOnly(new FuzzyGlobalSceneData(WORDS_ONLY).getLsOpenJson(null));
    }

    @Test
    public void anAppWithoutCommandsGivesTheEngineWellFormedJson() throws Exception {
        // Inserts an app id before the final brace: the tail `["one","two"]}}` becomes
        // `["one","two"]},"_appid":"a1"}`. The replace only works because "}}" occurs once, at the
        // end.
        String app = WORDS_ONLY.replace("}}", "},\"_appid\":\"a1\"}");
        assertSchemaOfWordsOnly(new FuzzyGlobalData(app, null).getLsOpenJson(null));
    }

    /** "Play" with an action but no object: an on-demand search for any video ("影视") is started. */
    @Test
    public void aVideoResultWithoutAnObjectStartsAnOndemandSearch() throws Exception {
        // A result whose focus is video and whose operation is play, with no object to search for.
        String result = "<nlp><result><focus>video</focus><action><operation>play</operation></action></result></nlp>";

        // onbegin returns true when it handled the parsed result.
        assertTrue(new Video(app).onbegin(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)))));
        // The handling starts an on-demand search service intent, which is popped here.
        Intent search = nextStarted(XiriVideoService.ONDEMANDSEARCH_ACTION);
        assertEquals("影视", search.getStringExtra("info"));
        assertEquals("play", search.getStringExtra("operation"));
    }

    @Test
    public void testReceiverDrivesTheOverlay() {
        // Two broadcasts to the same receiver class, in this order, with different type values;
        // the second puts its text on the overlay.
        new MyBroadcastReceiver().onReceive(app, new Intent("com.iflytek.innerxiri").putExtra("type", "qidong"));
        new MyBroadcastReceiver().onReceive(app, new Intent("com.iflytek.innerxiri").putExtra("type", "apptext"));
        // Runs what the receiver posted, so the overlay views exist before shownText reads them.
        ShadowLooper.idleMainLooper();

        // The expected text must appear in some window's visible TextView.
        assertTrue(shownText(), shownText().contains("HelloKitty"));
    }
}
