package com.iflytek.xiri;

import static org.junit.Assert.assertEquals;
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
import com.iflytek.xiri.custom.ondemand.VideoSearchActivity;
import com.iflytek.xiri.inside.tv.AnalyseTool;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.video.XiriVideoService;
import com.iflytek.xiri.video.channel.UploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The voice assistant is the host: each test sends a component the intent that the host sends. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    private static final String CHANNELS = "[{\"name\":\"CCTV-1\",\"number\":1,\"epg\":[{\"title\":\"News\","
            + "\"starttime\":\"2026-12-14 19:00:00\",\"endtime\":\"2026-12-14 19:30:00\",\"video\":{}}]},"
            + "{\"name\":\"CCTV-5\",\"number\":5,\"epg\":[]}]";

    private Application app;

    /** Each test is a new process: the overlay singletons of an earlier test hold that test's window. */
    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[] {MainView.class, XiriView.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.tvlive", "com.example.tvlive.Live");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static String shownText() {
        StringBuilder text = new StringBuilder();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            collect(view, text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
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
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !action.equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private void sendChannels() {
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        service.onStart(new Intent("com.iflytek.xiri.inside.tvchannel.UPLOAD")
                .putExtra("packagename", "com.example.tvlive").putExtra("channel", CHANNELS), 1);
        service.onStart(nextStarted("com.iflytek.xiri.inside.tvchannel.UPDATE"), 2);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uploadServiceUploadsTheChannelWords() throws Exception {
        sendChannels();

        File words = new File(app.getFilesDir(), "msc_tvword.txt");
        assertEquals("CCTV-1\nCCTV-5", new String(Files.readAllBytes(words.toPath()), StandardCharsets.UTF_8).trim());
    }

    /** AnalyseTool takes a result that comes within 500 ms of the start for a key press without speech and reads
     *  System.currentTimeMillis, so its package is instrumented to let idleFor stand for the time the user speaks. */
    @Test
    @Config(instrumentedPackages = "com.iflytek.xiri.inside.tv")
    public void aVoiceSessionReportsTheActivitiesAndCarriesOutTheCommand() throws Exception {
        InnerXiri xiri = Robolectric.buildService(InnerXiri.class).create().get();
        new AnalyseTool().analyseFromApp(app, "{\"cmd\":\"start\",\"token\":\"1\"}");
        xiri.onStartCommand(nextStarted("com.iflytek.xiri.inside.start"), 0, 1);
        ShadowLooper.idleMainLooper();
        StringBuilder actions = new StringBuilder();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.append(sent.getAction()).append(' ');
        }
        assertTrue(actions.toString(), actions.toString().contains("com.iflytek.xiri2.topActivity.QUERY"));
        assertTrue(actions.toString(), actions.toString().contains("com.iflytek.xiri2.allActivity.QUERY"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String nlp = "<nlp><version>1</version><rawtext>CCTV five</rawtext><result><focus>tvchannel</focus>"
                + "<object><name>CCTV-5</name></object></result></nlp>";
        new AnalyseTool().analyseFromApp(app, new JSONObject().put("cmd", "onResult").put("token", "1").put("result", nlp).toString());

        Intent command = nextStarted("com.iflytek.xiri.inside.tvchannel");
        assertEquals("CCTV-5", command.getStringExtra("channelName"));
    }

    @Test
    public void videoServiceShowsTheProgrammeListOfAChannel() {
        sendChannels();
        XiriVideoService service = Robolectric.buildService(XiriVideoService.class).create().get();

        service.onStartCommand(new Intent("com.iflytek.xiri.inside.video.epg").putExtra("channelName", "CCTV-1"), 0, 1);
        ShadowLooper.idleMainLooper();

        String shown = shownText();
        assertTrue(shown, shown.contains("CCTV-1"));
        assertTrue(shown, shown.contains("19:00 News"));
    }

    @Test
    public void videoSearchShowsTheFoundVideos() {
        String json = "{\"totalCount\":\"2\",\"videoList\":[{\"name\":\"Bears\",\"extends\":\"a\"},{\"name\":\"Peppa\",\"extends\":\"b\"}]}";
        Intent intent = new Intent(app, VideoSearchActivity.class).putExtra("json", json).putExtra("info", "cartoons");

        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();

        String query = activity.onQuery();
        assertTrue(query, query.contains("Bears") && query.contains("Peppa"));
    }

    @Test
    public void testReceiverDrivesTheOverlay() {
        new MyBroadcastReceiver().onReceive(app, new Intent("com.iflytek.innerxiri").putExtra("type", "qidong"));
        new MyBroadcastReceiver().onReceive(app, new Intent("com.iflytek.innerxiri").putExtra("type", "apptext"));
        ShadowLooper.idleMainLooper();

        assertTrue(shownText().contains("HelloKitty"));
    }
}
